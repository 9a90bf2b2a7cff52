/*
 * The accessibility and imaging helpers under Robolectric, and the backpressure annotations'
 * retention.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import accessibility.NodeDelayGetter;
import accessibility.NodeDelaySetter;
import accessibility.TouchDelegateInfoFactory;
import android.graphics.Region;
import android.media.ImageReader;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import backpressure.BackpressureKind;
import backpressure.BackpressureSupport;
import backpressure.Experimental;
import backpressure.Marker;
import backpressure.SchedulerName;
import imaging.ImageReaderFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Annotated carries all four annotations at once, so the reflection test below can show which
     * of them survive into the class file at run time.
     */
    @BackpressureSupport(BackpressureKind.FULL)
    @SchedulerName(SchedulerName.IO)
    @Experimental
    @Marker
    static final class Annotated {
    }

    @Test
    public void contentChangeDelaySetIsDelayRead() {
        // The node is built directly rather than obtained from a view; Robolectric supplies the
        // Android framework classes this needs.
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        // The delay is set through one helper and read back through another, so this round trip
        // checks that both use the same storage on the node.
        NodeDelaySetter.setContentChangeDelay(node, Duration.ofMillis(250));
        assertEquals(Duration.ofMillis(250), NodeDelayGetter.getContentChangeDelay(node));
    }

    @Test
    public void touchDelegateInfoHoldsEachRegionGiven() {
        // Two disjoint regions, each mapped to its own view made from the Robolectric application
        // context.
        Map<Region, View> targets = new HashMap<>();
        targets.put(new Region(0, 0, 10, 10), new View(RuntimeEnvironment.getApplication()));
        targets.put(new Region(20, 20, 40, 40), new View(RuntimeEnvironment.getApplication()));

        AccessibilityNodeInfo.TouchDelegateInfo info = TouchDelegateInfoFactory.newTouchDelegateInfo(targets);

        // Regions are gathered into a set by index, so the order the info reports them in does not
        // matter and only membership is compared.
        Set<Region> regions = new HashSet<>();
        for (int i = 0; i < info.getRegionCount(); i++) {
            regions.add(info.getRegionAt(i));
        }
        assertEquals(targets.keySet(), regions);
    }

    @Test
    public void imageReaderHasSizeGiven() {
        // Width 640 and height 480 go to the factory's builder and should come back unchanged from
        // the built reader.
        ImageReader reader = ImageReaderFactory.newImageReaderBuilder(640, 480).build();
        assertEquals(640, reader.getWidth());
        assertEquals(480, reader.getHeight());
    }

    @Test
    public void onlyRuntimeAnnotationsAreReadableByReflection() {
        // assertSame works here because enum constants are singletons.
        assertSame(BackpressureKind.FULL, Annotated.class.getAnnotation(BackpressureSupport.class).value());
        assertEquals(SchedulerName.IO, Annotated.class.getAnnotation(SchedulerName.class).value());
        // These two must be invisible to reflection, which holds only if their retention is
        // something other than runtime.
        assertFalse(Annotated.class.isAnnotationPresent(Experimental.class));
        assertFalse(Annotated.class.isAnnotationPresent(Marker.class));
    }
}
