/*
 * Exercises the SDK's dialogs and overlay through LdSdkManger the way a game calls them, under
 * Robolectric with the TestEnv server. Every callback appends to got, so each test asserts the
 * whole sequence of results. click idles the main looper so that work posted by a click runs
 * before the next assertion, and nextPage pops the next page the activity launched. init must
 * finish before views that need server data, such as real-name entry and the exit gift.
 */
package com.ld.sdk.account.ui.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ld.sdk.LdInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.TestEnv;
import com.ld.sdk.UserAccountMgr;
import com.ld.sdk.common.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK's front as the game drives it: consent, real name, exit, update prompt, float view. */
@RunWith(RobolectricTestRunner.class)
public class FrontTest {
    private Activity activity;
    /**
     * Collects callback values in arrival order. JUnit creates a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View view(Dialog dialog, String id) {
        // Views are looked up by resource name through ResUtil, so ids are passed as strings.
        return dialog.findViewById(ResUtil.getResId(activity, "id", id));
    }

    private void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextPage() {
        // Each call takes the oldest started activity not yet read, so repeated calls return pages
        // in launch order.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void init() throws Exception {
        LdInfo info = new LdInfo();
        info.gameId = TestEnv.GAME;
        info.appSecret = TestEnv.SECRET;
        LdSdkManger.getInstance().init(activity, info, new com.ld.sdk.account.api.InitCallBack() {
            public void onSuccess() { got.add("init"); }
            public void onFail(String msg) { got.add(msg); }
        });
        // Waits for onSuccess only; a failure just adds its message to got.
        TestEnv.await(() -> got.contains("init"));
    }

    @Test
    public void consent() {
        LdSdkManger.getInstance().checkUserEmpower(activity, "https://list.example/", got::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = (TextView) view(dialog, "content_view");
        Spanned text = (Spanned) content.getText();
        // Clicking every span in order opens the passed list URL first, then two agreement pages
        // on the test server.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(content);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        String base = TestEnv.server.url();
        assertEquals(List.of("https://list.example/", base + "agreement/35", base + "agreement/33"),
                List.of(nextPage(), nextPage(), nextPage()));
        click(dialog, "confirm_btn");
        assertEquals(List.of(true), got);
        assertTrue(UserAccountMgr.getInstance().isEmpowered(activity));
        // With consent stored, the check answers true at once and the latest dialog stays the old
        // one.
        LdSdkManger.getInstance().checkUserEmpower(activity, null, got::add);
        assertEquals(List.of(true, true), got);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        UserAccountMgr.getInstance().setEmpowered(activity, false);
        LdSdkManger.getInstance().checkUserEmpower(activity, null, got::add);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel does not refuse at once: it reveals a second confirm layout. Only more_cancel
        // reports false, closes the dialog and leaves consent unset.
        click(dialog, "cancel_btn");
        assertEquals(View.VISIBLE, view(dialog, "confirm_layout").getVisibility());
        click(dialog, "more_cancel_btn");
        assertEquals(List.of(true, true, false), got);
        assertTrue(!dialog.isShowing() && !UserAccountMgr.getInstance().isEmpowered(activity));
    }

    @Test
    public void realName() throws Exception {
        init();
        TestEnv.login("verify_user", "abc12345");
        com.ld.sdk.account.api.VerifyIdCardListener listener = (code, birthday, adult) -> got.add(code + " " + birthday + " " + adult);
        LdSdkManger.getInstance().verifyIdCard(true, listener);
        // Passing true hides the close image, so that dialog cannot be dismissed.
        assertEquals(View.GONE, view(ShadowDialog.getLatestDialog(), "close_dialog_img").getVisibility());
        LdSdkManger.getInstance().verifyIdCard(false, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(dialog, "close_dialog_img").getVisibility());
        ((EditText) view(dialog, "ld_login_account_verify_name")).setText("张三");
        ((EditText) view(dialog, "ld_login_account_verify_id_card")).setText("11010519491231002X");
        click(dialog, "ld_login_account_verify_submit");
        // Waits for a result beyond init's entry. The listener reports code 1, the card's birth
        // date 1949-12-31 and the adult flag.
        TestEnv.await(() -> !got.isEmpty() && !got.get(got.size() - 1).equals("init"));
        assertEquals("1 1949-12-31 true", got.get(1));
        assertTrue(!dialog.isShowing());
        LdSdkManger.getInstance().verifyIdCard(false, listener);
        // Once verified, a further call reports the stored values straight away, since the list is
        // checked without waiting.
        assertEquals(List.of("init", "1 1949-12-31 true", "1 1949-12-31 true"), got);
    }

    @Test
    public void exit() throws Exception {
        com.ld.sdk.account.api.ExitCallBack callBack = (code, desc) -> got.add(code);
        LdSdkManger.getInstance().showExitView(activity, callBack);
        // The exit button reports 0. In the second dialog, the download button opens the download
        // page and closing reports 1.
        click(ShadowDialog.getLatestDialog(), "exit");
        LdSdkManger.getInstance().showExitView(activity, callBack);
        click(ShadowDialog.getLatestDialog(), "download_app");
        assertTrue(nextPage().endsWith("/download"));
        click(ShadowDialog.getLatestDialog(), "kkk_dialog_close");
        assertEquals(List.of(0, 1), got);

        // With this marker file present and gift 77 configured, the exit view shows the gift and
        // its QR layout instead of the plain exit hint.
        File marker = new File(Environment.getExternalStorageDirectory(), "ld_sdk/full_feature");
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        TestEnv.server.setInitData(TestEnv.GAME, 0, 0, 0, 0, 77);
        TestEnv.server.addGift(77, 5, "星云礼包", "钻石x100", 10);
        init();
        LdSdkManger.getInstance().showExitView(activity, callBack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) view(dialog, "title_tv");
        // The title loads asynchronously and joins the gift's name and content with a full-width
        // colon.
        TestEnv.await(() -> title.getText().toString().equals("星云礼包：钻石x100"));
        assertEquals(View.VISIBLE, view(dialog, "qrcode_layout").getVisibility());
        assertEquals(View.GONE, view(dialog, "exit_hint").getVisibility());
        TestEnv.server.setInitData(TestEnv.GAME, 0, 0, 0, 0, 0);
    }

    /** The game center's provider, answering for any package. */
    public static class GameCenter extends ContentProvider {
        /**
         * Every method is a stub; the provider only needs to exist under the registered authority
         * for UpdateTipDialog to change its message.
         */
        public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void updatePrompt() {
        UpdateTipDialog dialog = new UpdateTipDialog(activity);
        dialog.show();
        // With no provider registered, the prompt targets the assistant, and confirming opens its
        // download page and dismisses the dialog.
        assertEquals("请更新星云助手后重新登录", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        assertTrue(nextPage().endsWith("/download/assistant"));
        assertTrue(!dialog.isShowing());
        // The message is fixed when the dialog is built, since it is read before show. A dialog
        // created after registration therefore picks the game-center text and page.
        Robolectric.setupContentProvider(GameCenter.class, "com.android.flysilkworm.app.shared");
        dialog = new UpdateTipDialog(activity);
        assertEquals("请更新星云游戏中心后重新登录", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        assertTrue(nextPage().endsWith("/download/gamecenter"));
    }

    @Test
    public void floatView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        LdSdkManger.getInstance().showFloatView(activity);
        // The float view is appended as the last child of the content view.
        View floatView = content.getChildAt(before);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        LdSdkManger.getInstance().hideFlowView(activity);
        assertEquals(View.GONE, floatView.getVisibility());
        LdSdkManger.getInstance().showFloatView(activity);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // Showing the view again reuses the same one, so the count has grown by only one.
        assertEquals(before + 1, content.getChildCount());
        LdSdkManger.getInstance().DoRelease(activity);
        // DoRelease removes the float view from the content view again.
        assertEquals(before, content.getChildCount());
    }
}
