/*
 * Static factory building a TouchDelegateInfo from a map pairing each touch Region with its target
 * accessibility node.
 */
package accessibility;

import android.graphics.Region;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class TouchDelegateInfoFactory {
    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map<Region, AccessibilityNodeInfo> targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }
}
