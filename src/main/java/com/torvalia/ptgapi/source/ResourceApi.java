/*
 * Builds a GET to the ad endpoint from the configured server URL, slot type, code id and app key,
 * reads the body as UTF-8 and parses it with AdSourceParser. Each outcome goes to exactly one
 * callback, made on the ThreadUtils IO thread, so callers that touch views must switch threads
 * themselves.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.core.AdSourceParser;
import com.torvalia.adsdk.lib.core.model.AdErrorImpl;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.Callback;
import com.torvalia.adsdk.lib.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the PTG ad server, whose address the SDK config holds, for the ads of one slot.
 */
public class ResourceApi {
    static final int ERROR_NETWORK = 40001;
    static final int ERROR_PARSE = 40002;
    /**
     * Applies both to connecting and to each read, so a silent server fails as ERROR_NETWORK after
     * about 10 s.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private ResourceApi() {
    }

    /**
     * Off the main thread: an answer with ads gives onSuccess, one without gives noADError, and
     * an HTTP error, an unreachable server or an unparsable answer gives an error that says so.
     */
    public static void request(final int stype, final String codeId, final Callback<AdObject> callback) {
        ThreadUtils.runIO(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    String url = PtgAdSdk.getConfig().getPtgServerUrl() + "/ad?stype=" + stype
                            + "&code_id=" + encode(codeId)
                            + "&app_key=" + encode(PtgAdSdk.getConfig().getPtgAppKey());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    // Any non-200 status becomes the error code itself, so a 404 reaches the
                    // caller as code 404 rather than ERROR_NETWORK.
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        callback.onError(new AdErrorImpl(code, "ad server answered HTTP " + code));
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } catch (IOException e) {
                    // Covers opening the connection, reading the status and reading the body,
                    // timeouts included.
                    callback.onError(new AdErrorImpl(ERROR_NETWORK, "ad server unreachable: " + e));
                    return;
                }

                AdSourceParser.AdParseResult result = AdSourceParser.parse(answer);
                // A failed parse and a parse with no object are both ERROR_PARSE. Only a
                // well-formed answer with an empty ad list gives the no-ad error.
                if (!result.success || result.adObject == null) {
                    callback.onError(new AdErrorImpl(ERROR_PARSE, "ad server answer unparsable"));
                } else if (result.adObject.getAd().isEmpty()) {
                    callback.onError(AdErrorImpl.noADError());
                } else {
                    callback.onSuccess(result.adObject);
                }
            }
        });
    }

    private static String encode(String value) {
        // Null becomes an empty value, so the parameter is still sent, as in code_id=.
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
