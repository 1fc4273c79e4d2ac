/*
 * Base fragment holding the state the screens share: source and result bitmaps, the host activity,
 * toolbar, image view and an enable flag, plus a back-press callback interface whose method
 * answers with a boolean.
 */
package com.dalbevia.lite.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.dalbevia.lite.activity.MainActivity;

public class FragmentBase extends Fragment
{
    protected Bitmap src;
    protected Bitmap dst;
    protected MainActivity activity;
    protected Toolbar toolbar;
    protected ImageView imageView;

    protected boolean enable = true;

    public Bitmap getBitmapSrc()
    {
        return src;
    }

    public Bitmap getBitmapDst()
    {
        return dst;
    }

    public void setBitmapSrc(Bitmap src)
    {
        this.src = src;
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public interface OnBackPressedListener
    {
        boolean onBackPressed();
    }
}
