/*
 * Keeps an ordered list of TextDrawer objects painted over a parent view and tracks one selected
 * entry by index. While something is selected, touches on the parent view's own parent are turned
 * into drag, pinch-scale and two-finger rotation of that entry's matrix. Adding an entry selects
 * it. Selecting installs this list as the touch listener and unselecting removes it, so gestures
 * reach the detectors only while a drawer is selected. Dialogs add text, edit text and change
 * color and typeface. Each change calls invalidate so the parent redraws, and the
 * OnAddTextDrawerListener is told about adds, selection changes and refreshes. New text is
 * centered on the area given by setSrcWidth and setSrcHeight, so these need values before text is
 * added.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalbevia.lite.R;
import com.dalbevia.lite.tools.RotationGestureDetection;
import com.dalbevia.lite.tools.SlidingMenu;
import com.dalbevia.lite.tools.SlidingMenuColors;

import java.util.ArrayList;

public class TextDrawerList extends ArrayList<TextDrawer> implements
        SelectedObjectInterface<TextDrawer>,View.OnTouchListener {


    /**
     * Upper bound for a drawer's text scale; onScale clamps the pinch result to it.
     */
    private final float MAX_TEXT_SCALE = 8.0f;
    /**
     * showAddDialog refuses to open once size() reaches this count and shows a toast instead.
     */
    private int TEXT_DRAWER_MAX_COUNT = 10;
    private final String LOG_TAG = TextDrawerList.class.getSimpleName();
    private Context context;
    /**
     * Index of the selected drawer, or NONE; every check here treats values above NONE as a
     * selection.
     */
    private int selected = NONE;
    private View parentView;
    /**
     * Reset to true on each unSelect; otherwise only read and written through its accessors.
     */
    private boolean isFilterEditBefore = true;
    /**
     * Size of the area that initSelectedMatrix centers new text on; zero until the setters are
     * called.
     */
    private int srcWidth = 0;
    private int srcHeight =0;
    private GestureDetector gestureDetector;
    private RotationGestureDetection rotationGestureDetection;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * onRotationGestureListener is a field initializer, so it is already assigned when this body
     * passes it to the rotation detector; all three detectors are fed from onTouch.
     */
    public TextDrawerList(Context context,View parentView) {
        this.context =context;
        this.parentView = parentView;
        rotationGestureDetection = new RotationGestureDetection(onRotationGestureListener);
        gestureDetector = new GestureDetector(context,new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector( context,new ScaleListener());
    }

    public void onDraw(Canvas canvas)
    {
        // Drawn in list order, so later-added drawers paint over earlier ones.
        for(int i=0;i<size();i++) get(i).onDraw(canvas);
    }

    @Override
    public boolean add(TextDrawer object) {
        boolean result =  super.add(object);
        // The new drawer becomes the selection, which also hooks up touch handling and starts its
        // animation.
        if(result) setSelectedIndex(size()-1);
        invalidate();
        Log.d(LOG_TAG, "add   selected " + selected);

        return result;
    }

    @Override
    public void clear() {
        // Unselecting first detaches the touch listener and reports the old index through
        // onUnSelect before the entries are gone.
        unSelect();
        super.clear();
    }

    @Override
    public TextDrawer remove(int index) {
        TextDrawer remove =  super.remove(index);
        if(remove!=null) {
            // Keeps selected pointing at the same drawer: with 3 selected, removing index 1 shifts
            // it to 2; removing the selected one clears the selection; removing a later one leaves
            // it as is.
            if (selected > index) setSelectedIndex(selected - 1);
            else if (selected == index) unSelect();
        }
        Log.d("remove", "index " + index +"  selected "+selected);
        return remove;
    }

    public boolean isTextDrawerSelected()
    {
        return selected > NONE;
    }


    public boolean isFilterEditBefore() {
        return isFilterEditBefore;
    }

    public void setFilterEditBefore(boolean filterEditBefore) {
        this.isFilterEditBefore = filterEditBefore;
    }

    public void showAddDialog()
    {
        if(size()>=TEXT_DRAWER_MAX_COUNT)
        {
            Toast.makeText(context,R.string.toast_filter_limit,Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(LOG_TAG, "size= " + size());
        AlertDialog.Builder alert =new AlertDialog.Builder(context,R.style.AlertDialogCustom);
        final EditText edittext = new EditText(new ContextThemeWrapper(context,R.style.EditTextCustom),null,0);
        edittext.setTextColor(Color.WHITE);
        edittext.requestFocus();
        alert.setMessage(R.string.dialog_enter_text);
        alert.setTitle(R.string.dialog_add_text);
        alert.setView(edittext);

        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String txt = edittext.getText().toString();
                // Empty input adds nothing and leaves the selection unchanged.
                if(txt!=null&&txt.length()>0) {
                    add(new TextDrawer(parentView,txt));
                    // add has just selected the new drawer, so initSelectedMatrix positions that
                    // one.
                    initSelectedMatrix();
                    if(onAddTextDrawerListener!=null) onAddTextDrawerListener.onAddTextDrawer();
                }
             }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

             }
        });

        alert.show();
    }

    /**
     * Places the selected drawer's text using its paint's text bounds, then applies the drawer's
     * stored text scale.
     */
    private  void initSelectedMatrix()
    {
        String strText = getSelected().getText();
        Rect result = new Rect();

        float textScale = getSelected().getTextScale();
        getSelected().getPaint().getTextBounds(strText, 0, strText.length(), result);

        // Shift is half the area size minus half of the bounds' (left + width) on each axis; for
        // example, srcWidth 1000 with left 0 and width 200 gives tX = 500 - 100 = 400.
        float tX =srcWidth/2.0f - (result.left+result.width())/2.0f;
        float tY =srcHeight/2.0f -(result.top+result.height())/2.0f;

        getSelected().getMatrix().postTranslate(tX, tY);
        // The scale pivots on the area center, so the point the translate put there stays fixed.
        getSelected().getMatrix().postScale(textScale, textScale, srcWidth/2.0f, srcHeight/2.0f);

    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    /**
     * New text is applied only on OK with non-empty input, after which the view redraws and the
     * listener gets onRefresh.
     */
    public void showEditDialog(final int item)
    {
        AlertDialog.Builder alert =new AlertDialog.Builder(context,R.style.AlertDialogCustom);
        final EditText edittext = new EditText(new ContextThemeWrapper(context,R.style.EditTextCustom),null,0);
        edittext.setText(get(item).getText());
        edittext.setTextColor(Color.WHITE);
        alert.setMessage(R.string.dialog_edit_your_text);
    alert.setTitle(R.string.dialog_edit_text);
        alert.setView(edittext);

        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String txt = edittext.getText().toString();
                if(txt!=null&&txt.length()>0) {
                    get(item).setText(txt);
                   invalidate();
                    if(onAddTextDrawerListener!=null) onAddTextDrawerListener.onRefresh();
                }
            }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.show();
    }

    /**
     * Builds a color strip from TextSettings colors and a font list, each preselected from the
     * drawer's current values. Nothing changes on the drawer until OK, which applies the selected
     * color and the checked font.
     */
    public void showSettingDialog(final int item) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_textdrawer_settings,null);

        final SlidingMenuColors slidingMenuColors= new SlidingMenuColors(context,
                dialogView.findViewById(R.id.linearLayoutColors));
        int borderColor = ContextCompat.getColor(context,R.color.colorLineDark);

        ArrayList<Integer> colorList = TextSettings.getTextColorList();

        for(int i=0;i<TextSettings.TEXT_COLORS_LENGTH;i++)
            slidingMenuColors.addMenuItem(colorList.get(i),borderColor);

        // Looks the drawer's color up by value in the parsed palette; indexOf returns the first
        // matching position.
        int selectIndex =colorList.indexOf(get(item).getColor());

        slidingMenuColors.setSelected(selectIndex);


        final ArrayList<String> fontList = TextSettings.TYPEFACES_LIST;

        selectIndex = fontList.indexOf(get(item).getTypeface());
        get(item).setTypeface(context,fontList.get(selectIndex));


        final ListView listViewFonts = dialogView.findViewById(R.id.listViewFonts);
        final TextDrawerFontAdapter textDrawerFontAdapter = new TextDrawerFontAdapter(context,fontList);
        listViewFonts.setAdapter(textDrawerFontAdapter);
        // The checked position set here is what OK later reads back through
        // getCheckedItemPosition.
        listViewFonts.smoothScrollToPosition(selectIndex);
        listViewFonts.setItemChecked(selectIndex,true);

        slidingMenuColors.setOnMenuItemClickListener(new SlidingMenu.OnMenuItemClickListener() {
            @Override
            public void OnItemClick(View v, int item, int prev) {
                // Clears the old highlight before marking the tapped color, then previews it by
                // recoloring the font list.
                slidingMenuColors.unSelectSelected();
                slidingMenuColors.setSelected(item);
                textDrawerFontAdapter.setTextColor(slidingMenuColors.getSelectedColor());
            }
        });

        textDrawerFontAdapter.setOnItemViewClickListener(new TextDrawerAdapter.OnItemViewClickListener() {
            @Override
            public void onClick(int position, View v) {
                // Tapping a font row only moves the checked position; the drawer itself changes on
                // OK.
                listViewFonts.setItemChecked(position,true);
            }
        });

        alert.setView(dialogView);
        alert.setTitle(R.string.dialog_text_settings);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TextDrawer drawer = get(item);
                drawer.setColor(slidingMenuColors.getSelectedColor());
                drawer.setTypeface(context, fontList.get(listViewFonts.getCheckedItemPosition()));
                invalidate();

                }
        });

        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    @Override
    public TextDrawer getSelected() {
        // Returns null with no selection; the gesture callbacks call this without a check, since
        // onTouch feeds them only while something is selected.
        return selected > NONE ? get(selected):null;
    }

    @Override
    public void setSelectedIndex(int position) {
        // Order matters: onPreSelect runs while the old index is still current, onSelect runs
        // after the index and touch listener have changed, and then the new drawer animates. The
        // listener is called without a null check, so it has to be set before anything is
        // selected.
        int prev = selected;

        onAddTextDrawerListener.onPreSelect(position,prev);
        selected = position;
        setDefaultOnTouchListener();

        onAddTextDrawerListener.onSelect(position,prev);

        startAnimation();
    }

    @Override
    public int getSelectedIndex() {
        return selected;
    }

    @Override
    public void unSelect() {
        // Clears the selection, detaches touch handling, reports the old index and resets
        // isFilterEditBefore to true.
        int prev = selected;
        selected = NONE;
        Log.d(LOG_TAG, "unSelect");
        removeDefaultOnTouchListener();
        onAddTextDrawerListener.onUnSelect(prev);
        isFilterEditBefore =true;
    }
    /**
     * Touches are taken from parentView's parent, which has to be a View for this cast to succeed.
     */
    public void setDefaultOnTouchListener()
    {
        ((View)parentView.getParent()).setOnTouchListener(this);
    }
    public void removeDefaultOnTouchListener()
    {
        ((View)parentView.getParent()).setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returns true even with no selection, so the host view's own touch handling does not run
        // while this listener is attached.
        if (selected > NONE) {
            // Exceptions from the detectors or their callbacks are ignored, and the view is still
            // invalidated afterwards.
            try {
                gestureDetector.onTouchEvent(ev);
                // Rotation and scale detectors only see multi-pointer events; one-finger drags
                // arrive through gestureDetector's onScroll.
                if (ev.getPointerCount() > 1) {
                    rotationGestureDetection.onTouchEvent(ev);
                    scaleGestureDetector.onTouchEvent(ev);
                }
            } catch (Exception e) {
            }

            invalidate();
        }

        return true;
    }

    public void setOnAddTextDrawerListener(OnAddTextDrawerListener onAddTextDrawerListener) {
        this.onAddTextDrawerListener = onAddTextDrawerListener;
    }
    public OnAddTextDrawerListener getOnAddTextDrawerListener() {
        return onAddTextDrawerListener;
    }

    /**
     * Receives add, selection and refresh events; null until setOnAddTextDrawerListener is called.
     */
    private OnAddTextDrawerListener onAddTextDrawerListener = null;
    public interface OnAddTextDrawerListener
    {
        public void onAddTextDrawer();
        public void onPreSelect(int position,int prevPosition);
        public void onSelect(int position,int prevPosition);
        public void onUnSelect( int prevPosition);
        public void onRefresh();

    }

    public void invalidate()
    {
        parentView.invalidate();
    }
    public void startAnimation()
    {
        if (selected > NONE) { getSelected().startAnimation();  }
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the total at MAX_TEXT_SCALE and shrinks the step factor to match: scale 6
            // with factor 1.5 would give 9, so the total becomes 8 and the factor 8/6 ≈ 1.333.
            float mScaleFactor = detector.getScaleFactor();
            float textScaleOrig = getSelected().getTextScale();
            float textScaleUp = textScaleOrig*mScaleFactor;

            if(textScaleUp>MAX_TEXT_SCALE) {
                textScaleUp=MAX_TEXT_SCALE;
                mScaleFactor= MAX_TEXT_SCALE/textScaleOrig;
            }
            getSelected().setTextScale(textScaleUp);
            // The matrix takes only this step's factor, around the pinch focus, while textScale
            // holds the running total.
            getSelected().getMatrix().postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

            return true;
        }
    }
    /**
     *  Gesture Listeners
     */


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so negating them
            // moves the text with the finger.
            getSelected().getMatrix().postTranslate(-distanceX, -distanceY);
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            super.onDoubleTap(event);
            return false;
        }



        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);

        }
    }

    private SlidingMenu.OnMenuItemClickListener onMenuItemClickListener = new SlidingMenu.OnMenuItemClickListener() {
        @Override
        public void OnItemClick(View v, int item, int prev) {

    }

    };

    private RotationGestureDetection.OnRotationGestureListener onRotationGestureListener =
            new RotationGestureDetection.OnRotationGestureListener() {
                @Override
        public void OnRotation(float angle,float x,float y) {
            // Rotates the selected text's matrix by the reported angle about the given point.
            getSelected().getMatrix().postRotate(angle, x, y);
    }
            };


}
