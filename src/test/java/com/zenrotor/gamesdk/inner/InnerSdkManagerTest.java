package com.zenrotor.gamesdk.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.zenrotor.gamesdk.listener.OnInitSdkListener;
import com.zenrotor.gamesdk.listener.OnLoginListener;
import com.zenrotor.gamesdk.model.LoginErrorMsg;
import com.zenrotor.gamesdk.model.LogincallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InnerSdkManagerTest {
    private final InnerSdkManager sdk = InnerSdkManager.getInstance();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        sdk.setHasInitSdk(false);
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

    /** Runs the main looper until an event starting with prefix has arrived. */
    private void await(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000 && events.stream().noneMatch(e -> e.startsWith(prefix)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + prefix + " in " + events, events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    private List<String> pluginCalls() throws ReflectiveOperationException {
        Object core = ZenroTorCore.getInstance().core;
        return (List<String>) core.getClass().getField("calls").get(core);
    }

    @Test
    public void initLoadsThePluginFromTheExtractedFileOnce() throws Exception {
        initSdk(false);
        initSdk(false);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在初始化，请稍候…", shadowOf(dialog).getMessage().toString());
        await("initSuccess");
        assertFalse(dialog.isShowing());
        Object core = ZenroTorCore.getInstance().core;
        File extracted = new File(activity.getExternalFilesDir(""), "huosdkv8/zenrotor.apk");
        assertEquals(extracted.getAbsolutePath(), core.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
        try {
            Class.forName(ZenroTorCore.CORE_CLASS);
            fail("the plugin is on the host's class path");
        } catch (ClassNotFoundException expected) {
        }
        initSdk(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(core, ZenroTorCore.getInstance().core);
        assertEquals(1, count("initSuccess"));
    }

    @Test
    public void aPluginThatCannotBeExtractedGivesInitErrorAndNoLogin() throws Exception {
        new File(activity.getExternalFilesDir(""), "huosdkv8").createNewFile();
        initSdk(false);
        await("initError");
        assertEquals("initError -1 插件加载失败，请重试", events.get(0));
        sdk.showLogin(false);
        assertEquals("初始化未完成，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLauncherActivityStartedAgainOnTopOfTheGameFinishes() throws Exception {
        initSdk(false);
        await("initSuccess");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.android.controller.ActivityController<Activity> again = Robolectric.buildActivity(Activity.class, launcher);
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
        assertFalse(Robolectric.buildActivity(Activity.class, launcher).create().get().isFinishing());
    }
}
