/*
 * These Robolectric tests drive the shared InnerSdkManager through init, login, logout, role,
 * payment, float view, exit, third-party login, OAID, updater and plugin-proxy paths. Each
 * listener writes its callback into events as a line of text, and the tests assert on those lines
 * in order. Asynchronous work is waited for by polling the main looper. The plugin core is loaded
 * from the extracted apk, so the tests read its public calls list and static paid flag by
 * reflection to see what reached it.
 */
package com.zenrotor.gamesdk.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.zenrotor.gamesdk.SdkConfig;
import com.zenrotor.gamesdk.dl.DLHostLinkPluginManager;
import com.zenrotor.gamesdk.dl.DLProxyService;
import com.zenrotor.gamesdk.dl.PluginUtil;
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
import com.zenrotor.gamesdk.model.SdkPluginInfo;
import com.zenrotor.gamesdk.util.HttpUtils;
import com.zenrotor.gamesdk.util.PermissionUtils;
import com.zenrotor.gamesdk.util.SPUtils;
import com.zenrotor.gamesdk.util.local.LocalApi;
import com.zenrotor.stubs.thirdlogin.ThirdSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InnerSdkManagerTest {
    /**
     * This is the same singleton in every test. setUp only clears its init flag, so other state it
     * holds is not reset here.
     */
    private final InnerSdkManager sdk = InnerSdkManager.getInstance();
    /**
     * JUnit makes a new test object per test method, so each test's listeners write to their own
     * fresh list.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing the flag makes the next initSdk run the whole load again instead of the
        // repeat-call path that the first test checks.
        sdk.setHasInitSdk(false);
        // setup() takes the activity through create, start and resume, so it can show the init
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.addLoginListener(new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack callBack) {
                events.add("loginSuccess " + callBack.mem_id);
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                events.add("loginError " + msg.code + " " + msg.msg);
            }
        });
    }

    private void initSdk(boolean applyPermission) {
        sdk.initSdk(activity, new OnInitSdkListener() {
            @Override
            public void initSuccess(String code, String msg) {
                events.add("initSuccess " + msg);
            }

            @Override
            public void initError(String code, String msg) {
                events.add("initError " + code + " " + msg);
            }
        }, applyPermission);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    private void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The sleep gives background threads time to post their results, and idle() then runs
        // those posts on the main looper. Both steps are needed for callbacks that start off the
        // main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked again, so a timeout fails with the events recorded so far in
        // the message.
        assertTrue("no " + what + " in " + events, done.getAsBoolean());
    }

    private void await(String prefix) throws InterruptedException {
        // A prefix match, so "initSuccess" matches "initSuccess <message>" whatever the message
        // is.
        waitUntil(prefix, () -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private List<String> pluginCalls() throws ReflectiveOperationException {
        // The core object's class comes from the plugin's loader, so the test cannot cast it and
        // reads its public calls field reflectively. The list is live, so calls made later also
        // show up in it.
        Object core = ZenroTorCore.getInstance().core;
        return (List<String>) core.getClass().getField("calls").get(core);
    }

    @Test
    public void initLoadsThePluginFromTheExtractedFileOnce() throws Exception {
        initSdk(false);
        // A second call made before the first finishes must not start another load: only one
        // initSuccess is counted at the end.
        initSdk(false);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在初始化，请稍候…", shadowOf(dialog).getMessage().toString());
        await("initSuccess");
        assertFalse(dialog.isShowing());
        Object core = ZenroTorCore.getInstance().core;
        File extracted = new File(activity.getExternalFilesDir(""), "huosdkv8/zenrotor.apk");
        // The class's code source must be the apk extracted under external files/huosdkv8, which
        // shows the core came from that file.
        assertEquals(extracted.getAbsolutePath(), core.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
        try {
            // The host's own loader must not find the core class, so the core can only have come
            // through the plugin loader.
            Class.forName(ZenroTorCore.CORE_CLASS);
            fail("the plugin is on the host's class path");
        } catch (ClassNotFoundException expected) {
        }
        // Once init has succeeded, calling it again keeps the same core and reports nothing new.
        initSdk(false);
        idle();
        assertSame(core, ZenroTorCore.getInstance().core);
        assertEquals(1, count("initSuccess"));
    }

    @Test
    public void aPluginThatCannotBeExtractedGivesInitErrorAndNoLogin() throws Exception {
        // A plain file named huosdkv8 takes the place of the directory, so the apk cannot be
        // extracted into huosdkv8/zenrotor.apk.
        new File(activity.getExternalFilesDir(""), "huosdkv8").createNewFile();
        initSdk(false);
        await("initError");
        assertEquals("initError -1 插件加载失败，请重试", events.get(0));
        // After a failed init, showLogin only shows a toast and produces no login event.
        sdk.showLogin(false);
        assertEquals("初始化未完成，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLauncherActivityStartedAgainOnTopOfTheGameFinishes() throws Exception {
        initOk();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Activity> again = Robolectric.buildActivity(Activity.class, launcher);
        // Not being task root means the launcher intent landed on top of the running game. After
        // init, such an activity is finished during create, and the one left as task root below is
        // not.
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
        assertFalse(Robolectric.buildActivity(Activity.class, launcher).create().get().isFinishing());
    }

    private void initOk() throws InterruptedException {
        // Clearing first makes events[0] the initSuccess line, which is why later tests index
        // their own events from 1.
        events.clear();
        initSdk(false);
        await("initSuccess");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the permission prompt that init opened, every permission with result. */
    private void answerPermissions(int result) {
        // This takes the intent that init started, the permission prompt, off the queue.
        Intent asked = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Building PermissionActivity from that intent makes it issue the permission request
        // itself, and the request is read back on the next line.
        Activity prompt = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, asked).setup().get();
        String[] permissions = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // This drops one more started intent, if any, so later checks of the queue start empty.
        shadowOf(activity.getApplication()).getNextStartedActivity();
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        prompt.onRequestPermissionsResult(1, permissions, results);
    }

    @Test
    public void grantedPermissionsLeadToStartUp() throws Exception {
        // With all three permissions granted up front, init succeeds without starting any prompt
        // activity.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        initSdk(true);
        await("initSuccess");
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsAreRememberedAndStartUpGoesOn() throws Exception {
        initSdk(true);
        // The prompt is started asynchronously, so the test waits for it to be queued first.
        waitUntil("permission prompt", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // The first denial is remembered as deniedPermission in the default SPUtils file. A second
        // prompt then follows.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(SPUtils.getInstance().getBoolean("deniedPermission", false));
        // Denying the second prompt shows the gallery toast and stores isRefuseImagePermission in
        // huo_sdk_sp, and init still succeeds.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("为避免账号丢失，账号将保存到图库，需要授予图库访问权限。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSharedPreferences("huo_sdk_sp", 0).getBoolean("isRefuseImagePermission", false));
        await("initSuccess");
        sdk.setHasInitSdk(false);
        events.clear();
        // With both refusals stored, a new init with permissions on opens no prompt.
        initSdk(true);
        await("initSuccess");
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginQuickLoginAndItsError() throws Exception {
        initOk();
        // showLogin(true) asks for quick login. With no account yet, it fails with 1001. After an
        // ordinary login as guest1, the same quick login succeeds as guest1.
        sdk.showLogin(true);
        await("loginError");
        assertEquals("loginError 1001 no account for quick login", events.get(1));
        sdk.showLogin(false);
        await("loginSuccess");
        sdk.showLogin(true);
        idle();
        assertEquals(Arrays.asList("loginSuccess guest1", "loginSuccess guest1"), events.subList(2, 4));
    }

    @Test
    public void logoutAndSwitchAccountRemoveTheFloat() throws Exception {
        initOk();
        sdk.addLogoutListener(new OnLogoutListener() {
            @Override
            public void logoutSuccess(int type, String code, String msg) {
                events.add("logoutSuccess " + type + " " + msg);
            }

            @Override
            public void logoutError(int type, String code, String msg) {
                events.add("logoutError " + type + " " + msg);
            }
        });
        // Logout before any login fails with type 1. After a login it succeeds with type 1.
        // switchAccount logs out with type 2 and then logs in again as a new guest, guest2.
        sdk.logout();
        await("logoutError");
        sdk.showLogin(false);
        await("loginSuccess");
        sdk.logout();
        await("logoutSuccess");
        sdk.switchAccount();
        await("logoutSuccess 2");
        idle();
        assertEquals(Arrays.asList("logoutError 1 not logged in", "loginSuccess guest1", "logoutSuccess 1 logout success",
                "logoutSuccess 2 switch account", "loginSuccess guest2"), events.subList(1, 6));
        // The count covers every removeFloatView the plugin received since init in this test,
        // across logout and switchAccount.
        assertEquals(6, pluginCalls().stream().filter("removeFloatView"::equals).count());
    }

    @Test
    public void roleInfoIsSubmittedOrRefused() throws Exception {
        initOk();
        SubmitRoleInfoCallBack callBack = new SubmitRoleInfoCallBack() {
            @Override
            public void submitSuccess() {
                events.add("submitSuccess");
            }

            @Override
            public void submitFail(String msg) {
                events.add("submitFail " + msg);
            }
        };
        RoleInfo role = new RoleInfo();
        // An empty RoleInfo is refused with "role_id is missing". After role_id and role_name are
        // set, the plugin receives "setRole r1 Hero".
        sdk.setRole(role, callBack);
        await("submitFail role_id is missing");
        role.role_id = "r1";
        role.role_name = "Hero";
        sdk.setRole(role, callBack);
        await("submitSuccess");
        assertTrue(pluginCalls().contains("setRole r1 Hero"));
    }

    @Test
    public void payAnswersUnpaidUnlessATestSetsPaid() throws Exception {
        initOk();
        OnPaymentListener listener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
                events.add("paymentSuccess " + info.msg);
            }

            @Override
            public void paymentError(PaymentErrorMsg msg) {
                events.add("paymentError " + msg.code + " " + msg.msg);
            }
        };
        CustomPayParam order = new CustomPayParam();
        order.cp_order_id = "o1";
        order.product_price = 6f;
        // The test logs in first. The plugin then answers with code 1005 and the order id and
        // price; the price 6f prints as 6.0.
        sdk.showLogin(false);
        sdk.showPay(order, listener);
        await("paymentError 1005 unpaid o1 6.0");
        // paid is a static field of the plugin core class, hence set(null, …). The finally block
        // sets it back so later code in that class sees it unpaid again.
        ZenroTorCore.getInstance().core.getClass().getField("paid").set(null, true);
        try {
            sdk.showPay(order, listener);
            await("paymentSuccess paid o1 6.0");
        } finally {
            ZenroTorCore.getInstance().core.getClass().getField("paid").set(null, false);
        }
    }

    @Test
    public void floatOrientationAndUserCentreReachThePlugin() throws Exception {
        // Both values are set before init and still reach the plugin first, in the order
        // orientation then position.
        sdk.setFloatInitXY(10, 20);
        sdk.setScreenOrientation(1);
        initOk();
        sdk.showFloatView();
        sdk.openUcenter();
        // Running the looper here lets anything the two calls above posted run before
        // removeFloatView is recorded, so the expected order holds.
        idle();
        sdk.removeFloatView();
        assertEquals(Arrays.asList("setScreenOrientation 1", "setFloatInitXY 10,20", "showFloatView", "openUcenter null",
                "removeFloatView"), pluginCalls());
    }

    @Test
    public void exitGameAndRecycle() throws Exception {
        initOk();
        sdk.exitGame();
        boolean[] ran = {false};
        // The task is queued but never runs: ran[0] is still false after idle, so recycle drops
        // pending main-thread work before exiting.
        sdk.runMainThread(() -> ran[0] = true);
        // This turns System.exit into a SecurityException the test can catch. The empty
        // checkPermission allows everything else, including removing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            sdk.recycle();
            fail("recycle returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        idle();
        assertFalse(ran[0]);
        assertEquals(Arrays.asList("exitGame", "removeFloatView", "recycle"), pluginCalls().subList(2, 5));
    }

    @Test
    public void tapTapAuthorisationLogsIn() throws Exception {
        // Storing a client id in the TapClientId preferences file before init makes init set up
        // TapTap. authorize then logs in as "tap_" plus the openId.
        activity.getSharedPreferences("TapClientId", 0).edit().putString("TapClientId", "tap-1").commit();
        initOk();
        TapLoginHelper.authorize("u1", "Tom");
        await("loginSuccess tap_u1");
    }

    @Test
    public void withoutTapClientIdTapTapIsNotSetUp() throws Exception {
        List<String> seen = new ArrayList<>();
        // This callback is registered before init. Because exactly one result reaches it and no
        // login event appears, init without a client id did not replace it.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken currentToken) {
                seen.add("success");
            }

            @Override
            public void onLoginError(AccountGlobalError error) {
                seen.add("error");
            }

            @Override
            public void onLoginCancel() {
            }
        });
        initOk();
        TapLoginHelper.authorize("u1", "Tom");
        idle();
        assertEquals(1, seen.size());
        assertEquals(0, count("login"));
    }

    @Test
    public void thirdPartyLoginByEnabledTypeOnly() throws Exception {
        initOk();
        // A second manager made through the private constructor, with initSharedSdk never called,
        // must neither throw nor add events.
        java.lang.reflect.Constructor<InnerSdkManager> constructor = InnerSdkManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        InnerSdkManager beforeInitSharedSdk = constructor.newInstance();
        beforeInitSharedSdk.initThirdType("1");
        beforeInitSharedSdk.loginByThirdType(1);
        sdk.initSharedSdk();
        // The enabled types are a comma-separated list. Type 3 is left out to produce the 2001
        // error, and platform 2 has no sign-in, which produces 2002.
        sdk.initThirdType("1,2");
        ThirdSignIn.signIn(1, "qq123");
        sdk.loginByThirdType(1);
        sdk.loginByThirdType(3);
        sdk.loginByThirdType(2);
        idle();
        assertEquals(Arrays.asList("loginSuccess third1_qq123", "loginError 2001 third login type 3 is off",
                "loginError 2002 sign-in refused for platform 2"), events.subList(1, 4));
    }

    @Test
    public void oaidIsReadWithTheDownloadedCert() throws Exception {
        int[] hits = {0};
        // Port 0 lets the system pick a free port. The handler counts requests and serves a PEM
        // only at the cert path, answering 404 for anything else.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits[0]++;
            byte[] pem = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n".getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/com.zenrotor.dl/com.zenrotor.dl.cert.pem");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? pem.length : -1);
            exchange.getResponseBody().write(found ? pem : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The first init looks under missing/, gets a 404 and stores no OAID. The sleep gives
            // any late write time to appear.
            SdkConfig.certServer = base + "missing/";
            initOk();
            waitUntil("cert request", () -> hits[0] > 0);
            Thread.sleep(100);
            assertEquals("", LocalApi.getInstance().getOaid());
            // With the right base, init downloads the cert into files and reads the OAID. Its
            // length, 36, is that of a UUID string: 32 hex digits plus 4 hyphens.
            SdkConfig.certServer = base;
            sdk.setHasInitSdk(false);
            initOk();
            waitUntil("OAID", () -> !LocalApi.getInstance().getOaid().isEmpty());
            String oaid = LocalApi.getInstance().getOaid();
            assertEquals(36, oaid.length());
            assertTrue(new File(activity.getFilesDir(), "com.zenrotor.dl.cert.pem").isFile());
            // The third init makes no new request (hits stays at 2) because the cert file already
            // exists, and the OAID is unchanged.
            sdk.setHasInitSdk(false);
            initOk();
            Thread.sleep(100);
            assertEquals(2, hits[0]);
            assertEquals(oaid, LocalApi.getInstance().getOaid());
        } finally {
            server.stop(0);
            // certServer is static, so it is reset for any test that runs later.
            SdkConfig.certServer = "";
        }
    }

    private void send(int what, int arg1, Object obj) {
        // Builds a message carrying what, arg1, arg2 = 0 and obj, and sends it to the manager's
        // main handler.
        sdk.mainHandler.sendMessage(Message.obtain(sdk.mainHandler, what, arg1, 0, obj));
    }

    @Test
    public void updateDialogFollowsTheUpdaterMessages() throws Exception {
        initOk();
        send(InnerSdkManager.SDK_DOWN_UPDATE_DESC, 0, "1、新功能");
        Thread updater = new Thread(() -> {
            Thread self = Thread.currentThread();
            // The thread takes its own monitor before sending, so the handler cannot notify it
            // until wait() has released that monitor, and the wakeup cannot be lost.
            synchronized (self) {
                send(InnerSdkManager.SDK_UPDATE, 0, self);
                try {
                    self.wait();
                } catch (InterruptedException ignored) {
                }
            }
        });
        updater.start();
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1、新功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        updater.join(5000);
        assertFalse(updater.isAlive());
        assertTrue(sdk.toDown);
        // The total size 2048 and the progress 512 travel in arg1: 512 * 100 / 2048 = 25 percent.
        send(InnerSdkManager.SDK_DOWN_ALL_SIZE, 2048, null);
        send(InnerSdkManager.SDK_DOWN_PROGRESS, 512, null);
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(25, progress.getProgress());
        send(InnerSdkManager.SDK_DOWN_SUCCESS, 0, null);
        idle();
        assertFalse(progress.isShowing());
        send(InnerSdkManager.SDK_DOWN_FAIL, 0, null);
        idle();
        assertEquals("更新失败，下次启动时再更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpUtilsSumsSizesAndDownloads() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // a.apk reports 2048 bytes and any other path 1000; gone.apk gets a 404. A HEAD
            // request gets only the Content-Length header.
            int size = exchange.getRequestURI().getPath().equals("/a.apk") ? 2048 : 1000;
            boolean found = !exchange.getRequestURI().getPath().equals("/gone.apk");
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
            // Passing -1 as the length means no response body is sent.
            exchange.sendResponseHeaders(found ? 200 : 404, head || !found ? -1 : size);
            if (found && !head) {
                exchange.getResponseBody().write(new byte[size]);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Map<String, SdkPluginInfo> plugins = new HashMap<>();
            for (String name : new String[]{"a.apk", "b.apk"}) {
                SdkPluginInfo info = new SdkPluginInfo();
                info.setUrl(base + name);
                plugins.put(name, info);
            }
            // 2048 for a.apk plus 1000 for b.apk gives 3048. Once one URL answers 404, the total
            // is 0, not the size of the other file.
            assertEquals(3048, HttpUtils.getTotalSize(plugins));
            plugins.get("b.apk").setUrl(base + "gone.apk");
            assertEquals(0, HttpUtils.getTotalSize(plugins));
            File saved = new File(activity.getCacheDir(), "down/a.apk");
            // The download creates the missing down directory and writes all 2048 bytes. A 404
            // makes it return false.
            assertTrue(HttpUtils.downloadFile(base + "a.apk", saved.getPath()));
            assertEquals(2048, saved.length());
            assertFalse(HttpUtils.downloadFile(base + "gone.apk", saved.getPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void proxyServiceForwardsToThePluginService() throws Exception {
        initOk();
        Intent intent = new Intent(activity, DLProxyService.class).putExtra("extra.class", "com.zenrotor.dl.service.PluginService");
        // extra.class names the plugin service the proxy forwards to. startCommand(0, 1) passes
        // startId 1, which is recorded as "onStartCommand 1".
        ServiceController<DLProxyService> controller = Robolectric.buildService(DLProxyService.class, intent).create().startCommand(0, 1);
        DLProxyService service = controller.get();
        assertTrue(service.onBind(intent) instanceof Binder);
        service.onUnbind(intent);
        service.onConfigurationChanged(new Configuration());
        service.onLowMemory();
        controller.destroy();
        // The class is loaded through the same plugin loader the proxy used, so its static calls
        // list is the one the forwarded calls wrote to.
        Class<?> pluginService = DLHostLinkPluginManager.getInstance().getPluginClassLoader().loadClass("com.zenrotor.dl.service.PluginService");
        assertEquals(Arrays.asList("onStartCommand 1", "onBind", "onUnbind", "onConfigurationChanged", "onLowMemory", "onDestroy"),
                pluginService.getField("calls").get(null));
    }

    @Test
    public void pluginUtilLoadsTheTestPlugin() throws Exception {
        // load places testplugin-debug.apk under files and returns a loader whose classes are
        // defined from that file.
        ClassLoader loader = PluginUtil.load(activity.getApplication());
        Class<?> loaded = loader.loadClass("com.zenrotor.dl.dl.internal.DLServiceProxyImpl");
        assertEquals(new File(activity.getFilesDir(), "testplugin-debug.apk").getAbsolutePath(),
                loaded.getProtectionDomain().getCodeSource().getLocation().getPath());
    }
}
