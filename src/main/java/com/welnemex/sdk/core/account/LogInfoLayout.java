/*
 * Builds and drives a dialog page that shows diagnostic text in three selectable tabs and lets the
 * user copy part of it. initViews sets the dialog layout, wires each tab's icon and label to this
 * class's click and touch handlers, tags them with their tab name and then loads the first tab.
 * Each tab switch goes through updateSelection, which highlights the chosen icon, records
 * currentType and stops a reload when the same tab is picked again. The tab loader then rebuilds
 * contentTv, infoBuffer and entryCount together. copyInfo reads entryCount and the rendered lines
 * of contentTv to copy up to three entries from the scroll position, and reports a copy at most
 * once per ten seconds.
 */
package com.welnemex.sdk.core.account;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.black.tools.data.ClipBoardUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.config.SdkConfig;
import com.welnemex.sdk.core.control.ErrorReporter;
import com.welnemex.sdk.core.control.LoginRecorder;
import com.welnemex.sdk.core.request.PaymentRequests;
import com.welnemex.sdk.core.thirdparty.google.billing.UnlockDatabase;
import com.welnemex.sdk.core.ui.dialog.AccountDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 日志信息界面布局
 */
public class LogInfoLayout extends BaseLayout
{
    private static final String TAG = "LogInfoLayout";
    private TextView titleTv;
    private ImageView backIv;
    private TextView iabOrderTv;
    private ImageView iabOrderIv;
    private TextView networkStateTv;
    private ImageView networkStateIv;
    private TextView abnormalErrorTv;
    private ImageView abnormalErrorIv;
    private ScrollView scrollView;
    private TextView contentTv;
    private Button confirmCopyBtn;
    /**
     * Tab icons in display order. Index 0 decides which tab loadData opens first, and
     * updateSelection walks this array to set each icon's highlight. Null until initViews runs.
     */
    private ImageView[] typeIcons = null;
    /**
     * Tag of the selected tab. It starts empty, so the first updateSelection call never treats its
     * view as already selected. Afterwards it holds the tag object of an icon, which is what lets
     * updateSelection compare by reference.
     */
    private String currentType = "";

    private final AccountDialog dialog;
    /**
     * Plain-text counterpart of the styled text in contentTv, cleared and refilled together with
     * it whenever a tab is loaded.
     */
    private final StringBuffer infoBuffer = new StringBuffer();
    /**
     * Number of entries currently rendered in contentTv. copyInfo divides the line count by it,
     * and 0 makes copyInfo fall back to a fixed line count.
     */
    private int entryCount = 0;

    public LogInfoLayout(AccountDialog accountDialog, Activity activity)
    {
        super(activity);
        this.dialog = accountDialog;
    }

    /**
     * Tab names. The same text is set as the tag of each tab's icon and label in initViews, and it
     * becomes currentType, which is reported with copied text.
     */
    private interface LogInfoType
    {
        String IAB_ORDER = "IAB_ORDER";
        String NETWORK_STATE = "NETWORK_STATE";
        String ABNORMAL_ERROR = "ABNORMAL_ERROR";
    }

