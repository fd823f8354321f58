package by.zenvelia.uaround.utils.video_cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.entity.message.BodyFile;
import by.zenvelia.uaround.interfaces.IAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which remote files (by url) are on the device and where, kept across restarts in a preferences
 * file; plus the downloads in progress, so a file is fetched once however often it is asked for.
 */
public class VideoCache {

    private static VideoCache instance;
    private final SharedPreferences store;
    private final Map<String, List<IVideoDownloadListener>> pending = new HashMap<>();

    private VideoCache() {
        store = UaroundApplication.getInstance().getSharedPreferences("video_cache", Context.MODE_PRIVATE);
    }

    public static synchronized VideoCache get() {
        if (instance == null) instance = new VideoCache();
        return instance;
    }

    public synchronized void addVideoCache(FileCache cache) {
        if (cache.getUrl() == null || cache.getPath() == null) return;
        try {
            store.edit().putString(cache.getUrl(), new JSONObject().put("path", cache.getPath())
                    .put("lastUsed", cache.getLastUsed()).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The local copy of file, or null when there is none (an entry whose file is gone is dropped). */
    public synchronized FileCache checkFile(BodyFile file) {
        return find(file.getUrlToFile());
    }

    private FileCache find(String url) {
        String value = store.getString(url, null);
        if (value == null) return null;
        try {
            JSONObject json = new JSONObject(value);
            if (new File(json.getString("path")).exists()) {
                FileCache cache = new FileCache();
                cache.setUrl(url);
                cache.setPath(json.getString("path"));
                cache.setLastUsed(System.currentTimeMillis());
                addVideoCache(cache);
                return cache;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store.edit().remove(url).apply();
        return null;
    }

    /**
     * A cached file goes straight to listener. Otherwise listener waits for the download of the
     * file, which startDownload begins unless one is already running; the downloader must call
     * downloadCompletedNew(url) when it ends, successfully or not.
     */
    public void checkFileNew(BodyFile file, IVideoDownloadListener listener, IAction<FileCache> startDownload) {
        String url = file.getUrlToFile();
        FileCache cache;
        synchronized (this) {
            cache = find(url);
            if (cache == null) {
                List<IVideoDownloadListener> waiting = pending.get(url);
                if (waiting != null) {
                    waiting.add(listener);
                    return;
                }
                waiting = new ArrayList<>();
                waiting.add(listener);
                pending.put(url, waiting);
            }
        }
        if (cache != null) {
            listener.onVideoDownloaded(cache);
            return;
        }
        FileCache target = new FileCache();
        target.setUrl(url);
        startDownload.response(target);
    }

    /** Ends the download of url: its waiting listeners get the cached file, or onError. */
    public void downloadCompletedNew(String url) {
        List<IVideoDownloadListener> waiting;
        FileCache cache;
        synchronized (this) {
            waiting = pending.remove(url);
            cache = find(url);
        }
        if (waiting == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IVideoDownloadListener l : waiting) {
                if (cache != null) l.onVideoDownloaded(cache);
                else l.onError();
            }
        });
    }
}
