/*
 * Runs a camera screen with video, photo and square photo modes on the legacy
 * android.hardware.Camera API. It saves JPEG and MP4 files to a CameraApp folder on external
 * storage and shows the newest one as a thumbnail. Lifecycle and SurfaceHolder callbacks open and
 * release one shared Camera, while taps, swipes, pinches and volume keys drive capture, recording,
 * focus, zoom, flash, timer and color effects. The selected timer and flash options are stored
 * only as labels coloured #FFCC00, and a menu counts as open while its labels are visible. The
 * chosen camera and effect persist in Preferences, and interstitial ads show after counted taps.
 */
package com.valteza.icamera.os11.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.icamera.os11.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.FilterAdapter;
import unnamed.ImageDecoder;
import unnamed.InterstitialAd;
import unnamed.Preferences;

public class Main_Activity extends Activity implements View.OnClickListener,
                                                       SurfaceHolder.Callback {

    /**
     * Built in initViews around SwipeGestureListener; onTouchEvent feeds it every event before the
     * focus and zoom handling, so a fling it detects can cancel those.
     */
    public GestureDetector gestureDetector;

    /**
     * Display size in pixels, read once in initViews; used to pick the preview size, size the
     * SurfaceView and place the timer labels.
     */
    public int screenHeight;
    public int screenWidth;
    ImageView captureButton;
    public GridView filterGrid;
    ImageView flashButton;
    TextView flashOffText;
    TextView flashOnText;
    ImageView filterButton;
    LinearLayout filterLayout;
    LinearLayout flashLayout;
    ImageView focusView;
    LinearLayout switchCameraLayout;
    ImageView thumbnailView;
    LinearLayout timerLayout;
    TextView videoTimerText;
    TextView timer10sText;
    TextView timer3sText;
    ImageView timerButton;
    TextView timerCountdownText;
    TextView timerOffText;

    /**
     * The single open camera, or null while released; set by openCamera and onResume, and cleared
     * by releaseCamera and by the failure path of surfaceChanged. Most helpers assume it is
     * non-null.
     */
    private Camera camera;
    /**
     * 0 or 1, passed straight to Camera.open; 1 gets the front-camera treatment for picture
     * rotation, recorder orientation hint and focus, and the value is saved under "camera_id".
     */
    private int cameraId;

    /**
     * One focus area whose rect updateFocusRect moves in place; focusAreas holds this same object,
     * so the list handed to the camera always carries the latest touch.
     */
    private Camera.Area focusArea;
    private ArrayList<Camera.Area> focusAreas;
    /**
     * Armed on each ACTION_DOWN and cleared when a second finger lands, so lifting the fingers
     * after a pinch does not trigger tap-to-focus; focusViewArmed follows the same rule for the
     * focus indicator.
     */
    private boolean autoFocusArmed;
    /**
     * Highest zoom step the camera reports, read in updatePreviewLayout when zoom is supported; it
     * stays 0 otherwise, which holds applyZoom at 0.
     */
    private int maxZoom;
    private ScaleGestureDetector scaleDetector;

    private SurfaceHolder surfaceHolder;
    /**
     * 1 auto, 2 on, 3 off; starts at 3 to match the Off label that setupInitialState highlights.
     * applyFlashMode turns it into a camera flash mode before each picture and recording.
     */
    private int flashMode = 3;

    /**
     * File name of the last JPEG written; the thumbnail is pointed at this file after saving.
     */
    private String savedImageName;
    /**
     * Name of the MP4 set up by prepareRecorder; ThumbnailUpdateRunnable builds the thumbnail path
     * from it.
     */
    private String savedVideoName;

    /**
     * True from startRecording until resetRecordingUi, even if the recorder failed to start; while
     * true a thumbnail tap takes a still picture instead of opening the gallery.
     */
    private boolean recordingActive;

    /**
     * Created in initViews, so it stays null until all permissions are granted; the prefs block in
     * onCreate checks for that.
     */
    Preferences prefs;

    /**
     * Time of the key press that last showed the exit toast; a second press within 2000 ms of it
     * closes the screen.
     */
    private long lastBackPressTime = 0;
    private long lastInteractionTime = 0;
    /**
     * Filter grid position 0 to 8, where 4 means no color effect and is the default. Saved under
     * "effect_no" and re-applied by openCamera and showPhotoMode.
     */
    private int effectIndex = 4;

    RelativeLayout areaBottomLayout;
    RelativeLayout areaTopLayout;
    private boolean filterGridShown = false;
    /**
     * Each setFlash method sets one of these three and clears the other two; the mode switchers
     * use them to restore the flash icon, and leave the icon alone while none is set.
     */
    private boolean flashAutoSelected = false;
    private boolean flashOffSelected = false;
    private boolean flashOnSelected = false;
    private boolean focusViewArmed;
    /**
     * Set by SwipeGestureListener when a horizontal fling is recognised and reset on ACTION_DOWN;
     * while set, onTouchEvent skips focus and zoom for the rest of that gesture.
     */
    private boolean flingHandled = false;
    /**
     * True from the end of startRecording until resetRecordingUi; in video mode the capture button
     * and volume keys use it to choose between starting and stopping.
     */
    private boolean videoToggled = false;

    MediaRecorder mediaRecorder;
    /**
     * Pointer id of the first finger, or -1 when no gesture is active; set on ACTION_DOWN and
     * cleared on ACTION_UP and ACTION_CANCEL.
     */
    public int activePointerId = -1;
    /**
     * True only while mediaRecorder has started successfully, and cleared by stopRecording.
     * Swiping away from video mode and the exit key do nothing while it is set.
     */
    public boolean recordingInProgress = false;
    /**
     * The pinch scale factor cast to int: 1 zooms in one step, 0 zooms out one step, and any other
     * value leaves zoom unchanged.
     */
    private int zoomDirection = 1;

    ImageView blurView;
    Camera.Size previewSize;
    /**
     * Main-thread handler shared by the recording timer; resetRecordingUi has to remove
     * timerRunnable from this same instance to stop it.
     */
    private Handler handler = new Handler();

    /**
     * 1 video, 2 photo, 3 square, changed only by the show*Mode methods; it starts at 1, but
     * initViews switches straight to photo mode.
     */
    public int screenMode = 1;
    SurfaceView surfaceView;
    private float touchX;
    private float touchY;
    /**
     * Gate for takePicture. It is false while a picture is pending, so a second call cannot reach
     * camera.takePicture before the callback restarts the preview. It is set true by
     * surfaceChanged and at the end of PictureSaveCallback.
     */
    private boolean captureReady = false;
    public boolean zoomSupported;
    DisplayMetrics displayMetrics;
    RelativeLayout middleLayout;
    RelativeLayout bottomAnimLayout;
    RelativeLayout topAnimLayout;
    RelativeLayout sliderLayout;
    TextView videoTab;
    TextView cameraTab;
    TextView squareTab;
    TextView flashAutoText;


    
    /**
     * Uptime in ms when the current recording started. segmentElapsed is that recording's length
     * as last displayed, and resetRecordingUi adds it to totalElapsed, which accumulates across
     * recordings.
     */
    private long recordStartTime = 0;
    long segmentElapsed = 0; 
    long totalElapsed = 0; 
    /**
     * Reposts itself with no delay, so the timer text refreshes on every pass of the main looper
     * until resetRecordingUi removes it.
     */
    private Runnable timerRunnable = new RecordingTimerRunnable();
    
    // Tap counters that trigger an interstitial ad
    int flashTapCount=0;
    /**
     * filterTapCount and timer3sTapCount trigger an ad on every second tap, while flashTapCount
     * resets on reaching 1, so every tap on the On option triggers one. An ad appears only if one
     * has finished loading, but the counter resets either way.
     */
    private int filterTapCount=0;
    private int timer3sTapCount=0;
    /**
     * The current interstitial; after each show attempt it is replaced by a new one that starts
     * loading, so the next trigger has a fresh ad to show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Dispatches taps from the controls registered in initViews by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Capture Button
            case R.id.imgViewCapture:

                onCapturePressed();
                break;

            // Thumbnail View in Main Activity
            case R.id.imgViewThumbnail:

                // Set only while video recording is on, when the thumbnail shows the
                // capture-while-recording icon; tapping it then takes a still picture.
                if (recordingActive) {

                    takePicture();
                } else {
                    openGallery();

                }
                break;

            // Flash button in Main Activity
            case R.id.layoutFlash:

                toggleFlashMenu();
                break;

            // Timer button in Main Activity
            case R.id.layoutTimer:

                toggleTimerMenu();
                break;

            // Filter button in Main Activity
            case R.id.layoutFilter:

                filterTapCount++;
                // Every second tap, whether it opens or closes the grid, tries to show an ad
                // before the grid toggles.
                if(filterTapCount==2)
                {
                	  showInterstitialAd();

                      interstitialAd = createInterstitialAd();
                      loadInterstitialAd();
                      filterTapCount=0;
                }
                if (filterGridShown) {
                    dismissFilterGrid();
                } else {
                    showFilterGrid();
                }
                break;

            // Switch Camera button in Main Activity
            case R.id.layoutSwitchCamera:

                // The blur overlay and black background hide the preview while switchCamera
                // releases one camera and opens the other.
                blurView.setVisibility(View.VISIBLE);
                surfaceView.setBackgroundColor(Color.BLACK);
                switchCamera();

                // Spins the overlay about the vertical axis from -180 to 0 degrees over 500 ms;
                // the task posted for 600 ms removes the overlay after the spin has finished.
                ObjectAnimator rotation = ObjectAnimator.ofFloat(blurView, "rotationY", new float[] {-180, 0});
                rotation.setDuration(500);
                rotation.start();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        surfaceView.setBackgroundResource(0);
                        blurView.setVisibility(View.INVISIBLE);
                    }
                }, 600);

                break;

            // Selecting Auto Flash option inside flash menu
            case R.id.tvFlashAuto:

                setFlashAuto();
                break;

            // Selecting On Flash option inside flash menu
            case R.id.tvFlashOn:

                flashTapCount++;
            	// The count resets as soon as it reaches 1, so every tap on the On option attempts
            	// to show an ad.
            	if(flashTapCount==1)
            	{
            		  showInterstitialAd();

                      interstitialAd = createInterstitialAd();
                      loadInterstitialAd();
                      flashTapCount=0;
            	}
                setFlashOn();
                break;

            // Selecting Off Flash option inside flash menu
            case R.id.tvFlashOff:

                setFlashOff();
                break;

            // Selecting Off Timer option inside timer menu
            case R.id.tvTimerOff:

                setTimerOff();
                break;

            // Selecting 3s Timer option inside timer menu
            case R.id.tvTimer3s:
            	
            	timer3sTapCount++;
            	if(timer3sTapCount==2)
            	{
            		  showInterstitialAd();

                      interstitialAd = createInterstitialAd();
                      loadInterstitialAd();
                      timer3sTapCount=0;
            	}
                selectTimer3s();
                break;

            // Selecting 10s Timer option inside timer menu
            case R.id.tvTimer10s:

                selectTimer10s();
                break;
        }
    }

    /**
     * Views and listeners are built only once all three permissions are granted; otherwise
     * onRequestPermissionsResult builds them after the user answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_main);

        if (hasAllPermissions())
        {
            initViews();
        }
        else
        {
            requestPermissions();
        }

        // For Camera Filters Effect

        if (prefs != null) {
            // prefs is null when permissions were missing, so this block runs only after
            // initViews. Effect 4 (none) gets the plain filter icon and any other effect the
            // coloured one.
            if (prefs.getInt("effect_no") == 4) {
                filterButton.setBackgroundResource(R.drawable.ic_effect_none);
            } else {
                filterButton.setBackgroundResource(R.drawable.ic_effect_color);
            }

            // Any stored value other than 0 selects camera 1; onResume later opens this id through
            // openCamera.
            if (prefs.get("camera_id") == 0) {
                cameraId = 0;
            } else {
                cameraId = 1;
            }
        }

        // The first ad starts loading at creation, so it may be ready by the first counted tap.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Must run before releaseCamera, because releaseRecorder calls camera.lock() on the
        // still-open camera.
        releaseRecorder();
        releaseCamera();
    }

    /**
     * Volume keys take a picture in photo and square mode on key down, while video mode is handled
     * in onKeyUp. Every key is consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        AlphaAnimation capturePress = new AlphaAnimation(1f, 0f);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (screenMode == 2 || screenMode == 3) {

                    captureButton.startAnimation(capturePress);
                    updateInteractionTime();

                    // Chooses by the highlighted timer label: Off shoots at once, 10s counts to
                    // ten, and 3s or no highlighted label counts to three. Unlike
                    // onCapturePressed, the no-label case still shoots after 3 s.
                    if (timerOffText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                        takePicture();

                    } else if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                        if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                            startCountdown();
                            captureAfter10s();
                        } else {

                            startCountdown();
                            captureAfter3s();
                        }

                    } else {
                        startCountdown();
                        captureAfter3s();
                    }
                }

                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (screenMode == 2 || screenMode == 3) {

                    captureButton.startAnimation(capturePress);
                    updateInteractionTime();

                    if (timerOffText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                        takePicture();

                    } else if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                        if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                            startCountdown();
                            captureAfter10s();
                        } else {

                            startCountdown();
                            captureAfter3s();
                        }

                    } else {
                        startCountdown();
                        captureAfter3s();

                    }
                }

                return true;

            default:
                // Any other key, back included, acts as exit: the first press shows a toast and
                // stores the time, and a press within 2000 ms closes the screen. Example: presses
                // at 10000 and 11500 ms differ by 1500, so the second exits; at 10000 and 12500
                // the second only shows the toast again. Nothing happens while recording or while
                // the filter grid is visible.
                long currentPressTime = System.currentTimeMillis();

                if (!recordingInProgress && filterGrid.getVisibility()!=View.VISIBLE)
                {
                    if (currentPressTime - lastBackPressTime >  2000)
                    {
                        lastBackPressTime = currentPressTime;
                        Toast.makeText(Main_Activity.this, "Press again to Exit", Toast.LENGTH_SHORT).show();
                    } else {

                        super.onBackPressed();
                        return true;
                    }
                }
        }

        return true;
    }

    /**
     * In video mode, releasing a volume key toggles recording the same way as the capture button;
     * other modes and keys are consumed without action.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:

                if (screenMode == 1) {

                    if (!videoToggled) {
                        startRecording();
                    } else {
                        resetRecordingUi();
                    }
                }
                return true;


            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (screenMode == 1) {

                    if (!videoToggled) {
                        startRecording();
                    } else {
                        resetRecordingUi();
                    }
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Request code 1 is the gallery opened by openGallery, which returns image bytes under
     * "last_image" for the thumbnail; a cancelled result clears the thumbnail to the #919180
     * background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                byte[] byteArray = data.getExtras().getByteArray("last_image");
                assert byteArray != null;

                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                if (bitmap != null) {
                    thumbnailView.setImageBitmap(bitmap);

                } else {
                    Toast.makeText(this, "no bitmap", Toast.LENGTH_SHORT).show();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                thumbnailView.setImageBitmap(null);
                thumbnailView.setBackgroundColor(Color.parseColor("#919180"));
            }
        }
    }

    /**
     * Releases the recorder and then the camera, so the camera is free while the screen is paused;
     * onResume opens it again. Failures are only logged.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            releaseRecorder();
            releaseCamera();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * grantResults follows the order of the array in requestPermissions: camera, storage, audio.
     * An empty result, as from an interrupted request, does nothing, and any refusal asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1:

                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean audioAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted && storageAccepted && audioAccepted) {

                        // surfaceCreated is called directly with the holder that initViews just
                        // registered, repeating its open-and-attach steps now that the views
                        // exist.
                        initViews();
                        surfaceCreated(surfaceHolder);

                    } else {

                        requestPermissions();
                    }
                }
                break;
        }
    }

    /**
     * Camera.open() with no id opens the first back-facing camera, or returns null if there is
     * none. openCamera then releases it and opens cameraId, so the first open serves only as an
     * availability check. Exceptions are logged.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            camera = Camera.open();
            if (camera != null) {

                openCamera(cameraId);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-finger taps focus on release, a second finger cancels that and pinches zoom, and a
     * fling switches mode. The gesture detector sees the event first, so a fling recognised on
     * ACTION_UP has already set flingHandled before the checks below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:{
                touchX = event.getX();
                touchY = event.getY();
                flingHandled = false;
                autoFocusArmed = true;
                focusViewArmed = true;
                activePointerId = event.getPointerId(0);

            }
        }

        // After a fling, the event reaches neither the focus handling nor the scale detector.
        if (flingHandled) {
            return false;
        }

        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so pending focus is cancelled and neither focus
                // nor the indicator fires when the fingers lift.
                camera.cancelAutoFocus();
                autoFocusArmed = false;
                focusViewArmed = false;
                break;

            case MotionEvent.ACTION_UP : {

                if (autoFocusArmed) {
                    focusAtTouch(camera.getParameters());
                }
                if (focusViewArmed) {
                    showFocusIndicator();
                }
                activePointerId = -1;
                break;
            }

        }
        // The scale detector sees every event that gets this far, and its result becomes the
        // return value.
        return scaleDetector.onTouchEvent(event);
    }

    /**
     * Reattaches the preview to the resized surface and picks a focus mode, preferring "auto",
     * then "continuous-video", and otherwise keeping the default. It marks capture as ready, and
     * any failure releases the camera and leaves the field null.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        try
        {
            if(camera != null)
            {
                camera.setPreviewDisplay(holder);
                captureReady = true;

                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();

                if (focusModes != null)
                {
                    if (focusModes.contains("auto")) {

                        parameters.setFocusMode("auto");
                    }
                    else if (focusModes.contains("continuous-video")) {

                        parameters.setFocusMode("continuous-video");
                    }
                }

                camera.setParameters(parameters);
            }
        }
        catch (Exception e)
        {
            if(camera!=null){
                camera.release();
                camera=null;
            }
        }
    }

    /**
     * Does nothing unless a camera is already open; openCamera then reopens cameraId, and a
     * failure shows the error dialog. Display orientation is fixed at 90 after openCamera has set
     * it from the display rotation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            if (camera != null) {

                if (!openCamera(cameraId)) {
                    showCameraError();
                    return;
                }

                updatePreviewLayout(screenWidth, screenHeight);
                camera.setPreviewDisplay(holder);
                camera.setDisplayOrientation(90);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A running recording is stopped before the surface it previews to goes away, then the
     * recorder and camera are released in that order.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            if (recordingInProgress) {
                stopRecording();
            }

            releaseRecorder();
            releaseCamera();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps the tapped grid position to a camera color effect, applies it, closes the grid and
     * saves the index. Positions 0 to 8 match the cases in openCamera and showPhotoMode; any other
     * position changes nothing but saves the current index again.
     */
    class EffectItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                if (camera != null) {

                    Camera.Parameters params = camera.getParameters();
                    switch (position) {

                        case 0:

                            params.setColorEffect("mono");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 0;

                            break;

                        case 1:
                            params.setColorEffect("blackboard");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 1;

                            break;

                        case 2:
                            params.setColorEffect("whiteboard");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 2;

                            break;

                        case 3:
                            params.setColorEffect("negative");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 3;

                            break;

                        case 4:
                            params.setColorEffect("none");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_none);
                            effectIndex = 4;

                            break;

                        case 5:
                            params.setColorEffect("sepia");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 5;

                            break;

                        case 6:
                            params.setColorEffect("aqua");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 6;

                            break;

                        case 7:
                            params.setColorEffect("solarize");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 7;

                            break;

                        case 8:
                            params.setColorEffect("posterize");
                            camera.setParameters(params);
                            hideFilterGrid();
                            filterButton.setBackgroundResource(R.drawable.ic_effect_color);
                            effectIndex = 8;

                            break;
                    }
                    // Reached only if setParameters did not throw, so an effect the camera rejects
                    // is neither shown nor saved.
                    prefs.put("effect_no", effectIndex);
                }
              
            }

            catch (Exception e ) {

                // Camera.setParameters throws a RuntimeException for values the device does not
                // accept, and that lands here.
                Toast.makeText(getApplicationContext(), "Your device does not support this feature", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the JPEG bytes from takePicture, rotates and optionally crops them, writes the
     * file, registers it with MediaStore, updates the thumbnail and restarts the preview.
     */
    class PictureSaveCallback implements Camera.PictureCallback {

        private File savedFile;

        public void onPictureTaken(final byte[] bytes, Camera camera) {

            try {
                Bitmap bitmap = ImageDecoder.decode(getApplicationContext(), bytes);
                Matrix m = new Matrix();

                // Turns sensor-oriented frames upright for portrait: 270 degrees for camera 1 and
                // 90 otherwise, the same turns prepareRecorder gives video.
                if (cameraId == 1) {
                    m.postRotate(270);
                }else{
                    m.postRotate(90);
                }

                if (screenMode == 3) {

                    // Square mode keeps a dim by dim square from the top-left corner, dim being
                    // the shorter side, and the matrix then rotates it. Example: a 4000 by 3000
                    // frame gives dim 3000 and a 3000 by 3000 result.
                    int dim = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, dim, dim, m, false);

                } else {

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
                }

                File saveDir;
                // The folder is CameraApp under the external storage root whichever way the mount
                // check goes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    saveDir = new File(Environment.getExternalStorageDirectory() + "/CameraApp");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + "/CameraApp");

                }

                boolean success = true;
                if (!saveDir.exists()) {

                    success = saveDir.mkdirs();
                }
                if (success) {

                    // The name is the day-month-year hour.minute.second stamp plus .jpg. Two
                    // pictures in the same second get the same name, and the later write replaces
                    // the earlier file.
                    savedFile = new File(saveDir.getAbsolutePath() + File.separator + currentTimestamp() + ".jpg");
                    savedImageName = savedFile.getName();

                } else {
                    Toast.makeText(getBaseContext(), "Image Not saved", Toast.LENGTH_SHORT).show();
                }

                // Quality 100 compression goes to memory first and is then written in one call;
                // try-with-resources closes the file even if the write fails.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }

                try (FileOutputStream output = new FileOutputStream(savedFile)) {
                    output.write(stream.toByteArray());
                }

                // Inserting the absolute path into the external images table lets gallery apps
                // list the new file.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
                getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // Video mode keeps its recording thumbnail, so only photo and square modes point
                // the thumbnail at the saved file.
                if (screenMode == 2 || screenMode == 3) {

                    final File folder = saveDir;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailView.setImageURI(Uri.parse(folder.getAbsolutePath() + File.separator + savedImageName));
                        }
                    });
                }
                // The camera stops its preview when it takes a picture, so the preview has to be
                // restarted here before the next shot.
                Main_Activity.this.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set outside the try so capture is enabled again even when decoding or saving failed.
            captureReady = true;
        }
    }
    /**
     * Left and right flings move through the modes video, photo and square like a carousel.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {

            try {
                // diffX is positive for a leftward swipe. A fling counts only when vertical travel
                // is at most 500 px, horizontal travel exceeds 60 px and horizontal speed exceeds
                // 200 px per second. Example: start x 800 and end x 300 give diffX 500, a left
                // swipe, which moves video to photo or photo to square.
                float diffY = start.getY() - finish.getY();
                float diffX = start.getX() - finish.getX();
                if (Math.abs(diffY) <= 500) {

                    if (diffX > 60 && Math.abs(velocityX) > 200) {

                        flingHandled = true;

                        if (screenMode == 1) {

                            // Leaving video mode is blocked while recording, and leaving photo
                            // mode is blocked while the filter grid is open.
                            if (!recordingInProgress) {
                                showPhotoMode();

                            }
                        } else {
                            if (screenMode == 2) {

                                if (filterGrid.getVisibility()!=View.VISIBLE){
                                    showSquareMode();
                                }
                            }
                        }

                    } else if (-diffX > 60 && Math.abs(velocityX) > 200) {

                        flingHandled = true;

                        if (screenMode == 2) {

                            if (filterGrid.getVisibility()!=View.VISIBLE){
                                showVideoMode();
                            }
                        } else {
                            if (screenMode == 3) {

                                if (filterGrid.getVisibility()!=View.VISIBLE){
                                    showPhotoModeFromSquare();
                                }
                            }
                        }

                    } else {
                        return false;
                    }
                }

            } catch (Exception e) {

                Log.e("Main_Activity", "Error on Gestures");

            }
            // onTouchEvent ignores the detector's result; flingHandled carries the outcome
            // instead.
            return false;
        }

    }
    /**
     * Each scale callback moves zoom by at most one step. Example: a factor of 1.04 truncates to 1
     * and zooms in, 0.97 truncates to 0 and zooms out, and a factor of 2 or more truncates to 2
     * and changes nothing.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector detector) {
            zoomDirection = (int)detector.getScaleFactor();
            applyZoom(camera.getParameters());
            return true;
        }
    }

    /**
     * True only when camera, storage and audio permissions are all granted; onCreate uses it to
     * choose between building the views and asking.
     */
    public boolean hasAllPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            return false;
        }

        return true;
    }

    /**
     * Puts the UI into its recording look, then either stops a running recording or prepares and
     * starts a new one with the timer counting from the current uptime. Flash is applied last, so
     * with flash on the torch lights for the video.
     */
    public void startRecording() {

        try {

            recordingActive = true;

            areaBottomLayout = (RelativeLayout) findViewById(R.id.layout_areaBottom);
            // Color.alpha(1) takes the alpha byte of the int 1, which is 0, so the bottom bar
            // becomes fully transparent.
            areaBottomLayout.setBackgroundColor(Color.alpha(1));

            sliderLayout.setVisibility(View.INVISIBLE);
            captureButton.setBackgroundResource(R.drawable.camera_video_record_after);
            thumbnailView.setBackgroundResource(0);
            thumbnailView.setImageResource(R.drawable.camera_capture_while_recording);
            flashLayout.setVisibility(View.INVISIBLE);
            switchCameraLayout.setVisibility(View.INVISIBLE);

            if (recordingInProgress) {

                stopRecording();

            } else {
                // prepareRecorder unlocks the camera and hands it to the recorder; on failure the
                // recorder is released, which locks the camera again.
                boolean success = prepareRecorder();
                if (success) {

                    mediaRecorder.start();
                    recordStartTime = SystemClock.uptimeMillis();
                    // Uptime is taken just after start, so the displayed time tracks the
                    // recording, and the timer runnable runs at once.
                    handler.postDelayed(timerRunnable, 0);
                    recordingInProgress = true;
                }else{
                    releaseRecorder();
                }

            }

            videoToggled = true;
            applyFlashMode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the back camera only: draws the focus box centred on the last touch, pulses it, asks the
     * camera to autofocus and hides the box after 2500 ms. Camera 1 gets only a toast.
     */
    public void showFocusIndicator() {

        try {
            if(cameraId ==0)
            {
                focusView.setVisibility(View.VISIBLE);
                // The box reaches 90 px on each side of the touch point, giving 180 by 180 px.
                focusView.layout((int) touchX - 90, (int) touchY - 90, (int) touchX + 90, (int) touchY + 90);

                ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f,
                        1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setFillBefore(true);
                anim.setFillAfter(false);
                anim.setDuration(500);
                focusView.startAnimation(anim);

                camera.autoFocus(new Camera.AutoFocusCallback() {

                    public void onAutoFocus(boolean success, Camera camera) {

                        if(success) {

                            // On success autofocus is cancelled straight away, ending the focus
                            // operation; a failed focus is left alone.
                            Main_Activity.this.camera.cancelAutoFocus();
                        }
                    }
                });

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        focusView.setVisibility(View.INVISIBLE);
                    }
                }, 2500);
            }

            else
            {
                Toast.makeText(this, "focus not supported in front Camera", Toast.LENGTH_SHORT).show();

            }
        }   catch (Exception e) {

            e.printStackTrace();
            Log.i("Focus camera", "Unable to autoFocus");
        }
    }

    /**
     * Builds the screen once permissions exist: reads the display size, finds every view,
     * registers this activity as click listener and surface callback, fills the filter grid, sets
     * up gestures and starts in photo mode. The order matters: setupInitialState highlights the
     * Off labels before showPhotoMode reads label colours, and initGestures creates the focus area
     * before any touch arrives.
     */
    private void initViews() {

        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
        prefs = new Preferences(this);
        filterGrid = (GridView) findViewById(R.id.mGridViewFilter);
        areaTopLayout = (RelativeLayout) findViewById(R.id.layout_areaTop);
        areaBottomLayout = (RelativeLayout) findViewById(R.id.layout_areaBottom);
        sliderLayout = (RelativeLayout) findViewById(R.id.layoutSlider);
        middleLayout = (RelativeLayout) findViewById(R.id.layoutMiddle2);
        topAnimLayout = (RelativeLayout) findViewById(R.id.layoutTopAnimation);
        bottomAnimLayout = (RelativeLayout) findViewById(R.id.layoutBottomAnimation);
        blurView = (ImageView) findViewById(R.id.imgViewBlur);
        focusView = (ImageView) findViewById(R.id.imgViewFocus);
        flashButton = (ImageView) findViewById(R.id.imgViewFlash);
        timerButton = (ImageView) findViewById(R.id.imgViewTimer);
        filterButton = (ImageView) findViewById(R.id.imgViewFilter);
        flashLayout = (LinearLayout) findViewById(R.id.layoutFlash);
        timerLayout = (LinearLayout) findViewById(R.id.layoutTimer);
        filterLayout = (LinearLayout) findViewById(R.id.layoutFilter);
        thumbnailView = (ImageView) findViewById(R.id.imgViewThumbnail);
        captureButton = (ImageView) findViewById(R.id.imgViewCapture);
        switchCameraLayout = (LinearLayout) findViewById(R.id.layoutSwitchCamera);
        videoTab = (TextView) findViewById(R.id.tvVideo);
        cameraTab = (TextView) findViewById(R.id.tvCamera);
        squareTab = (TextView) findViewById(R.id.tvSquare);
        videoTimerText = (TextView) findViewById(R.id.tvVideoTimer);
        flashAutoText = (TextView) findViewById(R.id.tvFlashAuto);
        flashOnText = (TextView) findViewById(R.id.tvFlashOn);
        flashOffText = (TextView) findViewById(R.id.tvFlashOff);
        timerCountdownText = (TextView) findViewById(R.id.tvTimerCamera);
        timerOffText = (TextView) findViewById(R.id.tvTimerOff);
        timer3sText = (TextView) findViewById(R.id.tvTimer3s);
        timer10sText = (TextView) findViewById(R.id.tvTimer10s);
        flashLayout.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        switchCameraLayout.setOnClickListener(this);
        flashAutoText.setOnClickListener(this);
        flashOnText.setOnClickListener(this);
        flashOffText.setOnClickListener(this);
        timerOffText.setOnClickListener(this);
        timer3sText.setOnClickListener(this);
        timer10sText.setOnClickListener(this);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old platform versions and
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        loadLastThumbnail();
        filterGrid.setAdapter(new FilterAdapter(this));
        setupFilterGrid();
        gestureDetector = new GestureDetector(new SwipeGestureListener());
        setupInitialState();
        initGestures(this);
        // showPhotoMode sets screenMode to 2. If no camera is open yet, its getParameters call
        // throws and is caught after the visible changes are made.
        showPhotoMode();
    }

    /**
     * Shows the newest .jpg or .mp4 in CameraApp: a picture is decoded whole and a video gets a
     * frame thumbnail. A missing or empty folder leaves the thumbnail unchanged, because listFiles
     * returns null or an empty array.
     */
    private void loadLastThumbnail()
    {
        File saveDir = new File(Environment.getExternalStorageDirectory(), "CameraApp");
        File[] files = saveDir.listFiles(new MediaFileFilter());
        int count = files == null ? 0 : files.length;

        if (count > 0) {

            // ModifiedTimeComparator sorts newest first, so index 0 is the latest file.
            Arrays.sort(files, new ModifiedTimeComparator());
            ArrayList<File> sortedFiles = new ArrayList(Arrays.asList(files));
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (sortedFiles.get(0).getName().endsWith(".jpg"))
            {
                bitmap = BitmapFactory.decodeFile(sortedFiles.get(0).getAbsolutePath(), options);

            } else
            {
                bitmap = ThumbnailUtils.createVideoThumbnail(sortedFiles.get(0).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }

            thumbnailView.setImageBitmap(bitmap);
        }
    }

    /**
     * Brings back the controls that showFilterGrid hid, leaving only the selected timer label
     * visible. In photo mode the black bars slide back out; in square mode they stay, since that
     * mode uses them.
     */
    private void hideFilterGrid()
    {
        sliderLayout.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        switchCameraLayout.setVisibility(View.VISIBLE);
        flashLayout.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.VISIBLE);

        if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

            timer3sText.setVisibility(View.VISIBLE);

        } else {

            if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                timer10sText.setVisibility(View.VISIBLE);
            }
        }

        middleLayout.setVisibility(View.INVISIBLE);

        filterGrid.setVisibility(View.INVISIBLE);

        // Moving the top bar up by its height and the bottom bar down by its height takes them off
        // the preview, undoing showFilterGrid.
        if (screenMode == 2) {

            topAnimLayout.animate().translationY(-topAnimLayout.getHeight()).setDuration(250).start();
            bottomAnimLayout.animate().translationY(bottomAnimLayout.getHeight()).setDuration(250).start();
        }

        filterGridShown = false;
    }

    private void setupFilterGrid() {

        filterGrid.setOnItemClickListener(new EffectItemClickListener());
    }

    /**
     * Request code 1 is what onRequestPermissionsResult checks, and the array order fixes the
     * indices it reads.
     */
    private void requestPermissions() {

        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO},
                1);
    }

    /**
     * The #FFCC00 colour marks a selection: this highlights the photo tab, flash Off and timer
     * Off, which the capture code later reads back with getCurrentTextColor.
     */
    private void setupInitialState() {

        cameraTab.setTextColor(Color.parseColor("#FFCC00"));
        videoTimerText.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.INVISIBLE);
        filterLayout.setVisibility(View.INVISIBLE);

        flashOffText.setTextColor(Color.parseColor("#FFCC00"));
        timerOffText.setTextColor(Color.parseColor("#FFCC00"));
    }

    /**
     * Has only one-second resolution and names both JPEG and MP4 files.
     */
    private String currentTimestamp() {

        return new SimpleDateFormat("dd-MM-yyyy HH.mm.ss").format(new Date());
    }

    /**
     * Does nothing when no recorder exists, so repeated calls have no effect. After release it
     * locks the camera back to this process, so the camera must still be open; the lifecycle
     * methods therefore call it before releaseCamera.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Stops the preview, detaches any preview callback and releases the camera, then clears the
     * field so the null checks elsewhere see the camera as closed.
     */
    private void releaseCamera() {
        if (camera != null) {

            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Turns flashMode into a flash mode string and applies it. On becomes "torch" in video mode
     * for steady light while recording and "on" in the photo modes for the shot. Any other
     * flashMode value leaves the camera unchanged.
     */
    private void applyFlashMode() {

        if (camera != null) {

            Camera.Parameters parameters = camera.getParameters();
            String mode = "";

            switch (flashMode) {
                case 1:

                    mode = "auto";
                    break;

                case 2:

                    mode = screenMode == 1 ? "torch" : "on";
                    break;

                case 3:

                    mode = "off";
                    break;

                default:
                    return;
            }

            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Opens the other camera id and saves it. The first updatePreviewLayout uses the outgoing
     * camera. openCamera sets cameraId before opening, so the saved id is the one attempted even
     * if opening failed.
     */
    private void switchCamera() {

        if (camera != null) {

            updatePreviewLayout(screenWidth, screenHeight);
            camera.setDisplayOrientation(90);

            if (!openCamera(cameraId == 0 ? 1 : 0)) {

                showCameraError();
            } else {
                // The surface follows the preview size of the camera just opened.
                updatePreviewLayout(screenWidth, screenHeight);
            }

            if (cameraId == 0) {

                prefs.put("camera_id", 0);

            } else {

                prefs.put("camera_id", 1);

            }
        }
    }

    /**
     * Skipped without notice while a previous picture is pending. Flash is applied first, so a
     * menu change since the last shot takes effect. The shutter and raw callbacks are null, so
     * only the JPEG callback runs.
     */
    private void takePicture() {

        if (captureReady) {
            applyFlashMode();
            camera.takePicture(null, null, new PictureSaveCallback());
            captureReady = false;
        }
    }

    /**
     * Request code 1 routes the gallery's result to onActivityResult.
     */
    private void openGallery() {

        Intent gallery = new Intent(this, Gallery_Activity.class);
        startActivityForResult(gallery, 1);

    }

    /**
     * Releases whatever camera is open, opens camera id and configures it: saved effect, preview
     * size, display orientation and surface, then starts the preview. Returns false when the open
     * failed or attaching the surface threw an IOException. Exceptions from setParameters are not
     * caught here and reach the caller.
     */
    private boolean openCamera(int id) {

        // Assigned before opening, so cameraId names the requested camera even when the open
        // fails.
        cameraId = id;
        releaseCamera();

        try {
            camera = Camera.open(cameraId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Camera.open throws when the camera is busy or missing; the catch leaves the field null,
        // since releaseCamera already cleared it.
        if (camera == null) {
            return false;
        }

        try {
            Camera.Parameters params = camera.getParameters();

            // The saved effect is applied to each newly opened camera, so it holds across camera
            // switches and resumes.
            switch (prefs.getInt("effect_no")) {

                case 0:

                    params.setColorEffect("mono");
                    camera.setParameters(params);
                    break;

                case 1:

                    params.setColorEffect("blackboard");
                    camera.setParameters(params);
                    break;

                case 2:

                    params.setColorEffect("whiteboard");
                    camera.setParameters(params);
                    break;

                case 3:

                    params.setColorEffect("negative");
                    camera.setParameters(params);
                    break;

                case 4:

                    params.setColorEffect("none");
                    camera.setParameters(params);
                    break;

                case 5:

                    params.setColorEffect("sepia");
                    camera.setParameters(params);
                    break;

                case 6:

                    params.setColorEffect("aqua");
                    camera.setParameters(params);
                    break;

                case 7:

                    params.setColorEffect("solarize");
                    camera.setParameters(params);
                    break;

                case 8:

                    params.setColorEffect("posterize");
                    camera.setParameters(params);
                    break;
            }

            // The preview size that updatePreviewLayout sizes the surface for is set before the
            // preview starts.
            previewSize = chooseBestPreviewSize(params.getSupportedPreviewSizes(), screenWidth, screenHeight);
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(params);

            // Sets the display orientation from the current display rotation, and also enables or
            // disables the flash control.
            configureCameraOrientation(this, cameraId, camera);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            releaseCamera();
        }

        return false;
    }

    /**
     * Builds a recorder for the open camera and an MP4 file named by timestamp. The calls follow
     * the order MediaRecorder requires: camera unlocked and attached, sources set before the
     * profile, then output file and preview surface, then prepare. Returns false if the folder
     * cannot be created or prepare fails.
     */
    private boolean prepareRecorder()
    {
        mediaRecorder = new MediaRecorder();
        // 270 degrees for camera 1 and 90 otherwise, the same turn the still pictures get.
        mediaRecorder.setOrientationHint(cameraId == 1 ? 270 : 90);
        // The camera must be unlocked from this process before MediaRecorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        // The 480p profile sets output format, encoders, frame size and bit rates in one call.
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));

        File saveDir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            saveDir = new File(Environment.getExternalStorageDirectory() + "/CameraApp");
        } 
        else
        {
            saveDir = new File(Environment.getExternalStorageDirectory() + "/CameraApp");
        }



        boolean success = true;
        if(!saveDir.exists())
        {
            success = saveDir.mkdirs();
        }

        // When mkdirs fails nothing is written, and startRecording releases the recorder.
        if(!success)
        {
            return false;
        }

        File savedFile = new File(saveDir.getAbsolutePath() + File.separator + currentTimestamp() + ".mp4");
        savedVideoName = savedFile.getName();
        mediaRecorder.setOutputFile(String.valueOf(savedFile));
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {

            mediaRecorder.prepare();
            return true;

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed prepare releases the recorder here, which also locks the camera again.
        releaseRecorder();
        return false;
    }

    /**
     * stop finishes writing the file and releaseRecorder relocks the camera. MediaRecorder.stop
     * throws when no valid data was recorded, for example right after starting; the flag then
     * stays set and the exception is only logged.
     */
    private void stopRecording()
    {
        try {
            mediaRecorder.stop();
            releaseRecorder();
            camera.lock();
            recordingInProgress = false;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Undoes startRecording: stops a running recording, restores the controls and bottom bar
     * colour, stops the timer and resets its text, and adds the segment to totalElapsed. It then
     * points the thumbnail at the new video and turns the flash off. It runs when videoToggled is
     * set and the capture button or a volume key is used.
     */
    private void resetRecordingUi() {
        try {

            recordingActive = false;

            areaBottomLayout = (RelativeLayout) findViewById(R.id.layout_areaBottom);
            sliderLayout = (RelativeLayout) findViewById(R.id.layoutSlider);
            areaBottomLayout.setBackgroundColor(Color.parseColor("#80363636"));
            captureButton.setBackgroundResource(R.drawable.camera_video_record);
            sliderLayout.setVisibility(View.VISIBLE);
            flashLayout.setVisibility(View.VISIBLE);
            switchCameraLayout.setVisibility(View.VISIBLE);

            if (recordingInProgress) {

                stopRecording();
            }

            totalElapsed += segmentElapsed;
            handler.removeCallbacks(timerRunnable);
            videoTimerText.setText(R.string.timer_text);

            // The thumbnail frame comes from the file named by savedVideoName, which stop has
            // finished writing by this point.
            runOnUiThread(new ThumbnailUpdateRunnable());
            videoToggled = false;

            if (camera != null) {

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Moves lastInteractionTime forward only when 3000 ms or more have passed. Example: with 10000
     * stored, a call at 11500 (delta 1500) keeps 10000, and a call at 13200 (delta 3200) stores
     * 13200.
     */
    private void updateInteractionTime() {

        long time = SystemClock.elapsedRealtime();
        long delta = time - lastInteractionTime;

        if (delta >= 3000) {
            lastInteractionTime = time;
        }
    }

    /**
     * Toggles recording in video mode. In photo and square mode it captures now or after the
     * highlighted timer; if no timer label is highlighted, nothing is captured.
     */
    private void onCapturePressed() {
        if (screenMode == 1) {

            if (!videoToggled) {
                startRecording();
            } else {
                resetRecordingUi();
            }

        } else {
            if (screenMode == 2 || screenMode == 3) {

                updateInteractionTime();

                if (timerOffText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    takePicture();

                } else {
                    if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                        startCountdown();
                        captureAfter3s();

                    } else {
                        if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                            startCountdown();
                            captureAfter10s();
                        }
                    }
                }

            }
        }
    }

    /**
     * Switches to photo mode from video mode or at start-up: black bars, shutter icon, flash icon
     * restored from the flags, photo controls shown, only the selected timer label visible, and
     * tabs back at 0 with photo highlighted. The saved effect is applied again because video mode
     * sets it to none.
     */
    private void showPhotoMode() {

        try{
            captureButton.setBackgroundResource(R.drawable.camera_selector_image_shutter);
            areaTopLayout.setBackgroundColor(Color.BLACK);
            areaBottomLayout.setBackgroundColor(Color.BLACK);

            if (flashAutoSelected) {

                flashButton.setBackgroundResource(R.drawable.ic_flash_auto);

            } else {
                if (flashOnSelected) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                } else {
                    if (flashOffSelected) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    }
                }
            }

            // INVISIBLE
            videoTimerText.setVisibility(View.INVISIBLE);

            // VISIBLE
            flashLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            //INVISIBLE

            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);

            //VISIBLE
            timerLayout.setVisibility(View.VISIBLE);

            //INVISIBLE
            timerOffText.setVisibility(View.INVISIBLE);

            if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.INVISIBLE);
                //INVISIBLE
            }else {

                timer3sText.setVisibility(View.VISIBLE);
                //VISIBLE
                }

            if (timer10sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer10sText.setVisibility(View.INVISIBLE);
                // INVISIBLE
            }else {

                timer10sText.setVisibility(View.VISIBLE);
                //VISIBLE
            }

            // animate() starts on the next frame even without start(); all three tabs move
            // together over 550 ms.
            videoTab.animate().translationX(0).setDuration(550);
            cameraTab.animate().translationX(0).setDuration(550);
            squareTab.animate().translationX(0).setDuration(550);
            videoTab.setTextColor(Color.WHITE);
            cameraTab.setTextColor(Color.parseColor("#FFCC00"));
            screenMode = 2;

            Camera.Parameters params = camera.getParameters();

            switch (prefs.getInt("effect_no")) {

                case 0:

                    params.setColorEffect("mono");
                    camera.setParameters(params);

                    break;

                case 1:

                    params.setColorEffect("blackboard");
                    camera.setParameters(params);

                    break;

                case 2:

                    params.setColorEffect("whiteboard");
                    camera.setParameters(params);

                    break;

                case 3:

                    params.setColorEffect("negative");
                    camera.setParameters(params);

                    break;

                case 4:

                    params.setColorEffect("none");
                    camera.setParameters(params);

                    break;

                case 5:

                    params.setColorEffect("sepia");
                    camera.setParameters(params);

                    break;

                case 6:

                    params.setColorEffect("aqua");
                    camera.setParameters(params);

                    break;

                case 7:

                    params.setColorEffect("solarize");
                    camera.setParameters(params);

                    break;

                case 8:

                    params.setColorEffect("posterize");
                    camera.setParameters(params);

                    break;

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Goes from photo to square mode. The top and bottom bars slide in by the heights of the top
     * and bottom areas to frame a square, the tabs shift left by their own widths, and flash
     * returns after 100 ms. The color effect stays as photo mode left it.
     */
    private void showSquareMode() {

        try{
            topAnimLayout.setVisibility(View.VISIBLE);
            bottomAnimLayout.setVisibility(View.VISIBLE);

            if (flashAutoSelected) {

                flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
            } else {

                if (flashOnSelected) {

                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                } else {
                    if (flashOffSelected) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    }
                }
            }

            // timerLayout is moved back to 0 in case the timer menu had shifted it.
            timerLayout.setVisibility(View.VISIBLE);
            timerLayout.animate().translationX(0).start();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    flashLayout.setVisibility(View.VISIBLE);
                }
            }, 100);

            //VISIBLE
            filterLayout.setVisibility(View.VISIBLE);

            // INVISIBLE
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            timerOffText.setVisibility(View.INVISIBLE);

            if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.INVISIBLE);
                // INVISIBLE
            }

            if (timer10sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer10sText.setVisibility(View.INVISIBLE);
                //INVISIBLE
            }

            videoTab.animate().translationX(-videoTab.getWidth()).setDuration(550);
            cameraTab.animate().translationX(-cameraTab.getWidth()).setDuration(550);
            squareTab.animate().translationX(-squareTab.getWidth()).setDuration(550);
            cameraTab.setTextColor(Color.WHITE);
            squareTab.setTextColor(Color.parseColor("#FFCC00"));

            topAnimLayout.animate().translationY(areaTopLayout.getHeight()).setDuration(250).start();
            bottomAnimLayout.animate().translationY(-areaBottomLayout.getHeight()).setDuration(250).start();

            screenMode = 3;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Goes from photo to video mode: bars hidden, translucent top and bottom, record button, video
     * timer shown, timer and filter hidden, and tabs shifted right by their widths. The color
     * effect is cleared to none, and showPhotoMode later applies the saved one again.
     */
    private void showVideoMode() {

        try{
            topAnimLayout.setVisibility(View.INVISIBLE);
            bottomAnimLayout.setVisibility(View.INVISIBLE);
            captureButton.setBackgroundResource(R.drawable.camera_video_record);
            areaTopLayout.setBackgroundColor(Color.parseColor("#80363636"));
            areaBottomLayout.setBackgroundColor(Color.parseColor("#80363636"));
            flashLayout.setVisibility(View.VISIBLE);

            if (flashAutoSelected) {

                flashButton.setBackgroundResource(R.drawable.ic_flash_auto);

            } else {
                if (flashOnSelected) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                } else {
                    if (flashOffSelected) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    }
                }
            }

            videoTimerText.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);
            timerLayout.animate().translationX(0).start();

            filterLayout.setVisibility(View.INVISIBLE);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            timerOffText.setVisibility(View.INVISIBLE);
            timer3sText.setVisibility(View.INVISIBLE);
            timer10sText.setVisibility(View.INVISIBLE);


            videoTab.animate().translationX(videoTab.getWidth()).setDuration(550);
            cameraTab.animate().translationX(cameraTab.getWidth()).setDuration(550);
            squareTab.animate().translationX(squareTab.getWidth()).setDuration(550);
            cameraTab.setTextColor(Color.WHITE);
            videoTab.setTextColor(Color.parseColor("#FFCC00"));
            screenMode = 1;

            Camera.Parameters params = camera.getParameters();
            params.setColorEffect("none");
            camera.setParameters(params);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showSquareMode: the bars slide back out, the tabs return to 0 and photo is
     * highlighted again. The effect is not reapplied, since square mode did not change it.
     */
    private void showPhotoModeFromSquare() {

        try{
            if (flashAutoSelected) {

                flashButton.setBackgroundResource(R.drawable.ic_flash_auto);

            } else {
                if (flashOnSelected) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                } else {
                    if (flashOffSelected) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    }
                }
            }

            timerLayout.setVisibility(View.VISIBLE);
            timerLayout.animate().translationX(0).start();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    flashLayout.setVisibility(View.VISIBLE);
                }
            }, 100);

            filterLayout.setVisibility(View.VISIBLE);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            timerOffText.setVisibility(View.INVISIBLE);

            if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.INVISIBLE);
            }

            if (timer10sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                timer10sText.setVisibility(View.INVISIBLE);
            }

            videoTab.animate().translationX(0).setDuration(550);
            cameraTab.animate().translationX(0).setDuration(550);
            squareTab.animate().translationX(0).setDuration(550);
            squareTab.setTextColor(Color.WHITE);
            cameraTab.setTextColor(Color.parseColor("#FFCC00"));

            topAnimLayout.animate().translationY(-areaTopLayout.getHeight()).setDuration(250).start();
            bottomAnimLayout.animate().translationY(areaBottomLayout.getHeight()).setDuration(250).start();
            screenMode = 2;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }
    /**
     * Slides the bars in as square mode does and hides every control except the filter button, so
     * the grid takes over the middle. filterGridShown lets the filter button close it again.
     */
    private void showFilterGrid() {

        topAnimLayout.setVisibility(View.VISIBLE);
        bottomAnimLayout.setVisibility(View.VISIBLE);
        topAnimLayout.animate().translationY(areaTopLayout.getHeight()).setDuration(250).start();
        bottomAnimLayout.animate().translationY(-areaBottomLayout.getHeight()).setDuration(250).start();

        sliderLayout.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
        captureButton.setVisibility(View.INVISIBLE);
        switchCameraLayout.setVisibility(View.INVISIBLE);
        flashLayout.setVisibility(View.INVISIBLE);
        timerLayout.setVisibility(View.INVISIBLE);
        timer3sText.setVisibility(View.INVISIBLE);
        timer10sText.setVisibility(View.INVISIBLE);

        middleLayout.setVisibility(View.VISIBLE);
        filterGrid.setVisibility(View.VISIBLE);
        filterGridShown = true;
    }

    private void dismissFilterGrid() {

        hideFilterGrid();
    }

    /**
     * Stores auto, highlights it and closes the flash menu. In video mode the camera flash is set
     * at once because recording may be running; in the photo modes takePicture applies it, and the
     * timer and filter controls hidden by the open menu come back.
     */
    private void setFlashAuto() {

        flashMode = 1;

        if (screenMode == 1) {

            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                camera.setParameters(parameters);
            }

            flashAutoText.setTextColor(Color.parseColor("#FFCC00"));
            flashOnText.setTextColor(Color.WHITE);
            flashOffText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            videoTimerText.setVisibility(View.VISIBLE);

        } else {
            flashAutoText.setTextColor(Color.parseColor("#FFCC00"));
            flashOnText.setTextColor(Color.WHITE);
            flashOffText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.VISIBLE);

            } else {

                if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    timer10sText.setVisibility(View.VISIBLE);
                }
            }
        }
        flashAutoSelected = true;
        flashOnSelected = false;
        flashOffSelected = false;
    }

    /**
     * Works like setFlashAuto but never touches the camera here: in video mode the torch is lit by
     * applyFlashMode at the next startRecording, and in photo modes flash fires at takePicture.
     */
    private void setFlashOn() {

        flashMode = 2;

        if (screenMode == 1) {

            flashOnText.setTextColor(Color.parseColor("#FFCC00"));
            flashAutoText.setTextColor(Color.WHITE);
            flashOffText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_on);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            videoTimerText.setVisibility(View.VISIBLE);

        } else {
            flashOnText.setTextColor(Color.parseColor("#FFCC00"));
            flashAutoText.setTextColor(Color.WHITE);
            flashOffText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_on);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.VISIBLE);

            } else {

                if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    timer10sText.setVisibility(View.VISIBLE);
                }
            }
        }

        flashAutoSelected = false;
        flashOnSelected = true;
        flashOffSelected = false;
    }

    /**
     * Works like setFlashAuto with off; in video mode the torch is switched off at once.
     */
    private void setFlashOff() {

        flashMode = 3;

        if (screenMode == 1) {

            if (camera != null) {

                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameter);
            }

            flashOffText.setTextColor(Color.parseColor("#FFCC00"));
            flashAutoText.setTextColor(Color.WHITE);
            flashOnText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            videoTimerText.setVisibility(View.VISIBLE);

        } else {
            flashOffText.setTextColor(Color.parseColor("#FFCC00"));
            flashAutoText.setTextColor(Color.WHITE);
            flashOnText.setTextColor(Color.WHITE);

            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
            flashAutoText.setVisibility(View.INVISIBLE);
            flashOnText.setVisibility(View.INVISIBLE);
            flashOffText.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                timer3sText.setVisibility(View.VISIBLE);

            } else {

                if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    timer10sText.setVisibility(View.VISIBLE);
                }
            }
        }

        flashAutoSelected = false;
        flashOnSelected = false;
        flashOffSelected = true;
    }

    /**
     * The menu counts as open while the Auto label is visible. Opening shows the three options and
     * hides whatever shares their space: the video timer in video mode, or the timer and filter
     * controls otherwise. Closing restores those, with only the selected timer label. Taps are
     * ignored while no camera is open.
     */
    private void toggleFlashMenu() {

        if (camera == null) {
            return;
        }

        if (screenMode == 1) {

            if (flashAutoText.getVisibility() == View.VISIBLE) {
                if (flashMode == 1) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
                } else {
                    if (flashMode == 2) {
                        flashButton.setBackgroundResource(R.drawable.ic_flash_on);
                    } else {
                        if (flashMode == 3) {
                            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                        }
                    }
                }
                flashAutoText.setVisibility(View.INVISIBLE);
                flashOnText.setVisibility(View.INVISIBLE);
                flashOffText.setVisibility(View.INVISIBLE);
                videoTimerText.setVisibility(View.VISIBLE);
            } else {
                if (flashMode == 1) {

                    flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
                } else {

                    if (flashMode == 2) {
                        flashButton.setBackgroundResource(R.drawable.ic_flash_on);
                    } else {
                        if (flashMode == 3)
                            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                    }
                }

                flashAutoText.setVisibility(View.VISIBLE);
                flashOnText.setVisibility(View.VISIBLE);
                flashOffText.setVisibility(View.VISIBLE);
                videoTimerText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (flashAutoText.getVisibility() == View.VISIBLE) {

                if (flashMode == 1) {

                    flashButton.setBackgroundResource(R.drawable.ic_flash_auto);
                } else {
                    if (flashMode == 2) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                    } else {
                        if (flashMode == 3) {

                            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                        }
                    }
                }

                flashAutoText.setVisibility(View.INVISIBLE);
                flashOnText.setVisibility(View.INVISIBLE);
                flashOffText.setVisibility(View.INVISIBLE);
                timerLayout.setVisibility(View.VISIBLE);

                if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    timer3sText.setVisibility(View.VISIBLE);

                } else {

                    if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                        timer10sText.setVisibility(View.VISIBLE);
                    }

                }

                filterLayout.setVisibility(View.VISIBLE);

            } else {

                if (flashMode == 1) {
                    flashButton.setBackgroundResource(R.drawable.ic_flash_auto);

                } else {
                    if (flashMode == 2) {

                        flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                    } else {

                        if (flashMode == 3) {

                            flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                        }
                    }
                }

                flashAutoText.setVisibility(View.VISIBLE);
                flashOnText.setVisibility(View.VISIBLE);
                flashOffText.setVisibility(View.VISIBLE);


                timerLayout.setVisibility(View.INVISIBLE);
                timerOffText.setVisibility(View.INVISIBLE);
                timer10sText.setVisibility(View.INVISIBLE);
                timer3sText.setVisibility(View.INVISIBLE);
                filterLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Marks Off as selected, hides the labels, returns timerLayout to its place and brings the
     * flash control back after 100 ms.
     */
    private void setTimerOff() {

        timerOffText.setTextColor(Color.parseColor("#FFCC00"));
        timer3sText.setTextColor(Color.WHITE);
        timer10sText.setTextColor(Color.WHITE);

        timerButton.setBackgroundResource(R.drawable.ic_timer);
        timerOffText.setVisibility(View.INVISIBLE);
        timer3sText.setVisibility(View.INVISIBLE);
        timer10sText.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                flashLayout.setVisibility(View.VISIBLE);
            }
        }, 100);

        filterLayout.setVisibility(View.VISIBLE);
        timerLayout.animate().translationX(0).start();
    }

    /**
     * Marks 3s, keeps only its label visible and slides it beside the timer icon. The offset is
     * screenWidth / button width + 15 in integer pixels: 1080 / 90 + 15 gives 27. A button not yet
     * laid out has width 0, and the integer division then throws an ArithmeticException.
     */
    private void selectTimer3s() {

        timer10sText.setTextColor(Color.WHITE);
        timer3sText.setTextColor(Color.parseColor("#FFCC00"));
        timerOffText.setTextColor(Color.WHITE);

        timerButton.setBackgroundResource(R.drawable.ic_timer_color);
        timer10sText.setVisibility(View.INVISIBLE);
        timerOffText.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                flashLayout.setVisibility(View.VISIBLE);
            }
        }, 100);

        filterLayout.setVisibility(View.VISIBLE);
        timerLayout.animate().translationX(0).start();
        timer3sText.animate().translationX(screenWidth / timerButton.getWidth() + 15).start();
    }

    /**
     * Marks 10s and moves its label a quarter of the screen width to the left: a 1080 px screen
     * gives -270.
     */
    private void selectTimer10s() {

        timer10sText.setTextColor(Color.parseColor("#FFCC00"));
        timer3sText.setTextColor(Color.WHITE);
        timerOffText.setTextColor(Color.WHITE);

        timerButton.setBackgroundResource(R.drawable.ic_timer_color);
        timerOffText.setVisibility(View.INVISIBLE);
        timer3sText.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                flashLayout.setVisibility(View.VISIBLE);
            }
        }, 100);

        filterLayout.setVisibility(View.VISIBLE);
        timerLayout.animate().translationX(0).start();
        timer10sText.animate().translationX(-(screenWidth / 4)).start();
    }

    /**
     * The menu counts as open while the Off label is visible. Opening slides timerLayout to the
     * middle and, 120 ms later, shows the three options and hides flash and filter. Closing slides
     * it back and restores those after 120 ms. Taps are ignored while no camera is open.
     */
    private void toggleTimerMenu() {

        Handler handler = new Handler();
        if (camera == null)
        {
            return;
        }

        if (timerOffText.getVisibility() == View.VISIBLE)
        {
            timerLayout.animate().translationX(0).start();
            handler.postDelayed(new ResetControlsRunnable(), 120);

            if (timerOffText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                Log.d("Timer Off", "Off");

            } else {

                // The selected label goes back to its compact place beside the icon, using the
                // same offsets as selectTimer3s and selectTimer10s.
                timer3sText.animate().translationX(screenWidth / timerButton.getWidth() + 15).start();
                timer10sText.animate().translationX(-(screenWidth / 4)).start();

            }
        }
        else
        {
            // Centres the layout by moving it -(screenWidth / 2) + width / 2: a 1080 px screen and
            // a 200 px layout give -440.
            timerLayout.animate().translationX(-(screenWidth / 2) + (timerLayout.getWidth()) / 2).start();
            handler.postDelayed(new ShowTimerOptionsRunnable(), 120);

            if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00") || timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00"))
            {
                // Both labels return to 0 so all three options line up while the menu is open.
                timer10sText.animate().translationX(0).start();
                timer3sText.animate().translationX(0).start();
            }
        }
    }

    /**
     * Runs 120 ms after the menu slides open, showing the options and hiding the controls they
     * would overlap.
     */
    class ShowTimerOptionsRunnable implements Runnable {

        @Override
        public void run() {
            timerOffText.setVisibility(View.VISIBLE);
            timer3sText.setVisibility(View.VISIBLE);
            timer10sText.setVisibility(View.VISIBLE);

            filterLayout.setVisibility(View.INVISIBLE);
            flashLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Runs 120 ms after the menu closes: brings back flash and filter and leaves only the selected
     * timer label visible, or none when Off is selected.
     */
    class ResetControlsRunnable implements Runnable {

        @Override
        public void run() {

            flashLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);

            timerOffText.setVisibility(View.INVISIBLE);

            if (timer3sText.getCurrentTextColor() != Color.parseColor("#FFCC00")) {

                if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                    timer3sText.setVisibility(View.INVISIBLE);

                } else {

                    timer3sText.setVisibility(View.INVISIBLE);
                    timer10sText.setVisibility(View.INVISIBLE);
                }

            } else {

                timer10sText.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Shows a digit each second on timerCountdownText, counting up: 1 to 3 for the 3s timer, or 1
     * to 9 then timer_blink_ten for the 10s timer. It only animates; captureAfter3s and
     * captureAfter10s, started right after it, take the picture on their own delays.
     */
    private void startCountdown()
    {
        if (timer3sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

            timerCountdownText.setText("1");
            flashCountdownDigit();
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {

                    timerCountdownText.setText("2");
                    flashCountdownDigit();

                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                public void run() {

                    timerCountdownText.setText("3");
                    flashCountdownDigit();
                }
            }, 2000);


        } else {

            if (timer10sText.getCurrentTextColor() == Color.parseColor("#FFCC00")) {

                timerCountdownText.setText("1");
                flashCountdownDigit();
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("2");
                        flashCountdownDigit();
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("3");
                        flashCountdownDigit();
                    }
                }, 2000);

                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("4");
                        flashCountdownDigit();
                    }
                }, 3000);
                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("5");
                        flashCountdownDigit();
                    }
                }, 4000);

                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("6");
                        flashCountdownDigit();
                    }
                }, 5000);

                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("7");
                        flashCountdownDigit();
                    }
                }, 6000);
                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("8");
                        flashCountdownDigit();
                    }
                }, 7000);
                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText("9");
                        flashCountdownDigit();
                    }
                }, 8000);
                handler.postDelayed(new Runnable() {
                    public void run() {

                        timerCountdownText.setText(R.string.timer_blink_ten);
                        flashCountdownDigit();

                    }
                }, 9000);

            }
        }

    }
    /**
     * Starts a 1000 ms fade-in after 20 ms, then marks the view invisible at once. A parent still
     * draws a child while the child's animation runs, so the digit shows for the fade and vanishes
     * when it ends. Reverse mode has no effect with a repeat count of 0.
     */
    private void flashCountdownDigit()
    {
        timerCountdownText.setVisibility(View.VISIBLE);

        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(0);
        timerCountdownText.startAnimation(anim);

        timerCountdownText.setVisibility(View.INVISIBLE);
    }
    /**
     * Takes the picture 3000 ms later if a camera is still open; the check matters because onPause
     * may have released the camera and set the field to null in the meantime.
     */
    private void captureAfter3s() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(camera!=null)
                takePicture();

            }

        }, 3000);
    }
    /**
     * Takes the picture 10000 ms later, with the same open-camera check as captureAfter3s.
     */
    private void captureAfter10s() {

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (camera != null) {
                    takePicture();
                }
            }

        }, 10000);

    }

    /**
     * Creates the pinch detector and the single focus area. A weight of 1000 is the highest a
     * Camera.Area accepts, and updateFocusRect fills in the empty rect before the area is sent.
     */
    private void initGestures(Context context) {

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        focusArea = new Camera.Area(new Rect(), 1000);
        focusAreas = new ArrayList<Camera.Area>();
        focusAreas.add(focusArea);
    }

    /**
     * Turns the preview to match the display rotation using the camera's mounting angle. Example:
     * a back camera at 90 with ROTATION_0 gives (90 - 0 + 360) % 360 = 90; a front camera at 270
     * gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. It also updates the flash control
     * from the camera's parameters.
     */
    private void configureCameraOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        // ROTATION_0 falls through and leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
        Camera.Parameters params = camera.getParameters();
        updateFlashButton(params);
        params.setRotation(rotation);
    }

    /**
     * Picks the supported size whose width/height ratio is within 0.1 of width/height and whose
     * height is closest to height; if no size is close in ratio, closest height alone decides.
     * Example: for 1080 by 1920 the target is 0.5625, so 720 by 1280 (also 0.5625, height off by
     * 640) qualifies. On a tie the earlier size stays, since only a strictly smaller difference
     * replaces it. Returns null for a null or empty list.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }

        double aspectRatioTolerance = 0.1;
        double targetRatio = (double) width / height;
        double targetHeight = height;
        double minDiff = Double.MAX_VALUE;

        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            double ratio = (double)size.width / size.height;

            if (Math.abs(ratio - targetRatio) <= aspectRatioTolerance) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    best = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (best == null) {
            minDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    best = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

        }

        return best;
    }

    /**
     * Sizes the SurfaceView to the chosen preview ratio so it covers width by height without
     * distortion, and reads zoom support and maxZoom. If the screen is taller than the preview
     * ratio, height fills and width grows: 1080 by 1920 with a 1280 by 960 preview (1.333) gives
     * 1920 / 1.333 + 0.5, that is 1440. Otherwise width fills and the extra height is split above
     * and below: a 2000 by 1000 preview gives height 2160 and topMargin -120.
     */
    private void updatePreviewLayout(int width, int height) {
        Camera.Parameters params = camera.getParameters();
        previewSize = chooseBestPreviewSize(params.getSupportedPreviewSizes(), screenWidth, screenHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        double previewAspectRatio = (double) previewSize.width / previewSize.height;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            zoomSupported = parameters.isZoomSupported();
            if (zoomSupported) {
                maxZoom = parameters.getMaxZoom();
            }

            camera.setParameters(parameters);
        }

        if ((double) height / width > previewAspectRatio)
        {
            lp.width = (int) (height / previewAspectRatio + 0.5);
            lp.height = height;

        }
        else
        {
            lp.height = (int) (width * previewAspectRatio + 0.5);
            lp.width = width;
            lp.topMargin = (height - lp.height) / 2;
        }

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        surfaceView.setLayoutParams(lp);
        surfaceView.requestLayout();

    }

    /**
     * Keeps zoom between 0 and maxZoom, so setZoom never gets a step outside the camera's range.
     */
    private void applyZoom(Camera.Parameters params) {

        int zoom = params.getZoom();
        if (zoomDirection == 1) {

            if (zoom < maxZoom) {
                ++zoom;
            }
        } else if (zoomDirection == 0) {
            if (zoom > 0) {
                --zoom;
            }
        }
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Moves the shared focus rectangle to a 100 x 100 square centred on x, y, in camera area
     * coordinates. focusArea is the same object held in focusAreas, so changing its rect in place
     * also changes the list passed to the camera.
     */
    private boolean updateFocusRect(float x, float y) {
        int size = 50;
        int left = (int)(x - size);
        int right = (int)(x + size);
        int top = (int)(y - size);
        int bottom = (int)(y + size);
        // Example: the centre (0, 0) gives -50, -50, 50, 50. x = 980 gives right = 1030, which is
        // out of range, so false is returned and no focus is requested.
        if ((-1000 <= left && left <= 1000)   &&
                (-1000 <= right && right <= 1000) &&
                (-1000 <= top && top <= 1000)     &&
                (-1000 <= bottom && bottom <= 1000)) {

            focusArea.rect.set(left, top, right, bottom);
            return true;
        }
        return false;
    }

    /**
     * Converts the last touch into camera area coordinates and, when the camera supports auto
     * focus, sets the area and starts autofocus with a callback that does nothing. updateFocusRect
     * rejects a touch too close to an edge.
     */
    private void focusAtTouch(Camera.Parameters params)
    {
        // Camera areas run from -1000 to 1000 across the sensor, which the preview shows turned by
        // 90 degrees: the surface's top to bottom is the sensor's left to right, and its left to
        // right is the sensor's bottom to top.
        int[] surfaceAt = new int[2];
        surfaceView.getLocationInWindow(surfaceAt);
        // Example: with the surface at 0, 0 and 1080 by 1920, a touch at x 270, y 480 gives 480 /
        // 1920 * 2000 - 1000 = -500 and 1000 - 270 / 1080 * 2000 = 500, so the rect is -550, 450,
        // -450, 550.
        if (updateFocusRect((touchY - surfaceAt[1]) / surfaceView.getHeight() * 2000 - 1000,
                1000 - (touchX - surfaceAt[0]) / surfaceView.getWidth() * 2000))
        {
            List<String> supportedFocusModes = params.getSupportedFocusModes();

            if( supportedFocusModes != null && supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {

                params.setFocusAreas(focusAreas);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);

                camera.autoFocus(new Camera.AutoFocusCallback() {

                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            }
        }
    }

    /**
     * Enables the flash control only when the device reports a flash feature, the camera has a
     * current flash mode and a list of flash modes, and more than one focus mode is supported;
     * otherwise the view is disabled and does not react to taps.
     */
    private void updateFlashButton(Camera.Parameters params) {

        boolean isFlashSupported = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && params.getFlashMode() != null
                && params.getSupportedFlashModes() != null
                && (params.getSupportedFocusModes().size() > 1);

        flashLayout.setEnabled(isFlashSupported);
    }
    /**
     * Shows a dialog that cannot be cancelled and whose only button closes it; the screen then
     * stays without a camera.
     */
    private void showCameraError() {

        AlertDialog.Builder builder = buildInfoDialog(this, "Camera info", "Error to Open Camera");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns a builder with icon, title ("Information" when title is null) and message, set so
     * back and outside taps do not close it; callers add buttons and show it.
     */
    private AlertDialog.Builder buildInfoDialog(Context context, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_Holo_Light_Dialog));
        builder.setIcon(R.drawable.info_for_camera);

        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle("Information");
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * createVideoThumbnail returns null when the file cannot be read, which clears the thumbnail.
     */
    private Bitmap getVideoThumbnail(String path) {

        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Shows a frame of the last recorded video, found in CameraApp under savedVideoName.
     */
    class ThumbnailUpdateRunnable implements Runnable {
        @Override
        public void run() {

            File savedDirectory = new File(Environment.getExternalStorageDirectory() + "/CameraApp");
            thumbnailView.setImageBitmap(getVideoThumbnail(savedDirectory.getAbsolutePath() + File.separator + savedVideoName));
        }
    }

    /**
     * Formats the current recording's length as hh:mm:ss. Example: 3725000 ms is 3725 s, giving 1
     * hour, (3725 / 60) % 60 = 2 minutes and 5 seconds, shown as 01:02:05.
     */
    class  RecordingTimerRunnable implements Runnable {

        @Override
        public void run() {

            segmentElapsed = SystemClock.uptimeMillis() - recordStartTime;
            int elapsedSeconds = (int) (segmentElapsed / 1000);
            int hours = ((elapsedSeconds / 60) / 60);
            int remainingSeconds = elapsedSeconds % 60;
            int elapsedMinutes = ((elapsedSeconds / 60) % 60);

            videoTimerText.setText(String.format("%02d", hours) + ":" + String.format("%02d", elapsedMinutes) + ":" + String.format("%02d", remainingSeconds));
            handler.postDelayed(this, 0);
        }
    }

    /**
     * A raw Comparator over File objects; comparing file2 against file1 sorts by last-modified
     * time, newest first.
     */
    class ModifiedTimeComparator implements Comparator {

        public int compareModified(File file1, File file2) {

            return Long.valueOf(file2.lastModified()).compareTo(
                    Long.valueOf(file1.lastModified()));

        }


        public int compare(Object o1, Object o2) {

            return compareModified((File) o1, (File) o2);
        }

    }

    /**
     * Accepts names ending in .jpg or .mp4, the two kinds this screen saves; the match is
     * case-sensitive.
     */
    class MediaFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File directory, String name) {

            return (name.endsWith(".jpg") || name.endsWith(".mp4"));
        }
    }
    /**
     * Builds an interstitial with the ad unit id from resources and listener methods that do
     * nothing, so a failed load passes without notice.
     */
    private InterstitialAd createInterstitialAd() {
		  InterstitialAd interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

	        interstitialAd.setAdListener(new AdListener() {
	      
	            @Override
	            public void onAdLoaded() {
	                 
	             
	            }
	      
	            @Override
	            public void onAdClosed() {
	             
	                
	            }
	        
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	     
	            }
	        });
	        return interstitialAd;
	}
    /**
     * Shows the ad only if one exists and has finished loading; otherwise the call does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Starts loading an ad into the current interstitialAd, which must already exist; each caller
     * creates it just before.
     */
    private void loadInterstitialAd() {
    	
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("android_studio:ad_template")
                .build();
        interstitialAd.loadAd(adRequest);
        
        
    }
}
