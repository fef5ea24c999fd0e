/*
 * Database abstraction over SQLite used by the query and statement types. compileStatement yields
 * a SupportStatement to bind and execute. The query methods take a SupportQuery and return an
 * Android Cursor, and one of them also accepts a CancellationSignal.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {

	SupportStatement compileStatement(String sql);

	void beginTransaction();

	void endTransaction();

	void setTransactionSuccessful();

	boolean isWriteAheadLoggingEnabled();

	List getAttachedDbs();

	void execSQL(String sql);

	boolean isOpen();

	String getPath();

	void executeWithArgs(String sql, Object[] bindArgs);

	Cursor query(SupportQuery query);

	Cursor queryWithSignal(SupportQuery query, CancellationSignal cancellationSignal);

	Cursor rawQuery(String sql);

}
