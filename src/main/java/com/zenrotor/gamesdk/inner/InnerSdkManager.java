/*
 * Keeps the game's Activity, its listeners and a few start-up flags in one lazily created
 * instance, and drives SDK start-up. initSdk stores the Activity and init listener, then loadSdk
 * loads the plugin on a pool thread and, if that succeeds, calls ZenroTorCore.init on the main
 * thread. Results come back through the public callback methods such as onInitSuccess,
 * loginSuccess and paymentError; each posts to mainHandler, so game listeners always run on the
 * main thread. The static loadingSdkOrSuccess flag blocks a second load until onInitError or
 * setHasInitSdk(false) clears it, while isInit gates showLogin and setScreenOrientation.
 * mainHandler also carries the update-dialog messages, and the permission methods request phone
 * access, then storage access, then call callStartUpApi.
 */
package com.zenrotor.gamesdk.inner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenrotor.dl.R;
import com.zenrotor.gamesdk.SdkConfig;
import com.zenrotor.gamesdk.http.DownloadUtil;
import com.zenrotor.gamesdk.listener.OnInitSdkListener;
import com.zenrotor.gamesdk.listener.OnLoginListener;
import com.zenrotor.gamesdk.listener.OnLogoutListener;
import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.listener.SubmitRoleInfoCallBack;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.gamesdk.model.LoginErrorMsg;
import com.zenrotor.gamesdk.model.LogincallBack;
import com.zenrotor.gamesdk.model.PaymentCallbackInfo;
import com.zenrotor.gamesdk.model.PaymentErrorMsg;
import com.zenrotor.gamesdk.model.RoleInfo;
import com.zenrotor.gamesdk.model.TapLoginCallback;
import com.zenrotor.gamesdk.plugin.sdklogin.ThirdLoginImpl;
import com.zenrotor.gamesdk.util.DialogSDKUpdateUtil;
import com.zenrotor.gamesdk.util.DialogUtil;
import com.zenrotor.gamesdk.util.HuoPhoneUtil;
import com.zenrotor.gamesdk.util.InstallOpenBugFix;
import com.zenrotor.gamesdk.util.Logger;
import com.zenrotor.gamesdk.util.MResource;
import com.zenrotor.gamesdk.util.PermissionUtils;
import com.zenrotor.gamesdk.util.SPUtils;
import com.zenrotor.gamesdk.util.ThreadPoolUtil;
import com.zenrotor.gamesdk.util.local.LocalApi;
import com.google.gson.Gson;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.List;

/**
 * Process-wide singleton that keeps the game's Activity and listeners. It forwards calls to
 * ZenroTorCore and posts every listener callback to the main thread.
 */
public class InnerSdkManager {
    /**
     * Set only by initSdk; onInitError and onInitSuccess call it without a null check, so initSdk
     * must run before any init result is reported.
     */
    private OnInitSdkListener onInitSdkListener;
    /**
     * Replaced by every showPay call; paymentError and paymentSuccess silently drop the result
     * while it is null.
     */
    private OnPaymentListener paymentListener;
    private OnLoginListener onLoginListener;
    private OnLogoutListener onLogoutListener;
    /**
     * The game's Activity from initSdk, used for dialogs, toasts, shared preferences and plugin
     * calls; getAppContext dereferences it, so it must be set before that is used.
     */
    private Activity context;
    /**
     * Created once by initSharedSdk; loginByThirdType and initThirdType do nothing until then.
     */
    private ThirdLoginImpl thirdLogin;
    /**
     * Kept so loadSdk can pass it to the core after loading, because setScreenOrientation only
     * forwards it once isInit is true.
     */
    private int screenOrientation = 0;
    //设置浮标悬浮球初始位置X
    private int floatInitX;
    //设置浮标悬浮球初始位置Y
    private int floatInitY;
    /**
     * Replaced by every setRole call, so only the latest caller hears submitSuccess or submitFail.
     */
    private SubmitRoleInfoCallBack submitRoleInfoCallBack;
    /**
     * 是否已经拒绝过权限申请，true拒绝过，false未拒绝
     */
    private boolean isRefusePermission = false;
    /**
     * Mirrors the "isRefuseImagePermission" key in the "huo_sdk_sp" preferences; true stops
     * applyPermission from asking for storage again.
     */
    private boolean isRefuseImagePermission = false;
    //储存权限
    private SharedPreferences sp_permission_once;
    /**
     * Set to true when loading starts, not when it succeeds, so it is true both while loading and
     * after success; only onInitError or setHasInitSdk(false) clears it.
     */
    private static boolean loadingSdkOrSuccess = false;//是否正在初始化或已经初始化成功

