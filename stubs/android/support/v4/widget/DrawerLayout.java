/*
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose child with
 * layout_gravity start (or left) is a drawer, hidden until opened and drawn over the content.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A drawer child starts closed. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Left only; the real DrawerLayout also makes right or end children drawers.
        if (gravity != LayoutParams.UNSPECIFIED_GRAVITY
                && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                        & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            child.setVisibility(INVISIBLE);
        }
    }

    /** Shows the drawer view over the content. */
    public void openDrawer(View drawerView) {
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
    }

    /** Hides the drawer view. */
    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(INVISIBLE);
    }

    /** @return whether the drawer view is shown. */
    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }
}
