/*
 * Adapts the shared TextDrawerList into rows that show each layer's text, its action icons and,
 * where the layout has one, a time slider. Clicks on the text, the row and the delete, settings
 * and edit icons all go to one OnItemViewClickListener with the position and the clicked view, so
 * the listener tells actions apart by view. Delete also removes the layer from the list and
 * refreshes the rows. Dragging the slider writes start and stop back into the TextDrawer and shows
 * the changed value in a TextView, which setTvTime must supply before any drag.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.filterimage.FilterAdapter;
import com.dalbevia.lite.views.TimeSliderView;

public class TextDrawerAdapter extends ArrayAdapter<TextDrawer> {

    private final MainActivity activity;
    private  TextDrawerList textDrawerList;
    private  OnItemViewClickListener onClickListener;
    private  int layoutResId;
    private TextView tvTime;

    /**
     * ArrayAdapter works on this same list, which is why removing from textDrawerList and then
     * calling notifyDataSetChanged is enough to update the rows.
     */
    public TextDrawerAdapter(MainActivity context, TextDrawerList textDrawerList, int layoutResId, OnItemViewClickListener onClickListener) {
        super(context, layoutResId, textDrawerList);
        this.activity = context;
        this.textDrawerList = textDrawerList;
        this.layoutResId = layoutResId;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder;
        Log.d("FilterAdapter ", "check ---------------------------- "+position);
        // A recycled row is reused only when its holder was built for this same position; a row
        // built for any other position is thrown away and inflated again.
        if (rowView == null ||
                (rowView.getTag()!=null && ((ViewHolder) rowView.getTag()).position!=position)
                ) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.tv = rowView.findViewById(R.id.tv);
            holder.iv_delete = rowView.findViewById(R.id.iv_delete);
            holder.iv_settings = rowView.findViewById(R.id.iv_settings);
            holder.iv_edit = rowView.findViewById(R.id.iv_edit);
            holder.tsv = rowView.findViewById(R.id.time_slider);
            holder.rl = rowView.findViewById(R.id.rl);
            // Stored so the check above can tell whether a recycled row matches the position it is
            // asked for.
            holder.position = position;
            rowView.setTag(holder);
            Log.d("FilterAdapter ", "check rowView == null "+position);
        }
        else {
            // fill data
            holder = (ViewHolder) rowView.getTag();
            Log.d("FilterAdapter ", "check rowView != null "+position);
        }
        // Listeners are bound again on every call, so each closure holds the position of the row
        // being shown now.
        initView(position,holder);

        return rowView;
    }

    private void initView(final int position, final ViewHolder holder) {
        final TextDrawer textLayerEntity = textDrawerList.get(position);

        holder.tv.setText(
                textLayerEntity.getText()

        );

        holder.tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position, v);
                }
            }
        });


        holder.rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position,v);
                }
            }
        });

        // Removes the item before it tells the listener, so the listener gets a position that now
        // holds the next item, or is past the end if the last item was deleted.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("adapter", "onClick delete");
                textDrawerList.remove(position);
                notifyDataSetChanged();
                if (onClickListener != null) {
                    onClickListener.onClick(position,v);
                }
            }
        });

        holder.iv_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position,v);
                }
            }
        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position,v);
                }
            }
        });

        // findViewById returns null when the inflated layout has no time_slider, so the slider
        // setup is skipped for such layouts.
        if(holder.tsv != null){
            holder.tsv.setMax(textLayerEntity.getTimeMax());
            holder.tsv.setLeftScrollerValue(textLayerEntity.getTimeStart());
            holder.tsv.setRightScrollerValue(textLayerEntity.getTimeStop());
            // new Handler() uses the calling thread's looper, the UI thread for getView, so
            // invalidate runs on a later loop turn rather than inside getView.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.tsv.invalidate();
                }
            });

            holder.tsv.setOnProgressChangedListener(new TimeSliderView.OnProgressChangedListener() {
                @Override
                public void onStartScrolling(TimeSliderView timeSliderView) {
                    // tvTime comes from setTvTime and is not null-checked here.
                    tvTime.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressChanged(float minValue, float maxValue, TimeSliderView timeSliderView) {
                    // Shows whichever thumb moved by comparing against the stored values. For
                    // example, stored 10..80 and an event of 15..80 shows 15. If neither differs,
                    // the label stays as it was; both values are stored either way.
                    if(textLayerEntity.getTimeStart()!=minValue) {

                        tvTime.setText(FilterAdapter.getTime((long) minValue));

                    }else if(textLayerEntity.getTimeStop()!=maxValue) {
                        tvTime.setText(FilterAdapter.getTime((long) maxValue));
                    }
                    textLayerEntity.setTimeStart(minValue);
                    textLayerEntity.setTimeStop(maxValue);
                }

                @Override
                public void onStopScrolling(TimeSliderView timeSliderView) {
                    tvTime.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
    }

    /**
     * Caches the row's views along with the position it was built for, which getView compares to
     * decide on reuse.
     */
    static class ViewHolder {
        public TextView tv;
        public ImageView iv_delete;
        public ImageView iv_settings;
        public RelativeLayout rl;
        public  ImageView iv_edit;
        public TimeSliderView tsv;
        public int position =  -1;
    }

    public interface OnItemViewClickListener {
        public void onClick(int position, View view);
    }
}
