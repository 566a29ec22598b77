/*
 * Hosts the game in the EgretNativeAndroid player and bridges it to the UnlockGame SDK. onCreate
 * forwards to the SDK, configures and starts the player on url_GP, shows the SDK splash and
 * registers named interfaces that the JS game calls. Replies go back to JS through
 * callExternalInterface. When the player reports the state running, the splash is hidden and SDK
 * login starts; a successful login sends the token to JS and sets isLogin, which turns on the
 * back-key exit flow. submitAccount messages store the current server and role in fields that
 * later reports and the exit dialog read. Lifecycle and result callbacks call super and then
 * forward to the SDK.
 */
package com.norlerex.rpg.tw.mobile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Set;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "Dev===";
    private EgretNativeAndroid nativeAndroid;
    /**
     * This is the entry page handed to nativeAndroid.initialize in onCreate.
     */
    private String url_GP = "https://cdn.studio.example/game/index_gp.html?_channel=unlock";
    private String url= "https://cdn.studio.example/game/index.html?_channel=unlock";
    /**
     * Keeps onBackPressed from sending a second isBackPressed request while one is pending. It is
     * cleared when the request goes to JS, and set again as soon as JS answers through the
     * isBackPressed interface.
     */
    private boolean isBack=true;
    /**
     * Becomes true only after SDK login succeeds and the token has been sent to JS. Until then a
     * back press does nothing at all.
     */
    private boolean isLogin=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK gets onCreate right after super and before any player setup, so the SDK is
        // initialized even when the GL check or player initialization below makes onCreate return
        // early.
        super.onCreate(savedInstanceState);
        /**
         * 游戏启动入口onCreate，调用初始化
         */
        UnlockGame.getInstance().onCreate(this, savedInstanceState);

        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //init EgretNativeAndroid
        nativeAndroid = new EgretNativeAndroid(this);
        //check config
        if (!nativeAndroid.checkGlEsVersion()) {
            // On a device without OpenGL ES 2.0 support, onCreate ends here. No content view is
            // set and no interface is registered, but the later lifecycle callbacks still call
            // pause and resume on nativeAndroid.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        //config  更多设置
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        //外部接口
        setExternalInterfaces();
        // The @onState, @onError and @onJSError listeners are already registered before the player
        // starts loading url_GP. The @onState running event is what later hides the splash and
        // starts login.
        if (!nativeAndroid.initialize(url_GP)) {
            // If initialization fails, onCreate stops after this toast, so showLoadingView and
            // initJSEvent never run.
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The player's root layout becomes the activity's whole view.
        setContentView(nativeAndroid.getRootFrameLayout());
        // hideLoadingView takes this splash down once @onState reports running.
        showLoadingView();
        // The game interfaces are registered only when both the GL check and initialize have
        // succeeded.
        initJSEvent();
    }
    /**
     * 显示加载pop
     */
    private void showLoadingView() {
        // All three listener callbacks are empty, so the splash showing, hiding or failing has no
        // further effect in this activity.
        UnlockGame.getInstance().splashPopUp(this, 0L, new UnlockGame.SplashListener() {
            @Override
            public void onPopUp() {
                //todo 执行弹出广告视图之后要执行的回调
            }

            @Override
            public void onRecoUp() {
                //todo 执行隐藏广告视图之后要执行的回调
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }
    /**
     * 隐藏加载pop
     */
    private void hideLoadingView() {
        // 关闭开屏页
        UnlockGame.getInstance().splashRecoUp(this);
    }

    /**
     * 初始化egret相关事件
     */
    private void initJSEvent() {
        //支付
        nativeAndroid.setExternalInterface("payment", new INativePlayer.INativeInterface() {
            // The message must be a JSON object. Each field is read with an opt method, so a
            // missing key gives an empty string, 0 for role_level or NaN for amount, rather than
            // an exception.
            public void callback(String message) {

                try {
                    Log.e(TAG + "payment=", message);
                    JSONObject jsonObject = new JSONObject(message);
                    Double amount = jsonObject.optDouble("amount");
                    // Currency.getInstance takes an ISO 4217 code such as "USD". A missing key
                    // gives "", and an empty or unknown code throws IllegalArgumentException. The
                    // catch below then only logs it, and no payment starts.
                    Currency currency = Currency.getInstance(jsonObject.optString("currency"));
                    // The app label from getAppName is sent as the SDK game id. It is null when
                    // getAppName cannot resolve the label.
                    String sdkGameId = getAppName(MainActivity.this);
                    // This handler reads the keys sever_id and sever_name, while submitAccount
                    // reads server_id and server_name. JS must send the exact key names each
                    // handler reads.
                    String serverId = jsonObject.optString("sever_id");     //PAY
                    String serverName = jsonObject.optString("sever_name"); //PAY
                    String roleId = jsonObject.optString("role_id"); //PAY
                    String roleName = jsonObject.optString("role_name"); //PAY
                    int roleLevel = jsonObject.optInt("role_level");      //PAY
                    String gameProductId = jsonObject.optString("goods_id");
                    String gameProductName = jsonObject.optString("goods_name");
                    String gameProductDesc = jsonObject.optString("goods_desc");
                    String thirdGoodsId = jsonObject.optString("third_goods_id");
                    String thirdGoodsName = jsonObject.optString("third_goods_name");
                    String gameOrderNo = jsonObject.optString("cp_trade_sn");
                    // ext_data defaults to an empty string, the same value optString gives without
                    // an explicit default.
                    String extData = jsonObject.optString("ext_data", "");
                    UnlockGame.getInstance().payInApp(MainActivity.this, amount, currency,
                            sdkGameId,
                            serverId, serverName, roleId, roleName, roleLevel,
                            gameProductId , gameProductName, gameProductDesc,
                            thirdGoodsId, thirdGoodsName,
                            gameOrderNo, extData,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    // Only a payment error shows anything: a short toast prefixed
                                    // with the app label. Success and cancel send nothing back to
                                    // JS through this handler.
                                    Toast.makeText(MainActivity.this, getAppName(MainActivity.this) + ": " + errorInfo.toString(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } catch (Exception exception) {
                    // Any exception thrown while parsing the message or calling payInApp ends up
                    // here. It is only logged, and JS gets no reply.
                    Log.e("Dev===", "游戏支付异常");
                }
            }
        });
        nativeAndroid.setExternalInterface("submitAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {

                try {
                    Log.e("Dev===submitAccount=", data);
                    JSONObject jsonObject = new JSONObject(data);


                    // optInt returns 0 when type is missing or not numeric. For example, a message
                    // {"role_id":"r1"} with no type is reported as a role entering the game.
                    int type = jsonObject.optInt("type");
                    //EXTEND
                    mServer_id = jsonObject.optString("server_id");     //游戏区服id 已注册到平台的
                    mServer_name = jsonObject.optString("server_name");     //游戏区服名称  已注册到平台的
                    // Like the server fields above, the role fields are rewritten on every
                    // message, whatever its type. A message without role_id leaves mRole_id as "",
                    // which makes the exit dialog skip reportRoleQuit.
                    mRole_id = jsonObject.optString("role_id", "");    //角色ID
                    mRole_name = jsonObject.optString("role_name", "");       //角色名称
                    mRole_level = jsonObject.optInt("role_level",0);    //角色等级



                    // Types 0, 1, 2, 4, 5 and 6 each pass the same stored server and role values
                    // to a different SDK report. Their callbacks are empty, so report results
                    // never reach JS.
                    if (type == 0) {  /** 角色进入游戏 **/
                        UnlockGame.getInstance().reportRoleEnter(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {

                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (type == 1) {
                        /** 创建角色数据 **/
                        UnlockGame.getInstance().reportRoleCreate(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {

                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (type == 2) {    /** 角色升级 **/
                        UnlockGame.getInstance().reportRoleLevelUp(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else if (type == 3) {    /** 角色节点上报 例如:充值节点 **/
                        /**(游戏自行判断条件) **/
                    } else if (type == 4) {   /** 角色完成新手礼包 **/
                        // Type 3 above only refreshes the stored fields and reports nothing. Type
                        // 4 reports that the newbie pack is complete.
                        UnlockGame.getInstance().reportRoleCompleteNewbie(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else if (type == 5) { /** 角色完成日常任务 **/
                        UnlockGame.getInstance().reportRoleCompleteAllDailyTask(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else if (type == 6) {  /** 角色加入公会 **/
                        UnlockGame.getInstance().reportRoleJoinGameGuild(MainActivity.this, getAppName(MainActivity.this),
                                mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    } else if (type == 7) {/** 选择 游戏区（服务器）  必要 **/
                        // Type 7 reports only the server. Any type value not matched here still
                        // updates the fields but sends no report.
                        UnlockGame.getInstance().reportServerSelect(MainActivity.this, getAppName(MainActivity.this), mServer_id, mServer_name,
                                new UnlockGame.Callback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                } catch (JSONException e) {
                    // A message that is not a JSON object is only printed. The stored fields stay
                    // unchanged, because the opt reads after the parse do not throw.
                    e.printStackTrace();
                }

            }
        });

        // todo copyCode
        nativeAndroid.setExternalInterface("copyCode", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("Dev===copyCode=", message);
                // Puts the raw message from JS on the system clipboard as plain text labelled
                // "text". Each call replaces the previous clip.
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                ClipData clipData = ClipData.newPlainText("text", message); // 创建普通字符型ClipData
                clip.setPrimaryClip(clipData); // 将ClipData内容放到系统剪贴板里
            }

        });
        // todo OpenUrl
        nativeAndroid.setExternalInterface("openUrl", new INativePlayer.INativeInterface() {
            public void callback(String url) {
                Log.e("Dev===openUrl=", url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The message is used as the URI exactly as sent. Uri.parse does not validate it.
                Uri content_url = Uri.parse(url);   //此处填链接
                intent.setData(content_url);
                // Clearing the component and the selector (setSelector exists from API 15) leaves
                // the choice of target to intent resolution among browsable activities.
                // startActivity throws ActivityNotFoundException when no installed app matches.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                startActivity(intent);
            }

        });

        //todo openStore
        nativeAndroid.setExternalInterface("openStore", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("Dev===openStore=", message);
                // The message is only logged; its content does not affect the call.
                UnlockGame.getInstance().openGooglePlayStore(MainActivity.this);
            }
        });
        //todo openCustomer
        nativeAndroid.setExternalInterface("openCustomer", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("Dev===", "openCustomer");
                UnlockGame.getInstance().openCustomerServicePage(MainActivity.this);

            }
        });
        // todo Cdn 资源请求逻辑 上报
        nativeAndroid.setExternalInterface("reportCdnResources", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e("Dev===reportCdn=", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing status defaults to "404" and a missing url to "". For example,
                    // {"status":"500","url":u} reports u with "requestCode:500", while {} reports
                    // "" with "requestCode:404".
                    String status = jsonObject.optString("status", "404");
                    String url = jsonObject.optString("url", "");

                    UnlockGame.getInstance().cdnResourcesRequestFlowError(MainActivity.this, url, "requestCode:" + status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //todo egret退出对话框
        nativeAndroid.setExternalInterface("isBackPressed", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                Log.e("Dev===isBackPressed=", data);
                // data must parse as an integer, such as "0" or "1". Any other text makes parseInt
                // throw NumberFormatException out of this callback before isBack is reset.
                int value=Integer.parseInt(data);
                // isBack is re-armed before the value is checked, so any integer reply lets the
                // next back press ask JS again.
                isBack=true;
                // Only 0 opens the SDK exit dialog. Any other value ends the round with no native
                // action.
                if(value==0){
                    // The SDK is told about the back press before its exit dialog is requested.
                    UnlockGame.getInstance().onBackPressed(MainActivity.this);
                    UnlockGame.getInstance().exitGameDialogPopUp(MainActivity.this, new UnlockGame.ExitGameCallback() {
                        @Override
                        public void onExitGame() {
                            // mRole_id is null before any submitAccount message and "" when
                            // role_id was absent. TextUtils.isEmpty treats both as no role, so the
                            // app closes without reporting a quit.
                            if (TextUtils.isEmpty(mRole_id)) { //未登录角色  退出游戏板块
                                MainActivity.this.finish();
                                // killProcess right after finish ends the whole process, so later
                                // lifecycle steps such as onDestroy cannot be relied on to run.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } else {
                                // With a role stored, the quit is reported first. Success, error
                                // and cancel all end the game in the same three steps, so the app
                                // exits whatever the outcome, but only once the SDK calls back.
                                UnlockGame.getInstance().reportRoleQuit(MainActivity.this, getAppName(MainActivity.this),
                                        mServer_id, mServer_name, mRole_id, mRole_name, mRole_level,
                                        new UnlockGame.Callback<String>() {
                                            @Override
                                            public void onSuccess(String s) {
                                                nativeAndroid.exitGame();
                                                MainActivity.this.finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }

                                            @Override
                                            public void onError(ErrorInfo errorInfo) {
                                                nativeAndroid.exitGame();
                                                MainActivity.this.finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }

                                            @Override
                                            public void onCancel() {
                                                nativeAndroid.exitGame();
                                                MainActivity.this.finish();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        });
                            }
                        }

                        // Returning to the game or cancelling the dialog does nothing here. isBack
                        // was already set true above, so the back key works again.
                        @Override
                        public void onReturnGame(boolean isLogout) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }


            }
        });
        // todo 超链弹窗信息
        nativeAndroid.setExternalInterface("getLaunchJumpTip", new INativePlayer.INativeInterface() {
            public void callback(String data) {
                // The incoming data is ignored. Any answer goes back through the
                // onAppLaunchJumpTip interface.
                AppLaunchDataInfo appLaunchDataInfo = UnlockGame.getInstance().getAppLaunchDataInfo(MainActivity.this);
                Log.e("Dev===", "调用getAppLaunchDataInfo");
                JSONObject jsonObject = new JSONObject();
                // When the SDK has no launch data, JS receives no onAppLaunchJumpTip call at all.
                if (appLaunchDataInfo != null) {
                    try {
                        // org.json's put removes the key when the value is null, so a getter that
                        // returns null leaves that field out of the message.
                        jsonObject.put("jumpLoadingDesc", appLaunchDataInfo.getJumpLoadingDesc());
                        jsonObject.put("jumpType", appLaunchDataInfo.getJumpType());
                        jsonObject.put("jumpValue", appLaunchDataInfo.getJumpValue());
                        jsonObject.put("jumpDetails", appLaunchDataInfo.getJumpDetails());

                        String message=jsonObject.toString();
                        Log.e("Dev===",message);
                        nativeAndroid.callExternalInterface("onAppLaunchJumpTip", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //  todo 打开facebook论坛
        nativeAndroid.setExternalInterface("openFaceBook", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            // The message is ignored; only the SDK's gam dialog is opened on this activity.
            UnlockGame.getInstance().gamDialogPopUp(MainActivity.this);
            }
        });
        // todo 打开五星好评
        nativeAndroid.setExternalInterface("openFiveStar", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                UnlockGame.getInstance().fiveStarPraiseDialogPopUp(MainActivity.this);
            }
        });
        // todo 获取商品信息
        nativeAndroid.setExternalInterface("getProducts", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // The message is ignored. The product ids are fixed in getProducts, and the result
                // reaches JS later through onProducts.
                getProducts();
            }
        });
        // todo 退出账号
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            public void callback(String message) {
            }
        });
    }

    /**
     * 取得app名称
     */
    public synchronized static String getAppName(Context context) {
        // Resolves the label resource id from this package's ApplicationInfo. labelRes is 0 when
        // the manifest label is a literal string, and getString(0) then throws, so the method
        // returns null; any other exception also yields null. Being synchronized and static, it
        // locks MainActivity.class. Every SDK report, payment and login reply sends this label as
        // the game id.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then hands the same event to the SDK.
        UnlockGame.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused before the SDK is notified; onResume resumes both in the same
        // order. onStop and onDestroy notify only the SDK.
        nativeAndroid.pause();
        UnlockGame.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        UnlockGame.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnlockGame.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        UnlockGame.getInstance().onRestart(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        UnlockGame.getInstance().onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // API 12 to 18 get only the hide-navigation and fullscreen flags. From KITKAT (API 19),
        // the immersive flags, which exist only from that level, keep the bars hidden and show
        // them only briefly after a swipe. On API 11 or lower, neither branch runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE with LAYOUT_HIDE_NAVIGATION lays the content out as if the navigation
            // bar were absent, so the view does not resize when the bars appear or disappear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        UnlockGame.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // 退出游戏回调游戏退出框
        if(isBack&&isLogin){
            // Sends a single-space message to JS, which answers through the isBackPressed
            // interface. isBack stays false until that answer arrives, so presses in between are
            // dropped. super.onBackPressed is never called, so the back key never finishes the
            // activity directly.
            nativeAndroid.callExternalInterface("isBackPressed", " ");
            isBack=false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This result, like the focus, state save and restore, and new-intent callbacks below, is
        // passed to the SDK unchanged after super.
        UnlockGame.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnlockGame.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UnlockGame.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UnlockGame.getInstance().onSaveInstanceState(this, outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnlockGame.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnlockGame.getInstance().onNewIntent(this, intent);
    }
    /**
     * 两次调启游戏角色参数
     */
    private String mServer_id;
    /**
     * These are written only by submitAccount, and read by the role reports there and by the exit
     * dialog's quit report. They start null until the first submitAccount message.
     */
    private String mServer_name;
    private String mRole_id;
    private String mRole_name;
    private int mRole_level;

    /** 获取商品信息 **/
    private void getProducts() {
        // Requests SKU details for twelve fixed product ids of type "inapp". The list is copied
        // into a new ArrayList before it is passed in.
        UnlockGame.getInstance().getProducts(this, new ArrayList<String>(Arrays.asList("tw.wlwd.1usd.yb",
                        "tw.wlwd.5usd.yb","tw.wlwd.10usd.yb","tw.wlwd.15usd.yb","tw.wlwd.20usd.yb",
                        "tw.wlwd.30usd.yb","tw.wlwd.50usd.yb", "tw.wlwd.100usd.yb",
                "tw.wlwd.3usd.zk", "tw.wlwd.5usd.yk",  "tw.wlwd.15usd.zsk", "tw.wlwd.15usd.zxzg"
 )), "inapp", new UnlockGame.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> skuDetailJsonMap) {
                Set<String> keys = skuDetailJsonMap.keySet();
                JSONObject jsonObjectAll = new JSONObject();
                for (String key : keys) {
                    try {
                        String skuDetailJson = skuDetailJsonMap.get(key);
                        JSONObject jsonObject = new JSONObject(skuDetailJson);
                        // Entries are keyed by the productId inside each JSON value, not by the
                        // map key. A value that does not parse, or that lacks productId or price,
                        // throws JSONException and is left out.
                        String productId = jsonObject .getString("productId");
                        // 商品缺少 price 时跳过
                        jsonObject.getString("price");
                        Log.e("Dev===","purchase: "+jsonObject);
                        // If two entries carry the same productId, the one that HashMap iteration
                        // reaches last wins.
                        jsonObjectAll.put(productId,jsonObject);
                    } catch (JSONException e) {
                    }
                }
                Log.e("Dev===","getProducts: "+jsonObjectAll.toString());
                // On success JS always receives onProducts, with "{}" when the map was empty or
                // every entry was skipped. On error or cancel it receives nothing.
                nativeAndroid.callExternalInterface("onProducts", jsonObjectAll.toString());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.e("Dev===","errorInfo: "+errorInfo.toString());
            }

            @Override
            public void onCancel() {
            }
        });

    }
    /**
     * 状态变化,js程序进行监听
     */
    private void setExternalInterfaces() {

        //onState
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("Dev===", "Get @onState: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Only the state "running" acts; other states, and a missing state (which
                    // defaults to ""), are only logged. Each running event hides the splash and
                    // starts a new SDK login.
                    String state = jsonObject.optString("state", "");
                    if (state.equals("running")) {
                        //hide loadingView
                        hideLoadingView();
                        // todo Login
                        UnlockGame.getInstance().login(MainActivity.this, new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("Dev===", "login onSuccess");
                                JSONObject jsonObject=new JSONObject();
                                try {
                                    // The reply carries the SDK's token and the app label as
                                    // gameId, for example {"token":"t","gameId":"Label"}.
                                    jsonObject.put("token",s);
                                    jsonObject.put("gameId",getAppName(MainActivity.this));
                                    String message=jsonObject.toString();
                                    nativeAndroid.callExternalInterface("onAppLoginSucc", message);
                                    // isLogin is set only after the message has been sent. A login
                                    // error or cancel leaves it false, which keeps the back key
                                    // inert.
                                    isLogin=true;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //onError
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Player errors and JS errors are only logged; nothing is shown to the user.
                Log.e("Dev===", "Get @onError: " + message);
            }
        });
        //onJSError
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("Dev===", "Get @onJSError: " + message);
            }
        });

    }
}
