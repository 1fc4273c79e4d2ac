/*
 * Robolectric tests that drive MainActivity through its photo flow: picking from the gallery or
 * camera, rotating, cropping, the help pages, the main screen, choosing image or video mode, and
 * opening a shared image. Each test starts the activity through the inherited helpers, clicks
 * views by id, and waits for the expected fragment. Photo sizes are checked both on the fragment's
 * bitmap and on the activity's source bitmap, which the screens pass along. The helpers below
 * build real PNG files, so the app decodes them the same way it would decode a user's photo.
 */
package com.dalbevia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.fragments.FragmentBase;
import com.dalbevia.lite.fragments.FragmentChooseImageVideo;
import com.dalbevia.lite.fragments.FragmentCropImage;
import com.dalbevia.lite.fragments.FragmentHelp;
import com.dalbevia.lite.fragments.FragmentMain;
import com.dalbevia.lite.fragments.FragmentOpen;
import com.dalbevia.lite.fragments.FragmentRotate;
import com.dalbevia.lite.tools.MarshMallowPermission;
import com.dalbevia.lite.views.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaFlowTest extends AppTest {

    /**
     * Writes a blank width x height PNG and closes the stream, so callers may pass a freshly
     * opened stream without closing it themselves; PNG is lossless, so the quality of 100 has no
     * effect on the pixels.
     */
    static void writePhoto(OutputStream out, int width, int height) throws IOException {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Always writes to the same cache file, so each call overwrites the previous photo.
     */
    static Uri photoFile(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writePhoto(new FileOutputStream(file), width, height);
        return Uri.fromFile(file);
    }

    /**
     * Only valid while the current screen is a FragmentBase; any other screen throws a
     * ClassCastException.
     */
    private Bitmap photo() {
        return ((FragmentBase) screen()).getBitmapSrc();
    }

    /**
     * Waiting for the bitmap as well as the screen matters, because the rotate fragment can be
     * shown before its photo is loaded.
     */
    private void waitForRotateScreen() {
        waitFor(() -> screen() instanceof FragmentRotate && photo() != null);
    }

    /** From the built-in set's open screen, the gallery gives a width x height photo. */
    private void pickPhoto(int width, int height) throws IOException {
        start();
        click(R.id.rlButton_builtin);
        screen();
        click(R.id.rlButton_gallery);
        // The gallery is opened for a result, so the test reads that pending request and answers
        // it itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Sends the file URI back as the gallery's answer, as if the user had picked the photo.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoFile(width, height)));
        waitForRotateScreen();
    }

    @Test
    public void photoFromTheGalleryOrTheCameraOpensOnTheRotateScreen() throws IOException {
        pickPhoto(40, 20);
        assertEquals(40, photo().getWidth());
        assertEquals(20, activity.getSrcBitmap().getHeight());

        activity.displayFragment(MainActivity.FRAGMENT_OPEN);
        screen();
        click(R.id.rlButton_capture);
        // Without camera permission, the first click only starts the permission request, whose
        // request code is checked here.
        assertEquals(MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After the permission is granted, the same click starts the camera itself.
        click(R.id.rlButton_capture);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Plays the camera: writes a 30x50 photo into the content URI the app asked for, then
        // returns no data, because the photo travels through EXTRA_OUTPUT.
        writePhoto(activity.getContentResolver().openOutputStream(output), 30, 50);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitForRotateScreen();
        assertEquals(30, photo().getWidth());
        assertEquals(50, photo().getHeight());
    }

    @Test
    public void rotateTurnsThePhotoAndAcceptOpensCrop() throws IOException {
        pickPhoto(40, 20);
        // The first item of the tool list is expected to be the counter-clockwise rotate button.
        ImageView left = (ImageView) ((ViewGroup) view(R.id.linearLayout)).getChildAt(0).findViewById(R.id.iv);
        assertEquals(R.drawable.ic_menu_rotate_ccw, shadowOf(left.getDrawable()).getCreatedFromResId());
        clickItem(R.id.linearLayout, 0);
        // Rotation finishes asynchronously; turning the 40x20 photo by a quarter turn gives 20x40.
        waitFor(() -> photo().getWidth() == 20);
        assertEquals(40, photo().getHeight());
        click(R.id.iv_accept);
        assertTrue(screen() instanceof FragmentCropImage);
        // Accepting passes the rotated bitmap on, so the crop screen sees a width of 20.
        assertEquals(20, activity.getSrcBitmap().getWidth());
    }

    @Test
    public void cropToTheFrameOpensHelpOnTheFirstRunAndMainAfterIt() throws IOException {
        pickPhoto(40, 20);
        click(R.id.iv_accept);
        screen();
        clickItem(R.id.linearLayout, 1);
        click(R.id.iv_accept);
        waitFor(() -> screen() instanceof FragmentHelp);
        // With crop option 1, the 40x20 photo is expected to come out as 15x15.
        assertEquals(15, activity.getSrcBitmap().getWidth());
        assertEquals(15, activity.getSrcBitmap().getHeight());

        // A second crop and accept goes straight to the main screen, because help is shown only on
        // the first run.
        activity.displayFragment(MainActivity.FRAGMENT_CROP_IMAGE);
        screen();
        click(R.id.iv_accept);
        assertTrue(screen() instanceof FragmentMain);
        assertEquals(15, activity.getSrcBitmap().getWidth());
    }

    /** Down at the first photo point, moves through the others, up at the last. */
    private void drag(CropImageView crop, float... points) {
        // Maps the photo coordinates to view coordinates in place, so the touches land on the
        // photo's pixels.
        crop.getImageMatrix().mapPoints(points);
        // Runs one step past the last pair. With two points, i=0 gives DOWN at point 0, i=2 gives
        // MOVE at point 1, and i=4 gives UP, which min() clamps back to point 1.
        for (int i = 0; i <= points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, points.length - 2);
            touch(crop, action, points[at], points[at + 1]);
        }
    }

    @Test
    public void cropHandlesOfAShrunkPhotoFollowTheFingerAndStopAtItsBorder() throws IOException {
        pickPhoto(1200, 1200);
        click(R.id.iv_accept);
        screen();
        clickItem(R.id.linearLayout, 1);
        CropImageView crop = (CropImageView) view(R.id.cropImageView);
        // The frame is 150..1050 each way; its left edge is taken 100 photo pixels inside and
        // dragged past the border, then taken again across the right edge, which it then moves.
        drag(crop, 250, 600, -350, 600);
        drag(crop, 50, 600, 1350, 600, 1250, 600);
        click(R.id.iv_accept);
        waitFor(() -> screen() instanceof FragmentHelp);
        assertEquals(50, activity.getSrcBitmap().getWidth());
        // Only horizontal drags are made, so the height stays at the frame's 1050 - 150 = 900.
        assertEquals(900, activity.getSrcBitmap().getHeight());
    }

    @Test
    public void helpsTwoPagesLeadToMain() {
        start();
        click(R.id.rlButton_builtin);
        // Sets a 40x20 source bitmap directly instead of picking a photo, then jumps straight to
        // help.
        activity.setSrcBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        activity.displayFragment(MainActivity.FRAGMENT_HELP);
        // The first click turns to the second help page; the second click on the same item leaves
        // help for main.
        clickItem(R.id.linearLayout, 0);
        assertTrue(screen() instanceof FragmentHelp);
        clickItem(R.id.linearLayout, 0);
        assertTrue(screen() instanceof FragmentMain);
    }

    @Test
    public void backOnOpenGoesToChooseWhichSetsTheModeAndOpensOpen() {
        start();
        click(R.id.rlButton_builtin);
        screen();
        activity.onBackPressed();
        assertTrue(screen() instanceof FragmentChooseImageVideo);
        click(R.id.rlButton_video);
        assertTrue(screen() instanceof FragmentOpen);
        assertEquals(MainActivity.MODE_VIDEO, activity.getMode());
        assertEquals(activity.getString(R.string.step_3_video), activity.getSupportActionBar().getTitle());
        click(R.id.rlButton_gallery);
        assertEquals("video/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());

        activity.onBackPressed();
        screen();
        click(R.id.rlButton_image);
        assertTrue(screen() instanceof FragmentOpen);
        assertEquals(MainActivity.MODE_IMAGE, activity.getMode());
    }

    @Test
    public void sharedImageOpensOnTheRotateScreenOnceACodeIsFound() throws IOException {
        // Starts as the target of a share, with the photo's URI in EXTRA_STREAM.
        start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photoFile(40, 20)));
        ((android.widget.EditText) view(R.id.etCode)).setText("sunset");
        click(R.id.rlButton_search);
        // The shared photo reaches the rotate screen only after the code search runs.
        waitForRotateScreen();
        assertEquals(40, photo().getWidth());
    }
}
