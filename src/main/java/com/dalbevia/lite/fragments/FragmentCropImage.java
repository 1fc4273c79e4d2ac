/*
 * Crop screen for the source bitmap: onCreateView builds the toolbar and menu, and
 * onActivityCreated then loads the activity's source bitmap into the CropImageView in none-crop
 * mode. A two-item sliding menu switches the view between none-crop (item 0) and crop (item 1),
 * and the toolbar accept icon acts on whichever item is selected. Item 0 moves on to the help or
 * main screen, and item 1 starts the crop thread. The help decision comes from
 * Application.isShowHelpFragment, which returns true at most once per run and writes to the
 * settings database.
 */
package com.dalbevia.lite.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.application.Application;
import com.dalbevia.lite.tools.SlidingMenu;
import com.dalbevia.lite.views.CropImageView;

public class FragmentCropImage extends FragmentBase
{
    private String LOG_TAG = FragmentCropImage.class.getName();

    /**
     * Hides the inherited activity field; only this private one is assigned, in onCreateView.
     */
    private MainActivity activity;
    private LinearLayout linearLayout;
    private SlidingMenu slidingMenu;

    private CropImageView cropImageView;
    private ProgressDialog progressDialog;

    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener()
    {
        @Override
        public void OnItemClick(View view, int select, int prev)
        {
            // Clears the old highlight before marking the new item, so only one item appears
            // selected.
            slidingMenu.unSelectSelected();
            slidingMenu.setSelected(select);
            switch (select)
            {
                case 0:
                    cropImageView.setNoneCropMode();
                    break;

                case 1:
                    cropImageView.setCropMode();
                    break;
            }
        }
    };

    private View.OnClickListener toolbarOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_cancel:
                    // Delegates cancel to the activity's back handling.
                    activity.onBackPressed();
                    break;

                case R.id.iv_accept:
                    accept();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_crop_image, container, false);
        activity = (MainActivity) getActivity();
        toolbar = rootView.findViewById(R.id.toolbar);

        cropImageView = rootView.findViewById(R.id.cropImageView);

        {
            // Only the accept icon of the inflated action bar gets the listener.
            View view = inflater.inflate(R.layout.action_bar_crop, null);
            view.findViewById(R.id.iv_accept).setOnClickListener(toolbarOnClickListener);
            toolbar.addView(view);
            activity.setSupportActionBar(toolbar);
        }

        progressDialog = activity.getProgressDialog();

        cropImageView.setProgressDialog(progressDialog);

        linearLayout = rootView.findViewById(R.id.linearLayout);
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        baseLp.weight = 1;

        slidingMenu = new SlidingMenu(activity, linearLayout);
        slidingMenu.addMenuItems(R.layout.pattern_menu_item_icon_with_text, 2, baseLp);
        slidingMenu.setImageViews(R.drawable.ic_crop_video_orig, R.drawable.ic_menu_crop);
        slidingMenu.setTextViews(R.array.menu_crop_image);

        slidingMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        // Starts on item 0, matching the none-crop mode set in onActivityCreated.
        slidingMenu.setSelected(0);

        return rootView;
    }

    private void accept()
    {
        Application application = (Application) activity.getApplication();
        switch (slidingMenu.getSelected())
        {
            case 0:
                // Consumes the one-time help flag: the first accept in a run may open help, later
                // ones go to the main screen.
                if (application.isShowHelpFragment())
                {
                    activity.displayFragment(MainActivity.FRAGMENT_HELP);
                }
                else
                {
                    activity.displayFragment(MainActivity.FRAGMENT_MAIN);
                }
                break;
            case 1:
                // Also consumes the help flag, passing its value to the crop thread.
                cropImageView.startCropThread(activity, application.isShowHelpFragment());
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Relies on activity from onCreateView, which the fragment lifecycle runs before this
        // callback.
        src = activity.getSrcBitmap();

        cropImageView.setImageBitmap(src);
        cropImageView.start();
        cropImageView.setNoneCropMode();
    }
}
