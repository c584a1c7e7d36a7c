/*
 * Downloads the main expansion file with the system DownloadManager on its own thread and reports
 * numeric states and progress to an IDownloaderClient. run builds the file name and calls execute.
 * execute first looks for a download already tracked for the temporary file. If none is found, it
 * checks access through the client's IExpansionPolicy, waits for that answer, prepares the
 * directory and free space, and enqueues a new download. It then polls the download once a second
 * until it fails or succeeds. A successful download is renamed from its .tmp name to the final
 * name. An abort interrupts the thread; the download is removed and the client sees state 18.
 */
package com.g5e;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.net.URI;

/**
 * Downloads the main expansion (OBB) file through the system DownloadManager
 * and reports state and progress to the client.
 */
public class ExpansionDownloader extends Thread {
    private IDownloaderClient    mClient;
    /**
     * Set by requestAbortDownload before it interrupts the thread; the polling loop removes the
     * download only when this flag is set.
     */
    private boolean              mAbortRequested;

    public ExpansionDownloader(IDownloaderClient client) {
        mClient = client;
    }

    /**
     * Checks that the expansion file exists in the OBB directory with the given size
     * and is readable.
     */
    public static boolean doesFileExist(Context context, String fileName,
                                        long fileSize, boolean deleteFileOnFail) {
        // The path is built the same way as in execute, under the package's obb directory on
        // external storage.
        File f = new File(generateSaveFileName(context, fileName));
        // check that the file exists and is the appropriate file size
        long fileLength = f.length();
        if (f.exists()) {
            if (fileLength == fileSize) {
                // Only an exact size match counts, and even then the file must be readable.
                return f.canRead();
            } else if (deleteFileOnFail) {
                // if it's not the appropriate file size, blow it away fast.
                f.delete();
            }
        }
        // Reached for a missing file and for a size mismatch alike, so the warning says "not
        // found" in both cases.
        Log.w("g5launcher", "file: '" + f.getAbsolutePath() + "' not found");
        return false;
    }

