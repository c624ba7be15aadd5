// Stand-in for the car game's LogActivity (the game is the host, not rebuilt): the game id it publishes.
package com.sxiaoao.car3d;

/**
 * Nothing here sets i.
 */
public class LogActivity {
	public static String i;	// game id sent to the pay-info server
}
