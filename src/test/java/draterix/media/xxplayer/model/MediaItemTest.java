/*
 * Fills every instance field of MediaItem by reflection, writes it to a Parcel and reads it back
 * through CREATOR. Every value must come back equal, except note, which goes in as null and must
 * come back as the string "null".
 */
package draterix.media.xxplayer.model;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaItemTest {

    @Test
    public void parcelRoundTripKeepsEveryFieldAndNullNoteBecomesText() throws Exception {
        MediaItem item = new MediaItem();
        for (Field f : fields()) {
            Class<?> t = f.getType();
            // A field named x gets "x-v", so two string fields read back in swapped order would
            // fail; booleans get false and other fields get 7.
            f.set(item, t == String.class ? (f.getName().equals("note") ? null : f.getName() + "-v")
                    : t == boolean.class ? (Object) false : (Object) 7);
        }
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        MediaItem copy = MediaItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        for (Field f : fields()) {
            // The field name is the failure message, so a lost field is named.
            assertEquals(f.getName(), f.getName().equals("note") ? "null" : f.get(item), f.get(copy));
        }
    }

    private static java.util.List<Field> fields() {
        java.util.List<Field> list = new java.util.ArrayList<>();
        for (Field f : MediaItem.class.getDeclaredFields()) {
            // Static fields such as CREATOR are skipped; setAccessible lets private fields be read
            // and written.
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
