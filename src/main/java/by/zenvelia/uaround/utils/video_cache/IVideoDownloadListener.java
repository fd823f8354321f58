package by.zenvelia.uaround.utils.video_cache;

/** Progress (0-100) and end of copying or downloading a file into the cache. */
public interface IVideoDownloadListener {
    void onVideoDownloaded(FileCache fileCache);

    void onError();

    void onProgress(int progress);
}
