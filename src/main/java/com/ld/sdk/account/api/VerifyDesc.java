/*
 * Checks account input (phone, verification code, password, nickname, real name with ID number,
 * and account name) before login or registration. Each check runs in a fixed order and stops at
 * the first failure, so reordering changes which message the user sees. String-returning methods
 * give an empty string on success and the failing message otherwise. The nickname and password
 * methods show a toast and return a boolean, and checkLogin reports failures through the listener
 * with code 1004. The phone, password and ID number format rules come from Utils.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.text.TextUtils;

import com.ld.sdk.account.entry.info.LoginInfo;
import com.ld.sdk.account.listener.LoginListener;
import com.ld.sdk.account.utils.AccountToastUtils;
import com.ld.sdk.account.utils.Utils;

import java.util.regex.Pattern;

public class VerifyDesc {
	/**
	 * The methods below return their own literal copies of these texts, not these constants, so a
	 * wording change must be made in both places.
	 */
	public static final String INIT_SUCCESS = "初始化成功";
	public static final String INIT_FAILURE = "初始化失败";
	public static final String INIT_PARAMETER_ERROR = "参数错误";
	public static final String PHONE_NUMBER_NULL = "手机号不能为空";
	public static final String PHONE_NUMBER_FORMAT_ERROR = "手机号格式错误";
	public static final String VERIFY_CODE_NULL = "验证码不能为空";
	public static final String LIMIT_LOGIN_USER_NO_BIND_PHONE = "限制登录，用户没有绑定手机";
	public static final String LOGIN_PASSWORD_FORMAT_ERROR = "密码需为8-20位";
	public static final String LOGIN_SUCCESS = "登录成功";
	public static final String ACCOUNT_NUMBER_AND_PASSWORD_NULL = "账号或密码不能为空";
	public static final String ACCOUNT_IS_NUMERIC = "账号不能为纯数字";
	public static final String TWICE_INPUT_PASSWORD_ATYPISM = "两次输入密码不一致";

	public static final String NICK_NAME_FORMAT_ERROR = "昵称不符合规范";
	public static final String NICK_NAME_NULL = "昵称不能为空";

	public static final String REAL_NAME = "姓名不能为空";
	public static final String REAL_NAME_FORMAT_ERROR = "姓名格式错误";
	public static final String CARD_ID_NULL = "身份证号码不能为空";

	// 验证手机号格式
	public static String phoneValidation(String phone) {
		// An empty result means the phone passed; TextUtils.isEmpty treats null the same as "".
		String msg = "";
		if (TextUtils.isEmpty(phone)) {
			msg = "手机号不能为空";
		} else if (!Utils.phoneValidation(phone)) {
			msg = "手机号格式错误";
		}
		return msg;
	}

	// 手机号和验证码注册/快速登录
	public static String phoneAndCodePasswordValidation(String phone, String password, String code) {
		String msg = "";
		if (TextUtils.isEmpty(phone)) {
			msg = "手机号不能为空";
		} else if (TextUtils.isEmpty(code)) {
			msg = "验证码不能为空";
		} else if (!Utils.phoneValidation(phone)) {
			msg = "手机号格式错误";
		} else if (!Utils.passwordValidation(password)) {
			msg = "密码需为8-20位";
		}
		return msg;
	}

	// 手机号验证码登录
	public static String phoneAndCodeValidation(String phone, String code) {
		String msg = "";
		if (TextUtils.isEmpty(phone)) {
			msg = "手机号不能为空";
		} else if (TextUtils.isEmpty(code)) {
			msg = "验证码不能为空";
		} else if (!Utils.phoneValidation(phone)) {
			msg = "手机号格式错误";
		}
		return msg;
	}

	/*
	 * 昵称验证
	 * */
	public static boolean nickNameValidation(Context context, String nickName) {
		boolean valid = false;
		// Needs a non-null nickName; only the exact empty string counts as empty.
		if (nickName.equals("")) {
			valid = false;
			AccountToastUtils.showToast(context, "昵称不能为空");
		} else {
			// Rejects any space, tab, any of / \ : * ? " < > |, or any Unicode "other symbol"
			// (\p{So}) character; for example "ab c" fails on the space.
			if (nickName.contains(" ")
					|| nickName
					.matches(".*[/\\\\:*?\"<>|\t].*")
					|| nickName.matches(".*\\p{So}.*")) {
				valid = false;
				AccountToastUtils.showToast(context, "昵称不符合规范");
			} else {
				valid = true;
			}
		}
		return valid;
	}


	/*
	 * 密码验证
	 * */
	public static boolean passwordValidation(Context context, String password, String passwordTwo) {
		boolean valid = false;
		if (!Utils.passwordValidation(password)) {
			valid = false;
			AccountToastUtils.showToast(context, "密码需为8-20位");
		} else {
			// The second entry is compared only after the first passes the length rule, so a short
			// pair that also differs shows the length message.
			if (!password.equals(passwordTwo)) {
				valid = false;
				AccountToastUtils.showToast(context, "两次输入密码不一致");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/*
	 * 实名信息提交验证
	 * */
	public static String verifyIdCard(String idNo, String realName) {
		String desc;
		//验证姓名是否正确
		if (realName.equals("")) {
			desc = "姓名不能为空";
		} else if (realName.contains("·") || realName.contains("•")) {
			if (realName.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
				//验证身份证号码是否正确
				if (idNo.equals("")) {
					desc = "身份证号码不能为空";
				} else {
					desc = Utils.IDCardValidate(idNo);
					// A result equal to idNo means valid and becomes "". Otherwise the third
					// element of validateIdCard10 replaces it when present, and it also counts as
					// valid when it equals idNo. If that array or its element is null, the message
					// from IDCardValidate is kept.
					if (!desc.equals(idNo)) {
						String[] verifyIdCard = Utils.validateIdCard10(idNo);
						if (verifyIdCard != null && verifyIdCard[2] != null) {
							desc = verifyIdCard[2];
							if (desc.equals(idNo)) {
								desc = "";
							}
						}
					} else {
						desc = "";
					}
				}
			} else {
				desc = "姓名格式错误";
			}
		} else {
			// An undotted name needs two or more Chinese characters, so "李" alone gets the format
			// error.
			if (realName.matches("^[\\u4e00-\\u9fa5]+$") && realName.length() > 1) {
				//验证身份证号码是否正确
				if (idNo.equals("")) {
					desc = "身份证号码不能为空";
				} else {
					desc = Utils.IDCardValidate(idNo);
					if (!desc.equals(idNo)) {
						String[] verifyIdCard = Utils.validateIdCard10(idNo);
						if (verifyIdCard != null && verifyIdCard[2] != null) {
							desc = verifyIdCard[2];
							if (desc.equals(idNo)) {
								desc = "";
							}
						}
					} else {
						desc = "";
					}
				}
			} else {
				desc = "姓名格式错误";
			}
		}
		return desc;
	}

	/**
	 * 账号密码登录验证
	 */
	public static String AccountAndPasswordValidation(String account, String password) {
		String msg = "";
		// Only the password format is checked here, not the account.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			msg = "账号或密码不能为空";
		} else if (!Utils.passwordValidation(password)) {
			msg = "密码需为8-20位";
		}
		return msg;
	}

	public static boolean isNumeric(String str) {
		// matches() must cover the whole string, so "123" is numeric and "12a" is not. The empty
		// string also matches, so callers check emptiness first.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public static String accountRegister(String account, String password, String passwordTwo) {
		String msg = "";
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordTwo)) {
			msg = "账号或密码不能为空";
		} else if (isNumeric(account)) {
			msg = "账号不能为纯数字";
		} else if (!Utils.passwordValidation(password)) {
			msg = "密码需为8-20位";
		} else if (!password.equals(passwordTwo)) {
			msg = "两次输入密码不一致";
		}
		return msg;
	}

	public static boolean checkLogin(LoginInfo loginInfo, LoginListener listener) {
		// loginmode must be non-null. Any mode other than "phone" or "username" skips all checks
		// and returns true.
		if (loginInfo.loginmode.equals("phone")) {//手机号登录
			if (TextUtils.isEmpty(loginInfo.phone)) {
				listener.callback(1004, "手机号不能为空", null);
				return false;
			}

			if (TextUtils.isEmpty(loginInfo.auth)) {
				listener.callback(1004, "验证码不能为空", null);
				return false;
			}

		} else if (loginInfo.loginmode.equals("username")) {//用户名登录
			if (TextUtils.isEmpty(loginInfo.username) || TextUtils.isEmpty(loginInfo.password)) {
				listener.callback(1004, "账号或密码不能为空", null);
				return false;
			}

			// Length counts UTF-16 chars and the accepted range is 6 to 20 inclusive.
			if (loginInfo.username.length() < 6 || loginInfo.username.length() > 20) {
				listener.callback(1004, "账号需为6-20位字符", null);
				return false;
			}

			// The pure-digit rule applies only when isAccountReg is set, so an existing all-digit
			// username can still log in.
			if (loginInfo.isAccountReg && isNumeric(loginInfo.username)) {
				listener.callback(1004, "账号不能为纯数字", null);
				return false;
			}

			if (!Utils.passwordValidation(loginInfo.password)) {
				listener.callback(1004, "密码需为8-20位", null);
				return false;
			}

		}
		return true;
	}
}
