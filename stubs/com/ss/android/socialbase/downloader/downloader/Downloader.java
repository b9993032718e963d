package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.util.Log;

import com.ss.android.socialbase.downloader.depend.IDownloadHttpService;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

/*
 * Stand-in for the maker's downloader: called members only, plus the calls the SDK's own download
 * classes make. Each download runs on DownloadComponentManager's pool and fetches through the
 * IDownloadHttpService given at init (OkHttp). It writes "<name>.tmp" in the save folder, goes on
 * from that file's length with a Range request, and renames it to the name on success. Pause,
 * cancel, a speed limit and retries are kept; the timeouts, retry delay and flush size come from
 * the settings; how each download ended goes to the monitor listener.
 */
public final class Downloader {
    private static final String TAG = "Downloader";
    /** Error codes, as the SDK's TTDownloadErrorCode numbers them. */
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_IO = 1023;

    private static volatile Downloader instance;

    private final IDownloadHttpService httpService;
    private final IDownloadMonitorListener monitorListener;
    private final Map<Integer, Entry> entries = new ConcurrentHashMap<>();

    private Downloader(DownloaderBuilder builder) {
        httpService = builder.httpService;
        monitorListener = builder.monitorListener;
    }

    public static void init(DownloaderBuilder builder) {
        DownloadComponentManager.setDownloadSetting(builder.downloadSetting);
        instance = new Downloader(builder);
    }

    /** Null before init. */
    public static Downloader getInstance() {
        return instance;
    }

    /**
     * Starts download id, or goes on with it when it is paused or failed; a running or finished
     * one only takes the new listener.
     */
    public void download(int id, String url, String savePath, String name, int retryCount,
                         long bytesPerSecond, IDownloadListener listener) {
        Entry entry;
        boolean fresh = false;
        synchronized (entries) {
            entry = entries.get(id);
            if (entry == null) {
                entry = new Entry(id, url, savePath, name);
                entries.put(id, entry);
                fresh = true;
            }
        }
        synchronized (entry) {
            entry.listener = listener;
            entry.retryCount = retryCount;
            entry.bytesPerSecond = bytesPerSecond;
            boolean going = entry.status == DownloadInfo.STATUS_WAITING || entry.status == DownloadInfo.STATUS_RUNNING
                    || entry.status == DownloadInfo.STATUS_SUCCESSED;
            if (fresh || !going) {
                entry.status = DownloadInfo.STATUS_WAITING;
                entry.errorCode = 0;
                entry.errorMessage = null;
                final int run = ++entry.run;
                final Entry target = entry;
                DownloadComponentManager.getMixDefaultThreadExecutor().execute(() -> run(target, run));
                return;
            }
        }
        if (entry.status == DownloadInfo.STATUS_SUCCESSED && listener != null) {
            listener.onSuccessed(entry.info());
        }
    }

    public void pause(int id) {
        Entry entry = entries.get(id);
        if (entry == null) {
            return;
        }
        IDownloadListener listener;
        synchronized (entry) {
            if (entry.status != DownloadInfo.STATUS_WAITING && entry.status != DownloadInfo.STATUS_RUNNING) {
                return;
            }
            entry.run++;
            entry.status = DownloadInfo.STATUS_PAUSED;
            closeQuietly(entry.body);
            listener = entry.listener;
        }
        if (listener != null) {
            listener.onPause(entry.info());
        }
    }

    /** Stops and forgets download id; deleteFile also removes the file and its partial data. */
    public void cancel(int id, boolean deleteFile) {
        Entry entry = entries.remove(id);
        if (entry == null) {
            return;
        }
        IDownloadListener listener;
        synchronized (entry) {
            entry.run++;
            entry.status = DownloadInfo.STATUS_CANCELED;
            closeQuietly(entry.body);
            listener = entry.listener;
        }
        if (deleteFile) {
            synchronized (entry.fileLock) {
                new File(entry.savePath, entry.name + ".tmp").delete();
                new File(entry.savePath, entry.name).delete();
            }
        }
        if (listener != null) {
            listener.onCanceled(entry.info());
        }
    }

    /** Null when id is not known (never started here, or cancelled). */
    public DownloadInfo getDownloadInfo(int id) {
        Entry entry = entries.get(id);
        return entry == null ? null : entry.info();
    }

    public void setThrottleNetSpeed(int id, long bytesPerSecond) {
        Entry entry = entries.get(id);
        if (entry != null) {
            entry.bytesPerSecond = bytesPerSecond;
        }
    }

