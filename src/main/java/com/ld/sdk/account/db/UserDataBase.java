/*
 * Keeps the saved login sessions in one SQLite table, one row per username, behind a single
 * process-wide helper. Callers get the helper from getInstance, store a session with saveSession,
 * and read back either one session by name or all of them newest first. readSession maps columns
 * back onto a Session by their position in COLUMNS. The public methods are synchronized on the
 * helper, so saves and reads from different threads run one at a time.
 */
package com.ld.sdk.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ld.sdk.account.entry.info.Session;

/**
 * The saved sessions, one row per username.
 */
public class UserDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "ld_account.db";
    /**
     * onUpgrade is empty, so raising this version leaves the existing table unchanged.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "session";
    /**
     * readSession reads columns by position 0 to 9, so a new column has to go at the end, or both
     * places must change together.
     */
    private static final String[] COLUMNS = {"username", "uid", "token", "sign", "login_way", "auto_login",
            "nickname", "avatar_url", "mobile", "has_phone", "save_time"};

    private static UserDataBase sInstance;
    private final Context appContext;

    private UserDataBase(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    // A new application (as in each Robolectric test) gets a new helper.
    public static synchronized UserDataBase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The contexts are compared by reference: the same application context gets the cached
        // helper back.
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new UserDataBase(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, which lets CONFLICT_REPLACE in saveSession overwrite a
        // session by username.
        db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, uid TEXT, token TEXT, sign TEXT,"
                + " login_way INTEGER, auto_login INTEGER, nickname TEXT, avatar_url TEXT, mobile TEXT,"
                + " has_phone INTEGER, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the session, or replaces the row with the same username. */
    public synchronized void saveSession(Session session) {
        ContentValues values = new ContentValues();
        values.put("username", session.userName);
        // Column names and field names differ here: sessionId is stored as uid, and loginInfo as
        // token.
        values.put("uid", session.sessionId);
        values.put("token", session.loginInfo);
        values.put("sign", session.sign);
        values.put("login_way", session.loginWay);
        values.put("auto_login", session.autoLogin);
        values.put("nickname", session.nickName);
        values.put("avatar_url", session.avatarUrl);
        values.put("mobile", session.mobile);
        // Stored as 0 or 1; readSession turns only 1 back into true.
        values.put("has_phone", session.hasPhone ? 1 : 0);
        // This save time, which is not a Session field, decides the newest-first order of
        // getAllSessions.
        values.put("save_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The saved session with that username, or null. */
    public synchronized Session getSession(String username) {
        // For a null name no query runs, and the caller gets null just as for a missing user.
        if (username == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "username = ?", new String[]{username},
                null, null, null);
        try {
            // username is unique, so there is at most one row; a false moveToFirst means there is
            // no such user.
            return cursor.moveToFirst() ? readSession(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** All saved sessions, newest first; empty when none. */
    public synchronized Session[] getAllSessions() {
        // A replaced row gets a new rowid, so rowid breaks ties between saves in the same millisecond.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null,
                "save_time DESC, rowid DESC");
        try {
            // The array is sized by getCount, so an empty table gives a zero-length array rather
            // than null.
            Session[] sessions = new Session[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                sessions[i++] = readSession(cursor);
            }
            return sessions;
        } finally {
            cursor.close();
        }
    }

    /**
     * Fields that are not stored, such as isLogin, realName or errorMessage, keep their defaults;
     * save_time is not copied back.
     */
    private static Session readSession(Cursor cursor) {
        Session session = new Session();
        session.userName = cursor.getString(0);
        session.sessionId = cursor.getString(1);
        session.loginInfo = cursor.getString(2);
        session.sign = cursor.getString(3);
        session.loginWay = cursor.getInt(4);
        session.autoLogin = cursor.getInt(5);
        session.nickName = cursor.getString(6);
        session.avatarUrl = cursor.getString(7);
        session.mobile = cursor.getString(8);
        session.hasPhone = cursor.getInt(9) == 1;
        return session;
    }
}
