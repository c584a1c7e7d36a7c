package com.gardeza.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Read-only provider that serves packed asset files. Insert, update, delete and query do nothing.
 */
public class KissContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/asset";
    }
    /**
     * Opens the requested asset file descriptor.<br/>
     *
     * @param   uri  The assets resource URI (i.e. contentPrefix + relativePath).
     *
     * @return  A file descriptor for the asset file, or null.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException  {
        String path = uri.getEncodedPath();
        // Example: "/abcdesounds/a.ogg" becomes "abcdesounds/a.ogg", then "sounds/a.ogg" below. A
        // path shorter than five characters throws.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Kiss.Log2("# CONTENT # openAssetFile('%s', '%s')", path, mode);
        // drop the 5-character prefix before the relative path
        path = path.substring(5);
        // Native code returns a container file plus the offset and length of the asset inside it.
        KissFileDescription descr = KissEngineRenderer.nativeQueryFile(path);
        Kiss.Log("Java file description: %s -> %s, %d, %d", path, descr.filename, descr.offset, descr.length);

        // A zero length counts as not found and returns null instead of throwing.
        if (descr.length > 0)
        {
            // The mode argument is ignored; the file is always opened read-only.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(
                    new File( descr.filename ),
                    ParcelFileDescriptor.MODE_READ_ONLY ),
                    descr.offset, descr.length );
        }

        return null;

    }


    /**
     * <p>
     * Opens the requested asset file.
     * </p>
     *
     * @param   uri  The assets resource URI (i.e. contentPrefix + relativePath).
     *
     * @return  A file descriptor for the asset file, or null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor retFd = null;
        // The returned descriptor is for the whole container file; the offset and length are not
        // carried over.
        AssetFileDescriptor  fd = openAssetFile(uri, mode);
        if (fd != null) retFd = fd.getParcelFileDescriptor();
        return retFd;
    }
}
