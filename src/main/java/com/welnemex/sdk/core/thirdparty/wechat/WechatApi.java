/*
 * Wraps the WeChat OpenSDK for login and sharing. A single shared instance creates and registers
 * an IWXAPI in init. The start and share methods build a request, store the caller's callback in a
 * field for that kind of request, and send the request to WeChat. The host entry activity calls
 * onCreate, onNewIntent and onResp, which pass the returned intent back through the IWXAPI and
 * route the response to the stored callback. Routing in findCallback depends on the request-type
 * statics recorded when each request is sent and on the type tag built into the transaction
 * string. init must run before any request can be sent, because wxApi stays null until then.
 */
package com.welnemex.sdk.core.thirdparty.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.res.BitmapUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnemex.sdk.core.base.SdkBase;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.control.UrlRewriter;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;

public class WechatApi extends SdkBase {
    protected static final String TAG = "WechatApi";
    /**
     * Tags passed to WechatUtils.buildTransaction, one per share kind. findCallback later searches
     * the response transaction for these same strings with contains, in the order declared here,
     * so the first tag found picks the callback.
     */
    private interface ShareMessageType{
        String TEXT = "text"; //文本
        String IMG = "img"; //图片
        String MUSIC = "music"; //音乐
        String VIDEO = "video"; //视频
        String WEBPAGE = "webpage"; //网页
        String APPDATA = "appdata"; //微信小程序
    }

    /**
     * Edge length in pixels of the square thumbnail that every shared picture is scaled to before
     * it goes into thumbData. Both sides are forced to this value, so the aspect ratio is not
     * kept.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Set in init from the application context. isClazzRun uses it to build the expected
     * WXEntryActivity class name and falls back to "com" while it is still empty.
     */
    private String packageName;

    /**
     * Lazily created by getInstance and then kept for the life of the process.
     */
    private static WechatApi instance = null;

    /**
     * Request-type codes that onResp compares with BaseResp.getType(). The login and share values
     * start at 1 and 2 and are overwritten with req.getType() each time a request of that kind is
     * sent. Being static, they are shared by every caller.
     */
    private static int loginRequestType = 1;
    private static int shareRequestType = 2; //微信分享，具体类型根据 transaction 中的 text/img/music/video/webpage/appdata 区分
    /**
     * Not assigned anywhere in this class, and neither is otherCallback. A response of this type
     * therefore reaches onResp with a null callback, and the activity is only finished.
     */
    private static int otherRequestType = 5;

    /**
     * Only the latest caller is kept. A second login started before WeChat answers replaces the
     * earlier callback, and the earlier caller then never hears back.
     */
    private ISDK.Callback<String> loginCallback = null;
    private ISDK.Callback<String> otherCallback = null;

    /**
     * One slot per share kind, so findCallback can choose by transaction tag. Shares of different
     * kinds can wait for replies side by side, but two shares of the same kind use one slot, and
     * the later one wins.
     */
    private ISDK.Callback<String> textCallback = null;
    private ISDK.Callback<String> imageCallback = null;
    private ISDK.Callback<String> musicCallback = null;
    private ISDK.Callback<String> videoCallback = null;
    private ISDK.Callback<String> webpageCallback = null;
    private ISDK.Callback<String> miniProgramCallback = null;

    /**
     * Created once in init and never cleared. A null value means init has not run, and the request
     * methods report it as WECHAT_API_NULL.
     */
    private IWXAPI wxApi;

