/*
 * Tests several internal ArcGIS Runtime helpers through their public calls, split into two nested
 * classes by the Enclosed runner. Plain runs without Android and covers the navigation enum
 * converters, the always-empty listenable list, and LayerContentAdapter's forwarding to a
 * CoreLayerContent. OnAndroid runs under Robolectric for a main Looper; each listener call there
 * records whether it got the same event on the main thread.
 */
package com.esri.arcgisruntime.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.esri.arcgisruntime.internal.f.LayerContentAdapter;
import com.esri.arcgisruntime.internal.h.b.HandlerViewpointChangedDispatcher;
import com.esri.arcgisruntime.internal.i.NavigationTypeConverter;
import com.esri.arcgisruntime.internal.jni.CoreArrayObservable;
import com.esri.arcgisruntime.internal.jni.CoreDestinationStatus;
import com.esri.arcgisruntime.internal.jni.CoreLayerContent;
import com.esri.arcgisruntime.internal.jni.CoreVoiceGuidanceType;
import com.esri.arcgisruntime.internal.p.EmptyListenableList;
import com.esri.arcgisruntime.layers.LayerContent;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.navigation.RouteTracker;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's com.esri.arcgisruntime.internal classes, through their public calls. */
@RunWith(Enclosed.class)
public class InternalsTest {

    /**
     * Needs no Android runtime, so this class carries no RunWith of its own.
     */
    public static class Plain {

        @Test
        public void navigationConversionsMapEveryValueAndRejectNull() {
            for (CoreDestinationStatus c : CoreDestinationStatus.values()) {
                // Core and public names may differ only by underscores: each public constant, with
                // its underscores removed, must equal the name of the core constant it maps to.
                assertEquals(c.name(), NavigationTypeConverter.toDestinationStatus(c).name().replace("_", ""));
            }
            for (CoreVoiceGuidanceType c : CoreVoiceGuidanceType.values()) {
                assertEquals(c.name(), NavigationTypeConverter.toVoiceGuidanceType(c).name().replace("_", ""));
            }
            for (RouteTracker.ReroutingStrategy s : RouteTracker.ReroutingStrategy.values()) {
                // The reverse direction: a public strategy name without underscores must equal the
                // core constant's name.
                assertEquals(s.name().replace("_", ""), NavigationTypeConverter.toCoreReroutingStrategy(s).name());
            }
            // Null input throws IllegalArgumentException rather than returning null; null is not
            // tried for toCoreReroutingStrategy.
            assertThrows(IllegalArgumentException.class, () -> NavigationTypeConverter.toDestinationStatus(null));
            assertThrows(IllegalArgumentException.class, () -> NavigationTypeConverter.toVoiceGuidanceType(null));
        }

        @Test
        public void emptyListIsEmptyUnmodifiableAndIgnoresListeners() {
            EmptyListenableList<String> list = new EmptyListenableList<>();
            ListChangedListener<String> listener = new ListChangedListener<String>() {
            };
            list.addListChangedListener(listener);
            // removeListChangedListener answers true after the earlier add, even though the list
            // stays empty.
            assertTrue(list.isEmpty() && list.removeListChangedListener(listener));
            // Reads fail as on any empty list, and every change throws, even removing absent
            // items, which a plain empty list would answer with false.
            assertThrows(IndexOutOfBoundsException.class, () -> list.get(0));
            assertThrows(UnsupportedOperationException.class, () -> list.add("a"));
            assertThrows(UnsupportedOperationException.class, () -> list.remove("a"));
            assertThrows(UnsupportedOperationException.class, () -> list.removeAll(Collections.singleton("a")));
            assertThrows(UnsupportedOperationException.class, list::clear);
        }

        @Test
        public void layerContentAdapterForwardsToTheCoreObject() {
            // A null core object is refused at construction, while the first argument may be null.
            assertThrows(IllegalArgumentException.class, () -> new LayerContentAdapter(null, null));
            // The later asserts show a layer built with 10000 and 500 is visible at scale 5000 but
            // not at 20000 or 100, so these bound its scale range.
            LayerContent layer = new LayerContentAdapter(null, new CoreLayerContent("Imagery", false, 10000, 500, null));
            assertEquals("Imagery", layer.getName());
            // canShowInLegend starts true although the constructor was given only visibility.
            assertTrue(!layer.isVisible() && layer.canShowInLegend());
            layer.setVisible(true);
            layer.setCanShowInLegend(false);
            assertTrue(layer.isVisible() && !layer.canShowInLegend());
            assertTrue(layer.isVisibleAtScale(5000));
            assertFalse(layer.isVisibleAtScale(20000) || layer.isVisibleAtScale(100));
            ListenableList<LayerContent> none = layer.getSubLayerContents();
            // With null sub-layers, the adapter returns an empty list and the same object on every
            // call, as the == check shows.
            assertTrue(none.isEmpty() && none == layer.getSubLayerContents());

            CoreArrayObservable subLayers = new CoreArrayObservable();
            LayerContent sub = new LayerContentAdapter(null, new CoreLayerContent("Parcels", true, 0, 0, null));
            subLayers.add(sub);
            List<LayerContent> got = new LayerContentAdapter(null, new CoreLayerContent("Base", true, 0, 0, subLayers)).getSubLayerContents();
            assertEquals(1, got.size());
            // assertSame shows that the very object added to the core array comes back, not a
            // copy.
            assertSame(sub, got.get(0));
        }
    }

    /**
     * Robolectric supplies the main Looper that the dispatcher and MapView need.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {

        /**
         * Synchronized because the listener may run on the helper thread started by onOtherThread.
         */
        private final List<Boolean> calls = Collections.synchronizedList(new ArrayList<>());
        private final ViewpointChangedEvent event = new ViewpointChangedEvent(new MapView(RuntimeEnvironment.getApplication(), null));

        private HandlerViewpointChangedDispatcher dispatcher() {
            // Each call records true only if it got this exact event while running on the main
            // Looper.
            return new HandlerViewpointChangedDispatcher(e -> calls.add(e == event && Looper.myLooper() == Looper.getMainLooper()));
        }

        /**
         * Joins the thread so its dispatch has returned before the test checks anything.
         */
        private static void onOtherThread(Runnable r) throws InterruptedException {
            Thread t = new Thread(r);
            t.start();
            t.join();
        }

        @Test
        public void viewpointEventsReachTheListenerOnTheMainThread() throws Exception {
            HandlerViewpointChangedDispatcher dispatcher = dispatcher();
            // Dispatched on the main thread, the listener runs at once, before dispatch returns.
            dispatcher.dispatch(event);
            assertEquals(List.of(true), calls);
            // From another thread the call is posted, so nothing is recorded until the main Looper
            // is idled.
            onOtherThread(() -> dispatcher.dispatch(event));
            assertEquals(1, calls.size());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(true, true), calls);
        }

        @Test
        public void dispatcherBuiltOffTheMainThreadCallsAtOnce() throws Exception {
            // Built and used on another thread, the dispatcher calls the listener straight away on
            // that thread, so the single entry is false.
            onOtherThread(() -> dispatcher().dispatch(event));
            assertEquals(List.of(false), calls);
        }
    }
}
