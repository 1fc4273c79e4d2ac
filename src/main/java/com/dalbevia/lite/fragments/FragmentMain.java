/*
 * Runs the editing screen: onCreateView wraps the photo view in a FilterImageWrapper and builds
 * two list adapters, one for laid filters and one for texts, a thumbnail row from the filter set's
 * imgLinks and a one-item row that opens the add-text dialog. The fragment listens to the filter
 * adapter, the text list and the text rows, and keeps one rule across these callbacks: before a
 * text is selected the filter edit is ended, and before a filter edit starts any selected text is
 * unselected. Menu items go to filterImageWrapper.accept, except share in video mode, which passes
 * the video Uri to the share screen.
 */
package com.dalbevia.lite.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.SlidingMenu;
import com.dalbevia.lite.tools.ThumbUIL;
import com.dalbevia.lite.tools.filterimage.FilterAdapter;
import com.dalbevia.lite.tools.filterimage.FilterImage;
import com.dalbevia.lite.tools.filterimage.FilterOption;
import com.dalbevia.lite.tools.textdrawer.TextDrawerAdapter;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;
import com.dalbevia.lite.views.FilterImageView;
import com.dalbevia.lite.wrapper.FilterImageViewWrapper;
import com.dalbevia.lite.wrapper.FilterImageWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor: the photo in a FilterImageView, the filter set's images as thumbnails that a tap
 * lays over it, the laid filters and the texts in two lists, and the options menu that saves,
 * saves and reloads, or shares. One filter edit or one text selection owns the photo's touches at
 * a time. In video mode the video at photoUri plays instead, and share hands its Uri on.
 */
