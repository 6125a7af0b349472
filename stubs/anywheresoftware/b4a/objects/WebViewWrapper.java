/*
 * Stand-in for B4A's WebView wrapper, written for this project from its callers.
 */
package anywheresoftware.b4a.objects;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import anywheresoftware.b4a.BA;

public class WebViewWrapper extends ViewWrapper {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void innerInitialize(BA ba, String eventName, View view) {
        // Unlike B4A's WebView, no PageFinished or OverrideUrl events are raised.
        super.innerInitialize(ba, eventName, view);
        ((WebView) view).getSettings().setJavaScriptEnabled(true);
        ((WebView) view).setWebViewClient(new WebViewClient());
    }

    public void LoadUrl(String url) {
        ((WebView) view).loadUrl(url);
    }
}
