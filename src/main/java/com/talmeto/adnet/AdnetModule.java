/*
 * Bridges a hybrid web app to an ad SDK by exposing script-callable methods: a toast, a
 * full-screen splash activity configured through intent extras, a bottom banner, and a reward
 * video. The banner path builds its container once and then replaces the banner view on every
 * call. The reward video needs two calls in order: jsmethod_loadRewardVideo creates the ad and
 * sets adLoaded from its callback, then jsmethod_showRewardVideo plays it. Results go back to
 * script as small JSON objects through UZModuleContext.success.
 */
package com.talmeto.adnet;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AdnetModule extends UZModule {

    /**
     * Current banner. Each getBanner call detaches and destroys it before creating a new one, so
     * at most one banner sits in the container.
     */
    private UnifiedBannerView bv;
    /**
     * Set true only by onADLoad and reset to false before each load. jsmethod_showRewardVideo does
     * nothing while it is false.
     */
    private boolean adLoaded;
    private boolean videoCached;
    private RewardVideoAD rewardVideoAD;
    /**
     * Created on the first banner call only, so the "bottom" margin of later calls is ignored.
     */
    private ViewGroup bannerContainer;
    /**
     * Context of the latest show call. onVideoComplete reports there when it is set, otherwise to
     * the context of the load call.
     */
    private UZModuleContext showContext;

    public AdnetModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_showAlert(final UZModuleContext moduleContext) {
        String showMsg = moduleContext.optString("msg");
        Toast.makeText(context(), showMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwards seven script options as intent extras; appId and posId are renamed to app_id and
     * pos_id, and the rest keep their names.
     */
    public void jsmethod_showSplashActivity(final UZModuleContext moduleContext) {
        String appId = moduleContext.optString("appId");
        String posId = moduleContext.optString("posId");
        boolean need_logo = moduleContext.optBoolean("need_logo");
        boolean need_start_demo_list = moduleContext.optBoolean("need_start_demo_list");
        boolean custom_skip_btn = moduleContext.optBoolean("custom_skip_btn");
        boolean need_float_view = moduleContext.optBoolean("need_float_view");
        boolean need_preload_view = moduleContext.optBoolean("need_preload_view");

        final Intent intent = new Intent(context(), SplashActivity.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("pos_id", posId);
        intent.putExtra("need_logo", need_logo);
        intent.putExtra("need_start_demo_list", need_start_demo_list);
        intent.putExtra("custom_skip_btn", custom_skip_btn);
        intent.putExtra("need_float_view", need_float_view);
        intent.putExtra("need_preload_view", need_preload_view);
        startActivity(intent);
        // Must follow startActivity directly so the custom enter and exit animations apply to this
        // transition.
        activity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    public void jsmethod_showUnifiedBannerView(final UZModuleContext moduleContext) {
        if (bannerContainer == null) {
            int bottom = moduleContext.optInt("bottom");
            View bannerRootView = View.inflate(context(),
                    R.layout.banner_view, null);
            bannerContainer = bannerRootView.findViewById(R.id.bannerContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the inflated root to the bottom of the activity content frame, raised by
            // "bottom" pixels.
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = bottom;
            FrameLayout parent = activity().findViewById(android.R.id.content);
            parent.addView(bannerRootView, params);
        }
        String appId = moduleContext.optString("appId");
        String posId = moduleContext.optString("posId");
        // getBanner attaches the view to the container before loadAD is called on it.
        getBanner(appId, posId).loadAD();
    }

    private UnifiedBannerView getBanner(String appId, String posId) {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        // Every listener callback is empty, so banner load failures, clicks and closes never reach
        // script.
        bv = new UnifiedBannerView(activity(), appId, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADReceive() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    /**
     * Full screen width, with height equal to width / 6.4 rounded; for example, a width of 1080
     * gives 1080 / 6.4 = 168.75, which rounds to a height of 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        activity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    public void jsmethod_loadRewardVideo(final UZModuleContext moduleContext) {
        String appId = moduleContext.optString("appId");
        String posId = moduleContext.optString("posId");

        // Each call replaces rewardVideoAD. The listener keeps this call's moduleContext for every
        // later load, completion and error result.
        rewardVideoAD = new RewardVideoAD(context(), appId, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                adLoaded = true;
                JSONObject ret = new JSONObject();
                try {
                    ret.put("loadReward", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reports {"loadReward":1}, so script knows it can now call
                // jsmethod_showRewardVideo.
                moduleContext.success(ret, true);
            }

            @Override
            public void onVideoCached() {
                videoCached = true;
            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {

            }

            @Override
            public void onADClick() {

            }

            // Both branches send {"finishReward":1}; only the receiving context differs.
            @Override
            public void onVideoComplete() {
                if (showContext != null) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("finishReward", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showContext.success(ret, true);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("finishReward", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret, true);
                }
            }

            @Override
            public void onADClose() {

            }

            // Reports {"loadReward":0} to the load context for any SDK error, whether it happens
            // while loading or while showing.
            @Override
            public void onError(AdError adError) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("loadReward", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.success(ret, true);
            }
        });
        // Cleared only after the new ad object exists, so a show call made before onADLoad fires
        // is ignored.
        adLoaded = false;
        videoCached = false;
        rewardVideoAD.loadAD();
    }

    /**
     * If the ad is not loaded, was already shown, or is about to expire, nothing happens and no
     * callback is sent to script.
     */
    public void jsmethod_showRewardVideo(final UZModuleContext moduleContext) {
        showContext = moduleContext;
        if (adLoaded && rewardVideoAD != null) {
            if (!rewardVideoAD.hasShown()) {
                long delta = 1000;//建议给广告过期时间加个buffer，单位ms，这里采用1000ms的buffer
                // The expiry is compared on the elapsedRealtime clock; for example, with an expire
                // timestamp of 60000 the ad is shown only while elapsedRealtime is below 59000.
                boolean isTimeValid = SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta);
                if (isTimeValid) { // 展示广告
                    rewardVideoAD.showAD();
                }
            }
        }
    }
}
