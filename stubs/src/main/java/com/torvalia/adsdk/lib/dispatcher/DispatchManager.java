/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.dispatcher;

import com.torvalia.adsdk.lib.dispatcher.policy.DispatchPolicyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which consumers serve a host slot, as the host set them. */
public class DispatchManager {
    private final Map<String, List<DispatchPolicyItem>> policies = new ConcurrentHashMap<>();

    public void setPolicy(String ptgSlotId, List<DispatchPolicyItem> items) {
        policies.put(ptgSlotId, new ArrayList<>(items));
    }

    public List<DispatchPolicyItem> getPolicy(String ptgSlotId) {
        List<DispatchPolicyItem> items = ptgSlotId == null ? null : policies.get(ptgSlotId);
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }
}
