package com.valteza.icamera.os11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.valteza.icamera.os11.R;
import com.valteza.icamera.os11.crop_operation.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    @Before
    public void setUp() {
        Device.prepare();
        Device.cameraFolder().mkdirs();
    }

    /** Opens the editor as the gallery does, with the image as "CurrentImage" JPEG bytes. */
    private static EditImage_Activity open(byte[] jpeg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImage_Activity.class)
                .putExtra("CurrentImage", jpeg);
        return Robolectric.buildActivity(EditImage_Activity.class, intent).setup().get();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void showsThePassedImage() {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        assertSize(64, 48, editor.cropView.getImageBitmap());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutGalleryBottomSecond).getVisibility());
    }

    @Test
    public void cropFramesTakeTheChosenRatioAndApplyKeepsTheCrop() {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        Device.click(editor, R.id.layoutEditCrop);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutMainCrop).getVisibility());
        assertTrue(editor.findViewById(R.id.tvCrop).isSelected());
        assertSize(48, 36, editor.cropView.getCroppedBitmap()); // 75% of the image, any shape

        Device.click(editor, R.id.layoutSixteenToNine);
        assertSize(48, 27, editor.cropView.getCroppedBitmap());
        Device.click(editor, R.id.layoutFourToThree);
        assertSize(48, 36, editor.cropView.getCroppedBitmap());
        Device.click(editor, R.id.layoutOneToOne);
        assertSize(36, 36, editor.cropView.getCroppedBitmap());

        Device.click(editor, R.id.layoutRight);
        assertSize(36, 36, editor.cropView.getImageBitmap());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutGalleryBottomFirst).getVisibility());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggingMovesTheFrameWithinTheImageAndACornerResizesItAtItsRatio() {
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 48; y++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        EditImage_Activity editor = open(jpeg.toByteArray());
        CropImageView view = editor.cropView;
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);
        assertSize(64, 48, view.getCroppedBitmap()); // no frame outside crop mode: nothing moves

        Device.click(editor, R.id.layoutEditCrop); // the crop bar takes room: the view is laid out anew
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        float scale = Math.min(view.getWidth() / 64f, view.getHeight() / 48f);
        assertEquals(Color.RED, nearest(view.getCroppedBitmap().getPixel(0, 10)));
        drag(view, cx, cy, cx + 40 * scale, cy);
        Bitmap moved = view.getCroppedBitmap();
        assertSize(48, 36, moved);
        assertEquals(Color.BLUE, nearest(moved.getPixel(0, 10)));

        Device.click(editor, R.id.layoutOneToOne); // 36 x 36 centred: corners at 14,6 and 50,42
        drag(view, cx + 18 * scale, cy + 18 * scale, cx, cy - 2 * scale);
        assertSize(18, 18, view.getCroppedBitmap());
    }

    /** Red or blue, whichever the JPEG pixel is closer to. */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void rotateAndFlipApplyToTheImageAndCancelLeavesIt() {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        Device.click(editor, R.id.layoutEditRotate);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutMainRotate).getVisibility());
        Device.click(editor, R.id.layoutClockWise);
        assertSize(48, 64, editor.cropView.getImageBitmap());
        Device.click(editor, R.id.layoutRight);
        assertSize(48, 64, editor.currentBitmap);

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight);
        assertSize(64, 48, editor.currentBitmap); // 90 more, not the 180 of both taps again
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutAntiClockWise, R.id.layoutRight);
        assertSize(48, 64, editor.currentBitmap);

        Bitmap before = editor.cropView.getImageBitmap();
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutHorizontalTurn, R.id.layoutRight);
        assertNotSame(before, editor.cropView.getImageBitmap());
        assertSize(48, 64, editor.cropView.getImageBitmap());
        before = editor.cropView.getImageBitmap();
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutVerticalTurn, R.id.layoutRight);
        assertNotSame(before, editor.cropView.getImageBitmap());

        before = editor.currentBitmap;
        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutWrong);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutGalleryBottomFirst).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutGalleryBottomSecond).getVisibility());
        assertSame(before, editor.currentBitmap);
    }

    @Test
    public void saveWritesTheEditedImageOnlyAfterAnAppliedEdit() {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        Device.click(editor, R.id.layoutEditSave);
        assertEquals("No Saving Changes", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Device.cameraFolder().listFiles().length);

        Device.click(editor, R.id.layoutEditRotate, R.id.layoutClockWise, R.id.layoutRight, R.id.layoutEditSave);
        File[] saved = Device.cameraFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches(Device.STAMP + "\\.jpg"));
        assertSize(48, 64, BitmapFactory.decodeFile(saved[0].getAbsolutePath()));
        assertEquals(saved[0].getAbsolutePath(), shadowOf(editor.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Interstitial ad: stand-in-interstitial-camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesTheEditorWithoutAResult() {
        EditImage_Activity editor = open(Device.jpeg(64, 48));
        Device.click(editor, R.id.layoutEditCancel);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
