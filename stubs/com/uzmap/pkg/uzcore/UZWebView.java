// Stand-in for the script engine's page web view: only what the module calls.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

/** The page's web view, made on the page's Activity. */
public class UZWebView extends WebView {

    public UZWebView(Activity activity) {
        super(activity);
    }
}
