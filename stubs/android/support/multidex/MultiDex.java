/*
 * Stand-in for the MultiDex support library: on API 21+ the runtime loads every dex itself.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /** Nothing to do on API 21+. */
    public static void install(Context context) {
    }
}
