// Stands in for the maker's play-URL signing library (com.youku.tv.antipiracy).
package com.youku.tv.antipiracy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * genEncyptUrl appends ctype, sid, vid, token, oip, guid and ts (seconds) to the URL as query
 * parameters, then "ep": the hex HMAC-SHA1, keyed with every byte of the key stream, of the whole
 * URL up to that point. A checker with the same key strips "&ep=..." and recomputes it.
 */
public class AntiPiracy {
    private static String ctype = "";

    public static void setCtype(String type) {
        ctype = type == null ? "" : type;
    }

    public static String genEncyptUrl(InputStream key, String url, String sid, String vid, String token, String oip,
            String guid) throws IOException, GeneralSecurityException {
        byte[] keyBytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = key.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            keyBytes = out.toByteArray();
        } finally {
            key.close();
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append("ctype=").append(encode(ctype)).append("&sid=").append(encode(sid)).append("&vid=")
                .append(encode(vid)).append("&token=").append(encode(token)).append("&oip=").append(encode(oip))
                .append("&guid=").append(encode(guid)).append("&ts=").append(System.currentTimeMillis() / 1000);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
        byte[] sign = mac.doFinal(sb.toString().getBytes("UTF-8"));
        sb.append("&ep=");
        for (byte b : sign) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
