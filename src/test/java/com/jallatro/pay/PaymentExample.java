/*
 * Walks one purchase end to end under Robolectric with a China Unicom IMSI. It starts the local
 * pay-info server, then builds and inits Payment with a game callback that prints results and a
 * price callback that sets 4. It then picks alipay in the choice dialog and feeds a success notice
 * the way the SDK would, printing each step.
 */
package com.jallatro.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import payinfo.PayInfoServer;

/** The car game's side of a purchase: mvn test -Dtest=PaymentExample */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
	@Test
	public void buyAnItem() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		PayInfoServer server = PayInfoServer.start();

		Payment payment = Payment.getInstance(game,
				(code, type, imsi) -> System.out.println("game told: result " + code + " for " + type),
				(info, type, imsi) -> info.Rmb = 4, "1");
		// Set before init so that the configuration comes from the local server.
		payment.payInfoUrl = server.url();
		payment.init();
		// Runs what init posted to the main looper, so payGroup is filled before it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("carrier code (2 = China Unicom): " + payment.getIMSI());
		System.out.println("pay types: " + Arrays.toString(payment.payGroup));

		payment.pay("1");
		System.out.println("choice dialog offers: " + Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		System.out.println("picking alipay");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		System.out.println("the pay SDK reports success");
		// Stands in for the SDK's callback; the game callback then prints the mapped result.
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeOfSuccess);
		server.stop();
	}
}
