/*
 * Feeds a list view from a list of alarm records: each row shows one record's plate number, an
 * alarm-type label, the alarm content and the date, all read by row position in getView.
 */
package com.garnovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovik.egocar.R;
import com.garnovik.model.bean.response.AlarmBean;
import com.garnovik.utils.ViewHolderUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlarmBean> alarmBeans;

    public MessageAdapter(Context mContext, List<AlarmBean> alarmBeans) {
        this.mContext = mContext;
        this.alarmBeans = alarmBeans;
    }

    @Override
    public int getCount() {
        return alarmBeans.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so inflation happens only for new
        // rows; passing false leaves attaching the row to the list itself.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_adapter, parent, false);
        }
        TextView msgID = ViewHolderUtil.get(convertView, R.id.msg_id);
        TextView msgType = ViewHolderUtil.get(convertView, R.id.msg_type);
        TextView msgContext = ViewHolderUtil.get(convertView, R.id.msg_content);
        TextView msgDate = ViewHolderUtil.get(convertView, R.id.msg_date);

        if (alarmBeans != null && alarmBeans.size() > 0) {
            msgID.setText(alarmBeans.get(position).getPlateNum());
            // Type code 1 selects the vibration label; every other code, including 0 or unknown
            // values, falls through to the illegal-movement label.
            msgType.setText(alarmBeans.get(position).getAlarmType() == 1 ? "异常震动报警" : "非法移动报警");
            msgContext.setText(alarmBeans.get(position).getAlarmContent());
            msgDate.setText(alarmBeans.get(position).getAlarmDate());
        }
        return convertView;
    }
}
