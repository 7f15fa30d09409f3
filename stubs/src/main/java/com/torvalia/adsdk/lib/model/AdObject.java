/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.model;

import java.util.ArrayList;
import java.util.List;

/** One answer of the PTG ad server, with its raw text. */
public class AdObject {
    private List<Ad> ad;
    private long request_time;
    private transient String rawData;

    public List<Ad> getAd() {
        if (ad == null) {
            ad = new ArrayList<>();
        }
        return ad;
    }

    public long getRequestTime() {
        return request_time;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
