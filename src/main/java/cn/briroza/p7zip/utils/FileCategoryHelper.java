/*
 * Counts, sizes and lists files by category through MediaStore queries. getCategoryUri picks the
 * content URI, buildSelection adds a WHERE clause for categories read from the generic Files
 * table, and queryStats or queryFilePaths runs the query. queryStats also writes its result into
 * the categoryStats map, which getStats returns directly, so the map holds each category's latest
 * result. Other has no URI, so both queries log an error and return an empty result for it.
 */
package cn.briroza.p7zip.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Queries file info (count, size) and file paths from MediaStore by category.
 */
public class FileCategoryHelper {
    private final String tag = FileCategoryHelper.class.getSimpleName();

    private Context context;

    /**
     * DATA holds the file's absolute path; the Theme and Apk selections match on its extension.
     */
    private final String dataColumn = MediaStore.Files.FileColumns.DATA;
    private final String mimeTypeColumn = MediaStore.Files.FileColumns.MIME_TYPE;
    private final String zipMimeType = "application/zip";

    public enum FileCategory {
        Music, Video, Picture, Theme, Doc, Zip, Apk, Other
    }

    private final String readDataPath(Cursor cursor) {
        return cursor.getString(cursor
                .getColumnIndexOrThrow(dataColumn));
    }

    /**
     * Document types are matched by exact equality in buildDocSelection.
     */
    private final HashSet<String> docMimeTypes = new HashSet<String>() {
        {
            add("text/plain");
            add("text/asp");
            add("application/msword");
            add("text/html");
            add("java/*");
            add("message/rfc822");
            add("application/x-ppt");
            add("text/xml");
            add("text/css");
            add("application/x-javascript");
            add("application/vnd.ms-powerpoint");
            add("application/x-bittorrent");
            add("application/pdf");
            add("application/vnd.ms-excel");
            add("application/vnd.iphone");
        }
    };

    /**
     * Non-static inner class, so each instance is tied to a FileCategoryHelper; count and
     * totalSize stay 0 when a query returns no row.
     */
    public class CategoryStats {
        public long count;

        public long totalSize;
    }

    /**
     * Appends one "(mime_type=='x') OR " term per document type, then cuts after the last ")" to
     * drop the trailing " OR ". With two types a and b the result is "(mime_type=='a') OR
     * (mime_type=='b')". Terms come in HashSet iteration order, not in the order the types were
     * added.
     */
    private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();


        Iterator iterator = docMimeTypes.iterator();
        while (iterator.hasNext()) {

            selection.append("(" + mimeTypeColumn + "=='"
                        + iterator.next() + "'" + ") OR ");

        }

        int pos = selection.lastIndexOf(")");
        return selection.substring(0, pos + 1);
    }

    /**
     * Music, Video, Picture and Other return null, meaning no filter, since the media URIs already
     * limit rows to their type. Theme and Apk match the path suffixes .mtz and .apk with LIKE.
     */
    private String buildSelection(FileCategory fc) {
        switch (fc) {
            case Theme:
                return dataColumn + " LIKE '%.mtz'";
            case Doc:
                return buildDocSelection();
            case Zip:
                return "(" + mimeTypeColumn + " == '"
                        + zipMimeType + "')";
            case Apk:
                return dataColumn + " LIKE '%.apk'";
        }
        return null;
    }

    private Uri getCategoryUri(FileCategory fc) {
        switch (fc) {
            case Theme:
            case Doc:
            case Zip:
            case Apk:
                return MediaStore.Files.getContentUri("external");
            case Music:
                return MediaStore.Audio.Media.getContentUri("external");
            case Video:
                return MediaStore.Video.Media.getContentUri("external");
            case Picture:
                return MediaStore.Images.Media.getContentUri("external");
        }
        return null;
    }

    public CategoryStats queryStats(FileCategory f) {
        CategoryStats stats = new CategoryStats();
        ContentResolver cr = context.getContentResolver();
        Uri uri = getCategoryUri(f);
        String selection = buildSelection(f);
        // The aggregate projection gives a single row: column 0 is the row count and column 1 the
        // summed _size of matching files.
        String[] projection = new String[] { "COUNT(*)", "SUM(_size)" };
        if(uri == null) {
            Log.e(tag, "invalid uri, category:" + f.name());
            return stats;
        }
        Cursor c = cr.query(uri, projection, selection, null, null);
        if (c.moveToNext()) {
            long count = c.getLong(0);
            long size = c.getLong(1);
            stats.count = count;
            stats.totalSize = size;
            // Copies the result into the shared map so that getStats reflects it.
            putStats(f, count, size);
            Log.v(tag, "Retrieved " + f.name() + " info >>> count:"
                    + count + " size:" + size);
            c.close();
        }
        return stats;
    }

    /**
     * Keyed by category; putStats creates an entry on first use and updates it in place after
     * that.
     */
    private HashMap<FileCategory, CategoryStats> categoryStats = new HashMap<>();

    public FileCategoryHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the live map rather than a copy, so callers see later putStats updates and can also
     * change it.
     */
    public HashMap<FileCategory, CategoryStats> getStats() {
        return categoryStats;

    }

    /**
     * Reusing an existing CategoryStats object keeps references handed out earlier up to date.
     */
    public void putStats(FileCategory category, long count, long totalSize) {
        CategoryStats cs = categoryStats.get(category);
        if (cs == null) {
            cs = new CategoryStats();
            categoryStats.put(category, cs);
        }
        cs.count = count;
        cs.totalSize = totalSize;
    }

    /**
     * Collects the DATA path of each matching row, skipping null paths; the list is empty for
     * Other or when nothing matches.
     */
    public List<String> queryFilePaths(FileCategory f) {
        List<String> paths = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = getCategoryUri(f);
        String selection = buildSelection(f);
        String[] projection = new String[] { "_id", dataColumn };
        if(uri == null) {
            Log.e(tag, "invalid uri, category:" + f.name());
            return paths;
        }
        Cursor cursor = cr.query(uri, projection, selection, null, null);
        while (cursor.moveToNext()) {
            String path = readDataPath(cursor);
            if (path != null) {
                paths.add(path);
            }
        }

        cursor.close();
        return paths;
    }

}
