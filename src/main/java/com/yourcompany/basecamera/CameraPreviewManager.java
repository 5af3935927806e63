/*
 * Wraps the legacy android.hardware.Camera API around a SurfaceView: it finds the back and front
 * camera indices, opens one, reads that camera's supported preview sizes and focus modes, and
 * feeds its preview into the SurfaceView's holder. Callers open a camera with camera_open or
 * camera_open_default, which runs updateCamera to load sizes, set the focus mode and mark the
 * camera as in use. The surface callbacks then stop the preview, choose a size in
 * calcOptimalPreviewSize, derive scale_global in optimize_proportion, resize the SurfaceView and
 * restart the preview. active_camera, camera_released, the static size list and the static screen
 * size are the shared state these steps read.
 */
package com.yourcompany.basecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.yourcompany.basecamera.libs.sasTools;

import java.io.IOException;
import java.util.List;

class CameraPreviewManager extends ViewGroup implements SurfaceHolder.Callback {
    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    /**
     * Static, so every instance shares the list of the camera opened most recently; updateCamera
     * fills it, and it stays null until an opened camera has reported its sizes.
     */
    static List<Camera.Size> mSupportedPreviewSizes;

    /**
     * Static defaults of 800x600; calcOptimalPreviewSize matches against this size when no camera
     * is in use, and optimize_proportion scales the preview to it.
     */
    static int screen_w = 800;
    static int screen_h = 600;

    /**
     * Chosen by calcOptimalPreviewSize in camera pixels; onMeasure reports it as the measured size
     * and surfaceChanged writes it into the camera's preview size.
     */
    int preview_size_w = 800;
    int preview_size_h = 600;

    double preview_scale_w = 1;
    double preview_scale_h = 1;

    /**
     * Within this class only optimize_proportion writes these, always to 1, so surface size comes
     * down to preview size times scale_global.
     */
    double frame_scale_w = 1;
    double frame_scale_h = 1;

    /**
     * Factor from preview pixels to SurfaceView pixels, computed in optimize_proportion and
     * applied in update_sufrace_size.
     */
    double scale_global = 1;

    public boolean is_photo_mode  = true;        // PHOTO or PREVIEW sizes
    public boolean camera_released = true;       // Реальное состояние камеры
    public boolean preview_fullscreen = true;    // Растягивать на весь экран?
    public boolean is_camera_busy = false;       // Камера занята? (при вращении экрана или в паузе)
    public boolean is_autofocus_busy = false;    // показывать рамку автофокуса (зеленую или красную - если занято и ждем)

    public int total_cameras = 0;                // Кол-во камер
    public boolean exists_back = false;          // Есть задняя камера?
    public boolean exists_front = false;         // Есть передняя камера?

    public Camera active_camera = null;          // Камера
    public boolean is_back_active = true;        // Используется заденя камера?

    public int index_back = -1;                  // Индекс задней камеры
    public int index_front = -1;                 // Индекс передней камеры

    /**
     * Rewritten by init_supported_params on each updateCamera, so they always describe the most
     * recently set-up camera.
     */
    boolean is_supported_focus_continious = false;
    boolean is_supported_focus_auto = false;

    // ---------------------------------------------------------------------------------------------

    CameraPreviewManager(Context context, SurfaceView sv) {
        super(context);

        if (Const.debug) toLog("Preview (create)");

        // Runs before any camera is opened so that index_back, index_front and the exists flags
        // are ready for camera_open_default.
        scan_cameras();

        mSurfaceView = sv;
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Pre-Honeycomb devices need push buffers for a camera preview surface; newer platforms
        // ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // ---------------------------------------------------------------------------------------------

    public boolean existsCamera() {
        return (active_camera != null);
    }

    // ---------------------------------------------------------------------------------------------

    private void setupCurrentCamera() {
        toLog("setupCurrentCamera()");

        // Requires an open camera and init_supported_params to have run first, because the focus
        // flag read below comes from it; without continuous-focus support the parameters go back
        // unchanged.
        Camera.Parameters parameters = active_camera.getParameters();
        if(is_supported_focus_continious) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            toLog("set focus mode: CONTINUOUS_PICTURE");
        }

        active_camera.setParameters(parameters);
    }

