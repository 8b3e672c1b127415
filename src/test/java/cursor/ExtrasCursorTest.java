/*
 * Checks that ExtrasCursor.create copies the Bundle it is given, so a later put on the caller's
 * Bundle does not reach the cursor, that the cursor has no rows, and that extrasOf(null) gives
 * null.
 */
package cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtrasCursorTest {

    @Test
    public void carriesACopyOfItsBundle() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ExtrasCursor cursor = ExtrasCursor.create(extras);
        // This overwrite is what tells a copy from a shared Bundle: a shared one would read
        // "changed" below.
        extras.putString("k", "changed");
        assertEquals("v", ExtrasCursor.extrasOf(cursor).getString("k"));
        assertEquals(0, cursor.getCount());
        assertNull(ExtrasCursor.extrasOf(null));
    }
}
