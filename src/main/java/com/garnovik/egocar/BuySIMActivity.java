/*
 * Shows the SIM purchase agreement under a title taken from a string resource. The back and
 * decline buttons both finish the screen. Agreeing opens NetDataActivity and leaves this screen on
 * the back stack.
 */
package com.garnovik.egocar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class BuySIMActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBack;
	private TextView mTitle;
	private Button mAgreement;
	private Button mNotAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_sim);
		initView();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.base_left_btn);
		mTitle = (TextView) findViewById(R.id.base_title_name);
		mTitle.setText(getResources().getString(R.string.bs_agreement_srt));

		mAgreement = (Button) findViewById(R.id.bs_agreement_btn);
		mNotAgreement = (Button) findViewById(R.id.bs_not_agreement_btn);

		mBack.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
		mNotAgreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The switch uses each clicked view's id; the three listeners are registered in initView.
		switch (arg0.getId()) {
		case R.id.base_left_btn:
			finish();
			break;
		case R.id.bs_agreement_btn:
			// Unlike the other two cases, this one does not call finish, so pressing back returns
			// to the agreement.
			Intent netDataIntent = new Intent(this, NetDataActivity.class);
			startActivity(netDataIntent);
			break;
		case R.id.bs_not_agreement_btn:
			finish();
			break;
		}
	}

}
