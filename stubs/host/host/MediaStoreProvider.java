// Host part for runs under Robolectric: stands in for Android's MediaStore images provider, rows kept in memory over real files in external storage.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * insert with DISPLAY_NAME, MIME_TYPE and RELATIVE_PATH creates the file under external storage
 * and gives content://media/.../&lt;id&gt;; openFile reads and writes that file; query and delete
 * take the row id in the Uri and/or selections of the form "col = ?" joined by AND.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.SIZE};

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    /** Installs a fresh provider for the "media" authority, in place of Robolectric's own. */
    public static MediaStoreProvider register() {
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = id + ".jpg";
        }
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (TextUtils.isEmpty(relativePath)) {
            relativePath = Environment.DIRECTORY_PICTURES;
        }
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        dir.mkdirs();
        File file = new File(dir, name);
        if (file.exists()) {
            file = new File(dir, id + "-" + name);
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = MediaStore.MediaColumns.SIZE.equals(columns[i])
                        ? new File(row.getAsString(MediaStore.MediaColumns.DATA)).length()
                        : row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            rows.remove(row.getAsLong(MediaStore.MediaColumns._ID));
            new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        }
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Here an update changes nothing and reports zero rows. The platform's MediaStore applies
        // the values to the matching rows.
        return 0;
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<ContentValues> found = matching(uri, null, null);
        if (rowId(uri) >= 0 && found.size() == 1) {
            return found.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
        return MediaStore.Images.Media.CONTENT_TYPE;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            row = rows.get(rowId(uri));
        }
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static long rowId(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        long id = rowId(uri);
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            if ((id < 0 || row.getAsLong(MediaStore.MediaColumns._ID) == id)
                    && matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] sides = term.split("=", 2);
            String column = sides[0].trim();
            String wanted = sides[1].trim();
            if (wanted.equals("?")) {
                wanted = selectionArgs[arg++];
            } else if (wanted.startsWith("'") && wanted.endsWith("'")) {
                wanted = wanted.substring(1, wanted.length() - 1);
            }
            Object value = row.get(column);
            if (value == null || !String.valueOf(value).equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
