/*
 * A ViewPager that can lock swiping and that chooses whether to take a gesture from how far the
 * finger moved since ACTION_DOWN. Leftward drift past 20 px or rightward past 200 px makes it
 * intercept and post ViewPagerInterceptTouchEventBus(true) on the default EventBus. On ACTION_UP,
 * a vertical drift outside [0, 20) makes it claim the event and post the event with false. The
 * four coordinate fields carry this state between the events of a gesture.
 */
package com.bravimex.folio.view.UIFullScreen;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravimex.folio.eventbus.ViewPagerInterceptTouchEventBus;
import com.telmera.wikotracking.TrackingUtils;

import org.greenrobot.eventbus.EventBus;

public class FolioViewPager extends ViewPager {

    public static final String TAG = "FolioViewPager" ;

    /**
     * mLastX and mLastY hold the ACTION_DOWN point; the diffs hold the latest ACTION_MOVE offset
     * and keep their values into later gestures until overwritten.
     */
    private float mLastY = 0f;
    private float mLastX = 0f;
    private float mYDiff = 0f;
    private float mXDiff = 0f;

    private boolean mPreventSwipe = false;

    public FolioViewPager(Context context) {
        this(context, null);
    }

    public FolioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, returning false reports the event as unhandled, so the pager never
        // scrolls.
        if (mPreventSwipe) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if ( ev!=null && !mPreventSwipe ) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ev.getPointerCount() >= 1) {
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                    return super.onInterceptTouchEvent(ev);
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Resolves the index of the first pointer's id so the coordinates come from
                    // that finger.
                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, MotionEventCompat.getPointerId(ev, 0));
                    if (ev.getPointerCount() >= 1) {
                        float y = MotionEventCompat.getY(ev, pointerIndex);
                        float x = MotionEventCompat.getX(ev, pointerIndex);
                        mYDiff = y - mLastY ;
                        mXDiff = x - mLastX ;
                    }
                    // Down at x=300 and a move to 270 gives -30, so the gesture is taken; a move
                    // to 450 gives 150 and is not. Resetting mLastX to 0 turns the next diff into
                    // the raw x, so a following move at 260 gives 260 > 200 and is taken again.
                    if (this.mXDiff < -20 || this.mXDiff > 200f) {
                        mLastX = 0f ;
                        EventBus.getDefault().post(new ViewPagerInterceptTouchEventBus(true));
                        return true ;
                    }
                }

                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    // Down at y=500 with the last move at y=510 gives 10, so the event goes to the
                    // pager; a last move at 480 gives -20, so the up is claimed and mYDiff is
                    // cleared. A tap with no move reuses the previous mYDiff.
                    if (this.mYDiff >= 0f && this.mYDiff < 20f) {
                        return super.onInterceptTouchEvent(ev) ;
                    } else {
                        EventBus.getDefault().post(new ViewPagerInterceptTouchEventBus(false));
                        this.mYDiff = 0f;
                        return true;
                    }

                }
                // Other actions, such as cancel or extra pointers, use the default ViewPager
                // decision.
                return super.onInterceptTouchEvent(ev);
            }
            // A null event or a locked pager never intercepts, leaving touches to the children.
            return false;
        } catch (Exception e) {
            // Errors from pointer lookup are logged and the event is left to the children instead
            // of crashing the touch dispatch.
            TrackingUtils.getInstance().logException(e);
            return false;
        }
    }


    /**
     * Set whether swiping is prevented
     *
     * @param mPreventSwipe
     */
    public void setPreventSwipe(boolean mPreventSwipe) {
        this.mPreventSwipe = mPreventSwipe;
    }
}
