/*
 * Drives Payment under Robolectric against a local PayInfoServer, faking the SIM through the
 * TelephonyManager shadow and recording both game callbacks as strings that told(...) can match.
 * Each test gets a fresh activity, server and cleared statics. start() picks the carrier and
 * appid, choose() opens the dialog, and notifyPaymentResult plays the pay SDK.
 */
package com.jallatro.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sxiaoao.car3d.al;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import payinfo.PayInfoServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Their first five digits, 46000, 46001 and 46003, give carriers 1, 2 and 3 in
	 * PubUtils.getIMSI.
	 */
	static final String MOBILE = "460001234567890", UNICOM = "460011234567890", TELECOM = "460031234567890";
	PayInfoServer server;
	Activity activity;
	ShadowTelephonyManager phone;
	List<String> told = new ArrayList<String>();	// what the game is told, "code type"
	List<String> asked = new ArrayList<String>();	// pay types the game filled a price for
	int price = 4;

	@Before
	public void setUp() throws Exception {
		// getInstance keeps the first instance and init writes al's fields, so both are cleared;
		// otherwise one test's activity, callbacks and SMS names would carry into the next.
		Payment.instance = null;
		al.l = al.m = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Payment reads the subscriber id, which Android guards with this permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Each test gets a fresh server on a free port, which tearDown stops.
		server = PayInfoServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The IMSI is set before init and payInfoUrl before init fetches, and the looper is idled last
	 * so that what init posted has run.
	 */
	Payment start(String imsi, String appid) {
		phone.setSubscriberId(imsi);
		Payment payment = Payment.getInstance(activity,
				(code, type, carrier) -> told.add(code + " " + type),
				(info, type, carrier) -> { asked.add(type); info.Rmb = price; }, appid);
		payment.payInfoUrl = server.url();
		payment.init();
		shadowOf(Looper.getMainLooper()).idle();
		return payment;
	}

	/**
	 * Pairs the arguments into "code type" lines, for example told(2, "smspay") gives ["2
	 * smspay"]; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static List<String> told(Object... codeAndType) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < codeAndType.length; i += 2) {
			lines.add(codeAndType[i] + " " + codeAndType[i + 1]);
		}
		return lines;
	}

	/**
	 * Opens the dialog for pay point "1" and, unless type is null, clicks that type's index in
	 * payGroup, which assumes the dialog lists payGroup in order.
	 */
	AlertDialog choose(Payment payment, String type) {
		payment.pay("1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (type != null) {
			shadowOf(dialog).clickOnItem(Arrays.asList(payment.payGroup).indexOf(type));
		}
		return dialog;
	}

	/**
	 * The second call's activity and appid are ignored.
	 */
	@Test
	public void getInstanceKeepsTheFirstGameAndCallbacks() {
		Payment payment = Payment.getInstance(activity, null, null, "1");
		assertSame(payment, Payment.getInstance(Robolectric.buildActivity(Activity.class).get(), null, null, "2"));
		assertSame(activity, payment.activity);
	}

	/**
	 * Appid 1's smsPayOrder is also copied into al.l and al.m.
	 */
	@Test
	public void initLoadsPayConfigurationForTelecomSim() {
		Payment payment = start(TELECOM, "1");
		assertArrayEquals(new String[] {"smspay", "alipay", "unionpay"}, payment.payGroup);
		assertArrayEquals(new String[] {"unicom", "i189sdk"}, payment.smsPayOrder);
		assertEquals("unicom", al.l);
		assertEquals("i189sdk", al.m);
		assertEquals(3, payment.getIMSI());
		assertNotNull(payment.i189sdkPay);
		assertNotNull(payment.aliPay);
	}

	/**
	 * The server answers 404 for this appid, so nothing is configured, yet aliPay is still built.
	 */
	@Test
	public void initWithUnknownAppKeepsNoConfiguration() {
		Payment payment = start(UNICOM, "404");
		assertNull(payment.payGroup);
		assertNull(payment.i189sdkPay);
		assertNotNull(payment.aliPay);
	}

	/**
	 * initMM rechecks the current carrier on each call: it builds nothing on Unicom and builds an
	 * MmPay once the SIM reads as China Mobile.
	 */
	@Test
	public void initMMOnlyForChinaMobile() {
		Payment payment = start(UNICOM, "2");
		payment.initMM();
		assertNull(payment.mmPay);
		phone.setSubscriberId(MOBILE);
		payment.initMM();
		assertNotNull(payment.mmPay);
	}

	/**
	 * Six digits suffice since only five are read; 310260 is outside the listed codes, and null
	 * and "4600" are too short, so all three give 0.
	 */
	@Test
	public void getIMSIGivesTheCarrier() {
		Payment payment = Payment.getInstance(activity, null, null, "1");
		String[] imsis = {"460021", "460071", "460061", "460051", "460111", "310260", null, "4600"};
		int[] carriers = {1, 1, 2, 3, 3, 0, 0, 0};
		for (int i = 0; i < imsis.length; i++) {
			phone.setSubscriberId(imsis[i]);
			assertEquals(imsis[i], carriers[i], payment.getIMSI());
		}
	}

	/**
	 * With no ready SIM, the game is never asked for a price.
	 */
	@Test
	public void payWithoutSimShowsTheSimError() {
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		start(TELECOM, "1").pay("1");
		assertEquals("请检查SIM卡状态！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(asked.isEmpty());
	}

	/**
	 * The game is asked for a price only after a type is picked.
	 */
	@Test
	public void payWithSeveralTypesShowsTheChoice() {
		AlertDialog dialog = choose(start(TELECOM, "1"), null);
		assertArrayEquals(new CharSequence[] {"smspay", "alipay", "unionpay"}, shadowOf(dialog).getItems());
		assertTrue(asked.isEmpty());
	}

	/**
	 * Appid 2 leaves only smspay, so no dialog opens and the game is told payCodeFail at once.
	 */
	@Test
	public void payWithOneSmsTypeReportsFailure() {
		start(TELECOM, "2").pay("1");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("smspay"), asked);
		assertEquals(told(PaymentResultCode.payCodeFail, "smspay"), told);
	}

	/**
	 * Nothing reaches the game until the SDK notifies; then the code is mapped and tagged with the
	 * picked type.
	 */
	@Test
	public void pickingATypePaysWithIt() {
		Payment payment = start(TELECOM, "1");
		choose(payment, "alipay");
		assertEquals(Arrays.asList("alipay"), asked);
		assertTrue(told.isEmpty());
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeOfSuccess);
		assertEquals(told(PaymentResultCode.paySuccess, "alipay"), told);
	}

	/**
	 * Dialog.cancel delivers its listener through a message, so the looper is idled before the
	 * cancel is checked against smspay.
	 */
	@Test
	public void cancellingTheChoiceReportsCancel() {
		choose(start(TELECOM, "1"), null).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(told(PaymentResultCode.payCodeOfCancel, "smspay"), told);
	}

	/**
	 * After one success notice and one failure notice, the game gets two lines, with the failure
	 * first.
	 */
	@Test
	public void unicomSmsStepsCountUntilAFailureEndsThem() {
		Payment payment = start(UNICOM, "1");
		choose(payment, "smspay");
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeOfSuccess);
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeFail);
		assertEquals(told(PaymentResultCode.payCodeFail, "smspay", PaymentResultCode.paySuccess, "smspay"), told);
	}

	/**
	 * A single success notice already yields both a failure line and a success line.
	 */
	@Test
	public void telecomSmsPaysTheNextStepAfterASuccess() {
		Payment payment = start(TELECOM, "1");
		choose(payment, "smspay");
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeOfSuccess);
		assertEquals(told(PaymentResultCode.payCodeFail, "smspay", PaymentResultCode.paySuccess, "smspay"), told);
	}

	/**
	 * After the leading failure, cancel and no-net pass through unchanged, NoSupport arrives as
	 * payCodeFail, and no new dialog opens.
	 */
	@Test
	public void cancelNoNetAndNoSupportArePassedOn() {
		Payment payment = start(TELECOM, "1");
		AlertDialog dialog = choose(payment, "smspay");
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeOfCancel);
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeFailNoNet);
		payment.notifyPaymentResult(PaymentNotifyCode.payCodeNoSupport);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(told(PaymentResultCode.payCodeFail, "smspay", PaymentResultCode.payCodeOfCancel, "smspay",
				PaymentResultCode.payCodeFailNoNet, "smspay", PaymentResultCode.payCodeFail, "smspay"), told);
	}
}
