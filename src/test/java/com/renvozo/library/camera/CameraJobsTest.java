/*
 * Drives BaseCamera through opening, parameter commits, preview, autofocus, picture taking and
 * closing on the two cameras registered with the shadow camera, and checks MTCameraSizePicker's
 * filters. Each step is seen through the Events listener: the camera reports from its own thread,
 * and await blocks the test until a named event arrives. Every camera a test creates is recorded,
 * so closeCameras can close any left open. The close lock is shared, so a camera left open would
 * stall the next test's open.
 */
package com.renvozo.library.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.renvozo.library.camera.base.BaseCamera;
import com.renvozo.library.camera.base.CameraBase;
import com.renvozo.library.camera.base.OpenedCameraInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /** Records the camera's steps as "name" or "name:value". */
    static class Events implements CameraBase.Listener {
        /**
         * Consumed by await: each event is taken once, so awaiting the same name twice needs two
         * reports of it.
         */
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        /**
         * Never drained, so it serves membership checks and the failure message; it is
         * synchronized because the camera thread adds while the test reads.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Set before the picture event is queued, so once await("picture") returns the test sees
         * the data; volatile for that cross-thread read.
         */
        volatile MTCamera.PictureData picture;

        private void add(String event) {
            // Added to seen before the queue, so any event await has taken is already in seen.
            seen.add(event);
            queue.add(event);
        }

        /** Waits for the event, pumping the clock so that timed waits of the camera thread run out. */
        void await(String event) throws InterruptedException {
            // Ten-second cap. Non-matching events met on the way are dropped, so await only moves
            // forward: waiting for closed discards a pending previewStopped.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                String next = queue.poll(20, TimeUnit.MILLISECONDS);
                if (event.equals(next)) {
                    return;
                }
                // Only an empty poll sleeps; each sleep advances the clock by 50 ms, so the
                // camera's timed waits, such as the open timeout, can expire.
                if (next == null) {
                    SystemClock.sleep(50);
                }
            }
            // The message lists every event seen, which shows the last step the camera reached.
            fail("No " + event + " in " + seen);
        }

        @Override
        public void onCameraOpened(CameraBase camera, OpenedCameraInfo info) {
            // The camera id is part of the name, so open waits for the camera it asked for and not
            // any other.
            add("opened:" + info.getCameraId());
        }

        @Override
        public void onCameraOpenFailed(CameraBase camera, MTCamera.CameraError error) {
            add("openFailed:" + error);
        }

        @Override
        public void onCameraError(CameraBase camera, MTCamera.CameraError error) {
            add("error:" + error);
        }

        @Override
        public void onCameraClosed(CameraBase camera) {
            add("closed");
        }

        @Override
        public void onCameraPrepared(CameraBase camera) {
            add("prepared");
        }

        @Override
        public void onAfterStartPreview(CameraBase camera) {
            add("previewStarted");
        }

        @Override
        public void onAfterStopPreview(CameraBase camera) {
            add("previewStopped");
        }

        @Override
        public void onFlashModeChanged(CameraBase camera, MTCamera.FlashMode flashMode) {
            add("flash:" + flashMode);
        }

        @Override
        public void onFocusModeChanged(CameraBase camera, MTCamera.FocusMode focusMode) {
            add("focus:" + focusMode);
        }

        @Override
        public void onAutoFocusSuccess(CameraBase camera) {
            add("focusSuccess");
        }

        @Override
        public void onPictureTaken(CameraBase camera, MTCamera.PictureData pictureData) {
            picture = pictureData;
            add("picture");
        }

        @Override
        public void onAfterTakePicture(CameraBase camera) {
            add("afterPicture");
        }
    }

    /**
     * Every camera made by a test, including ones that failed to open, so closeCameras can reach
     * them all.
     */
    private final List<BaseCamera> cameras = new ArrayList<>();

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is back-facing and id 1 front-facing; the tests open "0" and "1" by these ids, and
        // probe expects FRONT from getFrontCameraInfo.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The close lock is shared by all cameras: each test leaves every camera closed. */
    @After
    public void closeCameras() throws InterruptedException {
        for (BaseCamera camera : cameras) {
            if (camera.isCameraOpened()) {
                // A fresh listener is used because the test's own queue may still hold old events
                // or have already passed closed.
                Events events = new Events();
                camera.addListener(events);
                camera.closeCamera();
                // Returning only after closed keeps the next test's camera from finding the lock
                // still held.
                events.await("closed");
            }
        }
    }

    /**
     * Creates, records and opens a camera with a one-second timeout, then blocks until it reports
     * opened with that id.
     */
    private BaseCamera open(Events events, String cameraId) throws InterruptedException {
        BaseCamera camera = new BaseCamera(RuntimeEnvironment.getApplication());
        cameras.add(camera);
        camera.addListener(events);
        camera.openCameraWithTimeout(cameraId, 1000);
        events.await("opened:" + cameraId);
        return camera;
    }

    @Test
    public void openedCameraStartsThePreviewAndTakesAPicture() throws InterruptedException {
        Events events = new Events();
        // probe is never opened; it is only asked for the facing info of the registered cameras.
        BaseCamera probe = new BaseCamera(RuntimeEnvironment.getApplication());
        assertEquals(MTCamera.Facing.FRONT, probe.getFrontCameraInfo().getFacing());
        BaseCamera camera = open(events, probe.getBackCameraInfo().getCameraId());

        camera.setPreviewDisplay(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        // commit answers true and the camera then reports prepared; the preview is started only
        // after that event.
        assertTrue(camera.getParamsBuilder()
                .setPreviewSize(new MTCamera.PreviewSize(640, 480))
                .setPictureSize(new MTCamera.PictureSize(800, 600))
                .commit());
        events.await("prepared");
        camera.startPreview();
        events.await("previewStarted");
        // The same Parameters object is read again after takePicture to check the rotation it was
        // given.
        Camera.Parameters parameters = camera.getCameraParameters();
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(800, parameters.getPictureSize().width);

        // The 90 passed here is later read back as the parameters' rotation.
        camera.takePicture(90, false, true);
        events.await("picture");
        events.await("afterPicture");
        assertNotNull(events.picture.data);
        assertEquals(90, shadowOf(parameters).getRotation());

        camera.closeCamera();
        events.await("closed");
        assertFalse(camera.isCameraOpened());
    }

    @Test
    public void paramsAreBuiltForTheRequestedFlashFocusAndZoom() throws InterruptedException {
        Events events = new Events();
        BaseCamera camera = open(events, "0");
        Camera.Parameters parameters = camera.getCameraParameters();
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture");
        // Called again after the supported focus modes are changed, before the builder is used, so
        // that commit accepts continuous-picture.
        camera.getCameraParameters();

        // Later setters replace earlier ones: TORCH then ON ends as "on" and zoom 0 then 3 ends as
        // 3; only the final values are applied and reported to the listener.
        assertTrue(camera.getParamsBuilder()
                .setFlashMode(MTCamera.FlashMode.TORCH)
                .setFlashMode(MTCamera.FlashMode.ON)
                .setFocusMode(MTCamera.FocusMode.CONTINUOUS_PICTURE)
                .setZoom(0)
                .setZoom(3)
                .commit());

        assertEquals("on", parameters.getFlashMode());
        assertEquals("continuous-picture", parameters.getFocusMode());
        assertEquals(3, parameters.getZoom());
        assertTrue(events.seen.contains("flash:on"));
        assertTrue(events.seen.contains("focus:continuous-picture"));
        // The committed zoom is also kept in the opened camera info.
        assertEquals(3, camera.getOpenedCameraInfo().getCurrentZoom());

        // A mode the camera lacks is left out.
        camera.getParamsBuilder().setFocusMode(MTCamera.FocusMode.MACRO).commit();
        assertEquals("continuous-picture", parameters.getFocusMode());
    }

    @Test
    public void autoFocusWithoutAnAnswerTimesOutAndRestoresTheFocusMode() throws InterruptedException {
        Events events = new Events();
        BaseCamera camera = open(events, "0");
        Camera.Parameters parameters = camera.getCameraParameters();
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture");
        camera.getCameraParameters();
        camera.setPreviewDisplay(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        camera.getParamsBuilder().setPreviewSize(new MTCamera.PreviewSize(320, 240))
                .setFocusMode(MTCamera.FocusMode.CONTINUOUS_PICTURE).commit();
        camera.startPreview();
        events.await("previewStarted");

        // One metering area with weight 1000 covering the central square of the -1000..1000 focus
        // coordinates; triggerAutoFocus switches the mode to auto and sets this one area, as the
        // next assertions show.
        camera.triggerAutoFocus(Arrays.asList(new MTCamera.MeteringArea(new android.graphics.Rect(-100, -100, 100, 100), 1000)), null);
        assertEquals("auto", parameters.getFocusMode());
        assertEquals(1, parameters.getFocusAreas().size());
        // No focus answer is given; the event comes only after the camera's timed wait runs out,
        // which await's clock pumping brings about.
        events.await("focusSuccess");
        camera.stopPreview();
        events.await("previewStopped");
        // Stopping the preview puts back the continuous-picture mode that was in force before the
        // autofocus.
        assertEquals("continuous-picture", parameters.getFocusMode());
    }

    @Test
    public void sizesArePickedForARatioAndALimit() {
        // 640x480 is 4:3 and the other three are 16:9.
        List<MTCamera.PreviewSize> sizes = Arrays.asList(
                new MTCamera.PreviewSize(640, 480), new MTCamera.PreviewSize(1280, 720),
                new MTCamera.PreviewSize(1920, 1080), new MTCamera.PreviewSize(3840, 2160));
        MTCameraSizePicker picker = new MTCameraSizePicker();
        picker.addFilter(new MTCameraSizePicker.AspectRatioFilter(16f / 9));
        // After both filters only 1280x720 and 1920x1080 remain: 640x480 fails the ratio and
        // 3840x2160 the bounds. pickSize's second argument then picks among them: 100 gives the
        // largest, 0 the smallest.
        picker.addFilter(new MTCameraSizePicker.SizeBoundsFilter(1080, 1920, 1));
        MTCamera.PreviewSize fallback = new MTCamera.PreviewSize(1, 1);

        assertEquals(new MTCamera.PreviewSize(1920, 1080), picker.pickSize(sizes, 100, fallback));
        assertEquals(new MTCamera.PreviewSize(1280, 720), picker.pickSize(sizes, 0, fallback));

        // 1.75 has no exact match: the near 16:9 sizes stand in; 1:1 matches none.
        MTCameraSizePicker near = new MTCameraSizePicker();
        // With 1.75 the three 16:9 sizes (ratio about 1.78) are kept, while 640x480 at 1.33 is
        // not.
        near.addFilter(new MTCameraSizePicker.AspectRatioFilter(1f, 1.75f));
        assertEquals(3, near.filterSizes(sizes).size());
        MTCameraSizePicker square = new MTCameraSizePicker();
        square.addFilter(new MTCameraSizePicker.AspectRatioFilter(1f));
        // With nothing left after filtering, pickSize returns the fallback and filterSizes returns
        // null, not an empty list.
        assertEquals(fallback, square.pickSize(sizes, 50, fallback));
        assertNull(square.filterSizes(sizes));
    }

    @Test
    public void openTimesOutWhileAnotherCameraIsOpen() throws InterruptedException {
        // This camera stays open for the whole test and holds the shared lock.
        open(new Events(), "0");

        Events events = new Events();
        BaseCamera second = new BaseCamera(RuntimeEnvironment.getApplication());
        cameras.add(second);
        second.addListener(events);
        // With 300 ms the open cannot finish while camera 0 is open. The timeout is reported first
        // as an open failure and then as a camera error; await checks that order.
        second.openCameraWithTimeout("1", 300);
        events.await("openFailed:" + MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
        events.await("error:" + MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
        assertFalse(second.isCameraOpened());
    }

    @Test
    public void cameraThatFailsToOpenIsReportedAndFreesTheLock() throws InterruptedException {
        Events events = new Events();
        BaseCamera camera = new BaseCamera(RuntimeEnvironment.getApplication());
        cameras.add(camera);
        camera.addListener(events);
        // Id 7 is not registered in setUp, so the open fails with OPEN_CAMERA_ERROR instead of
        // timing out.
        camera.openCameraWithTimeout("7", 1000);
        events.await("openFailed:" + MTCamera.CameraError.OPEN_CAMERA_ERROR);
        assertFalse(camera.isCameraOpened());

        // Reopening the same camera with id 0 succeeds, which shows the failed attempt released
        // the lock.
        camera.openCameraWithTimeout("0", 1000);
        events.await("opened:0");
    }
}
