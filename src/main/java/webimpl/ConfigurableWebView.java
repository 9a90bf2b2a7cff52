/*
 * The container's web view: an Android WebView that remembers every setting, client, listener
 * and JavaScript interface given to it, so that the container can copy them onto the views it
 * pushes. A getter answers null for a setting that was never given.
 */
package webimpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import webapi.BaseWebView;
import webapi.WebViewCallbacks.WebViewCallback;
import webapi.WebViewManager;
import webconfig.WebViewClientProvider;

/**
 * Wraps an Android WebView so that each setter does two things: it applies its value to the
 * WebView or its WebSettings, and it records that value in a field, which a matching getter hands
 * back. Reading those getters on one view is enough to configure another view the same way.
 * JavaScript interfaces are kept by name together with their objects. A WebViewClientProvider is
 * kept alongside the client it made, so another view can get a client of its own. sendEvent turns
 * an event dispatched by another view into a JavaScript call on this page.
 */
public class ConfigurableWebView extends WebView implements BaseWebView {

    /**
     * Keyed by interface name in registration order. A second addJavascriptInterface under the
     * same name replaces the holder but keeps that name's first position, as LinkedHashMap does on
     * a re-put.
     */
    private final Map<String, JsInterfaceHolder> jsInterfaces = new LinkedHashMap<>();

    /**
     * Boxed so that a color never set stays null, distinct from 0, which is a real color value.
     */
    private Integer backgroundColor;
    private View.OnScrollChangeListener scrollChangeListener;
    private DownloadListener downloadListener;
    private WebViewCallback webViewCallback;
    /**
     * Kept besides the client it produced because every other view needs a fresh client from it,
     * not this view's client.
     */
    private WebViewClientProvider webViewClientProvider;

    /**
     * Each setting field from here down is boxed. null means the setter was never called; false or
     * 0 means a value was set. Each type matches the WebSettings setter it mirrors.
     */
    private Boolean allowFileAccess;
    private Boolean databaseEnabled;
    private Boolean appCacheEnabled;
    private Boolean domStorageEnabled;
    private Boolean supportZoom;
    private Boolean builtInZoomControls;
    private Boolean useWideViewPort;
    private WebSettings.LayoutAlgorithm layoutAlgorithm;
    private Boolean javaScriptEnabled;
    private Boolean javaScriptCanOpenWindowsAutomatically;
    private Boolean mediaPlaybackRequiresUserGesture;
    private Boolean savePassword;
    private Boolean allowFileAccessFromFileURLs;
    private Boolean allowUniversalAccessFromFileURLs;
    private Boolean blockNetworkImage;
    private Integer defaultFontSize;
    private String defaultTextEncodingName;
    private Integer cacheMode;
    private Boolean displayZoomControls;
    private Boolean loadWithOverviewMode;
    private String userAgentString;

    public ConfigurableWebView(WebViewManager manager, Context context) {
        super(context);
    }