public class FragmentMain extends FragmentBase implements FragmentBase.OnBackPressedListener,
        FilterImage.OnCancelFilterEdit, FilterAdapter.OnVideoFilterListener,
        TextDrawerList.OnAddTextDrawerListener, TextDrawerAdapter.OnItemViewClickListener
{
    private FilterImageWrapper filterImageWrapper;
    private TextDrawerList textDrawerList;
    /**
     * One entry per laid filter, appended once a thumbnail's image has loaded; the same list is
     * given to filterAdapter, so changes show after notifyDataSetChanged, and it is passed to
     * accept with each menu action.
     */
    private ArrayList<FilterOption> filterOptions = new ArrayList<FilterOption>();
    private FilterAdapter filterAdapter;
    private TextDrawerAdapter textDrawerAdapter;

    private SlidingMenu.OnMenuItemClickListener onFilterClickListener = new SlidingMenu.OnMenuItemClickListener()
    {
        @Override
        public void OnItemClick(View view, final int select, int prev)
        {
            // select is the tapped thumbnail's position, which equals its index in imgLinks
            // because onCreateView made one thumbnail per link in order; the image loads
            // asynchronously, so the filter is laid only in onLoadingComplete.
            ImageLoader.getInstance().loadImage(activity.getFilterSet().imgLinks.get(select), new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // A running filter edit and any selected text are released first, so the new
                    // filter's edit is the only owner of the photo's touches.
                    onCancel();
                    if (textDrawerList.isTextDrawerSelected())
                    {
                        textDrawerList.unSelect();
                    }
                    filterImageWrapper.startFilterEdit(loadedImage, FragmentMain.this);
                    filterOptions.add(new FilterOption(select, 0, 0));
                    // Refreshes the filter list so the new row appears.
                    onFilterAdded();
                }
            });
        }
    };

    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener()
    {
        @Override
        public void OnItemClick(View view, int select, int prev)
        {
            // The base row has a single item, so any tap opens the add-text dialog; a new text is
            // reported back through onAddTextDrawer.
            textDrawerList.showAddDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needed for onCreateOptionsMenu to be called and the save and share items to appear in
        // the toolbar.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        activity = (MainActivity) getActivity();

        toolbar = rootView.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        FilterImageView filterImageView = rootView.findViewById(R.id.filterImageView);
        filterImageWrapper = new FilterImageWrapper(activity, new FilterImageViewWrapper(filterImageView), null);
        filterImageWrapper.setFile();

        textDrawerList = filterImageView.getTextDrawerList();
        textDrawerList.setOnAddTextDrawerListener(this);
        textDrawerAdapter = new TextDrawerAdapter(activity, textDrawerList, R.layout.pattern_menu_text, this);
        ((ListView) rootView.findViewById(R.id.listViewTexts)).setAdapter(textDrawerAdapter);

        // The adapter gets both the options list and the wrapper's FilterImages, with this
        // fragment registered as its listener, so a row's delete or tap reaches the callbacks
        // below.
        filterAdapter = new FilterAdapter(activity, R.layout.pattern_menu_filter, filterOptions, filterImageWrapper.getFilterImages(), null);
        filterAdapter.setOnVideoFilterListener(this);
        ((ListView) rootView.findViewById(R.id.listViewFilters)).setAdapter(filterAdapter);

        List<String> imgLinks = activity.getFilterSet().imgLinks;
        // Each thumbnail is a square of menu_height on both sides, and one item is made per image
        // link, so thumbs and imgLinks have equal length in the loop below.
        int size = (int) getResources().getDimension(R.dimen.menu_height);
        SlidingMenu filtersMenu = new SlidingMenu(activity, rootView.findViewById(R.id.linearLayoutFilters));
        filtersMenu.addMenuItems(R.layout.pattern_menu_item_icon_with_text, imgLinks.size(), new LinearLayout.LayoutParams(size, size));
        View[] thumbs = filtersMenu.getItemsMenu();
        for (int i = 0; i < thumbs.length; i++)
        {
            ThumbUIL.getInstance().displayImage(imgLinks.get(i), (ImageView) thumbs[i].findViewById(R.id.iv));
        }
        filtersMenu.setOnMenuItemClickListener(onFilterClickListener);

        // The base row's one item fills the row: full width and height, weight 1, centred
        // vertically.
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        baseLp.weight = 1;
        SlidingMenu slidingMenu = new SlidingMenu(activity, rootView.findViewById(R.id.linearLayout));
        slidingMenu.addMenuItems(R.layout.pattern_menu_item_text_big, 1, baseLp);
        slidingMenu.setTextViews(R.array.menu_main);
        slidingMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        // In video mode the editor controls and the photo view are hidden and the video view plays
        // getPhotoUri; the wrapper and both lists are still built above.
        if (activity.getMode() == MainActivity.MODE_VIDEO)
        {
            rootView.findViewById(R.id.llEditor).setVisibility(View.GONE);
            filterImageView.setVisibility(View.GONE);
            VideoView videoView = rootView.findViewById(R.id.filterVideoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(activity.getPhotoUri());
            videoView.start();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only share in video mode is handled here; every other item, and share in image mode,
        // goes to the wrapper with this fragment and filterOptions, and true marks the item as
        // handled either way.
        if (activity.getMode() == MainActivity.MODE_VIDEO && item.getItemId() == R.id.action_share)
        {
            Bundle args = new Bundle();
            args.putParcelable("videoUri", activity.getPhotoUri());
            activity.displayFragment(MainActivity.FRAGMENT_SHARE, args);
        }
        else
        {
            filterImageWrapper.accept(item.getItemId(), this, filterOptions, null);
        }
        return true;
    }

    /**
     * Ends the filter edit, if one runs, and frees the photo's touches.
     */
    @Override
    public void onCancel()
    {
        if (filterImageWrapper.isEditFilter())
        {
            filterImageWrapper.getSelectedFilterImage().removeDefaultOnTouchListener();
            filterImageWrapper.onCancel();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back ends a filter edit first, then a text selection, one per press; false, when neither
        // is active, leaves the press to the activity.
        if (filterImageWrapper.isEditFilter())
        {
            onCancel();
            return true;
        }
        if (textDrawerList.isTextDrawerSelected())
        {
            textDrawerList.unSelect();
            return true;
        }
        return false;
    }

    @Override
    public void onFilterDeleted(int index)
    {
        // The edit is ended before the FilterImages entry is removed, and the view is redrawn
        // afterwards through postInvalidate.
        onCancel();
        filterImageWrapper.getFilterImages().remove(index);
        filterImageWrapper.postInvalidate();
    }

    @Override
    public void onFilterAdded()
    {
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterSelected(int index)
    {
        // A selected text is released before the edit starts, so only one of the two owns the
        // photo's touches.
        if (textDrawerList.isTextDrawerSelected())
        {
            textDrawerList.unSelect();
        }
        filterImageWrapper.startFilterEdit(index, this);
    }

    @Override
    public void onAddTextDrawer()
    {
        textDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreSelect(int position, int prevPosition)
    {
        // Ends any filter edit just before a text becomes selected, the counterpart of the
        // unSelect calls made before filter edits.
        onCancel();
    }

    @Override
    public void onSelect(int position, int prevPosition)
    {
    }

    @Override
    public void onUnSelect(int prevPosition)
    {
    }

    @Override
    public void onRefresh()
    {
        textDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * The buttons of a text's row; a tap elsewhere on the row selects the text.
     */
    @Override
    public void onClick(int position, View view)
    {
        switch (view.getId())
        {
            case R.id.iv_edit:
                textDrawerList.showEditDialog(position);
                break;

            case R.id.iv_settings:
                textDrawerList.showSettingDialog(position);
                break;

            case R.id.iv_delete:
                textDrawerList.invalidate();
                break;

            default:
                // Any other view in the row, such as the row itself, selects the text at that
                // position.
                textDrawerList.setSelectedIndex(position);
                break;
        }
    }
}
