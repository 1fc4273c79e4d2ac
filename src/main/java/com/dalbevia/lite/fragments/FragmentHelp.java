/*
 * Two-page help screen shown in a ViewPager. Tapping the single sliding-menu item or the toolbar
 * accept icon calls nextTip, which goes from page 0 to page 1 and from page 1 to the main
 * fragment. A page change listener swaps the menu caption, so page 0 shows the menu_help_next text
 * and page 1 the menu_help text. The inner Adapter supplies the two page layouts and keeps no
 * saved state.
 */
package com.dalbevia.lite.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.SlidingMenu;

public class FragmentHelp extends FragmentBase
{
    /**
     * Hides the inherited activity field; assigned in onCreateView and used by nextTip.
     */
    private MainActivity activity;

    private ProgressDialog progressDialog;
    private ViewPager viewPager;

    private LinearLayout linearLayout;
    private SlidingMenu slidingMenu;

    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener()
    {
        @Override
        public void OnItemClick(View view, int select, int prev)
        {
            // Ignores which item was clicked, since the menu has only one.
            nextTip();
        }
    };

    private View.OnClickListener toolbarOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            nextTip();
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

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        activity = (MainActivity) getActivity();

        toolbar = rootView.findViewById(R.id.toolbar);

        progressDialog = activity.getProgressDialog();
        {
            // Reuses the crop action bar layout; only its accept icon is wired, here to advance
            // the tips.
            View view = inflater.inflate(R.layout.action_bar_crop, null);
            view.findViewById(R.id.iv_accept).setOnClickListener(toolbarOnClickListener);
            toolbar.addView(view);
            activity.setSupportActionBar(toolbar);
        }

        progressDialog = activity.getProgressDialog();

        linearLayout = rootView.findViewById(R.id.linearLayout);
        LinearLayout.LayoutParams baseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLp.gravity = Gravity.CENTER_VERTICAL;
        baseLp.weight = 1;
        slidingMenu = new SlidingMenu(activity, linearLayout);
        // One big text item filling the row (weight 1), captioned for page 0.
        slidingMenu.addMenuItems(R.layout.pattern_menu_item_text_big, 1, baseLp);
        slidingMenu.setTextViews(R.array.menu_help_next);
        slidingMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(new Adapter(activity));
        // The listener is added after this call, so the page 0 caption comes from the setTextViews
        // call above, not from onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Any page other than 0, that is page 1, gets the final caption.
                if (position == 0)
                {
                    slidingMenu.setTextViews(R.array.menu_help_next);
                }
                else
                {
                    slidingMenu.setTextViews(R.array.menu_help);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        return rootView;
    }

    private void nextTip()
    {
        // Reads the pager position at click time, so a swipe followed by a tap still moves on from
        // the page shown.
        int n = viewPager.getCurrentItem();
        if (n == 0)
        {
            viewPager.setCurrentItem(1);
        }
        else
        {
            // From the last page, leaves help for the main fragment.
            activity.displayFragment(MainActivity.FRAGMENT_MAIN, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setBitmapSrc(Bitmap src)
    {
        this.src = src;
    }

    /**
     * Pages are keyed by their root views: instantiateItem returns the inflated layout itself, so
     * isViewFromObject only compares it with the given view.
     */
    private class Adapter extends PagerAdapter
    {
        private LayoutInflater inflater;
        private Context context;

        Adapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // Fixed count; nextTip and onPageSelected expect only pages 0 and 1.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            View imageLayout;
            if (position == 0)
            {
                imageLayout = inflater.inflate(R.layout.help_view_1, view, false);
            }
            else
            {
                imageLayout = inflater.inflate(R.layout.help_view_2, view, false);
            }
            assert imageLayout != null;
            // Adds the page into the pager container; destroyItem removes that same view when the
            // pager drops it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No state is saved, and restoreState ignores what it receives.
            return null;
        }
    }
}
