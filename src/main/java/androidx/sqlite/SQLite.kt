/*
 * Turns an SQLite error code and optional message into a thrown android SQLException.
 */
@file:JvmMultifileClass
@file:JvmName("SQLite")

package androidx.sqlite

import android.database.SQLException

public fun throwSQLiteException(errorCode: Int, errorMsg: String?): Nothing {
    val msg = buildString {
        append("Error code: ")
        append(errorCode)
        // A null message yields just "Error code: N".
        if (errorMsg != null) {
            append(", message: ")
            append(errorMsg)
        }
    }
    throw SQLException(msg)
}
