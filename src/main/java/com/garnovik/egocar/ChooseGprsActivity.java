/*
 * Lets the user pick one SIM data plan from a server-supplied list, enter a delivery address and
 * phone number, and submit an order. onCreate builds the views and then fetches the product list.
 * The parsed products become a two-column grid of buttons created at runtime, and tapping one
 * stores that product's id, name and price in fields. The next-step button runs submitOrders,
 * which checks the input, builds a parameter string and posts the order; on status 1 it opens
 * OrderdetailActivity with the returned order id and sign. Both requests report start and end
 * through mHandler so the progress dialog opens and closes.
 */
package com.garnovik.egocar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.model.bean.response.SimProductBean;
import com.garnovik.utils.StringUtils;
import com.garnovik.utils.UnitConversionUtils;
import com.garnovik.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名 : ChooseGprsActivity.java
 *
 * @描述 : 选择流量套餐
 *
 */
public class ChooseGprsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton mBack;
	private RelativeLayout mGprsLayout;
	private Button mLastStep, mNextStep;
	private TextView mTitle;
	/**
	 * One button per product, at the same index as in the list; the index is also stored as each
	 * button's tag so the shared click logic can find the product.
	 */
	private Button[] Btn;
	private EditText mAddressEt, mPhoneEt;

	/**
	 * Sent as productType and mobileOperator when listing products; mMealType is sent again as
	 * productType with the order.
	 */
	private int mMealType = 2;
	private int mOperatorType = 1;
	private List<SimProductBean> mSimProductBeanList = null;

	/**
	 * Set only by a plan button tap; chooseProductId stays null until then, which blocks
	 * submitOrders.
	 */
	private String chooseProductId = null;
	private String chooseProductName = null;
	private double chooseProductPrice;
	/**
	 * Filled in by submitOrders; randomStr and ip are also passed on to the order detail screen,
	 * and price is the fee in hundredths.
	 */
	private String randomStr;
	private int price;
	private String ip = null;
	private String realAuthID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_gprs);

		// Must run before getSIMList, because the response handler appends to the list created
		// here and draws into mGprsLayout.
		initView();

		// 获取SIM卡产品信息列表
		getSIMList();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.base_left_btn);
		mTitle = (TextView) findViewById(R.id.base_title_name);
		mTitle.setText(getResources().getString(R.string.cg_choose_gprs_str));
		mGprsLayout = (RelativeLayout) findViewById(R.id.cg_gprs_layout);
		mLastStep = (Button) findViewById(R.id.cg_last_step_btn);
		mNextStep = (Button) findViewById(R.id.cg_next_step_btn);
		mAddressEt = (EditText) findViewById(R.id.cg_address_content);
		mPhoneEt = (EditText) findViewById(R.id.cg_phone_content);

		mBack.setOnClickListener(this);
		mLastStep.setOnClickListener(this);
		mNextStep.setOnClickListener(this);
		mSimProductBeanList = new ArrayList<SimProductBean>();

		// Passed on unchanged in the order URL and to OrderdetailActivity.
		realAuthID = getIntent().getStringExtra("realAuthID");
	}

	/**
	 * With a null or empty list it returns before touching the step buttons, so their visibility
	 * stays as the layout sets it.
	 */
	private void initButton(final List<SimProductBean> mList) {
		if (mList == null || mList.size() == 0) {
			return;
		}
		mLastStep.setVisibility(View.VISIBLE);
		mNextStep.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int buttonNum = mList.size();

		// j is the row index; starting at -1 lets the first even i raise it to 0, so i=0 and i=1
		// share row 0 and i=2 starts row 1.
		int j = -1;
		Btn = new Button[buttonNum];
		for (int i = 0; i <= buttonNum - 1; i++) {
			Btn[i] = new Button(this);
			Btn[i].setId(3000 + i);
			Btn[i].setText(mList.get(i).getName());
			Btn[i].setTextColor(getResources().getColor(R.color.base_dark_cyan));
			Btn[i].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.stoke_dark_cyan_white_view));

			// Two columns with 10 px gaps: on a 1080 px wide screen w is 515, column 0 starts at
			// left 10 and column 1 at (515+10)*1+10 = 535.
			int w = (width - 50) / 2;// button的宽度
			// Height and top offset are both passed through UnitConversionUtils.px2dip; row j
			// starts at a fifth of the screen height plus 40, times j, plus 10, before conversion.
			int h = UnitConversionUtils.px2dip(this, height / 5);// button的高度
			RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
					w, h);
			if ((i % 2) == 0) {
				j = j + 1;
			}
			int left = ((width - 50) / 2 + 10) * (i % 2) + 10;
			btParams.leftMargin = left;
			int top = UnitConversionUtils
					.px2dip(this, (height / 5 + 40) * j + 10);
			btParams.topMargin = top;
			mGprsLayout.addView(Btn[i], btParams);
		}

		// The index goes into the tag because the non-final loop variable cannot be captured by
		// the anonymous listener.
		for (int i = 0; i <= Btn.length - 1; i++) {
			Btn[i].setTag(i);
			Btn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Highlights the tapped button, then setButtonColor restores the plain style
					// on all the others, so one button is highlighted at a time.
					int i = (Integer) v.getTag();
					Btn[i].setTextColor(getResources().getColor(R.color.white));
					Btn[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.stoke_dark_cyan_view));
					setButtonColor(Btn.length, i);

					// 获取选中的流量套餐的ID，名称及价格
					chooseProductId = mList.get(i).getId();
					chooseProductName = mList.get(i).getName();
					chooseProductPrice = mList.get(i).getPrice();

					LogUtils.i("套餐ID：" + chooseProductId + "，名称：" + chooseProductName
							+ "，金额：" + chooseProductPrice);
				}
			});
		}
	}

	/**
	 * total is expected to equal Btn.length; the button at index is left as the caller styled it.
	 */
	private void setButtonColor(int total, int index) {
		for (int i = 0; i <= total - 1; i++) {
			if (Btn != null) {
				if (i != index) {
					Btn[i].setTextColor(getResources().getColor(
							R.color.base_dark_cyan));
					Btn[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.stoke_dark_cyan_white_view));
				}
			}
		}
	}

	/**
	 * Asks for products of the fixed plan type and operator, authorised by the session token.
	 */
	private void getSIMList() {
		String token = SysBaseData.getInstance().getToken();
		String url = "http://service.example/app/sim/product/getlist/" + "?token=" + token + "&productType="
				+ mMealType + "&mobileOperator=" + mOperatorType;
		// The token is masked before logging.
		LogUtils.i("---getSIMList url---" + url.replace("token=" + token, "token=***"));

		new RequestModelImpl().sendRequest(url, new RequestModelListener() {

			@Override
			public void onStart() {
				// 显示对话框
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				// Closes the dialog before parsing, so it closes even if the JSON is malformed.
				mHandler.sendEmptyMessage(1);
				// 请求成功
				String result = response.result.toString();
				LogUtils.i("---getSIMList result---" + result);

				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					// Only status 1 is handled; any other status leaves the grid empty and shows
					// nothing to the user.
					if (1 == status) {
						JSONArray array = object.getJSONObject("data")
								.getJSONArray("simProducts");
						// Each element needs ProductID, ProductName and Price; a missing key
						// throws JSONException, which skips initButton, so no buttons appear.
						for (int i = 0; i < array.length(); i++) {
							SimProductBean bean = new SimProductBean();
							String productId = array.getJSONObject(i)
									.getString("ProductID");
							String productName = array.getJSONObject(i)
									.getString("ProductName");
							double productPrice = array.getJSONObject(i)
									.getDouble("Price");

							bean.setId(productId);
							bean.setName(productName);
							bean.setPrice(productPrice);
							// The list is appended to and never cleared; getSIMList is called
							// once, from onCreate.
							mSimProductBeanList.add(bean);
						}
						initButton(mSimProductBeanList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(HttpException exception, String error) {
				mHandler.sendEmptyMessage(1);
				// 请求失败
				LogUtils.i("---getSIMList error---" + error);
			}
		});
	}

	/**
	 * Checks run in order (plan chosen, address set, phone set, phone long enough); the first
	 * failure shows an alert and nothing is sent.
	 */
	private void submitOrders() {
		if (chooseProductId == null) {
			alert("请选择要充值的套餐");
		} else if (TextUtils.isEmpty(mAddressEt.getText().toString())) {
			alert("收货地址不能为空");
		} else if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
			alert("联系电话不能为空");
		} else if (mPhoneEt.getText().toString().length() < 11) {
			alert("联系电话格式不正确");
		} else {
			String token = SysBaseData.getInstance().getToken();
			String address = StringUtils.UTF8Parse(mAddressEt.getText()
					.toString());
			String telephone = mPhoneEt.getText().toString();

			randomStr = Util.genNonceStr();
			// Converts to hundredths with rounding: 0.29*100 is 28.999999999999996 in double,
			// which a plain cast would cut to 28, while Math.round gives 29.
			price = (int) Math.round(chooseProductPrice * 100);
			ip = Util.getMoblieIp(this);
			if (TextUtils.isEmpty(ip) || ip.length() > 15) {
				ip = "127.0.0.1";
			}
			// Keys are in ascending alphabetical order; the string goes to the server as the
			// stringA parameter.
			String StringA = "appid=" + AppConfig.APPID + "&body="
					+ chooseProductName + "&mch_id=" + AppConfig.MCH_ID
					+ "&nonce_str=" + randomStr + "&notify_url="
					+ "http://service.example/weixin/payNotify" + "&out_trade_no="
					+ "ORDERID" + "&spbill_create_ip=" + ip
					+ "&total_fee=" + price + "&trade_type="
					+ "APP";
			// Passed through StringUtils.UTF8Parse before going into the URL, the same as the
			// address.
			String stra = StringUtils.UTF8Parse(StringA);
			LogUtils.i("--StringA--" + StringA);

			// orderID and mobile are sent with empty values.
			String url = "http://service.example/app/sim/order/add/" + "?token=" + token
					+ "&orderID=" + "&productType=" + mMealType
					+ "&productID=" + chooseProductId + "&realAuthID="
					+ realAuthID + "&mobile=" + "&address=" + address
					+ "&phone=" + telephone + "&appID=" + AppConfig.APPID
					+ "&stringA=" + stra;
			LogUtils.i("---submitOrders url---" + url.replace("token=" + token, "token=***"));

			// POST through xUtils, with every parameter carried in the query string.
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String error) {
							mHandler.sendEmptyMessage(1);
							LogUtils.i("---submitOrders onFailure---" + error);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							mHandler.sendEmptyMessage(1);
							String result = response.result;
							LogUtils.i("---submitOrders response---" + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								int status = jsonObject.getInt("status");
								// On status 1 the response's data object must contain Sign and
								// orderID; any other status ends silently apart from the log.
								if (1 == status) {
									String sign = jsonObject.getJSONObject(
											"data").getString("Sign");
									String orderID = jsonObject.getJSONObject(
											"data").getString("orderID");

									Intent odIntent = new Intent(
											ChooseGprsActivity.this,
											OrderdetailActivity.class);
									odIntent.putExtra("orderID", orderID);
									odIntent.putExtra("sign", sign);
									odIntent.putExtra("chooseProductName",
											chooseProductName);
									odIntent.putExtra("random", randomStr);
									odIntent.putExtra("ip", ip);
									odIntent.putExtra("realAuthID", realAuthID);
									startActivity(odIntent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							// 显示对话框
							mHandler.sendEmptyMessage(0);
						}
					});
		}
	}

	/**
	 * Plan buttons have their own listeners, so only the back, last-step and next-step buttons
	 * reach here.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_left_btn:
		case R.id.cg_last_step_btn:
			finish();
			break;
		case R.id.cg_next_step_btn:
			submitOrders();
			break;
		}
	}

	// 处理请求状态：0 开始请求，1 请求结束
	private Handler mHandler = new Handler() {
		// The handler is created during construction on the main thread, so dialog calls made here
		// run on that thread whichever thread posts the message.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showRequestDialog(getResources().getString(
						R.string.start_request_data));
				// 显示dialog
				break;
			case 1:
				closeRequestDialog();
				// 关闭dialog
				break;
			}
		}
	};
}