    //----------------------------------------------SDK更新---------------------------------------------------------------
    //负责记录数据下载的大小
    private int lengths = 0;
    // 更新文案
    private String desc;
    // 用户是否已确认下载
    public boolean toDown = false;
    // 所需总大小
    private int allNeedUpdateSize = 0;
    // 更新
    public static final int SDK_UPDATE = 1001;
    // 正在下载
    public static final int SDK_DOWN_PROGRESS = 1002;
    // 下载成功
    public static final int SDK_DOWN_SUCCESS = 1003;
    // 下载失败
    public static final int SDK_DOWN_FAIL = 1004;
    // 总大小
    public static final int SDK_DOWN_ALL_SIZE = 1005;
    // 更新文案
    public static final int SDK_DOWN_UPDATE_DESC = 1006;
    /**
     * Read from preferences in onInitSuccess; an empty value means TapTap login is never
     * initialised.
     */
    private String TapClientId = "";
    /**
     * True only after onInitSuccess runs; unlike loadingSdkOrSuccess it stays false while the
     * plugin is still loading.
     */
    private boolean isInit = false;//SDK是否初始化
    /**
     * Bound to the main looper, so both runMainThread posts and the SDK_* update messages are
     * handled on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_UPDATE:
                    // msg.obj must be a Thread; down() notifies on that object's monitor, so a
                    // thread blocked in wait() on it resumes after the user confirms.
                    Thread thread = (Thread) msg.obj;
                    DialogSDKUpdateUtil.showDialog(context, desc, new DialogSDKUpdateUtil.OnDownListener() {
                        @Override
                        public void down() {
                            toDown = true;
                            // 唤醒等待确认的下载线程
                            synchronized (thread) {
                                thread.notify();
                            }
                        }
                    });
                    break;
                case SDK_DOWN_PROGRESS:
                    // Progress is the cumulative total over the size from SDK_DOWN_ALL_SIZE, e.g.
                    // 512 + 512 received of 2048 gives (int)(1024 * 100f / 2048) = 50.
                    lengths += msg.arg1;
                    DialogSDKUpdateUtil.setProgress((int) (lengths * 100f / allNeedUpdateSize));
                    break;
                case SDK_DOWN_SUCCESS:
                    Logger.e("down", "success");
                    DialogSDKUpdateUtil.dismissDialog();
                    break;
                case SDK_DOWN_FAIL:
                    Logger.e("down", "fail");
                    DialogSDKUpdateUtil.dismissDialog();
                    Toast.makeText(context, MResource.getIdByName("R.string.UpdateFailedAndNextTime"), Toast.LENGTH_SHORT).show();
                    break;
                case SDK_DOWN_ALL_SIZE:
                    // Must arrive before any SDK_DOWN_PROGRESS message, because the progress
                    // percentage divides by this value.
                    allNeedUpdateSize = msg.arg1;
                    Logger.e("down", "all size:" + allNeedUpdateSize);
                    break;
                case SDK_DOWN_UPDATE_DESC:
                    // Must arrive before SDK_UPDATE, because the dialog reads desc when it is
                    // shown.
                    desc = (String) msg.obj;
                    break;
            }
        }
    };

    /**
     * 下载OAID证书
     */
    private void downloadOaidCert() {
        // For package com.example.game the URL is certServer +
        // "com.example.game/com.example.game.cert.pem", and the saved file is
        // "com.example.game.cert.pem".
        String url = SdkConfig.certServer + context.getPackageName() + "/" + context.getPackageName() + ".cert.pem";
        Log.e("DownloadUtil", "Download url: " + url);
        String fileName = context.getPackageName() + ".cert.pem";
        DownloadUtil.get().download(context, url, fileName, new DownloadUtil.DownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                Log.e("DownloadUtil", "onDownloadSuccess: " + path);
                // The OAID is read only after the certificate has been saved; on failure nothing
                // further happens.
                HuoPhoneUtil.getOaid(context);
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("DownloadUtil", "onDownloading: " + progress);
            }

            @Override
            public void onDownloadFailed() {
            }
        });

    }

    //-----------------------------------------------获取Oaid-----------------------------------------------------------------------------
    private void initOaid() {
        try {
            // A missing native library throws UnsatisfiedLinkError, which is an Error rather than
            // an Exception, so the catch names it explicitly; in that case no OAID is read at all.
            System.loadLibrary("msaoaidsec");
            // The certificate is fetched only when no OAID is stored and getOaidReading returns
            // true; otherwise the OAID is read directly.
            if(TextUtils.isEmpty(LocalApi.getInstance().getOaid()) && LocalApi.getInstance().getOaidReading()){
                downloadOaidCert();
            }else{
                HuoPhoneUtil.getOaid(context);
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.e("initOaid loadLibrary: " + e);
        }
    }

    /**
     * 读取tapClientId
     */
    private void getTapClientID() {
        // The preferences file and the key are both named "TapClientId"; a missing entry yields
        // "".
        SharedPreferences sharedPreferences = context.getSharedPreferences("TapClientId", Context.MODE_PRIVATE);
        TapClientId = sharedPreferences.getString("TapClientId", "");
    }

    /**
     * 初始化taptap登录
     */
    private void initTapLogin() {
        // On success the access token and profile are wrapped, serialised to JSON with Gson and
        // passed to loginTap; errors and cancellations are only logged, so no game listener hears
        // about them.
        TapLoginHelper.init(context.getApplicationContext(), TapClientId);
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken currentToken) {
                Log.d("LBJ", "TapTap authorization succeed");
                Profile currentProfile = TapLoginHelper.getCurrentProfile();
                TapLoginCallback tapLoginCallback = new TapLoginCallback();
                tapLoginCallback.setAccessToken(currentToken);
                tapLoginCallback.setProfile(currentProfile);
                Gson gson = new Gson();
                ZenroTorCore.getInstance().loginTap(gson.toJson(tapLoginCallback));
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                Log.d("LBJ", "TapTap authorization failed. cause: " + error.getMessage());
            }

            @Override
            public void onLoginCancel() {
                Log.d("LBJ", "TapTap authorization cancelled");
            }
        });
    }

    /**
     * sdk初始化为错误时调用
     */
    public void onInitError(final String code, final String msg) {
        // The flags and listener call run in one posted task, so they change on the main thread in
        // the same order as the listener sees them.
        runMainThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                // Clearing both flags lets a later loadSdk call start loading again instead of
                // returning early.
                isInit = false;
                loadingSdkOrSuccess = false;
                Logger.e("callback onInitError");
                onInitSdkListener.initError(code, msg);
            }
        });
    }

    /**
     * sdk初始化为成功时调用
     */
    public void onInitSuccess(final String code, final String msg) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // Closes the loading dialog that loadSdk opened in onPreExecute.
                DialogUtil.dismissDialog();
                // 读取TapClientId
                getTapClientID();
                isInit = true;
                loadingSdkOrSuccess = true;
                //设置浮标初始化位置
                ZenroTorCore.getInstance().setFloatInitXY(floatInitX, floatInitY);
                Logger.e("callback onInitSuccess");
                // The game is told of success before TapTap login and the OAID are set up; those
                // steps run afterwards in the same posted task.
                onInitSdkListener.initSuccess(code, msg);

                //初始化TapLogin
                if (!TextUtils.isEmpty(TapClientId)) {
                    initTapLogin();
                }

                // 获取OAID
                initOaid();
            }
        });
    }

    /**
     * 支付充值时出错时调用
     */
    public void paymentError(final int code, final String codeMsg, final float activityRate) {
        if (paymentListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback paymentError");
                    paymentListener.paymentError(new PaymentErrorMsg(code, codeMsg, activityRate));
                }
            });
        }
    }

    /**
     * 支付充值成功时调用
     */
    public void paymentSuccess(final String codeMsg, final float activityRate) {
        if (paymentListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback paymentSuccess");
                    paymentListener.paymentSuccess(new PaymentCallbackInfo(codeMsg, activityRate));
                }
            });
        }
    }


    /**
     * 登录游戏过程中出错的时候返回
     */
    public void loginError(final int code, final String msg) {
        if (onLoginListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback loginError");
                    onLoginListener.loginError(new LoginErrorMsg(code, msg));
                }
            });
        }
    }

    /**
     * 登录游戏成功的回调
     */
    public void loginSuccess(final LogincallBack logincallback) {
        if (onLoginListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback loginSuccess");
                    onLoginListener.loginSuccess(logincallback);
                }
            });
        }
    }

    /**
     * 游戏注销失败时调用
     */
    public void logoutError(final int type, final String code, final String msg) {
        if (onLogoutListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback logoutError");
                    // The float view is removed on both logout outcomes, before the game's
                    // listener runs.
                    ZenroTorCore.getInstance().removeFloatView();
                    onLogoutListener.logoutError(type, code, msg);
                }
            });
        }
    }

    /**
     * 游戏注销成功时调用
     */
    public void logoutSuccess(final int type, final String code, final String msg) {
        if (onLogoutListener != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback logoutSuccess");
                    ZenroTorCore.getInstance().removeFloatView();
                    onLogoutListener.logoutSuccess(type, code, msg);
                }
            });
        }
    }

    /**
     * 角色信息接口提交失败时调用
     */
    public void submitFail(final String msg) {
        if (submitRoleInfoCallBack != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback submitFail");
                    submitRoleInfoCallBack.submitFail(msg);
                }
            });
        }
    }

    /**
     * 角色信息接口提交成功时调用
     */
    public void submitSuccess() {
        if (submitRoleInfoCallBack != null) {
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("callback submitSuccess");
                    submitRoleInfoCallBack.submitSuccess();
                }
            });
        }
    }

    /**
     * Private so the only instance is the one in SingletonHolder.
     */
    private InnerSdkManager() {
    }

    /**
     * 获取单例
     */
    public static InnerSdkManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is built when this holder class is first initialised, on the first getInstance
     * call, and JVM class initialisation makes that creation happen once.
     */
    public static class SingletonHolder {
        public static final InnerSdkManager instance = new InnerSdkManager();
    }

    /**
     * 初始化SDK
     *
     * @param context             上下文
     * @param onInitSdkListener   初始化监听
     * @param isApplyPermission   是否申请权限
     */
    public void initSdk(final Activity context, OnInitSdkListener onInitSdkListener, boolean isApplyPermission) {
        // A later initSdk call replaces the stored Activity and listener, but loadSdk returns
        // early while loadingSdkOrSuccess is true.
        this.context = context;
        this.onInitSdkListener = onInitSdkListener;
        InstallOpenBugFix.bugFix(context.getApplication());
        Logger.init(context.getApplication()); // 初始化日志
        loadSdk(isApplyPermission);
    }

    /**
     * 添加登录监听
     *
     * @param onLoginListener 登录监听
     */
    public void addLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }



    /**
     * 添加退出监听器
     *
     * @param logoutListener 退出监听器
     */
    public void addLogoutListener(OnLogoutListener logoutListener) {
        this.onLogoutListener = logoutListener;
    }

    /**
     * 显示登录界面
     */
    public void showLogin(boolean isShowQuickLogin) {
        // Until onInitSuccess has run, including while loading, this only shows a toast.
        if(isInit){
            runMainThread(new Runnable() {
                @Override
                public void run() {
                    ZenroTorCore.getInstance().showLogin(context, isShowQuickLogin);
                }
            });
        }else{
            try {
                // If no Activity has been stored, getAppContext throws; the catch only prints the
                // exception.
                Toast.makeText(getAppContext(), getAppContext().getString(R.string.InitializationNotCompleteAndTryLater), Toast.LENGTH_LONG).show();

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用接口完成游戏角色数据的上传和同步
     *
     * @param roleInfo               角色信息实体
     * @param submitRoleInfoCallBack 提交角色信息回调接口
     */
    public void setRole(final RoleInfo roleInfo, SubmitRoleInfoCallBack submitRoleInfoCallBack) {
        // Stored before the post so submitSuccess and submitFail can find it; a second setRole
        // before the first one is answered replaces it.
        this.submitRoleInfoCallBack = submitRoleInfoCallBack;
        runMainThread(new Runnable() {
            @Override
            public void run() {
                // The core receives the role as a Gson JSON string, not as an object.
                Gson gson = new Gson();
                ZenroTorCore.getInstance().setRole(gson.toJson(roleInfo));
            }
        });
    }

    /**
     * 游戏退出
     */
    public void exitGame() {
        // Runs on the caller's thread, unlike most calls here, which are posted to the main
        // thread.
        ZenroTorCore.getInstance().exitGame();
    }

    /**
     * 调起游戏充值
     *
     * @param payInfo          充值信息实体
     * @param paymentListener  充值结果监听
     */
    public void showPay(final CustomPayParam payInfo, OnPaymentListener paymentListener) {
        // Stored before the post so the payment result methods find the listener; a new showPay
        // replaces any earlier listener.
        this.paymentListener = paymentListener;
        runMainThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                ZenroTorCore.getInstance().showPay(context, gson.toJson(payInfo));
            }
        });
    }

    /**
     * 调起游戏注销
     */
    public void logout() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                //注销时删除悬浮球
                ZenroTorCore.getInstance().removeFloatView();
                ZenroTorCore.getInstance().logout();

            }
        });
    }

    public void switchAccount() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                //切换账号时删除悬浮球
                ZenroTorCore.getInstance().removeFloatView();
                ZenroTorCore.getInstance().switchAccount();
            }
        });
    }

    /**
     * 回收sdk
     */
    public void recycle() {
        //清除主线程消息队列
        mainHandler.removeCallbacksAndMessages(null);
        // Queued main-thread work is cleared first, so no pending callback runs; then the float
        // view and core are released, and System.exit(0) ends the process, so nothing after it
        // runs.
        removeFloatView();
        ZenroTorCore.getInstance().recycle();
        System.exit(0);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatView() {
        // Does nothing before initSdk has stored an Activity.
        if (this.context != null) {
            ZenroTorCore.getInstance().showFloatView();
        }
    }

    /**
     * 删除悬浮球
     */
    public void removeFloatView() {
        if (this.context != null) {
            ZenroTorCore.getInstance().removeFloatView();
        }
    }

    /**
     * 设置竖屏还是横屏
     */
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
        // The value is always stored; before init it reaches the core later through loadSdk's
        // onPostExecute.
        if(isInit){
            ZenroTorCore.getInstance().setScreenOrientation(orientation);
        }
    }

    /**
     * 打开用户中心
     */
    public void openUcenter() {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                ZenroTorCore.getInstance().openUcenter();
            }
        });
    }

    public void initSharedSdk() {
        // Creates the third-party login helper once; later calls keep the existing one.
        if (thirdLogin == null) {
            thirdLogin = new ThirdLoginImpl();
            thirdLogin.initShareSdk(context);
        }
    }

    public void loginByThirdType(int loginType) {
        if (thirdLogin != null) {
            thirdLogin.loginByThird(loginType);
        }
    }


    public void initThirdType(String thirdType) {
        if (thirdLogin != null) {
            thirdLogin.initThirdType(thirdType);
        }

    }

    public Activity getActivity() {
        return context;
    }

    /**
     * Always posts, even on the main thread, so r runs after the current message finishes rather
     * than inline.
     */
    public void runMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public void setFloatInitXY(int x, int y) {
        floatInitX = x;
        floatInitY = y;
    }

    /**
     * Reports the loading-or-success flag, so it is already true while the plugin is still
     * loading; isInit is the success-only flag.
     */
    public boolean getHasInitSdk() {
        return loadingSdkOrSuccess;
    }

    /**
     * Sets the static loading flag. Passing false allows loadSdk to run again.
     */
    public void setHasInitSdk(boolean hasInitSdk) {
        InnerSdkManager.loadingSdkOrSuccess = hasInitSdk;
    }

    /**
     * 申请权限
     */
    public void applyPermission() {
        Log.i("huounion", "start applyPermission");
        // After an earlier phone-permission denial stored in SPUtils, no prompt is shown and
        // start-up continues at once.
        if(SPUtils.getInstance().getBoolean("deniedPermission",false)){
            ZenroTorCore.getInstance().callStartUpApi();
            return;
        }
        // Requests the phone permission group in a full-screen, no-limits permission window; both
        // outcomes go on to the storage step or to callStartUpApi.
        PermissionUtils.permission("android.permission-group.PHONE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        Log.i("InnerSdkManager", "PHONE Permission Agree");
                        Logger.d("onGranted:"+permissionsGranted.toString());
                        sp_permission_once = context.getSharedPreferences("huo_sdk_sp", Context.MODE_PRIVATE);
                        // The storage prompt is shown only if the user has not refused it before;
                        // otherwise start-up continues directly.
                        isRefuseImagePermission = sp_permission_once.getBoolean("isRefuseImagePermission", false);
                        SPUtils.getInstance().put("deniedPermission",false);
                        if (!isRefuseImagePermission) {
                            //没有被拒绝过时才申请，否则不申请
                            saveRegisterImagePermission();
                        } else {
                            ZenroTorCore.getInstance().callStartUpApi();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        Log.i("InnerSdkManager", "PHONE Permission Deny");
                        // The refusal is recorded in the "huo_sdk_sp" file and in SPUtils; the
                        // SPUtils "deniedPermission" flag is the one applyPermission checks next
                        // time.
                        isRefusePermission = true;
                        sp_permission_once = context.getSharedPreferences("huo_sdk_sp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp_permission_once.edit();
                        editor.putBoolean("isRefusePermission", true);
                        editor.apply();//只保存一次
                        Log.d("Zenrotor", "设置权限申请不再弹出！");
                        SPUtils.getInstance().put("deniedPermission",true);
                        if (!permissionsDeniedForever.isEmpty()) {
                            Logger.d("权限被永远拒绝！");
                        }
                        Logger.d("权限拒绝！");
                        // A phone denial does not stop start-up: the storage request still
                        // follows.
                        saveRegisterImagePermission();
                    }

                }).theme(activity -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS))
                .request();
    }

    public void saveRegisterImagePermission() {
        // Both outcomes end in callStartUpApi, so start-up goes on whether or not storage access
        // is granted; the hint tells the user that accounts are saved to the gallery.
        PermissionUtils.permission("android.permission-group.STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                Log.i("InnerSdkManager", "SaveRegisterImage Agree");
                ZenroTorCore.getInstance().callStartUpApi();
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Log.e("InnerSdkManager", "user Permission denied");
                // Recording the refusal makes applyPermission skip this prompt on later runs.
                isRefuseImagePermission = true;
                sp_permission_once = context.getSharedPreferences("huo_sdk_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_permission_once.edit();
                editor.putBoolean("isRefuseImagePermission", true);
                editor.apply();//只保存一次
                Log.d("Zenrotor", "设置相册权限申请不再弹出！");
                ZenroTorCore.getInstance().callStartUpApi();
            }
        }).showHint("为避免账号丢失，账号将保存到图库，需要授予图库访问权限。").request();
    }

    /**
     * 获取上下文
     */
    public Context getAppContext() {
        // Requires initSdk to have stored an Activity; the application context is returned so
        // callers do not hold the Activity.
        return context.getApplicationContext();
    }

    public OnInitSdkListener getOnInitSdkListener() {
        return onInitSdkListener;
    }

    /**
     * 加载SDK插件
     */
    public void loadSdk(boolean isApplyPermission) {
        Log.i("huounion", "loadSdk()");
        // Returns early both during a load and after success, so repeated initSdk calls cost
        // nothing.
        if (loadingSdkOrSuccess) {
            Logger.e("正在初始化或已经初始化成功，不需要再次初始化");
            return;
        }

        // Set before the task starts, so a second call made while the plugin is loading also
        // returns early.
        loadingSdkOrSuccess = true;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Log.i("huounion", "AsyncTask doInBackground");
                // The plugin load runs on a pool thread; its Boolean result is handed to
                // onPostExecute on the main thread.
                return ZenroTorDL.getInstance().load();
            }

            @Override
            protected void onPreExecute() {
                Log.i("huounion", "AsyncTask onPreExecute");
                // Runs on the main thread before doInBackground; onInitSuccess or onInitError
                // closes this dialog.
                DialogUtil.showDialog(context, MResource.getStringByName("R.string.InitializingAndWait"));
            }

            @Override
            protected void onPostExecute(Boolean isLoad) {
                Log.i("huounion", "AsyncTask onPostExecute");
                Log.i("huounion", "AsyncTask isLoad = " + isLoad);
                if (isLoad) {
                    try {
                        // Called on the main thread with the Activity stored by initSdk; the core
                        // is expected to report through onInitSuccess or onInitError.
                        ZenroTorCore.getInstance().init(InnerSdkManager.getInstance().getActivity(), isApplyPermission);
                        // Sends the orientation stored earlier, because setScreenOrientation did
                        // not forward it while isInit was false.
                        ZenroTorCore.getInstance().setScreenOrientation(screenOrientation);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Both failure paths report code "-1", which also clears the flags so the
                        // game can retry.
                        onInitError("-1", MResource.getStringByName("R.string.LoadPluginFailedAndRetry"));
                    }
                } else {
                    onInitError("-1", MResource.getStringByName("R.string.LoadPluginFailedAndRetry"));
                }
            }
        }.executeOnExecutor(ThreadPoolUtil.THREAD_POOL_EXECUTOR);
    }
}
