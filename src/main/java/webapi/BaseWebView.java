/*
 * A web view as the container sees it: the Android view to lay out, its page life cycle, events
 * handed to its page, JavaScript interfaces, clients and listeners, and each web setting that a
 * pushed view copies from the initial view.
 */
package webapi;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import webapi.WebViewCallbacks.WebViewCallback;

public interface BaseWebView {

    View getView();

    void loadUrl(String url);

    void onPause();

    void onResume();

    void setVisibility(int visibility);

    void destroy();

    /**
     * Hands an event that another view dispatched to this view's page.
     */
    void sendEvent(String headScheme, String event, Object params);

    void addJavascriptInterface(Object object, String name);

    void setBackgroundColor(int color);

    void setOnScrollChangeListener(View.OnScrollChangeListener listener);

    void setWebViewCallback(WebViewCallback callback);

    void setDownloadListener(DownloadListener listener);

    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    void setAllowFileAccess(boolean allow);

    void setDatabaseEnabled(boolean enabled);

    void setAppCacheEnabled(boolean enabled);

    void setDomStorageEnabled(boolean enabled);

    void setSupportZoom(boolean support);

    void setBuiltInZoomControls(boolean enabled);

    void setUseWideViewPort(boolean use);

    void setLayoutAlgorithm(WebSettings.LayoutAlgorithm algorithm);

    void setJavaScriptEnabled(boolean enabled);

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    void setMediaPlaybackRequiresUserGesture(boolean require);

    void setSavePassword(boolean save);

    void setAllowFileAccessFromFileURLs(boolean flag);

    void setAllowUniversalAccessFromFileURLs(boolean flag);

    void setBlockNetworkImage(boolean flag);

    void setDefaultFontSize(int size);

    void setDefaultTextEncodingName(String encoding);

    void setCacheMode(int mode);

    void setDisplayZoomControls(boolean enabled);

    void setLoadWithOverviewMode(boolean overview);

    void setUserAgentString(String userAgent);
}
