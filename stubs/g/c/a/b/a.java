// Stand-in for the swipe-to-dismiss library's ListView wrapper (minified name g.c.a.b.a).
package g.c.a.b;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Gives the swipe listener the rows of a ListView: the row under a touch point and its position.
 */
public class a {
    private final ListView listView;

    public a(ListView listView) {
        this.listView = listView;
    }

    public Context getContext() {
        return listView.getContext();
    }

    public int getWidth() {
        return listView.getWidth();
    }

    /** The row under the point (list coordinates), or null. */
    public View getChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /** The list position (headers included) of a row. */
    public int getChildPosition(View child) {
        return listView.getPositionForView(child);
    }

    /** Ends the list's own handling (press, click, scroll) of the current gesture. */
    public void cancelTouch(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        listView.onTouchEvent(cancel);
        cancel.recycle();
    }
}
