/*
 * Drives a data-plan recharge screen: it fetches the product list, turns each product into a
 * selectable button, checks the typed phone number with the server, then runs a three-step payment
 * chain. submitOrders posts the order to the app server, whose returned sign and order id feed
 * createPayOrder; that posts an XML unified order on a worker thread, and when a prepay id comes
 * back, sendPayReq has the app server sign the client request before handing it to IWXAPI. Fields
 * such as verifyFlag, the chosen product, randomStr, price, ip and req carry state between these
 * steps, so the order of calls matters. All UI feedback goes through mHandler, whose message codes
 * 0 to 5 show or close the progress dialog, toggle the number tip and raise failure alerts.
 */
package com.garnovik.egocar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garnovik.utils.PreferencesUtils;
import com.garnovik.utils.StringUtils;
import com.garnovik.utils.UnitConversionUtils;
import com.garnovik.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量充值中心
 */
public class VoucherCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBack;
    private TextView mTitle;
    private RelativeLayout mGprsLayout;
    private Button mRecharge;
    private Button mBuyCard;
    private Button mOrderManage;
    private TextView mMoblie;
    private EditText mRechargePhone;
    private Button mImmediatelyRecharge;
    /**
     * Kept so the preference writes inside the signing callback can reach a Context from within
     * nested anonymous classes.
     */
    private Context mContext;

    /**
     * One generated button per product, at the same index as the product list; each button's tag
     * holds that index, and the click handlers use it to find the product.
     */
    private Button[] Btn;
    /**
     * Shown when a recharge is tried before the number passed verification, and hidden again once
     * verifyPhone succeeds.
     */
    private TextView mTips;

    // 套餐类型
    private int mMealType = 1;
    // 运营商类型
    private int mOperatorType = 1;
    /**
     * Filled by getSIMRechargeList; parsed products are appended to it, never replaced.
     */
    private List<SimProductBean> mSimProductBeanList = null;
    /**
     * Stays null until a product button is clicked, and submitOrders refuses to continue while it
     * is null.
     */
    private String chooseProductId = null;
    private String chooseProductName = null;
    /**
     * Price as the server sends it; submitOrders multiplies it by 100 and rounds it to get the
     * integer total_fee.
     */
    private double chooseProductPrice;
    /**
     * Set true only by handler message 2 after the server confirms the number, and cleared on
     * every edit of the phone field.
     */
    private boolean verifyFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_center);
        initView();
        // Runs after initView because its callbacks use mSimProductBeanList, mGprsLayout and
        // mHandler-driven views set up there.
        getSIMRechargeList();
    }

    private void initView() {
        mContext = this;
        mBack = (ImageButton) findViewById(R.id.base_left_btn);
        mTitle = (TextView) findViewById(R.id.base_title_name);
        mTitle.setText(getResources().getString(R.string.vc_recharge_center));

        mGprsLayout = (RelativeLayout) findViewById(R.id.vc_gprs_layout);
        mRecharge = (Button) findViewById(R.id.vc_recharge_btn);
        mBuyCard = (Button) findViewById(R.id.vc_purchase_card_btn);
        mOrderManage = (Button) findViewById(R.id.vc_order_btn);
        mMoblie = (TextView) findViewById(R.id.vc_mobile_tv);
        mRechargePhone = (EditText) findViewById(R.id.vc_prepaid_phone_number_et);
        mImmediatelyRecharge = (Button) findViewById(R.id.vc_immediately_recharge_btn);
        mTips = (TextView) findViewById(R.id.vc_tips_tv);

        mBack.setOnClickListener(this);
        mRecharge.setOnClickListener(this);
        mBuyCard.setOnClickListener(this);
        mOrderManage.setOnClickListener(this);
        mMoblie.setOnClickListener(this);
        mImmediatelyRecharge.setOnClickListener(this);
        mSimProductBeanList = new ArrayList<SimProductBean>();
        // A single PayReq is created here and later filled field by field in sendPayReq before
        // being sent.
        req = new PayReq();
        // The app id is registered with msgAPI before any payment request can be sent through it.
        msgAPI.registerApp(AppConfig.APPID);
        mRechargePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the number drops an earlier verification, so an edited number must
                // pass the server check again.
                verifyFlag = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check only fires at exactly 11 characters; a shorter or longer entry leaves
                // verifyFlag false, which submitOrders then rejects.
                if (s.length() == 11) {
                    verifyPhone();
                }
            }
        });
    }

    /**
     * Asks the server whether the typed number exists for the current operator type, and reports a
     * positive answer through handler message 2.
     */
    private void verifyPhone() {
        String token = SysBaseData.getInstance().getToken();
        String phone = mRechargePhone.getText().toString();
        final String url = "http://api.vehicle-service.example/app/sim/phone/exists/?"
                + "token=" + token
                + "&mobileOperator=" + mOperatorType
                + "&mobile=" + phone;

        new RequestModelImpl().sendRequest(url, new RequestModelListener() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> response) {
                String result = response.result.toString();
                LogUtils.i("--verifyPhone onSuccess--" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Only status 1 marks the number verified; any other status, a JSON error or a
                    // network error leaves verifyFlag false and the tip unchanged.
                    if (1 == status) {
                        mHandler.sendEmptyMessage(2);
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
                LogUtils.i("--verifyPhone onError--" + error);
            }
        });
    }

    /**
     * Builds a three-column grid of product buttons inside mGprsLayout, and wires each one to
     * record the chosen product. An empty or null list returns early, so the recharge button is
     * only made visible when there is something to buy.
     */
    private void initButton(final List<SimProductBean> mList) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        mImmediatelyRecharge.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        RelativeLayout.LayoutParams btParams;

        int buttonNum = mList.size();
        Btn = new Button[buttonNum];
        // j starts at -1 and is bumped whenever i is a multiple of 3, so items 0 to 2 land in row
        // 0, items 3 to 5 in row 1, and so on.
        for (int i = 0, j = -1; i <= buttonNum - 1; ++i) {
            Btn[i] = new Button(this);
            // Ids start at 2000 plus the index; they are set on the views, while clicks are
            // matched through the tag instead.
            Btn[i].setId(2000 + i);
            Btn[i].setText(mList.get(i).getName());
            Btn[i].setTextColor(getResources().getColor(R.color.base_dark_cyan));
            Btn[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stoke_dark_cyan_white_view));

            // Each button is a third of the screen width after 50 px are reserved for gaps; for
            // example, a 1080 px screen gives (1080 - 50) / 3 = 343 px.
            btParams = new RelativeLayout.LayoutParams(
                    (width - 50) / 3, UnitConversionUtils.px2dip(this, height / 5));

            if (i % 3 == 0) {
                ++j;
            }
            // The column offset adds 10 px of gap per step plus a 10 px margin; with 343 px
            // buttons, columns 0, 1 and 2 start at 10, 363 and 716 px.
            int left = (((width - 50) / 3 + 10) * (i % 3)) + 10;
            btParams.leftMargin = left;
            // Rows are spaced by a fifth of the screen height plus 40 px and then passed through
            // UnitConversionUtils.px2dip; for example, at 1920 px height, row 1 gives 424 + 10 =
            // 434 before conversion.
            int top = UnitConversionUtils.px2dip(this, (height / 5 + 40) * j + 10);
            btParams.topMargin = top;
            mGprsLayout.addView(Btn[i], btParams);
        }

        for (int k = 0; k <= Btn.length - 1; k++) {
            Btn[k].setTag(k);
            Btn[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag gives the list index, so the highlighted button and the recorded
                    // product always refer to the same entry.
                    int i = (Integer) v.getTag();
                    Btn[i].setTextColor(getResources().getColor(R.color.white));
                    Btn[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stoke_dark_cyan_view));
                    // All other buttons are reset to the unselected look, so at most one product
                    // appears selected at a time.
                    setButtonColor(Btn.length, i);

                    chooseProductId = mList.get(i).getId();
                    chooseProductName = mList.get(i).getName();
                    chooseProductPrice = mList.get(i).getPrice();

                    LogUtils.i("套餐ID：" + chooseProductId + "，名称：" + chooseProductName + "，金额：" + chooseProductPrice);
                }
            });
        }
    }

    /**
     * 按钮设置未选中状态
     *
     * @param total
     * @param index
     */
    private void setButtonColor(int total, int index) {
        // Restores the unselected colours on every button except index; the null check keeps it
        // harmless if no buttons were built.
        for (int i = 0; i <= total - 1; i++) {
            if (Btn != null && i != index) {
                Btn[i].setTextColor(getResources().getColor(R.color.base_dark_cyan));
                Btn[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stoke_dark_cyan_white_view));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vc_recharge_btn:
                // Only sets the field; the list is not refetched here, so the value takes effect
                // in the next request that reads it.
                mMealType = 1;
                break;
            case R.id.vc_purchase_card_btn:
                Intent buyIntent = new Intent(this, BuySIMActivity.class);
                startActivity(buyIntent);
                break;
            case R.id.vc_order_btn:
                Intent orderIntent = new Intent(this, OrderManageActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.vc_mobile_tv:
                // Likewise only stores the operator type, which verifyPhone and getSIMRechargeList
                // put into their URLs.
                mOperatorType = 1;
                break;
            case R.id.vc_immediately_recharge_btn:
                submitOrders();
                break;
            case R.id.base_left_btn:
                finish();
                break;
        }
    }

    /**
     * 获取流量列表信息
     */
    private void getSIMRechargeList() {
        // The dialog is opened by message 0 in onStart and closed by message 1 at the top of
        // onSuccess or in onError, so a parse failure cannot leave it showing.
        String token = SysBaseData.getInstance().getToken();
        final String url = "http://api.vehicle-service.example/app/sim/product/getlist/?"
                + "token=" + token
                + "&productType=" + mMealType
                + "&mobileOperator=" + mOperatorType;
        LogUtils.i("---getSIMRechargeList productType---" + mMealType + "&mobileOperator=" + mOperatorType);
        new RequestModelImpl().sendRequest(url, new RequestModelListener() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> response) {
                mHandler.sendEmptyMessage(1);
                String result = response.result.toString();
                LogUtils.i("---getSIMRechargeList result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (1 == status) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray array = data.getJSONArray("simProducts");
                        // Each product must carry ProductID, ProductName and Price; one missing
                        // key throws, which skips the rest of the loop and the call to initButton.
                        for (int i = 0; i < array.length(); i++) {
                            SimProductBean bean = new SimProductBean();
                            String productId = array.getJSONObject(i).getString("ProductID");
                            String productName = array.getJSONObject(i).getString("ProductName");
                            double productPrice = array.getJSONObject(i).getDouble("Price");
                            bean.setId(productId);
                            bean.setName(productName);
                            bean.setPrice(productPrice);
                            mSimProductBeanList.add(bean);
                        }
                        initButton(mSimProductBeanList);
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
                LogUtils.i("---getSIMRechargeList error---" + error);
            }
        });
    }

    /**
     * 提交流量充值信息至服务器
     */
    private void submitOrders() {
        String token = SysBaseData.getInstance().getToken();
        String telephone = mRechargePhone.getText().toString();
        // Checks run in order: empty number, then length other than 11, then unverified number
        // (which shows the tip), then no chosen product, then whether the payment app is
        // installed.
        if (TextUtils.isEmpty(telephone)) {
            alert("充值号码不能为空");
            return;
        } else {
            if (telephone.length() != 11) {
                alert("充值号码格式不正确");
                return;
            } else {
                if (!verifyFlag) {
                    mHandler.sendEmptyMessage(3);
                    return;
                }
            }
        }
        if (chooseProductId == null) {
            alert("请选择要充值的套餐");
            return;
        }
        boolean isInstallWX = Util.isWXAppInstalledAndSupported(this, msgAPI); // 判断wx是否安装
        if (!isInstallWX) {
            mHandler.sendEmptyMessage(5);
            return;
        }
        // Converts to integer hundredths, with rounding to absorb floating error; for example,
        // 0.29 * 100 gives 28.999…, which rounds to 29, and 12.5 gives 1250.
        price = (int) Math.round(chooseProductPrice * 100);
        // randomStr, price and ip are kept in fields because genProductArgs later reuses the same
        // values, so the XML order matches the string sent here.
        randomStr = Util.genNonceStr();
        ip = Util.getMoblieIp(this);
        if (TextUtils.isEmpty(ip) || (ip.length() > 15)) {
            ip = "127.0.0.1";
        }
        // Keys are kept in alphabetical order and joined as key=value pairs with &; the string
        // goes to the server as stringA.
        String StringA = "appid=" + AppConfig.APPID
                + "&body=" + chooseProductName
                + "&mch_id=" + AppConfig.MCH_ID
                + "&nonce_str=" + randomStr
                + "&notify_url=http://api.vehicle-service.example/weixin/payNotify"
                + "&out_trade_no=ORDERID"
                + "&spbill_create_ip=" + ip
                + "&total_fee=" + price
                + "&trade_type=APP";
        String stra = StringUtils.UTF8Parse(StringA);
        LogUtils.i("--StringA--" + StringA);
        // Several query parameters are sent empty; the server's reply supplies the order id and
        // sign used in the next step.
        final String url = "http://api.vehicle-service.example/app/sim/order/add/?"
                + "token=" + token
                + "&orderID="
                + "&productType=" + mMealType
                + "&productID=" + chooseProductId
                + "&realAuthID="
                + "&mobile=" + telephone
                + "&address="
                + "&phone="
                + "&appID=" + AppConfig.APPID
                + "&stringA=" + stra;

        LogUtils.i("---submitOrders productID---" + chooseProductId);

        HttpUtils httpUtils = new HttpUtils();
        // This goes out as a POST through HttpUtils rather than RequestModelImpl; the dialog
        // opened in onStart stays up through the following steps.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(HttpException exception, String error) {
                mHandler.sendEmptyMessage(1);
                mHandler.sendEmptyMessage(4);
                LogUtils.i("---submitOrders onFailure---" + error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                LogUtils.i("---submitOrders response---" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // On status 1 the chain continues and returns early, leaving the dialog open;
                    // any other status or a JSON error falls through to close it and show the
                    // order-failure alert.
                    if (1 == status) {
                        String sign = jsonObject.getJSONObject("data").getString("Sign");
                        String orderId = jsonObject.getJSONObject("data").getString("orderID");
                        createPayOrder(sign, orderId);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(1);
                mHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * 创建微信预支付订单，获取预支付ID后发起支付
     *
     * @param sign
     * @param orderId
     */
    private void createPayOrder(final String sign, final String orderId) {
        // Posts the order to the payment unified-order endpoint with the server-provided sign,
        // then continues to sendPayReq if a prepay id is returned.
        final String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
        final String entity = genProductArgs(sign, orderId);
        LogUtils.i("--下单参数--" + entity);
        // The blocking Util.httpPost runs on a new thread; UI effects are routed back through
        // mHandler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                byte[] buf = Util.httpPost(url, entity);
                // The response bytes are decoded with the platform default charset, then turned
                // into a map by Util.decodeXml.
                String content = new String(buf);
                LogUtils.i("--下单结果--" + content);
                resultunifiedorder = Util.decodeXml(content);
                String returnCode = resultunifiedorder.get("return_code");
                String prepayId = resultunifiedorder.get("prepay_id");
                String resultCode = resultunifiedorder.get("result_code");
                String codeDes = resultunifiedorder.get("err_code_des");
                LogUtils.i("--下单returnCode--" + returnCode
                        + "--下单ID--" + prepayId
                        + "--result_code--" + resultCode
                        + "--err_code_des--" + codeDes);
                // Only the presence of prepay_id decides success; return_code, result_code and
                // err_code_des are just logged.
                if (prepayId != null) {
                    sendPayReq();
                } else {
                    mHandler.sendEmptyMessage(1);
                    mHandler.sendEmptyMessage(4);
                }
            }

            // Fills req for the payment client, asks the app server to sign the same fields, and
            // sends the signed request through msgAPI.
            private void sendPayReq() {
                req.appId = AppConfig.APPID;
                req.partnerId = AppConfig.MCH_ID;
                req.prepayId = resultunifiedorder.get("prepay_id");
                req.packageValue = "Sign=WXPay";
                req.nonceStr = Util.genNonceStr();
                req.timeStamp = String.valueOf(Util.genTimeStamp());

                List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                signParams.add(new BasicNameValuePair("appid", req.appId));
                signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                signParams.add(new BasicNameValuePair("package", req.packageValue));
                signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

                // Built from req's fields in alphabetical key order, the same fields and order as
                // the list above, and sent to the server for signing.
                String StringA = "appid=" + req.appId
                        + "&noncestr=" + req.nonceStr
                        + "&package=" + req.packageValue
                        + "&partnerid=" + req.partnerId
                        + "&prepayid=" + req.prepayId
                        + "&timestamp=" + req.timeStamp;
                String stra = StringUtils.UTF8Parse(StringA);
                LogUtils.i("--StringA--" + StringA);

                String url = "http://api.vehicle-service.example/app/sim/wxpay/sign/?"
                        + "token=" + SysBaseData.getInstance().getToken()
                        + "&stringA=" + stra;

                new RequestModelImpl().sendRequest(url, new RequestModelListener() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> response) {
                        // The dialog opened back in submitOrders is closed here, whether or not
                        // the status says the signing worked.
                        mHandler.sendEmptyMessage(1);
                        String result = response.result.toString();
                        LogUtils.i("---获取签名 onSuccess---" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (1 == status) {
                                String sign = jsonObject.getJSONObject("data").getString("sign");
                                // The signature is set only on status 1; on any other status
                                // nothing is sent and no alert is shown.
                                req.sign = sign;
                                msgAPI.registerApp(AppConfig.APPID);
                                msgAPI.sendReq(req);
                                // Preferences record the message type, order id, phone number and
                                // price at the moment the request is sent, for code that later
                                // reads these keys.
                                PreferencesUtils.setIntPreference(mContext, "msg_type", 1);
                                PreferencesUtils.setStringPreferences(mContext, "msg_orderId", orderId);// 订单号
                                PreferencesUtils.setStringPreferences(mContext, "msg_mobile", mRechargePhone.getText().toString()); // 手机号
                                PreferencesUtils.setStringPreferences(mContext, "msg_price", chooseProductPrice + ""); // 价格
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
                        mHandler.sendEmptyMessage(4);
                        LogUtils.i("---获取签名 onError--" + error);
                    }
                });
            }
        }).start();
    }

    private Map<String, String> resultunifiedorder;
    private String randomStr;
    private int price;
    private String ip;
    private PayReq req;
    final IWXAPI msgAPI = WXAPIFactory.createWXAPI(this, null);

    /**
     * Serialises the unified-order parameters to XML with Util.toXml, reusing randomStr, price and
     * ip from submitOrders together with the sign and order id from the server; any exception is
     * logged and null is returned.
     */
    private String genProductArgs(String sign, String oId) {
        try {
            // The product name's bytes in the default charset are reinterpreted as ISO8859-1
            // before going into the body field.
            String bodyStr = new String(chooseProductName.getBytes(), "ISO8859-1");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", AppConfig.APPID));
            packageParams.add(new BasicNameValuePair("mch_id", AppConfig.MCH_ID));
            packageParams.add(new BasicNameValuePair("nonce_str", randomStr));
            packageParams.add(new BasicNameValuePair("sign", sign));
            packageParams.add(new BasicNameValuePair("body", bodyStr));
            packageParams.add(new BasicNameValuePair("out_trade_no", oId));
            packageParams.add(new BasicNameValuePair("total_fee", String.valueOf(price)));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", ip));
            packageParams.add(new BasicNameValuePair("notify_url", "http://api.vehicle-service.example/weixin/payNotify"));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));
            return Util.toXml(packageParams);
        } catch (Exception e) {
            LogUtils.i("genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity;
     * worker-thread callbacks post numbered messages here instead of touching views directly.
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
                    verifyFlag = true;
                    mTips.setVisibility(View.GONE);
                    break;
                case 3:
                    mTips.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    alert(getResources().getString(R.string.order_fail));
                    break;
                case 5:
                    alert(getResources().getString(R.string.not_install_wx));
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends a final close message so a progress dialog opened by an unfinished request is
        // dismissed when the screen goes away.
        mHandler.sendEmptyMessage(1);
    }
}
