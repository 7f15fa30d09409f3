/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.dispatcher.policy;

import com.torvalia.adsdk.lib.constants.AdProviderType;

public class DispatchPolicyItem {
    private final AdProviderType consumerType;
    private final String consumerSlotId;

    public DispatchPolicyItem(AdProviderType consumerType, String consumerSlotId) {
        this.consumerType = consumerType;
        this.consumerSlotId = consumerSlotId;
    }

    public AdProviderType getConsumerType() {
        return consumerType;
    }

    public String getConsumerSlotId() {
        return consumerSlotId;
    }
}
