/*
 * Hosts a stack of web views in one full-screen frame: an initial configurable view built from
 * layout attributes, plus extra views pushed one at a time for new URLs, each copying the initial
 * view's settings. Only the top view is visible and resumed. Pushing pauses and hides the view
 * below it, and popping destroys the top view and brings the next one back. Work that touches
 * views runs on the main thread, and callers on other threads wait up to 2500 ms for the result.
 * Views may also subscribe to named events that other views in the stack dispatch.
 */
package com.bytedance.sdk.web.container;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import webapi.BaseWebView;
import webapi.WebViewManager;
import webapi.WebViewCallbacks.WebViewCallback;

import webconfig.ErrorReporter;
import webconfig.WebViewClientProvider;

import webimpl.ConfigurableWebView;
import webimpl.JsInterfaceHolder;

import webutil.Logger;
import webutil.MainThreadHandler;

public class WebViewContainer extends FrameLayout implements WebViewManager {

    /**
     * Shared by all containers; when null, creation failures are swallowed without a report.
     */
    public static ErrorReporter errorHandler;

    /**
     * Creation progress of the initial view: 1 once construction starts, 2 just before the view is
     * built, 3 after it is built, 4 if building threw.
     */
    public final AtomicInteger state = new AtomicInteger();
    /**
     * Bottom entry is the initial view and the last entry is the visible one; removeTopView never
     * pops below one entry.
     */
    public Deque<BaseWebView> viewStack = new LinkedList<>();
    public WebViewManager.Listener listener;

    /**
     * Per-view set of event names that view wants from dispatchEvent; a view's entry is dropped
     * when it is popped, and all entries are cleared by destroy.
     */
    public Map<BaseWebView, Set<String>> eventSubscriptions = new ConcurrentHashMap<>();

    public ConfigurableWebView initialView;
    public volatile BaseWebView currentView;

    /**
     * Maximum stack size including the initial view; the default of 1 allows no pushed pages at
     * all.
     */
    public static int pageLimit = 1;

    public long initTime;

    public WebViewContainer(Context context) {
        this(context, null);
    }

    public WebViewContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * On the main thread the initial view exists when the constructor returns. Otherwise it is
     * posted and appears later, so initialView and currentView stay null until the posted task
     * runs.
     */
    public WebViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final long start = System.currentTimeMillis();

        state.set(1);

