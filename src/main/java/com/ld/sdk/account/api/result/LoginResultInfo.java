/*
 * Maps the login or register reply. The user's identity, token, sign and account flags sit inside
 * data, while popupsType and msgTitle sit at the top level next to code and message.
 */
package com.ld.sdk.account.api.result;

/**
 * The login/register reply; the int flags of DataBean are 1 for yes.
 */
public class LoginResultInfo extends ApiResponse<LoginResultInfo.DataBean> {
    /**
     * These are top-level fields, read next to code and message, so they are filled even when data
     * is absent.
     */
    public int popupsType;
    public String msgTitle;

    public static class DataBean {
        public String uid;
        public String sign;
        public String username;
        public String token;
        public String realname;
        public String cardID;
        public String nickname;
        public String portraiturl;
        public String phone;
        public int isbindphone;
        public int isadult;
        public int isreg;
        public int firstlogin;
        public int isbindwxqq;
        public String ldbit;
        public String msglist;
        public int viplevel;
        /**
         * timestamp and createTime are kept as the strings the server sends; they are not parsed
         * into times.
         */
        public String timestamp;
        public int gametimes;
        public String createTime;
        public int ldYunVerify;
        public String thirdAccountList;
        public int unsetPassword;
    }
}
