/*
 * Adapts the network request to AdSource: load passes the slot's stype and code id to
 * ResourceApi.request with the caller's callback, and returns true whatever the request does.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;

public class NetworkAdSource implements AdSource {

    public NetworkAdSource() {
    }

    @Override
    public String tag() {
        return "network";
    }

    @Override
    public boolean load(AdSlot adSlot, Callback<AdObject> callback) {
        ResourceApi.request(adSlot.getStype(), adSlot.getCodeId(), callback);
        return true;
    }
}
