/*
 * Closes a cursor only when it is present and still open, so null and closed cursors are skipped.
 */
package com.dratazo.common.util;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
