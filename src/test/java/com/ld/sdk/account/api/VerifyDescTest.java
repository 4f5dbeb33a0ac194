/*
 * Checks VerifyDesc's input rules, where no server call is involved. The checks that return
 * strings give an empty string when the input passes and a message otherwise, while the boolean
 * password and nickname checks report a failure through a toast. checkLogin applies these rules by
 * login mode: on a failure it returns false and hands the message to the listener, with code 1004
 * in the cases checked here.
 */
package com.ld.sdk.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ld.sdk.account.entry.info.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyDescTest {

    @Test
    public void phoneChecks() {
        assertEquals("", VerifyDesc.phoneValidation("13812345678"));
        assertEquals("手机号不能为空", VerifyDesc.phoneValidation(""));
        // A number starting with 12 is rejected, while one starting with 13 passes.
        assertEquals("手机号格式错误", VerifyDesc.phoneValidation("12812345678"));
        assertEquals("验证码不能为空", VerifyDesc.phoneAndCodeValidation("13812345678", ""));
        // Passwords must be 8 to 20 characters, and short has five.
        assertEquals("密码需为8-20位", VerifyDesc.phoneAndCodePasswordValidation("13812345678", "short", "1234"));
        assertEquals("", VerifyDesc.phoneAndCodePasswordValidation("13812345678", "longenough", "1234"));
    }

    @Test
    public void passwordAndNicknameChecks() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(VerifyDesc.passwordValidation(context, "abcd1234", "abcd1234"));
        // The mismatch is reported first; a matching pair that is too short gets the length
        // message.
        assertFalse(VerifyDesc.passwordValidation(context, "abcd1234", "abcd12345"));
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(VerifyDesc.passwordValidation(context, "abc", "abc"));
        assertEquals("密码需为8-20位", ShadowToast.getTextOfLatestToast());
        assertTrue(VerifyDesc.nickNameValidation(context, "玩家一号"));
        // A space makes a nickname invalid, the same rule the manager's update enforces.
        assertFalse(VerifyDesc.nickNameValidation(context, "a b"));
        assertFalse(VerifyDesc.nickNameValidation(context, ""));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("账号不能为纯数字", VerifyDesc.accountRegister("123456", "abcd1234", "abcd1234"));
        assertEquals("", VerifyDesc.accountRegister("player1", "abcd1234", "abcd1234"));
    }

    @Test
    public void idCardChecks() {
        // The two cards differ only in their last character: X passes and 1 fails. Month 13 in the
        // birth date fails on the birthday instead.
        assertEquals("", VerifyDesc.verifyIdCard("11010519491231002X", "张三"));
        assertEquals("身份证无效，不是合法的身份证号码", VerifyDesc.verifyIdCard("110105194912310021", "张三"));
        assertEquals("身份证生日无效", VerifyDesc.verifyIdCard("110105194913310021", "张三"));
        // A one-character name is rejected, while a name with a middle dot is accepted.
        assertEquals("姓名格式错误", VerifyDesc.verifyIdCard("11010519491231002X", "张"));
        assertEquals("", VerifyDesc.verifyIdCard("11010519491231002X", "阿·布"));
        assertEquals("身份证号码不能为空", VerifyDesc.verifyIdCard("", "张三"));
        // Taiwan, Hong Kong and Macau cards
        assertEquals("", VerifyDesc.verifyIdCard("A123456789", "张三"));
        assertEquals("台湾身份证号码无效", VerifyDesc.verifyIdCard("A123456788", "张三"));
        // The check digit in brackets decides the result: 3 passes and 4 fails.
        assertEquals("", VerifyDesc.verifyIdCard("A123456(3)", "张三"));
        assertEquals("香港身份证号码无效", VerifyDesc.verifyIdCard("A123456(4)", "张三"));
        assertEquals("", VerifyDesc.verifyIdCard("1234567(8)", "张三"));
    }

    @Test
    public void loginChecks() {
        String[] seen = new String[1];
        LoginInfo info = new LoginInfo();
        info.loginmode = "phone";
        info.phone = "13812345678";
        // Phone mode with no code fails, and the listener sees 1004 followed by the message.
        assertFalse(VerifyDesc.checkLogin(info, (code, desc, s) -> seen[0] = code + desc));
        assertEquals("1004验证码不能为空", seen[0]);
        info.loginmode = "username";
        info.username = "player01";
        info.password = "short";
        assertFalse(VerifyDesc.checkLogin(info, (code, desc, s) -> seen[0] = code + desc));
        assertEquals("1004密码需为8-20位", seen[0]);
        // With isAccountReg set, the all-digit rule applies to the user name.
        info.username = "12345678";
        info.isAccountReg = true;
        assertFalse(VerifyDesc.checkLogin(info, (code, desc, s) -> seen[0] = desc));
        assertEquals("账号不能为纯数字", seen[0]);
        info.username = "play1";
        info.password = "password1";
        assertFalse(VerifyDesc.checkLogin(info, (code, desc, s) -> seen[0] = desc));
        // play1 has five characters, below the 6 to 20 range; play01 has six and passes.
        assertEquals("账号需为6-20位字符", seen[0]);
        info.username = "play01";
        // A null listener is passed only where the check passes, so no callback is expected there.
        assertTrue(VerifyDesc.checkLogin(info, null));
        info.loginmode = "auto";
        assertTrue(VerifyDesc.checkLogin(info, null));
    }
}
