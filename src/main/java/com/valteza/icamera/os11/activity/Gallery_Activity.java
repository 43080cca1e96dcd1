/*
 * Lists the .jpg and .mp4 files in the "CameraApp" folder on external storage, newest first, as
 * swipeable ViewPager pages with a "n/total" counter and share, edit and delete actions.
 * refreshImages builds imageList, and the same list instance backs GalleryPagerAdapter. The
 * pager's current item indexes that list for every action, and deleteImage removes entries from it
 * in place. imageCount gates the actions and the result path. Leaving through back or the top bar
 * returns the newest item to the caller as JPEG bytes, and every second edit tap shows an
 * interstitial ad if one has loaded.
 */
package com.valteza.icamera.os11.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.icamera.os11.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

/**
 * One onClick serves the four bar layouts registered in onCreate and dispatches on the view id.
 */
public class Gallery_Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Raw folder listing, sorted in place by refreshImages; listFiles gives null when the folder
     * is missing or is not a directory.
     */
    File[] imageFiles;
    /**
     * Mutable copy of imageFiles, handed to the adapter as the same instance, so removals here
     * change what the pager counts.
     */
    public ArrayList<File> imageList;

    /**
     * Zero means nothing to act on; it is set by refreshImages and again after each deleteImage.
     */
    private int imageCount;
    TextView noImageText;
    ImageView noImageView;
    ViewPager viewPager;
    public File cameraFolder;
    Bitmap currentBitmap;

    TextView imageCountText;

    GalleryPagerAdapter pagerAdapter;
    /**
     * Created once and reattached to the pager on every refresh.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();
    RelativeLayout backLayout;
    RelativeLayout shareLayout;
    RelativeLayout editLayout;
    RelativeLayout deleteLayout;

    private InterstitialAd interstitial;
    /**
     * Counts edit taps; it is reset to 0 on reaching 2.
     */
    private int clickCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_main);

        imageCountText = (TextView) findViewById(R.id.tvImageCount);
        noImageText = (TextView) findViewById(R.id.tvNoneImage);
        noImageView = (ImageView) findViewById(R.id.imgViewNoneImage);
        backLayout = (RelativeLayout) findViewById(R.id.topbar_back);
        shareLayout = (RelativeLayout) findViewById(R.id.layoutShare);
        editLayout = (RelativeLayout) findViewById(R.id.layoutEdit);
        deleteLayout = (RelativeLayout) findViewById(R.id.layoutDelete);
        viewPager = (ViewPager) findViewById(R.id.galleryViewPager);

        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        // Must follow the findViewById calls, because refreshImages writes to the counter,
        // placeholder and edit views.
        refreshImages();


        // One ad is created and starts loading here; the edit branch of onClick later replaces it.
        interstitial = createInterstitial();
        loadInterstitial();

    }

    private void refreshImages() {

        cameraFolder = new File(Environment.getExternalStorageDirectory(), "CameraApp");
        imageFiles = cameraFolder.listFiles(new ImageFileFilter());
        // A null listing counts as zero items, and the early return leaves imageList and the
        // adapter as they were, which on the first call means unset.
        imageCount = imageFiles == null ? 0 : imageFiles.length;
        if (imageCount <= 0) {
            imageCountText.setVisibility(View.INVISIBLE);
            return;
        }
        // The comparator orders newest first: files modified at 100 and 200 sort as 200, then 100,
        // so index 0 is the newest, which finishWithResult relies on.
        Arrays.sort(imageFiles, new LastModifiedComparator());
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
        // deleteImage removes from it.
        imageList = new ArrayList(Arrays.asList(imageFiles));
        this.pagerAdapter = new GalleryPagerAdapter(this, this.imageList);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOnPageChangeListener(this.pageChangeListener);
        imageCountText.setVisibility(View.VISIBLE);
        // The counter restarts at the first page with each new adapter.
        imageCountText.setText("1/" + imageList.size());

        if (imageList.size() == 0) {
            imageCountText.setVisibility(View.INVISIBLE);
            noImageText.setVisibility(View.VISIBLE);
            noImageView.setVisibility(View.VISIBLE);
        } else {
            noImageText.setVisibility(View.INVISIBLE);
            noImageView.setVisibility(View.INVISIBLE);
        }
        // Only .jpg pages can be edited, so .mp4 pages hide the edit button.
        if (imageList.get(viewPager.getCurrentItem()).getName().endsWith(".jpg")) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The positive button runs deleteImage and the negative one only dismisses; being cancelable,
     * back or an outside tap also closes it without deleting.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete Image");
        deleteDialog.setMessage("Are you sure you want to delete this Image?");
        deleteDialog.setPositiveButton("Delete", new DeleteConfirmListener());
        deleteDialog.setNegativeButton("No", new DeleteCancelListener());
        deleteDialog.setIcon(android.R.drawable.ic_dialog_alert);
        deleteDialog.setCancelable(true);
        deleteDialog.show();

    }

    /**
     * Passes the current file's path as "CurrentImage" and the editor decodes the file, since a
     * photo's bytes can outgrow what an intent carries; request code 1 is the one
     * onActivityResult checks.
     */
    private void openEditor() {

        Intent editIntent = new Intent(this, EditImage_Activity.class);

        editIntent.putExtra("CurrentImage", imageList.get(viewPager.getCurrentItem()).getAbsolutePath());
        // On RESULT_OK, onActivityResult rereads the whole folder.
        startActivityForResult(editIntent, 1);
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareType;
        // The filter admits only .jpg and .mp4 names, so one of these two branches sets the MIME
        // type.
        if (imageList.get(viewPager.getCurrentItem()).getName().endsWith(".jpg")) {
            shareType = "image/*";
            shareIntent.setType(shareType);
        } else {
            if (imageList.get(viewPager.getCurrentItem()).getName().endsWith(".mp4")) {
                shareType = "video/*";
                shareIntent.setType(shareType);
            }
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageList.get(viewPager.getCurrentItem())));

        startActivity(Intent.createChooser(shareIntent, "Share via"));

    }

    /**
     * Deletes the file at the current page from disk, then drops it from the shared list and
     * refreshes the pager. For example, deleting index 1 of 3 leaves 2 items and shows "2/2" for
     * the item that moved into index 1.
     */
    private void deleteImage() {

        File imgFile = imageList.get(viewPager.getCurrentItem());
        // If the delete fails, the list and views stay as they are, but imageCount is still
        // resynced and the scan broadcast is still sent.
        if (imgFile.delete()) {
            imageList.remove(viewPager.getCurrentItem());
            // Works together with getItemPosition returning POSITION_NONE, so every page is
            // rebuilt from the shortened list.
            pagerAdapter.notifyDataSetChanged();
            imageCountText.setText((viewPager.getCurrentItem() + 1) + "/" + imageList.size());

            // Once the last item is gone, the counter and edit button hide and the placeholder
            // text and image show.
            if (imageList.size() == 0) {
                imageCountText.setVisibility(View.INVISIBLE);
                noImageText.setVisibility(View.VISIBLE);
                noImageView.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
            }
            if (imageList.size() > 0) {
                if (imageList.get(viewPager.getCurrentItem()).getName().endsWith(".jpg")) {
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    editLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Keeping this equal to the list size makes the zero guards in onClick and
        // finishWithResult stop acting once the list is empty.
        imageCount = imageList.size();
        // On KitKat and later, only the deleted path is sent to the media scanner, and the return
        // keeps the older whole-storage ACTION_MEDIA_MOUNTED broadcast off these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(imgFile));
            sendBroadcast(mediaScanIntent);
            return;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * With images, the result is RESULT_OK plus "last_image" holding JPEG bytes of the newest
     * item, a photo decoded at most 512 pixels on its longer side so that the bytes fit in the
     * intent, using a full-screen thumbnail for video. A null bitmap shows a toast and leaves the
     * extra as an empty array. With no images, the result is RESULT_CANCELED with no extra.
     */
    private void finishWithResult() {

        Intent resultIntent;
        int resultCode;
        // A nonzero imageCount means refreshImages built imageList, so index 0 can be read.
        if (this.cameraFolder.exists() && this.cameraFolder != null && imageCount != 0) {


            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (imageList.get(0).getName().endsWith(".jpg")) {
                // Index 0 is the newest file because of the descending sort in refreshImages.
                options.inSampleSize = sampleSize(imageList.get(0), 512);
                currentBitmap = BitmapFactory.decodeFile(imageList.get(0).getAbsolutePath(), options);
            } else if (imageList.get(0).getName().endsWith(".mp4")) {
                currentBitmap = ThumbnailUtils.createVideoThumbnail(imageList.get(0).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }

            resultCode = RESULT_OK;
            resultIntent = new Intent();
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            if (currentBitmap != null) {
                // Quality 100 is the highest JPEG setting for the compressed bytes.
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
            } else {
                Toast.makeText(this, "no bitmap", Toast.LENGTH_SHORT).show();
            }
            resultIntent.putExtra("last_image", blob.toByteArray());
        } else {
            resultCode = RESULT_CANCELED;
            resultIntent = new Intent();
        }
        // The result is set before finish so that the caller's onActivityResult receives it.
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * The power of two for inSampleSize that decodes the file at most maxSide pixels on its longer
     * side.
     */
    private static int sampleSize(File file, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; if
        // decoding fails they are -1, and the loop keeps a sample of 1.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        // Doubles until the longer side fits: with a 4000 by 3000 photo and maxSide 512, 4000,
        // 2000 and 1000 are too large, and 4000/8 = 500 fits, so 8 is returned.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    public void onBackPressed() {
        // Replaces the default back handling, so a result is always set before the activity
        // closes.
        finishWithResult();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edit that ends with RESULT_OK triggers a reread of the folder, which rebuilds the
        // adapter starting at the newest item; any other outcome keeps the current list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshImages();
        }
    }

    /**
     * A .jpg page inflates the item layout and decodes the file at most the screen's longer side in
     * size; any other file gets a FrameLayout with its video thumbnail and a centred play button.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        private Context context;
        /**
         * The initial empty list is replaced by the constructor argument, which is the activity's
         * imageList.
         */
        ArrayList<File> items = new ArrayList();

        GalleryPagerAdapter(Context context, ArrayList<File> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            // Both containers are built for every page, but only the one matching the file type is
            // added and returned.
            View viewLayout = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_viewpager_item, container, false);
            FrameLayout videoFrameLayout = new FrameLayout(container.getContext());
            ImageView imgView;
            BitmapFactory.Options options;
            if (this.items.get(position).getName().endsWith(".jpg")) {
                imgView = (ImageView) viewLayout.findViewById(R.id.imgViewCenterGallery);
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                DisplayMetrics screen = this.context.getResources().getDisplayMetrics();
                // The limit is the screen's longer side. On a 1080 by 1920 screen, a 4000 by 3000
                // photo gets sample 4 and decodes at 1000 by 750.
                options.inSampleSize = sampleSize(this.items.get(position), Math.max(screen.widthPixels, screen.heightPixels));
                Bitmap gBitmap = BitmapFactory.decodeFile(this.items.get(position).getAbsolutePath(), options);

                imgView.setImageBitmap(gBitmap);
                viewLayout.setVisibility(View.VISIBLE);
                videoFrameLayout.setVisibility(View.INVISIBLE);
                // The page must be added to the container before its view is returned as the key.
                container.addView(viewLayout);
                return viewLayout;
            }

            imgView = new ImageView(container.getContext());
            Bitmap thumbnail = null;
            if (this.items.get(position).getName().endsWith(".mp4")) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(this.items.get(position).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }
            // Any non-.mp4 file here would show a null bitmap, leaving the image view empty.
            imgView.setImageBitmap(thumbnail);
            videoFrameLayout.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView playButton = new ImageView(container.getContext());

            // The play button keeps its drawable size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            playButton.setBackgroundResource(R.drawable.ic_gallery_video_play);
            playButton.setLayoutParams(params);
            videoFrameLayout.setVisibility(View.VISIBLE);
            viewLayout.setVisibility(View.INVISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The captured position is current because pages are rebuilt after each
                    // deletion.
                    Uri videoUri = Uri.fromFile(GalleryPagerAdapter.this.items.get(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                    intent.setDataAndType(videoUri, "video/*");
                    Gallery_Activity.this.startActivity(intent);
                }
            });

            videoFrameLayout.addView(playButton);
            container.addView(videoFrameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return videoFrameLayout;
        }

        /**
         * Every page is destroyed and rebuilt on notifyDataSetChanged, so pages after a deleted
         * item show the right file and click handlers get fresh positions.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view itself, so it can be removed directly.
            container.removeView((View) object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int currentPage) {
            // Converts the zero-based page to one-based, so index 2 of 7 shows "3/7".
            imageCountText.setText((currentPage + 1) + "/" + imageList.size());
            if (imageList.get(viewPager.getCurrentItem()).getName().endsWith(".jpg")) {
                editLayout.setVisibility(View.VISIBLE);
            } else {
                editLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            deleteImage();
        }
    }

    class DeleteCancelListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog without touching the file.
            dialog.dismiss();
        }
    }

    /**
     * Raw Comparator, so compare casts its arguments; only File elements reach it from
     * refreshImages.
     */
    class LastModifiedComparator implements Comparator {
        public int compareByLastModified(File leftImageFile, File rightImageFile) {
            // Comparing right against left gives descending modification time.
            return Long.valueOf(rightImageFile.lastModified()).compareTo(Long.valueOf(leftImageFile.lastModified()));
        }

        @SuppressWarnings("unchecked")
        public int compare(Object left, Object right) {
            return compareByLastModified((File) left, (File) right);
        }
    }

    class ImageFileFilter implements FilenameFilter {
        public boolean accept(File dir, String filename) {
            // The match is case-sensitive, so names ending ".JPG" or ".MP4" are not listed.
            if (filename.endsWith(".jpg") || filename.endsWith(".mp4")) {
                return true;
            }
            return false;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDelete:
                // The action is skipped when there are no items, because imageList would then be
                // empty or unset.
                if (cameraFolder.exists() && cameraFolder != null && imageCount != 0) {
                    showDeleteDialog();
                }
                return;

            case R.id.layoutShare:
                if (cameraFolder.exists() && cameraFolder != null && imageCount != 0) {
                    shareImage();
                }
                return;

            case R.id.layoutEdit:
                // On every second tap the loaded ad, if any, is shown first, then replaced by a
                // fresh instance that starts loading; the editor opens whether or not an ad
                // appeared.
                clickCount++;
                if(clickCount==2){
                    showInterstitialIfReady();
                    interstitial = createInterstitial();
                    loadInterstitial();
                    clickCount=0;
                }
                if (cameraFolder.exists() && cameraFolder != null && imageCount != 0) {
                    openEditor();
                }

                return;
            case R.id.topbar_back:
                finishWithResult();
                return;
            default:

        }
    }

    /**
     * Builds an ad with the unit id from string resources and a listener whose callbacks do
     * nothing.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen2));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        return interstitial;
    }

    private void showInterstitialIfReady() {
        // An ad that has not finished loading is skipped silently; the tap counter still resets.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();

        }
    }

    private void loadInterstitial() {
        // Loads into whatever the interstitial field holds, so createInterstitial must assign it
        // first, as both call sites do.
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("android_studio:ad_template")
                .build();

        interstitial.loadAd(adRequest);

    }
}
