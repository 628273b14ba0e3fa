/*
 * Image view that tints itself while pressed. It registers itself as its own touch listener, lays
 * a half-transparent white filter over its drawable on press, and removes the filter on release or
 * cancel.
 */
package com.misatra.metaldetector;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HImageView extends ImageView implements View.OnTouchListener {

    public HImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            // 0x80ffffff is white at about half alpha, and SRC_ATOP draws it only over the
            // drawable's opaque pixels, which lightens the image.
            case MotionEvent.ACTION_DOWN:{
                ((HImageView)v).getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                ((HImageView)v).getDrawable().clearColorFilter();
                v.invalidate();
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
