/*
 * Robolectric tests that drive MainActivity on a simulated device. Each test registers camera
 * facings through Device, starts the activity with an ActivityController, then clicks or
 * long-clicks its buttons and delivers camera events (picture taken, autofocus result, surface
 * created) by hand. They assert on the preview's camera state, view visibility and colours, played
 * tones, broadcasts, started intents and the saved JPEG. MainActivity.last_photo is static and
 * outlives each test, so it is reset first, and timed UI changes are only checked after the main
 * looper is idled.
 */
package com.yourcompany.basecamera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** What the app does, as it runs on a device with a back and a front camera. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can pause and resume the activity after start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity app;

    @Before
    public void noPhotoYet() {
        // Static field, so a photo path from an earlier test would otherwise leak in; later
        // assertions compare against this value to show no picture was saved.
        MainActivity.last_photo = "";
    }

    /**
     * Facings are added in order, so the first becomes camera id 0. Passing none starts with
     * whatever cameras were already added, which lets a test set camera parameters between adding
     * cameras and starting.
     */
    private void start(int... facings) {
        Device.addCameras(facings);
        controller = Device.start();
        app = controller.get();
    }

    private View view(int id) {
        return app.findViewById(id);
    }

    private int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Returns -1 when nothing has played, so an assertion fails cleanly instead of indexing an
        // empty list.
        return tones.isEmpty() ? -1 : tones.get(tones.size() - 1).type();
    }

    private static void animationsEnd() {
        // Runs queued main-thread work, such as posted animation-end callbacks, so views hidden at
        // the end of an animation can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithTheBackCameraAndIconButtons() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);

        assertEquals(2, Device.preview(app).total_cameras);
        assertTrue(Device.preview(app).is_back_active);
        // The back camera was added first, so it is opened as id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Typeface icons = Typeface.createFromAsset(app.getAssets(), "basecamera.ttf");
        // Parallel arrays: each button at index i must show the glyph at index i, drawn with the
        // icon font from assets.
        int[] ids = {R.id.btn_capture, R.id.btn_gallery, R.id.btn_options, R.id.btn_swap_camera};
        String[] glyphs = {"o", "t", "q", "g"};
        for (int i = 0; i < ids.length; i++) {
            Button button = (Button) view(ids[i]);
            assertEquals(glyphs[i], button.getText().toString());
            assertEquals(icons, button.getTypeface());
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void previewStartsAtTheChosenSizeWithContinuousFocus() {
        Device.addCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        // Set before start so the activity sees continuous-picture among the supported modes when
        // it configures the camera.
        Device.cameraParameters(0).set("focus-mode-values", "auto,continuous-picture");
        start();

        Camera.Parameters parameters = Device.preview(app).active_camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        // picture 1280x960 on the camera; 640x480 is the tallest preview of that aspect
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(480, parameters.getPreviewSize().height);
        assertTrue(Device.camera(app).isPreviewing());
        // The qualifier gives an 800x600 dp screen, and at Robolectric's default density dp equals
        // pixels.
        assertEquals(800, view(R.id.surface).getLayoutParams().width);
        assertEquals(600, view(R.id.surface).getLayoutParams().height);
    }

    @Test
    public void captureSavesTheDeliveredJpegAndRestartsThePreview() throws Exception {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        view(R.id.btn_capture).performClick();
        // a second tap before the picture arrives takes none
        view(R.id.btn_capture).performClick();
        // The wait marker stays up from the tap until the picture is delivered.
        assertEquals(View.VISIBLE, view(R.id.lbl_marker_wait).getVisibility());
        Device.pictureTaken(app);

        File photo = new File(MainActivity.last_photo);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Base Camera");
        assertEquals(folder, photo.getParentFile());
        // Eight digits, an underscore, six digits, then .jpg.
        assertTrue(photo.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // The saved bytes must equal the JPEG the shadow camera delivered, so the data is written
        // unchanged.
        assertArrayEquals(Device.ShadowDeviceCamera.JPEG, Files.readAllBytes(photo.toPath()));
        List<Intent> broadcasts = shadowOf(app.getApplication()).getBroadcastIntents();
        // The media scan must be the latest broadcast, sent for the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(photo), scan.getData());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, lastTone());
        assertTrue(Device.camera(app).isPreviewing());
        assertEquals(View.GONE, view(R.id.lbl_marker_wait).getVisibility());
    }

    @Test
    public void longPressFocusesThenCaptures() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        TextView marker = (TextView) view(R.id.lbl_marker_focus);
        view(R.id.btn_capture).performLongClick();

        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(Color.BLUE, marker.getCurrentTextColor());
        // The long press switches the camera to auto focus before requesting it.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, Device.preview(app).active_camera.getParameters().getFocusMode());
        Device.camera(app).invokeAutoFocusCallback(true, Device.preview(app).active_camera);

        assertEquals(Color.GREEN, marker.getCurrentTextColor());
        view(R.id.btn_capture).performClick();
        Device.pictureTaken(app);
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // A successful focus plays ACK, then the capture plays BEEP, so ACK is second to last.
        assertEquals(ToneGenerator.TONE_PROP_ACK, tones.get(tones.size() - 2).type());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, lastTone());
        assertTrue(new File(MainActivity.last_photo).exists());
        // The marker is hidden only once its fade animation finishes.
        animationsEnd();
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void failedFocusTakesNoPicture() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        TextView marker = (TextView) view(R.id.lbl_marker_focus);
        view(R.id.btn_capture).performLongClick();
        // Failure alone must not trigger a capture; last_photo stays at its reset value.
        Device.camera(app).invokeAutoFocusCallback(false, Device.preview(app).active_camera);

        assertEquals(Color.RED, marker.getCurrentTextColor());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals("", MainActivity.last_photo);
        animationsEnd();
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void withoutAutoFocusALongPressDoesNotFocus() {
        Device.addCameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        // Only a fixed focus mode is offered, so a long press has no auto focus to use.
        Device.cameraParameters(0).set("focus-mode-values", "fixed");
        start();
        view(R.id.btn_capture).performLongClick();

        assertFalse(Device.camera(app).hasRequestedAutoFocus());
        assertEquals(View.GONE, view(R.id.lbl_marker_focus).getVisibility());
    }

    @Test
    public void swapOpensTheOtherCameraAndBack() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        // Captured before the swap, since active_camera is replaced by the front camera.
        Camera back = Device.preview(app).active_camera;
        view(R.id.btn_swap_camera).performClick();

        assertEquals(View.VISIBLE, view(R.id.lbl_info).getVisibility());
        assertEquals("Swap Camera", ((TextView) view(R.id.lbl_info)).getText().toString());
        // The old camera must be released before the other one can be opened.
        assertTrue(shadowOf(back).isReleased());
        assertFalse(Device.preview(app).is_back_active);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(Device.camera(app).isPreviewing());

        view(R.id.btn_swap_camera).performClick();
        assertTrue(Device.preview(app).is_back_active);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(Device.camera(app).isPreviewing());
    }

    @Test
    public void swapWithOneCameraKeepsIt() {
        start(CAMERA_FACING_BACK);
        // With one camera there is nothing to swap to; the back camera stays active and
        // previewing.
        view(R.id.btn_swap_camera).performClick();

        assertTrue(Device.preview(app).is_back_active);
        assertTrue(Device.camera(app).isPreviewing());
    }

    @Test
    public void optionsShowsItsNameUntilTheAnimationEnds() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        view(R.id.btn_options).performClick();

        assertEquals(View.VISIBLE, view(R.id.lbl_info).getVisibility());
        assertEquals("Options...", ((TextView) view(R.id.lbl_info)).getText().toString());
        animationsEnd();
        assertEquals(View.GONE, view(R.id.lbl_info).getVisibility());
    }

    @Test
    public void galleryOpensTheLastPhotoOrSaysItCannot() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        view(R.id.btn_capture).performClick();
        Device.pictureTaken(app);
        view(R.id.btn_gallery).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file://" + MainActivity.last_photo), intent.getData());
        assertEquals("image/*", intent.getType());

        // With activity checking on, the view intent resolves to nothing here, so the app must
        // fall back to its toast.
        shadowOf(app.getApplication()).checkActivities(true);
        view(R.id.btn_gallery).performClick();
        assertEquals("Can not open Gallery app...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensTheSameSide() {
        start(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        view(R.id.btn_swap_camera).performClick();
        // Held so its release can be checked after active_camera is cleared on pause.
        Camera front = Device.preview(app).active_camera;
        // left while focusing and before the picture arrives
        view(R.id.btn_capture).performLongClick();
        view(R.id.btn_capture).performClick();
        controller.pause();

        assertTrue(shadowOf(front).isReleased());
        assertFalse(shadowOf(front).isPreviewing());
        // Pause clears the reference as well as releasing the camera.
        assertNull(Device.preview(app).active_camera);

        controller.resume();
        // Resume reopens the side that was active before the pause, here the front camera with id
        // 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(Device.preview(app).is_back_active);
        assertTrue(Device.preview(app).existsCamera());
        // The surface event is delivered by hand before focusing and capturing on the reopened
        // camera, which must work despite the focus and capture left pending before the pause.
        Device.surfaceCreated(app);
        view(R.id.btn_capture).performLongClick();
        assertTrue(Device.camera(app).hasRequestedAutoFocus());
        view(R.id.btn_capture).performClick();
        Device.pictureTaken(app);
        assertTrue(new File(MainActivity.last_photo).exists());
    }

    @Test
    public void withoutACameraTheAppStaysUp() {
        start();
        view(R.id.btn_capture).performClick();
        view(R.id.btn_capture).performLongClick();
        // With no camera, taps, long presses and a pause and resume must all pass without an
        // exception.
        controller.pause().resume();

        assertEquals(0, Device.preview(app).total_cameras);
        assertNull(Device.preview(app).active_camera);
        assertEquals("", MainActivity.last_photo);
        // No capture starts, so the wait marker never appears.
        assertEquals(View.GONE, view(R.id.lbl_marker_wait).getVisibility());
    }
}
