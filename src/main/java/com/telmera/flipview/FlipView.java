/*
 * Shows pages from a ListAdapter, keeping a page attached as a child only while it is visible: the
 * current page and, during a turn, the target page. Views are taken from, and returned to, a spare
 * pool that holds one view per view type. A turn is described by mTargetPage, mProgress and
 * mTopFlap. Drags set these directly from the finger offset, while smoothFlip and release animate
 * mProgress; endFlip then makes the target current and posts the flip event. dispatchDraw replaces
 * normal child drawing while a turn or rubber-band stretch is visible, drawing each half with a
 * perspective matrix. New flips, touches and adapter changes first end any running animation,
 * which jumps it to its end value.
 */
package com.telmera.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows one adapter page at a time and turns between pages like a split-flap tile: the page is cut
 * at its horizontal middle and one half turns over that line. Going to a higher page lifts the
 * bottom half, going to a lower page drops the top half. The shown pages are real children.
 */
public class FlipView extends FrameLayout {
    /**
     * Length in ms of a full turn. A released drag runs only for the unfinished share of it.
     */
    private static final int FLIP_DURATION = 400;
    /**
     * Length in ms of the rubber band returning to rest.
     */
    private static final int SPRING_DURATION = 250;
    // Eye distance in view heights, for the perspective of a turning half.
    private static final float CAMERA_DISTANCE = 3f;

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, int id, long itemId);
    }

    public interface OnClickFlipListener {
        void onClickedPage(FlipView v, int page);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Attached page views by page index, and one spare view per adapter view type.
    private final SparseArray<View> mPages = new SparseArray<>();
    private final SparseArray<View> mRecycled = new SparseArray<>();
    private final Matrix mMatrix = new Matrix();
    private final Paint mShadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private ListAdapter mAdapter;
    private int mPageCount;
    /**
     * Stays -1 until an adapter with pages is loaded, and becomes -1 again when a reload finds no
     * pages.
     */
    private int mCurrentPage = -1;
    /**
     * Holds -1 when no turn is in progress. Otherwise that page's view is attached alongside the
     * current one.
     */
    private int mTargetPage = -1;
    // 0 shows the current page, 1 the target page.
    private float mProgress;
    // true: the top half falls (split-flap style); false: the bottom half rises.
    private boolean mTopFlap;
    /**
     * Signed drag distance in px, kept within plus or minus the view height.
     */
    private float mDragOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mTouchEnabled = true;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    private OverFlipMode mOverFlipMode;
    private OverFlipper mOverFlipper;
    private OnFlipListener mOnFlipListener;
    private OnClickFlipListener mOnClickFlipListener;

    /**
     * Every data change reloads from scratch, so notifyDataSetChanged drops both attached pages
     * and ends any turn in progress.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadPages();
        }

        @Override
        public void onInvalidated() {
            reloadPages();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mShadePaint.setColor(Color.BLACK);
    }

    public void setAdapter(ListAdapter adapter) {
        // Ended first, so a running flip finishes against the old adapter's view types before its
        // pages are thrown away.
        endAnimation();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // Views from the old adapter are neither reused nor kept as spares.
        removeAllViews();
        mPages.clear();
        mRecycled.clear();
        mDragOffset = 0;
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        // A new adapter starts on page 0 without a flip event.
        mCurrentPage = 0;
        reloadPages();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setOnTouchEnable(boolean enable) {
        mTouchEnabled = enable;
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        mOverFlipMode = overFlipMode;
        mOverFlipper = OverFlipperFactory.create(this, overFlipMode);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        mOnFlipListener = onFlipListener;
    }

    public void setOnClickFlipListener(OnClickFlipListener onClickFlipListener) {
        mOnClickFlipListener = onClickFlipListener;
    }

    /** Jumps to the page without animation; the flip event still comes later, posted. */
    public void flipTo(int page) {
        endAnimation();
        // Out-of-range pages and the current page are ignored, and no event is posted for them.
        if (page < 0 || page >= mPageCount || page == mCurrentPage) return;
        // Releases any target page that a drag left attached before the current page is swapped.
        setFlip(-1, 0, false);
        releasePage(mCurrentPage);
        mCurrentPage = page;
        obtainPage(page);
        invalidate();
        notifyFlipped();
    }

    public void smoothFlipTo(int page) {
        // Example: from page 2, smoothFlipTo(0) drops the top half and smoothFlipTo(3) lifts the
        // bottom half.
        smoothFlip(page, FLIP_DURATION, page < mCurrentPage);
    }

    /** Animated flip of the given duration in ms, in page order. */
    public void smoothFlipOpenPanel(int page, int duration) {
        smoothFlip(page, duration, page < mCurrentPage);
    }

    /** Animated flip of the given duration in ms, turning against page order (back to the start). */
    public void smoothFlipBackOpenPanel(int page, int duration) {
        // Example: from page 3, smoothFlipBackOpenPanel(0, d) lifts the bottom half, as a forward
        // flip would.
        smoothFlip(page, duration, page > mCurrentPage);
    }

    private void smoothFlip(int page, int duration, boolean topFlap) {
        endAnimation();
        if (page < 0 || page >= mPageCount || page == mCurrentPage) return;
        // Attaches the target at progress 0, so the first frame still shows only the current page.
        setFlip(page, 0, topFlap);
        animateFlip(1, duration);
    }

    private void reloadPages() {
        endAnimation();
        // Every attached page, current or target, goes back to the spare pool so that getView can
        // rebind it.
        while (mPages.size() > 0) {
            releasePage(mPages.keyAt(0));
        }
        mPageCount = mAdapter.getCount();
        // Clamps into the new range. With 3 pages, a current page of 5 becomes 2; with 0 pages it
        // becomes -1 and nothing is attached, and a later reload that has pages starts again at 0.
        mCurrentPage = Math.min(Math.max(mCurrentPage, 0), mPageCount - 1);
        if (mCurrentPage >= 0) {
            obtainPage(mCurrentPage);
        }
    }

    private View obtainPage(int page) {
        View view = mPages.get(page);
        if (view == null) {
            // Takes at most one spare of this page's view type and removes it from the pool before
            // handing it to the adapter.
            int type = mAdapter.getItemViewType(page);
            View convertView = mRecycled.get(type);
            mRecycled.remove(type);
            view = mAdapter.getView(page, convertView, this);
            mPages.put(page, view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private void releasePage(int page) {
        View view = mPages.get(page);
        if (view == null) return;
        mPages.remove(page);
        removeView(view);
        // Kept as the spare for its view type, replacing any earlier spare of the same type.
        mRecycled.put(mAdapter.getItemViewType(page), view);
    }

    private void setFlip(int target, float progress, boolean topFlap) {
        // Views are swapped only when the target changes, so repeated drag frames toward the same
        // page only move the progress.
        if (target != mTargetPage) {
            if (mTargetPage >= 0) {
                releasePage(mTargetPage);
            }
            if (target >= 0) {
                obtainPage(target);
            }
            mTargetPage = target;
        }
        mProgress = progress;
        mTopFlap = topFlap;
        invalidate();
    }

    private void animateFlip(final float to, long duration) {
        // Starts from the present progress, so a released drag carries on from where the finger
        // left it.
        mAnimator = ValueAnimator.ofFloat(mProgress, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                // Reaching 1 completes the turn. Animating back to 0 abandons it and keeps the
                // current page.
                endFlip(to == 1);
            }
        });
        mAnimator.start();
    }

    private void endFlip(boolean done) {
        // Releases the page that is no longer shown: the old current page when the turn is done,
        // otherwise the target. Example: current 1, target 2, done; current becomes 2 and page 1
        // is released.
        int old = done ? mCurrentPage : mTargetPage;
        if (done) {
            mCurrentPage = mTargetPage;
        }
        mTargetPage = -1;
        mProgress = 0;
        releasePage(old);
        invalidate();
        if (done) {
            notifyFlipped();
        }
    }

    private void endAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final value and calls onAnimationEnd at once, so the pending
            // endFlip or spring-back finish runs before the caller goes on.
            mAnimator.end();
        }
    }

    // Posted, never delivered inside flipTo/smoothFlipTo: callers change their state right after
    // those calls and expect the event afterwards. id is the page view's id, itemId the adapter's item id.
    private void notifyFlipped() {
        // Page, view id and item id are captured now, while the listener is read only when the
        // posted runnable runs.
        final int page = mCurrentPage;
        final int id = mPages.get(page).getId();
        final long itemId = mAdapter.getItemId(page);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnFlipListener != null) {
                    mOnFlipListener.onFlippedToPage(FlipView.this, page, id, itemId);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mPageCount == 0) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging
                && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
            startDrag(ev.getY());
        }
        // Returning mDragging lets children keep taps; the gesture is taken only once a vertical
        // move passes the touch slop.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taps reach the click listener even when dragging is disabled.
        if (mPageCount == 0 || (!mTouchEnabled && mOnClickFlipListener == null)) return false;
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop starts a drag only while touch is enabled. Otherwise the
                // gesture can still end as a tap.
                mVelocityTracker.addMovement(ev);
                if (!mDragging && mTouchEnabled && Math.abs(y - mDownY) > mTouchSlop) {
                    startDrag(y);
                }
                if (mDragging) {
                    // A finger moving up gives a positive delta, which pulls toward the next page.
                    dragBy(mLastY - y);
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(ev);
                // A unit of 1000 gives px per second. The sign is inverted below so that an upward
                // fling counts as positive, matching dragBy.
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mDragging) {
                    release(-mVelocityTracker.getYVelocity());
                } else if (Math.abs(y - mDownY) <= mTouchSlop) {
                    performClick();
                }
                touchEnd();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag passes no velocity, so it settles by the half-way rule.
                    release(0);
                }
                touchEnd();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mOnClickFlipListener != null) {
            mOnClickFlipListener.onClickedPage(this, mCurrentPage);
        }
        return true;
    }

    private void touchDown(MotionEvent ev) {
        // Touching during an animation finishes it immediately, so the drag starts from a settled
        // page.
        endAnimation();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
        mDownY = mLastY = ev.getY();
        mDragging = false;
    }

    private void touchEnd() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void startDrag(float y) {
        mDragging = true;
        // The drag is measured from where the slop was passed, so the first slop pixels do not
        // turn the page.
        mLastY = y;
        if (getParent() != null) {
            // Keeps the parent from intercepting the rest of this gesture once the drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    // delta > 0 moves toward the next page (finger going up). A full page is one view height.
    private void dragBy(float delta) {
        int height = getHeight();
        // While a stretch from an earlier overshoot is pending, movement goes to the over-flipper
        // first and its return value becomes the delta. Pages turn again only once the stretch is
        // back to zero.
        if (mOverFlipper != null && mOverFlipper.getTotalOverFlip() != 0) {
            delta = mOverFlipper.calculate(delta, getWidth(), height);
            invalidate();
            if (mOverFlipper.getTotalOverFlip() != 0) return;
            mOverFlipper.overFlipEnded();
        }
        float offset = mDragOffset + delta;
        // The sign of the offset picks the neighbour. When the offset crosses zero, setFlip swaps
        // the attached target to the other side.
        int target = offset > 0 ? mCurrentPage + 1 : mCurrentPage - 1;
        if (offset != 0 && (target < 0 || target >= mPageCount)) {
            // Past the first or last page the drag stretches the over-flip instead.
            if (mOverFlipper != null) {
                mOverFlipper.calculate(offset, getWidth(), height);
            }
            offset = 0;
        }
        // Example: height 200, page 1 of 3, offset 50 gives target 2, progress 0.25 and a rising
        // bottom half. An offset of -250 clamps to -200, giving target 0, progress 1 and the top
        // half down.
        mDragOffset = Math.max(-height, Math.min(height, offset));
        setFlip(mDragOffset == 0 ? -1 : target, height == 0 ? 0 : Math.abs(mDragOffset) / height, mDragOffset < 0);
    }

    // velocity in px/s toward the next page. A fling decides; otherwise the half-way point does.
    private void release(float velocity) {
        mDragOffset = 0;
        if (mOverFlipper != null && mOverFlipper.getTotalOverFlip() != 0) {
            springBack();
        } else if (mTargetPage >= 0) {
            boolean forward = mTargetPage > mCurrentPage;
            // A fling faster than the minimum completes the turn if it points the same way, and
            // abandons it otherwise. A slow release completes only past half way.
            boolean settle = Math.abs(velocity) > mMinFlingVelocity ? (velocity > 0) == forward : mProgress > .5f;
            float to = settle ? 1 : 0;
            // The duration is the unfinished share of FLIP_DURATION: settling from progress 0.7
            // takes 120 ms, while falling back from 0.7 takes 280 ms.
            animateFlip(to, (long) (FLIP_DURATION * Math.abs(to - mProgress)));
        }
    }

    private void springBack() {
        mAnimator = ValueAnimator.ofFloat(mOverFlipper.getTotalOverFlip(), 0);
        mAnimator.setDuration(SPRING_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each frame feeds only the difference, so the over-flipper's total follows the
                // animated value down to 0.
                mOverFlipper.calculate(value - mOverFlipper.getTotalOverFlip(), getWidth(), getHeight());
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                mOverFlipper.overFlipEnded();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Null when there are no pages.
        View current = mPages.get(mCurrentPage);
        float over = 0;
        if (mOverFlipMode == OverFlipMode.RUBBER_BAND && getHeight() > 0) {
            // The rubber band turns the edge half by up to 90 degrees, following the stretch.
            over = Math.max(-.5f, Math.min(.5f, mOverFlipper.getTotalOverFlip() / getHeight() / 2));
        }
        if (mTargetPage >= 0) {
            View target = mPages.get(mTargetPage);
            // A falling top half is the reverse of a rising bottom half, so the two pages swap
            // roles and progress runs backwards. At 0 the current page covers both halves, and at
            // 1 the target does.
            if (mTopFlap) {
                drawFlip(canvas, target, current, 1 - mProgress);
            } else {
                drawFlip(canvas, current, target, mProgress);
            }
        } else if (over > 0) {
            drawFlip(canvas, current, null, over);
        } else if (over < 0) {
            drawFlip(canvas, null, current, 1 + over);
        } else {
            // With no turn and no stretch, the children draw normally.
            super.dispatchDraw(canvas);
        }
        if (mOverFlipper != null && mOverFlipper.draw(canvas)) {
            // Keeps redrawing while the over-flipper reports that it has more to draw.
            postInvalidateOnAnimation();
        }
    }

    // upper shows first, lower after the turn. progress 0..0.5 lifts upper's bottom half up to the
    // fold line, 0.5..1 lays lower's top half down over upper's top half.
    private void drawFlip(Canvas canvas, View upper, View lower, float progress) {
        // The still halves are drawn flat first, and the turning half is drawn last so it covers
        // them. Example: progress 0.25 turns upper's bottom half 45 degrees; at 0.75, lower's top
        // half is 45 degrees from flat.
        if (upper != null) {
            drawHalf(canvas, upper, true, 0);
        }
        if (lower != null) {
            drawHalf(canvas, lower, false, 0);
        }
        if (progress < .5f) {
            if (upper != null) {
                drawHalf(canvas, upper, false, progress * 180);
            }
        } else if (lower != null) {
            drawHalf(canvas, lower, true, (1 - progress) * 180);
        }
    }

    // degrees 0..90: how far the half has turned about the middle line, toward the viewer.
    private void drawHalf(Canvas canvas, View page, boolean top, float degrees) {
        // Edge-on, the half would have no visible height, so it is skipped.
        if (degrees >= 89.5f) return;
        float width = getWidth();
        float centerY = getHeight() / 2f;
        float edge = top ? 0 : getHeight();
        canvas.save();
        if (degrees != 0) {
            // Perspective mapping of the turned half: its outer edge comes closer, so it gets wider.
            double radians = Math.toRadians(degrees);
            // At 90 degrees the scale is 3 / 2.5 = 1.2; at 30 degrees it is 3 / 2.75, about 1.09.
            float scale = CAMERA_DISTANCE / (CAMERA_DISTANCE - (float) Math.sin(radians) / 2);
            // The outer edge moves toward the middle line by the cosine, stretched by the
            // perspective scale.
            float y = centerY + (edge - centerY) * (float) Math.cos(radians) * scale;
            // Negative when the scale exceeds 1, which pushes the outer corners past the sides.
            // Width 300 with scale 1.09 gives an inset of about -13.6 px.
            float inset = width * (1 - scale) / 2;
            float[] src = {0, centerY, width, centerY, width, edge, 0, edge};
            float[] dst = {0, centerY, width, centerY, width - inset, y, inset, y};
            // Maps the flat half, fold line first, onto the trapezoid, so the fold line stays
            // fixed.
            mMatrix.setPolyToPoly(src, 0, dst, 0, 4);
            canvas.concat(mMatrix);
        }
        // The clip is given in the page's own coordinates, so after concat it follows the
        // trapezoid.
        canvas.clipRect(0, Math.min(edge, centerY), width, Math.max(edge, centerY));
        drawChild(canvas, page, getDrawingTime());
        if (degrees != 0) {
            // Darkens the half as it turns: alpha 55 at 30 degrees, approaching 110 near edge-on.
            mShadePaint.setAlpha((int) (110 * Math.sin(Math.toRadians(degrees))));
            canvas.drawRect(0, Math.min(edge, centerY), width, Math.max(edge, centerY), mShadePaint);
        }
        canvas.restore();
    }
}
