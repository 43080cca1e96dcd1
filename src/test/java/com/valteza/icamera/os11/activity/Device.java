/*
 * Sets up the Robolectric device that the activity tests run on, and drives it. prepare must run
 * before any activity is built, because it grants permissions, registers two cameras and a
 * recording profile, marks storage as mounted, and sets the JPEG each capture returns. The other
 * helpers write files into the camera folder, start the camera screen and bring up its surface,
 * feed video metadata, and tap views. Each of them idles the main looper, so posted work has run
 * before a test checks anything.
 */
package com.valteza.icamera.os11.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valteza.icamera.os11.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's part of the tests: permissions, cameras, storage, the camera's JPEG. */
final class Device {

    /**
     * A regular expression for names made of digit groups in the form NN-NN-NNNN NN.NN.NN; callers
     * append the file extension.
     */
    static final String STAMP = "\\d{2}-\\d{2}-\\d{4} \\d{2}\\.\\d{2}\\.\\d{2}";

    static void prepare() {
        // Cleared first, so capture state from an earlier test does not carry over.
        ShadowJpegCamera.reset();
        // Robolectric's simulated view animations move the clock on by their whole duration.
        ShadowView.setUseRealViewAnimations(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Camera 0 faces back with orientation 90 and camera 1 faces front with orientation 270;
        // only camera 0 gets a 480p recording profile.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2,
                        2000000, 30, 720, 480, 3, 96000, 1, 44100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every capture returns this 64x48 solid red JPEG unless a test replaces it.
        ShadowJpegCamera.jpegBytes = jpeg(64, 48);
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return jpeg(bitmap);
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps colours close, but JPEG is still lossy, so the tests compare pixels by
        // nearest colour rather than exactly.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static File cameraFolder() {
        return new File(Environment.getExternalStorageDirectory(), "CameraApp");
    }

    /** Writes a file into CameraApp with the given modification time. */
    static File putFile(String name, byte[] bytes, long modified) throws IOException {
        // The folder is made first because it may not exist yet. The tests give each file a
        // distinct modification time, which fixes the newest-first order the gallery tests check.
        cameraFolder().mkdirs();
        File file = new File(cameraFolder(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** Starts the camera screen as the launcher does, then lets its preview surface come up. */
    static Main_Activity startCamera() {
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        surfaceUp(activity);
        return activity;
    }

    static void surfaceUp(Main_Activity activity) {
        SurfaceView surfaceView = activity.findViewById(R.id.mSurfaceView);
        // Robolectric does not create the surface by itself. Each registered callback is told the
        // surface was created, a 480x800 change is sent, and the looper is idled so that anything
        // the callbacks posted runs.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device a 40 x 30, 2 s video at path, so that its thumbnail can be taken. */
    static Bitmap videoFrame(String path) {
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1,000,000 microseconds, which is one second and the middle of
        // the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        return frame;
    }

    /** Taps each view in turn, then runs what the taps posted. */
    static void click(Activity activity, int... ids) {
        // Each click runs its listener at once. The looper is idled only once, after the last tap,
        // so work posted by earlier taps runs only then.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Camera.Parameters parameters() {
        return ShadowJpegCamera.lastOpened.getParameters();
    }
}
