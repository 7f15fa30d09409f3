/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.model;

public interface Callback<T> {
    void onSuccess(T t);

    void onError(AdError error);
}
