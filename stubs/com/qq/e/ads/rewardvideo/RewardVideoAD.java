// Stand-in for the ad SDK's reward video: no ad network; a loaded ad is valid for 30 minutes and
// plays through at once when shown.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

/**
 * An empty appId or posId gives onError; otherwise loadAD sets the expiry and calls onADLoad and
 * onVideoCached, and showAD fires five callbacks in a fixed order.
 */
public class RewardVideoAD {

    private static final long VALIDITY_MS = 30 * 60 * 1000;

    private final String mAppId;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private long mExpireTimestamp;
    private boolean mShown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        if (mAppId.isEmpty() || mPosId.isEmpty()) {
            mListener.onError(new AdError("no reward video for appId '" + mAppId + "', posId '" + mPosId + "'"));
            return;
        }
        mExpireTimestamp = SystemClock.elapsedRealtime() + VALIDITY_MS;
        mListener.onADLoad();
        mListener.onVideoCached();
    }

    public void showAD() {
        mShown = true;
        mListener.onADShow();
        mListener.onADExpose();
        mListener.onReward();
        mListener.onVideoComplete();
        mListener.onADClose();
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }
}
