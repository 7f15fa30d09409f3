/*
 * Contract for loading an AdObject for an AdSlot into a Callback, with a tag string naming the
 * source.
 */
package com.torvalia.ptgapi.source;

import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.model.Callback;

public interface AdSource {

    boolean load(AdSlot adSlot, Callback<AdObject> callback);

    String tag();
}
