/*
 * Handles callbacks from the Baidu push SDK and turns two of them into app actions. A successful
 * bind uploads the channel ID to the app server, and a clicked notification is parsed and opened
 * in a detail screen. Custom content arrives as a JSON string whose "type" field picks either the
 * alarm path or the SIM-order path. Each path reads fixed keys and passes them on as Intent
 * extras. The login token in SysBaseData is read when the bind result arrives and again when the
 * upload URL is built; the arrival, tag and unbind callbacks only log.
 */
package com.garnovik.egocar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garnovik.config.AppConfig;
import com.garnovik.config.SysBaseData;
import com.garnovik.interfaces.RequestModelListener;
import com.garnovik.model.RequestModelImpl;
import com.garnovik.utils.DateUtils;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 绑定成功且已登录时，把channel id上传到应用server。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // appid, userId and channelId are null when errorCode is non-zero, so in that case they
        // appear as "null" in this log text.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtils.i("---onBind---" + responseString);

        // The upload happens only when errorCode is 0 and a login token is present; with a null or
        // empty token nothing is sent from this callback.
        String token = SysBaseData.getInstance().getToken();
        if (errorCode == 0 && !TextUtils.isEmpty(token)) {
            // 绑定成功
            sendChannelID(channelId);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        LogUtils.i("---onMessage---" + messageString);

        // 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // isNull is true both for a missing key and for a JSON null value, so getString,
                // which throws on a missing key, is reached only for a real value.
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // Custom content that is not valid JSON is only printed here; the message is
                // otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        LogUtils.i("---onNotificationClicked---" + notifyString);
        // When the custom content is null or empty, the click is only logged and no screen opens.
        JSONObject customJson = null;
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                customJson = new JSONObject(customContentString);
                // getString throws JSONException when "type" is missing, which goes to the catch
                // below and opens nothing; a type that matches neither constant also opens
                // nothing.
                String type = customJson.getString("type");
                if (AppConfig.PUSH_TYPE_ALARM.equals(type)) {
                    // All six alarm fields are required. A missing key, or an alarmType, longitude
                    // or latitude that cannot be read as a number, throws before the Intent is
                    // built, so a partial payload opens no screen.
                    String deviceName = customJson.getString("deviceName");
                    int alarmType = customJson.getInt("alarmType");
                    String reportingTime = customJson.getString("reportingTime");
                    String content = customJson.getString("content");
                    double longitude = customJson.getDouble("longitude");
                    double latitude = customJson.getDouble("latitude");
                    sendToMsgDetail(context, deviceName, alarmType,
                            reportingTime, content, longitude, latitude);
                } else if (AppConfig.PUSH_TYPE_SIM.equals(type)) {
                    // The SIM payload is nested twice. "simOrderMessage" is an object whose
                    // "content" field is itself a JSON string, parsed again on the next line, for
                    // example
                    // {"simOrderMessage":{"content":"{\"title\":...}","createTime":...,"orderID":...,"messageType":...},"productName":...}.
                    String mContent = customJson.getJSONObject("simOrderMessage")
                            .getString("content");
                    JSONObject jsonContent = new JSONObject(mContent);
                    String mTitle = jsonContent.getString("title");
                    String mDesc = jsonContent.getString("desc");
                    String mMobile = jsonContent.getString("mobile");
                    String mAmount = jsonContent.getString("amount");
                    String mRealAuthID = jsonContent.getString("realAuthID");

                    JSONObject jsonObject = customJson
                            .getJSONObject("simOrderMessage");
                    // mTime starts as null and stays null if longToString throws ParseException.
                    // The order screen then gets a null "time" extra instead of the whole click
                    // being dropped.
                    String mTime = null;
                    try{
                        mTime = DateUtils.longToString(
                                 jsonObject.getLong("createTime"),
                                "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String mOrderID = jsonObject.getString("orderID");
                    int mMessageType = jsonObject.getInt("messageType");
                    // productName is read from the top level of the custom JSON, not from inside
                    // simOrderMessage.
                    String mProductName = customJson.getString("productName");

                    sendToOrderMsg(context, mTitle, mDesc, mMobile, mOrderID,
                            mAmount, mTime, mMessageType, mRealAuthID,
                            mProductName);
                }

            } catch (JSONException e) {
                // A missing key or bad nested JSON on either path ends here: the stack trace is
                // printed and no screen is started.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContentString="
                + customContentString;
        LogUtils.i("---onNotificationArrived---" + notifyString);

        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Unlike the click handler, arrival starts no screen for either type; a missing
                // "type" only skips the log lines below.
                customJson = new JSONObject(customContentString);
                String type = customJson.getString("type");
                LogUtils.i("--消息类型--" + type);
                if (AppConfig.PUSH_TYPE_ALARM.equals(type)) {
                    // 处理设备报警类型的消息
                    LogUtils.i("--设备报警推送--" + type);
                } else if (AppConfig.PUSH_TYPE_SIM.equals(type)) {
                    // 处理SIM卡订单类型的消息
                    LogUtils.i("--SIM卡订单推送--" + type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs the result; neither tag list is acted on.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.i("---onSetTags---" + responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Only logs the result; neither tag list is acted on.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.i("---onDelTags---" + responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        // Unlike the other callbacks, requestId is not part of this log text.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LogUtils.i("---onListTags---" + responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbinding is only logged; the channel ID already sent to the server is not withdrawn
        // here.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        LogUtils.i("---onUnBind---" + responseString);
    }

    /**
     * 发送百度云推送ID 到服务器
     *
     * @param channelID
     *            百度云推送ID
     */
    private void sendChannelID(String channelID) {
        // The token is read again here rather than passed in from onBind. It is concatenated into
        // the query string unencoded, together with a channelType that is always 0 and the channel
        // ID.
        String token = SysBaseData.getInstance().getToken();
        int channelType = 0;
        String url = "http://clw.example/app/userchannel/set/?token=" + token
                + "&channelType=" + channelType + "&channelID=" + channelID;
        LogUtils.i("sendChannelID channelID：" + channelID);
        // Every listener callback only logs the outcome; nothing here retries a failed upload or
        // stores the result.
        new RequestModelImpl().sendRequest(url, new RequestModelListener() {
            @Override
            public void onStart() {
                LogUtils.i("开始绑定百度云推送ID");
            }

            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                // The cast requires the response body to be a String. The reply must be JSON with
                // an integer "status": 1 is logged as success and any other value as failure.
                String result = (String) responseInfo.result;

                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (1 == status) {
                        LogUtils.i("---onSuccess 提交成功---");
                    } else {
                        LogUtils.i("---onSuccess 提交失败---");
                    }


                } catch (JSONException e) {
                    // A body that is not JSON, or that has no "status", is printed here and logged
                    // as neither success nor failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(HttpException error, String msg) {
                LogUtils.i("---onError 提交失败---" + msg);
            }
        });
    }

    /**
     * 更新界面
     */
    private void updateContent(Context context, String content) {
        LogUtils.i("---updateContent---" + content);
        // Passes the whole text as a single "msg" extra to MessageDetailActivity, while
        // sendToMsgDetail sends separate alarm fields to the same screen.
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(),
                 MessageDetailActivity.class);
        // Starting an activity from a non-activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", content);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * 跳转到消息详情界面
     */
    private void sendToMsgDetail(Context context, String deviceName,
            int alarmType, String reportingTime, String content,
            double longitude, double latitude) {
        // These extra keys must match the keys MessageDetailActivity reads; renaming one on either
        // side loses that value without any error.
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(),
                MessageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("alarmType", alarmType);
        intent.putExtra("reportingTime", reportingTime);
        intent.putExtra("content", content);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        // openType is set to 0 for both detail screens started from a notification click.
        intent.putExtra("openType", 0);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * 跳转到订单详情界面
     */
    private void sendToOrderMsg(Context context, String mTitle, String mDesc,
            String mMobile, String mOrderID, String mAmount, String mTime,
            int mMessageType, String mRealAuthID, String mProductName) {
        // The extra key here is "orderId", while the JSON key read above is "orderID"; the extra
        // must match what OrderMsgDetailActivity reads, not the push payload.
        Intent intent = new Intent(context.getApplicationContext(),
                OrderMsgDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", mTitle);
        intent.putExtra("desc", mDesc);
        intent.putExtra("mobile", mMobile);
        intent.putExtra("orderId", mOrderID);
        intent.putExtra("amount", mAmount);
        intent.putExtra("time", mTime);
        // messageType is passed as an int and realAuthID as a String, so the receiving screen must
        // read them with the matching getter type.
        intent.putExtra("messageType", mMessageType);
        intent.putExtra("realAuthID", mRealAuthID);
        intent.putExtra("productName", mProductName);
        intent.putExtra("openType", 0);
        context.getApplicationContext().startActivity(intent);
    }


}
