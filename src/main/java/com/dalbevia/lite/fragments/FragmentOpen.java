/*
 * Source-picking screen with two buttons, gallery and capture. One click listener serves both and
 * chooses the activity call by button id and by the activity's mode: image mode starts the image
 * capture or gallery intent, any other mode the video one. The toolbar title is chosen from the
 * same mode, once, when the view is created.
 */
package com.dalbevia.lite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;

public class FragmentOpen extends FragmentBase
{
    private MainActivity activity;
    private RelativeLayout rlButton_gallery, rlButton_capture;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The mode is read at each click, while the title is fixed in onViewCreated.
            if (activity.getMode() == MainActivity.MODE_IMAGE)
            {
                switch (v.getId())
                {
                    case R.id.rlButton_capture:
                        activity.startImageCaptureIntent();
                        break;

                    case R.id.rlButton_gallery:
                        activity.startImageGalleryIntent();
                        break;
                }
            }
            else
            {
                switch (v.getId())
                {
                    case R.id.rlButton_capture:
                        activity.startVideoCaptureIntent();
                        break;

                    case R.id.rlButton_gallery:
                        activity.startVideoGalleryIntent();
                        break;
                }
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
        View rootView = inflater.inflate(R.layout.fragment_open, container, false);
        // Kept for the listener and for onViewCreated, which runs after this method returns.
        activity = (MainActivity) getActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rlButton_gallery = view.findViewById(R.id.rlButton_gallery);
        rlButton_capture = view.findViewById(R.id.rlButton_capture);

        // Both buttons share one listener, which tells them apart by view id.
        rlButton_gallery.setOnClickListener(onClickListener);
        rlButton_capture.setOnClickListener(onClickListener);

        toolbar = view.findViewById(R.id.toolbar);
        // Any mode other than MODE_IMAGE gets the video title.
        if (activity.getMode() == MainActivity.MODE_IMAGE)
        {
            toolbar.setTitle(R.string.step_3);
        }
        else
        {
            toolbar.setTitle(R.string.step_3_video);
        }
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
