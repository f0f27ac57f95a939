/*
 * Handles the WeChat SDK's pay result and turns it into an on-screen result and an order message
 * for the server. The API object dispatches each incoming intent to onReq or onResp. onResp binds
 * the views and, for pay responses only, runs orderMessage. orderMessage reads the pending order
 * from msg_* preferences and picks the title, description and message type from the result code
 * and order type. It shows the title and description, builds a JSON message, and sends it in a
 * request URL; the server's reply is only logged.
 */
package com.garnovik.egocar.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.egocar.BaseActivity;
import com.garnovik.egocar.R;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.utils.PreferencesUtils;
import com.garnovik.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener   {
	
	private IWXAPI api;
	private Context mContext;
	//for ui id
	private TextView mTitle,mSuccessTv;
	private ImageButton mBack;
	private ImageView mImage;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_result);
        // handleIntent is what delivers a response to onResp; without it this screen would show no
        // result.
        api= WXAPIFactory.createWXAPI(this, AppConfig.APPID);
        //设置回调
		api.handleIntent(getIntent(), this);
	}
	
	
	
	/**
	 * Must run before orderMessage, because it sets mContext for the preference reads and binds
	 * mImage, mTitle and mSuccessTv. onCreate does not call it; onResp does.
	 */
	private void initView() {
        mContext = this;
        mTitle=(TextView) findViewById(R.id.base_title_name);
        mSuccessTv=(TextView) findViewById(R.id.pay_success_tv);
        
        //返回按钮事件
    	mBack = (ImageButton) findViewById(R.id.base_left_btn);
    	
    	mImage=(ImageView) findViewById(R.id.pay_success_image);
    	mBack.setOnClickListener(WXPayEntryActivity.this);
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent lets later getIntent calls see the newest one, and
		// handleIntent dispatches the new result when this activity is reused.
		setIntent(intent);
        //设置回调
		api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {
	}
	
	/**
	 * 支付结果返回处理
	 * */
	@Override
	public void onResp(BaseResp resp) {
		int code=resp.errCode;
		String errStr=resp.errStr;
		
		// Views are bound before the type check, so they are also bound for non-pay responses,
		// which are only logged.
		initView();
		
		LogUtils.i("\u652f\u4ed8\u5b8c\u6210\u56de\u8c03, code = "+code+"\uff0cstr\uff1a"+ errStr);
		
		//微信支付返回
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			orderMessage(code);
		}
		
	}
	
	/**
	 *发送订单详情
	 * @param code
	 */
	private void orderMessage(int code) {
		
		String token = SysBaseData.getInstance().getToken();
		// A missing msg_type reads as 1 and takes the first branch; missing strings read as empty.
		int type=PreferencesUtils.getIntPreference(mContext, "msg_type", 1);
		String orderId=PreferencesUtils.getStringPreference(mContext, "msg_orderId", "");
		String mobile=PreferencesUtils.getStringPreference(mContext, "msg_mobile", "");
		String price=PreferencesUtils.getStringPreference(mContext, "msg_price", "");
		String realAuthId=PreferencesUtils.getStringPreference(mContext, "msg_realAuthId", "");
		String title="";
		String desc="";
		// Stays 1 for code 0 and for any code outside 0 to -5; codes -1 to -5 set it to 2.
		int messageType=1;
		
		// Any nonzero code shows the fail image, even one the switch does not list. For example,
		// -6 shows the fail image with empty title and description and messageType 1.
		if (code!=0) {
			mImage.setBackgroundResource(R.drawable.pay_fail_img);
		}
		
		JSONObject msg = new JSONObject();
		LogUtils.i("type\uff1a"+type+"\uff0corderId\uff1a"+orderId+"\uff0cmobile\uff1a"+mobile+"\uff0cprice\uff1a"+price);
		// Type 1 sends the mobile number with an empty realAuthID; any other type sends realAuthId
		// with an empty mobile.
		if (1==type) {
			//充值订单
			switch (code) {
			case 0:
				title = "\u8ba2\u5355\u652f\u4ed8\u6210\u529f";
				desc = "\u8ba2\u5355\u5df2\u652f\u4ed8\u6210\u529f\uff0c\u6211\u4eec\u4f1a\u5c3d\u5feb\u4e3a\u60a8\u5145\u503c\u3002";
				messageType=1;
				break;
			case -1:
			case -2:
			case -3:
			case -4:
			case -5:
				title = "\u8ba2\u5355\u652f\u4ed8\u5931\u8d25";
				desc = "\u8ba2\u5355\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5145\u503c\u3002";
				messageType=2;
				break;
			}
			
			mTitle.setText(title);
			mSuccessTv.setText(desc);
			
			//构造订单详情服务器格式
			JSONObject ModMsg = new JSONObject();
			// On a JSONException the trace is only printed, and msg may be sent partly filled.
			try {
				msg.put("title", title);		//标题
				msg.put("realAuthID", "");		//实名验证ID
				msg.put("desc", desc);			//描述提示语
				msg.put("mobile", mobile);		//充值手机号码
				msg.put("amount", price);		//订单价格
				ModMsg.put("SimOrderMessage", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else {
			//购买订单
			switch (code) {
			case 0:
				title = "\u8ba2\u5355\u652f\u4ed8\u6210\u529f";
				desc = "\u8ba2\u5355\u5df2\u652f\u4ed8\u6210\u529f\uff0c\u6211\u4eec\u4f1a\u5c3d\u5feb\u5ba1\u6838\u60a8\u7684\u8eab\u4efd\u8bc1\u4fe1\u606f\uff0c\u5ba1\u6838\u901a\u8fc7\u7acb\u5373\u53d1\u8d27\u3002";
				messageType=1;
				break;
			case -1:
			case -2:
			case -3:
			case -4:
			case -5:
				title = "\u8ba2\u5355\u652f\u4ed8\u5931\u8d25";
				desc = "\u8ba2\u5355\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8d2d\u4e70\u3002";
				messageType=2;
				break;
			}
			
			mTitle.setText(title);
			mSuccessTv.setText(desc);
			
			//构造订单详情服务器格式
			JSONObject ModMsg = new JSONObject();
			
			try {
				msg.put("title", title);			//标题
				msg.put("realAuthID", realAuthId);	//实名验证ID
				msg.put("desc", desc);				//描述提示语
				msg.put("mobile", "");				//充值手机号码
				msg.put("amount", price);			//订单价格
				ModMsg.put("SimOrderMessage", msg);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		LogUtils.i("--orderMessage msg--"+msg.toString());
		// Only the JSON content goes through UTF8Parse; token, orderId and messageType are
		// appended to the URL as they are.
		String encodemsg=StringUtils.UTF8Parse(msg.toString());
		
		String url= "http://api.example/app/sim/ordermessage/add/"
				+ "?token=" + token + "&orderID="+orderId+"&messageType="+messageType+"&content="+encodemsg;
		LogUtils.i("--orderMessage url--orderID="+orderId+"&messageType="+messageType+"&content="+encodemsg);
		
		RequestModelImpl requestModel = new RequestModelImpl();
		// The reply and any error are only logged, so the screen shows the same result whether or
		// not the server accepts the message.
		requestModel.sendRequest(url, new RequestModelListener() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> result) {
				String strResult = result.result.toString();
				LogUtils.i("--orderMessage onSuccess--"+strResult);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onError(HttpException error, String msg) {
				LogUtils.i("--orderMessage onError--"+msg);
			}
		});
		
	}



	@Override
	public void onClick(View v) {
		// Only the title bar back button is handled, and it closes the screen.
		switch (v.getId()) {
		//标题栏返回按钮
			case R.id.base_left_btn: 
				finish();
			break;
		}
	}
	
}
