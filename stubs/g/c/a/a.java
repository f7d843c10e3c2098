// Stand-in for the swipe-to-dismiss-with-undo library's touch listener (minified name g.c.a.a).
package g.c.a;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A horizontal swipe on a row (a fling, or a drag past half the width) that e_2.b accepts makes
 * the row pending: a row laid out as [content, undo part] hides its content and shows its undo
 * part (its delete and undo buttons). i() then calls e_2.a for the pending row; k(), a new touch
 * on the list or a scroll puts the row back without calling it.
 */
public class a<V extends g.c.a.b.a> implements View.OnTouchListener {

    public interface e_2<V> {
        /** The row at position was dismissed. */
        void a(V view, int position);

        boolean b(int position);
    }

    private final V view;
    private final e_2<V> callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private boolean paused;

    private View downView;
    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    private View pendingView;
    private int pendingPosition;

    public a(V view, e_2<V> callbacks) {
        this.view = view;
        this.callbacks = callbacks;
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        slop = config.getScaledTouchSlop();
        // A fling needs well over the platform's least fling speed, so a slow drag is not one.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** A scroll listener for the list: swiping pauses while the list scrolls. */
    public Object f() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
                paused = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                if (paused) {
                    k();
                }
            }

            @Override
            public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /** Dismisses the pending row, if any. */
    public void i() {
        if (pendingView != null) {
            View row = pendingView;
            pendingView = null;
            showContent(row);
            callbacks.a(view, pendingPosition);
        }
    }

    /** Puts the pending row back. */
    public void k() {
        if (pendingView != null) {
            showContent(pendingView);
            pendingView = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                k();
                if (paused) {
                    return false;
                }
                downView = view.getChildAt((int) event.getX(), (int) event.getY());
                if (downView != null) {
                    downPosition = view.getChildPosition(downView);
                    if (downPosition == AbsListView.INVALID_POSITION || !callbacks.b(downPosition)) {
                        downView = null;
                    } else {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    view.cancelTouch(event);
                }
                if (swiping) {
                    content(downView).setTranslationX(deltaX);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    float deltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    float velocityY = velocityTracker.getYVelocity();
                    boolean dismiss = Math.abs(deltaX) > view.getWidth() / 2
                            || (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityY) < Math.abs(velocityX)
                                    && (velocityX < 0) == (deltaX < 0));
                    content(downView).setTranslationX(0);
                    if (dismiss) {
                        pendingView = downView;
                        pendingPosition = downPosition;
                        showUndo(downView);
                    }
                }
                endTouch();
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    if (swiping) {
                        content(downView).setTranslationX(0);
                    }
                    endTouch();
                }
                return false;

            default:
                return false;
        }
    }

    private void endTouch() {
        velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        swiping = false;
    }

    /** The part of a row that slides: its first child when it has an undo part, else the row. */
    private static View content(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(0);
        }
        return row;
    }

    private static void showUndo(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ((ViewGroup) row).getChildAt(0).setVisibility(View.INVISIBLE);
            ((ViewGroup) row).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    private static void showContent(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ((ViewGroup) row).getChildAt(0).setVisibility(View.VISIBLE);
            ((ViewGroup) row).getChildAt(1).setVisibility(View.GONE);
        }
    }
}
