/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.core.model;

import com.torvalia.adsdk.lib.model.AdError;

public class AdErrorImpl implements AdError {
    private final int code;
    private final String message;

    public AdErrorImpl(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdErrorImpl noADError() {
        return new AdErrorImpl(10000, "no ad");
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
