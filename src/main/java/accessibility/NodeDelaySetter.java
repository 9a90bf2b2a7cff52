/*
 * Static helper that forwards a Duration to the node's minimum interval between content-change
 * events.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public final class NodeDelaySetter {
    public static void setContentChangeDelay(AccessibilityNodeInfo node, Duration delay) {
        node.setMinDurationBetweenContentChanges(delay);
    }
}
