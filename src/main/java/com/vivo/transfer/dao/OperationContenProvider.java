/*
 * ContentProvider over the database from OperationDbHelper, whose query, insert, delete and update
 * all act on the operation table. The UriMatcher gives code 1 for a whole-table path and code 2
 * for a path ending in a numeric id; the memory authority maps to the same codes, so its URIs also
 * reach the operation table. Each data call opens the database through openDB and keeps it in the
 * database field, which closeDB later closes. Only update notifies observers.
 */
package com.vivo.transfer.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class  OperationContenProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final Uri operationUri =
            Uri.parse("com.vivo.transfer.operation");

    private String operationTable = "operation";
    private String memoryTable = "memory";

    private OperationDbHelper dbHelper;

    private SQLiteDatabase database;

    /**
     * Static, so every instance shares whichever context was set last by onCreate or the Context
     * constructor.
     */
    private static Context appContext;

    static {
        uriMatcher.addURI("com.vivo.transfer.operation", "operation", 1);
        uriMatcher.addURI("com.vivo.transfer.operation", "operation/#", 2);
        uriMatcher.addURI("com.vivo.transfer.memory", "memory", 1);
        uriMatcher.addURI("com.vivo.transfer.memory", "memory/#", 2);
    }

    public OperationContenProvider() {
        //default constructor for content provider framework
    }


    /**
     * For direct use outside the framework: sets up the helper that onCreate would otherwise
     * create.
     */
    public OperationContenProvider(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new OperationDbHelper(appContext);
    }

    @Override
    public boolean onCreate() {
        appContext = getContext().getApplicationContext();
        dbHelper = new OperationDbHelper(appContext);
        return true;
    }

    /**
     * Mode 1 gives a writable database and any other value a readable one; either way the database
     * field is replaced.
     */
    public SQLiteDatabase openDB(int mode) {
        SQLiteDatabase sqliteDatabase = null;
        if (mode == 1) {
            sqliteDatabase = database = dbHelper.getWritableDatabase();

        } else {
            sqliteDatabase = database = dbHelper.getReadableDatabase();
        }
        return sqliteDatabase;
    }

    /**
     * Returns true only when it actually closed an open database; a second call returns false.
     */
    public boolean closeDB() {
        boolean result = false;
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
            result = true;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        database = openDB(0);
        String selectBy;
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = database.query(operationTable, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // Scopes to one row: operation/7 with selection state=1 becomes _id=7 AND state=1,
                // and selectionArgs still fill the caller's placeholders.
                selectBy = "_id=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    selectBy = selectBy + " AND " + selection;
                }
                cursor = database.query(operationTable, projection, selectBy,
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("The uri(" + uri
                        + ")is not match!!!");
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        Uri insertUri = null;
        database = openDB(1);

        switch (uriMatcher.match(uri)) {
            case 1:
                // Insert the values into the database.
                id = database.insertOrThrow(operationTable, null, values);
                insertUri = Uri.parse("content://com.vivo.transfer.operation/operation/" + id);
                break;

            default:
                throw new IllegalArgumentException("The uri(" + uri
                        + ")is not match!!!");
        }
        return insertUri;
    }

    /**
     * batch insert
     *
     * @param uri
     * @param values
     */
    public void insert(Uri uri, List<ContentValues> values) {
        database = openDB(1);
        switch (uriMatcher.match(uri)) {
            case 1:
                database.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        database.insertOrThrow(operationTable, null, value);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;

            default:
                throw new IllegalArgumentException("The uri(" + uri
                        + ")is not match!!!");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num;
        database = openDB(1);
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row of the table.
                num = database.delete(operationTable, selection, selectionArgs);
                break;
            case 2:
                String where = "_id = " + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where = where + " AND " + selection;
                }
                num = database.delete(operationTable, where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("The uri(" + uri
                        + ")is not match!!!");
        }
        return num;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int num;
        database = openDB(1);
        switch (uriMatcher.match(uri)) {
            case 1:
                num = database.update(operationTable, values, selection, selectionArgs);
                // Observers of the table Uri are notified after any whole-table or row update,
                // even one that changed no rows.
                appContext.getContentResolver().notifyChange(Uri.parse("content://com.vivo.transfer.operation/operation"), null);
                break;
            case 2:
                String where = "_id=" + ContentUris.parseId(uri);
                if (!TextUtils.isEmpty(selection)) {
                    where = where + " AND " + selection;
                }
                num = database.update(operationTable, values, where, selectionArgs);
                appContext.getContentResolver().notifyChange(Uri.parse("content://com.vivo.transfer.operation/operation"), null);
                break;
            default:
                throw new IllegalArgumentException("The uri(" + uri
                        + ")is not match!!!");
        }
        return num;
    }

    /**
     * The context argument is ignored; it only forwards to update, so the same notification
     * follows.
     */
    public void updateData(Context context, Uri uri, ContentValues values,
                           String selection, String[] selectionArgs) {
        update(uri, values, selection, selectionArgs);
    }
}
