/*
 * Lists device alarms in pages of ten, with pull-down reload and pull-up paging. Each load runs in
 * a GetDataTask, which calls getAlarmList. Its callbacks parse the JSON into AlarmBean objects,
 * append them to the shared alarmBeans list and post codes to mHandler, which builds the adapter,
 * ends the refresh and toggles the empty-state label. mPageIndex and mTotalPage, the latter set
 * from the server's totalPage, decide whether a pull-up asks for another page. Tapping a row opens
 * MessageDetailActivity with that alarm's fields as extras.
 */
package com.garnovik.egocar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovik.adapter.MessageAdapter;
import com.garnovik.config.SysBaseData;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.model.bean.response.AlarmBean;
import com.garnovik.utils.DateUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private ImageButton mBack;
	private TextView mMsgNoData;
	private PullToRefreshListView mPullRefreshListView;
	private MessageAdapter mAdapter;
	/**
	 * Current page, 1-based; pull-down resets it to 1, pull-up increments it, and a failed request
	 * for a page above 1 rolls it back by one.
	 */
	private int mPageIndex = 1;
	/**
	 * Taken from data.pageList.totalPage on each successful response and stays 1 until then, so a
	 * pull-up before any reply finds 2 > 1 and reports no more data.
	 */
	private int mTotalPage = 1;
	/**
	 * Shared by reference with MessageAdapter, so appending here and calling notifyDataSetChanged
	 * is enough to show later pages.
	 */
	private List<AlarmBean> alarmBeans = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		initView();
		initIndicator();
	}
	
	private void initView() {
		mBack = (ImageButton)findViewById(R.id.base_left_btn);
		mTitle = (TextView)findViewById(R.id.base_title_name);
		mMsgNoData = (TextView)findViewById(R.id.msg_no_data);
		mTitle.setText(R.string.menu_msg_center);
		mBack.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(new RefreshListener2());
		mPullRefreshListView.setOnItemClickListener(new ItemClickListener());
		alarmBeans = new ArrayList<AlarmBean>();
		new GetDataTask().execute(mPageIndex);
	}
	
	private void initIndicator() {
		// The first proxy sets the labels for pulling from the start of the list, the second for
		// pulling from the end.
		ILoadingLayout proxy = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉刷新");
		proxy.setRefreshingLabel("正在刷新...");
		proxy.setReleaseLabel("释放立即刷新");
		
		proxy = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel("上拉加载更多");
		proxy.setRefreshingLabel("正在加载...");
		proxy.setReleaseLabel("释放立即加载");
	}
	
	private void getAlarmList(final int pageIndex) {
		String token = SysBaseData.getInstance().getToken();
		int pageSize = 10;
		// Start of the query window: today shifted by -3 months, formatted as yyyy-MM-dd.
		String beginTime = DateUtils.getFormatMonthAdd(new Date(), -3, "yyyy-MM-dd");
		String url = "http://api.fleet.example/app/device/alarm/getlist/?token=" + token + "&pageSize=" + pageSize
				+ "&pageIndex=" + pageIndex + "&beginTime=" + beginTime;

		new RequestModelImpl().sendRequest(url, new RequestModelListener() {
			
			@Override
			public void onStart() {
				showRequestDialog(getResources().getString(R.string.start_request_data));
				// A page-1 load replaces the list, so old rows are cleared and the adapter is told
				// before new data arrives; later pages keep them and append.
				if(1 == pageIndex) {
					alarmBeans.clear();
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> response) {
				String result = (String)response.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					int status = jsonObject.getInt("status");
					if(1 == status) {	//请求成功
						JSONObject jObject = jsonObject.getJSONObject("data");
						int totalPage = jObject.getJSONObject("pageList").getInt("totalPage");
						JSONArray jsonArray = jObject.getJSONArray("deviceAlarms");
						mTotalPage = totalPage;
						// Each row needs all six keys. A missing key throws and stops the loop,
						// but rows already added from this page stay in the list.
						for (int i = 0; i < jsonArray.length(); i++) {
							String deviceName = jsonArray.getJSONObject(i).getString("DeviceName");
							int alarmType = jsonArray.getJSONObject(i).getInt("AlarmType");
							String content = jsonArray.getJSONObject(i).getString("Content");
							String reportingTime = jsonArray.getJSONObject(i).getString("ReportingTime");
							double latitude = jsonArray.getJSONObject(i).getDouble("Latitude");
							double longitude = jsonArray.getJSONObject(i).getDouble("Longitude");
							AlarmBean bean = new AlarmBean();
							bean.setPlateNum(deviceName);
							bean.setAlarmType(alarmType);
							bean.setAlarmContent(content);
							bean.setAlarmDate(reportingTime);
							bean.setLatitude(latitude);
							bean.setLongitude(longitude);
							alarmBeans.add(bean);
						}
						LogUtils.i("getAlarmList：" + message);
					} else {
						LogUtils.i("请求失败：" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Page 1 with data gets a fresh adapter via message 0, while later pages reuse the
				// existing one. An empty list after parsing shows the no-data label through
				// message 2, and message 1 always follows to end the refresh and close the dialog.
				if(alarmBeans.size() > 0) {
					if(1 == pageIndex) {
						mHandler.sendEmptyMessage(0);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mHandler.sendEmptyMessage(2);
				}
				mHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onError(HttpException exception, String error) {
				mHandler.sendEmptyMessage(1);
				// Undoes the increment from onPullUpToRefresh so the same page is retried: at page
				// 3 a failure sets mPageIndex to 2, and the next pull-up asks for 3 again.
				if(pageIndex > 1) {
					mPageIndex = pageIndex - 1;
				}
				alert(getResources().getString(R.string.request_failed));
				LogUtils.i("getAlarmList onError：" + error);
			}
		});
	}
	
	/**
	 * Message codes: 0 hides the empty label and attaches a new adapter over alarmBeans, 1 ends
	 * the pull-to-refresh animation and closes the waiting dialog, and 2 shows the empty label.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mMsgNoData.setVisibility(View.GONE);
				mAdapter = new MessageAdapter(MessageActivity.this, alarmBeans);
				mPullRefreshListView.setAdapter(mAdapter);
				break;
			case 1:
				mPullRefreshListView.onRefreshComplete();
				closeRequestDialog();
				break;
			case 2:
				mMsgNoData.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Calls getAlarmList off the UI thread with the page number, then holds the task for one
	 * second before completing; it returns no result and has no post-execute step.
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			getAlarmList(params[0]);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * 下拉刷新与上拉加载
	 */
	private class RefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = android.text.format.DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME
							| android.text.format.DateUtils.FORMAT_SHOW_DATE
							| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
			mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			mPageIndex = 1;
			new GetDataTask().execute(mPageIndex);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPageIndex++;
			// With mTotalPage 2 and mPageIndex 2, a pull-up makes it 3, which exceeds 2, so no
			// request is sent and the refresh state is ended directly.
			if(mPageIndex > mTotalPage) {
				alert(getResources().getString(R.string.no_more_data));
				mPullRefreshListView.onRefreshComplete();
			} else {
				new GetDataTask().execute(mPageIndex);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
			// With one header view, tapping the first alarm gives position 1, which becomes index
			// 0 in alarmBeans.
			position -= ((ListView) parent).getHeaderViewsCount();	// 下拉刷新的头部占第 0 行
			if (null != alarmBeans && alarmBeans.size() > 0) {
				String deviceName = alarmBeans.get(position).getPlateNum();
				int alarmType = alarmBeans.get(position).getAlarmType();
				String content = alarmBeans.get(position).getAlarmContent();
				String reportingTime = alarmBeans.get(position).getAlarmDate();
				double latitude = alarmBeans.get(position).getLatitude();
				double longitude = alarmBeans.get(position).getLongitude();
				intent.putExtra("deviceName", deviceName);
				intent.putExtra("alarmType", alarmType);
				intent.putExtra("reportingTime", reportingTime);
				intent.putExtra("content", content);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				// openType 1 makes the detail screen's back action simply finish, returning to
				// this list.
				intent.putExtra("openType", 1);
				startActivity(intent);
			}
		}
	}
}
