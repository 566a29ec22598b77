/*
 * Stand-in for WeChat itself, behind WeChat's open SDK (com.tencent.mm.opensdk): the local WeChat
 * account answers every request at once, as the app would after the user agreed. A login answers
 * ERR_OK with an authorization code of the local account; a share answers ERR_OK. As WeChat does,
 * the answer comes back by starting the app's <package>.wxapi.WXEntryActivity with the response
 * in the intent; handleIntent then reads it and hands it to the activity's handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

class LocalWXAPI implements IWXAPI {

    private static final String KEY_TYPE = "local_wx_resp_type";
    private static final String KEY_ERR_CODE = "local_wx_resp_err_code";
    private static final String KEY_ERR_STR = "local_wx_resp_err_str";
    private static final String KEY_TRANSACTION = "local_wx_resp_transaction";
    private static final String KEY_CODE = "local_wx_resp_code";
    private static final String KEY_STATE = "local_wx_resp_state";

    private final Context context;
    private String appId;

    LocalWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        // Always true here, even with no WeChat installed; the SDK returns false when registration
        // fails.
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request's checkArgs is never called here, so a share with no message still gets
        // ERR_OK back; WeChat's SDK returns false for such a request.
        if (req instanceof SendAuth.Req) {
            intent.putExtra(KEY_CODE, "local-wechat-auth-code-" + System.currentTimeMillis());
            intent.putExtra(KEY_STATE, ((SendAuth.Req) req).state);
        } else if (!(req instanceof SendMessageToWX.Req)) {
            return false;
        }
        intent.putExtra(KEY_TYPE, req.getType());
        intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(KEY_TRANSACTION, req.transaction);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(KEY_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(KEY_TYPE, 0);
        BaseResp resp;
        if (type == new SendAuth.Resp().getType()) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(KEY_CODE);
            authResp.state = intent.getStringExtra(KEY_STATE);
            resp = authResp;
        } else if (type == new SendMessageToWX.Resp().getType()) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(KEY_ERR_STR);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
