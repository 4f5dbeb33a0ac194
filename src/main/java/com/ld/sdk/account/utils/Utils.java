/*
 * Static form checks for the account screens: a click throttle that keeps the last click time in a
 * shared static, and pure validators for phone numbers, passwords and identity cards. The ID
 * checks return text instead of a boolean, so one call gives both the verdict and the message to
 * show.
 */
package com.ld.sdk.account.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Weight of each of the first 17 digits in the check sum; index i weights idNo.charAt(i).
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; for example a remainder of 2 requires 'X' as the 18th
     * character.
     */
    private static final String ID_CHECK_CODES = "10X98765432";
    private static long lastClickTime;
    /** Taiwan's letter codes, A to Z. */
    private static final int[] TW_CODES = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21, 22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};

    /** True for a click within 500 ms of the one before, which is then ignored. */
    public static synchronized boolean isFastDoubleClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        // The first call ever sees 0 and is never fast. Every call moves lastClickTime, fast or
        // not, so a steady stream of taps under 500 ms apart stays blocked.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** A mainland mobile number: 11 digits from 13 to 19. */
    public static boolean phoneValidation(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 8 to 20 characters of any kind. */
    public static boolean passwordValidation(String password) {
        return password != null && password.length() >= 8 && password.length() <= 20;
    }

    /**
     * Checks an 18-digit mainland ID number: format, birth date and check digit.
     *
     * @return idNo itself when valid, else the error text
     */
    public static String IDCardValidate(String idNo) {
        if (idNo == null || !idNo.matches("^\\d{17}[\\dXx]$")) {
            return "身份证号码应为18位，前17位为数字";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient, so a birth date of February 30 throws instead of rolling over into March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(idNo.substring(6, 14));
            if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Compared upper-cased, so a lowercase x check character is accepted.
        if (ID_CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNo.charAt(17))) {
            return "身份证无效，不是合法的身份证号码";
        }
        return idNo;
    }

    /**
     * Checks the 10-character cards of Taiwan (A123456789), Macau (1234567(8)) and Hong Kong
     * (A123456(7)).
     *
     * @return null when the number has none of these forms, else {region, gender, result} where
     * result is idCard itself when valid and the error text when not
     */
    public static String[] validateIdCard10(String idCard) {
        if (idCard == null) {
            return null;
        }
        // ASCII and full-width brackets are dropped and letters upper-cased before matching, yet
        // the result slot returns the caller's original string.
        String card = idCard.replaceAll("[()（）]", "").toUpperCase();
        if (card.matches("^[A-Z][12]\\d{8}$")) {
            int code = TW_CODES[card.charAt(0) - 'A'];
            // The letter's code splits into tens with weight 1 and units with weight 9; digits 1
            // to 8 get weights 8 down to 1, and the last digit weight 1. A123456789 gives 1 + 0 +
            // 120 + 9 = 130, a multiple of 10, so it is valid.
            int sum = code / 10 + code % 10 * 9;
            for (int i = 1; i < 9; i++) {
                sum += (card.charAt(i) - '0') * (9 - i);
            }
            sum += card.charAt(9) - '0';
            return new String[]{"台湾", card.charAt(1) == '1' ? "M" : "F", sum % 10 == 0 ? idCard : "台湾身份证号码无效"};
        }
        // Eight digits starting with 1, 5 or 7; no check digit is verified and gender is N.
        if (card.matches("^[157]\\d{7}$")) {
            return new String[]{"澳门", "N", idCard};
        }
        if (card.matches("^[A-Z]{1,2}\\d{6}[\\dA]$")) {
            // A one-letter card gets a leading space, valued 36, so both lengths have eight places
            // weighted 9 down to 2. A123456(3) gives 324 + 80 + 7 + 12 + 15 + 16 + 15 + 12 = 481,
            // and 481 + 3 = 484 = 44 × 11, so it passes.
            String body = card.length() == 8 ? " " + card : card;
            int sum = 0;
            for (int i = 0; i < 8; i++) {
                char c = body.charAt(i);
                int value = c == ' ' ? 36 : Character.isLetter(c) ? c - 'A' + 10 : c - '0';
                sum += value * (9 - i);
            }
            char check = body.charAt(8);
            // A check character of A counts as 10.
            sum += check == 'A' ? 10 : check - '0';
            return new String[]{"香港", "N", sum % 11 == 0 ? idCard : "香港身份证号码无效"};
        }
        return null;
    }
}
