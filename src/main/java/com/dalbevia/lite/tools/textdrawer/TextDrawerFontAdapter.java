/*
 * Lists font choices, each row drawing the word "Sample" in that font with the current text color
 * and a shadow in the inverted color. Entries are typeface names handed to
 * TextDrawer.getTypefaceFromAsset, so each is "DEFAULT" or an asset path. setTextColor redraws all
 * rows, and row clicks report their position to the listener set through
 * setOnItemViewClickListener.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevia.lite.R;

import java.util.ArrayList;

public class TextDrawerFontAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String TEXT = "Sample";
    private int textColor = Color.BLACK;
    private TextDrawerAdapter.OnItemViewClickListener onItemViewClickListener;
    private  ArrayList<String> textDrawerList;

    public TextDrawerFontAdapter(Context context, ArrayList<String> textDrawerList) {
        super(context, R.layout.pattern_menu_item_text_big, textDrawerList);
        this.context = context;
        this.textDrawerList = textDrawerList;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // Same reuse rule as the layer list: a recycled row is kept only when it was built for
        // this position.
        if (rowView == null ||
                (rowView.getTag()!=null && ((ViewHolder) rowView.getTag()).position!=position)
                ) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.pattern_menu_item_text_big, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.tv = rowView.findViewById(R.id.tv);
            holder.rl = rowView.findViewById(R.id.rl);
            holder.position = position;
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();

        }
        initView(position,holder);
        return rowView;
    }


    private void initView(final int position, ViewHolder holder) {
        String  text = textDrawerList.get(position);
        holder.tv.setTypeface(TextDrawer.getTypefaceFromAsset(context,text));
        holder.tv.setText(TEXT);
        holder.tv.setTextColor(textColor);
        // shadow in the inverted, fully opaque text color
        int newColor =  0xffffff - textColor;
        newColor |= 0xff000000;
        holder.tv.setShadowLayer(4, 0,0, newColor);
        holder.rl.setBackgroundResource(R.drawable.button_background);
        holder.rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.onClick(position,v);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged makes the visible rows bind again, so every sample picks up the new
     * color and shadow.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(TextDrawerAdapter.OnItemViewClickListener onClickListener) {
        this.onItemViewClickListener = onClickListener;
    }

    static class ViewHolder {
        public TextView tv;
        public RelativeLayout rl;
        public int position =  -1;
    }

}