    public void updateCamera() {
        if (Const.debug)
            toLog("updateCamera()");

        // When getCameraInstance failed, active_camera is null and only setShutterSound runs,
        // which does its own null check.
        if(active_camera != null) {
            // Must precede setupCurrentCamera, which reads the focus flags this sets.
            init_supported_params();

            Camera.Parameters params = active_camera.getParameters();
            mSupportedPreviewSizes = params.getSupportedPreviewSizes();

            if (Const.debug) {
                if (mSupportedPreviewSizes != null) {
                    _report_preview_sizes();
                } else {
                    toLog(" > No preview sizes!");
                }
            }

            setupCurrentCamera();
            // Requests a new measure pass, where onMeasure recalculates the preview size from the
            // sizes just loaded.
            requestLayout();

            camera_released = false;
        } else {
            if (Const.debug)
                toLog(" > Camera == null");
        }

        setShutterSound(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are resolved but not used; the view always measures itself as the
        // chosen preview size.
        resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        calcOptimalPreviewSize();

        setMeasuredDimension(preview_size_w, preview_size_h);
    }

    /**
     * new_w and new_h are only logged; the recalculation itself takes its target from the camera
     * or the static screen size.
     */
    public void update_optimal_size(int new_w, int new_h) {
        if (Const.debug) toLog(String.format("update_optimal_size(%dx%d)", new_w, new_h));

        if (mSupportedPreviewSizes != null)
            calcOptimalPreviewSize();

        if (Const.debug) toLog(String.format(" > Updated preview size to: [%dx%d]", preview_size_w, preview_size_h));
    }

    public void calcOptimalPreviewSize() {
        // Target size is the screen while no camera is in use; with an open camera it becomes the
        // current picture size in photo mode or the current preview size otherwise.
        int src_w = screen_w;
        int src_h = screen_h;

        if (!camera_released && existsCamera()) {
            Camera.Parameters params = active_camera.getParameters();
            Camera.Size cs;

            if (is_photo_mode) {
                cs = params.getPictureSize();
            } else {
                cs = params.getPreviewSize();
            }

            if (cs != null) {
                src_w = cs.width;
                src_h = cs.height;
            }
        } else {
            // With no camera and no size list there is nothing to match, so the previous preview
            // size stays.
            if (mSupportedPreviewSizes == null) return;
        }
        if (Const.debug) toLog(String.format("calcOptimalPreviewSize(%dx%d)", src_w, src_h));

        // 5 marks "nothing chosen yet"; the later checks compare against it to decide whether to
        // search by aspect or fall back.
        int _best_w = 5;
        int _best_h = 5;

        for (Camera.Size size : mSupportedPreviewSizes) {
            if (size.width == src_w && size.height == src_h) {
                if (Const.debug) toLog(" > the same size found: " + size.width + "x" + size.height);
                _best_w = size.width;
                _best_h = size.height;
                break;
            }
        }

        // Проверка на найден ли точный соответствующий размер
        if (_best_w == 5) {
            // SCALER turns ratios into integers with four decimals: 4000x3000 and 640x480 both
            // give 13333, 1920x1080 gives 17778.
            final int SCALER = 10000;
            // Starts far above any aspect difference, so the first listed size is always taken
            // before being improved on.
            int _diff_best = (src_w * SCALER);

            int _asp_best = 0;
            int _diff_curr = 0;
            int _asp_curr = 0;
            int _asp_target = Math.round(((float)src_w / (float)src_h) * SCALER);

            if (Const.debug) toLog(" > find size by aspect ratio: " + _asp_target);

            // найдем БЛИЖАЙШИЙ размер превью к заданному аспекту с камеры
            for (Camera.Size size : mSupportedPreviewSizes) {
                _asp_curr = Math.round(((float)size.width / (float)size.height) * SCALER);
                _diff_curr = Math.abs(_asp_target - _asp_curr);

                // Strict comparison keeps the first of several sizes with equally close aspect;
                // the next loop then upgrades within that aspect.
                if (_diff_best > _diff_curr) {
                    _best_w = size.width;
                    _best_h = size.height;
                    _diff_best = _diff_curr;
                    _asp_best = _asp_curr;
                }
            }

            // проверим в списке размеров есть ли еще такой же аспект, но больший и выберем его
            int _max_h = _best_h;
            for (Camera.Size size : mSupportedPreviewSizes) {
                _asp_curr = Math.round(((float)size.width / (float)size.height) * SCALER);

                // For target 13333 and sizes 640x480, 1280x960, 1920x1080, the first loop picks
                // 640x480 with difference 0 and this loop moves to 1280x960, the tallest with
                // aspect 13333.
                if ((_asp_curr == _asp_best)  && (_max_h < size.height)) {
                    _best_w = size.width;
                    _best_h = size.height;
                    _max_h = size.height;
                }
            }
        }

        // Reached only when the size list is empty and neither loop ran, so 320x240 is used.
        if (_best_w == 5) {
            _best_w = 320;
            _best_h = 240;
        }

        preview_size_w = _best_w;
        preview_size_h = _best_h;

        // Reads preview_size_w and preview_size_h, so it must run after they are assigned.
        optimize_proportion();

        if (Const.debug) toLog(" > calcOptimalPreviewSize: " + String.format("Src[%dx%d], Result[%dx%d] Found: %s", screen_w, screen_h, preview_size_w, preview_size_h, sasTools.getBoolText(_best_w != 5, "Yes", "No")));
    }

    /**
     * Scale is left untouched unless a camera is open and in use; it then fits the preview to
     * screen height and, in fullscreen mode, switches to fitting screen width when height-fitting
     * leaves the width short.
     */
    public void optimize_proportion() {
        frame_scale_w = 1;
        frame_scale_h = 1;

        if (existsCamera()) {
            if (!camera_released) {
                Camera.Parameters params = active_camera.getParameters();

                Camera.Size cs;
                if (is_photo_mode) {
                    cs = params.getPictureSize();
                } else {
                    cs = params.getPreviewSize();
                }

                double _scaler_photo = ((double)cs.width / (double)cs.height);
                double _scaler_preview = ((double)preview_size_w / (double)preview_size_h);
                preview_scale_w = 1;
                preview_scale_h = 1;

                // An aspect mismatch between the capture size and the chosen preview size is only
                // logged; no scale is adjusted for it.
                if (_scaler_photo != _scaler_preview) {
                    toLog("Need to fix ASPECT RATIO!");
                }

                scale_global = 1;

                // Screen 800x600 with preview 1280x960 gives 600/960 = 0.625, so the width becomes
                // 1280 × 0.625 = 800 and fills the screen exactly.
                scale_global = ((double) screen_h / (double) preview_size_h);

                if (preview_fullscreen) {
                    // 1 - Проверить можно ли так выровнять изображение
                    double _new_width = preview_size_w * frame_scale_w * scale_global;

                    // Если ширина меньше чем экран - значит мы по высоте увеличили, а ширина
                    // при этом не вошла в экран, поэтому докрутим и по ширине
                    if (_new_width < screen_w) {
                        // если даже присохранении пропрции не может подняться до ширины ширины экрана,
                        // тогда надо выровнять по ширине экрана
                        scale_global = ((double) screen_w / (double) preview_size_w);
                    }
                }

                if (Const.debug) toLog(" > Scale: " + scale_global + " H:" + preview_size_h +"/" + screen_h);
            }
        }
    }

    /**
     * Подбор размера превью по размеру экрана
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // The w and h arguments are not used; matching is against the static screen size, with
        // targetRatio as height over width.
        Camera.Size result = null;

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) screen_h / screen_w;
        if (Const.debug) toLog(String.format("getOptimalPreviewSize(%dx%d)", screen_w, screen_h));

        int _best_w = 800;
        int _best_h = 600;

        if (sizes == null) return null;
        // Camera.Size is an inner class and needs a Camera instance to build, so without an open
        // camera the method returns null.
        if (active_camera != null) result = active_camera.new Size(_best_w, _best_h);

        double minDiff = Double.MAX_VALUE;

        if (sizes != null) {
            // Only sizes within 0.1 of the screen's height/width ratio qualify, and among them the
            // height nearest screen_h wins; for screen 800x600 (0.75), 1280x720 (0.5625) is
            // skipped while 640x480 qualifies, 120 from 600.
            for (Camera.Size size : sizes) {
                double ratio = (double) size.height / size.width;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - screen_h) < minDiff) {
                    _best_w = size.width;
                    _best_h = size.height;
                    minDiff = Math.abs(size.height - screen_h);
                }
            }

            if (result == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - screen_h) < minDiff) {
                        _best_w = size.width;
                        _best_h = size.height;
                        minDiff = Math.abs(size.height - screen_h);
                    }
                }
            }
        }

        // If no size passed the tolerance, the returned size keeps the 800x600 defaults.
        if (result != null) {
            result.width = _best_w;
            result.height = _best_h;
            if (Const.debug) toLog(" > getOptimalPreviewSize: " + String.format("Src[%dx%d], Res[%dx%d]", screen_w, screen_h, result.width, result.height));
        } else {
            toLog(" > optimal size = null");
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Const.debug) toLog("surfaceCreated()");

        // Only attaches the holder; the preview is started later by surfaceChanged or camera_swap,
        // and a failed attach is logged and otherwise ignored.
        try {
            if (active_camera != null) {
                active_camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            if (Const.debug) toLog("IOException caused by setPreviewDisplay()");
        }

        if (Const.debug) if (holder == null) toLog("Error, Holder == null!");
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (Const.debug) {
            toLog("surfaceChanged => w=" + w + ", h=" + h);
        }

        // Nothing is reconfigured until updateCamera has marked a camera as in use.
        if(camera_released) return;

        // Если нет view для отображения - необходимо выйти
        if (mHolder.getSurface() == null) {
            return;
        }

        if(active_camera == null) {
            return;
        }

        // сначала остановим камеру перед изменением форматов
        stopPreview();

        // set preview size and start preview with new settings
        try {

            // Size is recomputed and the SurfaceView resized before the same size is written to
            // the camera, so view and camera agree; the holder is attached again before the
            // restart.
            calcOptimalPreviewSize();
            update_sufrace_size();

            Camera.Parameters parameters = active_camera.getParameters();
            parameters.setPreviewSize(preview_size_w, preview_size_h);

            active_camera.setParameters(parameters);
            active_camera.setPreviewDisplay(mHolder);

            startPreview();

        } catch (Exception e) {
            toLog("Error starting camera preview: " + e.getMessage());
        }
    }



    // ---------------------------------------------------------------------------------------------

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (Const.debug) toLog("surfaceDestroyed()");

        if (active_camera != null) {
        }
    }

    public void refresh_surface_size(boolean refresh_gui) {
        calcOptimalPreviewSize();
        // set_sufrace_size only assigns fields of the existing LayoutParams, which by itself
        // starts no layout pass; refresh_gui toggles visibility for callers that want the view
        // refreshed now.
        update_sufrace_size();

        if (refresh_gui) {
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    public void update_sufrace_size() {
        if (Const.debug) toLog("update_sufrace_size()");

        if (mSurfaceView != null) {
            // With preview 1280x960 and scale_global 0.625 this gives 800x600.
            long _new_x = Math.round(preview_size_w * frame_scale_w * scale_global);
            long _new_y = Math.round(preview_size_h * frame_scale_h * scale_global);

            set_sufrace_size(_new_x, _new_y);
        }
    }

    public void set_sufrace_size(long new_x, long new_y) {
        if (Const.debug) toLog(String.format("set_sufrace_size(%dx%d)", new_x, new_y));

        if (mSurfaceView != null) {
            mSurfaceView.getLayoutParams().width = (int) new_x;
            mSurfaceView.getLayoutParams().height = (int) new_y;
        }
    }



    /**
     * ViewGroup declares onLayout abstract; this view positions no children, so the body is empty.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    // ---------------------------------------------------------------------------------------------

    public void setCameraRotation(int new_angle) {
        if(active_camera != null) {
            // Rotation is applied only while the camera is in use (camera_released is false). Angles
            // other than 0, 90, 180 and 270 are ignored.
            if(!camera_released) {

                if (Const.debug) toLog("setCameraRotation(" + new_angle +")");

                if ((new_angle == 0) || (new_angle == 90) || (new_angle == 180) || (new_angle == 270)) {
                    // setRotation sets the orientation recorded for captured pictures, not the
                    // on-screen preview.
                    Camera.Parameters params = active_camera.getParameters();
                    params.setRotation(new_angle);
                    active_camera.setParameters(params);
                }
            }
        }
    }

    /**
     * Callers check that mSupportedPreviewSizes is non-null before calling.
     */
    private void _report_preview_sizes() {
        if (Const.debug) {
            toLog("mSupportedPreviewSizes:");
            for (int i = 0; i < mSupportedPreviewSizes.size(); i++) toLog(String.format(" > %d [%dx%d]", i, mSupportedPreviewSizes.get(i).width, mSupportedPreviewSizes.get(i).height));
        }
    }

    /**
     * Отключение звука затвора фотоаппарата если это возможно
     * @param mode - включен или выключен звук затвора
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setShutterSound(Boolean mode) {
        // enableShutterSound exists from API 17 (JELLY_BEAN_MR1), hence the annotation and the SDK
        // gate; info is read for the index of the active side.
        if ((Const.is_sdk(Build.VERSION_CODES.JELLY_BEAN_MR1)) && (active_camera != null)) {
            Camera.CameraInfo info = new Camera.CameraInfo();

            if (is_back_active) {
                Camera.getCameraInfo(index_back, info);
            } else {
                Camera.getCameraInfo(index_front, info);
            }

            // When the device forbids disabling the shutter sound, the request is skipped without
            // error.
            if (info.canDisableShutterSound) {
                active_camera.enableShutterSound(mode);
            }
        }
    }

    /**
     * Проверим поддержку различных режимов фокусировки
     */
    private void init_supported_params() {
        Camera.Parameters params = active_camera.getParameters();

        // Reset first so that switching cameras does not carry over support flags from the
        // previous camera; a null mode list leaves both false.
        is_supported_focus_continious = false;
        is_supported_focus_auto = false;

        List<String> focus_modes = params.getSupportedFocusModes();
        if(focus_modes != null) {
            if(focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) is_supported_focus_continious = true;
            if(focus_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))               is_supported_focus_auto = true;
        }
    }

