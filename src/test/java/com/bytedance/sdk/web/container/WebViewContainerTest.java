/*
 * The container under Robolectric: creating the initial view, pushing, popping, events between
 * views, destroy, and calls from a background thread.
 */
package com.bytedance.sdk.web.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.BaseWebView;
import webapi.WebViewManager;
import webimpl.ConfigurableWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * calls and callViews always grow together, so index i in both lists describes one listener
     * call.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object> callViews = new ArrayList<>();

    /** Records each listener call: its name in calls, its view in callViews. */
    private final WebViewManager.Listener recorder = new WebViewManager.Listener() {
        public void onCreated(BaseWebView view) { record("created", view); }
        public void onShown(BaseWebView view) { record("shown", view); }
        public void onHidden(BaseWebView view) { record("hidden", view); }
        public void onDestroyed(BaseWebView view) { record("destroyed", view); }

        private void record(String name, BaseWebView view) {
            calls.add(name);
            callViews.add(view);
        }
    };

    /**
     * Asserts that the push succeeded before reading the current view, so a refused push fails
     * here instead of handing back the view below. The cast holds because the container's views
     * are ConfigurableWebView instances.
     */
    private ConfigurableWebView push(WebViewContainer container, String url) {
        assertEquals(0, container.getPreloadStatus(url));
        return (ConfigurableWebView) container.getCurrentView();
    }

    /**
     * Starts the task on a new thread and keeps draining the paused main looper while it waits, so
     * any work the task posts there can run. future.get() then returns the answer, or rethrows the
     * task's failure wrapped in an ExecutionException.
     */
    private static <T> T onBackgroundThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return future.get();
    }

    @After
    public void resetPageLimit() {
        // setPageLimit is static, so without this reset a limit set in one test would carry into
        // the next.
        WebViewContainer.setPageLimit(0);
    }

    @Test
    public void createsInitialViewAtOnceOnMainThread() {
        WebViewContainer container = new WebViewContainer(context);

        assertEquals(1, container.getChildCount());
        assertSame(container.initialView, container.getChildAt(0));
        assertSame(container.initialView, container.viewStack.getFirst());
        assertSame(container.initialView, container.getCurrentView());
        assertEquals(1, container.getViewCount());
        assertEquals(3, container.state.get());
    }

    @Test
    public void createsInitialViewPostedFromBackgroundThread() throws Exception {
        WebViewContainer[] created = new WebViewContainer[1];
        Thread thread = new Thread(() -> created[0] = new WebViewContainer(context));
        thread.start();
        thread.join();
        WebViewContainer container = created[0];
        assertNull(container.initialView);
        // Attached before the looper runs, so the created and shown calls for the posted initial
        // view are both heard.
        container.listener = recorder;

        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(container.initialView);
        assertSame(container.initialView, container.getChildAt(0));
        assertEquals(1, container.getViewCount());
        assertEquals(List.of("created", "shown"), calls);
        assertEquals(List.of(container.initialView, container.initialView), callViews);
    }

    @Test
    public void pushAnswersStatusAndCopiesInitialViewSettings() {
        WebViewContainer container = new WebViewContainer(context);
        ConfigurableWebView initial = container.initialView;
        // With the limit still at 0, a push answers 2 and adds no view. The final count of 3, the
        // initial view plus two pushes, confirms this.
        assertEquals(2, container.getPreloadStatus("https://example.test/a"));

        WebViewContainer.setPageLimit(2);
        // Once a limit is set, an empty URL answers -1 and likewise adds no view.
        assertEquals(-1, container.getPreloadStatus(""));
        Object bridge = new Object();
        initial.setJavaScriptEnabled(true);
        initial.setUserAgentString("container-test");
        initial.addJavascriptInterface(bridge, "bridge");
        // WebViewClient::new builds a new client on each create(). The assertNotSame below relies
        // on this to show that the pushed view did not receive the initial view's client.
        initial.setWebViewClientProvider(WebViewClient::new);
        // Attached only after setup, so the recorded calls come from the push alone.
        container.listener = recorder;

        ConfigurableWebView pushed = push(container, "https://example.test/a");

        assertTrue(pushed.getSettings().getJavaScriptEnabled());
        assertEquals("container-test", pushed.getSettings().getUserAgentString());
        // databaseEnabled was never set on the initial view, so the pushed view reads null too: a
        // setting never given is not copied.
        assertNull(pushed.getDatabaseEnabled());
        assertSame(bridge, shadowOf(pushed).getJavascriptInterface("bridge"));
        assertNotNull(shadowOf(pushed).getWebViewClient());
        assertNotSame(shadowOf(initial).getWebViewClient(), shadowOf(pushed).getWebViewClient());
        assertEquals("https://example.test/a", shadowOf(pushed).getLastLoadedUrl());
        assertSame(pushed, container.getChildAt(1));
        // Push order: the new view is created and shown, then the view below is paused, hidden and
        // set to GONE.
        assertTrue(shadowOf(initial).wasOnPauseCalled());
        assertEquals(View.GONE, initial.getVisibility());
        assertEquals(List.of("created", "shown", "hidden"), calls);
        assertEquals(List.of(pushed, pushed, initial), callViews);

        push(container, "https://example.test/b");
        // Trace with limit 2: two pushed pages are already held, so a third push answers 1 and the
        // count stays at 3. The initial view therefore does not count toward the limit.
        assertEquals(1, container.getPreloadStatus("https://example.test/c"));
        assertEquals(3, container.getViewCount());
    }

    @Test
    public void popBringsViewBelowBackAndNeverPopsInitialView() {
        WebViewContainer container = new WebViewContainer(context);
        WebViewContainer.setPageLimit(2);
        ConfigurableWebView below = push(container, "https://example.test/a");
        ConfigurableWebView top = push(container, "https://example.test/b");
        container.listener = recorder;

        // Pop order: the top view is hidden and then destroyed, and the view below is resumed,
        // made visible and shown.
        assertSame(top, container.popTopView());

        assertTrue(shadowOf(top).wasDestroyCalled());
        assertEquals(2, container.getChildCount());
        assertEquals(View.VISIBLE, below.getVisibility());
        assertTrue(shadowOf(below).wasOnResumeCalled());
        assertSame(below, container.getCurrentView());
        assertEquals(List.of("hidden", "destroyed", "shown"), calls);
        assertEquals(List.of(top, top, below), callViews);

        // Once the initial view is the only one left, popTopView answers null and leaves the
        // initial view current and visible.
        assertSame(below, container.removeTopView());
        assertNull(container.popTopView());
        assertEquals(1, container.getViewCount());
        assertSame(container.initialView, container.getCurrentView());
        assertEquals(View.VISIBLE, container.initialView.getVisibility());
    }

    @Test
    public void dispatchedEventReachesOnlyOtherSubscribedViews() {
        WebViewContainer container = new WebViewContainer(context);
        WebViewContainer.setPageLimit(2);
        BaseWebView initial = container.initialView;
        ConfigurableWebView sender = push(container, "https://example.test/a");
        ConfigurableWebView unsubscribed = push(container, "https://example.test/b");
        container.registerEvent(initial, "login");
        // The sender subscribes too, so the assertions below show that dispatch skips the invoker
        // even when it is registered.
        container.registerEvent(sender, "login");
        container.registerEvent(unsubscribed, "login");
        // Registering and then unregistering leaves this view out, just as if it had never
        // subscribed.
        container.unregisterEvent(unsubscribed, "login");

        container.dispatchEvent(sender, "window.onEvent", "login", Map.of("id", 7));

        assertEquals("window.onEvent(\"login\",{\"id\":7})", shadowOf(container.initialView).getLastEvaluatedJavascript());
        assertNull(shadowOf(sender).getLastEvaluatedJavascript());
        assertNull(shadowOf(unsubscribed).getLastEvaluatedJavascript());
    }

    @Test
    public void destroyEndsEveryViewTopDown() {
        WebViewContainer container = new WebViewContainer(context);
        WebViewContainer.setPageLimit(1);
        ConfigurableWebView initial = container.initialView;
        ConfigurableWebView pushed = push(container, "https://example.test/a");
        container.listener = recorder;

        // Destroy works from the top: the pushed view is destroyed first and the initial view
        // last. Afterward the container holds no views and has no current view.
        container.destroy();

        assertTrue(shadowOf(pushed).wasDestroyCalled());
        assertTrue(shadowOf(initial).wasDestroyCalled());
        assertEquals(List.of("destroyed", "destroyed"), calls);
        assertEquals(List.of(pushed, initial), callViews);
        assertEquals(0, container.getViewCount());
        assertNull(container.getCurrentView());
    }

    @Test
    public void backgroundCallsRunOnMainThreadAndWaitForAnswer() throws Exception {
        WebViewContainer container = new WebViewContainer(context);
        WebViewContainer.setPageLimit(1);

        // The push is issued from another thread, and its status 0 still comes back to the caller
        // once the main looper has run the work.
        assertEquals(0, (int) onBackgroundThread(() -> container.getPreloadStatus("https://example.test/a")));
        BaseWebView pushed = container.getCurrentView();
        assertEquals(2, container.getViewCount());

        // The pop from a background thread returns the same view that the push made current.
        assertSame(pushed, onBackgroundThread(container::popTopView));
        assertEquals(1, container.getViewCount());
    }
}
