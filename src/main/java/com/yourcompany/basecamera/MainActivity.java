/*
 * Runs a full-screen photo capture screen. The first onResume builds a CameraPreviewManager around
 * the layout's SurfaceView and opens the default camera; later resumes reopen the camera, and each
 * pause closes it. A tap on the capture button shoots at once. A long press, offered only when the
 * camera reports auto focus, focuses first and shoots only if focusing succeeds. Both paths end in
 * jpegCallback, which saves a timestamped JPEG under DCIM, registers it with the media scanner,
 * restarts the preview and hides the markers. The manager's is_camera_busy and is_autofocus_busy
 * flags are shared across these callbacks to keep captures from overlapping.
 */
package com.yourcompany.basecamera;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yourcompany.basecamera.libs.sasInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
	/**
	 * Path of the most recent saved photo, set only after a successful write; it is empty before
	 * the first capture, and the gallery button opens whatever it holds.
	 */
	public static String last_photo = "";

	/**
	 * Null until the first onResume and kept after that, so later resumes only reopen its camera.
	 */
	private CameraPreviewManager CameraManager;
	private Typeface FONT_ICON;
	private ToneGenerator sound;

	/**
	 * Hand-off fields: setup_marker and setup_marker_focus store their arguments here, and the
	 * Runnable they post reads them later on the UI thread.
	 */
	private Const.EMarkerType _marker;
	private boolean _isMarkerVisible;
	private boolean _isFocusVisible;
	private Const.EFocusState _focus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Const.debug) toLog("onCreate()");
		// requestWindowFeature has to come before setContentView, which is why this runs first;
		// any failure is swallowed and the screen still loads.
		try {
			//fullScreen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch (Exception ignored) { }

        setContentView(R.layout.activity_main);
		// Keeps the display awake while the preview is on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// init_icons looks views up by ID, so it needs setContentView to have run already.
		init_tech();
		init_icons();
	}

    @Override
	protected void onResume() {
		super.onResume();
		if(Const.debug) toLog("onResume(start)");

		// The display size is read again on each resume, so the static size fields are current
		// before the camera is opened or the preview is built.
		detect_screen_size();
		// onPause closed the camera, so a later resume reopens the same side that was active
		// (is_back_active) rather than the default.
		if(CameraManager==null) {
			create_preview_surface();
		} else {
			CameraManager.camera_open(CameraManager.is_back_active);
		}
		if(Const.debug) toLog("onResume(end)");
    }

    @Override
    protected void onPause() {
	    super.onPause();
		if(Const.debug) toLog("onPause(start)");

	    // The camera is held only while the activity is in the foreground; onResume opens it
	    // again.
	    CameraManager.camera_close();

		if(Const.debug) toLog("onPause(end)");
    }

	private void create_preview_surface() {
		if(CameraManager==null) {
            //create our preview class
			if(Const.debug) toLog("create_preview_surface()");

			SurfaceView sv = (SurfaceView)findViewById(R.id.surface);
			// The manager wraps the layout's SurfaceView and is itself a View, added below as the
			// content of the camera_preview frame.
			CameraManager = new CameraPreviewManager(this, sv);

            CameraManager.camera_open_default();

		    // set Layout Params
		    CameraManager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    // and put it as the only view on our Activity
		    FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
			preview.addView(CameraManager);

			sv.setVisibility(View.VISIBLE);
		}
		// init_buttons reads is_supported_focus_auto, so it runs only after the manager exists and
		// its default camera has been opened.
		init_buttons();
	}

	private void init_tech() {
		if(Const.debug) toLog("init_tech()");
		try {
			// On failure the exception is ignored and Const.SOFT_VER keeps its previous value.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Const.SOFT_VER = pInfo.versionName;
			if(Const.debug) toLog("Version: "+ Const.SOFT_VER);
		} catch (Exception ignored){}

		detect_screen_size();
	}

	private void init_icons() {
		if(Const.debug) toLog("init_icons()");

		// Icons are glyphs of this asset font, and each Const.ICON_* letter selects one glyph.
		FONT_ICON = Typeface.createFromAsset(getAssets(), Const.ASSET_FONT_ICONS);

		// Each call puts the font on one view by resource ID and sets that view's glyph.
		sasInterface.setButtonFontByID(R.id.btn_capture, this, FONT_ICON, Const.ICON_CAPTURE);
		sasInterface.setButtonFontByID(R.id.btn_gallery, this, FONT_ICON, Const.ICON_GALLERY);
		sasInterface.setButtonFontByID(R.id.btn_options, this, FONT_ICON, Const.ICON_OPTIONS);
		sasInterface.setButtonFontByID(R.id.btn_swap_camera, this, FONT_ICON, Const.ICON_SWAP_CAM);
		sasInterface.setLabelFontByID(R.id.lbl_marker_wait, this, FONT_ICON, Const.ICON_WAIT);
		sasInterface.setLabelFontByID(R.id.lbl_marker_focus, this, FONT_ICON, Const.ICON_FOCUS);

		sasInterface.setLabelShadowByID(R.id.btn_capture, this);
		sasInterface.setLabelShadowByID(R.id.btn_gallery, this);
		sasInterface.setLabelShadowByID(R.id.btn_options, this);
		sasInterface.setLabelShadowByID(R.id.btn_swap_camera, this);
		sasInterface.setLabelShadowByID(R.id.lbl_info, this);
	}

	private void detect_screen_size() {
		Display display = getWindowManager().getDefaultDisplay();
		// Stored in static fields of CameraPreviewManager, so they are shared by every instance
		// rather than passed in.
		CameraPreviewManager.screen_w = display.getWidth();
		CameraPreviewManager.screen_h = display.getHeight();

		if(Const.debug) toLog(String.format("detect_screen_size() res: [%dx%d]", CameraPreviewManager.screen_w, CameraPreviewManager.screen_h));
	}

	private void init_buttons() {
		Button btn = (Button) findViewById(R.id.btn_capture);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				capture_no_autofocus();
			}
		});
		// Without auto focus support no long-press listener is added, and a long press does
		// nothing special.
		if (CameraManager.is_supported_focus_auto) {
			// long push for auto_focus
			btn.setOnLongClickListener(new Button.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					capture_autofocus();
					// Returning true consumes the long press, so the plain click capture does not
					// also fire.
					return true;
				}
			});
		}
	}

	public void onClick_SwapCamera(final View btn) {
		// Shows a short animated label, then switches between the cameras.
		show_info("Swap Camera", true);
		CameraManager.camera_swap();
	}

	public void onClick_Options(final View btn) {
		show_info("Options...", true);
	}

	public void onClick_Gallery(final View btn) {
		openInGallery(last_photo);
    }

	private void capture_autofocus() {
		toLog("capture_autofocus()");
		// A long press is ignored unless a camera is open and neither a capture nor a focus pass
		// is already running.
		if(CameraManager.active_camera!=null && !CameraManager.is_camera_busy && !CameraManager.is_autofocus_busy) {
			setup_marker_focus(Const.EFocusState.fsWait, true);

            // Set before autoFocus starts, so a second long press during focusing is ignored; it
            // is cleared in the callback after either outcome.
            CameraManager.is_autofocus_busy = true;
			CameraManager.set_focus_auto_cont(true);

			// set autocallback for process
			CameraManager.active_camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					toLog(" > autofocus result: "+ success);
					camera.autoFocus(null); //clean old callback

                    // On success it shoots at once, and jpegCallback later clears the busy flag.
                    // On failure the red marker fades out and the camera stays free for another
                    // try.
                    if (success) {
						playSound(Const.ESoundType.stFocusGood);
						setup_marker_focus(Const.EFocusState.fsGood, true);

						setup_marker(Const.EMarkerType.mtWait, true);
						// Set before takePicture so no other capture starts until jpegCallback
						// clears it.
						CameraManager.is_camera_busy = true;
						camera.takePicture(null, null, jpegCallback);
					} else {
						playSound(Const.ESoundType.stFocusBad);
						setup_marker_focus(Const.EFocusState.fsBad, true);
						animation_focus_hide();
					}
                    CameraManager.is_autofocus_busy = false;
                }
			});
		}
	}

    private void capture_no_autofocus() {
		toLog("capture_no_autofocus()");
		if (CameraManager.active_camera!=null && !CameraManager.is_camera_busy) {
			// Busy from the start of the capture, so a second tap before the picture arrives takes none.
			CameraManager.is_camera_busy = true;
			setup_marker(Const.EMarkerType.mtWait, true);
			CameraManager.active_camera.takePicture(null, null, jpegCallback);
		}
	}

	/**
	 * Shared by both capture paths. After the save attempt it always runs the same cleanup,
	 * whether or not the write succeeded.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			toLog("onPictureTaken()");
			CameraManager.is_camera_busy = true;

			playSound(Const.ESoundType.stCapture);
			String photo_name = getPhotoName();
			String photo_folder = getStorageFolder();
			File photo_file = new File(photo_folder +"/"+ photo_name);
			// Avoids overwriting: if T.jpg exists it tries T_1.jpg, then T_2.jpg, and so on, until
			// it finds a free name.
			for (int i = 1; photo_file.exists(); i++) photo_file = new File(photo_folder +"/"+ photo_name.replace(".jpg", "_"+ i +".jpg"));

			// If the write fails, a toast is shown, last_photo is left unchanged and no scan is
			// requested; the cleanup below still runs.
			try {
				FileOutputStream fos = new FileOutputStream(photo_file);
				try {
					fos.write(data);
				} finally {
					// Closing in finally releases the stream even when write throws; an
					// IOException from either call reaches the catch below.
					fos.close();
				}

				last_photo = photo_file.getPath();
				refreshGallery(photo_file); //add to gallery
				toLog("Save photo: "+ last_photo);
			} catch (FileNotFoundException e) {
				toLog("File not found: " + e.getMessage());
				mess("Can not save photo...");
			} catch (IOException e) {
				toLog("Error accessing file: " + e.getMessage());
				mess("Can not save photo...");
			}

			// The Camera API stops the preview after takePicture, so startPreview is needed to
			// make the screen live again. Continuous focus is switched off and the markers are
			// hidden.
			CameraManager.set_focus_auto_cont(false);
			CameraManager.is_camera_busy = false;
			CameraManager.startPreview();
			setup_marker(Const.EMarkerType.mtWait, false);
			setup_marker_focus(Const.EFocusState.fsWait, false);
		}
	};

	private String getStorageFolder() {
		// Photos go to a Const.FOLDER_GALLERY subfolder of the public DCIM directory. If mkdirs
		// fails it is only logged, and the later write then fails through the
		// FileNotFoundException path.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Const.FOLDER_GALLERY);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				toLog("failed to create directory");
			}
		}
		return (mediaStorageDir!=null) ? mediaStorageDir.getPath() : "";
	}

	private String getPhotoName() {
		return getTimeLabel() +".jpg";
	}

	private String getTimeLabel() {
		// Names carry only second precision. A later shot in the same second gets a numbered name in
		// onPictureTaken.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	public void openInGallery(String photo_file) {
		boolean is_photo = true;
		Uri uri = Uri.parse("file://"+ photo_file);

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if(is_photo) {
				intent.setDataAndType(uri, "image/*");
			} else {
				intent.setDataAndType(uri, "video/*");
			}
			startActivity(intent);
		} catch(Exception ex) {
			mess("Can not open Gallery app...");
		}
	}

	private void refreshGallery(File file) {
		// Asks the media scanner to index the new file so gallery apps list it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		sendBroadcast(mediaScanIntent);
	}

	private void playSound(Const.ESoundType soundType) {
		// The camera's own shutter sound is off (setShutterSound(false)), so each event has a tone.
		if(sound==null) sound = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		if(soundType== Const.ESoundType.stCapture) {
			sound.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		} else if(soundType== Const.ESoundType.stFocusGood) {
			sound.startTone(ToneGenerator.TONE_PROP_ACK, 150);
		} else if(soundType== Const.ESoundType.stFocusBad) {
			sound.startTone(ToneGenerator.TONE_PROP_NACK, 300);
		}
	}

	private void setup_marker(Const.EMarkerType marker, boolean isVisible) {
		_marker = marker;
		_isMarkerVisible = isVisible;

		// It is called from camera callbacks, so the view change is posted to the UI thread. Only
		// the mtWait marker is handled; other types change nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(_marker== Const.EMarkerType.mtWait) {
					toLog("marker: Wait: "+ _isMarkerVisible);
					sasInterface.setVisibleByID(R.id.lbl_marker_wait, MainActivity.this, _isMarkerVisible, true);
				}
			}
		});
	}
	private void setup_marker_focus(Const.EFocusState focus, boolean isVisible) {
		toLog("marker: Focus: "+ isVisible +" / "+ focus);
		_focus = focus;
		_isFocusVisible = isVisible;

		// Wait shows blue with a pulsing animation. Bad shows red and Good shows green, and both
		// stop the pulse. Hiding fades the label out unless it is already GONE.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView lbl = (TextView) findViewById(R.id.lbl_marker_focus);
				if(_isFocusVisible) {
					if(_focus== Const.EFocusState.fsWait) {
						sasInterface.setLabelTextColor(lbl, Color.BLUE, Const.ICON_FOCUS);
						animation_focus_wait();
					} else if(_focus== Const.EFocusState.fsBad) {
						sasInterface.setLabelTextColor(lbl, Color.RED, Const.ICON_FOCUS);
						animationCancel(lbl);
					} else if(_focus== Const.EFocusState.fsGood) {
						sasInterface.setLabelTextColor(lbl, Color.GREEN, Const.ICON_FOCUS);
						animationCancel(lbl);
					}
					lbl.setVisibility(View.VISIBLE);
				} else {
					if(lbl.getVisibility()!=View.GONE) {
						animation_focus_hide();	//animate hide
					} 
				}
			}
		});
	}

	private void animation_focus_hide() {
		toLog("animation_focus_hide() - start");
		Animation marker_anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		View item = findViewById(R.id.lbl_marker_focus);

		marker_anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// The label is hidden only when the fade finishes, so the fade stays visible.
			public void onAnimationEnd(Animation animation) {
				sasInterface.setVisibleByID(R.id.lbl_marker_focus, MainActivity.this, false, true);
				toLog("animation_focus_hide() - end");
			}
		});
		item.startAnimation(marker_anim);
	}

    private void animation_focus_wait() {
		// This pulse keeps running until animationCancel or animation_focus_hide replaces it when
		// focusing ends.
		Animation anim_focus_wait = AnimationUtils.loadAnimation(this, R.anim.focus_wait);
		View item = findViewById(R.id.lbl_marker_focus);
		item.startAnimation(anim_focus_wait);
	}

	private void show_info(String txt, boolean useAnim) {
		sasInterface.setLabelTextByID(R.id.lbl_info, this, txt);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.text_info);

		View lbl = findViewById(R.id.lbl_info);
		// Each call restarts the text_info animation on the label; when it ends, the label is
		// hidden again.
		lbl.startAnimation(anim);
		sasInterface.setVisibleByID(R.id.lbl_info, this, true, true);

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				sasInterface.setVisibleByID(R.id.lbl_info, MainActivity.this, false, true);
			}
		});
	}

	/*******************************************************************************
	 * animation
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void animationCancel(View v) {
		v.clearAnimation();
		// clearAnimation stops view animations such as the focus pulse. The property animator is
		// cancelled too only from ICE_CREAM_SANDWICH (API 14) on.
		if (Const.is_sdk(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			v.animate().cancel();
	}

	/*******************************************************************************
	 * CORE
	 */

	private void toLog(String mess) {
		// Nothing is logged unless Const.debug is set. The tag becomes "SAS-MainActivity".
		if(Const.debug) Log.d("SAS-"+this.getClass().getSimpleName(), mess);
	}
	public String get_res_text(int id) {
		return getResources().getString(id);
	}
	public void mess(String txt) {
		// Uses the application context and a short duration, so the toast does not depend on this
		// activity staying alive.
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
	}

}