        // On this path listener is still null, because nothing can have set it yet, so no
        // onCreated or onShown callback fires.
        if (this.isMainThread()) {

            initialView = createWebViewWithAttrs(context, attrs, defStyle);

            addInitialView();
            initTime = System.currentTimeMillis() - start;

        } else {
            // The posted task runs after the constructor returns, so a listener assigned in the
            // meantime does receive onCreated and onShown, and initTime includes the queue delay.
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    initialView = createWebViewWithAttrs(context, attrs, defStyle);
                    addInitialView();

                    initTime = System.currentTimeMillis() - start;
                }
            }, false);
        }
    }

    /**
     * Makes the initial view the sole child and the first stack entry; does nothing when its
     * creation failed, which leaves the stack empty.
     */
    private void addInitialView() {
        if (initialView == null) {
            return;
        }

        // Clears any children already added, for example from inflation, so the initial view is
        // the only one in the frame.
        this.removeAllViews();
        this.setBackground(null);

        // Failures while setting the id are ignored so the view is still attached.
        try {
            initialView.getView().setId(2064056317);
        } catch (Throwable t) {
            // just ignore
        }

        this.addView(initialView.getView(), new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        if (listener != null) {
            listener.onShown(initialView);
        }

        viewStack.add(initialView);
        currentView = initialView;
    }

    public static void setErrorHandler(ErrorReporter handler) {
        errorHandler = handler;
    }

    /**
     * 这里+1是因为第一个view
     */
    public static void setPageLimit(int limit) {
        // Adds one slot for the initial view: setPageLimit(3) gives pageLimit 4, which allows the
        // initial view plus 3 pushed pages.
        pageLimit = limit + 1;
    }

    @Override
    public int getPreloadStatus(final String pageUrl) {
        // Result codes: -1 for an empty URL, 2 when pushing is disabled (limit 1), 1 when the
        // stack is full, 0 when a view was pushed and loading started, -999 when creation failed
        // or the main thread did not answer within 2500 ms.
        if (TextUtils.isEmpty(pageUrl)) {
            return -1;
        }

        if (pageLimit == 1) {
            return 2;
        }

        if (getViewCount() >= pageLimit) {
            return 1;
        }

        BaseWebView view;
        if (isMainThread()) {
            view = createAndLoad(pageUrl);
        } else {
            // One-element array lets the posted task hand its view back to this waiting thread.
            final BaseWebView[] result = new BaseWebView[1];
            final boolean[] done = new boolean[1];

            final Object lock = new Object();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = createAndLoad(pageUrl);
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            try {
                // Skips waiting if the task already finished. If it finishes after the 2500 ms
                // timeout, the view is still pushed, but this call reports -999.
                synchronized (lock) {
                    if (!done[0]) {
                        lock.wait(2500);
                    }
                }
            } catch (InterruptedException e) {
                // just ignore
            }

            view = result[0];
        }

        return view != null
            ? 0
            : -999;
    }

    @Override
    public void unregisterEvent(final BaseWebView view, final String event) {
        if (view == null || event == null) {
            return;
        }

        // Removing the last name leaves an empty set in the map; the view stays listed until it is
        // popped or destroy runs.
        Set<String> events = eventSubscriptions.get(view);
        if (events != null) {
            events.remove(event);
        }
    }

    @Override
    public void registerEvent(final BaseWebView invoker, final String event) {
        if (invoker == null || event == null) {
            return;
        }

        // Names are kept in a set, so registering the same event twice has no extra effect.
        Set<String> events = eventSubscriptions.get(invoker);
        if (events == null) {
            events = new HashSet<>();
            eventSubscriptions.put(invoker, events);
        }
        events.add(event);
    }

    @Override
    public void dispatchEvent(final BaseWebView invoker, final String headScheme, final String event, final Object params) {
        if (event == null || invoker == null) {
            return;
        }

        Logger.e("WebViewImpl", "sendWebviewEvent event=:" + event + ", params=" + params);
        // Forward the event to every other view that subscribed to it
        for (BaseWebView webView : eventSubscriptions.keySet()) {
            if (webView == null) {
                continue;
            }

            // The sender never receives its own event, even if it subscribed to it.
            if (invoker == webView) {
                continue;
            }

            Set<String> events = eventSubscriptions.get(webView);
            if (events == null) {
                continue;
            }

            if (events.contains(event)) {
                webView.sendEvent(headScheme, event, params);
            }
        }
    }

    /**
     * Pops from the top down, so the initial view is destroyed last and the listener sees
     * onDestroyed for every view. The listener is cleared only after that loop.
     */
    public void destroy() {

        BaseWebView view;
        // pollLast returns null once the stack is empty, which ends the loop.
        while ((view = viewStack.pollLast()) != null) {
            view.destroy();
            if (listener != null) {
                listener.onDestroyed(view);
            }
        }

        initialView = null;
        currentView = null;

        eventSubscriptions.clear();

        listener = null;
    }

    public final ConfigurableWebView createWebViewWithAttrs(
            final Context context, final AttributeSet attrs, final int defStyle
    ) {
        try {
            // Only views built through this method update state; createDefaultWebView leaves it
            // untouched.
            state.set(2);

            // A zero style uses the three-argument constructor, so the default style is left to
            // ConfigurableWebView.
            ConfigurableWebView view = defStyle == 0
                ? new ConfigurableWebView(this, context, attrs)
                : new ConfigurableWebView(this, context, attrs, defStyle);

            state.set(3);

            if (listener != null) {
                listener.onCreated(view);
            }

            return view;
        } catch (Throwable t) {
            // Any Throwable, including errors, is caught here; the caller gets null and the error
            // is reported with the thread's name.
            state.set(4);
            if (errorHandler != null) {
                String name = Thread.currentThread().getName();
                errorHandler.report(name, t);
            }
        }
        return null;
    }

    public void runOnMainThread(final Runnable runnable) {
        runOnMainThread(runnable, false);
    }

    /**
     * On the main thread the runnable runs at once, synchronously. With doDelay it goes through
     * this view's post queue first. When the queued task runs, it re-checks the thread and falls
     * back to MainThreadHandler if needed.
     */
    public void runOnMainThread(final Runnable runnable, final boolean doDelay) {
        if (isMainThread()) {
            runnable.run();
        } else {

            if (doDelay) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isMainThread()) {
                            runnable.run();
                        } else {
                            MainThreadHandler.get().post(runnable);
                        }
                    }
                });
            } else {
                MainThreadHandler.get().post(runnable);
            }
        }
    }

    /**
     * Copies every setting the initial view reports as non-null onto a pushed view. Settings the
     * initial view returns as null keep the pushed view's own defaults. Does nothing if either
     * view is missing.
     */
    public final void applySettings(final BaseWebView runningWebView) {
        final ConfigurableWebView initialWebView = initialView;

        if (initialWebView == null || runningWebView == null) {
            return;
        }

        Integer bgColor = initialWebView.getBackgroundColor();
        if (bgColor != null) {
            runningWebView.setBackgroundColor(bgColor);
        }

        /////////////////////////////////////////////
        // WebSettings

        Boolean allowFileAccess = initialWebView.getAllowFileAccess();
        if (allowFileAccess != null) {
            runningWebView.setAllowFileAccess(allowFileAccess);
        }

        Boolean databaseEnabled = initialWebView.getDatabaseEnabled();
        if (databaseEnabled != null) {
            runningWebView.setDatabaseEnabled(databaseEnabled);
        }

        Boolean appCacheEnabled = initialWebView.getAppCacheEnabled();
        if (appCacheEnabled != null) {
            runningWebView.setAppCacheEnabled(appCacheEnabled);
        }

        Boolean domStorageEnabled = initialWebView.getDomStorageEnabled();
        if (domStorageEnabled != null) {
            runningWebView.setDomStorageEnabled(domStorageEnabled);
        }

        Boolean supportZoom = initialWebView.getSupportZoom();
        if (supportZoom != null) {
            runningWebView.setSupportZoom(supportZoom);
        }

        Boolean buildControl = initialWebView.getBuiltInZoomControls();
        if (buildControl != null) {
            runningWebView.setBuiltInZoomControls(buildControl);
        }

        Boolean useWideViewPort = initialWebView.getUseWideViewPort();
        if (useWideViewPort != null) {
            runningWebView.setUseWideViewPort(useWideViewPort);
        }

        WebSettings.LayoutAlgorithm layoutAlgorithm = initialWebView.getLayoutAlgorithm();
        if (layoutAlgorithm != null) {
            runningWebView.setLayoutAlgorithm(layoutAlgorithm);
        }

        Boolean javaScriptEnabled = initialWebView.getJavaScriptEnabled();
        if (javaScriptEnabled != null) {
            runningWebView.setJavaScriptEnabled(javaScriptEnabled);
        }

        Boolean canOpenWindow = initialWebView.getJavaScriptCanOpenWindowsAutomatically();
        if (canOpenWindow != null) {
            runningWebView.setJavaScriptCanOpenWindowsAutomatically(canOpenWindow);
        }

        View.OnScrollChangeListener scrollChangeListener = initialWebView.getOnScrollChangeListener();
        if (scrollChangeListener != null) {
            runningWebView.setOnScrollChangeListener(scrollChangeListener);
        }

        Boolean mediaPlaybackRequiresUserGesture = initialWebView.getMediaPlaybackRequiresUserGesture();
        if (mediaPlaybackRequiresUserGesture != null) {
            runningWebView.setMediaPlaybackRequiresUserGesture(mediaPlaybackRequiresUserGesture);
        }

        Boolean savePassword = initialWebView.getSavePassword();
        if (savePassword != null) {
            runningWebView.setSavePassword(savePassword);
        }

        Boolean allowFileAccessFileUrl = initialWebView.getAllowFileAccessFromFileURLs();
        if (allowFileAccessFileUrl != null) {
            runningWebView.setAllowFileAccessFromFileURLs(allowFileAccessFileUrl);
        }

        Boolean allowUniversalAccessFileUrls = initialWebView.getAllowUniversalAccessFromFileURLs();
        if (allowUniversalAccessFileUrls != null) {
            runningWebView.setAllowUniversalAccessFromFileURLs(allowUniversalAccessFileUrls);
        }

        Boolean blockNetworkImage = initialWebView.getBlockNetworkImage();
        if (blockNetworkImage != null) {
            runningWebView.setBlockNetworkImage(blockNetworkImage);
        }

        Integer fontSize = initialWebView.getDefaultFontSize();
        if (fontSize != null) {
            runningWebView.setDefaultFontSize(fontSize);
        }

        // setDefaultTextEncodingName
        String textEncoding = initialWebView.getDefaultTextEncodingName();
        if (textEncoding != null) {
            runningWebView.setDefaultTextEncodingName(textEncoding);
        }

        // setCacheMode
        Integer cacheMode = initialWebView.getCacheMode();
        if (cacheMode != null) {
            runningWebView.setCacheMode(cacheMode);
        }

        Boolean displayZoomControls = initialWebView.getDisplayZoomControls();
        if (displayZoomControls != null) {
            runningWebView.setDisplayZoomControls(displayZoomControls);
        }

        Boolean loadWithOverviewMode = initialWebView.getLoadWithOverviewMode();
        if (loadWithOverviewMode != null) {
            runningWebView.setLoadWithOverviewMode(loadWithOverviewMode);
        }

        // setUserAgentString
        String userAgent = initialWebView.getUserAgentString();
        if (userAgent != null) {
            runningWebView.setUserAgentString(userAgent);
        }

        WebViewCallback callback = initialWebView.getWebViewCallback();
        if (callback != null) {
            runningWebView.setWebViewCallback(callback);
        }

        // setDownloadListener
        DownloadListener downloadListener = initialWebView.getDownloadListener();
        if (downloadListener != null) {
            runningWebView.setDownloadListener(downloadListener);
        }

        WebChromeClient chromeClient = initialWebView.getWebChromeClient();
        if (chromeClient != null) {
            runningWebView.setWebChromeClient(chromeClient);
        }

        WebViewClientProvider webViewClientProvider = initialWebView.getWebViewClientProvider();
        if (webViewClientProvider != null) {
            // Each pushed view gets a new client from the provider instead of sharing one
            // instance.
            runningWebView.setWebViewClient(webViewClientProvider.create());
        }

        /////////////////////////////////////////////
        Map<String, JsInterfaceHolder> jsInterfaces = initialWebView.getJsInterfaces();
        if (jsInterfaces != null) {

            for (String key : jsInterfaces.keySet()) {
                if (key == null) {
                    continue;
                }

                JsInterfaceHolder holder = jsInterfaces.get(key);
                if (holder == null) {
                    continue;
                }

                Object obj = holder.getObject();
                if (obj == null) {
                    continue;
                }

                runningWebView.addJavascriptInterface(obj, key);
            }
        }
    }

    /**
     * Builds a view with no layout attributes; the thread name is read before the try so it is
     * available for the error report.
     */
    public final BaseWebView createDefaultWebView() {
        String name = Thread.currentThread().getName();

        try {
            ConfigurableWebView view = new ConfigurableWebView(this, getContext());
            if (listener != null) {
                listener.onCreated(view);
            }

            return view;
        } catch (Throwable throwable) {
            if (errorHandler != null) {
                errorHandler.report(name, throwable);
            }
        }
        return null;
    }

    /**
     * Must run on the main thread, since it adds a child view. Returns null, leaving the stack
     * untouched, when the view cannot be built.
     */
    public final BaseWebView createAndLoad(final String pageUrl) {
        final BaseWebView webView = createDefaultWebView();
        if (webView != null) {
            // The previous top view is captured before the new view replaces currentView, so it
            // can be paused afterwards.
            BaseWebView oldWebView = currentView;

            viewStack.add(webView);
            currentView = webView;
            this.addView(webView.getView(), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // Settings and JS interfaces are applied before loadUrl so that they already hold for
            // the first page load.
            applySettings(webView);

            if (listener != null) {
                listener.onShown(webView);
            }

            webView.loadUrl(pageUrl);

            // The old view is paused and set to GONE but stays in the frame and the stack, so
            // removeTopView can bring it back.
            if (oldWebView != null) {
                oldWebView.onPause();

                if (listener != null) {
                    listener.onHidden(oldWebView);
                }

                oldWebView.setVisibility(View.GONE);
            }
        }
        return webView;
    }

    /**
     * A thread without a looper gets null from myLooper, which never equals the main looper, so
     * such a thread counts as off the main thread.
     */
    public boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Looper currentLooper = Looper.myLooper();
        return mainLooper == currentLooper;
    }

    /**
     * Returns the popped view, already destroyed, or null when only the initial view remains or
     * the main thread did not answer within 2500 ms.
     */
    @Override
    public BaseWebView popTopView() {
        if (isMainThread()) {
            return removeTopView();
        } else {
            final BaseWebView[] result = new BaseWebView[1];
            final boolean[] done = new boolean[1];

            final Object lock = new Object();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = removeTopView();
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            try {
                // Same wait as in getPreloadStatus: if the task finishes after the timeout, the
                // pop still happens, but this call returns null.
                synchronized (lock) {
                    if (!done[0]) {
                        lock.wait(2500);
                    }
                }
            } catch (InterruptedException e) {
                // just ignore
            }

            return result[0];
        }
    }

    public final BaseWebView removeTopView() {

        // With one entry (or none) nothing is popped, so the initial view is never removed here;
        // currentView is reset to initialView.
        if (viewStack.size() < 2) {
            this.currentView = this.initialView;
            return null;
        }

        // Example: with the stack holding initial, A and B, this pops B, then A is made visible,
        // resumed and current, and B is returned.
        BaseWebView topView = viewStack.pollLast();

        if (topView != null) {
            removeView(topView.getView());
            if (listener != null) {
                listener.onHidden(topView);
            }

            topView.destroy();
            if (listener != null) {
                listener.onDestroyed(topView);
            }

            // Dropping the subscriptions stops later dispatchEvent calls from reaching the
            // destroyed view.
            eventSubscriptions.remove(topView);
        }

        // The stack had at least two entries before the poll, so getLast finds a remaining view
        // here.
        BaseWebView currentView = viewStack.getLast();
        if (currentView != null) {
            currentView.setVisibility(View.VISIBLE);
            currentView.onResume();
            if (listener != null) {
                listener.onShown(currentView);
            }
            this.currentView = currentView;
        }

        return topView;
    }

    /**
     * Milliseconds from the start of the constructor to the initial view being attached; it stays
     * 0 until the posted creation runs.
     */
    public long getInitTime() {
        return initTime;
    }

    public BaseWebView getCurrentView() {
        return currentView;
    }

    /**
     * Counts the initial view, so the value is 1 when no pages are pushed.
     */
    public int getViewCount() {
        return viewStack.size();
    }
}
