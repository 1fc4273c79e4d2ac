/*
 * Final sharing screen for either an image or a video, chosen by the activity's mode, with a list
 * of hashtags the user can pick or add. Tags from the activity's filter set are listed and
 * preselected; clicking a checkbox adds or removes its text in listSelectedTags, and a dialog adds
 * new "#"-prefixed tags. The share menu item and the accept button both call accept, which joins
 * the selected tags with spaces, copies them to the clipboard when there are any, and asks the
 * activity to share the image or the video Uri. In video mode the image view sits over the video
 * as a play/pause toggle.
 */
package com.dalbevia.lite.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.SlidingMenu;
import com.dalbevia.lite.tools.SlidingMenuTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCompletionListener so that it can register itself on the VideoView in video mode.
 */
public class FragmentShare extends FragmentBase implements MediaPlayer.OnCompletionListener {

    private ProgressDialog progressDialog;
    private SlidingMenu slidingMenu;
    private SlidingMenuTags slidingMenuTags;
    private LinearLayout linearLayout, linearLayoutTags;
    private RelativeLayout relativeLayoutHelp, relativeLayoutTags;
    private VideoView videoView;
    /**
     * Stays null in image mode, or when the arguments lack "videoUri"; accept passes it to
     * shareVideo unchanged.
     */
    private Uri videoUri = null;
    /**
     * Tag texts in the order they were selected; remove drops only the first matching entry.
     */
    private List<String> listSelectedTags;
    private MainActivity.FilterSet filterSet;

