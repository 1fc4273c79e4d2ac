/*
 * Coordinates filter editing between MainActivity and a FilterImageInterface surface. The mode is
 * read from the activity once, at construction, and only MODE_IMAGE loads sources, unselects on
 * cancel or accepts. The isEditFilter flag is set by startFilterEdit and cleared by onCancel and
 * stopEditFilter. accept() gets a composited bitmap from the surface and, depending on the menu
 * id, saves it, saves it and reloads it as the new source, or passes it to the share screen.
 */
package com.dalbevia.lite.wrapper;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.filterimage.FilterImage;
import com.dalbevia.lite.tools.filterimage.FilterImages;
import com.dalbevia.lite.tools.filterimage.FilterOption;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;

import java.util.ArrayList;

public class FilterImageWrapper implements FilterImage.OnCancelFilterEdit {

    private final String LOG_TAG = FilterImageWrapper.class.getSimpleName();

    private MainActivity activity;
    private ProgressDialog progressDialog;
    private FilterImageInterface<?> filterImageInterface;
    private OnResetListener onResetListener;

    private int mode = -1;
    private boolean isEditFilter = false;
    private int videoDuration = -1;

    public FilterImageWrapper(MainActivity activity, FilterImageInterface<?> filterImageInterface, @Nullable OnResetListener onResetListener) {
        this.activity = activity;
        this.onResetListener = onResetListener;

        // Horizontal determinate bar from 0 to 100 with the numeric count hidden. Neither touch
        // nor back can dismiss it.
        progressDialog = new ProgressDialog(activity, R.style.ProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setMessage(activity.getResources().getString(R.string.toast_video));

        this.filterImageInterface = filterImageInterface;
        this.mode = activity.getMode();
    }

    public void setFile() {
        // Only image mode loads a source. The unchecked cast relies on the surface having been
        // built for Bitmap in that mode.
        switch (mode) {
            case MainActivity.MODE_IMAGE:
                ((FilterImageInterface<Bitmap>) filterImageInterface).setFile(activity.getSrcBitmap());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
        // A negative selected index means nothing is selected, so there is no listener to detach.
        // The flag is cleared either way.
        if (filterImageInterface.getFilterImages().getSelectedIndex() >= 0) {
            switch (mode) {
                case MainActivity.MODE_IMAGE:
                    // The listener is detached before unselecting, while getSelected still returns
                    // the filter being edited.
                    filterImageInterface.getFilterImages().getSelected().setOnCancelFilterEdit(null);
                    filterImageInterface.getFilterImages().unSelect();
                    break;
                default:
                    break;
            }
        }
        isEditFilter = false;
    }

    public void postInvalidate() {
        filterImageInterface.getView().postInvalidate();
    }

    public void startFilterEdit(
            Bitmap loadedImage,
            FilterImage.OnCancelFilterEdit filterImageViewPressListener) {

        // The listener goes on whatever FilterImages reports as selected right after the add.
        filterImageInterface.addFilterBitmap(loadedImage);
        filterImageInterface.getFilterImages().getSelected().setOnCancelFilterEdit(filterImageViewPressListener);
        isEditFilter = true;
    }

    public void startFilterEdit(int index, FilterImage.OnCancelFilterEdit filterImageViewPressListener) {
        // When switching while a filter is being edited, the old filter loses its default touch
        // listener and is cancelled before the new index is selected. In image mode its cancel
        // listener is dropped too.
        if (isEditFilter) {
            getFilterImages().getSelected().removeDefaultOnTouchListener();
            onCancel();
        }

        getFilterImages().setSelectedIndex(index);
        getFilterImages().getSelected().setOnCancelFilterEdit(filterImageViewPressListener);
        getFilterImages().getSelected().setDefaultOnTouchListener();
        isEditFilter = true;
    }

    public FilterImage getSelectedFilterImage() {
        return filterImageInterface.getFilterImages().getSelected();
    }

    public FilterImages getFilterImages() {
        return filterImageInterface.getFilterImages();
    }

    public boolean isEditFilter() {
        return isEditFilter;
    }

    public void stopEditFilter() {
        isEditFilter = false;
    }

    public void accept(int id, FilterImage.OnCancelFilterEdit onCancelFilterEdit,
                       @Nullable ArrayList<FilterOption> filterOptions,
                       @Nullable FilterOption audioFilterOption) {
        switch (mode) {
            case MainActivity.MODE_IMAGE:
                FilterImageInterface<Bitmap> filterImageInterfaceImage = (FilterImageInterface<Bitmap>) this.filterImageInterface;
                accept(id, filterImageInterfaceImage.accept(), onCancelFilterEdit);
                break;
            default:
                break;
        }
    }

    private void deleteFilterTempFile() {

    }

    /**
     * A null bitmap makes every case do nothing. Ids other than the three actions are ignored.
     */
    protected void accept(int id, Bitmap dst, FilterImage.OnCancelFilterEdit onCancelFilterEdit) {

        switch (id) {
            case R.id.action_save:
                if (dst != null) {
                    activity.setDstBitmap(dst);
                    activity.saveImage(false);
                    if (isEditFilter) onCancelFilterEdit.onCancel();
                }
                break;
            case R.id.action_save_and_reload:
                if (dst != null) {
                    // The result also becomes the new source, and setFile reloads the view with
                    // it, so later filters build on the saved composite. The reset listener and
                    // the main fragment follow.
                    activity.setDstBitmap(dst);
                    activity.setSrcBitmap(dst);
                    setFile();
                    activity.saveTempImage(false);
                    if (isEditFilter) onCancelFilterEdit.onCancel();
                    if (onResetListener != null) onResetListener.onReset(id);
                    activity.displayFragment(MainActivity.FRAGMENT_MAIN);
                }
                break;
            case R.id.action_share:
                if (dst != null) {
                    activity.setDstBitmap(dst);
                    // Text overlays are copied into the filter set's tags before the share screen
                    // opens.
                    addTextDrawerToTags();
                    activity.displayFragment(MainActivity.FRAGMENT_SHARE, null);
                }
                break;
            default:
                break;
        }
    }

    private void addTextDrawerToTags() {
        TextDrawerList textDrawerList = filterImageInterface.getTextDrawerList();

        // Walks from last to first, inserting each text at index 0, which keeps the original order
        // at the front. For texts [A, B, C], it inserts C, then B, then A, giving [A, B, C,
        // ...existing tags].
        for (int i = 0; i < textDrawerList.size(); i++) {
            activity.getFilterSet().tags
                    .add(0, textDrawerList.get(textDrawerList.size() - 1 - i).getText());
        }
        Log.d(LOG_TAG, "textDrawerList.size()= " + textDrawerList.size());
    }

    /**
     * Optional callback that receives the menu id after a save-and-reload.
     */
    public interface OnResetListener {
        void onReset(int id);
    }
}
