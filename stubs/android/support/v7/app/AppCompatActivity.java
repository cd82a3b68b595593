/*
 * Stand-in for the AppCompat library's AppCompatActivity: a support-v4 FragmentActivity whose
 * action bar is a Toolbar from the layout, plus inflation of framework fragments from layouts.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Makes the given toolbar this activity's action bar. The framework action bar is left alone.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Unlike AppCompat, no title or menu goes to the toolbar, and a window action bar causes
        // no error.
        supportActionBar = new ActionBar(toolbar);
    }

    /**
     * @return the action bar set by setSupportActionBar, or null before that.
     */
    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }

    /**
     * support-v4 r7 takes every fragment tag as a support fragment; a tag naming an
     * android.app.Fragment returns null here so the framework inflates it.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String fname = attrs.getAttributeValue(null, "class");
            if (fname == null) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.name});
                fname = a.getString(0);
                a.recycle();
            }
            try {
                if (android.app.Fragment.class.isAssignableFrom(
                        Class.forName(fname, false, context.getClassLoader()))) {
                    return null;
                }
            } catch (ClassNotFoundException e) {
                // left to the support fragment inflation below, which reports it
            }
        }
        return super.onCreateView(name, context, attrs);
    }
}
