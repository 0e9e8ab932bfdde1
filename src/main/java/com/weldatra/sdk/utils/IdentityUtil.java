package com.weldatra.sdk.utils;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * Real-name rules: Chinese names and the 18-digit resident ID number (GB 11643).
 */
public class IdentityUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private IdentityUtil() {
    }

    /**
     * True when every character is a Chinese character (CJK U+4E00–U+9FA5) or the name separator
     * "·". An empty string is not a name.
     */
    public static boolean checkNameChinese(String name) {
        if (TextUtils.isEmpty(name)) return false;
        return name.matches("^[\\u4e00-\\u9fa5·]+$");
    }

    /**
     * An 18-character ID number: 17 digits, then the check character (a digit or X, either case)
     * computed with the GB 11643 weights, and a real birth date (yyyyMMdd at 7–14) not in the
     * future. For example "11010519491231002X" passes.
     */
    public static boolean isRegexIdCard(String idCard) {
        if (idCard == null || !idCard.matches("^[1-9]\\d{16}[0-9Xx]$")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) return false;
        return birthDate(idCard) != null;
    }

    /**
     * Full years since the birth date in the ID number, counted to today; -1 when the number
     * carries no valid birth date.
     */
    public static int getAgeByPsptNo(String idCard) {
        Calendar birth = idCard == null || idCard.length() != 18 ? null : birthDate(idCard);
        if (birth == null) return -1;
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthDiff = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (monthDiff < 0 || (monthDiff == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The date at characters 7–14, or null when it is not a real date, before 1900 or after today.
     */
    private static Calendar birthDate(String idCard) {
        String s = idCard.substring(6, 14);
        if (!s.matches("\\d{8}")) return null;
        int year = Integer.parseInt(s.substring(0, 4));
        int month = Integer.parseInt(s.substring(4, 6));
        int day = Integer.parseInt(s.substring(6, 8));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setLenient(false);
        try {
            c.set(year, month - 1, day);
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (year < 1900 || c.getTimeInMillis() > System.currentTimeMillis()) return null;
        return c;
    }
}
