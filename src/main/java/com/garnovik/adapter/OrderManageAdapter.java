/*
 * Shows one row per order message, hiding the label of any optional field whose value is empty,
 * and attaches a click listener to each row that opens the order detail screen with that order's
 * fields passed as intent extras. Row views are reused, so every bind resets visibility, text and
 * listener for the current position.
 */
package com.garnovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovik.egocar.OrderMsgDetailActivity;
import com.garnovik.egocar.R;
import com.garnovik.model.bean.response.OrderMessageBean;
import com.garnovik.utils.ViewHolderUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class OrderManageAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderMessageBean> orderMsgList;

    public OrderManageAdapter(Context mContext,
            List<OrderMessageBean> orderMsgList) {
        this.mContext = mContext;
        this.orderMsgList = orderMsgList;
    }

    @Override
    public int getCount() {
        return orderMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_order_manage, viewGroup, false);
        }

        RelativeLayout toDetailLayout=ViewHolderUtil.get(view, R.id.aom_to_detail);
        TextView mTitle=ViewHolderUtil.get(view, R.id.aom_title);
        TextView mDesc=ViewHolderUtil.get(view, R.id.aom_describe);
        TextView mMobileTv=ViewHolderUtil.get(view, R.id.aom_number);//号码label
        TextView mMobile=ViewHolderUtil.get(view, R.id.aom_number_content);//号码content
        TextView mOrderTv=ViewHolderUtil.get(view, R.id.aom_order_number);//订单号label
        TextView mOrder=ViewHolderUtil.get(view, R.id.aom_order_number_content);//订单号content
        TextView mMoneyTv=ViewHolderUtil.get(view, R.id.aom_money);//金额label
        TextView mMoney=ViewHolderUtil.get(view, R.id.aom_money_content);//金额content
        TextView mTime=ViewHolderUtil.get(view, R.id.aom_time_content);//发布时间content
        TextView mProduct=ViewHolderUtil.get(view, R.id.aom_product_name);//产品名称

        // Each optional field hides only its label when empty; the value view still gets setText,
        // and an empty or null string shows nothing, so the row collapses to the fields that
        // exist.
        String mobile=orderMsgList.get(position).getPrepaidMoblie();
        mMobileTv.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
        mMobile.setText(mobile);

        String money=orderMsgList.get(position).getPayAmount();
        mMoneyTv.setVisibility(TextUtils.isEmpty(money) ? View.GONE : View.VISIBLE);
        // The currency sign is added only to a present amount, so "25.00" becomes "¥25.00", while
        // an empty amount stays blank instead of showing a lone sign.
        mMoney.setText(TextUtils.isEmpty(money) ? "" : "¥"+money);

        String orderId=orderMsgList.get(position).getOrderId();
        mOrderTv.setVisibility(TextUtils.isEmpty(orderId) ? View.GONE : View.VISIBLE);
        mOrder.setText(orderId);

        String productName=orderMsgList.get(position).getProductName();
        // Unlike the other optional fields, the product name has no separate label, so the value
        // view itself is hidden.
        mProduct.setVisibility(TextUtils.isEmpty(productName) ? View.GONE : View.VISIBLE);
        mProduct.setText(productName);

        mTitle.setText(orderMsgList.get(position).getTitle());
        mDesc.setText(orderMsgList.get(position).getDescribe());
        mTime.setText(orderMsgList.get(position).getCreateTime());

        // A fresh listener is attached on every bind, so a recycled row opens the order it
        // currently shows rather than the one it was first created for.
        toDetailLayout.setOnClickListener(new MyClickListener(position));
        return view;
    }

    /**
     * Holds the row position captured at bind time; onClick reads the list only when tapped, so
     * the extras reflect the list's contents at that moment.
     */
    private class MyClickListener implements View.OnClickListener{
        int index=0;
        public MyClickListener(int position){
            this.index=position;
        }

        @Override
        public void onClick(View view) {
            if (orderMsgList == null || orderMsgList.size() == 0) {
            }else{
                // Extras are keyed by plain strings, so renaming a key here has to be mirrored
                // wherever the values are read back.
                Intent intent=new Intent(mContext,OrderMsgDetailActivity.class);
                intent.putExtra("title", orderMsgList.get(index).getTitle());
                intent.putExtra("desc", orderMsgList.get(index).getDescribe());
                intent.putExtra("mobile", orderMsgList.get(index).getPrepaidMoblie());
                intent.putExtra("orderId", orderMsgList.get(index).getOrderId());
                intent.putExtra("amount", orderMsgList.get(index).getPayAmount());
                intent.putExtra("time", orderMsgList.get(index).getCreateTime());
                intent.putExtra("messageType", orderMsgList.get(index).getMessageType());
                intent.putExtra("realAuthID", orderMsgList.get(index).getRealAuthID());
                intent.putExtra("productName", orderMsgList.get(index).getProductName());
                intent.putExtra("openType", 1);//1：订单中心详情进来
                // The intent carries no new-task flag, so mContext is expected to be an Activity.
                mContext.startActivity(intent);
                LogUtils.i("--OrderManageAdapter Click--"+index);
            }
        }
    }
}
