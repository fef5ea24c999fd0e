/*
 * Stores log entries in a local SQLite table through a process-wide singleton. Callers pass
 * entries to add, which only enqueues them; a background thread started at construction takes each
 * entry from the queue and writes it with addToDatabase, so inserts happen off the caller's thread
 * and in arrival order. The writer keeps a running row count and, once it reaches 1000, purges
 * entries older than one hour. getAllLogs reads every row on its own thread and returns them
 * through a callback, while the column-name helpers let an upgrade rebuild the table and keep its
 * shared columns.
 */
package com.ralsatec.global.oversea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsatec.global.bean.LogBean;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogTable {
    /**
     * Created lazily by getInstance, so the context of the first caller is the one that opens the
     * database.
     */
    private static LogTable instance;

    /**
     * Stays null if opening the database fails in init; the write and delete paths check for that
     * and do nothing.
     */
    private SQLiteDatabase mDb;

    private static final String TIMESTAMP = "timestamp";
    private static final String TAG = "tag";
    private static final String MESSAGE = "message";
    private static final String LEVEL = "level";

    private static final String TABLE_NAME = "log";

    /**
     * Unbounded queue between callers of add and the single writer thread, so offering never
     * blocks.
     */
    private LinkedBlockingQueue<LogBean> logBeanLinkedBlockingQueue;

    /**
     * Running estimate of stored rows: seeded from getCount by the writer thread, incremented
     * before each insert and reduced by the rows each purge removes.
     */
    private final AtomicInteger dbDataCount = new AtomicInteger(0);


    private LogTable(Context context) {
        init(context);
    }


    /**
     * 获取sqlite中所有列名
     *
     * @param db
     * @param tableName
     * @return
     */
    private String[] getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")",
                    null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("name");
                if (-1 == index) {
                    // Also null when the query throws before the array is allocated; callers must
                    // handle a null result.
                    return null;
                }
                columnNames = new String[cursor.getCount()];
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    columnNames[i] = cursor.getString(index);
                    i++;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.getColumnNames(SQLiteDatabase db, String tableName)"
                    + " catch " + e.toString());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.d("LocalSqLiteHelper.getColumnNames(SQLiteDatabase db, String tableName)"
                        + " finally catch " + e.toString());
            }
        }
        return columnNames;
    }

    /**
     * 升级库时调用
     *
     * @param db
     * @param tableName
     * @param createTableSql
     * @param columns
     */
    protected void upgradeTables(SQLiteDatabase db, String tableName,
                                 String createTableSql, String columns) {
        try {
            // Every step runs in one transaction: if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, leaving the
            // original table in place.
            db.beginTransaction();// 手动设置开始事务
            String temp_name = tableName + "_temp";
            // 修改表名
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + temp_name, new Object[0]);
            db.execSQL(createTableSql, new Object[0]);
            // 将temp_name表中的字段复制到新建的tableName表
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ")  SELECT "
                    + columns + " FROM " + temp_name, new Object[0]);
            // 删除命名为temp名的表
            db.execSQL("DROP TABLE IF EXISTS " + temp_name, new Object[0]);
            db.setTransactionSuccessful(); // 设置事务成功完成
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.upgradeTables"
                    + "(SQLiteDatabase db, String tableName, String createTableSql, String columns)"
                    + " catch " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance and start two
     * writer threads.
     */
    public static synchronized LogTable getInstance(Context context) {
        if (instance == null) {
            instance = new LogTable(context);
        }

        return instance;
    }


    /**
     * Non-static inner class so onUpgrade can call upgradeTables and getColumnNamesStr on the
     * enclosing LogTable.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private static final String mDbName = "global_log_db";
        private static final String CREATE_LOG_TABLE =
                "create table if not exists " + TABLE_NAME + " ( "
                        + "_id integer primary key autoincrement , "
                        + TIMESTAMP + " long, "
                        + TAG + " String, "
                        + MESSAGE + " String, "
                        + LEVEL + " String );";

        public DatabaseHelper(Context context) {
            super(context, mDbName, null, DB_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_LOG_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d("Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            if (oldVersion < 2) {
                // The current column list is read before the rename, so only columns that already
                // exist are copied into the recreated table.
                upgradeTables(db, TABLE_NAME, CREATE_LOG_TABLE, getColumnNamesStr(db, TABLE_NAME));
            }
        }
    }

    /**
     * Reads the row the cursor is positioned on; the caller must move the cursor onto a valid row
     * first.
     */
    private LogBean getLogs(Cursor cursor) {
        LogBean log = new LogBean();
        log.setTimeStamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
        log.setTag(cursor.getString(cursor.getColumnIndex(TAG)));
        log.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
        log.setLevel(cursor.getString(cursor.getColumnIndex(LEVEL)));

        return log;
    }

    private void init(final Context context) {
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            mDb = helper.getWritableDatabase();

            logBeanLinkedBlockingQueue = new LinkedBlockingQueue<>();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Seeded on the writer thread so the full-table count does not run during
                    // construction.
                    dbDataCount.set(getCount());
                    while (true) {
                        try {
                            // take blocks until an entry arrives; each failure is caught per entry
                            // so one bad write does not end the loop.
                            LogBean logBean = logBeanLinkedBlockingQueue.take();

                            addToDatabase(logBean);

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }).start();

        } catch (Throwable t) {
        }
    }

    /**
     * Returns null for a null entry, which addToDatabase treats as nothing to insert.
     */
    private ContentValues parseContentValues(LogBean logBean) {

        if (logBean == null) {
            return null;
        }

        ContentValues initialValues = new ContentValues();

        initialValues.put(TIMESTAMP, logBean.getTimeStamp());
        initialValues.put(TAG, logBean.getTag());
        initialValues.put(MESSAGE, logBean.getMessage());
        initialValues.put(LEVEL, logBean.getLevel());

        return initialValues;
    }

    /**
     * Only enqueues; the entry is written later by the writer thread, and a null entry or a queue
     * left null by a failed init is dropped.
     */
    public synchronized void add(LogBean logBean) {
        try {
            if (logBeanLinkedBlockingQueue != null && logBean != null) {
                logBeanLinkedBlockingQueue.offer(logBean);
            }
        } catch (Throwable t) {
        }
    }

    public synchronized void addToDatabase(LogBean logBean) {
        try {
            if (mDb == null) {
                return;
            }
            // 达到1000条时删除一小时前的日志
            if (dbDataCount.incrementAndGet() >= 1000) {
                // The count is incremented before the insert, so a null entry or a failed insert
                // still raises it.
                dbDataCount.set(dbDataCount.get() - delete());
            }
            ContentValues values = parseContentValues(logBean);
            if (values == null) {
                return;
            }
            mDb.insert(TABLE_NAME, null, values);
        } catch (Throwable ignored) {
        }
    }





    /**
     * Removes rows whose timestamp is more than 3,600,000 ms (one hour) before now and returns how
     * many rows were removed, which the caller subtracts from the counter.
     */
    public synchronized int delete() {
        if (mDb == null) {
            return 0;
        }
        return mDb.delete(TABLE_NAME, TIMESTAMP + "<?",
                new String[]{String.valueOf(System.currentTimeMillis() - 3600000L)});
    }

    /**
     * Runs the full-table read on a new thread and posts the list through
     * CommonUtils.runOnMainThread; any exception, including a null mDb, ends the thread without
     * calling the callback.
     */
    public void getAllLogs(final Context context, final LogsCallback logsCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LogBean> list = new ArrayList<>();

                try {
                    Cursor cursor = mDb.query(TABLE_NAME,
                            null,
                            null, null, null, null, null);

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            list.add(getLogs(cursor));

                            cursor.moveToNext();
                        }
                    }

                    cursor.close();

                    CommonUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (logsCallback != null) {
                                logsCallback.onLogsFetched(list);
                            }
                        }
                    });
                } catch (Throwable t) {
                }
            }
        }).start();
    }

    /**
     * 获取所有列名 用","分开
     *
     * @param db
     * @param tableName
     * @return
     */
    public String getColumnNamesStr(SQLiteDatabase db, String tableName) {
        // For example, columns _id, timestamp, tag give "_id,timestamp,tag"; a null or empty array
        // gives an empty string.
        String[] columnNameStr = getColumnNames(db, tableName);

        StringBuilder sb = new StringBuilder();
        if (columnNameStr != null && columnNameStr.length > 0) {
            sb.append(columnNameStr[0]);
            for (int i = 1; i < columnNameStr.length; ++i) {
                sb.append(",");
                sb.append(columnNameStr[i]);
            }
        }

        return sb.toString();
    }


    /**
     * Counts rows by fetching the whole table and reading the cursor's row count; returns 0 if the
     * query fails.
     */
    public int getCount() {
        try {
            int dbCount = 0;
            Cursor cursor = mDb.query(TABLE_NAME,
                    null,
                    null, null, null, null, null);

            if (cursor != null) {
                dbCount = cursor.getCount();
                cursor.close();
            }

            return dbCount;
        } catch (Throwable t) {
            return 0;
        }
    }


    /**
     * Receives every stored row, read without an ORDER BY, in a single list.
     */
    public interface LogsCallback {
        void onLogsFetched(List<LogBean> logs);
    }
}
