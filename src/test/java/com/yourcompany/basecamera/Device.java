package com.yourcompany.basecamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of an Android device, for the launcher and the tests (a stand-in, not app code).
 * Robolectric is the device and its ShadowCamera the device's camera: this registers the cameras,
 * starts MainActivity as the system does and gives the preview a surface, as a device's SurfaceView
 * has one.
 */
public class Device {

    /** A SurfaceView whose holder has a Surface; Robolectric's own holder returns none. */
    @Implements(SurfaceView.class)
    public static class ShadowDeviceSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * A camera as a device's: it opens only the cameras the device has, and a picture stops the
     * preview and later delivers JPEG data; it refuses a second picture before that. Robolectric's
     * opens any index, keeps previewing and delivers no bytes.
     */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        /** The JPEG the camera delivers: start and end of image. */
        public static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

        @RealObject
        private Camera camera;
        private Camera.PictureCallback taking;

        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (taking != null) throw new RuntimeException("takePicture failed");
            stopPreview();
            taking = jpeg;
        }

        /** The picture taken is ready, and its JPEG goes to the app. */
        public void deliverPicture() {
            Camera.PictureCallback jpeg = taking;
            taking = null;
            if (jpeg != null) jpeg.onPictureTaken(JPEG.clone(), camera);
        }
    }

    /** Gives the device a camera for each facing, in order of index. */
    public static void addCameras(int... facings) {
        for (int index = 0; index < facings.length; index++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[index];
            ShadowCamera.addCameraInfo(index, info);
        }
    }

    /** Creates, starts and resumes the app, as the device does, and shows its surface. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        surfaceCreated(app.get());
        return app;
    }

    /** The settings of camera index, as the app will find them when it opens it. */
    public static Camera.Parameters cameraParameters(int index) {
        Camera camera = Camera.open(index);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /** The surface appears, at the size of the screen. */
    public static void surfaceCreated(MainActivity app) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(app);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Display display = app.getWindowManager().getDefaultDisplay();
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, display.getWidth(), display.getHeight());
    }

    /** The surface goes, as when the app leaves the screen. */
    public static void surfaceDestroyed(MainActivity app) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(app);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(MainActivity app) {
        ShadowSurfaceView surface = shadowOf((SurfaceView) app.findViewById(R.id.surface));
        return surface.getFakeSurfaceHolder();
    }

    /** The preview that MainActivity added to camera_preview, beside the SurfaceView. */
    public static CameraPreviewManager preview(MainActivity app) {
        FrameLayout frame = (FrameLayout) app.findViewById(R.id.camera_preview);
        return (CameraPreviewManager) frame.getChildAt(1);
    }

    /** The camera that the app holds delivers the picture it is taking, if any. */
    public static void pictureTaken(MainActivity app) {
        if (camera(app) != null) ((ShadowDeviceCamera) camera(app)).deliverPicture();
    }

    /** The camera the app holds, or null. */
    public static ShadowCamera camera(MainActivity app) {
        Camera camera = preview(app).active_camera;
        return camera == null ? null : shadowOf(camera);
    }
}