    /**
     * The main download processing loop: checks access, starts or resumes the
     * download and polls its status until it finishes.
     *
     * @param fileName
     * @throws InterruptedException
     */
    private void execute(final String fileName) throws InterruptedException {
        File dir = new File(getSaveFilePath(mClient.getContext()));
        File f_final = new File(dir, fileName);
        // The download is written to a .tmp sibling and renamed only on success, so a partial file
        // never carries the final name.
        File f_tmp = new File(f_final.getAbsolutePath() + ".tmp");
        Uri f_uri = Uri.fromFile(f_tmp);

        // Manage download through DownloadManager.
        final DownloadManager dm = (DownloadManager)mClient.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns a cursor on a download already tracked for the .tmp file, or null; a non-null
        // cursor skips license checking and setup and resumes polling that download.
        Cursor c = queryDownloadByUri(dm, f_uri);

        if (c == null) {
            // Holds the license answer and serves as the lock for waiting; null means no callback
            // has answered yet.
            final Boolean[] checkLVL = new Boolean[] {null};

            // Get the expansion file details.
            mClient.onDownloadStateChanged(2);
            final IExpansionPolicy ePolicy = mClient.getExpansionPolicy();
            ePolicy.checkAccess(new LicenseCheckerCallback() {
                @Override
                public void allow(int i) {
                    synchronized(checkLVL) {
                        checkLVL[0] = true;
                        checkLVL.notifyAll();
                    }
                }

                @Override
                public void dontAllow(int i) {
                    // Codes 291 and 561 map to states 16 and 15; any other denial code reports no
                    // state here.
                    switch (i) {
                    case 291:
                        mClient.onDownloadStateChanged(16);
                        break;
                    case 561:
                        mClient.onDownloadStateChanged(15);
                        break;
                    }
                    synchronized(checkLVL) {
                        checkLVL[0] = false;
                        checkLVL.notifyAll();
                    }
                }

                @Override
                public void applicationError(int i) {
                    mClient.onDownloadStateChanged(16);
                    synchronized(checkLVL) {
                        checkLVL[0] = false;
                        checkLVL.notifyAll();
                    }
                }
            });
            synchronized(checkLVL) {
                // The loop both covers a callback that answered before this wait began and ignores
                // spurious wakeups; it ends only after one of the three callbacks sets a value.
                while (checkLVL[0] == null) {
                    checkLVL.wait();
                }
            }
            // The URL is read only after the policy has answered, since the policy can fill it in
            // while checking access.
            String expansionURL = ePolicy.getExpansionURL();

            // On denial execute returns quietly; any state was already reported by the callback.
            if (!checkLVL[0]) return;

            Uri expansionUri = (expansionURL == null) ? null :
                               Uri.parse(ePolicy.getExpansionURL());

            if (expansionUri == null) {
                mClient.onDownloadStateChanged(16);
                return;
            }

            // Make sure directory exists for downloading OBB.
            while (!dir.exists() || !dir.canWrite()) {
                // Retries each second without limit, reporting state 14, until the directory
                // exists and is writable; only an interrupt ends the wait otherwise.
                dir.mkdirs();
                mClient.onDownloadStateChanged(14);
                sleep(1000);
            }

            long expansionFileSize = ePolicy.getExpansionFileSize();

            // Cancel this new download if OBB file exists.
            if (ExpansionDownloader.doesFileExist(mClient.getContext(),
                    fileName, expansionFileSize, true)) {
                mClient.onDownloadStateChanged(5);
                return;
            }

            // Remove any other files in the OBB directory.
            for (File file : dir.listFiles()) {
                // Everything else in the obb directory is removed, including older versions and
                // stale .tmp files.
                file.delete();
            }

            // Check Available Space
            try {
                String path = f_final.getAbsolutePath();
                // Waits one second at a time, reporting state 17, until the filesystem holding the
                // target has room for the whole file.
                while (getAvailableBytes(getFilesystemRoot(path)) < expansionFileSize) {
                    mClient.onDownloadStateChanged(17);
                    sleep(1000);
                }
            } catch (InterruptedException e) {
                // Interruption is rethrown so an abort still works here.
                throw e;
            } catch (Throwable e) {
                // Any other error, such as a null root from getFilesystemRoot, is printed and the
                // space check is skipped.
                e.printStackTrace();
            }

            // Start new download.
            final DownloadManager.Request request = new DownloadManager.Request(expansionUri);
            request.setDestinationUri(f_uri);

            // Title the download with the application label.
            CharSequence labelSequence = mClient.getContext().getPackageManager().getApplicationLabel(mClient.getContext().getApplicationInfo());
            // The string resource is used as a format pattern with the application label as its
            // argument.
            String labelString = String.format(mClient.getContext().getString(R.string.notification_additional_data), labelSequence);
            request.setTitle(labelString);

            long downloadId = dm.enqueue(request);
            // Re-queried by id so the polling loop works on the row just enqueued; if that lookup
            // returns null the loop is skipped and execute returns.
            c = queryDownloadById(dm, downloadId);
        }

        // Report the connecting state.
        mClient.onDownloadStateChanged(3);

        // Track previous status for event handling.
        int statusPrevious = DownloadManager.STATUS_PENDING;

        // Polls once a second; the loop ends only when a terminal status sets c to null, or when
        // an interrupt escapes.
        while (c != null) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // Remove download and release cursor when an abort was requested.
                if (mAbortRequested) {
                    // The cursor still points at the download row, so its id is read before the
                    // cursor is closed.
                    dm.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    c.close();
                }
                throw e;
            }

