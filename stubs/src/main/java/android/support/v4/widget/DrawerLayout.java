// Stand-in for the support library's DrawerLayout (not in support-v4 r7): the child with layout_gravity start is the drawer, hidden until opened and shown over the content; a tap beside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private SimpleDrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    public void setDrawerListener(SimpleDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores gravity, shows the drawer at once and calls onDrawerOpened straight away; the
     * support library slides the matching drawer open, calls back once it settles and needs no
     * listener.
     */
    public void openDrawer(int gravity) {
        if (!isDrawerOpen(gravity)) {
            drawer().setVisibility(VISIBLE);
            listener.onDrawerOpened(drawer());
        }
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }

    public void closeDrawers() {
        if (isDrawerOpen(Gravity.START)) {
            drawer().setVisibility(GONE);
            listener.onDrawerClosed(drawer());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isDrawerOpen(Gravity.START)
                && event.getX() > drawer().getRight()) {
            closeDrawers();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity == Gravity.START) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public static abstract class SimpleDrawerListener {
        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }
    }
}
