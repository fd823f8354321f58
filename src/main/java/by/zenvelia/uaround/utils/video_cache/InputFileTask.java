package by.zenvelia.uaround.utils.video_cache;

import android.os.AsyncTask;

import by.zenvelia.uaround.UaroundApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream (e.g. a shared content:// uri) into a new file in the app's cache directory,
 * named with the given extension, and hands the result to the listener on the main thread. The
 * length of a stream is unknown, so no progress is reported.
 */
public class InputFileTask extends AsyncTask<Void, Integer, FileCache> {

    private final String ext;
    private final InputStream input;
    private final IVideoDownloadListener listener;

    public InputFileTask(String ext, InputStream input, IVideoDownloadListener listener) {
        this.ext = ext;
        this.input = input;
        this.listener = listener;
    }

    @Override
    protected FileCache doInBackground(Void... voids) {
        if (input == null) return null;
        File file = new File(UaroundApplication.getInstance().getCacheDir(),
                "input_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        FileCache cache = new FileCache();
        cache.setPath(file.getAbsolutePath());
        cache.setLastUsed(System.currentTimeMillis());
        return cache;
    }

    @Override
    protected void onPostExecute(FileCache fileCache) {
        if (fileCache == null) listener.onError();
        else listener.onVideoDownloaded(fileCache);
    }
}
