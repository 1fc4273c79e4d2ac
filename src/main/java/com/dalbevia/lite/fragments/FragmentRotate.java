/*
 * Shows a picture, lets the user turn it by 90 degrees either way from a two-item sliding menu,
 * and then hands the result to the crop screen. When the activity is created and the arguments
 * carry a "photoUri", ReadBitmapTask decodes it off the main thread with ImageTools.readBitmap,
 * stores it in src, passes it to the activity and displays it. Each rotation runs a RotateTask
 * that builds a rotated copy of src in the background and then replaces src with it, so successive
 * turns add up. The activity's shared progress dialog is shown in each task's onPreExecute and
 * dismissed in its onPostExecute. Accepting stores the current src in the activity and switches to
 * the crop fragment.
 */
package com.dalbevia.lite.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.ImageTools;
import com.dalbevia.lite.tools.SlidingMenu;

import java.lang.ref.WeakReference;

public class FragmentRotate extends FragmentBase {

    private MainActivity activity;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayout;
    private SlidingMenu slidingMenu;
    /**
     * Menu positions follow the order in which items are added in onCreateView: position 0 carries
     * the counter-clockwise icon and rotates by -90, position 1 rotates by 90, and any other
     * position does nothing.
     */
    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener() {
        public void OnItemClick(View view, int select, int prev) {
            switch (select) {
                case 0: {
                    rotate(-90);
                    break;
                }
                case 1: {
                    rotate(90);
                    break;
                }
            }
        }
    };

    /**
     * Dispatches on the clicked view's id; in onCreateView this listener is attached only to the
     * accept button.
     */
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


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_rotate, container, false);

        activity = (MainActivity) getActivity();

        toolbar = rootView.findViewById(R.id.toolbar);

        progressDialog = activity.getProgressDialog();

        // Inflated with no parent and then added to the toolbar, which supplies its layout params.
        View v = inflater.inflate(R.layout.action_bar_rotate, null);
        v.findViewById(R.id.iv_accept).setOnClickListener(toolbarOnClickListener);
        toolbar.addView(v);

        activity.setSupportActionBar(toolbar);

        imageView = rootView.findViewById(R.id.imageView);
        progressDialog = activity.getProgressDialog();

        linearLayout = rootView.findViewById(R.id.linearLayout);

        // Weight 1 on every item lets the menu entries share the strip's space equally.
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        baseLp.weight = 1;

        slidingMenu = new SlidingMenu(activity, linearLayout);

        // Two items are created, and the icons and texts that follow are applied in that same
        // order, so entry 0 is counter-clockwise and entry 1 is clockwise.
        slidingMenu.addMenuItems(R.layout.pattern_menu_item_icon_with_text, 2, baseLp);
        slidingMenu.setImageViews(
                R.drawable.ic_menu_rotate_ccw,
                R.drawable.ic_menu_rotate_cw
        );

        slidingMenu.setTextViews(R.array.menu_rotate);
        slidingMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        return rootView;
    }

    /**
     * Passes the bitmap with every rotation applied so far to the activity before switching, so
     * the crop screen starts from it.
     */
    private void accept() {
        activity.setSrcBitmap(src);
        activity.displayFragment(MainActivity.FRAGMENT_CROP_IMAGE);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = this.getArguments();

        if (bundle != null) {
            Uri uri = bundle.getParcelable("photoUri");

            if (uri != null) {
                readBitmapSrc(uri);
            }
        }

        // Reading is asynchronous, so this check only shows a bitmap that was already in src; a
        // freshly read one is shown by ReadBitmapTask.onPostExecute.
        if (src != null) imageView.setImageBitmap(src);
    }

    /**
     * Each call starts a new task that rotates whatever src holds when its background work runs.
     * For example, two clockwise taps that finish in turn give 180 degrees.
     */
    public void rotate(int degree) {
        RotateTask rotateTask = new RotateTask(imageView);
        rotateTask.execute(degree);
    }

    class ReadBitmapTask extends AsyncTask<Uri, String, Bitmap> {
        private ImageView imageView;

        public ReadBitmapTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getResources().getString(R.string.progress_reading));
            progressDialog.show();
        }

        /**
         * Runs on the main thread: it stores the decoded bitmap locally and in the activity, then
         * shows it on the view given to the constructor.
         */
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            src = s;
            activity.setSrcBitmap(src);
            imageView.setImageBitmap(src);
            ImageTools.freeMemory();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Only the first Uri passed to execute is read.
            return ImageTools.readBitmap(activity, params[0]);
        }

    }

    private void readBitmapSrc(Uri uri) {
        ReadBitmapTask readBitmapTask = new ReadBitmapTask(imageView);
        readBitmapTask.execute(uri);
    }

    public class RotateTask extends AsyncTask<Integer, Void, Bitmap> {
        private WeakReference<Bitmap> rotateBitmap;
        /**
         * The target view is held weakly, so a pending task does not keep it alive.
         */
        private WeakReference<ImageView> imgInputView;

        public RotateTask(ImageView imgInputView) {
            this.imgInputView = new WeakReference<ImageView>(imgInputView);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.progress_rotating));
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... angle) {
            Matrix matrix = new Matrix();
            // A positive angle turns the picture clockwise on screen and -90 turns it
            // counter-clockwise.
            matrix.postRotate(angle[0]);

            // Produces a new bitmap from the whole source with the matrix applied and filtering
            // on. A 90-degree turn swaps the sides, so a 400x300 source gives 300x400.
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            rotateBitmap = new WeakReference<Bitmap>(rotated);

            return rotated;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Replacing src makes the next rotation build on this result.
            src = result;
            imgInputView.get().setImageBitmap(src);
            progressDialog.dismiss();
            ImageTools.freeMemory();
        }
    }

    public Bitmap getBitmapSrc() {
        return src;
    }

    public void setBitmapSrc(Bitmap src) {
        this.src = src;
    }
}
