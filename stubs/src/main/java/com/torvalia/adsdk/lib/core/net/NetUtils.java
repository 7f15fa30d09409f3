/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.core.net;

import com.torvalia.adsdk.lib.utils.Logger;
import com.torvalia.adsdk.lib.utils.ThreadUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Fire-and-forget GETs of tracking links. */
public class NetUtils {

    public static void asyncSimpleReport(List<String> urls) {
        asyncSimpleReport(Collections.emptyMap(), urls);
    }

    public static void asyncSimpleReport(Map<String, String> headers, List<String> urls) {
        ThreadUtils.runIO(() -> {
            for (String url : urls) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.e("report failed: " + url + " " + e);
                }
            }
        });
    }
}
