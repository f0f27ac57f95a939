/*
 * Shows a single order message whose fields arrive as Intent extras. Optional rows for mobile,
 * amount, order id and product name become visible only when their text is non-empty. The
 * service-phone and retry controls are chosen by messageType. Tapping the phone number opens a
 * confirmation dialog that places a call, and the retry control opens NetDataActivity with
 * realAuthID and submit set to true, then closes this screen. Back, whether from the button or the
 * key, goes through toMsgListActivity, which first reopens OrderManageActivity when openType is 0.
 */
package com.garnovik.egocar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;

public class OrderMsgDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBack;
	private TextView mTitle;
	private TextView mDetTitle;
	private TextView mDetDesc;
	private TextView mDetMobileTv;
	private TextView mDetMobile;
	private TextView mDetOrderTv;
	private TextView mDetOrder;
	private TextView mDetMoneyTv;
	private TextView mDetMoney;
	private TextView mDetTime;
	private TextView mServiceTelTv;
	private TextView mServiceTel;
	private TextView mAgain;
	private TextView mProductName;
	/**
	 * Read from the Intent and passed on unchanged by the retry action.
	 */
	private String realAuthID = null;
	/**
	 * Decides where back leads. It is 1 when the extra is absent, which means a plain finish.
	 */
	private int openType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_msg_detail);
		initView();

	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.base_left_btn);
		mTitle = (TextView) findViewById(R.id.base_title_name);
		mTitle.setText(getResources().getString(R.string.aomd_title));

		mDetTitle = (TextView) findViewById(R.id.aomd_title);
		mDetDesc = (TextView) findViewById(R.id.aomd_describe);

		mDetMobileTv = (TextView) findViewById(R.id.aomd_number);
		mDetMobile = (TextView) findViewById(R.id.aomd_number_content);
		mDetOrderTv = (TextView) findViewById(R.id.aomd_order_number);
		mDetOrder = (TextView) findViewById(R.id.aomd_order_number_content);
		mDetMoneyTv = (TextView) findViewById(R.id.aomd_money);
		mDetMoney = (TextView) findViewById(R.id.aomd_money_content);
		mDetTime = (TextView) findViewById(R.id.aomd_time_content);
		mServiceTelTv = (TextView) findViewById(R.id.aomd_service_tel);
		mServiceTel = (TextView) findViewById(R.id.aomd_service_tel_content);
		mAgain = (TextView) findViewById(R.id.aomd_do_again_tv);
		mProductName =(TextView) findViewById(R.id.aomd_product_name);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String desc = intent.getStringExtra("desc");
		String mobile = intent.getStringExtra("mobile");
		String orderId = intent.getStringExtra("orderId");
		String amount = intent.getStringExtra("amount");
		String time = intent.getStringExtra("time");
		// Defaults to 1 when the extra is absent. The value 1 matches none of the branches below,
		// so those controls keep their layout visibility.
		int messageType = intent.getIntExtra("messageType", 1);
		realAuthID = intent.getStringExtra("realAuthID");
		String productName = intent.getStringExtra("productName");
		openType = intent.getIntExtra("openType", 1);
		
		// TextUtils.isEmpty is true for both null and "". A missing extra therefore leaves the
		// label at its layout visibility and the value unset.
		if (!TextUtils.isEmpty(mobile)) {
			mDetMobileTv.setVisibility(View.VISIBLE);
			mDetMobile.setText(mobile);
		}

		if (!TextUtils.isEmpty(amount)) {
			mDetMoneyTv.setVisibility(View.VISIBLE);
			mDetMoney.setText("¥"+amount);
		}

		if (!TextUtils.isEmpty(orderId)) {
			mDetOrderTv.setVisibility(View.VISIBLE);
			mDetOrder.setText(orderId);
		}
		
		LogUtils.i("消息类别："+messageType);
		
		// Type 5 shows the phone label, the number and retry. Type 2 shows only the phone label
		// and number. Type 4 hides all three. Any other value leaves the layout defaults.
		if (5 == messageType) {
			mServiceTelTv.setVisibility(View.VISIBLE);
			mServiceTel.setVisibility(View.VISIBLE);
			mAgain.setVisibility(View.VISIBLE);
		} else if (2 == messageType) {
			mServiceTelTv.setVisibility(View.VISIBLE);
			mServiceTel.setVisibility(View.VISIBLE);
		} else if (4 == messageType) {
			mServiceTelTv.setVisibility(View.GONE);
			mServiceTel.setVisibility(View.GONE);
			mAgain.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(productName)) {
			mProductName.setVisibility(View.VISIBLE);
			mProductName.setText(productName);
		}
		
		// These three are set without a check. A null extra makes TextView show empty text.
		mDetTitle.setText(title);
		mDetDesc.setText(desc);
		mDetTime.setText(time);
		

		mBack.setOnClickListener(this);
		mServiceTel.setOnClickListener(this);
		mAgain.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_left_btn:
			toMsgListActivity();
			break;
		case R.id.aomd_service_tel_content:
			callService();
			break;
		case R.id.aomd_do_again_tv:
			Intent intent = new Intent(OrderMsgDetailActivity.this,
					NetDataActivity.class);
			intent.putExtra("submit", true);
			intent.putExtra("realAuthID", realAuthID);
			startActivity(intent);
			// Finishing after the start keeps this detail screen out of the back stack.
			finish();
			break;
		}
	}
	
	private void callService(){
		
		final String tel = getResources().getString(R.string.aomd_service_tel_str);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
		// The dialog is shown before its window content is replaced. AlertDialog builds its own
		// content during show(), which would override a view set earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		TextView mCancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView mOK = (TextView) view.findViewById(R.id.dialog_ok);
		TextView mMsg = (TextView) view.findViewById(R.id.dialog_message);
		mMsg.setText("是否呼叫"+tel+"?");
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// ACTION_CALL places the call directly without opening the dialer, which requires
				// the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+tel));
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMsgListActivity();
		}
		// The superclass handler is still called after toMsgListActivity, so default back handling
		// runs as well.
		return super.onKeyDown(keyCode, event);
	}
	
	// openType 为 0 时返回前先打开订单列表
	private void toMsgListActivity(){
		// When openType is 0, the order list is started before finishing, so leaving this screen
		// lands on the list.
		if (openType == 0) {
			Intent intent = new Intent(this,
					OrderManageActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
}
