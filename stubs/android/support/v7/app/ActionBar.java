/*
 * Stand-in for the AppCompat library's ActionBar: the action bar an AppCompatActivity builds
 * over its Toolbar.
 */
package android.support.v7.app;

import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;

public class ActionBar {

    private final Toolbar toolbar;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Shows the toolbar's home (up) button with the theme's up indicator, or removes it.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (showHomeAsUp) {
            TypedArray a = toolbar.getContext().obtainStyledAttributes(
                    new int[] {android.R.attr.homeAsUpIndicator});
            toolbar.setNavigationContentDescription("Navigate up");
            toolbar.setNavigationIcon(a.getDrawable(0));
            a.recycle();
        } else {
            toolbar.setNavigationIcon(null);
        }
    }
}
