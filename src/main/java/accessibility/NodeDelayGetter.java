/*
 * Static helper returning the node's minimum interval between content-change events as a Duration.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class NodeDelayGetter {
    public static Duration getContentChangeDelay(AccessibilityNodeInfo node) {
        return node.getMinDurationBetweenContentChanges();
    }
}