    @Override
    protected void initViews()
    {
        // The layout has to be set on the dialog before the findViewById calls below, otherwise
        // those lookups return null.
        dialog.setContentView(R.layout.vsdk_layout_loginfo);
        backIv = dialog.findViewById(R.id.layout_loginfo_back_iv);
        titleTv = dialog.findViewById(R.id.layout_loginfo_title_tv);

        iabOrderIv = dialog.findViewById(R.id.layout_loginfo_iab_order_iv);
        iabOrderTv = dialog.findViewById(R.id.layout_loginfo_iab_order_tv);

        networkStateIv = dialog.findViewById(R.id.layout_loginfo_network_state_iv);
        networkStateTv = dialog.findViewById(R.id.layout_loginfo_network_state_tv);

        abnormalErrorIv = dialog.findViewById(R.id.layout_loginfo_abnormal_error_iv);
        abnormalErrorTv = dialog.findViewById(R.id.layout_loginfo_abnormal_error_tv);

        scrollView = dialog.findViewById(R.id.layout_loginfo_scrollview);
        contentTv = dialog.findViewById(R.id.layout_loginfo_content_tv);
        confirmCopyBtn = dialog.findViewById(R.id.layout_loginfo_confirmcopy_btn);
        TextView versionCodeTv = dialog.findViewById(R.id.layout_loginfo_version_code_tv);

        // This order sets the default tab in loadData and the order of the highlight loop in
        // updateSelection.
        typeIcons = new ImageView[]{iabOrderIv, networkStateIv, abnormalErrorIv};

        // The icon and the label of each tab share onClick and onTouch, so tapping either one
        // selects the tab.
        backIv.setOnClickListener(this);
        backIv.setOnTouchListener(this);

        iabOrderIv.setOnClickListener(this);
        iabOrderIv.setOnTouchListener(this);
        iabOrderTv.setOnClickListener(this);
        iabOrderTv.setOnTouchListener(this);

        networkStateIv.setOnClickListener(this);
        networkStateIv.setOnTouchListener(this);
        networkStateTv.setOnClickListener(this);
        networkStateTv.setOnTouchListener(this);

        abnormalErrorIv.setOnClickListener(this);
        abnormalErrorIv.setOnTouchListener(this);
        abnormalErrorTv.setOnClickListener(this);
        abnormalErrorTv.setOnTouchListener(this);

        contentTv.setOnClickListener(this);
        confirmCopyBtn.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmCopyBtn.setOnClickListener(this);
        confirmCopyBtn.setOnTouchListener(this);

        // A tab's label and icon carry the same string object as tag, so updateSelection
        // recognises a repeat tap on either of them.
        iabOrderIv.setTag("IAB_ORDER");
        iabOrderTv.setTag("IAB_ORDER");
        networkStateIv.setTag("NETWORK_STATE");
        networkStateTv.setTag("NETWORK_STATE");
        abnormalErrorIv.setTag("ABNORMAL_ERROR");
        abnormalErrorTv.setTag("ABNORMAL_ERROR");

        dialog.setTextById(R.id.layout_loginfo_title_tv, R.string.vsdk_loginfo_tv_title);
        iabOrderTv.setText(R.string.vsdk_iab_order);
        networkStateTv.setText(R.string.vsdk_network_state);
        abnormalErrorTv.setText(R.string.vsdk_abnormal_error);
        confirmCopyBtn.setText(R.string.vsdk_btn_confirmcopy);

        dialog.setTextById(R.id.layout_loginfo_version_name_tv, R.string.vsdk_version_name);
        versionCodeTv.setText(getVersionName());
        //在版本号后添加游戏编号
        TextView gameIdTv = new TextView(context);
        String info = "[ " + GameConfig.getGameId() + " ]";
        gameIdTv.setText(info);
        // getTextSize returns pixels while setTextSize(float) takes sp, so the size is converted
        // to match the version text.
        gameIdTv.setTextSize(DensityUtils.px2sp(context, versionCodeTv.getTextSize()));
        gameIdTv.setTextColor(versionCodeTv.getCurrentTextColor());
        // Assumes the version text sits directly inside a LinearLayout. The game id view is
        // appended after it in that parent with a 5 dp gap.
        LinearLayout linearLayout = (LinearLayout) versionCodeTv.getParent();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dip2px(context, 5);
        linearLayout.addView(gameIdTv, params);

        //默认加载第一个类型的信息
        loadData();
    }

