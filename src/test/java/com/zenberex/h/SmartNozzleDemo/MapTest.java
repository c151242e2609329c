/*
 * Drives the map screen's OpenGL surface view with synthetic touches and compares the engine log
 * lines each gesture produces. The gestures covered are pan, pinch zoom, the speed strip on the
 * right, the steering strip at the top, double tap and the long-press menu. openMap opens the map
 * from the main screen and clears the log so that only map lines remain. surface finds the view
 * the touches go to. Timing matters: a press held half a second opens the menu, and the tests idle
 * the looper to move that clock.
 */
package com.zenberex.h.SmartNozzleDemo;

import static android.view.MotionEvent.*;
import static com.zenberex.h.SmartNozzleDemo.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 to 8: the map screen, its touches and its long-press menu, on a 1280x800 tablet. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * The second finger's down event: ACTION_POINTER_DOWN with pointer index 1 in the index bits.
     */
    static final int SECOND_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);

    static ActivityController<SNMap> openMap() {
        SmartNozzleDemo main = startMain();
        main.buttonMap.performClick();
        ActivityController<SNMap> map = open(main, SNMap.class);
        ShadowLog.clear();
        return map;
    }

    /**
     * The first child of the content view is the surface that takes the touches.
     */
    static View surface(SNMap map) {
        return ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void mapOpensOnTheRendererSurfaceAndLeavingRequestsSpeedZero() {
        ActivityController<SNMap> map = openMap();
        View view = surface(map.get());
        assertTrue(view instanceof SNMapOpenGLES20SurfaceView);

        // No GL surface is made here, so the renderer the view holds is driven as the GL thread would.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The renderer is called in the order a GL thread would use: created, then sized to
        // 1280×800, then one frame. Pausing the screen then requests speed 0.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 800);
        renderer.onDrawFrame(null);
        map.pause();

        assertEquals(Arrays.asList("initGraphicsContext", "setWindowSize h=1280 w=800",
                "draw window=1280,800 pan=0,0 zoom=1.000", "reqSpeed speed=0.000"), engineLog());
    }

    @Test
    public void dragPansByTheFingerStepsOnceItPassesTenPixels() {
        View view = surface(openMap().get());
        // The moves to 405,405 and 406,405 stay within ten pixels of the press, so nothing pans.
        // 426,415 passes the limit and pans the full 26,15 from the press point. After that, each
        // move pans by its own step, here 4,5, for a total of 30,20.
        touch(view, ACTION_DOWN, 400, 400);
        touch(view, ACTION_MOVE, 405, 405);
        touch(view, ACTION_MOVE, 406, 405);
        touch(view, ACTION_MOVE, 426, 415);
        touch(view, ACTION_MOVE, 430, 420);
        touch(view, ACTION_UP, 430, 420);

        assertEquals(Arrays.asList("translate 26,15 pan=26,15", "translate 4,5 pan=30,20"), engineLog());
    }

    @Test
    public void pinchZoomsByTheRatioOfFingerDistancesAboutTheirCentre() {
        View view = surface(openMap().get());
        // The fingers start 100 px apart. At 200 px the scale is 2.0, and at 300 px it is 300/200
        // = 1.5 against the previous distance, giving zoom 2 and then 3. The centre stays at
        // 450,400, where the pinch began, and pan = centre × (1 − zoom): 450 × (1 − 2) = −450 and
        // 450 × (1 − 3) = −900.
        touch(view, ACTION_DOWN, 400, 400);
        touch(view, SECOND_DOWN, 400, 400, 500, 400);
        touch(view, ACTION_MOVE, 400, 400, 600, 400);
        touch(view, ACTION_MOVE, 400, 400, 700, 400);

        assertEquals(Arrays.asList("scale 2.000 at 450,400 zoom=2.000 pan=-450,-400",
                "scale 1.500 at 450,400 zoom=3.000 pan=-900,-800"), engineLog());
    }

    @Test
    public void rightHandStripSetsTheSpeedClampedToZeroToTwenty() {
        View view = surface(openMap().get());
        // The top-right corner belongs to the speed strip, not to steering.
        touch(view, ACTION_DOWN, 1200, 20);
        // y 452 gives 7.498. y 0 is clamped to 20 and y 780 to 0, and the release adds no line.
        touch(view, ACTION_MOVE, 1200, 452);
        touch(view, ACTION_MOVE, 1200, 0);
        touch(view, ACTION_MOVE, 1200, 780);
        touch(view, ACTION_UP, 1200, 780);

        assertEquals(Arrays.asList("reqSpeed speed=7.498", "reqSpeed speed=20.000", "reqSpeed speed=0.000"),
                engineLog());
    }

    @Test
    public void topStripTurnsTheHeadingThirtyDegreesPerHundredPixels() {
        View view = surface(openMap().get());
        // The first move reads the heading (0, 1) and then requests it turned. 100 px left is 30°,
        // so (−sin 30°, cos 30°) = (−0.5, 0.866), and 200 px left is 60°, giving (−0.866, 0.5).
        // Angles are measured from the press point, so 700 is 100 px right and gives (0.5, 0.866).
        touch(view, ACTION_DOWN, 600, 20);
        touch(view, ACTION_MOVE, 500, 20);
        touch(view, ACTION_MOVE, 400, 20);
        touch(view, ACTION_MOVE, 700, 20);
        touch(view, ACTION_MOVE, 800, 20);

        assertEquals(Arrays.asList("ReqHeadingView view=1", "getReqHeadingX x=0.000", "getReqHeadingY y=1.000",
                "reqHeading heading=-0.500,0.866"), engineLog().subList(0, 4));
        assertEquals(Arrays.asList("reqHeading heading=-0.500,0.866", "reqHeading heading=-0.866,0.500",
                "reqHeading heading=0.500,0.866", "reqHeading heading=0.866,0.500"),
                engineLog().stream().filter(line -> line.startsWith("reqHeading")).collect(Collectors.toList()));
    }

    @Test
    public void doubleTapStartsAutoSteerAndOpensNoMenu() {
        View view = surface(openMap().get());
        // Two taps in a row start auto steer. Idling 600 ms runs past the half second after which
        // a menu would have opened.
        touch(view, ACTION_DOWN, 400, 400);
        touch(view, ACTION_UP, 400, 400);
        touch(view, ACTION_DOWN, 400, 400);
        touch(view, ACTION_UP, 400, 400);
        idleFor(600);

        assertEquals(Arrays.asList("StartAS autoSteer=1"), engineLog());
        assertNull(latestAlert());
    }

    @Test
    public void aPressSoonAfterAPanWaitsItsOwnHalfSecondForTheMenu() {
        View view = surface(openMap().get());
        // A pan ends and a new press comes 300 ms later. At 300 ms after that press there is still
        // no menu, and at 500 ms after it the menu shows.
        touch(view, ACTION_DOWN, 400, 400);
        touch(view, ACTION_MOVE, 420, 400);
        touch(view, ACTION_UP, 420, 400);
        idleFor(300);
        touch(view, ACTION_DOWN, 400, 400);
        idleFor(300);
        assertNull(latestAlert());
        idleFor(200);
        assertTrue(latestAlert().isShowing());
    }

    @Test
    public void longPressOpensTheMenuWhoseItemsReachTheEngine() {
        View view = surface(openMap().get());
        // Each round presses, holds half a second, checks the four menu items, picks item number
        // item and releases. The engine gets one line per item, in menu order.
        for (int item = 0; item < 4; item++) {
            touch(view, ACTION_DOWN, 400, 400);
            idleFor(500);
            AlertDialog menu = latestAlert();
            assertTrue(menu.isShowing());
            assertEquals(Arrays.asList("Set A Point", "Set B Point", "Clear Points", "Follow On/OFF"),
                    Arrays.asList(org.robolectric.Shadows.shadowOf(menu).getItems()));
            org.robolectric.Shadows.shadowOf(menu).clickOnItem(item);
            touch(view, ACTION_UP, 400, 400);
        }

        assertEquals(Arrays.asList("setAControl A=1 B=0", "setBControl A=1 B=1", "clearControl A=0 B=0",
                "toggleFollow follow=1"), engineLog());
    }
}
