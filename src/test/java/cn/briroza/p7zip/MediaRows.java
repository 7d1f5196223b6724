package cn.briroza.p7zip;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/** 测试用媒体库（"media"）：内存 SQLite，URI 第二段 file/images/video/audio 各一张表。 */
public class MediaRows extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaRows register() {
        return Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    @Override
    public boolean onCreate() {
        // Passing null creates an in-memory database, which is gone when the provider is.
        db = SQLiteDatabase.create(null);
        for (String t : new String[]{"file", "images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT,"
                    + " _size INTEGER, date_modified INTEGER)");
        }
        return true;
    }

    /** 文件表总有一行；table 为 images/video/audio 时那张表也有一行 */
    public MediaRows add(String table, File f, String mime, long modified) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("_size", f.length());
        v.put("date_modified", modified);
        // Every added file goes into the file table; the named media table gets a copy of the same
        // values.
        db.insert("file", null, v);
        if (!table.equals("file")) {
            db.insert(table, null, v);
        }
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A URI with fewer than two segments throws IndexOutOfBoundsException, and a segment that
        // names no table makes SQLite fail.
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
