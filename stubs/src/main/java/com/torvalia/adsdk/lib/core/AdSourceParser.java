/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvalia.adsdk.lib.model.AdObject;

/**
 * Parses the PTG ad server's JSON answer. An answer without a request_time gets the time of this
 * parse, written into the kept raw text, so that a later parse of that text gives it back.
 */
public class AdSourceParser {
    private static final Gson GSON = new Gson();

    public static AdParseResult parse(String raw) {
        try {
            JsonObject tree = JsonParser.parseString(raw).getAsJsonObject();
            if (!tree.has("request_time")) {
                tree.addProperty("request_time", System.currentTimeMillis());
            }
            AdObject adObject = GSON.fromJson(tree, AdObject.class);
            adObject.setRawData(tree.toString());
            return new AdParseResult(true, adObject);
        } catch (RuntimeException e) {
            return new AdParseResult(false, null);
        }
    }

    public static class AdParseResult {
        public final boolean success;
        public final AdObject adObject;

        AdParseResult(boolean success, AdObject adObject) {
            this.success = success;
            this.adObject = adObject;
        }
    }
}
