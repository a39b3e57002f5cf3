/*
 * Serves files of this machine as media content Uris for gallery, file-picker and camera requests;
 * add makes each file's 1-based position in files its Uri's id, which file, getType, query and
 * openFile look up.
 */
package host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's media provider and for the apps that answer a pick (gallery, file
 * picker, camera), which a Robolectric device lacks. A picked file of this machine gets a content
 * Uri under the collection the request named (content://media/external/images/media/1, ...; the
 * file picker's under content://media/external/file); the provider answers getType from the
 * file's extension, query with its _data, _display_name, _size and mime_type columns, and opens it.
 * The camera copies the file to the EXTRA_OUTPUT it was given and returns no data.
 */
public class MediaProvider extends ContentProvider {

    private final List<File> files = new ArrayList<>();

    /** Registers a new, empty media provider under the media store's authority. */
    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Answers the caller's request (as it was started, a chooser included) with the file, as the
     * phone's app for it would: the result arrives through the caller's onActivityResult.
     */
    public void answer(Activity caller, Intent request, File file) throws IOException {
        Intent target = Intent.ACTION_CHOOSER.equals(request.getAction()) ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(target.getAction())) {
            try (OutputStream out = getContext().getContentResolver().openOutputStream(target.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(file.toPath(), out);
            }
        } else {
            boolean pick = Intent.ACTION_PICK.equals(target.getAction()) && target.getData() != null;
            result = new Intent().setData(add(pick ? target.getData() : MediaStore.Files.getContentUri("external"), file));
        }
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result);
    }

    private Uri add(Uri collection, File file) {
        files.add(file.getAbsoluteFile());
        return ContentUris.withAppendedId(collection, files.size());
    }

    /** The media scan that a camera request's file:// EXTRA_OUTPUT goes through (MediaStore.scanFile): its content Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only the scan_file method is handled; every other call gives null here.
        if (!"scan_file".equals(method)) return null;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Files.getContentUri("external"), new File(arg)));
        return out;
    }

    private File file(Uri uri) throws FileNotFoundException {
        String segment = uri.getLastPathSegment(); // none, or a collection's name, is no file
        int id = segment != null && segment.matches("\\d{1,9}") ? Integer.parseInt(segment) : 0;
        if (id < 1 || id > files.size()) throw new FileNotFoundException("no media " + uri);
        return files.get(id - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return URLConnection.guessContentTypeFromName(file(uri).getName());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        File file;
        try {
            file = file(uri);
        } catch (FileNotFoundException e) {
            return cursor;
        }
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case MediaStore.MediaColumns._ID: row[i] = Long.valueOf(uri.getLastPathSegment()); break;
                case MediaStore.MediaColumns.DATA: row[i] = file.getPath(); break;
                case OpenableColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                case OpenableColumns.SIZE: row[i] = file.length(); break;
                case MediaStore.MediaColumns.MIME_TYPE: row[i] = getType(uri); break;
                default: row[i] = null;
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: insert gives null here, where the media store's provider returns the
        // new row's Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
