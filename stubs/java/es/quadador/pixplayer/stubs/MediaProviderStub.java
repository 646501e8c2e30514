package es.quadador.pixplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the device's media database (MediaStore's provider, authority "media"), which is a
 * part of the device and not of this app. It keeps the rows inserted into it, per URI, and
 * answers the queries that AudioLibrary, VideoLibrary and ImageLibrary make: a selection of
 * "column=value" terms joined by AND (with ? arguments) and a sort order of one column, ASC or
 * DESC. The device harness feeds it from stubs/media.tsv.
 */
public class MediaProviderStub extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = tables.get(uri.toString());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(uri.toString(), rows);
        }
        rows.add(new ContentValues(values));
        Long id = values.getAsLong("_id");
        return ContentUris.withAppendedId(uri, id != null ? id : rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        List<ContentValues> table = tables.get(uri.toString());
        if (table != null) {
            for (ContentValues row : table) {
                if (matches(row, selection, selectionArgs)) {
                    rows.add(row);
                }
            }
        }
        if (sortOrder != null) {
            sort(rows, sortOrder);
        }
        if (projection == null) {
            LinkedHashSet<String> columns = new LinkedHashSet<>();
            if (table != null) {
                for (ContentValues row : table) {
                    columns.addAll(row.keySet());
                }
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] parts = term.split("=", 2);
            String value = parts[1].trim();
            if (value.equals("?")) {
                value = args[arg++];
            }
            value = value.replaceAll("^'|'$", "");
            if (!value.equals(row.getAsString(parts[0].trim()))) {
                return false;
            }
        }
        return true;
    }

    private static void sort(List<ContentValues> rows, String sortOrder) {
        String[] parts = sortOrder.trim().split("\\s+");
        final String column = parts[0];
        final int direction = parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -1 : 1;
        Collections.sort(rows, new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues a, ContentValues b) {
                return direction * compareValues(a.getAsString(column), b.getAsString(column));
            }
        });
    }

    private static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
