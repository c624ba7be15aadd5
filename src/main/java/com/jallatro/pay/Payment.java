/*
 * Runs a singleton payment flow for an Android activity. init() fetches a server config that fills
 * payGroup and smsPayOrder and reads the SIM's carrier code, and pay(String) then shows a chooser
 * or pays directly. The chosen amount is split into payCount charges of payRmb each, and
 * notifyPaymentResult counts successes in nowCount. Only the last charge, or a failure after some
 * charges, is reported to PaymentResult.
 */
package com.jallatro.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.sxiaoao.car3d.LogActivity;
import com.sxiaoao.car3d.al;
import com.jallatro.pay.alipay.Alipay;
import com.jallatro.pay.ct.I189sdkPay;
import com.jallatro.pay.mm.MmPay;
import com.jallatro.pay.quanquan.PayInit;
import com.jallatro.pay.util.PubUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Payment implements PaymentNotify,PayInit{
	public Alipay aliPay;
	public String[] payGroup;
	I189sdkPay i189sdkPay;
	public MmPay mmPay;
	int imsi=0;
	public String[]  smsPayOrder;
	boolean simCardReady=true;	//判断是否插了sim卡
	
	public static Payment instance;
	public Activity activity;
	PaymentResult paymentResult;
	PayDialogInfoPut payDialogInfoPut;
	
	private int payCount=1;
	private int nowCount=0;
	private String payXo="1";
	private int payRmb=0;
	
	public static String smsPayName = "smspay";		//短信支付
	public static String unionPayName = "unionpay";	//银联支付
	public static String aliPayName = "alipay";		//支付宝支付
	
	public String payFromname;
	public String payName;
	public String selectPayType=smsPayName;
	
	PayDialogInfo payDialogInfo;
	String payInfoUrl = "http://pay.example/androidpay/MmSMSsdkpay/payInfocar1_allpay.jsp";
	String clientSupportPay = smsPayName+","+unionPayName+","+aliPayName;
	
	private Payment() { 
	}
	
	/**
	 * The first call builds and stores the instance, and later calls return it unchanged, ignoring
	 * their arguments.
	 */
	public static Payment getInstance(Activity activity, PaymentResult paymentResult,  PayDialogInfoPut payDialogInfoPut, String payXo) {
		if(instance==null) {
			instance = new Payment();
			instance.activity = activity;
			instance.paymentResult = paymentResult;
			instance.payDialogInfoPut = payDialogInfoPut;
			instance.payXo = payXo;
		}
		return instance;
	}
	
	public int getIMSI(){
		return PubUtils.getIMSI(activity);
	}

	public void init() {		
		// A Handler built with no arguments posts to the calling thread's looper, so the network
		// fetch and setup run on that thread after the current message.
		Handler handler=new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				// Fetched before the carrier code is read, so payGroup is set by the time the user
				// can choose a pay type.
				getPayInfo(); 

				imsi = PubUtils.getIMSI(activity);
				simCardReady=PubUtils.simCardReady(activity);
				if(imsi==1)	//移动
				{
				}
				else if(imsi==2) //联通
				{
				}
				else if(imsi==3)	//电信
				{
					i189sdkPay = I189sdkPay.getInstance(activity);
				}
				
				aliPay = new Alipay(activity, Payment.this);
			}});
	}
	
	/**
	 * Only carrier code 1 creates an MmPay, and other codes leave mmPay unchanged.
	 */
	public void initMM(){
		imsi = PubUtils.getIMSI(activity);
		simCardReady=PubUtils.simCardReady(activity);
		if(imsi==1)
		{
			mmPay =new MmPay(activity);				
		}
	}
	
	
	private void initAlipay() {
		// 初始化支付宝
		 aliPay=new Alipay(activity,this);

	}

	private void initQuanQuan() {
		
	}
	
	private void initmm() {
		mmPay =new MmPay(activity);
	};	 
	
	/**
	 * Splits an amount into equal charges; for example, 10 becomes 5 charges of 2, and 30 becomes
	 * 15 charges of 2. Amounts not listed leave the previous counts in place.
	 */
	private void calCmcc2PayddzCount() {
		if(payDialogInfo.Rmb==2){
			payCount=1;
			nowCount=0;
			payRmb=2;
		}else if(payDialogInfo.Rmb==4){
			payCount=1;
			nowCount=0;
			payRmb=4;
		}else if(payDialogInfo.Rmb==6){
			payCount=1;
			nowCount=0;
			payRmb=6;
		}else if(payDialogInfo.Rmb==8){
			payCount=2;
			nowCount=0;
			payRmb=4;
		}else if(payDialogInfo.Rmb==10){
			payCount=5;
			nowCount=0;
			payRmb=2;
		}else if(payDialogInfo.Rmb==16){
			payCount=4;
			nowCount=0;
			payRmb=4;
		}else if(payDialogInfo.Rmb==20){
			payCount=5;
			nowCount=0;
			payRmb=4;
		}else if(payDialogInfo.Rmb==30){
			payCount=15; 
			nowCount=0;
			payRmb=2; 
		}
	}
	
	/**
	 * Every listed amount is taken as a single charge of the full sum.
	 */
	private void calCmcc2PayCount() {
		if(payDialogInfo.Rmb==2){
			payCount=1;
			nowCount=0;
			payRmb=2;
		}else if(payDialogInfo.Rmb==4){
			payCount=1;
			nowCount=0;
			payRmb=4;
		}else if(payDialogInfo.Rmb==6){
			payCount=1;
			nowCount=0;
			payRmb=6;
		}else if(payDialogInfo.Rmb==8){
			payCount=1;
			nowCount=0;
			payRmb=8;
		}else if(payDialogInfo.Rmb==10){
			payCount=1;
			nowCount=0;
			payRmb=10;
		}else if(payDialogInfo.Rmb==16){
			payCount=1;
			nowCount=0;
			payRmb=16;
		}else if(payDialogInfo.Rmb==20){
			payCount=1;
			nowCount=0;
			payRmb=20;
		}else if(payDialogInfo.Rmb==30){
			payCount=1;
			nowCount=0;
			payRmb=30;
		}
	}
	
	/**
	 * Amounts other than 2, 4 and 6 leave payCount, nowCount and payRmb unchanged.
	 */
	private void calQuanQuanPayCount(){
		if(payDialogInfo.Rmb==2){
			payCount=1;
			nowCount=0;
			payRmb=2;
		}else if(payDialogInfo.Rmb==4){
			payCount=1;
			nowCount=0;
			payRmb=2;
		}else if(payDialogInfo.Rmb==6){
			payCount=1;
			nowCount=0;
			payRmb=5;
		}
	}
	
	/**
	 * Resets the progress for a new purchase. For SMS with carrier code 2 or 3, the amount is
	 * split into 2-unit charges (6 becomes payCount 3, payRmb 2). Union and Alipay use one charge
	 * of the whole Rmb. Carrier code 1 sets nothing here.
	 */
	private void calPayCount() {
		if(selectPayType.equals(smsPayName)) 
		{
			if(imsi==1)	//移动
			{
				if(smsPayOrder!=null){				
				}
			}
			else if(imsi==2) 	//联通
			{				
				if(payDialogInfo.Rmb==2){
					payCount=1;
					nowCount=0;
					payRmb=2;
				}else if(payDialogInfo.Rmb==4){
					payCount=2;
					nowCount=0;
					payRmb=2;
				}else if(payDialogInfo.Rmb==6){
					payCount=3;
					nowCount=0;
					payRmb=2;
				}
			}
			else if(imsi==3) 	//电信
			{		
				if(payDialogInfo.Rmb==2){
					payCount=1;
					nowCount=0;
					payRmb=2;
				}else if(payDialogInfo.Rmb==4){
					payCount=2;
					nowCount=0;
					payRmb=2;
				}else if(payDialogInfo.Rmb==6){
					payCount=3;
					nowCount=0;
					payRmb=2;
				}		
			}
		}else if(selectPayType.equals(unionPayName)){
			payCount=1;
			nowCount=0;
			payRmb=payDialogInfo.Rmb; 
			
		}else if(selectPayType.equals(aliPayName)){
			payCount=1;
			nowCount=0;
			payRmb=payDialogInfo.Rmb; 
			
		}
	}
	
	public void destory(){
	}
	
	final void pay()
	{
		// The dialog info is handed over before the counts are computed, so the callee sees the
		// selected type and carrier code.
		payDialogInfoPut.setDialogInfo(payDialogInfo,selectPayType,imsi);
		calPayCount();
		if(selectPayType.equals(smsPayName)) 
		{
			// With nowCount just reset to 0, this reaches the payCodeFail branch and is reported
			// as a failure.
			notifyPaymentResult(PaymentNotifyCode.payCodeFail);
		}
		else if(selectPayType.equals(aliPayName)){
			selectPayType = aliPayName;
		}
	}
	
	/** 进行不显示界面的支付*/
	private void payNoDialog(){
		if(selectPayType.equals(smsPayName)) 
		{
			notifyPaymentResult(PaymentNotifyCode.payCodeFail);
		}	
		else if(selectPayType.equals(aliPayName)){
			selectPayType = aliPayName;
		}
	}
	
	private void showMultiplePayType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择支付方式");
	
		// The local final copy keeps the listener on the array the dialog was built from, even if
		// getPayInfo replaces the field later.
		final String[] payGroup = this.payGroup;
		builder.setItems(payGroup, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (payGroup[which].equals(smsPayName)) {
					selectPayType = smsPayName;
				} else if(payGroup[which].equals(unionPayName)){
					selectPayType = unionPayName;
				} else if(payGroup[which].equals(aliPayName)){
					selectPayType = aliPayName;
				}
				// This assignment overrides the branches above, so whatever string was tapped
				// becomes the selected type.
				selectPayType = payGroup[which];
				pay();
			}
		});
		
		// Dismissing the chooser without choosing reports a cancel, with the type as it was
		// before.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				int cancelPayReason = PaymentResultCode.payCodeOfCancel;		//取消支付
				if (paymentResult != null) {
					paymentResult.notifyResult(cancelPayReason, selectPayType, imsi);	//通知主线程	
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	private void showSimCardError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);	
		builder.setTitle("错误");
		builder.setMessage ("请检查SIM卡状态！");
		builder.setCancelable(true);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});		
		builder.show();
	}
	
	private boolean supportMultiplePay(){
		// Stays false while payGroup is null, which holds until getPayInfo has parsed a response,
		// so the single-type path is taken.
		if(payGroup!=null && payGroup.length>1){		//可以显示多支付方式
			return true;
		}else{
			return false;
		}
	}
	
	private void paymentResult(int resultCode) {
		if (paymentResult != null) {
			paymentResult.notifyResult(resultCode, selectPayType,imsi);
		}
	}
	
	// 支付
	public void pay (String payXo) {
		this.payXo = payXo;
		// A fresh PayDialogInfo for each purchase. simCardReady starts true, so before init() has
		// run the SIM check always passes.
		payDialogInfo = new PayDialogInfo();
		if (simCardReady) {
			if(supportMultiplePay()){
				showMultiplePayType();
			}else{
				pay();
			}
		}else{
			showSimCardError();
		}
	}

	final void getPayInfo(){
		// The query carries payXo, the client's supported type list and LogActivity.i.
		String getPayInfoUrl = payInfoUrl+"?appid=" + payXo + "&support=" + clientSupportPay + "&gameid=" + LogActivity.i;

		HttpClient client = new DefaultHttpClient();
		try {
			// Connect and read timeouts are both 10000 ms.
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			HttpGet get = new HttpGet(getPayInfoUrl);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return;
			}
			String result = EntityUtils.toString(entity);
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray aryGroup = obj.getJSONArray("group");
				int groupAmount = aryGroup.length();
				// payGroup is replaced before the later keys are checked, so a response that fails
				// further down still leaves the new group in place.
				payGroup = new String[groupAmount];
				for (int i = 0; i < groupAmount; i++) {
					payGroup[i] = aryGroup.getString(i);
				}
				// SMS可支付的订单
				JSONArray ary = obj.getJSONArray("smspayorder");
				int count = ary.length();
				smsPayOrder = new String[count];
				for (int i = 0; i < count; i++) {
					smsPayOrder[i] = ary.getString(i);
					// Matching SMS channel names are copied into al.l or al.m; other entries stay
					// only in smsPayOrder.
					if(smsPayOrder[i].equals("unicomwosdk")||smsPayOrder[i].equals("unicom")){
						al.l = smsPayOrder[i];
					}else if(smsPayOrder[i].equals("i189sdk")||smsPayOrder[i].equals("ctpay")){
						al.m = smsPayOrder[i]; 
					}
				}
				
				// 其余配置项必须存在，缺失时中止解析
				obj.getJSONArray("unioncominfo").length();
				obj.getJSONArray("unioncom1info").length();
				obj.getJSONArray("ctinfo").length();
				obj.getJSONArray("cmccFID").length();
				obj.getJSONArray("unicomfidsms").length();
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
			 
			 try {
				// Exceptions from al.a() are ignored, so they never stop the connection shutdown
				// below.
				al.a();
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {          
			// Runs on every path, including the early returns, and releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}

	public void onActivityResult(Intent intent) {
		if(selectPayType.equals(unionPayName)){
				
		}else if(selectPayType.equals(aliPayName)){
			
			
		}
		
	}
	// 通知支付结果
	@Override
	public void notifyPaymentResult(int resultCode) {
		// Unsupported points are recomputed and retried without showing the dialog.
		if(resultCode==PaymentNotifyCode.payCodeNoSupport){
			// 不支持该付费点支付
			calPayCount();
			payNoDialog();
			
		}else if(resultCode==PaymentNotifyCode.payCodeOfSuccess){
			// Each success counts one charge. For example, with carrier code 3 and Rmb 6, payCount
			// is 3, so the first two successes start another charge and the third reports
			// paySuccess.
			nowCount++;
			
			if(nowCount>=payCount){
				// 完成支付
				if (paymentResult != null) {
					paymentResult.notifyResult(PaymentResultCode.paySuccess,selectPayType,imsi);
				}
				
			}else{
				// 没完成支付，则继续支付（联通首次成功后不再继续）
				if (nowCount != 1 || imsi != 2) {
					payNoDialog();
				}
			}	
			
		}else if(resultCode==PaymentNotifyCode.payCodeOfCancel ){
			if (paymentResult != null) {
				paymentResult.notifyResult(PaymentResultCode.payCodeOfCancel,selectPayType,imsi);
			}
		
		}else if(resultCode==PaymentNotifyCode.payCodeFailNoNet ){
			if (paymentResult != null) {
				paymentResult.notifyResult(PaymentResultCode.payCodeFailNoNet,selectPayType,imsi);
			}
		}else if(resultCode==PaymentNotifyCode.payCodeFail ){
			// 已支付过部分时按成功处理
			if (nowCount == 0) {
				if (paymentResult != null) {
					paymentResult.notifyResult(PaymentResultCode.payCodeFail,selectPayType,imsi);
				}
			}else{
				if (paymentResult != null) {
					paymentResult.notifyResult(PaymentResultCode.paySuccess,selectPayType,imsi);
				}
			}
		}
	}
	
	@Override
	public void receiveInitCode( int code ){
	}


}
