/*
 * Checks the gallery screen over a camera folder of two photos and a video file. It covers
 * newest-first paging with a page counter, the empty state, sharing, deleting with confirmation,
 * opening the editor and reloading after a save, video pages, and the result returned on back.
 * start builds the activity and idles the main looper, so work posted during setup has run before
 * any assertion.
 */
package com.valteza.icamera.os11.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.icamera.os11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private File older;
    private File video;
    private File newest;

    /** Two photos and a video between them: the pager shows newest, video, older. */
    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // Modification times of 1,000,000, 2,000,000 and 3,000,000 ms fix the order. The video's
        // three bytes are not a decodable video; aVideoPageShowsItsThumbnailAndPlaysIt registers
        // metadata and a frame for its path.
        older = Device.putFile("older.jpg", Device.jpeg(20, 10), 1000000);
        video = Device.putFile("clip.mp4", new byte[] {1, 2, 3}, 2000000);
        newest = Device.putFile("newest.jpg", Device.jpeg(30, 10), 3000000);
    }

    private static Gallery_Activity start() {
        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static String counter(Activity activity) {
        // The counter reads position/total, counting from one.
        return ((TextView) activity.findViewById(R.id.tvImageCount)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pagesThroughTheFilesNewestFirst() throws Exception {
        Gallery_Activity gallery = start();
        assertEquals(3, gallery.imageList.size());
        assertEquals(newest, gallery.imageList.get(0));
        assertEquals(video, gallery.imageList.get(1));
        assertEquals("1/3", counter(gallery));
        // Edit is offered on a photo page and hidden on the video page.
        assertEquals(View.VISIBLE, visibility(gallery, R.id.layoutEdit));
        assertEquals(View.INVISIBLE, visibility(gallery, R.id.tvNoneImage));

        ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).setCurrentItem(1);
        assertEquals("2/3", counter(gallery));
        assertEquals(View.INVISIBLE, visibility(gallery, R.id.layoutEdit));

        // A newer 1000x10 photo becomes the first page of a freshly started gallery.
        Device.putFile("big.jpg", Device.jpeg(1000, 10), 4000000);
        ImageView page = start().findViewById(R.id.imgViewCenterGallery);
        // a photo larger than the 320 x 470 screen is decoded at a quarter of its size
        assertEquals(250, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anEmptyFolderShowsTheNoneTextAndImage() {
        // Every file is removed, the video included, so the folder exists but is empty.
        for (File file : Device.cameraFolder().listFiles()) {
            file.delete();
        }
        Gallery_Activity gallery = start();
        assertEquals(View.VISIBLE, visibility(gallery, R.id.tvNoneImage));
        assertEquals(View.VISIBLE, visibility(gallery, R.id.imgViewNoneImage));
        // With no files the counter is hidden and both "none" views are shown.
        assertEquals(View.INVISIBLE, visibility(gallery, R.id.tvImageCount));
    }

    @Test
    public void shareSendsTheCurrentFileWithItsType() {
        Gallery_Activity gallery = start();
        Device.click(gallery, R.id.layoutShare);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(newest), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).setCurrentItem(1);
        Device.click(gallery, R.id.layoutShare);
        send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    /** Taps delete, then the dialog's button. */
    private static void delete(Gallery_Activity gallery, int button) {
        Device.click(gallery, R.id.layoutDelete);
        // The latest dialog is the confirmation. Its title is checked before the button is
        // pressed, and the looper is idled so the work that follows the deletion runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Delete Image", title.getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheCurrentFileAfterTheConfirmation() {
        Gallery_Activity gallery = start();
        // Negative leaves both the file and the list as they were.
        delete(gallery, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newest.exists());
        assertEquals(3, gallery.imageList.size());

        delete(gallery, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        // Deleting the first page moves the video into it, so the counter becomes 1/2 and edit is
        // hidden.
        assertEquals(video, gallery.imageList.get(0));
        assertEquals("1/2", counter(gallery));
        assertEquals(View.INVISIBLE, visibility(gallery, R.id.layoutEdit));
        // The first broadcast asks the media scanner to rescan the deleted file's URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(newest), scan.getData());

        // Two more deletions, each on whatever page is now current, empty the folder and bring
        // back the "none" text.
        delete(gallery, DialogInterface.BUTTON_POSITIVE);
        delete(gallery, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Device.cameraFolder().listFiles().length);
        assertEquals(View.VISIBLE, visibility(gallery, R.id.tvNoneImage));
    }

    @Test
    public void editOpensTheEditorWithTheImageAndASaveReloadsTheList() throws Exception {
        Gallery_Activity gallery = start();
        Device.click(gallery, R.id.layoutEdit);
        ShadowActivity.IntentForResult edit = shadowOf(gallery).getNextStartedActivityForResult();
        // Edit starts the editor for a result with request code 1 and the current file's path as
        // "CurrentImage"; building that intent shows the newest photo, 30 pixels wide.
        assertEquals(1, edit.requestCode);
        assertEquals(EditImage_Activity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), edit.intent.getStringExtra("CurrentImage"));
        EditImage_Activity editor = Robolectric.buildActivity(EditImage_Activity.class, edit.intent).setup().get();
        assertEquals(30, editor.cropView.getImageBitmap().getWidth());

        // A fourth file is written before RESULT_OK is delivered, and the counter reading 1/4
        // shows that the gallery listed the folder again.
        Device.putFile("saved.jpg", Device.jpeg(40, 10), 4000000);
        shadowOf(gallery).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals("1/4", counter(gallery));

        // A second tap on edit shows the interstitial toast for the gallery.
        Device.click(gallery, R.id.layoutEdit);
        assertEquals("Interstitial ad: stand-in-interstitial-gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoPageShowsItsThumbnailAndPlaysIt() {
        Device.videoFrame(video.getAbsolutePath());
        Gallery_Activity gallery = start();
        ViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        ViewGroup page = null;
        // Of the pager's children, the last FrameLayout is taken as the video page; its first
        // child holds the thumbnail and its second starts playback.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof FrameLayout) {
                page = (ViewGroup) pager.getChildAt(i);
            }
        }
        assertNotNull(((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap());

        page.getChildAt(1).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(video), play.getData());
    }

    @Test
    public void backReturnsTheNewestImageOrCancels() throws Exception {
        Gallery_Activity gallery = start();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        // Back finishes with RESULT_OK and puts bytes under "last_image" that decode to the newest
        // photo's 30-pixel width.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        byte[] last = shadowOf(gallery).getResultIntent().getByteArrayExtra("last_image");
        assertEquals(30, BitmapFactory.decodeByteArray(last, 0, last.length).getWidth());

        Device.putFile("big.jpg", Device.jpeg(1000, 10), 4000000);
        Gallery_Activity big = start();
        big.onBackPressed();
        last = shadowOf(big).getResultIntent().getByteArrayExtra("last_image");
        // The 1000x10 photo, now the newest, comes back 500 wide.
        assertEquals(500, BitmapFactory.decodeByteArray(last, 0, last.length).getWidth()); // at most 512

        for (File file : Device.cameraFolder().listFiles()) {
            file.delete();
        }
        Gallery_Activity empty = start();
        // With an empty folder, the top bar's back finishes with RESULT_CANCELED.
        Device.click(empty, R.id.topbar_back);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
