/*
 * Binds values to numbered SQL parameters and is Closeable. SimpleSQLiteQuery.bind calls it with
 * 1-based indexes.
 */
package app.sqlite;

import java.io.Closeable;

public interface ProgramBinder extends Closeable {

	void bindLong(int index, long value);

	void bindDouble(int index, double value);

	void bindString(int index, String value);

	void bindBlob(int index, byte[] value);

	void bindNull(int index);

}
