/*
 * Checks CameraPreviewManager's sizing, scaling, rotation, focus and camera-scan rules one at a
 * time. Each test registers cameras through Device and starts MainActivity, so its preview has
 * opened a camera and has a surface. The test then calls the preview's methods directly, after
 * setting by hand the fields and statics they read, such as mSupportedPreviewSizes and
 * screen_w/screen_h. Supported lists are given as the raw comma-separated "...-values" strings
 * that Camera.Parameters parses.
 */
package com.yourcompany.basecamera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;

/** The rules the preview rests on. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewManagerTest {

    /**
     * One back camera at index 0. The preview is fetched only after Device.start has run the
     * activity up to visible and raised surfaceCreated, so a camera is already open.
     */
    private static CameraPreviewManager startWithBackCamera() {
        Device.addCameras(CAMERA_FACING_BACK);
        return Device.preview(Device.start().get());
    }

    /** The preview size chosen for a camera taking pictures of picture_size, from its preview sizes. */
    private static String choose(CameraPreviewManager preview, int picture_w, int picture_h, String preview_sizes) {
        // Edits go into the parameters the open camera reports. The test expects
        // calcOptimalPreviewSize to match its choice against the picture size set here.
        Camera.Parameters parameters = preview.active_camera.getParameters();
        parameters.setPictureSize(picture_w, picture_h);
        parameters.set("preview-size-values", preview_sizes);
        // getSupportedPreviewSizes parses the string, so "640x480,1280x720" gives two sizes. The
        // preview chooses only from this static list.
        CameraPreviewManager.mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
        preview.calcOptimalPreviewSize();
        return preview.preview_size_w + "x" + preview.preview_size_h;
    }

    @Test
    public void calcOptimalPreviewSizeTakesTheSameSizeElseTheTallestOfTheNearestAspect() {
        CameraPreviewManager preview = startWithBackCamera();

        // 1280x720 is offered as it is, so the picture size itself is taken.
        assertEquals("1280x720", choose(preview, 1280, 720, "640x480,1280x720,1920x1080"));
        // 1920x1080 is 16:9 and is not offered. 960x540 and 1280x720 share that aspect, while
        // 800x480 (5:3) and 640x480 (4:3) do not, and 1280x720 is the taller of the two.
        assertEquals("1280x720", choose(preview, 1920, 1080, "640x480,960x540,1280x720,800x480"));

        // An empty list leaves nothing to pick, and the preview falls back to 320x240.
        CameraPreviewManager.mSupportedPreviewSizes = new ArrayList<>();
        preview.calcOptimalPreviewSize();
        assertEquals(320, preview.preview_size_w);
        assertEquals(240, preview.preview_size_h);
    }

    @Test
    public void optimizeProportionFitsTheHeightAndInFullScreenTheWidth() {
        CameraPreviewManager preview = startWithBackCamera();
        // The scale is screen over preview: at 800x600, both 800/640 and 600/480 give 1.25.
        preview.preview_size_w = 640;
        preview.preview_size_h = 480;

        CameraPreviewManager.screen_w = 800;
        CameraPreviewManager.screen_h = 600;
        preview.optimize_proportion();
        assertEquals(1.25, preview.scale_global, 1e-9);

        // At 1280 wide, the width ratio 1280/640 = 2.0 beats the height ratio of 1.25. Full
        // screen, the starting state here, takes the larger ratio.
        CameraPreviewManager.screen_w = 1280;
        preview.optimize_proportion();
        assertEquals(2.0, preview.scale_global, 1e-9);

        // Out of full screen, the height ratio of 1.25 is used, so the preview fits the height.
        preview.preview_fullscreen = false;
        preview.optimize_proportion();
        assertEquals(1.25, preview.scale_global, 1e-9);
    }

    @Test
    public void setCameraRotationRotatesTheCameraInUseByRightAnglesOnly() {
        CameraPreviewManager preview = startWithBackCamera();
        // The angle lands in the camera's "rotation" parameter as text. 45 is not a right angle,
        // so it is ignored and 90 stays.
        preview.setCameraRotation(90);
        assertEquals("90", preview.active_camera.getParameters().get("rotation"));
        preview.setCameraRotation(45);
        assertEquals("90", preview.active_camera.getParameters().get("rotation"));
    }

    @Test
    public void setFocusAutoContSetsOnlySupportedModes() {
        CameraPreviewManager preview = startWithBackCamera();
        Camera.Parameters parameters = preview.active_camera.getParameters();

        // updateCamera follows each edit of the supported list and comes before
        // set_focus_auto_cont. True asks for auto focus, and false asks for continuous-picture.
        parameters.set("focus-mode-values", "auto,continuous-picture");
        preview.updateCamera();
        preview.set_focus_auto_cont(true);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        preview.set_focus_auto_cont(false);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());

        // With only fixed focus supported, neither request moves the mode off fixed.
        parameters.set("focus-mode-values", "fixed");
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        preview.updateCamera();
        preview.set_focus_auto_cont(true);
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, parameters.getFocusMode());
        preview.set_focus_auto_cont(false);
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, parameters.getFocusMode());
    }

    @Test
    public void scanCamerasFindsTheBackAndFrontIndexes() {
        // Front camera at index 0 and back camera at index 1. The scan records both and opens the
        // back one, id 1.
        Device.addCameras(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
        CameraPreviewManager preview = Device.preview(Device.start().get());
        assertEquals(2, preview.total_cameras);
        assertEquals(1, preview.index_back);
        assertEquals(0, preview.index_front);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // with no back camera, the front one is opened
        ShadowCamera.clearCameraInfo();
        // Only a front camera: the back index is -1, the front camera is opened and active, and
        // existsCamera still holds.
        Device.addCameras(CAMERA_FACING_FRONT);
        preview = Device.preview(Device.start().get());
        assertFalse(preview.exists_back);
        assertEquals(-1, preview.index_back);
        assertTrue(preview.exists_front);
        assertFalse(preview.is_back_active);
        assertTrue(preview.existsCamera());
    }
}
