/*
 * Content provider that answers MediaStore URIs in Robolectric tests from two static collections.
 * files maps a content URI to the path returned in its _data column, and deleted records each
 * delete. install must run before the code under test touches MediaStore. It clears both
 * collections because statics outlive a single test.
 */
package hdvideo.converter_editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store: answers a row's file path (_data) and records deletes. */
public class MediaStoreStandIn extends ContentProvider {
    public static final Map<Uri, String> files = new HashMap<>();
    public static final List<String> deleted = new ArrayList<>();

    public static void install() {
        files.clear();
        deleted.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        // An unknown URI yields an empty cursor rather than null, so callers simply see no rows.
        if (files.containsKey(uri)) {
            cursor.addRow(new Object[] {files.get(uri)});
        }
        return cursor;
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
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Records the first selection argument rather than the URI, and always reports one row
        // removed.
        deleted.add(args[0]);
        return 1;
    }
}
