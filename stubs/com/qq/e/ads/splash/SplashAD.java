// Stand-in for the ad SDK's splash ad: no ad network. The fetch takes 500 ms; the ad is then a
// plain placeholder that names its posId, counts down 5 seconds on the main thread and ends, or
// ends at once when its skip view is clicked.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final long FETCH_MS = 500;
    private static final long SHOW_MS = 5000;

    private final Activity mActivity;
    private final View mSkipContainer;
    private final String mAppId;
    private final String mPosId;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mMillisLeft = SHOW_MS;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mMillisLeft <= 0) {
                mListener.onADDismissed();
                return;
            }
            mListener.onADTick(mMillisLeft);
            mMillisLeft -= 1000;
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The fetchDelay argument is ignored and the fetch always takes FETCH_MS here. In the real
     * SDK, fetchDelay is the fetch timeout, and 0 means the SDK's default.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mSkipContainer = skipContainer;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(container);
            }
        }, FETCH_MS);
    }

    private void show(ViewGroup container) {
        if (mAppId.isEmpty() || mPosId.isEmpty()) {
            mListener.onNoAD(new AdError("no splash ad for appId '" + mAppId + "', posId '" + mPosId + "'"));
            return;
        }
        TextView ad = new TextView(mActivity);
        ad.setText("Splash ad " + mPosId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        ad.setGravity(Gravity.CENTER);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mSkipContainer != null) {
            mSkipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.removeCallbacks(mTick);
                    mListener.onADDismissed();
                }
            });
        }
        mListener.onADLoaded(SystemClock.elapsedRealtime() + SHOW_MS);
        mListener.onADPresent();
        mListener.onADExposure();
        mTick.run();
    }
}
