/*
 * Shows the waiting screen after an order is placed: a header whose title doubles as the status
 * line, a hint, and buttons to query now or return to the game. On start it picks an order handler
 * by the selected payment type, one handler class for SMS and another otherwise, queues the order
 * taken from the page data once into the matching ShareVars pending list, and asks the handler to
 * poll pending orders. The query button runs OrderQuery inside a TaskExecutor task and posts the
 * localized result back to the title on the UI thread. Back and close both leave through
 * exitSDK(false).
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.entity.QueryResponse;
import com.brivovia.payment.biz.notify.ShareVars;
import com.brivovia.payment.biz.order.query.FortumoOrderHandler;
import com.brivovia.payment.biz.order.query.OrderQueryObserver;
import com.brivovia.payment.biz.order.query.PaymentWallOrderHandler;
import com.brivovia.payment.biz.order.store.OrderStore;
import com.brivovia.payment.biz.query.OrderQuery;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.locale.LocaleStrings;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.task.TaskExecutor;
import com.brivovia.payment.ui.BasePage;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 支付结果页(10003 短信; 没有pay_url时的10008): 提示等待结果, 把订单交给轮询(短信订单另存入t_Order),
 * "查询结果"立即查询一次并展示结果, "返回游戏"离开
 */
public class PayResultPage extends BasePage {
    private static final String TAG = "PayResultPage";
    /**
     * Created lazily in onStart and kept for the page's life, so repeated starts reuse one
     * handler.
     */
    private OrderQueryObserver orderHandler;
    /**
     * Stops the same trade from being added to the pending lists again when onStart runs more than
     * once.
     */
    private boolean orderQueued = false;
    /**
     * The header's title view, found by its fixed id; showResult writes the status here.
     */
    private TextView resultText;

    public PayResultPage() {
        BASE_TAG = TAG;
        pageId = 10003;
    }

    @Override
    protected View initLayout(Context context) {
        LinearLayout pageRoot = new LinearLayout(context);
        pageRoot.setOrientation(LinearLayout.VERTICAL);
        pageRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = PageUtil.countIntByScreen(20, screenWidth);
        pageRoot.setPadding(padding, padding, padding, padding);
        View header = PageSectionComponent.getContentHeaderWithIcon(context, LocaleStrings.get("orderQuerying"),
                getDrawable(context, "uc.9game.smile.png"), true);
        resultText = (TextView) header.findViewById(PageSectionComponent.HEADER_TITLE_ID);
        pageRoot.addView(header);
        TextView tips = new TextView(context);
        tips.setText(LocaleStrings.get("progressContentTips"));
        tips.setTextColor(Color.DKGRAY);
        pageRoot.addView(tips);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.addView(createButton(context, LocaleStrings.get("enquiryBtnTxt"), 0xFF79BC1A, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryResult();
            }
        }));
        bottom.addView(createButton(context, LocaleStrings.get("backToGameBtnTxt"), 0xFFF57C00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSDK(false);
            }
        }));
        pageRoot.addView(bottom);
        return pageRoot;
    }

    private Button createButton(Context context, String text, int color, View.OnClickListener listener) {
        Button button = new Button(context);
        // Width 0 with weight 1 splits the row evenly between the two buttons; 66 units tall, 30
        // units below the hint.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, PageUtil.countIntByScreen(66, screenWidth), 1);
        int margin = PageUtil.countIntByScreen(10, screenWidth);
        params.setMargins(margin, PageUtil.countIntByScreen(30, screenWidth), margin, 0);
        button.setLayoutParams(params);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundDrawable(new ColorDrawable(color));
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (orderHandler == null) {
            // SMS orders get the SMS handler and every other type the web payment handler, chosen
            // from the type PayMainPage recorded.
            orderHandler = isSms() ? new FortumoOrderHandler() : new PaymentWallOrderHandler();
        }
        if (!orderQueued) {
            queryOrder();
        }
    }

    /**
     * 把订单放入待查询列表(只放一次), 交给轮询
     */
    private void queryOrder() {
        try {
            if (!orderQueued) {
                // Each pending entry is a one-key map from trade id to a JSON record carrying the
                // order id, order_time and ext_info from the page data.
                String tradeId = getData().getString("trade_id");
                JSONObject obj = new JSONObject();
                obj.put("isQuery", false);
                obj.put("orderId", tradeId);
                obj.put("order_time", getData().getString("order_time"));
                obj.put("ext_info", getData().getString("ext_info"));
                HashMap<String, JSONObject> value = new HashMap<String, JSONObject>();
                value.put(tradeId, obj);
                if (isSms()) {
                    // SMS orders are also persisted through OrderStore before joining the SMS
                    // pending list; other orders are only queued in memory.
                    OrderStore.saveOrder(baseContext, tradeId, getData().getString("order_time"), getData().getString("ext_info"));
                    ShareVars.pendingSmsOrders.add(value);
                } else {
                    ShareVars.pendingOrders.add(value);
                }
                // Set only after queueing succeeds; if saving or queueing throws, the flag stays
                // false and the next onStart tries again.
                orderQueued = true;
            }
            // Polling is requested on every call, even when the order was queued earlier.
            orderHandler.queryPendingOrders();
        } catch (Exception e) {
            Logs.w(TAG, "query order fail: " + e.getMessage());
        }
    }

    private static boolean isSms() {
        // Reads the static selection kept by CommonPayPage, not this page's own data.
        return CommonPayPage.getSelectedType() == PaymentType.SMS;
    }

    /**
     * 查询结果: 立即查询订单, 已支付(00)显示 paySuccess, 失败(01/99)显示 payFail, 其余仍为 orderQuerying
     */
    private void queryResult() {
        // Read here and captured as finals so the background task needs no access to the page's
        // Bundle.
        final String tradeId = getData().getString("trade_id");
        final String extInfo = getData().getString("ext_info");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OrderQuery.queryOrder(baseContext, tradeId, extInfo, new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        // Status "00" shows paySuccess; any other status delivered to this
                        // callback shows payFail.
                        showResult("00".equals(((QueryResponse) args[0]).getRsp_data().getOrder_status()) ? "paySuccess" : "payFail");
                    }
                }, new ABSCallBack() {
                    @Override
                    public void call(Object... args) {
                        // The second callback puts the text back to orderQuerying.
                        showResult("orderQuerying");
                    }
                });
            }
        });
    }

    private void showResult(final String key) {
        // Posting to the view moves the text change onto the UI thread, whatever thread the query
        // callbacks run on.
        resultText.post(new Runnable() {
            @Override
            public void run() {
                resultText.setText(LocaleStrings.get(key));
            }
        });
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void setTitleText(TextView titleBarTxt) {
        titleBarTxt.setText(LocaleStrings.get("payProgressPageTitle"));
    }

    /**
     * 订单已提交, 返回直接离开
     */
    @Override
    public boolean onBackPressed() {
        // Returns true so the back press counts as handled here after exitSDK.
        exitSDK(false);
        return true;
    }

    @Override
    public boolean onCloseBtnClick() {
        // The close button behaves like back and reports the click as handled.
        exitSDK(false);
        return true;
    }

    @Override
    public void onConfigurationChanged(Context context) {
    }
}
