package com.valteza.icamera.os11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.icamera.os11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class MainActivityTest {

    private static final int YELLOW = Color.parseColor("#FFCC00");

    @Before
    public void setUp() {
        Device.prepare();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int backgroundRes(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static MotionEvent event(long downTime, long time, int action, float x, float y) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /** A horizontal fling from fromX to toX, as a finger draws it. */
    private static void swipe(Main_Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, fromX, 300));
        for (int i = 1; i <= 4; i++) {
            activity.onTouchEvent(event(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300));
        }
        activity.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, toX, 300));
    }

    private static void tap(Main_Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
        activity.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y));
    }

    /** The one photo in CameraApp, decoded. */
    private static Bitmap savedPhoto() {
        File[] files = Device.cameraFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches(Device.STAMP + "\\.jpg"));
        return BitmapFactory.decodeFile(files[0].getAbsolutePath());
    }

    @Test
    public void startsInPhotoModeWithThePreview() {
        Main_Activity activity = Device.startCamera();

        assertEquals(2, activity.screenMode);
        assertEquals(YELLOW, ((TextView) activity.findViewById(R.id.tvCamera)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSurfaceView).getVisibility());
        assertTrue(shadowOf(ShadowJpegCamera.lastOpened).isPreviewing());
    }

    @Test
    public void permissionsAreAskedForAndAGrantBindsTheViews() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        assertNull(activity.filterGrid);

        answerPermissions(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(activity.filterGrid);

        answerPermissions(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertNotNull(activity.filterGrid);
        assertEquals(2, activity.screenMode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Answers the pending permission request: camera and storage with the first result, audio the second. */
    private static void answerPermissions(Activity activity, String[] asked, int first, int audio) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {first, first, audio}));
    }

    @Test
    public void previewUsesTheStoredCameraASizeFromItsListAndAutoFocus() {
        Main_Activity activity = Device.startCamera();

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("auto", Device.parameters().getFocusMode());
        // 320 x 470 screen: no size has its ratio, so the closest height wins: 640 x 480 (4:3).
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.surfaceView.getLayoutParams();
        assertEquals(470, lp.height);
        assertEquals((int) (470 / (640 / 480.0) + 0.5), lp.width);
    }

    @Test
    public void aCameraThatCannotOpenShowsTheCameraInfoDialog() {
        Main_Activity activity = Device.startCamera();
        ShadowJpegCamera.failingId = 1;

        click(activity, R.id.layoutSwitchCamera);

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Camera info", dialog.getTitle());
        assertEquals("Error to Open Camera", dialog.getMessage());
    }

    @Test
    public void capturePhotoSavesTheRotatedImageAndShowsIt() {
        Main_Activity activity = Device.startCamera();

        click(activity, R.id.imgViewCapture);

        Bitmap photo = savedPhoto();
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(Device.cameraFolder().listFiles()[0].getAbsolutePath(),
                inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        Bitmap shown = ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap();
        assertEquals(64, shown.getHeight());
    }

    @Test
    public void squareModeSavesASquarePhoto() {
        Main_Activity activity = Device.startCamera();
        swipe(activity, 300, 50);
        assertEquals(3, activity.screenMode);

        click(activity, R.id.imgViewCapture);

        Bitmap photo = savedPhoto();
        assertEquals(48, photo.getWidth());
        assertEquals(48, photo.getHeight());
    }

    @Test
    public void selfTimersCountDownThenCapture() {
        Main_Activity activity = Device.startCamera();
        TextView countdown = activity.findViewById(R.id.tvTimerCamera);
        click(activity, R.id.layoutTimer);
        idle(120);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTimer3s).getVisibility());
        click(activity, R.id.tvTimer3s);

        click(activity, R.id.imgViewCapture);
        assertEquals("1", countdown.getText().toString());
        idle(2000);
        assertEquals("3", countdown.getText().toString());
        idle(900); // a frame may carry the clock a few ms past the step
        assertEquals(0, ShadowJpegCamera.pictureCount);
        idle(100);
        assertEquals(1, ShadowJpegCamera.pictureCount);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertNotNull(countdown.getAnimation());

        Main_Activity second = Device.startCamera();
        click(second, R.id.layoutTimer);
        idle(120);
        click(second, R.id.tvTimer10s);
        click(second, R.id.imgViewCapture);
        idle(9900);
        assertEquals("10", ((TextView) second.findViewById(R.id.tvTimerCamera)).getText().toString());
        assertEquals(1, ShadowJpegCamera.pictureCount);
        idle(100);
        assertEquals(2, ShadowJpegCamera.pictureCount);
    }

    @Test
    public void volumeKeysTakePhotosAndToggleRecording() {
        Main_Activity activity = Device.startCamera();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, ShadowJpegCamera.pictureCount);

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
        swipe(activity, 50, 300);

        activity.findViewById(R.id.imgViewCapture).performClick();
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(720, recorder.getVideoWidth());
        String output = recorder.getOutputPath();
        assertTrue(output, new File(output).getName().matches(Device.STAMP + "\\.mp4"));
        assertEquals(Device.cameraFolder().getAbsolutePath(), new File(output).getParent());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3725));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        TextView timer = activity.findViewById(R.id.tvVideoTimer);
        assertEquals("01:02:05", timer.getText().toString());

        activity.findViewById(R.id.imgViewThumbnail).performClick();
        assertEquals(1, ShadowJpegCamera.pictureCount);

        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(output, 18, "40");
        ShadowMediaMetadataRetriever.addMetadata(output, 19, "30");
        ShadowMediaMetadataRetriever.addFrame(output, -1, frame);
        activity.findViewById(R.id.imgViewCapture).performClick();
        assertFalse(activity.recordingInProgress);
        assertEquals("00:00:00", timer.getText().toString());
        assertNotNull(activity.thumbnailView.getDrawable());
    }
}
