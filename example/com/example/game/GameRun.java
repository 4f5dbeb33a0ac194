/*
 * Drives GameActivity through a full session under Robolectric. It starts SdkServer, registers the
 * game and one account, and points the SDK at the server by writing LD_SDK_SERVER into the
 * application's meta-data before the activity is built. Each step then acts like a player on the
 * SDK's dialogs and pages, found by resource name in the com.ld.sdk package. After each step it
 * waits on the count of game.received or on the role stored on the server. await does the waiting
 * and keeps draining the main looper, where the SDK's callbacks are posted.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ld.sdk.charge.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import ldserver.SdkServer;

/**
 * Starts the example game under Robolectric against the stand-in server and plays a player's
 * steps, printing each (README, Start): mvn -q test -Dtest=GameRun
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    private GameActivity game;

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.start();
        server.addGame(GameActivity.GAME_ID, GameActivity.SECRET);
        server.addAccount("player001", "abc12345", "");
        // The SDK finds its server in the app's manifest meta-data.
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data has to be in place before setup() below, because the SDK looks up its
        // server when the activity's onCreate inits it.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("LD_SDK_SERVER", server.url());

        step("The game starts; the platform inits the plug-in and the consent dialog opens");
        // setup() runs onCreate through onResume, so the plug-in is inited and the consent dialog
        // is the latest dialog when the next line looks it up.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        step("The player accepts the consent");
        click(ShadowDialog.getLatestDialog(), "confirm_btn");
        // This holds the login back until the first result has reached game.received.
        waitFor(1);

        step("Login: the login window opens; the player logs in as player001 (password abc12345)");
        game.login();
        Dialog window = ShadowDialog.getLatestDialog();
        ((EditText) find(window, "login_account_username")).setText("player001");
        ((EditText) find(window, "login_account_password")).setText("abc12345");
        click(window, "login_account_login");
        // The agreement prompt may or may not be shown, so it is accepted only when it is showing;
        // otherwise login goes on directly.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            step("The player accepts the user agreement prompt");
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // roleData later needs game.userId, which only the login result sets, so the test waits
        // for the second result before going on.
        waitFor(2);
        step("The real-name check opens; the player closes it");
        click(ShadowDialog.getLatestDialog(), "close_dialog_img");

        step("Pay: 6 yuan; the pay page opens; the player pays with Alipay, which answers unpaid");
        game.buy("order-1", 6);
        // Robolectric records startActivity instead of launching, so the recorded intent is taken
        // and ChargeActivity is built from it by hand.
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup content = charge.findViewById(android.R.id.content);
        // Either the page's WebView appears, or a third result already arrived (more than two
        // entries); in the latter case the WebView step is skipped.
        await(() -> content.getChildCount() > 0 || game.received.size() > 2);
        if (content.getChildCount() > 0) {
            System.out.println("  pay page: " + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
            // What the page's "Alipay" button calls: ldsdk.aliPay(order).
            Object bridge = shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("ldsdk");
            // getMethod finds only public methods, and setAccessible is still called in case the
            // bridge's own class is not public, which would otherwise make invoke fail.
            Method aliPay = bridge.getClass().getMethod("aliPay", String.class);
            aliPay.setAccessible(true);
            aliPay.invoke(bridge, "out_trade_no=order-1");
        }
        // The pay outcome is the third result, so the role step waits for it.
        waitFor(3);

        step("Role data: role created (2), then entered the game (3)");
        game.roleData(2, "1");
        // Role data reaches the server asynchronously, so each report is followed by polling. The
        // second await requires level "2", which shows that the type-3 report updated the stored
        // role and not merely that a role exists.
        await(() -> server.role(game.userId, GameActivity.GAME_ID) != null);
        game.roleData(3, "2");
        await(() -> "2".equals(server.role(game.userId, GameActivity.GAME_ID).get("level")));
        System.out.println("  the server holds the role " + server.role(game.userId, GameActivity.GAME_ID));

        step("Exit: the exit dialog opens; the player closes it and plays on");
        game.exit();
        click(ShadowDialog.getLatestDialog(), "kkk_dialog_close");
        // Closing the exit dialog without confirming should leave the activity running, so this
        // prints true.
        System.out.println("  game still running: " + !game.isFinishing());

        step("The player leaves the game: pause, stop, destroy");
        ViewGroup gameContent = game.findViewById(android.R.id.content);
        // Printing the child count before and after destroy shows whether the SDK's float view is
        // removed from the game's content on destroy.
        System.out.println("  float view before: " + gameContent.getChildCount() + " view(s)");
        controller.pause().stop().destroy();
        System.out.println("  float view after destroy: " + gameContent.getChildCount() + " view(s)");
        server.stop();
    }

    private static void step(String text) {
        System.out.println("* " + text);
    }

    private View find(Dialog dialog, String id) {
        // Ids are resolved by name in the com.ld.sdk package, since the SDK's views are not in the
        // game's R class; an unknown name gives id 0, findViewById returns null and the caller's
        // click throws.
        return dialog.findViewById(game.getResources().getIdentifier(id, "id", "com.ld.sdk"));
    }

    private void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
        // Idling the main looper runs the work the click posted, so the next dialog or callback
        // exists before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the game has received n results. */
    private void waitFor(int n) throws InterruptedException {
        await(() -> game.received.size() >= n);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, and drains the main looper each
     * round. The condition is checked once more after the loop so the last round counts; if it
     * still fails, an AssertionError ends the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
