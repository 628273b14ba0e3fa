/*
 * Gives a pressable RelativeLayout visible press feedback. It listens to its own touches and, on
 * each event, walks its direct children, tinting the drawable of every ImageView on press and
 * clearing the tint on release or cancel.
 */
package com.misatra.metaldetector;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that lightens the drawables of its ImageView children while it is pressed.
 */
public class HImageViewParentRelative extends RelativeLayout implements View.OnTouchListener {

    public HImageViewParentRelative(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    /**
     * Both constructors register the layout as its own touch listener. The attribute-set
     * constructor is the one used when the layout is inflated from XML.
     */
    public HImageViewParentRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof ImageView)) continue;
            ImageView img = (ImageView) getChildAt(i);
            // Other actions, such as ACTION_MOVE, leave the filter unchanged, so the tint holds
            // while the finger moves.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    img.getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
                    img.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    img.getDrawable().clearColorFilter();
                    img.invalidate();
                    break;
            }
        }
        // Returning false leaves the event to normal handling, so clicks still fire.
        return false;
    }
}
