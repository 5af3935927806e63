/*
 * Drives the app by hand on a Robolectric device with a back camera at index 0 and a front one at
 * index 1, printing what a person would see. Each tap named in the taps property is mapped to a
 * button by resource name and clicked or long-clicked. The test then plays the device's part: any
 * pending autofocus succeeds and any picture in progress is delivered. After each step, show
 * prints a text snapshot, and the main looper is advanced three seconds so animations and delayed
 * work finish before the next tap. The snapshot covers visible controls, camera state, surface
 * size, saved photos, started intents, and new toasts and tones.
 */
package com.yourcompany.basecamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app as a device would, with a back and a front camera, and performs the taps named in
 * -Dtaps (capture, long-capture, swap, options, gallery, leave), printing the screen after each.
 * Run: mvn -q test -Dtest=Launcher -Dtaps="capture long-capture swap gallery"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Kept across taps, so "leave" can pause, stop, restart and resume the same activity.
     */
    private ActivityController<MainActivity> app;
    /**
     * How many toasts and tones were already printed, so each snapshot reports only new ones.
     */
    private int toasts, tones;

    @Test
    public void run() {
        Device.addCameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT);
        app = Device.start();
        show("start");
        // Taps are split on whitespace or commas. An unset property gives a single empty string,
        // and a leading comma gives an empty first item; both are skipped below.
        for (String tap : System.getProperty("taps", "").trim().split("[\\s,]+")) {
            if (tap.isEmpty()) continue;
            // Leaving destroys the surface before pause and stop. On return, the surface is
            // created again after resume so the preview has one to restart on.
            if (tap.equals("leave")) {
                Device.surfaceDestroyed(app.get());
                app.pause().stop();
                show("left the app");
                app.restart().resume();
                Device.surfaceCreated(app.get());
            } else {
                boolean longPress = tap.startsWith("long-");
                // "long-capture" becomes "capture", which is looked up as btn_capture. "swap" is
                // the one name whose id does not follow that pattern, so it maps to
                // btn_swap_camera.
                String name = tap.replace("long-", "");
                View button = app.get().findViewById(name.equals("swap") ? R.id.btn_swap_camera
                        : app.get().getResources().getIdentifier("btn_" + name, "id", app.get().getPackageName()));
                // A name that finds no view is reported, and the loop moves on to the next tap.
                if (button == null) {
                    System.out.println("== no such tap: " + tap);
                    continue;
                }
                if (longPress) button.performLongClick(); else button.performClick();
                // the camera answers an autofocus request, with success
                ShadowCamera camera = Device.camera(app.get());
                // Only a camera that asked for autofocus gets an answer, and the answer is always
                // success, so a long press always focuses here.
                if (camera != null && camera.hasRequestedAutoFocus()) camera.invokeAutoFocusCallback(true, Device.preview(app.get()).active_camera);
                // and delivers the picture it is taking
                Device.pictureTaken(app.get());
            }
            // Printed before idling, so short-lived labels such as lbl_info still appear.
            show(tap);
            // Advancing the paused main looper's clock lets animation ends and posted hide steps
            // run between taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    private void show(String after) {
        MainActivity activity = app.get();
        System.out.println("== after " + after);
        System.out.println("shows:" + controls(activity.findViewById(android.R.id.content)));
        CameraPreviewManager preview = Device.preview(activity);
        Camera camera = preview.active_camera;
        if (camera == null) {
            System.out.println("camera: none open");
        } else {
            // The preview size is read back from the camera, so it shows what the preview actually
            // applied.
            Camera.Size size = camera.getParameters().getPreviewSize();
            System.out.println("camera: " + (preview.is_back_active ? "back" : "front")
                    + (shadowOf(camera).isPreviewing() ? ", previewing " : ", stopped ") + size.width + "x" + size.height);
        }
        ViewGroup.LayoutParams surface = activity.findViewById(R.id.surface).getLayoutParams();
        System.out.println("surface: " + surface.width + "x" + surface.height);
        System.out.println("last photo: " + MainActivity.last_photo);
        // listFiles returns null while the gallery folder does not exist yet, hence the null check
        // below.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Const.FOLDER_GALLERY).listFiles();
        System.out.print("DCIM/" + Const.FOLDER_GALLERY + ":");
        if (files != null) for (File file : files) System.out.print(" " + file.getName() + " (" + file.length() + " bytes)");
        System.out.println();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is printed once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        int played = ShadowToneGenerator.getPlayedTones().size();
        // subList(tones, played) holds only the tones played since the last snapshot.
        if (played > tones) System.out.println("sound: " + ShadowToneGenerator.getPlayedTones().subList(tones, played));
        tones = played;
    }

    /**
     * Lists visible text views depth-first as id, quoted text and, for views that are not buttons,
     * the RGB text colour. A hidden view hides its whole subtree. The mask drops alpha, so
     * Color.GREEN (0xFF00FF00) prints as #00FF00.
     */
    private static String controls(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String color = view instanceof Button ? "" : String.format(" #%06X", text.getCurrentTextColor() & 0xFFFFFF);
            return " " + view.getResources().getResourceEntryName(view.getId()) + " \"" + text.getText() + "\"" + color;
        }
        String shown = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown += controls(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }
}