            // Report progress.
            c.requery();
            // After requery the cursor must be moved back to its single row before any column is
            // read.
            c.moveToFirst();
            mClient.onDownloadProgress(
                c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));

            // Check status for actions needed.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // A state is reported only when the status changes; because statusPrevious starts as
            // pending, an initial pending status is not reported a second time.
            if (status == statusPrevious) continue;

            // Status changed, update downloading notice.
            switch (status) {
                case DownloadManager.STATUS_FAILED: {
                    // The reason is read before the row is removed and the cursor closed.
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    dm.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    c.close();
                    c = null;

                    // Set failure state.
                    switch (reason) {
                        // Lack of space maps to state 17; every other failure reason maps to the
                        // generic state 19.
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            mClient.onDownloadStateChanged(17);
                            break;
                        default:
                            mClient.onDownloadStateChanged(19);
                    }
                    break;
                }
                case DownloadManager.STATUS_PAUSED:
                    // Example: a download paused with reason PAUSED_QUEUED_FOR_WIFI reports state
                    // 11, which getDownloaderStringResourceIDFromState shows as
                    // state_paused_wifi_unavailable.
                    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))) {
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            mClient.onDownloadStateChanged(13);
                            break;
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            mClient.onDownloadStateChanged(11);
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            mClient.onDownloadStateChanged(6);
                            break;
                        default:
                            mClient.onDownloadStateChanged(7);
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    mClient.onDownloadStateChanged(3);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    mClient.onDownloadStateChanged(4);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // Change file name and/or location.
                    f_final.delete();
                    // The .tmp file is renamed before the download is removed, because
                    // DownloadManager.remove also deletes the file it tracks.
                    File f = new File(URI.create(f_uri.toString()));
                    f.renameTo(f_final);

                    // Remove download in progress, complete.
                    dm.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    // Setting c to null after closing it ends the polling loop.
                    c.close();
                    c = null;

                    // Report completion.
                    mClient.onDownloadStateChanged(5);
                    break;
                }
            }

            // Track previous status for event handling.
            statusPrevious = status;
        }
    }

    /**
     * Combines getSaveFilePath with the name, so doesFileExist checks the same place execute
     * writes to.
     */
    public static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    /**
     * Calculates the available bytes on the filesystem containing root.
     *
     * @param root
     * @return Available bytes
     */
    @TargetApi(18)
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());

        try {
            // Multiplying the long values keeps large volumes from overflowing.
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        catch(Throwable e) {
            // fall back to the int based accessors
            return (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
    }

    /**
     * Maps the numeric states reported to the client onto display strings; 8 and 10 share one
     * string, as do 9 and 11, and any unlisted value yields state_unknown.
     */
    public static int getDownloaderStringResourceIDFromState(int downloaderState) {
        switch (downloaderState) {
            case (1): return R.string.state_idle;

            case (2): return R.string.state_fetching_url;

            case (3): return R.string.state_connecting;

            case (4): return R.string.state_downloading;

            case (5): return R.string.state_completed;

            case (6): return R.string.state_paused_network_unavailable;

            case (7): return R.string.state_paused_by_request;

            case (8):
            case (10): return R.string.state_paused_wifi_disabled;

            case (9):
            case (11): return R.string.state_paused_wifi_unavailable;

            case (12): return R.string.state_paused_roaming;

            case (13): return R.string.state_paused_network_setup_failure;

            case (14): return R.string.state_paused_sdcard_unavailable;

            case (15): return R.string.state_failed_unlicensed;

            case (16): return R.string.state_failed_fetching_url;

            case (17): return R.string.state_failed_sdcard_full;

            case (18): return R.string.state_failed_cancelled;

            case (19): return R.string.state_failed;

            default: return R.string.state_unknown;
        }
    }

    /**
     * @return the download cache or external storage root containing path, or null
     */
    public static File getFilesystemRoot(String path) {
        // Matching is by plain path prefix, checking the download cache first and then external
        // storage.
        File cache = Environment.getDownloadCacheDirectory();
        if (path.startsWith(cache.getPath())) {
            return cache;
        }
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        // A path outside both roots yields null.
        return null;
    }

    /**
     * Example: package p gives <external storage>/Android/obb/p.
     */
    public static String getSaveFilePath(Context context) {
      return Environment.getExternalStorageDirectory().toString() + File.separator +
             "Android" + File.separator +
             "obb" + File.separator +
             context.getPackageName();
    }

    /**
     * Returns a cursor already on its first row, or null when the query fails or finds nothing;
     * the caller owns and must close a non-null cursor.
     */
    private Cursor queryDownloadById(DownloadManager downloadManager, long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c == null) return null; else
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    private Cursor queryDownloadByUri(DownloadManager dm, Uri fileUri) {
        DownloadManager.Query query = new DownloadManager.Query();
        // All five statuses are combined, so downloads in any state are scanned.
        query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED |
                                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING |
                                DownloadManager.STATUS_SUCCESSFUL);

        Cursor c = dm.query(query);
        // Stays 0 when no row matches, so the final lookup then queries for id 0.
        long downloadReference = 0;

        if (c == null) return null; else
        if (c.moveToFirst()) {
            do {
                // Rows are matched on their local URI against the .tmp file's URI; the first match
                // wins.
                if (fileUri.equals(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))))) {
                    downloadReference = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    break;
                }
            } while (c.moveToNext());
        }

        c.close();
        // The scan cursor is closed and a fresh single-row cursor on the matched id is returned,
        // in the form the polling loop expects.
        return queryDownloadById(dm, downloadReference);
    }

    /**
     * Requests that the running download be removed and interrupts this thread.
     */
    public void requestAbortDownload() {
        // The flag is set before the interrupt so the interrupted sleep in execute sees it and
        // removes the download.
        mAbortRequested = true;
        interrupt();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        try {
            // Example: versionCode 7 in package p gives main.7.p.obb, the same pattern
            // G5ExpansionPolicy uses.
            String mainFileName = "main." +
                mClient.getContext().getPackageManager().getPackageInfo(
                  mClient.getContext().getPackageName(), 0).versionCode +
                    "." + mClient.getContext().getPackageName() + ".obb";
            // An interrupt anywhere in execute ends here as state 18; any other throwable is
            // printed and becomes state 19.
            execute(mainFileName);
        } catch (InterruptedException e) {
            // Handle user request to abort downloading.
            mClient.onDownloadStateChanged(18);
        } catch (Throwable e) {
            e.printStackTrace();
            mClient.onDownloadStateChanged(19);
        }
    }

}
