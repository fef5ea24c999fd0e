package com.ralsatec.global.oversea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTable {

    private static final String ORDER_ID = "order_id";
    private static final String SIGNATURE = "signature";
    private static final String ORIGINAL_JSON = "original_json";
    private static final String PURCHASE_STATE = "purchase_state";
    private static final String PURCHASE_TOKEN = "purchase_token";
    private static final String OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id";
    /**
     * Writable connection opened in the constructor; update and removePurchaseByOrderId return
     * false when it is null.
     */
    private SQLiteDatabase mDb;
    private static PurchaseTable instance;

    /**
     * Non-static inner class, so onUpgrade can call the outer instance's upgradeTables and
     * getColumnNamesStr.
     */
    class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private final static String mDbName = "global_sdk_db";
        /**
         * Only _id is a key, so no column is unique and inserting the same order id twice stores
         * two rows.
         */
        private static final String CREATE_PURCHASE_TABLE =
                "create table if not exists " + TABLE_NAME
                        + " ( "
                        + "_id integer primary key autoincrement" + " , "
                        + ORDER_ID + " String" + ", "
                        + SIGNATURE + " String" + ", "
                        + ORIGINAL_JSON + " String" + " , "
                        + PURCHASE_STATE + " integer" + ", "
                        + PURCHASE_TOKEN + " String" + ", "
                        + OBFUSCATED_ACCOUNT_ID + " String"
                        + " );";

        public DatabaseHelper(Context context) {
            // The platform calls onCreate on first open and onUpgrade only when the stored version
            // is below DB_VERSION.
            super(context, mDbName, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_PURCHASE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d("Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Column names are read before the rename, so the copy moves only the columns the
            // existing table has.
            if (oldVersion < 2) {
                // Upgrade purchase
                upgradeTables(db, TABLE_NAME, CREATE_PURCHASE_TABLE, getColumnNamesStr(db, TABLE_NAME));
            }
        }
    }

    private static final String TABLE_NAME = "purchase";

    private PurchaseTable(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        // Opening here is what triggers onCreate or onUpgrade, so the schema is ready before any
        // public method runs.
        mDb = helper.getWritableDatabase();
    }

    private String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("name");
                if (-1 == columnIndex) {
                    return null;
                }

                // The array is sized from the row count so each column fills one slot; if a step
                // throws, the catch logs it and whatever was built so far is returned, possibly
                // null.
                columnNames = new String[cursor.getCount()];
                int i = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    columnNames[i] = cursor.getString(columnIndex);
                    i++;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.getColumnNames"
                    + "(SQLiteDatabase db, String tableName) catch " + e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.d("LocalSqLiteHelper.getColumnNames"
                            + "(SQLiteDatabase db, String tableName) finally catch " + e.toString());
                }
            }
        }
        return columnNames;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public synchronized static PurchaseTable getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseTable(context);
        }
        return instance;
    }

    /**
     * Reads the row the cursor is already positioned on, looking up each column by name.
     */
    private NotifyOrderFailPurchase getPurchase(Cursor cursor) {
        NotifyOrderFailPurchase purchase = new NotifyOrderFailPurchase();
        purchase.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));
        purchase.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
        purchase.setOriginalJson(cursor.getString(cursor.getColumnIndex(ORIGINAL_JSON)));
        purchase.setPurchaseState(cursor.getInt(cursor.getColumnIndex(PURCHASE_STATE)));
        purchase.setPurchaseToken(cursor.getString(cursor.getColumnIndex(PURCHASE_TOKEN)));
        purchase.setObfuscatedAccountId(cursor.getString(cursor.getColumnIndex(OBFUSCATED_ACCOUNT_ID)));
        return purchase;
    }

    /**
     * A purchase with a null or empty order id yields an empty ContentValues with no columns set.
     */
    private ContentValues parseContentValues(NotifyOrderFailPurchase purchase) {
        if (purchase == null) {
            return null;
        }
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            values.put(ORDER_ID, purchase.getOrderId());
            values.put(SIGNATURE, purchase.getSignature());
            values.put(ORIGINAL_JSON, purchase.getOriginalJson());
            values.put(PURCHASE_STATE, purchase.getPurchaseState());
            values.put(PURCHASE_TOKEN, purchase.getPurchaseToken());
            values.put(OBFUSCATED_ACCOUNT_ID, purchase.getObfuscatedAccountId());
        }

        return values;
    }

    public List<NotifyOrderFailPurchase> getAllPurchases() {
        // No selection and no order, so every row comes back in whatever order SQLite returns; an
        // empty table gives an empty list.
        Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, null);
        List<NotifyOrderFailPurchase> purchases = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                purchases.add(getPurchase(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return purchases;
    }

    /**
     * Joins the names with commas, for example {"_id","order_id"} becomes "_id,order_id"; a null
     * or empty array gives "".
     */
    public String getColumnNamesStr(SQLiteDatabase db, String tableName) {
        String[] columnNames = getColumnNames(db, tableName);
        StringBuilder columns = new StringBuilder();
        if (columnNames != null && columnNames.length > 0) {
            columns.append(columnNames[0]);
            for (int i = 1; i < columnNames.length; i++) {
                columns.append(",").append(columnNames[i]);
            }
        }
        return columns.toString();
    }

    public boolean removePurchaseByOrderId(String orderId) {
        if (mDb == null) {
            return false;
        }
        // Deletes every row with that order id; returns true if at least one row was removed.
        int count = mDb.delete(TABLE_NAME, ORDER_ID + "=?", new String[]{orderId});
        return count > 0;
    }

    /**
     * 向表中插入购买记录
     */
    public boolean update(NotifyOrderFailPurchase purchase) {
        if (mDb == null) {
            return false;
        }

        ContentValues values = parseContentValues(purchase);
        return mDb.insert(TABLE_NAME, null, values) > 0;
    }

    /**
     * All four steps run in one transaction; if any step throws, setTransactionSuccessful is
     * skipped and endTransaction rolls everything back, leaving the original table in place.
     */
    protected void upgradeTables(SQLiteDatabase db, String tableName, String createTableSql, String columns) {
        try {
            db.beginTransaction();
            // Rename old table to TEMP
            String tempTableName = tableName + "_temp";
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName, new Object[]{});

            // Create new table
            db.execSQL(createTableSql, new Object[]{});

            // Populate
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ")  SELECT "
                    + columns + " FROM " + tempTableName, new Object[]{});

            // Drop temp table
            db.execSQL("DROP TABLE IF EXISTS " + tempTableName, new Object[]{});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d("LocalSqLiteHelper.upgradeTables"
                    + "(SQLiteDatabase db, String tableName, "
                    + "String createTableSql, String columns) catch " + e.toString());
        } finally {
            db.endTransaction();
        }

    }
}
