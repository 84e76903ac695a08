/*
 * Keeps the rows of both MediaStore tables in a single in-memory SQLite table, tagging each row
 * with the Uri's second path segment, such as "images" or "video". Every query, update and delete
 * is scoped to that value, and to the row id when the Uri ends in one. insert gives each row a
 * file named after its id, and openFile opens that file through the row's _data.
 */
package com.dh.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a small MediaStore for Robolectric (authority "media"), one table of image and
 * video rows; each row's bytes live in a file of its own that openFile hands out.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes the database in memory, so a new provider starts with no rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media TEXT, _data TEXT, mime_type TEXT,"
                + " _display_name TEXT, date_added INTEGER, date_modified INTEGER, duration INTEGER, _size INTEGER)");
        return true;
    }

    private static String media(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean hasId(Uri uri) {
        // A Uri with an id has four segments, as in external, images, media, 7; without one it has
        // three.
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        String where = hasId(uri) ? "media=? AND _id=?" : "media=?";
        // The caller's selection is wrapped in parentheses, so an OR in it stays inside the scope.
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    /** The values of {@link #where}'s parameters, then the caller's own. */
    private static String[] whereArgs(Uri uri, String[] args) {
        // Order matters: the values must follow the "?" marks of where(), table first, then id,
        // then the caller's own.
        List<String> all = new ArrayList<>();
        all.add(media(uri));
        if (hasId(uri)) {
            all.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), whereArgs(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media", media(uri));
        // MediaStore dates are in seconds, hence the division by 1000.
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        row.put("date_modified", row.getAsLong("date_added"));
        long id = db.insert("files", null, row);
        File file = new File(getContext().getFilesDir(), "media_" + id);
        // The path needs the id, known only after the insert, so _data is filled in with a second
        // statement; the file itself is created on first write.
        db.execSQL("UPDATE files SET _data=? WHERE _id=?", new Object[]{file.getPath(), id});
        // Appends the id, so the Uri returned points at the new row, as in .../images/media/5.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), whereArgs(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), whereArgs(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looked up through the row's own Uri, so a Uri without an id opens the first matching
        // row.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                // No row, as for a deleted or unknown id, ends in FileNotFoundException instead of
                // a null descriptor.
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
