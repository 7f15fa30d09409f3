/* Plain stand-in for the outside reward-video ad SDK, which is not served by any registry: see README. */
package com.tmsdk.module.ad;

public class StyleAdEntity {
    public enum AdType {
        APP, H5
    }

    public AdType mAdType;
    public String mPkgName;
    public String mBtnText;
    public String mDownloadUrl;
    public String mIconUrl;
    public String mMainTitle;
    public String mSubTitle;
    public String mVideoUrl;
    public String mJumpUrl;
    public String mUniqueKey;
    public String mBigPicUrl;
}
