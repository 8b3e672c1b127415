/*
 * A matrix cursor that carries a Bundle of extras, letting a result Bundle travel where a Cursor
 * is expected.
 */
package cursor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

public class ExtrasCursor extends MatrixCursor {
    public static final String[] DEFAULT_COLUMNS = new String[] {"col"};

    private Bundle extras;

    public ExtrasCursor(String[] columns, Bundle extras) {
        super(columns);
        // The Bundle copy means later changes to the caller's bundle do not show in this cursor.
        this.extras = new Bundle(extras);
    }

    public static ExtrasCursor create(Bundle extras) {
        return new ExtrasCursor(DEFAULT_COLUMNS, extras);
    }

    public static Bundle extrasOf(Cursor cursor) {
        return cursor == null ? null : cursor.getExtras();
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
