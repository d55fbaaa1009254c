/*
 * Checks the module's script methods under Robolectric against the stubbed ad SDK. Each test gets
 * a fresh page Activity whose content view is a UZWebView, and the module is built on that web
 * view. Calls go through UZModuleContext objects whose callbacks collect every result into a list.
 * Time is moved on the main looper's clock, so the stubs' fixed timings give exact expectations.
 * Activities the module starts are taken from the page's shadow and built by hand.
 */
package com.talmeto.adnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdnetModuleTest {

    private Activity page;
    private AdnetModule module;

    /**
     * Runs before every test, so no test sees the activities, banners or loaded ads of another.
     */
    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(page);
        page.setContentView(webView);
        module = new AdnetModule(webView);
    }

    /**
     * The parameter strings use single quotes, which org.json's parser accepts; each result the
     * call reports is appended to results in order.
     */
    private static UZModuleContext call(String params, List<JSONObject> results) throws Exception {
        return new UZModuleContext(new JSONObject(params), results::add);
    }

    private static UZModuleContext call(String params) throws Exception {
        return call(params, new ArrayList<>());
    }

    private static void passMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showAlertShowsMsgInAToast() throws Exception {
        module.jsmethod_showAlert(call("{'msg':'hi'}"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Building the started intent with setup runs SplashActivity.onCreate, which only posts the ad
     * fetch; nothing appears in the container until the clock is moved.
     */
    private Activity showSplash(String params) throws Exception {
        module.jsmethod_showSplashActivity(call(params));
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void showSplashActivityStartsSplashWithTheCallsExtrasAndShowsTheAd() throws Exception {
        module.jsmethod_showSplashActivity(call("{'appId':'a1','posId':'p1'}"));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("app_id"));
        assertEquals("p1", intent.getStringExtra("pos_id"));
        // The page is expected to hold the activity_in and activity_out pending transition after
        // the call.
        assertEquals(R.anim.activity_in, shadowOf(page).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_out, shadowOf(page).getPendingTransitionExitAnimationResourceId());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.findViewById(R.id.splash_holder).isShown());
        // SplashAD fetches after 500 ms and then shows the ad at once, so after 1000 ms the
        // placeholder is in the container and onADPresent has hidden the holder.
        passMillis(1000);
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals("Splash ad p1", ((TextView) container.getChildAt(0)).getText().toString());
        assertFalse(splash.findViewById(R.id.splash_holder).isShown());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashFlagsShowTheirViewsOnlyWhenTrue() throws Exception {
        Activity plain = showSplash("{'appId':'a1','posId':'p1'}");
        assertFalse(plain.findViewById(R.id.app_logo).isShown());
        assertFalse(plain.findViewById(R.id.skip_view).isShown());
        assertFalse(plain.findViewById(R.id.preload_view).isShown());

        // The flags go in the call's parameters and are expected to reach SplashActivity as extras
        // of the same names.
        Activity full = showSplash("{'appId':'a1','posId':'p1','need_logo':true,"
                + "'custom_skip_btn':true,'need_preload_view':true}");
        assertTrue(full.findViewById(R.id.app_logo).isShown());
        assertTrue(full.findViewById(R.id.skip_view).isShown());
        assertTrue(full.findViewById(R.id.preload_view).isShown());
        passMillis(1000);
        assertFalse(full.findViewById(R.id.preload_view).isShown());
        // The first tick runs inside the show at 500 ms with 5000 ms left, which gives "Skip 5";
        // the next tick is not due until 1500 ms, so the text is unchanged at 1000 ms.
        assertEquals("Skip 5", ((TextView) full.findViewById(R.id.skip_view)).getText().toString());
    }

    @Test
    public void splashClosesAtTheAdsEndOnSkipAndWhenNoAdComes() throws Exception {
        // Ticks run at 500, 1500, 2500, 3500 and 4500 ms with 5000 down to 1000 ms left; the tick
        // at 5500 ms finds 0 left and dismisses. So the activity is still open at 5000 ms and
        // finishing at 6000 ms.
        Activity ends = showSplash("{'appId':'a1','posId':'p1'}");
        passMillis(5000);
        assertFalse(ends.isFinishing());
        passMillis(1000);
        assertTrue(ends.isFinishing());

        Activity skipped = showSplash("{'appId':'a1','posId':'p1','custom_skip_btn':true}");
        passMillis(1000);
        // The click reaches the listener that SplashAD put on the skip view, which stops the
        // countdown and dismisses at once.
        skipped.findViewById(R.id.skip_view).performClick();
        assertTrue(skipped.isFinishing());

        // An empty posId makes the stub report no ad when the fetch completes at 500 ms, and
        // onNoAD finishes the activity.
        Activity noAd = showSplash("{'appId':'a1','posId':''}");
        passMillis(1000);
        assertTrue(noAd.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-xxhdpi") // 1080 px wide: 168.75 high, rounded to 169
    public void showUnifiedBannerViewPutsAScreenWideBannerAtTheBottom() throws Exception {
        module.jsmethod_showUnifiedBannerView(call("{'appId':'a1','posId':'b1','bottom':100}"));
        ViewGroup content = page.findViewById(android.R.id.content);
        ViewGroup container = page.findViewById(R.id.bannerContainer);
        // The banner's root is expected to be the last child of the content frame, after the web
        // view, placed at the bottom with the call's 'bottom' value as its bottom margin.
        View root = content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        assertSame(root, container.getParent());
        assertEquals(android.view.Gravity.BOTTOM, rootParams.gravity);
        assertEquals(100, rootParams.bottomMargin);

        int width = page.getResources().getDisplayMetrics().widthPixels;
        View banner = container.getChildAt(0);
        assertEquals(width, banner.getLayoutParams().width);
        // Height is the screen width divided by 6.4 and rounded, for a banner as wide as the
        // screen.
        assertEquals(Math.round(width / 6.4f), banner.getLayoutParams().height);
        assertEquals("Banner ad b1", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
    }

    @Test
    public void aLaterBannerReplacesTheFirstAndKeepsItsBottom() throws Exception {
        module.jsmethod_showUnifiedBannerView(call("{'appId':'a1','posId':'b1','bottom':100}"));
        ViewGroup container = page.findViewById(R.id.bannerContainer);
        ViewGroup first = (ViewGroup) container.getChildAt(0);
        module.jsmethod_showUnifiedBannerView(call("{'appId':'a1','posId':'b2','bottom':20}"));
        ViewGroup content = page.findViewById(android.R.id.content);
        // Two children means the web view plus a single banner root, so the second call reuses the
        // root. The first banner is emptied, the new one holds b2, and the root keeps the first
        // call's margin of 100 rather than 20.
        assertEquals(2, content.getChildCount());
        assertEquals(1, container.getChildCount());
        assertEquals(0, first.getChildCount());
        assertEquals("Banner ad b2",
                ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
        View root = (View) container.getParent();
        assertEquals(100, ((FrameLayout.LayoutParams) root.getLayoutParams()).bottomMargin);
    }

    @Test
    public void loadRewardVideoReportsLoadedOrError() throws Exception {
        List<JSONObject> loaded = new ArrayList<>();
        module.jsmethod_loadRewardVideo(call("{'appId':'a1','posId':'r1'}", loaded));
        // A successful load reports {"loadReward":1} once; an empty posId makes the stub call
        // onError, reported as {"loadReward":0}.
        assertEquals("[{\"loadReward\":1}]", loaded.toString());

        List<JSONObject> failed = new ArrayList<>();
        module.jsmethod_loadRewardVideo(call("{'appId':'a1','posId':''}", failed));
        assertEquals("[{\"loadReward\":0}]", failed.toString());
    }

    @Test
    public void showRewardVideoPlaysALoadedAdOnceToTheShowCallsCallback() throws Exception {
        List<JSONObject> load = new ArrayList<>();
        List<JSONObject> show = new ArrayList<>();
        // Showing before any load reports nothing.
        module.jsmethod_showRewardVideo(call("{}", show));
        assertEquals("[]", show.toString());

        module.jsmethod_loadRewardVideo(call("{'appId':'a1','posId':'r1'}", load));
        module.jsmethod_showRewardVideo(call("{}", show));
        // The finish result goes to the show call's callback, and the load list still holds only
        // its one load result.
        assertEquals("[{\"finishReward\":1}]", show.toString());
        assertEquals("[{\"loadReward\":1}]", load.toString());

        List<JSONObject> again = new ArrayList<>();
        // A third call after the ad has been shown reports nothing.
        module.jsmethod_showRewardVideo(call("{}", again));
        assertEquals("[]", again.toString());
    }

    @Test
    public void showRewardVideoNeedsAtLeast1000MsBeforeExpiry() throws Exception {
        long validity = 30 * 60 * 1000; // how long the ad SDK stand-in keeps a loaded ad
        List<JSONObject> show = new ArrayList<>();
        module.jsmethod_loadRewardVideo(call("{'appId':'a1','posId':'r1'}"));
        // With validity − 1001 ms passed, 1001 ms remain before expiry and the show reports a
        // finish. After validity − 1000, only 1000 ms remain and nothing is reported.
        passMillis(validity - 1001);
        module.jsmethod_showRewardVideo(call("{}", show));
        assertEquals("[{\"finishReward\":1}]", show.toString());

        List<JSONObject> late = new ArrayList<>();
        // The new load takes a fresh expiry from the clock as it stands after the earlier wait.
        module.jsmethod_loadRewardVideo(call("{'appId':'a1','posId':'r1'}"));
        passMillis(validity - 1000);
        module.jsmethod_showRewardVideo(call("{}", late));
        assertEquals("[]", late.toString());
    }
}
