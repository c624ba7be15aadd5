// Stand-in for the car game's class al (the game is the host, not rebuilt): it receives the SMS SDK names.
package com.sxiaoao.car3d;

/**
 * Payment's init fills l and m.
 */
public class al {
	public static String l;	// Unicom SMS SDK name
	public static String m;	// Telecom SMS SDK name

	/** The game applies l and m here; the stand-in has nothing to apply them to. */
	public static void a() {
	}
}
