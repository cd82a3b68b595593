package draterix.media.xxplayer;

import android.graphics.drawable.Drawable;

/*
 * Class used to store information specific to each
 * entry in the drawer.
 */
public class DrawerItem {

    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private String name;
    private Drawable icon;

    /*
     * Creates a new DrawerItem containing information specific
     * to one entry of the drawer.
     *
     * @param name Title of the item.
     * @param icon Drawable to display as item icon.
     */
    public DrawerItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