    private void run(Entry entry, int run) {
        long start = System.currentTimeMillis();
        synchronized (entry.fileLock) {
            if (!entry.begin(run)) {
                return;
            }
            JSONObject settings = DownloadComponentManager.getSettings();
            File dir = new File(entry.savePath);
            File tmp = new File(dir, entry.name + ".tmp");
            int tries = 0;
            while (true) {
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    if (!transfer(entry, run, tmp, settings)) {
                        return;
                    }
                    File file = new File(dir, entry.name);
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot rename " + tmp + " to " + file);
                    }
                    finish(entry, run, DownloadInfo.STATUS_SUCCESSED, 0, null, start);
                    return;
                } catch (HttpStatusException e) {
                    finish(entry, run, DownloadInfo.STATUS_FAILED, ERROR_UNHANDLED_HTTP_CODE, e.getMessage(), start);
                    return;
                } catch (IllegalArgumentException e) {
                    finish(entry, run, DownloadInfo.STATUS_FAILED, ERROR_IO, String.valueOf(e), start);
                    return;
                } catch (IOException e) {
                    if (!entry.isRun(run)) {
                        return;
                    }
                    if (tries++ >= entry.retryCount) {
                        finish(entry, run, DownloadInfo.STATUS_FAILED, ERROR_IO, String.valueOf(e), start);
                        return;
                    }
                    Log.w(TAG, "retry " + tries + " of " + entry.url + " after " + e);
                    sleep(settings.optLong("retry_delay_time", 0));
                }
            }
        }
    }

    /** False when pause or cancel stopped it. */
    private boolean transfer(Entry entry, int run, File tmp, JSONObject settings) throws IOException {
        long have = tmp.isFile() ? tmp.length() : 0;
        Map<String, String> headers = new HashMap<>();
        if (have > 0) {
            headers.put("Range", "bytes=" + have + "-");
        }
        Response response = httpService.get(entry.url, headers, settings.optLong("connect_timeout", 10000),
                settings.optLong("io_timeout", 10000));
        try {
            synchronized (entry) {
                if (!entry.isRun(run)) {
                    return false;
                }
                entry.body = response;
            }
            int code = response.code();
            if (code != 200 && code != 206) {
                throw new HttpStatusException(code);
            }
            boolean append = code == 206;
            long length = response.body().contentLength();
            entry.curBytes = append ? have : 0;
            entry.totalBytes = length < 0 ? -1 : entry.curBytes + length;
            int flushSize = Math.max(1, settings.optInt("flush_buffer_size_byte", 65536));
            long sessionStart = System.currentTimeMillis();
            long sessionBytes = 0;
            long unflushed = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(tmp, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (!entry.isRun(run)) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    entry.curBytes += read;
                    sessionBytes += read;
                    unflushed += read;
                    if (unflushed >= flushSize) {
                        out.flush();
                        unflushed = 0;
                        entry.notify(run, DownloadInfo.STATUS_RUNNING);
                    }
                    if (!throttle(entry, run, sessionStart, sessionBytes)) {
                        return false;
                    }
                }
                out.flush();
            }
            if (entry.totalBytes < 0) {
                entry.totalBytes = entry.curBytes;
            }
            return entry.isRun(run);
        } catch (IOException e) {
            if (!entry.isRun(run)) {
                return false;
            }
            throw e;
        } finally {
            closeQuietly(response);
        }
    }

    /** Waits until the bytes of this request fit the speed limit; false when stopped meanwhile. */
    private static boolean throttle(Entry entry, int run, long sessionStart, long sessionBytes) {
        while (true) {
            long limit = entry.bytesPerSecond;
            if (limit <= 0) {
                return true;
            }
            long wait = sessionStart + sessionBytes * 1000 / limit - System.currentTimeMillis();
            if (wait <= 0) {
                return true;
            }
            sleep(Math.min(wait, 50));
            if (!entry.isRun(run)) {
                return false;
            }
        }
    }

    private void finish(Entry entry, int run, int status, int errorCode, String errorMessage, long start) {
        synchronized (entry) {
            if (!entry.isRun(run)) {
                return;
            }
            entry.status = status;
            entry.errorCode = errorCode;
            entry.errorMessage = errorMessage;
        }
        if (monitorListener != null) {
            try {
                JSONObject data = new JSONObject().put("url", entry.url).put("cur_bytes", entry.curBytes)
                        .put("total_bytes", entry.totalBytes).put("duration", System.currentTimeMillis() - start)
                        .put("error_code", errorCode).put("error_msg", errorMessage);
                monitorListener.monitorEvent("download_result", status == DownloadInfo.STATUS_SUCCESSED ? 0 : 1, data);
            } catch (Exception e) {
                Log.w(TAG, "monitor failed: " + e);
            }
        }
        entry.notify(run, status);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static final class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }

    /** One download; run counts the starts, so a stopped worker sees it is no longer current. */
    private static final class Entry {
        final int id;
        final String url;
        final String savePath;
        final String name;
        final Object fileLock = new Object();
        volatile IDownloadListener listener;
        volatile int retryCount;
        volatile long bytesPerSecond;
        volatile int status = DownloadInfo.STATUS_WAITING;
        volatile int run;
        volatile long curBytes;
        volatile long totalBytes = -1;
        volatile int errorCode;
        volatile String errorMessage;
        volatile Closeable body;

        Entry(int id, String url, String savePath, String name) {
            this.id = id;
            this.url = url;
            this.savePath = savePath;
            this.name = name;
        }

        boolean isRun(int run) {
            return this.run == run;
        }

        boolean begin(int run) {
            synchronized (this) {
                if (!isRun(run)) {
                    return false;
                }
                status = DownloadInfo.STATUS_RUNNING;
            }
            notify(run, -1);
            return true;
        }

        /** Tells the listener, unless the run was stopped; status -1 is the start. */
        void notify(int run, int status) {
            IDownloadListener l = listener;
            if (l == null || !isRun(run)) {
                return;
            }
            DownloadInfo info = info();
            switch (status) {
                case -1:
                    l.onStart(info);
                    break;
                case DownloadInfo.STATUS_RUNNING:
                    l.onProgress(info);
                    break;
                case DownloadInfo.STATUS_SUCCESSED:
                    l.onSuccessed(info);
                    break;
                case DownloadInfo.STATUS_FAILED:
                    l.onFailed(info);
                    break;
                default:
                    break;
            }
        }

        DownloadInfo info() {
            return new DownloadInfo(id, url, savePath, name, status, curBytes, totalBytes, errorCode, errorMessage);
        }
    }
}