    public ConfigurableWebView(WebViewManager manager, Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurableWebView(WebViewManager manager, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The class is the WebView itself, so the object the container lays out as a child is this
     * same instance.
     */
    @Override
    public View getView() {
        return this;
    }

    /**
     * Calls the page's function headScheme with the event name and the params as JSON.
     */
    @Override
    public void sendEvent(String headScheme, String event, Object params) {
        // JSONObject.wrap turns a Map into a JSONObject and a collection or array into a
        // JSONArray. It leaves a String or a boxed number as it is, and turns null into
        // JSONObject.NULL, which prints as null.
        Object json = JSONObject.wrap(params);
        // A wrapped String is still raw text, so it is quoted into a JavaScript string literal.
        // Everything else already prints as JSON. For example, the string from page two becomes
        // "from page two" with its quotes, while 7 prints as 7.
        String argument = json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
        // Trace: headScheme window.onEvent, event login and params {id: 7} give
        // window.onEvent("login",{"id":7}). headScheme is pasted in unquoted, so it must be a
        // callable expression on the page. The null callback drops any value the script returns.
        evaluateJavascript(headScheme + "(" + JSONObject.quote(event) + "," + argument + ")", null);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Registers with the WebView before recording. The holder keeps the object itself, so
        // copying the map onto another view exposes the very same instance there.
        super.addJavascriptInterface(object, name);
        jsInterfaces.put(name, new JsInterfaceHolder(object));
    }

    /**
     * Returns the live map, not a copy, in registration order.
     */
    public Map<String, JsInterfaceHolder> getJsInterfaces() {
        return jsInterfaces;
    }

    @Override
    public void setBackgroundColor(int color) {
        // super runs first so the view is repainted, and only then is the color recorded for
        // getBackgroundColor.
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setOnScrollChangeListener(View.OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener);
        scrollChangeListener = listener;
    }

    public View.OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        super.setDownloadListener(listener);
        downloadListener = listener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    @Override
    public void setWebViewCallback(WebViewCallback callback) {
        // Only stored. The WebView itself never receives this callback; it exists here to be read
        // back through getWebViewCallback.
        webViewCallback = callback;
    }

    public WebViewCallback getWebViewCallback() {
        return webViewCallback;
    }

    /**
     * Keeps the provider for the views that the container pushes, and takes this view's own client
     * from it.
     */
    public void setWebViewClientProvider(WebViewClientProvider provider) {
        // The provider must be non-null. A null one is stored, and then create() throws a
        // NullPointerException before any client is set.
        webViewClientProvider = provider;
        // This view takes its own client from the provider, just as each pushed view asks it for
        // another, so no two views share a client.
        setWebViewClient(provider.create());
    }

    public WebViewClientProvider getWebViewClientProvider() {
        return webViewClientProvider;
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        // Every settings setter uses this order: apply through getSettings(), then record. If the
        // WebSettings call throws, the field keeps its earlier value, so the getter never reports
        // a value the view did not take.
        getSettings().setAllowFileAccess(allow);
        allowFileAccess = allow;
    }

    public Boolean getAllowFileAccess() {
        return allowFileAccess;
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        getSettings().setDatabaseEnabled(enabled);
        databaseEnabled = enabled;
    }

    public Boolean getDatabaseEnabled() {
        return databaseEnabled;
    }

    @Override
    public void setAppCacheEnabled(boolean enabled) {
        getSettings().setAppCacheEnabled(enabled);
        appCacheEnabled = enabled;
    }

    public Boolean getAppCacheEnabled() {
        return appCacheEnabled;
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        getSettings().setDomStorageEnabled(enabled);
        domStorageEnabled = enabled;
    }

    public Boolean getDomStorageEnabled() {
        return domStorageEnabled;
    }

    @Override
    public void setSupportZoom(boolean support) {
        getSettings().setSupportZoom(support);
        supportZoom = support;
    }

    public Boolean getSupportZoom() {
        return supportZoom;
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        getSettings().setBuiltInZoomControls(enabled);
        builtInZoomControls = enabled;
    }

    public Boolean getBuiltInZoomControls() {
        return builtInZoomControls;
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        getSettings().setUseWideViewPort(use);
        useWideViewPort = use;
    }

    public Boolean getUseWideViewPort() {
        return useWideViewPort;
    }

    @Override
    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm algorithm) {
        // If a null algorithm gets past WebSettings, the field also becomes null, and the getter
        // can no longer tell it apart from a setting never given.
        getSettings().setLayoutAlgorithm(algorithm);
        layoutAlgorithm = algorithm;
    }

    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
        javaScriptEnabled = enabled;
    }

    public Boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        getSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
        javaScriptCanOpenWindowsAutomatically = flag;
    }

    public Boolean getJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        getSettings().setMediaPlaybackRequiresUserGesture(require);
        mediaPlaybackRequiresUserGesture = require;
    }

    public Boolean getMediaPlaybackRequiresUserGesture() {
        return mediaPlaybackRequiresUserGesture;
    }

    @Override
    public void setSavePassword(boolean save) {
        getSettings().setSavePassword(save);
        savePassword = save;
    }

    public Boolean getSavePassword() {
        return savePassword;
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {
        getSettings().setAllowFileAccessFromFileURLs(flag);
        allowFileAccessFromFileURLs = flag;
    }

    public Boolean getAllowFileAccessFromFileURLs() {
        return allowFileAccessFromFileURLs;
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        getSettings().setAllowUniversalAccessFromFileURLs(flag);
        allowUniversalAccessFromFileURLs = flag;
    }

    public Boolean getAllowUniversalAccessFromFileURLs() {
        return allowUniversalAccessFromFileURLs;
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        getSettings().setBlockNetworkImage(flag);
        blockNetworkImage = flag;
    }

    public Boolean getBlockNetworkImage() {
        return blockNetworkImage;
    }

    @Override
    public void setDefaultFontSize(int size) {
        // Integer rather than int, so a size of 0 that was really set reads differently from an
        // unset one.
        getSettings().setDefaultFontSize(size);
        defaultFontSize = size;
    }

    public Integer getDefaultFontSize() {
        return defaultFontSize;
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        getSettings().setDefaultTextEncodingName(encoding);
        defaultTextEncodingName = encoding;
    }

    public String getDefaultTextEncodingName() {
        return defaultTextEncodingName;
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode is recorded as the raw int it was given, normally one of the WebSettings
        // cache-mode constants.
        getSettings().setCacheMode(mode);
        cacheMode = mode;
    }

    public Integer getCacheMode() {
        return cacheMode;
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        getSettings().setDisplayZoomControls(enabled);
        displayZoomControls = enabled;
    }

    public Boolean getDisplayZoomControls() {
        return displayZoomControls;
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        getSettings().setLoadWithOverviewMode(overview);
        loadWithOverviewMode = overview;
    }

    public Boolean getLoadWithOverviewMode() {
        return loadWithOverviewMode;
    }

    @Override
    public void setUserAgentString(String userAgent) {
        // A null user agent is recorded as null, which the getter reports the same way as one
        // never set.
        getSettings().setUserAgentString(userAgent);
        userAgentString = userAgent;
    }

    public String getUserAgentString() {
        return userAgentString;
    }
}
