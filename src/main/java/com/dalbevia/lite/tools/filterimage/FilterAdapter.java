/*
 * Binds a list of FilterOption entries to rows, and each row has a thumbnail, a delete button and
 * a two-thumb time slider. getView reuses or inflates a row and loads the thumbnail whose URL
 * comes from the activity's filter set through the option's indexURL. initView then wires clicks
 * to an OnVideoFilterListener and ties the slider to the option's timeStart and timeEnd. Dragging
 * a thumb writes the new range straight back into the shared option objects and shows the moved
 * time in the shared tvTime label. setEqual splits the full length into equal back-to-back
 * segments.
 */
package com.dalbevia.lite.tools.filterimage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.ThumbUIL;
import com.dalbevia.lite.views.TimeSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FilterAdapter extends ArrayAdapter<FilterOption> {

    /**
     * Same list handed to the ArrayAdapter superclass, so removals made here are what
     * notifyDataSetChanged shows.
     */
    private ArrayList<FilterOption> arrayList;
    private final MainActivity activity;
    private DisplayImageOptions options;
    private FilterImages filterImages;
    /**
     * Label that lives outside the rows; it is visible only while a slider thumb is being dragged.
     */
    private TextView tvTime;

    private int resLayoutId = R.layout.pattern_menu_time_slider;
    private OnVideoFilterListener onVideoFilterListener;

    public FilterAdapter(MainActivity context, int resLayoutId, ArrayList<FilterOption> arrayList, FilterImages filterImages, TextView tvTime) {
        super(context, resLayoutId, arrayList);
        this.activity = context;
        this.arrayList = arrayList;
        this.filterImages = filterImages;
        this.tvTime = tvTime;
        this.resLayoutId = resLayoutId;

        // Thumbnails are decoded as RGB_565 with power-of-two subsampling, cached on disk, cleared
        // before each load and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("FilterAdapter ","check ---------------------------- "+position);

        View rowView = convertView;
        ViewHolder holder;
        // A recycled row is reused only when its holder was built for this same position;
        // otherwise a fresh row is inflated, so each holder keeps the position it was created for.
        if (rowView != null && (rowView.getTag() == null || ((ViewHolder) rowView.getTag()).position == position)) {
            holder = (ViewHolder) rowView.getTag();
            Log.d("FilterAdapter ","check rowView != null "+position);
        } else {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(resLayoutId, parent, false);

            holder = new ViewHolder();

            holder.iv_icon = rowView.findViewById(R.id.iv_icon);
            holder.iv_delete = rowView.findViewById(R.id.iv_delete);
            holder.tsv = rowView.findViewById(R.id.time_slider);
            holder.rl = rowView.findViewById(R.id.rl);
            holder.position = position;

            rowView.setTag(holder);
            Log.d("FilterAdapter ","check rowView == null "+position);
        }

        if(holder.iv_icon.getTag()==null){
            Log.d("FilterAdapter ","check holder.iv_icon.getTag() == null "+position);
        }else if (holder.iv_icon.getTag().equals(getImageUrlByPosition(position))) {
            Log.d("FilterAdapter ","check equals "+position);
        } else {
            Log.d("FilterAdapter ","check !equals "+position);
        }

        // Load the image only when the icon doesn't already show this URL
        if (holder.iv_icon.getTag() == null || !holder.iv_icon.getTag().equals(getImageUrlByPosition(position))) {
            loadImage(position, holder);
            // The icon's tag records the URL it already shows, which lets the check above skip a
            // reload when the same row is bound again.
            holder.iv_icon.setTag(getImageUrlByPosition(position));
        }

        Log.d("FilterAdapter", "getView position: " + position + "  " + arrayList.get(position).print());
        // Listeners and slider values are rebound on every call, because a reused row may be bound
        // again after its option has changed.
        initView(position,holder);
        return rowView;
    }

    private void initView(final int position, final ViewHolder holder) {
        final FilterOption filterOption = arrayList.get(position);

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("adapter", "onClick delete");
                // The captured position removes that entry, refreshes the list and then reports
                // the same index to the listener.
                arrayList.remove(position);
                notifyDataSetChanged();
                if (onVideoFilterListener != null) {
                    onVideoFilterListener.onFilterDeleted(position);
                }
            }
        });

        // Tapping the icon or anywhere on the row reports the same selection index.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoFilterListener != null) {
                    onVideoFilterListener.onFilterSelected(position);
                }
            }
        });

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVideoFilterListener != null) {
                    onVideoFilterListener.onFilterSelected(position);
                }
            }
        });

        if (holder.tsv != null) {
            Log.d("FilterAdapter", "initView1 position: " + position + "  " + arrayList.get(position).print());
            // Slider max and both thumb values are copied from the option.
            holder.tsv.setMax(filterOption.max);
            holder.tsv.setLeftScrollerValue(filterOption.timeStart);
            holder.tsv.setRightScrollerValue(filterOption.timeEnd);
            // The redraw is posted to this thread's message queue, so it runs after the current
            // binding pass rather than inside it.
            Handler handler = new android.os.Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    holder.tsv.invalidate();
                }
            });
            Log.d("FilterAdapter", "initView getValues " + holder.tsv.getLeftScrollerValue() + "  " + holder.tsv.getRightScrollerValue());

            holder.tsv.setOnProgressChangedListener(new TimeSliderView.OnProgressChangedListener() {
                @Override
                public void onStartScrolling(TimeSliderView timeSlider) {
                    tvTime.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressChanged(float leftProgress, float rightProgress, TimeSliderView timeSlider) {
                    // The label shows only the thumb whose value differs from the stored option;
                    // the left thumb is checked first, so when both moved the label shows the
                    // start.
                    if (filterOption.timeStart != leftProgress) {
                        tvTime.setText(getTime((long) leftProgress));
                    } else if (filterOption.timeEnd != rightProgress) {
                        tvTime.setText(getTime((long) rightProgress));
                    }

                    // Both values are written back on every change, so the option stays in step
                    // with the slider and the next comparison sees only fresh movement.
                    filterOption.timeStart = leftProgress;
                    filterOption.timeEnd = rightProgress;
                }

                @Override
                public void onStopScrolling(TimeSliderView timeSlider) {
                    tvTime.setVisibility(View.GONE);
                }
            });
        }
        Log.d("FilterAdapter", "initView2 position: " + position + "  " + arrayList.get(position).print());

    }

    private String getImageUrlByPosition(int position) {
        // indexURL is an index into the activity's filter set imgLinks, not a URL itself.
        return activity.getFilterSet().imgLinks.get(this.arrayList.get(position).indexURL);
    }

    private void loadImage(int position, final ViewHolder holder) {
        Log.d("adapter", "loadImage " + position);
        ThumbUIL.getInstance().displayImage(getImageUrlByPosition(position), holder.iv_icon, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Every failure type falls to the default branch; the toast appears only when the
                // network is unavailable, and other failures show nothing.
                switch (failReason.getType()) {
                    default:
                        if (!MainActivity.isNetworkAvailable(activity))
                            Toast.makeText(activity, R.string.toast_internet_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

        });

    }

    public void setOnVideoFilterListener(OnVideoFilterListener onVideoFilterListener) {
        this.onVideoFilterListener = onVideoFilterListener;
    }

    /**
     * Formats milliseconds as mm:ss.mmm. For 65432 ms, minutes 1, seconds 65 % 60 = 5 and
     * remainder 432 give 01:05.432. Minutes are not wrapped at 60.
     */
    public static String getTime(long millis) {
        String mil = "" + (TimeUnit.MILLISECONDS.toMillis(millis) % 1000);
        if (mil.length() > 3)
            mil = mil.substring(0, 3);
        return String.format("%02d:%02d.%03d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60,
                Long.parseLong(mil)
        );
    }

    public void setEqual() {
        if (arrayList==null || arrayList.isEmpty())return;
        // Every segment gets the first option's max divided by the count; with max 9000 and three
        // options the segments are 0-3000, 3000-6000 and 6000-9000.
        float duration = arrayList.get(0).max/arrayList.size();
        for (int i = 0; i <arrayList.size() ; i++) {
            FilterOption filterOption = arrayList.get(i);

            filterOption.timeStart = i*duration;
            filterOption.timeEnd = filterOption.timeStart + duration;
        }
        notifyDataSetChanged();
    }

    public interface OnVideoFilterListener {
        public void onFilterDeleted(int index);

        public void onFilterAdded();

        public void onFilterSelected(int index);
    }

    /**
     * Caches a row's views and the position the row was inflated for, which getView compares
     * before reusing a row.
     */
    static class ViewHolder {
        public ImageView iv_icon;
        public RelativeLayout rl;
        public ImageView iv_delete;
        public TimeSliderView tsv;
        public int position = -1;
    }
}
