/*
 * Shared test plumbing. setUp starts one server per JVM, rewrites the app's manifest meta-data and
 * clears the AccountMgr singleton. await pumps the Robolectric main looper so SDK callbacks run.
 * login chains init, register and login through the real AccountMgr and returns the session; tests
 * call setUp before anything that reads the meta-data or AccountMgr.
 */
package com.ld.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.AccountInfo;
import com.ld.sdk.account.entry.info.InitInfo;
import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.entry.info.Session;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ldserver.SdkServer;

/**
 * The stand-in server, pointed at by the app's meta-data, and a fresh AccountMgr for each test.
 */
public class TestEnv {
    public static final String GAME = "100";
    public static final String SECRET = "test-secret";
    public static SdkServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the SDK at url and drops the AccountMgr of an earlier test. */
    public static void setUp(String url) throws Exception {
        // Started once and kept in a static, so accounts registered by earlier tests still exist.
        if (server == null) {
            server = SdkServer.start();
            server.addGame(GAME, SECRET);
        }
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        // A fresh Bundle drops meta-data, such as game and channel ids, that an earlier test
        // added.
        info.metaData = new Bundle();
        info.metaData.putString("LD_SDK_SERVER", url == null ? server.url() : url);
        // Nulls the singleton field so the next getInstance can't return an earlier test's
        // manager.
        Field instance = AccountMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until done, for at most 10 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s cap; idling between checks runs callbacks posted to
        // the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static InitInfo initInfo(String secret) {
        InitInfo info = new InitInfo();
        info.gameId = GAME;
        info.channel = "1";
        info.sunChannel = "2";
        info.appSecret = secret;
        info.isAutoInit = true;
        return info;
    }

    /** Inits, registers the name (the server answers once for a taken name) and logs it in. */
    public static Session login(String name, String password) throws Exception {
        int[] code = {0};
        AccountMgr.getInstance().init(app(), initInfo(SECRET), (c, d) -> code[0] = c);
        await(() -> code[0] != 0);
        AccountInfo account = new AccountInfo();
        account.userName = name;
        account.password = password;
        account.confirmNewPwd = password;
        code[0] = 0;
        AccountMgr.getInstance().registerAccount(account, (c, d) -> code[0] = c);
        // The register result isn't checked, so a name taken by an earlier test still goes on to
        // log in.
        await(() -> code[0] != 0);
        Session[] session = new Session[1];
        LoginInfo info = new LoginInfo();
        info.loginmode = "username";
        info.username = name;
        info.password = password;
        // A failed login stores an empty Session so the wait still ends; callers then see its
        // fields unset.
        AccountMgr.getInstance().login(info, (c, d, s) -> session[0] = c == 1000 ? s : new Session());
        await(() -> session[0] != null);
        return session[0];
    }
}
