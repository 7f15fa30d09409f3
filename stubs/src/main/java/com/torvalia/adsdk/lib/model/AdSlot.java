/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.model;

import android.view.ViewGroup;

/** A host slot: the consumer's code id, the host's PTG slot id, the ad type and the container. */
public class AdSlot {
    private String codeId;
    private String ptgSlotId;
    private int stype;
    private ViewGroup adContainer;

    public String getCodeId() {
        return codeId;
    }

    public String getPtgSlotID() {
        return ptgSlotId;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /** The container that the host gave. */
    public ViewGroup getOriginalAdContainer() {
        return adContainer;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setPtgSlotId(String ptgSlotId) {
            slot.ptgSlotId = ptgSlotId;
            return this;
        }

        public Builder setAdContainer(ViewGroup adContainer) {
            slot.adContainer = adContainer;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
