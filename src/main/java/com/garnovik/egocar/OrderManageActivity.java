/*
 * Shows a paged list of order messages fetched from a server. Pulling down reloads from page one,
 * and pulling up fetches the next page. Each request builds a query URL from the session token and
 * page index, parses the JSON reply into OrderMessageBean rows appended to a shared list, and
 * posts handler messages. Those messages close the progress dialog, stop the refresh animation,
 * attach the adapter or show the empty-state text. mPageIndex and mTotalPage are shared by the
 * refresh listener and the response callbacks: a successful reply updates the page count and a
 * failed one rolls the index back.
 */
package com.garnovik.egocar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovik.adapter.OrderManageAdapter;
import com.garnovik.config.SysBaseData;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.model.bean.response.OrderMessageBean;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBack;
	private TextView mTitle;
	private TextView mNoData;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds the rows of every loaded page, in order. It is cleared in onStart when page one is
	 * requested and handed to the adapter, so changes appear after notifyDataSetChanged.
	 */
	private List<OrderMessageBean> orderMsgList = null;
	/**
	 * 1-based page to request. Pull-up advances it, pull-down resets it to 1, and a failed request
	 * steps it back.
	 */
	private int mPageIndex = 1;
	/**
	 * Page count from the latest successful reply. Pull-up sends no request once mPageIndex
	 * exceeds it.
	 */
	private int mTotalPage = 1;
	private OrderManageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		initView();
		initIndicator();
	}

	private void initView() {
		
		mBack = (ImageButton) findViewById(R.id.base_left_btn);
		mTitle = (TextView) findViewById(R.id.base_title_name);
		mTitle.setText(getResources().getString(R.string.om_title));

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.orderList);
		mPullRefreshListView.setOnRefreshListener(new RefreshListener2());

		mNoData = (TextView) findViewById(R.id.om_no_data);

		mBack.setOnClickListener(this);
		
		orderMsgList = new ArrayList<OrderMessageBean>();
		// The list must exist before this call, because the request callbacks clear it and add to
		// it.
		getOrderManageList(mPageIndex);
	}

	/**
	 * 初始化指示器
	 */
	private void initIndicator() {
		// The flags (true, false) select the header shown when pulling from the top; (false, true)
		// selects the footer shown when pulling from the bottom.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放立即刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
	}

	private class RefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 显示最后更新的时间
			mPullRefreshListView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			// Resetting to 1 makes onStart clear the list and lets the success path build a fresh
			// adapter instead of appending.
			mPageIndex = 1;
			getOrderManageList(mPageIndex);
		}

		// 上拉加载
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// For example, with mTotalPage 3 and index 3, pull-up makes the index 4, which exceeds
			// 3, so no request is sent. The refresh animation is stopped here because no callback
			// will stop it.
			mPageIndex++;
			if (mPageIndex > mTotalPage) {
				alert(getResources().getString(R.string.no_more_data));
				mPullRefreshListView.onRefreshComplete();
			} else {
				getOrderManageList(mPageIndex);
			}
		}
	}
	
	private void getOrderManageList(final int pageIndex) {

		String token = SysBaseData.getInstance().getToken();
		int pageSize = 10;
		// Appends a random value so each request URL differs, even when the same page is requested
		// again.
		int random = new Random().nextInt();
		String url = "http://clw.example/app/sim/ordermessage/getlist/?token="
				+ token
				+ "&pageSize="
				+ pageSize
				+ "&pageIndex="
				+ pageIndex
				+ "&random=" + random;

		LogUtils.i("--getOrderManageList pageIndex--" + pageIndex);
		new RequestModelImpl().sendRequest(url, new RequestModelListener() {

			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				String orderManageData = response.result.toString();
				// Closing the dialog and stopping the refresh are posted before parsing, so they
				// still happen if the JSON is malformed.
				mHandler.sendEmptyMessage(1);
				LogUtils.i("--getOrderManageList onSuccess--"
						+ orderManageData);
				try {
					JSONObject json = new JSONObject(orderManageData);
					int status = json.getInt("status");
					// Any status other than 1 leaves the list as it was.
					if (1 == status) {
						mTotalPage = json.getJSONObject("data").getJSONObject(
								"pageList").getInt("totalPage");
						// A totalPage of 0 means there are no rows, so message 2 shows the
						// empty-state text.
						if (mTotalPage == 0) {
							// 没有数据
							mHandler.sendEmptyMessage(2);
						} else {
							JSONArray jsonArray = json.getJSONObject("data")
									.getJSONArray("simOrderMessages");
							for (int i = 0; i < jsonArray.length(); i++) {
								String orderId = jsonArray.getJSONObject(i)
										.getString("OrderID");
								String createTime = jsonArray.getJSONObject(i)
										.getString("CreateTime");
								String content = jsonArray.getJSONObject(i)
										.getString("Content");
								int messageType = jsonArray.getJSONObject(i)
										.getInt("MessageType");
								String productName = jsonArray.getJSONObject(i)
										.getString("ProductName");
								// Content is itself a JSON string inside each item, so it is
								// parsed a second time. A missing key throws JSONException and
								// ends the loop, but rows added before the throw stay in the list.
								JSONObject contentObj = new JSONObject(content);
								String title = contentObj.getString("title");
								String desc = contentObj.getString("desc");
								String moblie = contentObj.getString("mobile");
								String amount = contentObj.getString("amount");
								String realAuthID = contentObj.getString("realAuthID");

								LogUtils.i("orderId："
										+ orderId
										+ "，title："
										+ title
										+ "，desc："
										+ desc
										+ "，moblie："
										+ moblie
										+ "，amount："
										+ amount
										+ "，createTime："
										+ createTime
										+ "，messageType："
										+ messageType
										+ "，productName："
										+ productName
										+ "，realAuthID："
										+ realAuthID
										);
								OrderMessageBean bean = new OrderMessageBean();
								bean.setTitle(title);
								bean.setDescribe(desc);
								bean.setPrepaidMoblie(moblie);
								bean.setOrderId(orderId);
								bean.setPayAmount(amount);
								bean.setCreateTime(createTime);
								bean.setMessageType(messageType);
								bean.setProductName(productName);
								bean.setRealAuthID(realAuthID);

								orderMsgList.add(bean);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// For example, page 1 with 4 rows sends message 0 to build a new adapter, while
				// page 2 only notifies the existing one. An empty list sends nothing, so the
				// previous view state stays.
				if (orderMsgList.size() > 0) {
					if (1 == pageIndex) {
						mHandler.sendEmptyMessage(0);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onStart() {
				showRequestDialog(getResources().getString(
						R.string.start_request_data));
				// Clearing before page one loads makes a reload replace the rows instead of
				// appending to them. Notifying the adapter keeps the view from showing the cleared
				// data.
				if (1 == pageIndex) {
					orderMsgList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(HttpException e, String info) {
				mHandler.sendEmptyMessage(1);
				if (pageIndex > 1) {
					// Stepping back lets the next pull-up retry the same page. For example, a
					// failed page 3 sets mPageIndex to 2.
					mPageIndex = pageIndex - 1;
				}
				LogUtils.i("--getOrderManageList onError--" + info);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_left_btn:
			finish();
			break;
		}
	}

	// 0: 设置列表适配器；1: 请求结束；2: 没有数据
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are handled on the thread whose looper the Handler was built with, here the
			// UI thread, so view changes are made there.
			switch (msg.what) {
			case 0:
				mNoData.setVisibility(View.GONE);
				mAdapter = new OrderManageAdapter(OrderManageActivity.this,
						orderMsgList);
				mPullRefreshListView.setAdapter(mAdapter);
				break;
			case 1:
				closeRequestDialog();
				mPullRefreshListView.onRefreshComplete();
				break;
			case 2:
				mNoData.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
