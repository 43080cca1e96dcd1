/*
 * Robolectric tests that drive Main_Activity with synthetic touches, key events, clicks and
 * permission replies, then check its fields, views, camera parameters, saved files and toasts. The
 * @Config shadow routes every camera call through ShadowJpegCamera, whose static fields the tests
 * both set (failingId, refuseParameters) and read (pictureCount, lastOpened). The swipe, tap and
 * pinch helpers build MotionEvents at the current uptime and pass them straight to onTouchEvent.
 * idle advances the paused main looper so that delayed work such as countdowns and focus hiding
 * runs. Several tests start a second activity with Device.startCamera to check that a choice is
 * kept across launches.
 */
package com.valteza.icamera.os11.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.valteza.icamera.os11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import unnamed.Preferences;

/**
 * Because of this shadow, every android.hardware.Camera the activity opens is a ShadowJpegCamera,
 * so pictureCount and lastOpened record what the activity did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class MainActivityTest {

    /**
     * The text colour the tests expect on a selected option, such as the tvCamera label at start
     * or tvFlashOff once chosen.
     */
    private static final int YELLOW = Color.parseColor("#FFCC00");

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity start.
        Device.prepare();
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given virtual time. The waits add
        // up: in the self-timer test, 2000 + 900 + 100 ms reaches exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int backgroundRes(Activity activity, int id) {
        // Gives the drawable resource a view's background was created from, so icon changes can be
        // compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static MotionEvent event(long downTime, long time, int action, float x, float y) {
        // Builds a one-pointer event with no meta state. Every event of a gesture shares its
        // downTime, so the gesture detector treats them as one stroke.
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /** A horizontal fling from fromX to toX, as a finger draws it. */
    private static void swipe(Main_Activity activity, float fromX, float toX) {
        // Sends a DOWN, four MOVEs 10 ms apart and an UP at 50 ms, all at y = 300. For example,
        // swipe(300, 50) moves through x = 237.5, 175, 112.5 and 50. A right-to-left swipe raises
        // screenMode by one and a left-to-right swipe lowers it, as
        // swipesStepBetweenModesUnlessBlocked shows.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, fromX, 300));
        for (int i = 1; i <= 4; i++) {
            activity.onTouchEvent(event(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300));
        }
        activity.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, toX, 300));
    }

    private static void tap(Main_Activity activity, float x, float y) {
        // A DOWN and an UP at the same point 50 ms apart, with no move between them, so it reads
        // as a tap and not a swipe.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
        activity.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y));
    }

    /** The one photo in CameraApp, decoded. */
    private static Bitmap savedPhoto() {
        File[] files = Device.cameraFolder().listFiles();
        // Exactly one file must exist, so a second save or a missing save both fail here.
        // Device.STAMP is used as a regular expression, so any pattern characters in it match as a
        // pattern.
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches(Device.STAMP + "\\.jpg"));
        return BitmapFactory.decodeFile(files[0].getAbsolutePath());
    }

    @Test
    public void startsInPhotoModeWithThePreview() {
        Main_Activity activity = Device.startCamera();

        // The activity starts in screenMode 2 with the camera label highlighted, the preview
        // surface visible and the last opened camera previewing.
        assertEquals(2, activity.screenMode);
        assertEquals(YELLOW, ((TextView) activity.findViewById(R.id.tvCamera)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSurfaceView).getVisibility());
        assertTrue(shadowOf(ShadowJpegCamera.lastOpened).isPreviewing());
    }

    @Test
    public void permissionsAreAskedForAndAGrantBindsTheViews() {
        // All three permissions are denied before the activity is built, so setup has to ask for
        // them. Activity.requestPermissions is carried out as startActivityForResult, which is why
        // the request is read from the started-activity queue.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // The views stay unbound until the permissions are granted.
        assertNull(activity.filterGrid);

        // Camera and storage are granted but audio is denied: the views stay unbound, and the
        // activity has to ask again, because the next call reads a fresh request.
        answerPermissions(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(activity.filterGrid);

        answerPermissions(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertNotNull(activity.filterGrid);
        assertEquals(2, activity.screenMode);
        // After the full grant, no further request is pending.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Answers the pending request for the three: camera and storage with the first result, audio the second. */
    private static void answerPermissions(Activity activity, String[] asked, int first, int audio) {
        // Taking the next request from the queue consumes it, so each call needs a new request
        // from the activity. The names must match the three in order.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(asked, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The results follow the order of asked, {camera, storage, audio}, which is why first
        // fills two slots.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {first, first, audio}));
    }

    @Test
    public void previewUsesTheStoredCameraASizeFromItsListAndAutoFocus() {
        Main_Activity activity = Device.startCamera();

        // On the first start, the stored camera is id 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("auto", Device.parameters().getFocusMode());
        // 320 x 470 screen: no size has its ratio, so the closest height wins: 640 x 480 (4:3).
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.surfaceView.getLayoutParams();
        // The surface takes the full 470 px height, and its width comes from the preview ratio:
        // 470 / (640 / 480) = 352.5, plus 0.5 gives 353.
        assertEquals(470, lp.height);
        assertEquals((int) (470 / (640 / 480.0) + 0.5), lp.width);

        // a size within 0.1 of the screen's ratio wins over a closer height
        Camera.Parameters params = Device.parameters();
        shadowOf(params).addSupportedPreviewSize(340, 500);
        // The activity reads the new size list only once the surface comes up again.
        ShadowJpegCamera.lastOpened.setParameters(params);
        Device.surfaceUp(activity);
        // 470 / (340 / 500) = 691.2, plus 0.5 gives 691, so the surface is wider than the 320 px
        // screen.
        assertEquals((int) (470 / (340 / 500.0) + 0.5), activity.surfaceView.getLayoutParams().width);
        assertEquals(340, Device.parameters().getPreviewSize().width);
    }

    /** Checks that the "Camera info" dialog shows, then closes it. */
    private static void assertCameraInfoDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the dialog means that a later call passes only if a new dialog shows.
        // getLatestAlertDialog would still return this one, but isShowing would be false.
        assertTrue(latest.isShowing());
        assertEquals("Camera info", shadowOf(latest).getTitle());
        assertEquals("Error to Open Camera", shadowOf(latest).getMessage());
        latest.dismiss();
    }

    @Test
    public void aCameraThatCannotOpenShowsTheCameraInfoDialog() {
        Main_Activity activity = Device.startCamera();
        // Opening camera 1 now throws, so switching away from the back camera fails.
        ShadowJpegCamera.failingId = 1;
        Device.click(activity, R.id.layoutSwitchCamera);
        assertCameraInfoDialog();

        // Turning the failure off shows that the failed switch still stored camera 1.
        ShadowJpegCamera.failingId = -1;
        activity = Device.startCamera(); // opens the stored front camera
        ShadowJpegCamera.failingId = 1;
        Device.surfaceUp(activity); // the surface comes back while the camera is busy
        assertCameraInfoDialog();
    }

    @Test
    public void capturePhotoSavesTheRotatedImageAndShowsIt() {
        Main_Activity activity = Device.startCamera();

        Device.click(activity, R.id.imgViewCapture);

        Bitmap photo = savedPhoto();
        // The test expects a portrait 48 x 64 file, so the JPEG is rotated before it is saved.
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // The first insert goes to the external images table, with DATA pointing at the saved
        // file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(Device.cameraFolder().listFiles()[0].getAbsolutePath(),
                inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        Bitmap shown = ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap();
        // The thumbnail shows the same picture as the saved file.
        assertEquals(64, shown.getHeight());
    }

    @Test
    public void squareModeSavesASquarePhoto() {
        Main_Activity activity = Device.startCamera();
        // A right-to-left swipe moves to mode 3, where the saved photo is cut to a 48 x 48 square,
        // the length of its shorter side.
        swipe(activity, 300, 50);
        assertEquals(3, activity.screenMode);

        Device.click(activity, R.id.imgViewCapture);

        Bitmap photo = savedPhoto();
        assertEquals(48, photo.getWidth());
        assertEquals(48, photo.getHeight());
    }

    @Test
    public void selfTimersCountDownThenCapture() {
        Main_Activity activity = Device.startCamera();
        TextView countdown = activity.findViewById(R.id.tvTimerCamera);
        Device.click(activity, R.id.layoutTimer);
        // The timer options show only after 120 ms, which the test waits for before tvTimer3s is
        // visible.
        idle(120);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTimer3s).getVisibility());
        Device.click(activity, R.id.tvTimer3s);

        Device.click(activity, R.id.imgViewCapture);
        // The countdown reads "1" at once and counts up by one each second. The picture is taken
        // at 3000 ms, and then the countdown hides with an animation.
        assertEquals("1", countdown.getText().toString());
        idle(2000);
        assertEquals("3", countdown.getText().toString());
        idle(900); // a frame may carry the clock a few ms past the step
        assertEquals(0, ShadowJpegCamera.pictureCount);
        idle(100);
        assertEquals(1, ShadowJpegCamera.pictureCount);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertNotNull(countdown.getAnimation());

        // pictureCount is static, so it carries over from the first activity: the 10 s timer takes
        // its picture only at 10000 ms, moving the count from 1 to 2.
        Main_Activity second = Device.startCamera();
        Device.click(second, R.id.layoutTimer);
        idle(120);
        Device.click(second, R.id.tvTimer10s);
        Device.click(second, R.id.imgViewCapture);
        idle(9900);
        assertEquals("10", ((TextView) second.findViewById(R.id.tvTimerCamera)).getText().toString());
        assertEquals(1, ShadowJpegCamera.pictureCount);
        idle(100);
        assertEquals(2, ShadowJpegCamera.pictureCount);
    }

    @Test
    public void volumeKeysTakePhotosAndToggleRecording() {
        Main_Activity activity = Device.startCamera();
        // In photo mode, volume down takes a picture at once, because no timer is set.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, ShadowJpegCamera.pictureCount);

        // A left-to-right swipe moves to mode 1, where volume up starts and then stops recording.
        swipe(activity, 50, 300);
        assertEquals(1, activity.screenMode);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(activity.recordingInProgress);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.recordingInProgress);
    }

    @Test
    public void videoRecordsWithARunningTimerAndShowsItsThumbnail() {
        Main_Activity activity = Device.startCamera();
        // mode 1
        swipe(activity, 50, 300);

        activity.findViewById(R.id.imgViewCapture).performClick();
        // Starting a recording puts the recorder in the recording state at 720 px wide, writing
        // STAMP.mp4 into the camera folder.
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(720, recorder.getVideoWidth());
        String output = recorder.getOutputPath();
        assertTrue(output, new File(output).getName().matches(Device.STAMP + "\\.mp4"));
        assertEquals(Device.cameraFolder().getAbsolutePath(), new File(output).getParent());

        // advanceBy moves the clock without running queued tasks. The five single tasks let the
        // timer update read the new clock: 3725 s = 1 h 2 min 5 s gives "01:02:05".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3725));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        TextView timer = activity.findViewById(R.id.tvVideoTimer);
        assertEquals("01:02:05", timer.getText().toString());

        // While recording, the thumbnail takes a photo instead of opening the gallery.
        activity.findViewById(R.id.imgViewThumbnail).performClick();
        assertEquals(1, ShadowJpegCamera.pictureCount);

        Device.videoFrame(output);
        // Stopping the recording resets the timer text and shows a 40 px wide thumbnail, after
        // Device.videoFrame(output).
        activity.findViewById(R.id.imgViewCapture).performClick();
        assertFalse(activity.recordingInProgress);
        assertEquals("00:00:00", timer.getText().toString());
        assertEquals(40, ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void flashChoicesSetTheIconAndReachTheCamera() {
        Main_Activity activity = Device.startCamera();
        TextView auto = activity.findViewById(R.id.tvFlashAuto);
        // layoutFlash toggles the option row: the first click shows it and the second hides it.
        Device.click(activity, R.id.layoutFlash);
        assertEquals(View.VISIBLE, auto.getVisibility());
        Device.click(activity, R.id.layoutFlash);
        assertEquals(View.INVISIBLE, auto.getVisibility());

        Device.click(activity, R.id.layoutFlash);
        // In photo mode, choosing Off sets the icon, highlights the choice and hides the row. The
        // camera keeps its flash mode until the next capture, which applies "off".
        Device.click(activity, R.id.tvFlashOff);
        assertEquals(R.drawable.ic_flash_off, backgroundRes(activity, R.id.imgViewFlash));
        assertEquals(YELLOW, ((TextView) activity.findViewById(R.id.tvFlashOff)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, auto.getVisibility());
        assertEquals("auto", Device.parameters().getFlashMode()); // the camera's own default
        Device.click(activity, R.id.imgViewCapture);
        assertEquals("off", Device.parameters().getFlashMode());

        // In video mode (mode 1), Auto reaches the camera at once. On becomes "torch" when
        // recording starts, and stopping the recording sets "off".
        swipe(activity, 50, 300);
        Device.click(activity, R.id.layoutFlash);
        Device.click(activity, R.id.tvFlashAuto);
        assertEquals(R.drawable.ic_flash_auto, backgroundRes(activity, R.id.imgViewFlash));
        assertEquals("auto", Device.parameters().getFlashMode());
        Device.click(activity, R.id.layoutFlash);
        Device.click(activity, R.id.tvFlashOn);
        assertEquals(R.drawable.ic_flash_on, backgroundRes(activity, R.id.imgViewFlash));
        activity.findViewById(R.id.imgViewCapture).performClick();
        assertEquals("torch", Device.parameters().getFlashMode());
        activity.findViewById(R.id.imgViewCapture).performClick();
        assertEquals("off", Device.parameters().getFlashMode());
    }

    @Test
    public void aChosenFilterIsAppliedStoredAndRestored() {
        Main_Activity activity = Device.startCamera();
        Device.click(activity, R.id.layoutFilter);
        // The filter grid offers 9 entries. Entry 5 is labelled "Sepia", and entry 4 gives "none"
        // with the ic_effect_none icon.
        GridView grid = activity.filterGrid;
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(9, grid.getAdapter().getCount());
        View sepia = grid.getAdapter().getView(5, null, grid);
        assertEquals("Sepia", ((TextView) sepia).getText().toString());
        // The handler acts on the position, as the later calls with a null view show.
        grid.performItemClick(sepia, 5, 5);
        assertEquals("sepia", Device.parameters().getColorEffect());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(R.drawable.ic_effect_color, backgroundRes(activity, R.id.imgViewFilter));

        Camera.Parameters fresh = Device.parameters();
        // The effect on the open camera is cleared before the restart. The test then expects sepia
        // again, taken from the stored choice.
        fresh.setColorEffect("none");
        ShadowJpegCamera.lastOpened.setParameters(fresh);
        Main_Activity restarted = Device.startCamera();
        assertEquals(R.drawable.ic_effect_color, backgroundRes(restarted, R.id.imgViewFilter));
        assertEquals("sepia", Device.parameters().getColorEffect());

        Device.click(restarted, R.id.layoutFilter);
        restarted.filterGrid.performItemClick(null, 4, 4);
        assertEquals("none", Device.parameters().getColorEffect());
        assertEquals(R.drawable.ic_effect_none, backgroundRes(restarted, R.id.imgViewFilter));

        // When setParameters throws, the activity shows a toast, keeps the grid open and leaves
        // effect_no at 4. The choice is therefore stored only once the camera has accepted it.
        ShadowJpegCamera.refuseParameters = true;
        Device.click(restarted, R.id.layoutFilter);
        restarted.filterGrid.performItemClick(null, 0, 0);
        assertEquals("Your device does not support this feature", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, restarted.filterGrid.getVisibility());
        assertEquals(4, new Preferences(restarted).getInt("effect_no"));
    }

    @Test
    public void switchingCameraIsStoredAndRestored() {
        Main_Activity activity = Device.startCamera();
        Camera.Parameters back = Device.parameters();
        // Only the back camera gets the 340 x 500 size, so after the switch the width returns to
        // the 640 x 480 result, 353.
        shadowOf(back).addSupportedPreviewSize(340, 500); // a size the front camera lacks
        ShadowJpegCamera.lastOpened.setParameters(back);
        Device.click(activity, R.id.layoutSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // front lens, sensor at 270: the mirrored formula gives (360 - 270) % 360 = 90
        assertEquals(90, shadowOf(ShadowJpegCamera.lastOpened).getDisplayOrientation());
        assertEquals((int) (470 / (640 / 480.0) + 0.5), activity.surfaceView.getLayoutParams().width);

        // The restart opens camera 1 again, because the switch was stored.
        Device.startCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapToFocusOnTheBackCameraWithinTheAreaBounds() {
        Main_Activity activity = Device.startCamera();
        // A tap 465 px down maps to about 465 / 470 × 2000 − 1000 ≈ 979 on the sensor. A 100-wide
        // area would end near 1029, past the 1000 limit, so no focus area is set.
        tap(activity, 160, 465); // the area would reach past the sensor's right edge
        assertNull(Device.parameters().getFocusAreas());

        // the 353 x 470 surface starts at x = -16 and shows the sensor turned by 90 degrees:
        // 200 / 470 down is the sensor's x = -149, 116 / 353 across its y = 343
        tap(activity, 100, 200);
        // The area is 100 x 100 around the mapped point, and the tap requests autofocus.
        assertEquals(new Rect(-198, 292, -98, 392), Device.parameters().getFocusAreas().get(0).rect);
        assertTrue(shadowOf(ShadowJpegCamera.lastOpened).hasRequestedAutoFocus());
        View focus = activity.findViewById(R.id.imgViewFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // The focus marker is hidden again within 2500 ms.
        idle(2500);
        assertEquals(View.INVISIBLE, focus.getVisibility());

        Device.click(activity, R.id.layoutSwitchCamera);
        // On the front camera, a tap gives a toast instead of setting focus.
        tap(activity, 100, 200);
        assertEquals("focus not supported in front Camera", ShadowToast.getTextOfLatestToast());
    }

    /** Two fingers on y = 200 around x = 160, spreading to each span in turn. */
    private static void pinch(Main_Activity activity, int... spans) {
        // The first finger goes down, then the second, with its pointer index 1 shifted into the
        // action bits. Each later span is a MOVE 20 ms after the one before. No UP is sent, so
        // each pinch starts a new gesture with its own DOWN.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, spans[0]));
        activity.onTouchEvent(fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]));
        for (int i = 1; i < spans.length; i++) {
            activity.onTouchEvent(fingers(t, t + 20 * i, MotionEvent.ACTION_MOVE, 2, spans[i]));
        }
    }

    private static MotionEvent fingers(long downTime, long time, int action, int count, int span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits span / 2 left of x = 160 and the others span / 2 right of it. For
            // example, span 200 places the fingers at 60 and 260.
            coords[i].x = 160 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 200;
        }
        // The event has no meta or button state, precision 1, device 0, and no edge, source or
        // flags.
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsOneLevelPerStepWithinTheMaximum() {
        // The zoom test builds the activity itself and sets the camera's zoom keys, then brings
        // the surface up so they are read.
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        Camera.Parameters params = Device.parameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        ShadowJpegCamera.lastOpened.setParameters(params);
        Device.surfaceUp(activity);

        // the detector's first scale step reports a factor of 1.0, which counts as zooming in
        pinch(activity, 200, 300, 400);
        // 200 to 300 to 400 gives two scale steps, each adding one level: 0 to 2.
        assertEquals(2, Device.parameters().getZoom());
        pinch(activity, 200, 300, 400, 500);
        // Three more steps would reach 5, but the zoom stops at max-zoom 3.
        assertEquals(3, Device.parameters().getZoom());
        pinch(activity, 500, 400, 300);
        // The first step's factor of 1.0 tries to raise the zoom and is held at 3, then one
        // shrinking step gives 2.
        assertEquals(2, Device.parameters().getZoom());
        pinch(activity, 500, 400, 300, 250, 200);
        // One step up (to 3), then three steps down: 3 to 0.
        assertEquals(0, Device.parameters().getZoom());
    }

    @Test
    public void swipesStepBetweenModesUnlessBlocked() {
        Main_Activity activity = Device.startCamera();
        swipe(activity, 300, 50);
        // Starting from mode 2, right-to-left swipes go up to 3 and left-to-right swipes go down
        // to 1.
        assertEquals(3, activity.screenMode);
        swipe(activity, 50, 300);
        assertEquals(2, activity.screenMode);
        swipe(activity, 50, 300);
        assertEquals(1, activity.screenMode);
        swipe(activity, 300, 50);
        assertEquals(2, activity.screenMode);

        Device.click(activity, R.id.layoutFilter);
        // While the filter grid is open, swipes are ignored. The second click on layoutFilter
        // closes the grid.
        swipe(activity, 50, 300);
        assertEquals(2, activity.screenMode);
        Device.click(activity, R.id.layoutFilter);

        swipe(activity, 50, 300);
        // A recording in progress also blocks swipes, and it is still running when the test ends.
        activity.findViewById(R.id.imgViewCapture).performClick();
        swipe(activity, 300, 50);
        assertEquals(1, activity.screenMode);
    }

    @Test
    public void thumbnailOpensTheGalleryAndTakesItsResult() {
        Main_Activity activity = Device.startCamera();
        Device.click(activity, R.id.imgViewThumbnail);
        // The thumbnail opens Gallery_Activity for a result with request code 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Gallery_Activity.class.getName(), started.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("last_image", Device.jpeg(30, 20)));
        assertEquals(30, ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap().getWidth());

        // A cancel with no data clears the bitmap and sets a solid background colour.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#919180"), ((ColorDrawable) activity.thumbnailView.getBackground()).getColor());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        Main_Activity activity = Device.startCamera();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows a toast. The second press comes with no clock advance in
        // between and finishes the activity.
        assertEquals("Press again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNewestFileIsTheThumbnailAtStart() throws Exception {
        // Device.putFile gets a larger last argument for b.jpg, and the 30 px wide b.jpg is the
        // one expected as the thumbnail.
        Device.putFile("a.jpg", Device.jpeg(20, 10), 1000000);
        Device.putFile("b.jpg", Device.jpeg(30, 10), 2000000);
        Main_Activity activity = Device.startCamera();
        assertEquals(30, ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void interstitialsShowAtTheirTapCounts() {
        Main_Activity activity = Device.startCamera();
        Device.click(activity, R.id.layoutFilter);
        // No toast at start or on the first filter tap. The second tap shows the interstitial.
        assertEquals(0, ShadowToast.shownToastCount());
        Device.click(activity, R.id.layoutFilter);
        assertEquals("Interstitial ad: stand-in-interstitial-camera", ShadowToast.getTextOfLatestToast());

        Device.click(activity, R.id.tvFlashOn);
        Device.click(activity, R.id.tvFlashOn);
        // The two tvFlashOn clicks bring the toast count from 1 to 3.
        assertEquals(3, ShadowToast.shownToastCount());

        Device.click(activity, R.id.tvTimer3s);
        // The first tvTimer3s click shows nothing, and the second adds one toast.
        assertEquals(3, ShadowToast.shownToastCount());
        Device.click(activity, R.id.tvTimer3s);
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
