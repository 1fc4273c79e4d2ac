/*
 * Keeps a list of FilterImage overlays along with one selected index; add, remove and
 * setSelectedIndex keep that index in step with the list and report changes to an optional
 * listener.
 */
package com.dalbevia.lite.tools.filterimage;

import android.util.Log;

import java.util.ArrayList;

public class FilterImages extends ArrayList<FilterImage> {
    private static final int NONE = -1;
    private OnSelectFilterImageListener onSelectFilterImageListener;
    private int selected = NONE;

    public FilterImages() {
    }

    /**
     * The copy adds items one by one, so it ends with its last item selected.
     */
    public FilterImages(FilterImages filterImages) {
        for (int i = 0; i < filterImages.size(); i++) {
            add(filterImages.get(i));
        }
    }

    public void setOnSelectFilterImageListener(OnSelectFilterImageListener onSelectFilterImageListener) {
        this.onSelectFilterImageListener = onSelectFilterImageListener;
    }

    @Override
    public boolean add(FilterImage object) {
        boolean add = super.add(object);
        if (add) {
            setSelectedIndex(size() - 1);
        }
        return add;
    }

    @Override
    public FilterImage remove(int index) {
        FilterImage remove = super.remove(index);

        if (remove != null) {
            // Items after the removed one shift down, so a later selection follows its item;
            // removing the selected item clears the selection.
            if (selected > index) {
                selected--;
            } else if (selected == index) {
                setSelectedIndex(NONE);
            }
        }

        Log.d("remove", "index " + index + "  selected " + selected);
        return remove;
    }

    public FilterImage getSelected() {
        return (selected != NONE) ? get(selected) : null;
    }

    public void setSelectedIndex(int index) {
        // An index at or past the size leaves the selection unchanged, yet the listener still
        // receives the requested index; NONE passes this check and clears the selection.
        if (index < size())
            this.selected = index;

        if (onSelectFilterImageListener != null) {
            onSelectFilterImageListener.onSelectFilterImage(index);
        }
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void unSelect() {
        setSelectedIndex(NONE);
    }

    public interface OnSelectFilterImageListener {
        public void onSelectFilterImage(int index);
    }

}
