/*
 * Every camera instance shares the statics with the tests, which set them before acting and read
 * pictureCount and lastOpened afterwards. reset puts all five back to their starting values.
 */
package com.valteza.icamera.os11.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for the tests: ShadowCamera, except that takePicture hands the JPEG callback
 * the bytes set in jpegBytes, open(failingId) fails as a busy camera does, setParameters fails while
 * refuseParameters is set, and the last opened camera is kept in lastOpened.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    static byte[] jpegBytes = new byte[0];
    static int pictureCount;
    static int failingId = -1;
    static boolean refuseParameters;
    static Camera lastOpened;

    /**
     * The real Camera behind this shadow, which is handed to the JPEG callback as the camera
     * argument.
     */
    @RealObject private Camera realCamera;

    static void reset() {
        jpegBytes = new byte[0];
        pictureCount = 0;
        failingId = -1;
        refuseParameters = false;
        lastOpened = null;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId == failingId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        // Opening goes through ShadowCamera.open, so ShadowCamera.getLastOpenedCameraId, which the
        // tests read, is still updated.
        lastOpened = ShadowCamera.open(cameraId);
        return lastOpened;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        if (refuseParameters) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(parameters);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        // The count rises even when no JPEG callback is given, and the shutter and raw callbacks
        // are never called.
        pictureCount++;
        if (jpeg != null) {
            // The clone keeps a callback that changes the array from altering jpegBytes for later
            // pictures.
            jpeg.onPictureTaken(jpegBytes.clone(), realCamera);
        }
    }
}