    /**
     * Also called with null from the tag handlers, which works because the view argument is never
     * read.
     */
    private View.OnClickListener onClickListenerHelp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (relativeLayoutHelp.getVisibility() == View.VISIBLE) {
                relativeLayoutHelp.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener onClickListenerAddTags = new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(v.getId());
        }
    };

    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener() {
        public void OnItemClick(View view, int select, int prev) {
            accept();
        }
    };

    /**
     * The clicked view is cast to CheckBox, so every tag item must be one. Its checked state
     * decides whether the tag text is added to or removed from the selection, and any tag click
     * also hides the help overlay.
     */
    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListenerTags = new SlidingMenu.OnMenuItemClickListener() {
        public void OnItemClick(View view, int select, int prev) {
            CheckBox checkBox = (CheckBox) view;
            boolean checked = checkBox.isChecked();

            if (checked) {
                listSelectedTags.add(checkBox.getText().toString());
            } else {
                listSelectedTags.remove(checkBox.getText().toString());
            }
            onClickListenerHelp.onClick(null);
        }
    };

    private View.OnClickListener toolbarOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    activity.onBackPressed();
                    break;
                case R.id.iv_accept:
                    accept();
                    break;
            }
        }
    };

    /**
     * Set on the image view that overlays the video, so a tap pauses running playback or resumes
     * paused playback.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (videoView.isPlaying())
                stopVideo();
            else
                playVideo();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView;

        activity = (MainActivity) getActivity();

        // The layout depends on the mode, and videoView is looked up only in the video layout, so
        // it stays null in image mode.
        if (activity.getMode() == MainActivity.MODE_IMAGE) {
            rootView = inflater.inflate(R.layout.fragment_share, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_share_video, container, false);
            videoView = rootView.findViewById(R.id.filterVideoView);
        }

        // A fresh empty list each time the view is created; onActivityCreated then fills it from
        // the filter set.
        listSelectedTags = new ArrayList<String>();

        toolbar = rootView.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        progressDialog = activity.getProgressDialog();

        toolbar.setTitle("");
        View v = inflater.inflate(R.layout.action_bar_acceptback, null);
        v.findViewById(R.id.iv_accept).setOnClickListener(toolbarOnClickListener);
        v.findViewById(R.id.iv_cancel).setOnClickListener(toolbarOnClickListener);
        toolbar.addView(v);

        imageView = rootView.findViewById(R.id.imageView);

        ImageView ivTags = rootView.findViewById(R.id.ivTags);
        ivTags.setOnClickListener(onClickListenerAddTags);

        relativeLayoutHelp = rootView.findViewById(R.id.relativeLayoutHelp);
        relativeLayoutHelp.setOnClickListener(onClickListenerHelp);

        relativeLayoutTags = rootView.findViewById(R.id.relativeLayoutTags);

        linearLayoutTags = rootView.findViewById(R.id.linearLayoutTags);

        // The tag strip starts with a text placeholder taken from the empty-view string.
        slidingMenuTags = new SlidingMenuTags(activity, linearLayoutTags);
        slidingMenuTags.addEmptyView(R.layout.pattern_menu_item_text, R.string.fragment_tags_empty_view_tags);
        slidingMenuTags.setOnMenuItemClickListener(onMenuItemClickListenerTags);

        linearLayout = rootView.findViewById(R.id.linearLayout);
        slidingMenu = new SlidingMenu(activity, linearLayout);

        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        baseLp.weight = 1;

        slidingMenu = new SlidingMenu(activity, linearLayout);
        slidingMenu.addMenuItems(R.layout.pattern_menu_item_icon_with_text, 1, baseLp);
        slidingMenu.setImageViews(R.drawable.ic_action_share);
        slidingMenu.setTextViews(R.array.menu_share);
        slidingMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        return rootView;
    }

    /**
     * Every selected tag is followed by a space, so ["#sun", "#sea"] gives "#sun #sea ". An empty
     * selection leaves "", so nothing is copied to the clipboard and null is passed as the text.
     */
    private void accept() {
        String tags = "";
        for (int i = 0; i < listSelectedTags.size(); i++) {
            tags += listSelectedTags.get(i) + " ";
        }
        if (activity.getMode() == MainActivity.MODE_IMAGE) {
            if (tags.length() > 0) {
                activity.copyTextToClipboard(tags);
                activity.shareImage(tags);
            } else {
                activity.shareImage(null);
            }
        } else {
            if (tags.length() > 0) {
                activity.copyTextToClipboard(tags);
                activity.shareVideo(tags, videoUri);

            } else {
                activity.shareVideo(null, videoUri);
            }
        }
    }

    /**
     * Only R.id.ivTags gets a message and a title; for any other id the dialog is bare, and OK
     * merely hides the help overlay when text was entered.
     */
    public void showDialog(final int viewId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);

        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.EditTextCustom);
        final EditText edittext = new EditText(wrapper, null, 0);
        edittext.setTextColor(Color.WHITE);

        switch (viewId) {
            case R.id.ivTags: {
                alert.setMessage(R.string.fragment_tags_dialog_tag);
                alert.setTitle(R.string.fragment_tags_empty_view_tags);
                break;
            }
        }

        alert.setView(edittext);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = edittext.getText().toString();
                // Empty input is ignored, so no tag is added and the help overlay stays.
                if (value != null && value.length() > 0) {
                    switch (viewId) {
                        case R.id.ivTags: {
                            // For example, "beach" becomes "#beach", while "#beach" is kept as it
                            // is.
                            if (!value.startsWith("#")) value = "#" + value;
                            // The new tag is preselected only when getListTags does not already
                            // contain it, but the item is inserted at the top in both cases.
                            if (!slidingMenuTags.getListTags().contains(value)) listSelectedTags.add(value);
                            slidingMenuTags.addMenuItemFirst(R.layout.pattern_menu_item_checkbox_with_text, value);
                            break;
                        }
                    }
                    onClickListenerHelp.onClick(null);
                }
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Image mode shows src directly. Video mode reads "videoUri" from the arguments, starts
        // playback at once and wires up the overlay toggle.
        if (activity.getMode() == MainActivity.MODE_IMAGE) {
            imageView.setImageBitmap(src);
        } else {
            final Bundle bundle = this.getArguments();

            if (bundle != null) {
                Uri videoUri = bundle.getParcelable("videoUri");

                if (videoUri != null) {
                    this.videoUri = videoUri;
                    videoView.setVideoURI(videoUri);
                    videoView.setOnCompletionListener(this);
                    playVideo();
                    imageView.setOnClickListener(videoClickListener);
                }
            }
        }

        filterSet = activity.getFilterSet();

        // Preset tags are both listed and preselected, and the help overlay is shown. With no
        // tags, the tag area is hidden but keeps its space, because INVISIBLE is used rather than
        // GONE.
        if (filterSet.tags.size() > 0) {
            for (int i = 0; i < filterSet.tags.size(); i++) {
                slidingMenuTags.addMenuItem(R.layout.pattern_menu_item_checkbox_with_text, filterSet.tags.get(i));
                listSelectedTags.add(filterSet.tags.get(i));
            }
            relativeLayoutHelp.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutTags.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The overlay shows the action a tap will take: the pause icon while the video plays and the
     * play icon while it is paused.
     */
    private void playVideo() {
        imageView.setImageResource(R.drawable.ic_action_pause_over_video);
        videoView.start();
    }

    private void stopVideo() {
        imageView.setImageResource(R.drawable.ic_action_play_over_video);
        videoView.pause();
    }

    /**
     * When the video ends, the overlay goes back to the play icon and the player is paused.
     */
    public void onCompletion(MediaPlayer mp) {
        stopVideo();
    }

    /**
     * Restarts playback on every resume in video mode, including the first resume after
     * onActivityCreated has already started it.
     */
    public void onResume() {
        super.onResume();
        if (activity.getMode() == MainActivity.MODE_VIDEO)
            playVideo();
    }
}