    /**
     * Returns the same object held in wxApi, which is null before init.
     */
    private IWXAPI getApi(){
        return wxApi;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private WechatApi(){

    }

    /**
     * 单例
     * @return WechatApi
     */
    public static WechatApi getInstance(){
        // Checks once without the lock, then checks again inside the class lock before creating
        // the instance.
        if(instance == null){
            synchronized (WechatApi.class){
                if(instance == null){
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        super.init();

        // The package name is stored before the availability check, so it is set even when init
        // returns early below.
        packageName = context.getApplicationContext().getPackageName();
        // Passes a frame of the current stack to isClassRun. If that check fails, init returns
        // without creating the IWXAPI, and every later request reports WECHAT_API_NULL.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2]) ){
            return;
        }
        BlackLog.showLogD(TAG, "init() ");

        // The null guard means repeated init calls keep the first IWXAPI and its registration. The
        // app id comes from GameConfig, and the false argument turns off signature checking in
        // WXAPIFactory.
        if(wxApi == null){
            String appId = GameConfig.getWechatAppId();
            wxApi = WXAPIFactory.createWXAPI(context, appId, false);
            wxApi.registerApp(appId);
        }
    }

    /**
     * Adds two class names to the base check: the IWXAPI class, and
     * <package>.wxapi.WXEntryActivity built from packageName. If the OpenSDK classes cannot be
     * loaded, the IWXAPI lookup throws NoClassDefFoundError, which is caught and logged, and the
     * check returns false without asking the base class.
     */
    @Override
    public boolean isClazzRun(StackTraceElement sde, String ...customClass){
        // Before init has stored a package name, the expected entry class becomes
        // "com.wxapi.WXEntryActivity".
        String tempPkgName = "com";

        if( !TextUtils.isEmpty(packageName)){
            tempPkgName = packageName;
        }

        String apiClassName;
        try {
            apiClassName = IWXAPI.class.getName();
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }

        return super.isClazzRun(sde, apiClassName, tempPkgName + ".wxapi.WXEntryActivity");
    }

    /**
     * Hands the entry activity's launch intent to the IWXAPI, which dispatches it to the handler's
     * onReq or onResp.
     */
    public void onCreate(Activity activity, IWXAPIEventHandler handler){
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }

        BlackLog.showLogD(TAG, "onCreate()");
        // Exceptions from handleIntent are printed and swallowed, and no callback is told about
        // them. Before init, wxApi is null and the intent is silently ignored.
        try {
            if(wxApi != null){
                wxApi.handleIntent(activity.getIntent(), handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onCreate, but for an intent delivered to an activity that is already running.
     */
    public void onNewIntent(Activity activity, Intent intent, IWXAPIEventHandler handler){
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }

        BlackLog.showLogD(TAG, "onNewIntent() ");
        // With a null activity the intent is neither stored nor handled.
        if(activity != null) {
            // setIntent replaces the activity's stored intent, so later getIntent calls return the
            // one that handleIntent is about to parse.
            activity.setIntent(intent);
            try {
                if(wxApi != null) {
                    wxApi.handleIntent(intent, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onReq(Activity activity, BaseReq request){
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }

        BlackLog.showLogD(TAG, "onReq()");
        request.getType();
        // Requests that WeChat sends to the app are not acted on; the entry activity is simply
        // closed.
        if(activity != null) {
            activity.finish();
        }
    }

    public void onResp(Activity activity, BaseResp response){
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }

        BlackLog.showLogD(TAG, "onResp() -> Type = "+response.getType()+" transaction = "+response.transaction
                +" errCode = "+ response.errCode +" errStr = "+response.errStr);

        // The callback is chosen by response type and, for shares, by the tag inside
        // response.transaction. When nothing matches, the switch is skipped, but the activity
        // below is still finished.
        ISDK.Callback<String> callback = findCallback(response.getType(), response.transaction);
        if( callback != null ) {
            // Maps WeChat error codes onto the SDK's own codes. Only ERR_USER_CANCEL becomes
            // onCancel, and any code not listed falls through to WECHAT_ERR_OTHER.
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // For a login, the success payload is the authorization code from
                    // SendAuth.Resp, which the cast relies on. For any other kind, the success
                    // value is the transaction string itself.
                    if (response.getType() == loginRequestType) {
                        BlackLog.showLogD(TAG, "onResp -> ERR_OK - Login");
                        SendAuth.Resp resp = (SendAuth.Resp) response;
                        callback.onSuccess(resp.code);
                    } else {
                        BlackLog.showLogD(TAG, "onResp -> ERR_OK - Other");
                        callback.onSuccess(response.transaction);
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: //授权失败
                    callback.onError(ErrorCodes.WECHAT_ERR_AUTH_DENIED);
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    callback.onError(ErrorCodes.WECHAT_ERR_BAN);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    callback.onError(ErrorCodes.WECHAT_ERR_SENT_FAILED);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    callback.onError(ErrorCodes.WECHAT_ERR_UNSUPPORT);
                    break;
                case BaseResp.ErrCode.ERR_COMM: //一般错误
                    callback.onError(ErrorCodes.WECHAT_ERR_COMM);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                    callback.onCancel();
                    break;
                default:
                    callback.onError(ErrorCodes.WECHAT_ERR_OTHER);
                    break;
            }
        }

        // Finished whether or not a callback was found, so the entry activity closes after every
        // response.
        if(activity != null){
            activity.finish();
        }
    }

    /**
     * 分享图片
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param imgFile 分享的图片
     * @param callback 结果回调
     */
    public void shareImage(Context context, int type, File imgFile, ISDK.Callback<String> callback){
        // Decodes the file through BitmapUtils and delegates to the Bitmap overload, which runs
        // the availability check and recycles the decoded bitmap. A null or missing file is
        // reported as PARAM_ERROR.
        if(imgFile != null && imgFile.exists()) {
            shareImage(context, type, BitmapUtils.fileToBitmap(imgFile), callback);
        }else{
            BlackLog.showLogE(TAG, "shareImage -> Image_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.PARAM_ERROR);
        }
    }

    /**
     * 分享小程序
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param mini_webpage_url 网页上下文地址，
     * @param mini_username 小程序用户名（小程序id）
     * @param mini_path 小程序页面路径
     * @param mini_title 小程序标题
     * @param mini_description 小程序分享描述，不传自动设置mini_title的内容
     * @param mini_bmp 小程序卡片展示图片
     * @param callback 结果回调
     */
    public void shareMiniProgram(Context context, int type, String mini_webpage_url,
                                 String mini_username, String mini_path,
                                 String mini_title, String mini_description, Bitmap mini_bmp,
                                 ISDK.Callback<String> callback){
        // Fails fast with WECHAT_NOT_AVAILABLE, before any callback is stored, when the
        // availability check fails.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "shareMiniProgram() -> scene_type = "+type +
                " mini_webpage_url = "+mini_webpage_url +
                " mini_username = " + mini_username +
                " mini_path = " + mini_path +
                " mini_title = " + mini_title +
                " mini_description = "+mini_description);
        // Nothing is sent without a callback; a null callback is only logged.
        if( callback != null ){
            // Stored before the checks below, so even an invalid call replaces any earlier
            // mini-program callback.
            this.miniProgramCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            // The web page URL, user name and path are required, in that order. The title is not
            // checked, and an empty description falls back to the title.
            if(TextUtils.isEmpty(mini_webpage_url)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_webpage_url is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            if(TextUtils.isEmpty(mini_username)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_username is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            if(TextUtils.isEmpty(mini_path)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_path is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            //初始化 WXMiniProgramObject
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = mini_webpage_url;
            miniProgram.userName = mini_username;     // 小程序原始id
            miniProgram.path = mini_path;            //小程序页面路径
            miniProgram.miniprogramType = 0; // 正式版:0，测试版:1，体验版:2
            miniProgram.withShareTicket = false;

            //用 WXMiniProgramObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage message = new WXMediaMessage(miniProgram);
            message.title = mini_title; //小程序 title
            message.description = TextUtils.isEmpty(mini_description) ? mini_title : mini_description;
            // The thumbnail is optional here, unlike in the other media shares. When given, it is
            // scaled to 150x150, and the caller's bitmap may be recycled, so it must not be used
            // afterwards.
            if(mini_bmp != null) {
                Bitmap resizedBmp = Bitmap.createScaledBitmap(mini_bmp, THUMB_SIZE, THUMB_SIZE, true);
                // createScaledBitmap can return the same object when the size already matches. The
                // source is recycled only when it differs, so the bitmap still to be encoded is
                // never recycled before encoding.
                if(resizedBmp != mini_bmp) mini_bmp.recycle();
                message.thumbData = WechatUtils.bmpToByteArray(resizedBmp, true); // 设置缩略图
                resizedBmp.recycle();
            }

            //构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.APPDATA); // transaction 字段用 于 唯 一 标 识 一 个 请 求
            req.message = message;
            req.scene = type;

            // Records the share request type before sendReq, so findCallback can recognise the
            // reply when it arrives.
            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            // checkArgs is only logged after sending; its result does not stop the request.
            BlackLog.showLogD(TAG, "shareMiniProgram() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareMiniProgram -> callback is null!");
        }
    }

    /**
     * 分享音乐
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param music_url 音乐 url
     * @param music_data_url 音乐数据 url，为空时使用 music_url 的内容
     * @param music_title 音乐标题
     * @param music_description 音乐描述
     * @param imgFile 音乐缩略图
     * @param callback 结果回调
     */
    public void shareMusic(Context context, int type, String music_url, String music_data_url, String music_title, String music_description,
                         File imgFile, ISDK.Callback<String> callback){
        // Decodes the file and delegates to the Bitmap overload. A null or missing file is
        // reported as PARAM_ERROR before anything else is checked.
        if(imgFile != null && imgFile.exists()) {
            shareMusic(context, type, music_url, music_data_url, music_title, music_description, BitmapUtils.fileToBitmap(imgFile), callback);
        }else{
            BlackLog.showLogE(TAG, "shareMusic -> music_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.PARAM_ERROR);
        }
    }

    /**
     * 分享消息
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param message 分享的消息
     * @param callback 结果回调
     */
    public void shareText(Context context, int type, String message, ISDK.Callback<String> callback){
        // Fails with WECHAT_NOT_AVAILABLE before storing the callback when the availability check
        // fails.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "shareText() -> scene_type = "+type +
                " content = "+message);

        if( callback != null ) {
            // Stored before validation, so an empty message still replaces an earlier text
            // callback.
            this.textCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareText -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            // Empty text is rejected. The same string is used for both the text object and the
            // message description.
            if(TextUtils.isEmpty(message)) {
                BlackLog.showLogE(TAG, "shareText -> text_content is Empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            // 初始化一个 WXTextObject 对象
            WXTextObject textMessage = new WXTextObject(message);

            // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textMessage;
            msg.description = message;

            // 构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The "text" tag lets findCallback route the reply to textCallback.
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.TEXT);
            req.message = msg;
            req.scene = type;

            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "shareText() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareText -> callback is null!");
        }
    }

    /**
     * 根据 url 分享视频
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param video_url 视频 url
     * @param video_title 视频标题
     * @param video_description 视频描述
     * @param imgFile 视频图片
     * @param callback 结果回调
     */
    public void shareVideo(Context context, int type, String video_url, String video_title, String video_description,
                         File imgFile, ISDK.Callback<String> callback){
        // Decodes the file and delegates to the Bitmap overload. A null or missing file ends with
        // PARAM_ERROR.
        if(imgFile != null && imgFile.exists()) {
            shareVideo(context, type, video_url, video_title, video_description, BitmapUtils.fileToBitmap(imgFile), callback);
        }else{
            BlackLog.showLogE(TAG, "shareVideo -> video_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.PARAM_ERROR);
        }
    }

    /**
     * 分享网页
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param webpage_url 网页地址
     * @param webpage_extinfo 扩展信息
     * @param webpage_title 网页标题
     * @param webpage_description 网页描述
     * @param imgFile 网页图片
     */
    public void shareWebpage(Context context, int type, String webpage_url, String webpage_extinfo,
                           String webpage_title, String webpage_description,
                           File imgFile, ISDK.Callback<String> callback){
        // Decodes the file and delegates to the Bitmap overload, which also rewrites the URL. A
        // null or missing file ends with PARAM_ERROR.
        if(imgFile != null && imgFile.exists()) {
            shareWebpage(context, type, webpage_url, webpage_extinfo, webpage_title, webpage_description,
                    BitmapUtils.fileToBitmap(imgFile), callback);
        }else{
            BlackLog.showLogE(TAG, "shareWebpage -> webpage_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.PARAM_ERROR);
        }
    }

    /**
     * 开启微信登录
     * @param activity 传入微信API所在Activity
     */
    public void startLogin(Activity activity, ISDK.Callback<String> callback){
        // When GameConfig enables web login, the whole flow goes to WebLoginControl. None of the
        // WeChat checks or callback storage below run in that case.
        if (GameConfig.getLoginWechatWebControl()) {
            WebLoginControl.startLogin(activity, "wechat", TAG, callback);
            return;
        }
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "startLogin() ");

        if( callback != null ) {
            // Stored before the wxApi check, so a failed attempt still replaces the previous login
            // callback.
            this.loginCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "startLogin -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            // The scope asks for user-info authorization. The fixed state string is sent as is,
            // and onResp does not compare it when the reply returns.
            req.scope = "snsapi_userinfo";
            req.state = "sdk_wechat_login";
            // A login is matched by request type alone, so its transaction is left empty.
            req.transaction = "";

            // Recorded before sendReq, so onResp can tell the login reply apart from share
            // replies.
            loginRequestType = req.getType();

            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "startLogin() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "startLogin -> callback is null!");
        }
    }

    /**
     * Picks the stored callback for a response by testing the login type, then the share type,
     * then the other type, and returns null otherwise. For shares, the transaction is searched for
     * each tag in order. A transaction built from "webpage" contains none of the earlier tags, so
     * it returns webpageCallback. A share transaction with no tag falls back to textCallback.
     */
    private ISDK.Callback<String> findCallback(int type, String transaction){
        if(type == loginRequestType){
            return loginCallback;
        }else if(type == shareRequestType){
            if (transaction.contains(ShareMessageType.TEXT)) {
                return  textCallback;
            }else if (transaction.contains(ShareMessageType.IMG)) {
                return  imageCallback;
            }else if (transaction.contains(ShareMessageType.MUSIC)) {
                return  musicCallback;
            }else if (transaction.contains(ShareMessageType.VIDEO)) {
                return  videoCallback;
            }else if (transaction.contains(ShareMessageType.WEBPAGE)) {
                return  webpageCallback;
            }else if (transaction.contains(ShareMessageType.APPDATA)) {
                return  miniProgramCallback;
            }
            return textCallback;
        }else if(type == otherRequestType){
            return otherCallback;
        }
        return null;
    }

    /**
     * 分享图片
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param imgBitmap 分享的图片
     * @param callback 结果回调
     */
    public void shareImage(Context context, int type, Bitmap imgBitmap, ISDK.Callback<String> callback){
        // Fails with WECHAT_NOT_AVAILABLE before storing the callback when the availability check
        // fails.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "shareImage() -> scene_type = "+type);

        if( callback != null ) {
            // Stored before the checks below, so a null bitmap still replaces the previous image
            // callback.
            this.imageCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareImage -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            //初始化 WXMediaMessage 对象
            if(imgBitmap == null) {
                BlackLog.showLogE(TAG, "shareImage -> img is null!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }
            // The image object is built from the full bitmap before the source is recycled. The
            // caller's bitmap must not be used after this call when scaling produced a copy.
            WXImageObject imgObj = new WXImageObject(imgBitmap);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(imgBitmap, THUMB_SIZE, THUMB_SIZE, true);
            if(thumbBmp != imgBitmap) imgBitmap.recycle();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // Only the 150x150 copy is encoded as the thumbnail; it is recycled right after
            // encoding.
            msg.thumbData = WechatUtils.bmpToByteArray(thumbBmp, true);
            thumbBmp.recycle();

            // 构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.IMG);
            req.message = msg;
            req.scene = type;

            // Recorded before sendReq so findCallback can match the reply.
            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "shareImage() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareImage -> callback is null!");
        }
    }

    /**
     * 根据 url 分享音乐
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param music_url 音乐 url
     * @param music_data_url 音乐数据 url，为空时使用 music_url 的内容
     * @param music_title 音乐标题
     * @param music_description 音乐描述
     * @param imgBitmap 音乐缩略图
     * @param callback 结果回调
     */
    public void shareMusic(Context context, int type, String music_url, String music_data_url, String music_title, String music_description,
                           Bitmap imgBitmap, ISDK.Callback<String> callback){
        // Fails with WECHAT_NOT_AVAILABLE before storing the callback when the availability check
        // fails.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "shareMusic() -> scene_type = "+type +
                " url = "+music_url +
                " data_url = " + music_data_url +
                " title = " + music_title +
                " description = "+music_description);
        if( callback != null ) {
            this.musicCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareMusic -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            // Only music_url is required. With music_url "a" and an empty data URL, all four URLs
            // below become "a". With data URL "b", the two data URLs become "b", while musicUrl
            // and musicLowBandUrl stay "a".
            if(TextUtils.isEmpty(music_url)) {
                BlackLog.showLogE(TAG, "shareMusic -> music_url is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            //初始化 WXMusicObject
            WXMusicObject mediaObj = new WXMusicObject();
            mediaObj.musicUrl = music_url;
            mediaObj.musicDataUrl = TextUtils.isEmpty(music_data_url) ? music_url : music_data_url;
            mediaObj.musicLowBandUrl = music_url;
            mediaObj.musicLowBandDataUrl = TextUtils.isEmpty(music_data_url) ? music_url : music_data_url;

            //用 WXMusicObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = mediaObj;
            msg.title = music_title; //音乐 title
            // An empty description falls back to the title, which itself may be null.
            msg.description = TextUtils.isEmpty(music_description) ? music_title : music_description;

            // The thumbnail is required here but checked only after the media object is built. A
            // null bitmap ends with PARAM_ERROR, and nothing is sent.
            if(imgBitmap == null) {
                BlackLog.showLogE(TAG, "shareMusic -> music_imgFile is NULL!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }
            Bitmap resizedBmp = Bitmap.createScaledBitmap(imgBitmap, THUMB_SIZE, THUMB_SIZE, true);
            // The caller's bitmap is recycled when scaling produced a copy, so it must not be
            // reused after this call.
            if(resizedBmp != imgBitmap) imgBitmap.recycle();
            msg.thumbData = WechatUtils.bmpToByteArray(resizedBmp, true); // 设置缩略图
            resizedBmp.recycle();

            //构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.MUSIC); // transaction 字段用 于 唯 一 标 识 一 个 请 求
            req.message = msg;
            req.scene = type;

            // Recorded before sendReq so findCallback can match the reply.
            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "shareMusic() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareMusic -> callback is null!");
        }
    }

    /**
     * 根据 url 分享视频
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param video_url 视频 url
     * @param video_title 视频标题
     * @param video_description 视频描述
     * @param imgBitmap 视频图片
     * @param callback 结果回调
     */
    public void shareVideo(Context context, int type, String video_url, String video_title, String video_description,
                         Bitmap imgBitmap, ISDK.Callback<String> callback){
        // Fails with WECHAT_NOT_AVAILABLE before storing the callback when the availability check
        // fails.
        if( !isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        BlackLog.showLogD(TAG, "shareVideo() -> scene_type = "+type +
                " url = "+video_url +
                " title = " + video_title +
                " description = "+video_description);
        if( callback != null ) {
            this.videoCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareVideo -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            // Only the URL is required. An empty description falls back to the title.
            if(TextUtils.isEmpty(video_url)) {
                BlackLog.showLogE(TAG, "shareVideo -> video_url is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            // videoUrl 和 videoLowBandUrl 都使用 video_url
            WXVideoObject mediaObj = new WXVideoObject();
            mediaObj.videoUrl = video_url;
            mediaObj.videoLowBandUrl = video_url;

            //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(mediaObj);
            msg.title = video_title;
            msg.description = TextUtils.isEmpty(video_description) ? video_title : video_description;

            // A null thumbnail ends with PARAM_ERROR after the media object is built, and nothing
            // is sent.
            if(imgBitmap == null) {
                BlackLog.showLogE(TAG, "shareVideo -> video_imgFile is NULL!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }
            Bitmap resizedBmp = Bitmap.createScaledBitmap(imgBitmap, THUMB_SIZE, THUMB_SIZE, true);
            // The caller's bitmap is recycled and must not be reused.
            if(resizedBmp != imgBitmap) imgBitmap.recycle();
            msg.thumbData = WechatUtils.bmpToByteArray(resizedBmp, true); // 设置缩略图
            resizedBmp.recycle();

            //构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.VIDEO); // transaction 字段用 于 唯 一 标 识 一 个 请 求
            req.message = msg;
            req.scene = type;

            // Recorded before sendReq so findCallback can match the reply.
            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "shareVideo() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareVideo -> callback is null!");
        }
    }

    /**
     * 根据 url 分享网页
     * @param context 暂时没用
     * @param type 分享到哪里：朋友圈（WXSceneTimeline）、会话（WXSceneSession）、收藏（WXSceneFavorite）
     * @param webpage_url 网页 url
     * @param webpage_extinfo 扩展信息
     * @param webpage_title 网页标题
     * @param webpage_description 网页描述
     * @param imgBitmap 网页图片
     * @param callback 结果回调
     */
    public void shareWebpage(Context context, int type, String webpage_url, String webpage_extinfo,
                             String webpage_title, String webpage_description, Bitmap imgBitmap,
                             ISDK.Callback<String> callback) {
        // Fails with WECHAT_NOT_AVAILABLE before the URL is rewritten or the callback stored when
        // the availability check fails.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if(callback != null) {
                callback.onError(ErrorCodes.WECHAT_NOT_AVAILABLE);
            }
            return;
        }

        // The URL is passed through UrlRewriter for the "wechat" channel first. The log line, the
        // emptiness check and the shared link all use the rewritten value.
        webpage_url = UrlRewriter.rewrite(webpage_url, "wechat");
        BlackLog.showLogD(TAG, "shareWebpage() -> scene_type = " + type +
                " url = " + webpage_url +
                " extinfo = " + webpage_extinfo +
                " title = " + webpage_title +
                " description = " + webpage_description);
        if (callback != null) {
            this.webpageCallback = callback;

            if (wxApi == null) {
                BlackLog.showLogE(TAG, "shareWebpage -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_API_NULL);
                return;
            }

            if(TextUtils.isEmpty(webpage_url)) {
                BlackLog.showLogE(TAG, "shareWebpage -> webpage_url is empty!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }

            // 网页 url
            WXWebpageObject mediaObj = new WXWebpageObject();
            mediaObj.webpageUrl = webpage_url;
            // extInfo is passed through unchecked.
            mediaObj.extInfo = webpage_extinfo;

            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(mediaObj);
            msg.title = webpage_title;
            msg.description = TextUtils.isEmpty(webpage_description) ? webpage_title : webpage_description;

            // A null thumbnail ends with PARAM_ERROR after the media object is built, and nothing
            // is sent.
            if(imgBitmap == null) {
                BlackLog.showLogE(TAG, "shareWebpage -> webpage_imgFile is NULL!");
                callback.onError(ErrorCodes.PARAM_ERROR);
                return;
            }
            Bitmap resizedBmp = Bitmap.createScaledBitmap(imgBitmap, THUMB_SIZE, THUMB_SIZE, true);
            // The caller's bitmap is recycled and must not be reused.
            if(resizedBmp != imgBitmap) imgBitmap.recycle();
            msg.thumbData = WechatUtils.bmpToByteArray(resizedBmp, true); // 设置缩略图
            resizedBmp.recycle();

            //构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(ShareMessageType.WEBPAGE); // transaction 字段用 于 唯 一 标 识 一 个 请 求
            req.message = msg;
            req.scene = type;

            // Recorded before sendReq so findCallback can match the reply.
            shareRequestType = req.getType();
            // 调用 api 接口，发送数据到微信
            wxApi.sendReq(req);

            BlackLog.showLogD(TAG, "shareWebpage() checkArgs -> "+req.checkArgs());
        }else{
            BlackLog.showLogE(TAG, "shareWebpage -> callback is null!");
        }
    }
}
