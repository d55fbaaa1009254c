// Stand-in for the ad SDK's banner: no ad network, a plain placeholder that names its posId.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * An empty appId or posId gives onNoAD; otherwise loadAD adds a full-size label at once, then
 * calls onADReceive and onADExposure, and destroy removes it.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String mAppId;
    private final String mPosId;
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String appId, String posId,
            UnifiedBannerADListener listener) {
        super(activity);
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        if (mAppId.isEmpty() || mPosId.isEmpty()) {
            mListener.onNoAD(new AdError("no banner ad for appId '" + mAppId + "', posId '" + mPosId + "'"));
            return;
        }
        TextView ad = new TextView(getContext());
        ad.setText("Banner ad " + mPosId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        ad.setGravity(Gravity.CENTER);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListener.onADReceive();
        mListener.onADExposure();
    }

    public void destroy() {
        removeAllViews();
    }
}
