/*
 * Drives LoginWindow in Robolectric by typing into and clicking its real views, found by resource
 * name, while TestEnv.server answers the account requests. setUp resets TestEnv and the agreement
 * flag, and waits for AccountMgr.init before it builds the host Activity. open shows a new window,
 * stores it as dialog and lets its callback set code and session, which loggedIn polls. view, text
 * and type all read that dialog, so each needs an open first.
 */
package com.ld.sdk.account.ui.stackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ld.sdk.TestEnv;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.account.api.AccountFileSystem;
import com.ld.sdk.account.api.AccountMgr;
import com.ld.sdk.account.entry.info.Session;
import com.ld.sdk.common.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login window as the game's player meets it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginWindowTest {
    Activity activity;
    Dialog dialog;
    /**
     * Result code of the current window's callback. open resets it to 0 so that loggedIn waits for
     * this window's answer. These tests take 1000 as a successful login.
     */
    int code;
    Session session;

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp(null);
        // Each test starts with the agreement not yet accepted. login meets the agreement prompt
        // on its first click, while register and findPassword tick agreement_layout themselves.
        UserAccountMgr.getInstance().setLoginAgreementChecked(false);
        // A lambda cannot assign a local, so init's code goes into a one-element array, and await
        // polls until it turns non-zero.
        int[] init = {0};
        AccountMgr.getInstance().init(TestEnv.app(), TestEnv.initInfo(TestEnv.SECRET), (c, d) -> init[0] = c);
        TestEnv.await(() -> init[0] != 0);
        activity = Robolectric.setupActivity(Activity.class);
    }

    void open() {
        code = 0;
        new LoginWindow(activity, (c, msg, s) -> {
            code = c;
            session = s;
        }).show();
        dialog = ShadowDialog.getLatestDialog();
    }

    View view(String id) {
        return dialog.findViewById(ResUtil.getResId(activity, "id", id));
    }

    String text(String id) {
        return ((EditText) view(id)).getText().toString();
    }

    void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void toast(String text) throws Exception {
        TestEnv.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void loggedIn(String name) throws Exception {
        TestEnv.await(() -> code != 0);
        assertEquals(1000, code);
        assertEquals(name, session.userName);
        assertFalse(dialog.isShowing());
    }

    /** Account login, its errors, the agreement prompt, the eye, saved accounts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void login() throws Exception {
        TestEnv.server.addAccount("lwplayer", "abc12345", "");
        open();
        // the window is as wide as the SDK's exit dialog: 85 % of 720 px
        ShadowLooper.idleMainLooper();
        // The qualifiers give 360 dp at xhdpi, which is two pixels per dp, so the screen is 720 px
        // and 0.85 × 720 = 612. The looper is idled first so that layout has run before the width
        // is read.
        assertEquals(612, dialog.findViewById(android.R.id.content).getWidth());
        type("login_account_username", "lwplayer");
        type("login_account_password", "wrong123");
        view("login_account_login").performClick();
        // With the agreement unaccepted, the first login click raises this prompt. Its positive
        // button lets the wrong-password request go to the server, and the window stays open after
        // the refusal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("账号或密码错误");
        assertTrue(dialog.isShowing());

        type("login_account_password", "");
        ((EditText) view("login_account_password")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This is asserted with no await, so an empty password submitted by the keyboard's Done
        // action must be caught locally, before any request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type("login_account_password", "abc12345");
        view("see_pwd_img").performClick();
        assertFalse(((EditText) view("login_account_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        view("see_pwd_img").performClick();
        assertTrue(((EditText) view("login_account_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        view("login_account_login").performClick();
        loggedIn("lwplayer");
        // A successful login puts the account first in the saved list that the dropdown below
        // shows.
        assertEquals("lwplayer", AccountFileSystem.getInstance().getUserAccountList(activity).get(0).username);

        String uid = session.sessionId;
        open();
        type("login_account_username", "someone");
        // Picking the saved entry must overwrite the name typed just before it, and the password
        // field then shows six asterisks instead of the stored password.
        view("login_account_select_chick").performClick();
        ListView list = (ListView) view("account_list_view");
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("lwplayer", text("login_account_username"));
        assertEquals("******", text("login_account_password"));
        view("login_account_login").performClick();
        loggedIn("lwplayer");
        // Logging in again from the saved entry yields the same sessionId as the first login.
        assertEquals(uid, session.sessionId);
    }

    /** Register from the login window; a weak password is refused. */
    @Test
    public void register() throws Exception {
        open();
        view("login_register").performClick();
        type("register_account_username", "lwnewbie");
        type("register_account_password", "abcdefgh");
        type("register_confirm_account_password", "abcdefgh");
        view("agreement_layout").performClick();
        view("register_account_register").performClick();
        // Eight letters with no digit are refused at once, with no await and before any request.
        // abc12345 then passes the same rule.
        assertEquals("密码8-20个字符，必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        type("register_account_password", "abc12345");
        type("register_confirm_account_password", "abc12345");
        view("register_account_register").performClick();
        toast("注册成功");
        assertEquals("lwnewbie", text("login_account_username"));
    }

    /** Find password by SMS code, then log in with the new one. */
    @Test
    public void findPassword() throws Exception {
        TestEnv.server.addAccount("lwfinder", "old12345", "13912340071");
        open();
        view("login_get_code").performClick();
        type("find_pwd_phone", "13912340071");
        view("find_pwd_get_code").performClick();
        toast("验证码已发送");
        // smsCode reads back the code TestEnv.server issued for that phone.
        type("find_pwd_code", TestEnv.server.smsCode("13912340071"));
        type("find_pwd_password", "new12345");
        view("find_pwd_submit").performClick();
        toast("密码已修改，请登录");
        assertEquals("13912340071", text("login_account_username"));
        type("login_account_password", "new12345");
        // setUp left the agreement unaccepted, so it is ticked here so that the login goes through
        // without the prompt.
        view("agreement_layout").performClick();
        view("login_account_login").performClick();
        loggedIn("lwfinder");
    }
}
