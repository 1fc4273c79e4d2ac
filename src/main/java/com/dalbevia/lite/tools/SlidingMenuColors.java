/*
 * A palette menu that adds one square ColorView per call, sized from R.dimen.menu_tags, and reads
 * back the colour of the selected swatch. It keeps its own listener field, which the override
 * below sets and the swatch click handlers read.
 */
package com.dalbevia.lite.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbevia.lite.R;
import com.dalbevia.lite.views.ColorView;

/**
 * SlidingMenuColors class, contains a menu, SlidingMenu based colors palette
 */
public class SlidingMenuColors extends SlidingMenu {

    private OnMenuItemClickListener onMenuItemClickListener;

    public SlidingMenuColors(Context context, LinearLayout linearLayout) {
        super(context, linearLayout);
    }

    public void addMenuItem(int color, int borderColor) {
        int px = (int) context.getResources().getDimension(R.dimen.menu_tags);
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(px, px);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        // The position is the child count when added, so it matches the view's index only while
        // items are appended.
        final int select = linearLayout.getChildCount();
        ColorView v = new ColorView(context);
        v.setColor(color);
        v.setBorderColor(borderColor);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.OnItemClick(v, select, selected);
                    selected = select;
                }
            }
        });
        linearLayout.addView(v, baseLp);
    }

    /**
     * Stores into this class's field, the one the swatch handlers check.
     */
    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * returns the value of the selected color!
     *
     * @return selected Color
     */
    public int getSelectedColor() {
        // Requires selected to be a valid index of a ColorView child.
        return ((ColorView) getItemMenu(selected)).getColor();
    }
}
