/*
 * Independent string helpers: a two-size span for text such as a decimal number, a lowercase-hex
 * MD5 digest, and separator joining of string arrays.
 */
package com.youku.tv.assistant.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;

import java.security.MessageDigest;

public class StringUtils {
    /**
     * Text before the first "." is drawn at sizeLarge pixels and the rest at sizeLarge minus a
     * dimension resource, never below 2; e.g. "8.5" gives "8" large and ".5" small. Without a dot
     * only the first character is large, and sizeLarge <= 0 returns the text unstyled.
     */
    public static SpannableString buildSizedText(String text, int sizeLarge) {
        SpannableString spanString = new SpannableString(text);

        if (sizeLarge > 0) {
            int sizeSmall = sizeLarge
                    - AppContext2.getInstance().getResources().getDimensionPixelSize(R.dimen.score_large_small_difference);
            if (sizeSmall <= 0) {
                sizeSmall = 2;
            }

            int dot = text.indexOf(".");
            if (dot <= -1) {
                dot = 1;
            }
            spanString.setSpan(new AbsoluteSizeSpan(sizeLarge), 0, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new AbsoluteSizeSpan(sizeSmall), dot, spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }

    private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    private static String byteToHex(byte b) {
        // Widens the signed byte to 0–255 before splitting it into two hex digits; e.g. -1 becomes
        // 255, giving "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Returns 32 lowercase hex characters, or null if hashing fails, including when origin is
     * null. The bytes come from the platform default charset.
     */
    public static String md5(String origin) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = bytesToHex(md.digest(origin.getBytes()));
        } catch (Exception ex) {

        }
        return resultString;
    }

    public static String bytesToHex(byte[] bytes){
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToHex(bytes[i]));
        }

        return sb.toString();
    }

    /**
     * Use the piece separator to join a string array.
     * @param array
     * @param splitStr
     * @return e.g. a,b,c
     */
    public static String join(String[] array, String splitStr) {
        return join(array, splitStr, 0);
    }

    /**
     * Use the piece separator to join a string array.
     * @param array
     * @param splitStr
     * @return e.g. a,b,c
     */
    public static String join(String[] array, String splitStr, int limit) {
        // A limit of 0 or less, or one beyond the array length, uses every element. A separator is
        // added after each element and the last one is trimmed, so {"a","b","c"} with "," and
        // limit 2 gives "a,b". A null or empty array gives "", a null separator joins with
        // nothing, and null elements appear as "null".
        String join = "";
        if (array != null && array.length > 0) {
            if (TextUtils.isEmpty(splitStr)) {
                splitStr = "";
            }
            int splitStrLen = (TextUtils.isEmpty(splitStr) ? 0 : splitStr.length());
            StringBuilder sb = new StringBuilder();
            if (limit <= 0 || limit > array.length) {
                limit = array.length;
            }
            for (int i = 0; i < limit; i++) {
                String s = array[i];
                sb.append(s).append(splitStr);
            }
            if (splitStrLen > 0) {
                sb.delete(sb.length() - splitStrLen, sb.length());
            }
            join = sb.toString();
        }
        return join;
    }

}
