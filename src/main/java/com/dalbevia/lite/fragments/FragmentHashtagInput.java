/*
 * First step of the flow: one listener serves four buttons, each a different way of getting a
 * filter set from MainActivity. Only the built-in choice moves on to the open screen from here;
 * the other three only start a lookup, a QR scan or a Wi-Fi search in MainActivity.
 */
package com.dalbevia.lite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;

/**
 * Step 1: a code is typed and looked up, read from a QR code, found in nearby Wi-Fi names, or the
 * built-in filter set is taken.
 */
public class FragmentHashtagInput extends FragmentBase
{
    /**
     * Bound in onViewCreated and read by the search branch, so the listener relies on the view
     * having been created.
     */
    private EditText etCode;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.rlButton_search:
                    // The field is read at click time and passed through MainActivity.getClearCode
                    // before the lookup starts.
                    activity.startHtmlReaderTask(MainActivity.getClearCode(etCode.getText().toString()));
                    break;

                case R.id.rlButton_qr:
                    activity.startScanQR();
                    break;

                case R.id.rlButton_wifi:
                    activity.scanWifi();
                    break;

                case R.id.rlButton_builtin:
                    // The built-in set is installed before the open screen is shown, so that
                    // screen finds a filter set in place.
                    activity.setBuiltInFilterSet();
                    activity.displayFragment(MainActivity.FRAGMENT_OPEN);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_hashtag_input, container, false);
        activity = (MainActivity) getActivity();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        etCode = view.findViewById(R.id.etCode);

        view.findViewById(R.id.rlButton_search).setOnClickListener(onClickListener);
        view.findViewById(R.id.rlButton_qr).setOnClickListener(onClickListener);
        view.findViewById(R.id.rlButton_wifi).setOnClickListener(onClickListener);
        view.findViewById(R.id.rlButton_builtin).setOnClickListener(onClickListener);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.step_1);
        activity.setSupportActionBar(toolbar);
    }
}
