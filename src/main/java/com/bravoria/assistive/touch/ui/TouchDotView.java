/*
 * Turns raw touches on the dot into either a drag or gestures. Every event goes to a
 * GestureDetector except moves and the up that ends a drag. When a move first passes the touch
 * slop, the detector is sent a cancel, so that press cannot also end as a tap or long press. Drag
 * positions are the dot's window position at the down plus the finger's screen offset, reported on
 * each move and again at release. onTouchEvent always returns true, so the view keeps receiving
 * the rest of each touch.
 */
package com.bravoria.assistive.touch.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravoria.assistive.touch.util.AppSettings;

/**
 * The floating dot. A drag reports the dot's new window position; taps, double taps and long
 * presses are reported as gestures, long presses only while the settings allow them.
 */
public class TouchDotView extends FrameLayout {
    private final ImageView touchDotImageView;
    private final GestureDetector gestureDetector;
    /**
     * A movement of up to this many pixels still counts as a press.
     */
    private final int touchSlop;
    private TouchDotListener listener;

    /**
     * The finger's screen position and the dot's window position captured at the down. Every drag
     * position is measured from them.
     */
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean dragging;

    public TouchDotView(Context context, AppSettings settings) {
        super(context);
        touchDotImageView = new ImageView(context);
        addView(touchDotImageView);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, gestureListener);
        // The long-press setting is read only once, when the view is constructed.
        gestureDetector.setIsLongpressEnabled(settings.isLongPressEnabled());
    }

    public ImageView getTouchDotImageView() {
        return touchDotImageView;
    }

    public void setOnTouchDotViewListener(TouchDotListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cast assumes the view was added through the WindowManager, so its params are
                // window params.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                downX = params.x;
                downY = params.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves during a drag,
                // which would shift coordinates relative to the view.
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // For example, with a slop of 16 px a move of (10, 12) measures 15.6 and is still
                // a press, while (12, 12) measures 17 and starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // A drag is no tap or long press.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging && listener != null) {
                    listener.onDrag(this, downX + dx, downY + dy);
                }
                // Moves never reach the detector. Taps need only the down and the up, and a long
                // press fires from the detector's own timer.
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        // The final position is taken from the up event itself, in the same way as
                        // each move's position.
                        listener.onDragEnd(this, downX + (int) (event.getRawX() - downRawX), downY + (int) (event.getRawY() - downRawY));
                    }
                    return true;
                }
                break;
        }
        // Downs, ups that end no drag, and cancels reach the detector here.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onSingleTap(TouchDotView.this);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return listener != null && listener.onDoubleTap();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongPress();
            }
        }
    };

    public interface TouchDotListener {
        void onDrag(View touchDot, int x, int y);

        void onDragEnd(View touchDot, int x, int y);

        void onSingleTap(View touchDot);

        void onLongPress();

        boolean onDoubleTap();
    }
}