    /**
     * Установка фокуса с проверкой на его наличие у камеры
     * @param is_auto - режим фокуса?
     */
    public void set_focus_auto_cont(boolean is_auto) {
        if (active_camera != null) {
            Camera.Parameters params = active_camera.getParameters();

            if (is_auto) {
                // An unsupported mode leaves the current focus mode as it is, though the
                // parameters are still written back.
                if (is_supported_focus_auto) params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                if(is_supported_focus_continious) params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            active_camera.setParameters(params);
        }
    }

    /**
     * When several cameras share a facing, the last index found wins; the exists flags are only
     * ever set true here, never cleared.
     */
    public void scan_cameras() {
        // (1) Get the cameras
        total_cameras = Camera.getNumberOfCameras();

        if (total_cameras > 0) {
            if (Const.debug) toLog("found " + total_cameras + " camera(s).");

            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int ic = 0; ic < total_cameras; ic++) {
                Camera.getCameraInfo(ic, info);

                // (2) Is BACK camera?
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (Const.debug) toLog("Found BACK camera..");
                    exists_back = true;
                    index_back = ic;

                // (3) Is FRONT camera?
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (Const.debug) toLog("Found FRONT camera..");
                    exists_front = true;
                    index_front = ic;
                }
            }
        } else {
            if (Const.debug)
                toLog("No cameras found...");
        }
    }

    public void camera_open(boolean to_back) {
        toLog("camera_open(" + to_back +")");

        // Does not close a camera that is already open; callers release first, as camera_swap
        // does. An index of -1 or a busy camera makes getCameraInstance return null, while
        // is_back_active is still updated.
        if(to_back) {
            toLog(" > Open back camera");
            active_camera = getCameraInstance(index_back);
            is_back_active = true;
        } else {
            toLog(" > Open front camera");
            active_camera = getCameraInstance(index_front);
            is_back_active = false;
        }

        updateCamera();
    }

    public void camera_open_default() {
        if(exists_back) {
            camera_open(true);
        } else if(exists_front) {
            camera_open(false);
        } else {
            toLog("No cameras...");
        }
    }

    public void camera_swap() {
            // Without a camera on the other side, the current one is kept.
            if (!(is_back_active ? exists_front : exists_back)) return;
            // The old camera must be released before the other one can be opened.
            camera_close();
            camera_open(!is_back_active);

            if (active_camera != null) {
                // The surface already exists, so its creation callback will not fire again;
                // calling it directly attaches the new camera to the holder before starting the
                // preview.
                surfaceCreated(mHolder);
                startPreview();
            }
    }

    public void startPreview() {
        if(active_camera != null) {
            // Failures are only logged, so callers cannot tell whether the preview started.
            try {
                active_camera.startPreview();
                toLog("startPreview()");
            } catch (Exception e) {
                toLog("startPreview() - Error");
            }
        }
    }

    public void stopPreview() {
        if(active_camera != null) {
            try {
                active_camera.stopPreview();
                toLog("stopPreview()");
            } catch (Exception e) {
                toLog("stopPreview() - Error");
            }
        }
    }

    private boolean checkCameraHardware() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private static Camera getCameraInstance(int cameraIndex) {
        Camera c = null;
        try {
            // Any exception from Camera.open, for example when the camera is in use or the index
            // is invalid, is swallowed and null is returned.
            c = Camera.open(cameraIndex);
        } catch (Exception e) {
        }
        return c;
    }

    private void releaseCamera() {
        if(active_camera != null) {
            // The preview is stopped before release, and active_camera is nulled so that later
            // existsCamera and null checks see no camera.
            stopPreview();

            active_camera.release();
            active_camera = null;
            // A released camera delivers no pending picture or focus result, so neither stays busy.
            is_camera_busy = false;
            is_autofocus_busy = false;
        }
    }

    public void camera_close() {
        releaseCamera();
    }

    // ----------------------------------------------------------------------------------------

    private void toLog(String mess) {
        // Checks Const.debug itself because several callers log without checking it; the tag is
        // "SAS-" plus the simple class name.
        if (Const.debug) Log.d("SAS-" + getClass().getSimpleName(), mess);
    }
}
