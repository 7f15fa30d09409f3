/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.utils;

import java.nio.charset.StandardCharsets;

public class CommonUtil {

    /** Percent-encodes, as UTF-8, the characters that an HTTP header can't carry; the rest stay. */
    public static String encodingUTF8(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                builder.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
            for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                builder.append(String.format("%%%02X", b & 0xff));
            }
            i = end - 1;
        }
        return builder.toString();
    }
}
