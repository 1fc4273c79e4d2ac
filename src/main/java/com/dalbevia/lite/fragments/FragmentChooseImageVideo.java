/*
 * Second step of the flow: two buttons share one click listener, which records image or video mode
 * on MainActivity and then shows the open screen, while the toolbar gets the step 2 title.
 */
package com.dalbevia.lite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;

/**
 * Step 2: image or video; either sets the mode and opens the open screen.
 */
public class FragmentChooseImageVideo extends FragmentBase
{

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Any view other than the video button counts as image, so each of the two registered
            // buttons maps to a mode, and the mode is set before the open screen is shown.
            activity.setMode(v.getId() == R.id.rlButton_video ? MainActivity.MODE_VIDEO : MainActivity.MODE_IMAGE);
            activity.displayFragment(MainActivity.FRAGMENT_OPEN);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_choose_image_video, container, false);
        // The activity is cast here in onCreateView, so it is already set when onViewCreated uses
        // it for the toolbar.
        activity = (MainActivity) getActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.rlButton_image).setOnClickListener(onClickListener);
        view.findViewById(R.id.rlButton_video).setOnClickListener(onClickListener);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.step_2);
        activity.setSupportActionBar(toolbar);
    }
}
