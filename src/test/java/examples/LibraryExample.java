/*
 * The library's example, run under Robolectric (the Android host here) by
 * `mvn -B -q test -Dtest=LibraryExample`, not by the test command: a WebViewContainer with a
 * setting and a JavaScript interface on its initial view, two pushed pages, an event between
 * views, a pop and a destroy, then one line for each helper. It prints what each step answered.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import accessibility.NodeDelayGetter;
import accessibility.NodeDelaySetter;
import accessibility.TouchDelegateInfoFactory;
import android.content.Context;
import android.graphics.Region;
import android.media.ImageReader;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import backpressure.BackpressureKind;
import backpressure.BackpressureSupport;
import backpressure.SchedulerName;
import com.bytedance.sdk.web.container.WebViewContainer;
import imaging.ImageReaderFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.BaseWebView;
import webapi.WebViewManager;

/**
 * Runs the container as a printed script. names labels each view by identity and is filled in only
 * when a push answers 0, so the listener shows views that have no label yet as the new view.
 * describe reads each view's state back through Robolectric shadows. After the container steps,
 * each helper is called once, and the two class annotations are read back by reflection in the
 * last line.
 */
@RunWith(RobolectricTestRunner.class)
@BackpressureSupport(BackpressureKind.SPECIAL)
@SchedulerName(SchedulerName.COMPUTATION)
public class LibraryExample {

    /**
     * Keyed by reference, so lookups go by the view object itself rather than by equals or
     * hashCode.
     */
    private final Map<BaseWebView, String> names = new IdentityHashMap<>();

    private String describe(BaseWebView view) {
        // getView returns the web view object, and the cast holds for the container's views.
        WebView webView = (WebView) view.getView();
        return names.get(view) + ": url=" + shadowOf(webView).getLastLoadedUrl()
                + ", javaScript=" + webView.getSettings().getJavaScriptEnabled()
                + ", bridge=" + shadowOf(webView).getJavascriptInterface("bridge")
                + ", visible=" + (webView.getVisibility() == View.VISIBLE)
                + ", destroyed=" + shadowOf(webView).wasDestroyCalled()
                + ", last JavaScript=" + shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void push(WebViewContainer container, String url, String name) {
        // Only status 0 makes the new view current. With any other status, naming getCurrentView()
        // would overwrite the label of a view that is already on the stack.
        int status = container.getPreloadStatus(url);
        if (status == 0) {
            names.put(container.getCurrentView(), name);
        }
        System.out.println("push " + url + " -> " + status);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        WebViewContainer container = new WebViewContainer(context);
        BaseWebView initial = container.initialView;
        names.put(initial, "initial");
        // Set before the pushes. A view announced as created or shown during a push has no label
        // yet, because names is filled only after getPreloadStatus returns.
        container.listener = new WebViewManager.Listener() {
            public void onCreated(BaseWebView view) { System.out.println("  listener: created a view"); }
            public void onShown(BaseWebView view) { System.out.println("  listener: shown " + names.getOrDefault(view, "the new view")); }
            public void onHidden(BaseWebView view) { System.out.println("  listener: hidden " + names.getOrDefault(view, "the new view")); }
            public void onDestroyed(BaseWebView view) { System.out.println("  listener: destroyed " + names.getOrDefault(view, "the new view")); }
        };
        System.out.println("created: views=" + container.getViewCount() + ", children=" + container.getChildCount()
                + ", state=" + container.state.get());

        initial.setJavaScriptEnabled(true);
        initial.addJavascriptInterface("bridge-object", "bridge");
        System.out.println("initial view: JavaScript enabled, interface 'bridge' added");

        // Asked before any page limit is set, so this prints the refusal status without adding a
        // view.
        System.out.println("push with no page limit set -> " + container.getPreloadStatus("https://example.test/one"));
        WebViewContainer.setPageLimit(2);
        push(container, "https://example.test/one", "page one");
        BaseWebView pageOne = container.getCurrentView();
        push(container, "https://example.test/two", "page two");
        BaseWebView pageTwo = container.getCurrentView();
        // With limit 2, this third push is refused, so page three never gets a label. The stack
        // then holds initial, page one and page two.
        push(container, "https://example.test/three", "page three");
        // viewStack begins with the initial view, so lines print from the bottom of the stack to
        // the top.
        for (BaseWebView view : container.viewStack) {
            System.out.println("  " + describe(view));
        }

        container.registerEvent(pageOne, "refresh");
        container.registerEvent(pageTwo, "refresh");
        // A String param is quoted as a JavaScript literal, so page one receives
        // window.onEvent("refresh","from page two"). Page two, the sender, receives nothing, and
        // neither does the unregistered initial view.
        container.dispatchEvent(pageTwo, "window.onEvent", "refresh", "from page two");
        System.out.println("page two dispatched 'refresh' (page one and page two registered for it):");
        for (BaseWebView view : container.viewStack) {
            System.out.println("  " + describe(view));
        }

        // Pops page two, the top view, and destroys it. Page one becomes current and visible
        // again.
        System.out.println("pop -> " + names.get(container.popTopView()));
        System.out.println("  " + describe(pageTwo));
        System.out.println("  " + describe(pageOne) + ", current=" + (container.getCurrentView() == pageOne));

        // Destroys page one and then the initial view, leaving 0 views.
        container.destroy();
        System.out.println("destroy -> views left " + container.getViewCount());
        System.out.println("  " + describe(pageOne));
        System.out.println("  " + describe(initial));
        // Puts the static limit back to 0 so later tests in the same JVM start without a limit.
        WebViewContainer.setPageLimit(0);

        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        NodeDelaySetter.setContentChangeDelay(node, Duration.ofMillis(300));
        // Prints the delay that the getter reads back, next to the value that was set.
        System.out.println("content-change delay set PT0.3S, read " + NodeDelayGetter.getContentChangeDelay(node));

        Map<Region, View> targets = new HashMap<>();
        // Two non-overlapping 48 by 48 squares, each mapped to its own view. The printed region
        // count comes from the info built out of both entries.
        targets.put(new Region(0, 0, 48, 48), new View(context));
        targets.put(new Region(100, 0, 148, 48), new View(context));
        System.out.println("touch delegate info from 2 regions: region count "
                + TouchDelegateInfoFactory.newTouchDelegateInfo(targets).getRegionCount());

        ImageReader reader = ImageReaderFactory.newImageReaderBuilder(320, 240).build();
        // The width and height are read back from the built reader to compare with the requested
        // 320x240.
        System.out.println("image reader built for 320x240: " + reader.getWidth() + "x" + reader.getHeight());

        // getAnnotation returns null unless an annotation type is retained at runtime, so this
        // line depends on both annotations being kept to that point.
        System.out.println("@BackpressureSupport " + LibraryExample.class.getAnnotation(BackpressureSupport.class).value()
                + ", @SchedulerName " + LibraryExample.class.getAnnotation(SchedulerName.class).value());
    }
}
