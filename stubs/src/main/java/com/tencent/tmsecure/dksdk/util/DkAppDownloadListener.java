/* Plain stand-in for the outside reward-video ad SDK, which is not served by any registry: see README. */
package com.tencent.tmsecure.dksdk.util;

import com.tmsdk.module.ad.StyleAdEntity;

import java.util.List;

public interface DkAppDownloadListener {
    void onLoadSuccess(List<StyleAdEntity> adEntityList, String message);

    void onLoadEmpty(String message);

    void onLoadFail(String code, String message);
}
