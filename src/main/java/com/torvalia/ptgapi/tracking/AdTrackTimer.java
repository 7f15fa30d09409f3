/*
 * Fires groups of tracking URLs at fixed delays measured from one start time. start copies the
 * entries, sorts them by delay, records the start time and posts this Runnable to the main-thread
 * handler. Runs then alternate between two steps. One run schedules the earliest remaining entry
 * at its absolute time. The next run, at that time, asks the verifier and sends that entry's URLs.
 * mNextTrack carries the entry from the scheduling run to the reporting run.
 */
package com.torvalia.ptgapi.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torvalia.adsdk.lib.core.net.NetUtils;
import com.torvalia.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 监播定时器
 */
public class AdTrackTimer implements Runnable {
    /**
     * Used by the no-argument constructor; approves every report.
     */
    private static final AdActionVerifier DEFAULT_VERIFIER = new AdActionVerifier() {
        @Override
        public boolean onVerify(AdTrackTimer adTrackTimer) {
            return true;
        }
    };
    /**
     * Shared by all timers; removeCallbacks(this) drops only the posts of the given timer
     * instance.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Orders entries by ascending delay, so run can take the head of the list as the next one due.
     */
    private static final Comparator<TrackInfo> COMPARATOR = new Comparator<TrackInfo>() {
        @Override
        public int compare(TrackInfo o1, TrackInfo o2) {
            return (int) (o1.delayTime - o2.delayTime);
        }
    };

    private final AdActionVerifier mVerifier;
    private final List<TrackInfo> mTrackList = new ArrayList<>();

    // 缓存的下一个监播
    private TrackInfo mNextTrack = null;
    // 开始上报的时间，各监播的延迟从此算起
    private long mStartTime;

    public AdTrackTimer() {
        this(DEFAULT_VERIFIER);
    }

    public AdTrackTimer(AdActionVerifier verifier) {
        this.mVerifier = verifier;
    }

    /**
     * 开始执行定时上报任务列表
     *
     * @param trackInfos TrackInfo列表
     */
    public void start(List<TrackInfo> trackInfos) {
        if (mVerifier == null || trackInfos == null || trackInfos.isEmpty()) {
            Logger.e("");
            return;
        }

        // Drops any schedule left from an earlier start on this instance before the list is
        // replaced.
        sMainHandler.removeCallbacks(this);

        mTrackList.clear();
        mTrackList.addAll(trackInfos);
        Collections.sort(mTrackList, COMPARATOR);
        // The uptime base matches Handler.postAtTime, which run calls with mStartTime plus each
        // delay.
        mStartTime = SystemClock.uptimeMillis();

        sMainHandler.post(this);
    }

    /**
     * 结束定时上报任务
     */
    public void cancel() {
        // With both the pending post and the remaining entries gone, run is not invoked again
        // until the next start.
        sMainHandler.removeCallbacks(this);
        mTrackList.clear();
    }

    private void executeReport(Map<String, String> headers, List<String> trackUrls) {
        // Entries with no URLs are skipped without calling the network layer.
        if (trackUrls == null || trackUrls.isEmpty()) {
            return;
        }
        NetUtils.asyncSimpleReport(headers, trackUrls);
    }

    @Override
    public void run() {
        sMainHandler.removeCallbacks(this);

        TrackInfo currentTrack = mNextTrack;
        mNextTrack = null;
        // Example: delays 5000 and 1000 sort to 1000, 5000. The first run schedules at start+1000.
        // That run reports and reposts, and the next run schedules at start+5000. The run after
        // the last report finds the list empty and stops.
        if (currentTrack == null) {
            if (!mTrackList.isEmpty()) {
                // 取出下一个监播，到开始时间加其延迟时执行
                currentTrack = mTrackList.remove(0);
                mNextTrack = currentTrack;
                sMainHandler.postAtTime(this, mStartTime + currentTrack.delayTime);
            }
        } else {
            if (mVerifier == null || mVerifier.onVerify(this)) {
                executeReport(currentTrack.headers, currentTrack.urls);
            }
            // Reposting at once returns to the scheduling branch for the next entry; an entry
            // whose time has already passed runs as soon as the looper reaches it.
            sMainHandler.post(this);
        }
    }

    /**
     * 监播信息
     */
    public static class TrackInfo {
        /**
         * 监播上报地址
         */
        public List<String> urls;
        /**
         * 监播触发延迟（相对于开始上报）
         */
        public long delayTime;
        /**
         * 监播上报的Header
         */
        public Map<String, String> headers = Collections.emptyMap();
    }
}
