/*
 * Drives the editor and share screens with the built-in filter set and a 40 by 20 photo placed
 * straight on the activity, plus a few views and helpers tested on their own. Menu actions go
 * through the toolbar's menu, dialogs are answered through their first EditText and positive
 * button, and list rows are built fresh from each adapter to click their buttons. Image loading
 * and saving finish after the triggering call, so results are awaited with waitFor, and a share is
 * read from the chooser intent started with REQUEST_CODE_SHARE.
 */
package com.dalbevia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.fragments.FragmentChooseImageVideo;
import com.dalbevia.lite.fragments.FragmentMain;
import com.dalbevia.lite.fragments.FragmentShare;
import com.dalbevia.lite.tools.ImageTools;
import com.dalbevia.lite.tools.MathTools;
import com.dalbevia.lite.tools.RotationGestureDetection;
import com.dalbevia.lite.tools.filterimage.FilterImages;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;
import com.dalbevia.lite.views.ColorView;
import com.dalbevia.lite.views.FilterImageView;
import com.dalbevia.lite.views.TimeSliderView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorTest.ShadowTextBoundsPaint.class)
public class EditorTest extends AppTest {

    /**
     * Robolectric's default graphics mode gives no text bounds, which TextDrawer sizes its bitmap
     * by: here a text is as wide as it has characters without the spaces around them and one pixel
     * high.
     */
    @Implements(Paint.class)
    public static class ShadowTextBoundsPaint extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // For " Hi " the bounds run from 0 to 2 across and from -1 to 0 down, so a text of
            // only spaces gets width 0.
            bounds.set(0, -1, text.substring(start, end).trim().length(), 0);
        }
    }

    /** The built-in set and a 40 x 20 photo, handed to the main screen as crop hands it. */
    private FilterImageView openEditor() {
        start();
        click(R.id.rlButton_builtin);
        // The source bitmap is set directly and FRAGMENT_MAIN shown, so the crop step is skipped.
        activity.setSrcBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        activity.displayFragment(MainActivity.FRAGMENT_MAIN);
        return (FilterImageView) view(R.id.filterImageView);
    }

    private FilterImages layFilter(FilterImageView photo, int index) {
        int laid = photo.getFilterImages().size();
        clickItem(R.id.linearLayoutFilters, index);
        // A thumbnail tap only starts loading the image, so this waits until one more filter is
        // laid.
        waitFor(() -> photo.getFilterImages().size() == laid + 1);
        return photo.getFilterImages();
    }

    private void menu(int id) {
        screen();
        // performIdentifierAction returns true only when the item exists in the menu; screen()
        // before and after runs pending looper work around the action.
        assertTrue(((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        screen();
    }

    private void answer(String text) {
        Dialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ok(dialog);
    }

    private void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen();
    }

    private void addText(String text) {
        clickItem(R.id.linearLayout, 0);
        answer(text);
    }

    private View row(int listId, int position) {
        ListView list = (ListView) view(listId);
        // getView with no view to reuse builds a new row bound to that position, whose buttons are
        // then clicked.
        return list.getAdapter().getView(position, null, list);
    }

    private float[] values(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private ShadowActivity.IntentForResult chooser;

    private Intent sharedIntent() {
        // Waits for the chooser, which can start after background work, and keeps it in chooser so
        // a result can be sent back to it later.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE_SHARE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The intent for the chosen app sits inside the chooser as EXTRA_INTENT.
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aFilterOfTheSetIsLaidMovedByTouchSelectedAndDeleted() {
        FilterImageView photo = openEditor();
        FilterImages filters = layFilter(photo, 1);
        assertEquals(1, ((ListView) view(R.id.listViewFilters)).getAdapter().getCount());
        assertEquals(0, filters.getSelectedIndex());

        float[] before = values(filters.get(0).getFilterMatrix());
        View parent = (View) photo.getParent();
        // Touches go to the photo's parent; a 50 by 60 pixel drag while the new filter is being
        // edited changes its matrix.
        touch(parent, MotionEvent.ACTION_DOWN, 100, 100);
        touch(parent, MotionEvent.ACTION_MOVE, 150, 160);
        touch(parent, MotionEvent.ACTION_UP, 150, 160);
        assertFalse(Arrays.equals(before, values(filters.get(0).getFilterMatrix())));

        activity.onBackPressed();
        assertEquals(-1, filters.getSelectedIndex());
        assertTrue(screen() instanceof FragmentMain);
        // Tapping a row selects its filter again, and its delete button removes both the
        // FilterImages entry and the list row.
        row(R.id.listViewFilters, 0).findViewById(R.id.rl).performClick();
        assertEquals(0, filters.getSelectedIndex());
        row(R.id.listViewFilters, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, filters.size());
        assertEquals(0, ((ListView) view(R.id.listViewFilters)).getAdapter().getCount());

        // With no edit and no text selected, back reaches the activity, which finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePhotoWithItsLayersToAFileThatOpensAgain() {
        FilterImageView photo = openEditor();
        FilterImages filters = layFilter(photo, 0);
        menu(R.id.action_save);
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The save finishes after the menu call and ends with the save toast; the single file in
        // the pictures folder keeps the photo's 40 by 20 size, and the edit has ended.
        waitFor(() -> activity.getString(R.string.toast_save).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pictures.listFiles().length);
        Bitmap saved = BitmapFactory.decodeFile(pictures.listFiles()[0].getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
        assertEquals(-1, filters.getSelectedIndex());
    }

    @Test
    public void aTextIsAddedEditedColouredGivenAFontAndDeleted() {
        TextDrawerList texts = openEditor().getTextDrawerList();
        addText("Hello");
        assertEquals("Hello", ((TextView) row(R.id.listViewTexts, 0).findViewById(R.id.tv)).getText().toString());
        assertEquals(0, texts.getSelectedIndex());

        row(R.id.listViewTexts, 0).findViewById(R.id.iv_edit).performClick();
        answer("World");
        assertEquals("World", texts.get(0).getText());
        assertEquals("World", ((TextView) row(R.id.listViewTexts, 0).findViewById(R.id.tv)).getText().toString());

        row(R.id.listViewTexts, 0).findViewById(R.id.iv_settings).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("DEFAULT", texts.get(0).getTypeface());
        // The second time a colour swatch and a font row are picked by position and OK applies
        // them, as the colour and font file asserted below show.
        row(R.id.listViewTexts, 0).findViewById(R.id.iv_settings).performClick();
        Dialog settings = latestDialog();
        ((ViewGroup) settings.findViewById(R.id.linearLayoutColors)).getChildAt(18).performClick();
        ListView fonts = (ListView) settings.findViewById(R.id.listViewFonts);
        fonts.getAdapter().getView(4, null, fonts).findViewById(R.id.rl).performClick();
        ok(settings);
        assertEquals(Color.BLUE, texts.get(0).getColor());
        assertEquals("fonts/BELL.TTF", texts.get(0).getTypeface());

        // Back unselects the text, then the row's delete removes it from both the list and the
        // adapter.
        activity.onBackPressed();
        assertFalse(texts.isTextDrawerSelected());
        row(R.id.listViewTexts, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, texts.size());
        assertEquals(0, ((ListView) view(R.id.listViewTexts)).getAdapter().getCount());

        // A text of spaces has zero-width bounds under the shadow, and after its settings are
        // applied its bitmap is still 1 pixel wide.
        addText("  ");
        row(R.id.listViewTexts, 0).findViewById(R.id.iv_settings).performClick();
        ok(latestDialog());
        assertEquals(1, texts.get(0).getTextBitmap().getWidth());
    }

    @Test
    public void paletteAndTimeSliderViewsMadeInCodeDrawAndTheSliderKeepsItsValues() {
        Context context = RuntimeEnvironment.getApplication();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        ColorView colour = new ColorView(context);
        // Both views are measured with unspecified size and drawn before they have real
        // dimensions.
        colour.measure(0, 0);
        colour.draw(canvas);

        TimeSliderView slider = new TimeSliderView(context);
        new FrameLayout(context).addView(slider);
        slider.measure(0, 0);
        slider.draw(canvas);
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY);
        slider.measure(width, height);
        // setLeftScrollerValue takes 50 and the getter reads 0.5, so the value goes in as a
        // percent and comes out as a fraction.
        slider.setLeftScrollerValue(50);
        slider.measure(width, height);
        assertEquals(0.5f, slider.getLeftScrollerValue(), 0.001f);
        slider.draw(canvas);
        // Pressing at x 110 and dragging to 60 moves 50 pixels left on the 200-pixel slider,
        // taking the value from 0.5 to 0.25.
        touch(slider, MotionEvent.ACTION_DOWN, 110, 10);
        touch(slider, MotionEvent.ACTION_MOVE, 60, 10);
        assertEquals(0.25f, slider.getLeftScrollerValue(), 0.001f);
    }

    private static MotionEvent twoFingers(int action, float x1, float y1) {
        // Pointer 0 keeps id 0 and sits at the origin; pointer 1 gets id 1 and is placed at the
        // given point.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = x1;
        at[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aTurnAcrossTheHalfCircleStaysSmallAndAParallelDragMeetsNoEdge() {
        float[] turn = new float[1];
        RotationGestureDetection rotation = new RotationGestureDetection((angle, x, y) -> turn[0] = angle);
        // As pointer 1 goes from (10, 1) to (10, -1) the line between the fingers tips by about
        // 11.42 degrees, and the turn is reported as -11.42 rather than as a near full circle.
        rotation.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 1));
        rotation.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 10, -1));
        assertEquals(-11.42f, turn[0], 0.01f);

        PointF[] square = {new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10)};
        PointF end = new PointF(8, 5);
        // The segment from (2, 5) to (8, 5) lies inside the square and crosses no edge, so the
        // very end point object is returned.
        assertSame(end, MathTools.polygonIntersection(square, new PointF(2, 5), end));
    }

    @Test
    public void theEleventhTextIsRefused() {
        TextDrawerList texts = openEditor().getTextDrawerList();
        // Ten texts are accepted; the eleventh tap opens no new dialog, shows the limit toast and
        // leaves the count at 10.
        for (int i = 0; i < 10; i++) addText("t" + i);
        Dialog tenth = latestDialog();
        clickItem(R.id.linearLayout, 0);
        assertSame(tenth, latestDialog());
        assertEquals(activity.getString(R.string.toast_filter_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(10, texts.size());
    }

    @Test
    public void saveAndReloadMakesTheResultTheNewPhoto() {
        FilterImageView photo = openEditor();
        Bitmap original = activity.getSrcBitmap();
        layFilter(photo, 0);
        addText("Hi");
        // Save and reload writes temp.jpg to the cache folder and opens a new editor with no
        // filters or texts, its source a new RGB_565 bitmap still 40 wide.
        menu(R.id.action_save_and_reload);
        waitFor(() -> activity.getString(R.string.toast_save).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(activity.getCacheDir(), "temp.jpg").isFile());

        FilterImageView reloaded = (FilterImageView) view(R.id.filterImageView);
        assertNotSame(photo, reloaded);
        assertEquals(0, reloaded.getFilterImages().size());
        assertEquals(0, reloaded.getTextDrawerList().size());
        assertNotSame(original, activity.getSrcBitmap());
        assertEquals(Bitmap.Config.RGB_565, activity.getSrcBitmap().getConfig());
        assertEquals(40, activity.getSrcBitmap().getWidth());
    }

    @Test
    public void shareListsTextsAndTagsAndSendsTheSavedImageWithTheCheckedTags() {
        openEditor();
        addText("Hello");
        menu(R.id.action_share);
        assertTrue(screen() instanceof FragmentShare);
        ViewGroup tags = (ViewGroup) view(R.id.linearLayoutTags);
        // The share screen lists the photo's texts before the set's tags, one checkbox each.
        assertEquals("Hello", ((CheckBox) tags.getChildAt(0)).getText().toString());
        assertEquals("#dalbevia", ((CheckBox) tags.getChildAt(1)).getText().toString());
        assertEquals("#lite", ((CheckBox) tags.getChildAt(2)).getText().toString());

        click(R.id.ivTags);
        // The added tag gets a leading # and goes to the top of the list; clicking child 3, now
        // #lite, toggles it off so it is left out of the shared text.
        answer("extra");
        assertEquals("#extra", ((CheckBox) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(3).performClick();
        clickItem(R.id.linearLayout, 0);

        Intent send = sharedIntent();
        assertEquals("image/*", send.getType());
        // The shared text, ending in a space, is also put on the clipboard, and the stream Uri
        // opens as the 40-pixel-wide saved image.
        assertEquals("Hello #dalbevia #extra ", send.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello #dalbevia #extra ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Bitmap shared = ImageTools.readBitmap(activity, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(40, shared.getWidth());

        // A cancelled chooser result returns to the image-or-video screen.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen() instanceof FragmentChooseImageVideo);
    }

    @Test
    public void videoModePlaysTheVideoAndSharesItsUri() {
        start();
        click(R.id.rlButton_builtin);
        // Back from the open screen leads to the image-or-video choice, where video mode is set; a
        // gallery pick of a video Uri then opens the editor with the video view showing.
        screen();
        activity.onBackPressed();
        screen();
        click(R.id.rlButton_video);
        screen();
        click(R.id.rlButton_gallery);
        Uri video = Uri.parse("content://media/external/video/media/7");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertTrue(screen() instanceof FragmentMain);
        assertEquals(View.VISIBLE, view(R.id.filterVideoView).getVisibility());

        menu(R.id.action_share);
        assertTrue(screen() instanceof FragmentShare);
        activity.onBackPressed();
        assertTrue(screen() instanceof FragmentMain);
        menu(R.id.action_share);
        clickItem(R.id.linearLayout, 0);
        Intent send = sharedIntent();
        assertEquals("video/*", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#dalbevia #lite ", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
