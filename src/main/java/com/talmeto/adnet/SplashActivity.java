/*
 * Shows a splash ad described by the starting intent: the app and position ids, plus three flags
 * for the logo, the custom skip view and the preload view. onCreate shows the views whose flag is
 * true, then has SplashAD fetch the ad into splash_container. The SDK then drives the activity
 * through the listener methods: onADPresent hides the holder and preload view, onADTick rewrites
 * the skip text, and both dismissal and a missing ad finish the activity. The click, exposure and
 * loaded events are received and ignored.
 */
package com.talmeto.adnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * Shows one splash ad for the ids that jsmethod_showSplashActivity hands on, and closes when the
 * ad ends, is skipped, or does not come.
 */
public class SplashActivity extends Activity implements SplashADListener {

    private static final String TAG = "SplashActivity";
    private static final String SKIP_TEXT = "Skip %d";

    private View splashHolder;
    private View preloadView;
    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        // Read once and used twice: it shows skipView and hands it to SplashAD as the skip
        // container, so a skip view exists only when the flag is true.
        boolean customSkipBtn = intent.getBooleanExtra("custom_skip_btn", false);
        splashHolder = findViewById(R.id.splash_holder);
        preloadView = findViewById(R.id.preload_view);
        skipView = findViewById(R.id.skip_view);
        if (intent.getBooleanExtra("need_logo", false)) {
            findViewById(R.id.app_logo).setVisibility(View.VISIBLE);
        }
        if (customSkipBtn) {
            skipView.setVisibility(View.VISIBLE);
        }
        if (intent.getBooleanExtra("need_preload_view", false)) {
            preloadView.setVisibility(View.VISIBLE);
        }
        // A null skip container is passed when the custom button is off; the last argument is the
        // fetch delay, given as 0.
        new SplashAD(this, customSkipBtn ? skipView : null, intent.getStringExtra("app_id"),
                intent.getStringExtra("pos_id"), this, 0)
                .fetchAndShowIn(findViewById(R.id.splash_container));
    }

    @Override
    public void onADPresent() {
        splashHolder.setVisibility(View.INVISIBLE);
        preloadView.setVisibility(View.GONE);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // The milliseconds left are rounded to whole seconds, so 5000 gives "Skip 5" and 4400
        // gives "Skip 4".
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        finish();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.w(TAG, "onNoAD: " + adError.getErrorMsg());
        finish();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }
}
