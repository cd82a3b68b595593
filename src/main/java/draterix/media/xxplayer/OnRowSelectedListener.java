package draterix.media.xxplayer;

/*
 * Interface notified when a row of the DrawerAdapter RecyclerView is selected.
 */
public interface OnRowSelectedListener {

    /*
     * Method notifying the listener that a new selection has been made.
     *
     * @param position The position of the new selection in the dataset.
     */
    void onRowSelected(int position);
}
