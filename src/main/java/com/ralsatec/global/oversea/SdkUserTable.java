/*
 * Keeps the accounts in one SQLite table behind a process-wide singleton, whose database is opened
 * once through DatabaseHelper. getAllSdkUsers reads every row, newest login first, and decrypts
 * each password with a key made from the login name. updateAll deletes every row and inserts the
 * given list inside one transaction, encrypting each password with the same key. If opening the
 * database failed, mDb stays null, so reads return an empty list and updateAll returns false. Both
 * public methods are synchronized on the singleton, so a read through it cannot interleave with a
 * replacement.
 */
package com.ralsatec.global.oversea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsatec.global.utils.EncryptUtil;
import com.ralsatec.global.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the accounts that logged in with account and password (the backup file of
 * OverseaUserUtils restores into it). Passwords are stored encrypted with the account as key,
 * like the backup copy.
 */
public class SdkUserTable {

    private static final String TABLE_NAME = "sdk_user";

    /**
     * Column names shared by the create statement, the query and the inserted values; a row is
     * read back by looking up these exact names with getColumnIndex.
     */
    private static final String SDK_USER_ID = "sdk_user_id";
    private static final String LOGIN_NAME = "login_name";
    private static final String PASSWORD = "password";
    private static final String LOGIN_TYPE = "login_type";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String AUTO_LOGIN = "auto_login";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdkUserTable instance;

    /**
     * Null when opening failed; every public method checks it before touching the database.
     */
    private SQLiteDatabase mDb;

    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * onUpgrade only logs, so raising this version leaves an existing table exactly as it was.
         */
        private static final int DB_VERSION = 1;
        private static final String mDbName = "global_sdk_user_db";
        private static final String CREATE_USER_TABLE =
                "create table if not exists " + TABLE_NAME + " ( "
                        + "_id integer primary key autoincrement, "
                        + SDK_USER_ID + " String, "
                        + LOGIN_NAME + " String, "
                        + PASSWORD + " String, "
                        + LOGIN_TYPE + " integer, "
                        + LAST_LOGIN_TIME + " long, "
                        + AUTO_LOGIN + " integer );";

        /**
         * Receives the application context from the SdkUserTable constructor.
         */
        DatabaseHelper(Context context) {
            super(context, mDbName, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_USER_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d("Upgrading database from version " + oldVersion + " to " + newVersion);
        }
    }

    private SdkUserTable(Context context) {
        try {
            // The application context is passed because the singleton keeps its database for the
            // life of the process, beyond any caller's Activity.
            mDb = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
        } catch (Exception e) {
            Logger.d("SdkUserTable open failed: " + e);
        }
    }

    /**
     * Synchronized so that two first calls still build a single instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized SdkUserTable getInstance(Context context) {
        if (instance == null) {
            instance = new SdkUserTable(context);
        }
        return instance;
    }

    /**
     * Upper-casing makes the key independent of letter case, so "alice" and "ALICE" encrypt with
     * the same key; a null name gets a key instead of throwing in toUpperCase.
     */
    private static String key(String loginName) {
        return loginName == null ? "" : loginName.toUpperCase();
    }

    /**
     * All stored accounts, the latest login first; empty when none (or the database is not open).
     */
    public synchronized List<SdkUser> getAllSdkUsers() {
        List<SdkUser> users = new ArrayList<>();
        if (mDb == null) {
            return users;
        }
        // No selection, so every row is returned, sorted by last_login_time descending.
        Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null, LAST_LOGIN_TIME + " desc");
        try {
            while (cursor.moveToNext()) {
                SdkUser user = new SdkUser();
                user.sdkUserId = cursor.getString(cursor.getColumnIndex(SDK_USER_ID));
                user.loginName = cursor.getString(cursor.getColumnIndex(LOGIN_NAME));
                // Decrypts with the same key updateAll used to encrypt, so a row read back gives
                // the original password.
                user.password = EncryptUtil.decrypt(cursor.getString(cursor.getColumnIndex(PASSWORD)), key(user.loginName));
                user.loginType = cursor.getInt(cursor.getColumnIndex(LOGIN_TYPE));
                user.lastLoginTime = cursor.getLong(cursor.getColumnIndex(LAST_LOGIN_TIME));
                user.autoLogin = cursor.getInt(cursor.getColumnIndex(AUTO_LOGIN));
                users.add(user);
            }
        } finally {
            // In finally so the cursor is closed even if reading or decrypting a row throws.
            cursor.close();
        }
        return users;
    }

    /**
     * Replaces the stored accounts with the given list, in one transaction.
     */
    public synchronized boolean updateAll(List<SdkUser> users) {
        // A null list returns false and leaves the table untouched, while an empty list clears
        // every row.
        if (mDb == null || users == null) {
            return false;
        }
        mDb.beginTransaction();
        try {
            // Deleting inside the transaction means a failure during the inserts rolls back to the
            // previous rows rather than leaving the table empty.
            mDb.delete(TABLE_NAME, null, null);
            for (SdkUser user : users) {
                ContentValues values = new ContentValues();
                values.put(SDK_USER_ID, user.sdkUserId);
                values.put(LOGIN_NAME, user.loginName);
                values.put(PASSWORD, EncryptUtil.encrypt(user.password, key(user.loginName)));
                values.put(LOGIN_TYPE, user.loginType);
                values.put(LAST_LOGIN_TIME, user.lastLoginTime);
                values.put(AUTO_LOGIN, user.autoLogin);
                mDb.insert(TABLE_NAME, null, values);
            }
            // Reached only after every insert; without it, endTransaction rolls back the delete
            // and the inserts.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.d("SdkUserTable updateAll failed: " + e);
            return false;
        } finally {
            // Commits if the transaction was marked successful and rolls back otherwise; it runs
            // after the return value is chosen.
            mDb.endTransaction();
        }
    }
}