    @Override
    protected void loadData()
    {
        // Opens the tab whose icon is first in typeIcons, which with the current order means
        // loadIabOrders. Before initViews the array is null and nothing loads.
        if (typeIcons != null && typeIcons.length >= 1) {
            ImageView tempIv = typeIcons[0];
            if (iabOrderIv == tempIv) {
                loadIabOrders(tempIv);
            } else if (networkStateIv == tempIv) {
                showNetworkState(tempIv);
            } else if (abnormalErrorIv == tempIv) {
                showAbnormalError(tempIv);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // A tab's icon and its label lead to the same loader, and each loader ignores a tap on the
        // tab already shown.
        if (backIv == v) {
            onBack();
        } else if (iabOrderIv == v || iabOrderTv == v) {
            loadIabOrders(v);
        } else if (networkStateIv == v || networkStateTv == v) {
            showNetworkState(v);
        } else if (abnormalErrorIv == v || abnormalErrorTv == v) {
            showAbnormalError(v);
        } else if (confirmCopyBtn == v) {
            copyInfo();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches on a tab icon reach the base handler as touches on that tab's label. A touch on
        // the back icon is passed for the title first and then for the icon itself, and only the
        // second call's result is returned.
        if (iabOrderIv == v) {
            v = iabOrderTv;
        } else if (networkStateIv == v) {
            v = networkStateTv;
        } else if (abnormalErrorIv == v) {
            v = abnormalErrorTv;
        } else if (backIv == v) {
            super.onTouch(titleTv, event);
        }

        return super.onTouch(v, event);
    }

    @Override
    protected void onPause()
    {

    }

    @Override
    protected void onResume()
    {

    }

    @Override
    protected void onDismiss()
    {

    }


    @Override
    public void onPresentError(int apiCode, ErrorInfo error)
    {

    }

    @Override
    public void onPresentSuccess(int apiCode, BaseEntity.Response response)
    {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    /**
     * 显示Google订单信息
     */
    private void showFailedOrderInfo(View view)
    {
        if (updateSelection(view)) {
            return;
        }
        infoBuffer.setLength(0);
        contentTv.setText("");
        entryCount = 0;

        UnlockDatabase database = new UnlockDatabase(context);
        ArrayList<PaymentRequests.PurchaseRequest> googleOrders = database.queryGoogleResults();
        if (googleOrders.size() > 0) {
            PaymentRequests.PurchaseRequest request;
            String orderId;
            String originalJson;
            String purchaseSignature;
            int i = 0;
            String textColor = "<font color='#000000'>";
            String textEnd = "<br></small></font>";
            String number = "<font color='#000000'><small>[Num.";
            for (PaymentRequests.PurchaseRequest order : googleOrders) {
                request = order;
                orderId = request.getOrderId();
                originalJson = request.getOriginalJson();
                purchaseSignature = request.getPurchaseSignature();

                String googleContent = number + (++i) + "]" + textEnd +
                        textColor + "<small>Order_id -> " + textEnd +
                        "<font><small>" + orderId + textEnd +
                        textColor + "<small>Original_json -> " + textEnd +
                        "<font><small>" + originalJson + textEnd +
                        textColor + "<small>Purchase_signature -> " + textEnd +
                        "<font><small>" + purchaseSignature + "<br><br></small></font>";

                contentTv.append(Html.fromHtml(googleContent));

                infoBuffer.append("[Num.").append(i).append("]").append("\n")
                        .append("Order_id -> ").append(orderId).append("\n")
                        .append("Original_json -> ").append(originalJson).append("\n")
                        .append("Purchase_signature -> ").append(purchaseSignature).append("\n");
            }
        } else {
            BlackLog.showLogI("doFailedOrderInfo No info");
            contentTv.append("No info");
            infoBuffer.append("No info");
        }
        BlackLog.showLogD("doFailedOrderInfo Over");
    }

    /**
     * 显示网络状态
     */
    private void showNetworkState(View view)
    {
        if (updateSelection(view)) {
            return;
        }
        infoBuffer.setLength(0);
        contentTv.setText("");
        // TODO: 显示网络状态
        contentTv.append("No info");
        infoBuffer.append("No info");
        entryCount = 0;
    }

    /**
     * 显示异常错误信息
     */
    private void showAbnormalError(View view)
    {
        if (updateSelection(view)) {
            return;
        }
        infoBuffer.setLength(0);
        contentTv.setText("");
        // TODO: 显示异常错误信息
        contentTv.append("No info");
        infoBuffer.append("No info");
        entryCount = 0;
    }

    /**
     * 按支付渠道显示内购订单信息
     */
    private void loadIabOrders(View view)
    {
        // Returns early when this tab is already selected, so its content is not rebuilt.
        // Otherwise all three content holders are reset before the channel-specific loader
        // appends.
        if (updateSelection(view)) {
            return;
        }
        infoBuffer.setLength(0);
        contentTv.setText("");
        entryCount = 0;

        // Only the google and onestore channels load recorded orders. On any other channel the tab
        // stays empty with entryCount 0, so copyInfo uses its fallback.
        switch (SdkConfig.MARKET_CHANNEL) {
            case "google": {
                HashMap<String, String> infoMap = LoginRecorder.getIabOrderInfo(context, "google");
                showIabOrderInfo(infoMap);
            }
            break;

            case "onestore": {
                HashMap<String, String> infoMap = LoginRecorder.getIabOrderInfo(context, "onestore");
                showIabOrderInfo(infoMap);
            }
            break;

            case "amazon":
            case "web":
            default:
                break;
        }
    }

    /**
     * Renders each recorded order as a numbered block in contentTv, with the same data as plain
     * text in infoBuffer, newest order first. A null or empty map shows No info and leaves
     * entryCount at the 0 set by loadIabOrders.
     */
    private void showIabOrderInfo(HashMap<String, String> infoMap)
    {
        if (infoMap != null && infoMap.size() > 0) {
            List<String> list = new ArrayList<>();
            for (String key : infoMap.keySet()) {
                // Empty keys are skipped, so the numbering and entryCount count only the entries
                // that are shown.
                if (!TextUtils.isEmpty(key)) {
                    list.add(key);
                }
            }
            // 按订单号前14位的时间倒序排列
            Collections.sort(list, new Comparator<String>()
            {
                @Override
                public final int compare(String str1, String str2)
                {
                    long date1, date2;
                    date1 = date2 = 0;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    if (!TextUtils.isEmpty(str1) && str1.length() >= 14) {
                        String substring = str1.substring(0, 14);
                        try {
                            date1 = null == sdf.parse(substring) ? 0 : sdf.parse(substring).getTime();
                        } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(str2) && str2.length() >= 14) {
                        String substring = str2.substring(0, 14);
                        try {
                            date2 = null == sdf.parse(substring) ? 0 : sdf.parse(substring).getTime();
                        } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    // The arguments are swapped so that the larger, later time sorts first.
                    return Long.compare(date2, date1);
                }
            });
            String textColor = "<font color='#000000'>";
            String textEnd = "<br></small></font>";
            String textSmallEnd = "</small></font>";
            String number = "<font color='#000000'><small>[Num.";
            int i = 0;
            for (String key : list) {
                BlackLog.showLogV("LogInfoLayout", "list -> " + key);
                String value = infoMap.get(key);
                // The Sdk_Order_Id label closes its font without a line break, so the label and
                // the key share one line. Together with the number line and the value line, each
                // entry renders as three lines before any wrapping, and the line arithmetic in
                // copyInfo builds on that.
                String infoContent = number + (++i) + "]" + textEnd +
                        textColor + "<small>Sdk_Order_Id -> ".concat(textSmallEnd).concat("<font><small>") + key + textEnd +
                        textColor + "<small>Iab_Order_Info -> ".concat(textSmallEnd).concat("<font><small>") + value + textEnd;

                // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentTv.append(Html.fromHtml(infoContent, Html.FROM_HTML_MODE_COMPACT));
                    BlackLog.showLogI(TAG, " API level >= 24 Html.FROM_HTML_MODE_COMPACT -> " + Html.FROM_HTML_MODE_COMPACT);
                } else {
                    contentTv.append(Html.fromHtml(infoContent));
                }

                infoBuffer.append("[Num.").append(i).append("]").append("\n")
                        .append("Sdk_Order_id -> ").append(key).append("\n")
                        .append("Iab_Order_Info -> ").append(value).append("\n");
            }
            // After the loop, i equals the number of entries shown.
            entryCount = i;
        } else {
            CustomLog.showLogI("doIabOrderInfo No info");
            contentTv.append("No info");
            infoBuffer.append("No info");
        }
        BlackLog.showLogD("doIabOrderInfo Over");
    }

    /**
     * 复制订单信息
     */
    private void copyInfo()
    {
        // Copies up to three entries, starting at the entry at the top of the visible scroll area,
        // rather than the whole text. getLayout returns null until contentTv has been laid out, so
        // this needs the dialog to be displayed.
        Layout layout = contentTv.getLayout();
        int startLine = layout.getLineForVertical(scrollView.getScrollY());
        int linesPerEntry;
        if (entryCount > 0) {
            // Estimates lines per entry by splitting the total line count, minus one, evenly
            // across the entries. Example: 10 lines and 3 entries give 9 / 3 = 3.
            linesPerEntry = (contentTv.getLineCount() - 1) / entryCount;
        } else {
            // Fallback when no entries were counted, as on the "No info" and placeholder tabs,
            // which reset entryCount to 0.
            linesPerEntry = 4;
        }
        //对齐到子项的起始行
        if (startLine > 0) {
            startLine -= startLine % linesPerEntry;
        }
        BlackLog.showLogD("LogInfo", "linesPerEntry = " + linesPerEntry);
        // At x = 0 the offset is the first character of startLine, and below, at the view's width,
        // it is the end of endLine, so only whole lines are copied.
        int startOff = contentTv.getLayout().getOffsetForHorizontal(startLine, 0);
        //取三个子项
        int endLine = startLine + linesPerEntry * 3 - 1;
        if (endLine >= contentTv.getLineCount()) {
            endLine = contentTv.getLineCount() - 1;
        }
        int endOff = contentTv.getLayout().getOffsetForHorizontal(endLine, contentTv.getWidth());

        String text = contentTv.getText().subSequence(startOff, endOff).toString();
        BlackLog.showLogD("LogInfo", "Other TextContent -> " + text);
        // The copied text is reported with the current tab name only when the rate limit allows
        // it. The clipboard copy and the toast happen on every tap.
        if (isCopyAllowed()) {
            ErrorReporter.reportLogInfo(context, currentType, text);
        }
        boolean isCopied = ClipBoardUtils.setSysClipboardText(context, text);
        CustomLog.Toast(context, isCopied ? R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
    }

    /**
     * SystemClock uptime of the last reported copy, 0 until the first one.
     */
    long lastCopyTime = 0;

    /**
     * Allows one report per 10 000 ms of uptime. lastCopyTime advances only when a report is
     * allowed, so blocked taps do not extend the wait. After a report at 50 000, further reports
     * are blocked until uptime passes 60 000.
     */
    private boolean isCopyAllowed()
    {
        if (lastCopyTime + 10000 < SystemClock.uptimeMillis()) {
            lastCopyTime = SystemClock.uptimeMillis();
            return true;
        }
        BlackLog.showLogE("LogInfoLayout isCopyReportClicks -> false");
        return false;
    }

    private boolean updateSelection(View view)
    {
        // Compares by reference. This matches because currentType is only set from an icon's tag,
        // and a tab's icon and label share the same tag string. Returning true tells the caller to
        // skip reloading.
        if (view.getTag() == currentType) {
            return true;
        }
        ImageView tempIv;
        // Highlights the tapped icon and clears the others. When a label was tapped, no icon
        // matches, so all are cleared and the branch below highlights that label's icon.
        for (int i = 0; i < typeIcons.length; i++) {
            tempIv = typeIcons[i];
            if (tempIv == view) {
                tempIv.setImageResource(R.drawable.vsdk_termservice_clicked);
                currentType = (String) tempIv.getTag();
            } else {
                tempIv.setImageResource(R.drawable.vsdk_termservice_unclicked);
            }
        }
        if (iabOrderTv == view) {
            iabOrderIv.setImageResource(R.drawable.vsdk_termservice_clicked);
            currentType = iabOrderIv.getTag().toString();
        } else if (networkStateTv == view) {
            networkStateIv.setImageResource(R.drawable.vsdk_termservice_clicked);
            currentType = networkStateIv.getTag().toString();
        } else if (abnormalErrorTv == view) {
            abnormalErrorIv.setImageResource(R.drawable.vsdk_termservice_clicked);
            currentType = abnormalErrorIv.getTag().toString();
        }
        BlackLog.showLogD("LogInfo", "LogInfoType -> " + currentType);
        return false;
    }

    private void onBack()
    {
        // Runs this layout's dismiss hook before asking the dialog to go back.
        onDismiss();
        dialog.goBack();
    }

    private String getVersionName()
    {
        // Splits the core version code into code / 1000, then the hundreds and the remainder of
        // the last three digits, without padding. For example, 10203 gives 10.2.3 and 1045 gives
        // 1.0.45.
        int coreVersionCode = VersionInfo.getCoreVersionCode();
        int v = coreVersionCode / 1000;
        int tmp = coreVersionCode % 1000;
        return v + "." + tmp / 100 + "." + tmp % 100;
    }
}
