/*
 * A tag menu of checkbox items with unique names, which can be appended or prepended and can show
 * a placeholder while empty. listTags records every name so duplicates are skipped. isEmptyView
 * marks that the layout holds only the placeholder, and the first real tag clears it. Click
 * handlers look up the clicked view's current index, so indices stay right after front insertions.
 * The inherited array helpers depend on textViews and imageViews, which only addMenuItems fills.
 */
package com.dalbevia.lite.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevia.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SlidingMenuTags class, contains a menu, SlidingMenu based tags strings
 */
public class SlidingMenuTags extends SlidingMenu {

    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Names are kept in the order of the add calls. This can differ from the view order, because
     * addMenuItemFirst appends here but inserts its view at index 0.
     */
    private List<String> listTags = new ArrayList<>();
    /**
     * True while the layout shows only the view from addEmptyView.
     */
    private boolean isEmptyView = false;

    public SlidingMenuTags(Context context, LinearLayout linearLayout) {
        super(context, linearLayout);
    }

    public void addMenuItem(int view_resId, String nameTag) {
        // A name already present is ignored, with no view added and no error.
        if (!listTags.contains(nameTag)) {
            if (isEmptyView) {
                isEmptyView = false;
                // removeAllViews drops the placeholder along with any other child present at that
                // moment.
                linearLayout.removeAllViews();
            }
            listTags.add(nameTag);
            LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseLp.gravity = Gravity.CENTER_VERTICAL;
            View v = layoutInflater.inflate(view_resId, null, true);
            // The inflated root must be a CheckBox, otherwise the cast throws ClassCastException.
            CheckBox checkBox = ((CheckBox) v);
            checkBox.setText(nameTag);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        // The index is looked up at click time rather than captured, because a
                        // later addMenuItemFirst shifts every existing item by one.
                        int select = linearLayout.indexOfChild(v);
                        onMenuItemClickListener.OnItemClick(v, select, selected);
                        selected = select;
                    }
                }
            });
            linearLayout.addView(v, baseLp);
        }
    }

    public void addMenuItemFirst(int view_resId, String nameTag) {
        if (!listTags.contains(nameTag)) {
            if (isEmptyView) {
                isEmptyView = false;
                linearLayout.removeAllViews();
            }
            // The name goes to the end of listTags even though its view goes first.
            listTags.add(nameTag);
            LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseLp.gravity = Gravity.CENTER_VERTICAL;
            View v = layoutInflater.inflate(view_resId, null, true);
            CheckBox checkBox = ((CheckBox) v);
            checkBox.setText(nameTag);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        int select = linearLayout.indexOfChild(v);
                        onMenuItemClickListener.OnItemClick(v, select, selected);
                        selected = select;
                    }
                }
            });
            // Inserting at 0 moves every existing child down one place.
            linearLayout.addView(v, 0, baseLp);
            // This keeps selected on the same view after the shift; for example, selected 2
            // becomes 3.
            if (selected != -1) selected++;
        }
    }

    /**
     * AddEmptyView, addMenuItem EmptyView Centered,
     *
     * @param view_resId
     * @param resId
     */
    public void addEmptyView(int view_resId, int resId) {
        // Existing children stay. The flag makes the next tag add clear the whole layout,
        // placeholder included.
        isEmptyView = true;
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        View v = layoutInflater.inflate(view_resId, null, true);
        // The empty layout must contain R.id.tv, and resId is a string resource id.
        TextView tv = v.findViewById(R.id.tv);
        tv.setText(resId);
        linearLayout.addView(v, baseLp);
    }

    /**
     * setTextViews by res array Id,
     * apply to textView arrays,
     *
     * @param arrayId pass the Id to the string arrays
     */
    @Override
    public void setTextViews(int arrayId) {
        String[] tv = context.getResources().getStringArray(arrayId);
        int size = Math.min(tv.length, textViews.length);
        for (int i = 0; i < size; i++) textViews[i].setText(tv[i]);
    }

    /**
     * setImageViews by res drawable Id,
     * apply to ImageViews arrays,
     *
     * @param drawables pass the Id to the Drawables arrays
     */
    @Override
    public void setImageViews(int... drawables) {
        int size = Math.min(drawables.length, textViews.length);
        for (int i = 0; i < size; i++) imageViews[i].setImageResource(drawables[i]);
    }

    /**
     * returns the layers in the form menu!
     *
     * @return View
     */
    @Override
    public View[] getItemsMenu() {
        View[] view = new View[linearLayout.getChildCount()];
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            view[i] = linearLayout.getChildAt(i);
        }
        return view;
    }

    public List<String> getListTags() {
        // Returns the live list, so a caller's changes also change which names count as
        // duplicates.
        return listTags;
    }

    /**
     * returns a specific item by bounding the index,
     *
     * @param index index of the item
     * @return View
     */
    @Override
    public View getItemMenu(int index) {
        return linearLayout.getChildAt(index);
    }

    /**
     * OnMenuItemClickListener, this listener fired when the view is clicked
     *
     * @param onMenuItemClickListener menu OnItemClick
     */
    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

}
