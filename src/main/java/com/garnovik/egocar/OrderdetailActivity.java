/*
 * Shows one SIM-card order fetched from the app server and, when the user pays, runs the WeChat
 * app-payment flow for it. onCreate reads the order ID and the pre-built payment fields from the
 * launching Intent in initView, then getOrderDetail fills the views and stores the price. The pay
 * button builds the unified-order XML, posts it on a worker thread, asks the app server to sign
 * the returned prepay ID, and hands the signed PayReq to the WeChat API. Network callbacks report
 * progress through mHandler codes 0–3, and the order ID, price and auth ID are saved in
 * preferences once the request is sent.
 */
package com.garnovik.egocar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.utils.PreferencesUtils;
import com.garnovik.utils.StringUtils;
import com.garnovik.utils.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderdetailActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ImageButton mBack;
	private Button mPay , mCancel;
	private TextView mTitle , mContent , mOperator , mAddress , mTelphone , mPayWay , mMoney; 
	/**
	 * Raw codes from the order response: operator 1, 2 or other, and pay type 1 or other, each
	 * mapped to a fixed label.
	 */
	private int mOperatorType , mPayType;
	private String chooseProductName , realAuthID;
	private String orderID = null;
	private String sign = null;
	/**
	 * Amount in yuan, set only when getOrderDetail succeeds; until then it is 0.0, so paying
	 * earlier sends a total_fee of 0.
	 */
	private double chooseProductPrice;
	/**
	 * Created during field initialisation with this activity as context, so it exists before
	 * onCreate runs.
	 */
	final IWXAPI msgAPI = WXAPIFactory.createWXAPI(this, null);
	private String ip , randomStr;
	/**
	 * One request object per activity, filled in by sendPayReq and completed with the server
	 * signature before it is sent.
	 */
	private PayReq req;
	/**
	 * Written on the payment worker thread and read again inside sendPayReq on that thread.
	 */
	private Map<String, String> resultunifiedorder;
	/**
	 * Built without a Looper, so it binds to the main thread that constructs the activity; worker
	 * threads and callbacks post to it to touch the UI. 0 shows the loading dialog, 1 closes it, 2
	 * alerts order failure, 3 alerts that WeChat is missing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showRequestDialog(getResources().getString(R.string.start_request_data));
				break;
			case 1:
				closeRequestDialog();
				break;
			case 2:
				alert(getResources().getString(R.string.order_fail));
				break;	
			case 3:
				alert(getResources().getString(R.string.not_install_wx));
				break;	
				
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// initView must run first: it binds the TextViews and reads orderID, which getOrderDetail
		// uses.
		initView();
		getOrderDetail();
	}

	private void initView() {
		mContext = this;
		
		mBack = (ImageButton) findViewById(R.id.base_left_btn);
	
		mTitle = (TextView) findViewById(R.id.base_title_name);
		mTitle.setText(getResources().getString(R.string.od_detail_title));
		
		mContent = (TextView) findViewById(R.id.od_content);
		mOperator = (TextView) findViewById(R.id.od_operator_content);
		mAddress = (TextView) findViewById(R.id.od_address_content);
		mTelphone = (TextView) findViewById(R.id.od_telephone_content);
		mPayWay = (TextView) findViewById(R.id.od_payway_content);
		mMoney = (TextView) findViewById(R.id.od_money_content);
		
		mCancel = (Button) findViewById(R.id.od_cancel_btn);
		mPay = (Button) findViewById(R.id.od_pay_btn);
		
		mBack.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mPay.setOnClickListener(this);
		
		req = new PayReq();
		msgAPI.registerApp(AppConfig.APPID);
		Intent intent = getIntent();
		orderID = intent.getStringExtra("orderID");
		sign = intent.getStringExtra("sign");
		chooseProductName = intent.getStringExtra("chooseProductName");
		ip = intent.getStringExtra("ip");
		if(TextUtils.isEmpty(ip) || ip.length()>15){
			ip = "127.0.0.1";
		}
		
		realAuthID = intent.getStringExtra("realAuthID");
		randomStr = intent.getStringExtra("random");
		
		LogUtils.i("--传递过来ID--" + orderID + "--sign--" + sign + "--chooseProductName--"+ chooseProductName + "--realAuthID--" +realAuthID + "--ip--" + ip + "，random：" + randomStr);

	}


	private void getOrderDetail() {
		String token = SysBaseData.getInstance().getToken();
		// Token and order ID are appended to the query string as they are, without URL encoding.
		String url = "http://api.simorder.example/app/sim/order/get/?token=" + token + "&orderID=" +orderID;
		LogUtils.i("--getOrderDetail orderID--" + orderID);
		
		new RequestModelImpl().sendRequest(url, new RequestModelListener() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				// The dialog is closed before parsing, so it goes away whatever the status is.
				mHandler.sendEmptyMessage(1);
				String result = response.result.toString();
				LogUtils.i("--getOrderDetail onSuccess--" + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					// Only status 1 updates the views; any other status leaves the layout's
					// default text.
					if(1 == status){
						JSONObject json = jsonObject.getJSONObject("data").getJSONObject("simOrder");
						
						String simName = json.getString("productName");						
						mContent.setText(simName);
						
						// The operator code is read from "data", not from the nested simOrder
						// object.
						mOperatorType = jsonObject.getJSONObject("data").getInt("mobileOperator");
						if(1 == mOperatorType){
							mOperator.setText("中国移动");
						}else {
							mOperator.setText((mOperatorType == 2) ? "中国联通" : "中国电信");
						}
						
						String address = json.getString("address");						
						mAddress.setText(address);
						
						String telphone = json.getString("phone");						
						mTelphone.setText(telphone);
						
						mPayType = json.getInt("payType");			
						mPayWay.setText((mPayType == 1) ? "微信支付" : "支付宝支付");
						
						
						// Example: an amount of 29.9 is shown as "¥29.9" and later becomes a
						// total_fee of 2990.
						chooseProductPrice = json.getDouble("amount");
						mMoney.setText("¥" + chooseProductPrice);
						
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}		
		
	}
			
			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(0);
			}
			
			@Override
			public void onError(HttpException exception, String error) {
				mHandler.sendEmptyMessage(1);
				LogUtils.i("--getOrderDetail onError--" + error);
			}
		});
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_left_btn:
		// Cancel only closes the screen; no server call is made.
		case R.id.od_cancel_btn:
			finish();
			break;

		case R.id.od_pay_btn:
			createPayOrder();
			break;
		}
	}
	
	
// 下单
	private void createPayOrder() {
		// Checked before any network work, so without WeChat the flow ends with the message-3
		// alert.
		boolean isInstallWX = Util.isWXAppInstalledAndSupported(this, msgAPI);
		if (!isInstallWX) {
			mHandler.sendEmptyMessage(3);
		}	else {
			final String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";		
			// Built on the UI thread before the worker starts; genProductArgs returns null if
			// building fails.
			final String entity = genProductArgs();
			
			LogUtils.i("--下单参数--" + entity);
			
			// httpPost blocks, so the unified-order call runs off the main thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
					byte[] buf = Util.httpPost(url, entity);
					String content = new String(buf);
					LogUtils.i("--下单结果--" + content);
					
					// return_code is only logged; whether to continue depends solely on prepay_id
					// being present.
					resultunifiedorder=Util.decodeXml(content);
					String returnCode = resultunifiedorder.get("return_code");
					String prepayID = resultunifiedorder.get("prepay_id");
										
					LogUtils.i("--下单returnCode--" + returnCode + "--下单ID--" + prepayID);
					if(prepayID != null){
						sendPayReq();
					}else{
						// Close the dialog before the failure alert so the alert is not hidden
						// behind it.
						mHandler.sendEmptyMessage(1);
						mHandler.sendEmptyMessage(2);
					}
				}

				// Fills the client-side PayReq fields from the prepay ID with a fresh nonce and
				// timestamp, then asks the app server to sign them.
				private void sendPayReq() {
					
					req.appId = AppConfig.APPID; // 微信开放平台审核通过的应用APPID
					req.partnerId = AppConfig.MCH_ID; // 微商户信息模块中的商户号
					req.prepayId = resultunifiedorder.get("prepay_id");
					req.packageValue = "Sign=WXPay";
					req.nonceStr = Util.genNonceStr();
					req.timeStamp = String.valueOf(Util.genTimeStamp());
										
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid",req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					
					// The keys are joined in alphabetical order. The server signs exactly this
					// string, so it must match the req fields sent to WeChat.
					String StringA = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue + "&partnerid="+ req.partnerId +"&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp;
					final String stra = StringUtils.UTF8Parse(StringA);					
					
					LogUtils.i("--StringA--" + StringA);
										
					String token = SysBaseData.getInstance().getToken();	
						
					// The encoded string travels as the stringA query parameter. This request
					// starts from the worker thread.
					String url = "http://api.simorder.example/app/sim/wxpay/sign/?token=" +token + "&stringA=" + stra;
					
					new RequestModelImpl().sendRequest(url, new RequestModelListener() {
						
						@Override
						public <T> void onSuccess(ResponseInfo<T> response) {
							mHandler.sendEmptyMessage(1);
							String result = response.result.toString();
							LogUtils.i("---获取签名 onSuccess---" + result);
							
							try {
								JSONObject jsonObject = new JSONObject(result);
								int status = jsonObject.getInt("status");
								if(1 == status){
									String sign = jsonObject.getJSONObject("data").getString("sign");
									// The signature must be set before sendReq; the PayReq is
									// unusable without it.
									req.sign = sign;
									msgAPI.registerApp(AppConfig.APPID);
									msgAPI.sendReq(req);
								
									// Saved under the msg_ keys so the order ID, auth ID and price
									// (for example "29.9") are still there after this activity is
									// gone.
									PreferencesUtils.setIntPreference(mContext, "msg_type", 2);
									
									PreferencesUtils.setStringPreferences(mContext, "msg_orderId", orderID);
									PreferencesUtils.setStringPreferences(mContext, "msg_realAuthId", realAuthID);
									PreferencesUtils.setStringPreferences(mContext, "msg_price", chooseProductPrice + "");
								}else{
									// A non-1 status only alerts; the dialog was already closed at
									// the top of onSuccess.
									alert(getResources().getString(R.string.pay_fail));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onError(HttpException exception, String error) {
							mHandler.sendEmptyMessage(1);
							mHandler.sendEmptyMessage(2);
							LogUtils.i("---获取签名 onError--" + error);
						}
					});
				}
			}).start();
		}
	}
		
	/**
	 * Posts a fixed purchase-notice message (type 2) for this order. The JSON detail holds the
	 * auth ID, the amount and an empty mobile field. The result is only logged.
	 */
	private void orderMessage(){		
		String token = SysBaseData.getInstance().getToken();
		String url ;
		JSONObject messageObject = new JSONObject();
		int messageType = 2;
		String content;		
		JSONObject detailObject = new JSONObject();
		try {			
			detailObject.put("title", "购卡成功通知");
			detailObject.put("realAuthID", realAuthID);
			detailObject.put("desc", "正在准备发货");
			detailObject.put("mobile", "");
			detailObject.put("amount", chooseProductPrice);						
			
			messageObject.put("SimOrderMessage", detailObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.i("--orderMessage msg--" + detailObject.toString());
		// The detail object's JSON text goes into the URL, after UTF8Parse, as the content
		// parameter.
		content = StringUtils.UTF8Parse(detailObject.toString());
		url = "http://api.simorder.example/app/sim/ordermessage/add/?token=" + token + "&orderID=" + orderID + "&messageType=" + messageType + "&content=" + content;
		LogUtils.i("--orderMessage orderID--" + orderID + "--messageType--" + messageType + "--content--" + content);
		
		new RequestModelImpl().sendRequest(url, new RequestModelListener() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				String result = response.result.toString();
				LogUtils.i("--orderMessage onSuccess--" + result);
				
			}
			
			@Override
			public void onStart() {
			
			}
			
			@Override
			public void onError(HttpException exception, String error) {
				LogUtils.i("--orderMessage onError--" + error);
			}
		});		
	}
	
	/**
	 * Builds the unified-order XML body from the Intent values and the loaded price; the sign
	 * received in the Intent is placed in it as is.
	 */
	private String genProductArgs() {
		int price = 0;
		try {
			// Re-reads the default-charset bytes of the name as ISO8859-1, giving one char per
			// byte. A null product name throws here and the method returns null.
			String bodyStr = new String(chooseProductName.getBytes(), "ISO8859-1");					
			// Converts yuan to fen. Math.round absorbs binary error: 0.29*100 is
			// 28.999999999999996, which rounds to 29 where a plain cast would give 28.
			price = (int) Math.round(chooseProductPrice *100);
						
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams
					.add(new BasicNameValuePair("appid", AppConfig.APPID));
			packageParams.add(new BasicNameValuePair("mch_id", AppConfig.MCH_ID));
			packageParams
					.add(new BasicNameValuePair("nonce_str", randomStr));
			packageParams.add(new BasicNameValuePair("sign", sign));
			packageParams.add(new BasicNameValuePair("body", bodyStr));
			packageParams.add(new BasicNameValuePair("out_trade_no", orderID));
			packageParams.add(new BasicNameValuePair("total_fee", String.valueOf(price)));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", ip));
			packageParams.add(new BasicNameValuePair("notify_url", "http://api.simorder.example/weixin/payNotify"));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			return Util.toXml(packageParams);

		} catch (Exception e) {
			LogUtils.i("genProductArgs fail, ex = " + e.getMessage());
			return null;
		}
	}
}
