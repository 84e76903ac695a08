/*
 * Each test fills TestMediaStore with image and video rows, opens the album over a DHMainActivity,
 * clicks through the popup grid, preview and camera screens, and checks what the AlbumListener
 * recorded. setUp registers the store and the listener before initAlbum, and tearDown destroys the
 * album and clears the static selection so nothing crosses into the next test. Loading, thumbnails
 * and compression run off the main thread and post back, so settle() and await() run the main
 * looper between steps. The tall screen gives the grid room to lay out every cell of these small
 * stores, which lookups by child index and tag rely on.
 */
package com.dh.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dh.album.activity.DroidHPreviewActivity;
import com.dh.album.activity.DroidHTakePhotoActivity;
import com.dh.album.constants.Constants;
import com.dh.album.mediaload.LocalMediaLoader;
import com.dh.album.mediaload.MediaGridAdapter;
import com.dh.album.mediaload.PreviewLoader;
import com.dh.base.album.R;
import com.dradarex.u3dcore.DHMainActivity;
import com.dradarex.u3dcore.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The album picker as the community page drives it, over a small MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DhAlbumApiTest {
    /**
     * Built fresh in setUp through create, start and resume; the album is bound to it and it
     * receives the permission and activity requests.
     */
    private DHMainActivity host;
    private final DhAlbumApi api = DhAlbumApi.getInstance();
    /** Each onResult as "code type uris", oldest first. */
    private final List<String> results = new ArrayList<>();
    /**
     * The compress data of the latest onResult, replaced on each call; after a cancel it holds
     * whatever the listener was given then.
     */
    private List<AlbumListener.CompressData> compressed;

    @Before
    public void setUp() {
        // Registered before the activity is built, so every MediaStore query or insert from here
        // on reaches the test store rather than an empty provider.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(DHMainActivity.class).setup().get();
        // The listener is set before initAlbum so that no early result is lost; results keeps
        // every call in order, so a test can assert both the count and the sequence.
        api.setAlbumListener((resultCode, selectedType, uriList, compressDataList) -> {
            results.add(resultCode + " " + selectedType + " " + uriList);
            compressed = compressDataList;
        });
        api.initAlbum(host);
    }

    @After
    public void tearDown() throws Exception {
        // tearDown runs even when the test already called onDestroy, so a second call must be
        // tolerated.
        api.onDestroy();
        // selectList is static and outlives the activity; without clearing it, one test's checked
        // cells would already count as chosen in the next.
        MediaGridAdapter.selectList.clear();
        TestHost.reset();
    }

    /**
     * Inserts one row, then writes a 400x300 PNG through the returned Uri into the file
     * TestMediaStore keeps for that row. Videos get the same PNG as bytes; their frame comes from
     * the metadata retriever shadow instead.
     */
    private static Uri media(Uri table, String mime, long dateAdded, long durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        writeImage(uri, 400, 300);
        return uri;
    }

    private static void writeImage(Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Opening for writing creates the row's file, which insert only names.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Uri image(long dateAdded) throws Exception {
        return media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", dateAdded, 0);
    }

    private static Uri video(long dateAdded) throws Exception {
        // 65,400 ms is 65.4 seconds, shown in the grid as "01:05": one minute and five whole
        // seconds, the fraction dropped.
        return media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", dateAdded, 65_400);
    }

    /** Runs the main looper while the loader's and the thumbnails' background work finishes. */
    private static void settle() throws InterruptedException {
        // Each round advances the looper clock by 20 ms and also sleeps 20 ms of real time, so
        // both delayed main-thread posts and work on other threads get to finish; fifteen rounds
        // give about 300 ms of each.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** settle() until done holds, for at most five seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds; if it never does within 125 rounds, the final assertion
        // fails the test instead of letting it go on with a half-built screen.
        for (int i = 0; i < 125 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Granted before openAlbum, the album skips its explanation dialog and permission request and
     * goes straight to loading.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static PopupWindow popup() {
        // The album's grid lives in a PopupWindow, so the latest one the application showed is the
        // album's.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The grid, once the media are loaded and it shows. */
    private static View shown() throws InterruptedException {
        // The popup shows once the media list is loaded; the extra settle lets the cells'
        // thumbnails load after that.
        await(() -> popup() != null && popup().isShowing());
        settle();
        return popup().getContentView();
    }

    private View open() throws InterruptedException {
        api.openAlbum(host.getWindow().getDecorView());
        return shown();
    }

    private static GridView grid(View popup) {
        return popup.findViewById(R.id.control_grid);
    }

    private static CheckBox box(View popup, int index) {
        // Each cell's checkbox is tagged with its adapter position, so this finds cell index only
        // while that cell is laid out.
        return grid(popup).findViewWithTag(index);
    }

    private static String tip(View popup) {
        // The done button, whose text counts the chosen items against the limit, as in
        // "Done(2/9)".
        return ((TextView) popup.findViewById(R.id.tip_text)).getText().toString();
    }

    private static void click(View popup, int id) throws InterruptedException {
        popup.findViewById(id).performClick();
        // The click's work, such as compressing or starting an activity, finishes off the main
        // thread, hence the settle.
        settle();
    }

    @Test
    public void permissionThenGridThenDoneGivesCompressedImages() throws Exception {
        // Dates 100, 200 and 300 put the grid in the order newest, video, old: indexes 0, 1 and 2.
        Uri old = image(100);
        video(200);
        Uri newest = image(300);
        // the video's first frame, 64x48, whatever descriptor it is read through
        DataSource.setFileDescriptorTransform((fd, offset) -> "video");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video"), 1,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Without the permission, opening shows the explanation dialog first; only its positive
        // button leads to the system request.
        api.openAlbum(host.getWindow().getDecorView());
        settle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("DH Game needs access"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The request code is taken from the request the activity made, so the result is answered
        // with the code the album expects.
        int request = shadowOf(host).getLastRequestedPermission().requestCode;
        grant();
        api.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        View popup = shown();

        // newest first; the video cell shows its length
        assertEquals(3, grid(popup).getAdapter().getCount());
        assertEquals("01:05", ((TextView) grid(popup).getChildAt(1).findViewById(R.id.time_text)).getText());
        // its thumbnail is the frame's centre square, read back from the disk cache's file
        ImageView thumbnail = grid(popup).getChildAt(1).findViewById(R.id.grid_img);
        // The centre square of a 64x48 frame is 48x48, the smaller side.
        assertEquals(48, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // Boxes 0 and 2 are the two images; the video at index 1 is left out, so mixing is not
        // triggered.
        box(popup, 0).performClick();
        box(popup, 2).performClick();
        assertEquals("Done(2/9)", tip(popup));
        click(popup, R.id.tip_text);

        await(() -> !results.isEmpty());
        // The Uris follow the order of the clicks: newest was checked first, then old.
        assertEquals(List.of("0 IMAGE " + List.of(newest, old)), results);
        for (AlbumListener.CompressData data : compressed) {
            assertTrue(new File(data.compressPath).isFile());
            // The written images are 400x300, and the compressed files keep that size.
            assertEquals(400, data.width);
            assertEquals(300, data.height);
        }
        // after a choice of images the next opening lists images only, none checked
        popup = open();
        // Two cells: the video is filtered out after a choice of images, and the earlier selection
        // is cleared.
        assertEquals(2, grid(popup).getAdapter().getCount());
        assertFalse(box(popup, 0).isChecked());

        // the page's end closes the disk cache the grid used
        LocalMediaLoader loader = LocalMediaLoader.getInstance(host);
        assertTrue(loader.getAlbumDiskLruCache().isOpened());
        api.onDestroy();
        assertFalse(loader.getAlbumDiskLruCache().isOpened());
    }

    @Test
    public void selectionRules() throws Exception {
        // Dates 1 to 10 for images and 20, 21 for videos put both videos first: index 0 is video
        // 21, index 1 video 20, and indexes 2 to 11 the images from date 10 down to 1.
        for (int i = 1; i <= 10; i++) {
            image(i);
        }
        video(20);
        video(21);
        grant();
        View popup = open();
        box(popup, 0).performClick();
        // A chosen video lowers the limit to one, hence 1/1.
        assertEquals("Done(1/1)", tip(popup));
        box(popup, 1).performClick();
        assertEquals("Only one video can be chosen", ShadowToast.getTextOfLatestToast());
        box(popup, 2).performClick();
        assertEquals("Images and videos can't be chosen together", ShadowToast.getTextOfLatestToast());
        // The refused boxes are unchecked again only after the settle, so the assertions wait for
        // it.
        settle();
        assertFalse(box(popup, 1).isChecked());
        assertFalse(box(popup, 2).isChecked());

        // Unchecking the video frees the selection; boxes 2 to 10 then add nine images, the limit.
        box(popup, 0).performClick();
        for (int i = 2; i <= 10; i++) {
            box(popup, i).performClick();
        }
        assertEquals("Done(9/9)", tip(popup));
        box(popup, 11).performClick();
        assertEquals("Up to 9 images can be chosen", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(box(popup, 11).isChecked());
        // Clicking a checked box unchecks it: the count falls from 9 to 8.
        box(popup, 10).performClick();
        settle();
        assertEquals("Done(8/9)", tip(popup));
        assertFalse(box(popup, 10).isChecked());
    }

    @Test
    public void previewToggleChecksTheCell() throws Exception {
        // The video, newer, is cell 0 and the image cell 1.
        video(2);
        image(1);
        grant();
        View popup = open();
        // A click on the cell itself, not its checkbox, opens the preview.
        grid(popup).getChildAt(1).performClick();
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DroidHPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the preview is built by hand from the recorded
        // intent.
        Activity preview = Robolectric.buildActivity(DroidHPreviewActivity.class, intent).setup().get();
        ImageView original = preview.findViewById(R.id.iv_original);
        await(() -> original.getDrawable() != null);
        // tv_select marks the image in the preview, and tv_done closes it; the grid's checkbox and
        // count then show the choice.
        click(preview.getWindow().getDecorView(), R.id.tv_select);
        click(preview.getWindow().getDecorView(), R.id.tv_done);
        assertTrue(preview.isFinishing());
        assertTrue(box(popup, 1).isChecked());
        assertEquals("Done(1/9)", tip(popup));

        grid(popup).getChildAt(0).performClick();
        assertEquals("Videos can't be previewed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // a compression still running when the preview cache is cleared reports its bitmap
        String later = image(3).toString();
        // The latch holds AsyncTask's serial executor, so anything compressImage queues on that
        // executor can start only after clearCache has run.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        List<Bitmap> compressedLater = new ArrayList<>();
        PreviewLoader loader = PreviewLoader.getInstance(host);
        loader.compressImage(later, (path, compressPath, bitmap) -> compressedLater.add(bitmap));
        loader.clearCache();
        gate.countDown();
        await(() -> !compressedLater.isEmpty());
        // 400 is the width written by media(), so the bitmap handed back is the whole image even
        // though the cache was cleared in between.
        assertEquals(400, compressedLater.get(0).getWidth());
    }

    @Test
    public void refusalAndQuitReportCancel() throws Exception {
        image(1);
        // No permission was granted here: the first opening is refused in the dialog, the second
        // in the system request, and each reports code 1 with no type or Uris.
        api.openAlbum(host.getWindow().getDecorView());
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        api.openAlbum(host.getWindow().getDecorView());
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        api.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("1 NONE null", "1 NONE null"), results);

        // With the permission granted, a checked box followed by quit still reports code 1; the
        // selection is not delivered and the popup closes.
        grant();
        View popup = open();
        box(popup, 0).performClick();
        click(popup, R.id.quit);
        assertEquals("1 NONE null", results.get(2));
        assertFalse(popup().isShowing());
    }

    @Test
    public void cameraTileReturnsThePhotoOrCancel() throws Exception {
        image(1);
        grant();
        // With the camera shown, the grid gains a camera tile at index 0, so one image gives two
        // cells.
        api.setShowCamera(true);
        View popup = open();
        assertEquals(2, grid(popup).getAdapter().getCount());
        Uri taken = null;

        // Runs the camera flow twice on one grid: the first time the photo is taken, the second
        // time it is cancelled.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            results.clear();
            grid(popup).getChildAt(0).findViewById(R.id.ph_img).performClick();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // The album starts the photo activity with request code 100, which the test later
            // hands back to onActivityResult.
            assertEquals(100, started.requestCode);
            Activity taker = Robolectric.buildActivity(DroidHTakePhotoActivity.class, started.intent).setup().get();
            Intent camera = shadowOf(taker).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (result == Activity.RESULT_OK) {
                // The photo is 40x30, so it can be told apart from the 400x300 media in the store.
                writeImage(photo, 40, 30);
                taken = photo;
            }
            shadowOf(taker).receiveResult(camera, result, null);
            assertTrue(taker.isFinishing());
            // The photo activity finishes with TAKE_PHOTO_CODE in both cases; only the data tells
            // a photo from a cancel.
            assertEquals(Constants.TAKE_PHOTO_CODE, shadowOf(taker).getResultCode());
            Intent data = shadowOf(taker).getResultIntent();
            api.onActivityResult(started.requestCode, shadowOf(taker).getResultCode(), data);
            settle();
            if (result == Activity.RESULT_OK) {
                assertEquals("0 IMAGE " + List.of(photo), results.get(0));
                assertFalse(popup().isShowing());
                // The taken photo is now a row of the store, so the reopened grid shows the camera
                // tile and two images.
                popup = open();
                assertEquals(3, grid(popup).getAdapter().getCount());
            } else {
                // A cancelled camera leaves no data, which the album reports as code 2.
                assertNull(data);
                assertEquals(List.of("2 NONE null"), results);
            }
        }

        // the photo also reaches an album rebuilt while the camera was open, which has no grid
        api.onDestroy();
        DhAlbumApi rebuilt = DhAlbumApi.getInstance();
        rebuilt.setAlbumListener((resultCode, selectedType, uriList, compressDataList) ->
                results.add(resultCode + " " + selectedType + " " + uriList));
        rebuilt.initAlbum(host);
        results.clear();
        rebuilt.onActivityResult(100, Constants.TAKE_PHOTO_CODE, new Intent().setData(taken));
        settle();
        assertEquals(List.of("0 IMAGE " + List.of(taken)), results);
        rebuilt.onDestroy();
    }

    @Test
    public void base64AndBytesFromUris() throws Exception {
        Uri first = image(1);
        // No row has id 99, so TestMediaStore cannot open it.
        Uri missing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");
        List<String> base64 = api.getBase64fromUri(List.of(first, missing));
        // The missing Uri is left out of the Base64 list, which holds one entry.
        assertEquals(1, base64.size());
        byte[] jpeg = Base64.decode(base64.get(0), Base64.NO_WRAP);
        assertEquals(400, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // Unlike the Base64 list, the byte list keeps one entry per Uri, null for the one that
        // can't be read.
        List<byte[]> bytes = api.getByteFromUri(List.of(first, missing), 100, 50);
        assertEquals(2, bytes.size());
        Bitmap small = BitmapFactory.decodeByteArray(bytes.get(0), 0, bytes.get(0).length);
        assertEquals(100, small.getWidth());
        // Scaling the 400x300 image to 100 wide keeps its 4:3 ratio: 300 × 100 / 400 = 75.
        assertEquals(75, small.getHeight());
        assertNull(bytes.get(1));
    }
}
