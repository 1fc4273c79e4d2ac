/*
 * Builds menu items inside a caller-supplied LinearLayout and tracks which one is selected.
 * addMenuItems inflates one layout per item and keeps each item's R.id.iv and R.id.tv in parallel
 * arrays. setTextViews and setImageViews fill those arrays, so they only work after addMenuItems.
 * Clicks report the clicked and previous indices. The selection is a child index, -1 for none, and
 * the view's activated state marks it.
 */
package com.dalbevia.lite.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevia.lite.R;

/**
 * SlidingMenu class, contains a base menu from "left to right".
 * sorry, the code remains to be improved.
 */
public class SlidingMenu {

    protected Context context;
    /**
     * Holds the selected child index in linearLayout, or -1. Click handlers, setSelected and
     * unSelectSelected all write it.
     */
    protected int selected = -1;
    protected LayoutInflater layoutInflater;
    /**
     * the link container, is where we will create the menu items
     */
    protected LinearLayout linearLayout;
    /**
     * arrays are used to refer to items menu,
     */
    protected ImageView imageViews[];
    protected TextView textViews[];
    /**
     * how to react when the event click on element menu
     */
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * public construct, get two parameter,
     * Context & LinearLayout are essential for the creation of the basic menu.
     *
     * @param context
     * @param linearLayout
     */
    public SlidingMenu(Context context, LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Add items with centered,
     *
     * @param countTabs
     */
    public void addMenuItems(int view_resId, int countTabs) {
        // One LayoutParams instance is shared by every item added in this call.
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        // The arrays are replaced on each call while views are appended, so after a second call
        // the arrays cover only the latest batch.
        imageViews = new ImageView[countTabs];
        textViews = new TextView[countTabs];
        for (int i = 0; i < countTabs; i++) {
            // The loop index equals the item's child index only when linearLayout was empty before
            // the call.
            final int select = i;
            // With a null root the attach flag has no effect, so the view is attached only by the
            // addView below.
            View v = layoutInflater.inflate(view_resId, null, true);
            // If the inflated layout lacks R.id.iv or R.id.tv, that array slot holds null.
            imageViews[i] = v.findViewById(R.id.iv);
            textViews[i] = v.findViewById(R.id.tv);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sees the new and previous index before selected is updated.
                    // With no listener set, a click leaves selected unchanged.
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.OnItemClick(v, select, selected);
                        selected = select;
                    }
                }
            });
            linearLayout.addView(v, baseLp);
        }
    }

    /**
     * Add items with LayoutParams,
     *
     * @param countTabs
     * @param layoutParams
     */
    public void addMenuItems(int view_resId, int countTabs, LinearLayout.LayoutParams layoutParams) {
        imageViews = new ImageView[countTabs];
        textViews = new TextView[countTabs];
        for (int i = 0; i < countTabs; i++) {
            final int select = i;
            View v = layoutInflater.inflate(view_resId, null, true);
            imageViews[i] = v.findViewById(R.id.iv);
            textViews[i] = v.findViewById(R.id.tv);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.OnItemClick(v, select, selected);
                        selected = select;
                    }
                }
            });
            // The caller's params object is shared by every item in this batch.
            linearLayout.addView(v, layoutParams);
        }
    }

    /**
     * setTextViews by res array Id,
     * apply to textView arrays,
     *
     * @param arrayId pass the Id to the string arrays
     */
    public void setTextViews(int arrayId) {
        String[] tv = context.getResources().getStringArray(arrayId);
        // It stops at the shorter of the string array and the item count, so surplus strings or
        // items are left alone.
        int size = Math.min(tv.length, textViews.length);
        for (int i = 0; i < size; i++) textViews[i].setText(tv[i]);
    }

    /**
     * setImageViews by res drawable Id,
     * apply to ImageViews arrays,
     *
     * @param drawables pass the Id to the Drawables arrays
     */
    public void setImageViews(int... drawables) {
        // The bound uses textViews, which has the same length as imageViews.
        int size = Math.min(drawables.length, textViews.length);
        for (int i = 0; i < size; i++) imageViews[i].setImageResource(drawables[i]);
    }

    /**
     * returns the layers in the form menu!
     *
     * @return View
     */
    public View[] getItemsMenu() {
        View[] view = new View[linearLayout.getChildCount()];
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // It copies the current children into a new array; views added later do not appear in
            // it.
            view[i] = linearLayout.getChildAt(i);
        }
        return view;
    }

    /**
     * returns a specific item by bounding the index, id,
     *
     * @param id index of the item
     * @return View
     */
    public View getItemMenu(int id) {
        // ViewGroup.getChildAt returns null for an out-of-range index, including -1.
        return linearLayout.getChildAt(id);
    }

    /**
     * OnMenuItemClickListener, this listener fired when the view is clicked
     *
     * @param onMenuItemClickListener menu OnItemClick
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * set an item Selected policies,
     *
     * @param select index
     */
    public void setSelected(int select) {
        selected = select;
        // Only the new item is activated; the previous one stays activated until unSelectSelected
        // runs.
        getItemMenu(select).setActivated(true);
    }

    /**
     * Item selection policy returns!
     */
    public void unSelectSelected() {
        // This guard keeps getItemMenu from being called with -1 when nothing is selected.
        if (selected > -1) {
            getItemMenu(selected).setActivated(false);
            selected = -1;
        }
    }

    /**
     * returns short selected item
     *
     * @return index
     */
    public int getSelected() {
        return selected;
    }

    /**
     * interface, used to return when event OnItemClick
     */
    public interface OnMenuItemClickListener {
        /**
         * view is the clicked item, select its index, and prev the selection before the click, or
         * -1.
         */
        public void OnItemClick(View view, int select, int prev);
    }
}
