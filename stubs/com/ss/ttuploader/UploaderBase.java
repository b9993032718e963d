// Stand-in for the maker's uploader SDK (com.ss.ttuploader, com.ss.bduploader): the part its video
// and image uploaders share. It sends a file's bytes in slices over HTTP (OkHttp) to the upload host
// that the game server names, on one worker thread, and resumes at the last acknowledged offset.
package com.ss.ttuploader;

import android.media.MediaDataSource;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class UploaderBase {
    /** The upload route of the upload host. */
    public static final String UPLOAD_PATH = "/vcloud/upload";

    protected String domain;
    protected String authorization;
    protected String userKey;
    protected String serverParameter = "";
    protected int sliceSize = 512 * 1024;
    protected int sliceRetryCount = 2;
    protected int sliceTimeoutSeconds = 40;
    protected int openTimeoutMillis = 5 * 1000;

    private ExecutorService worker;
    /** The run asked for last, null when none is queued or running. */
    private volatile Run current;
    /** The run on the worker thread. */
    private volatile Run executing;
    private volatile boolean cancelled;
    private volatile boolean closed;

    private static final class Run {
        volatile boolean stopped;
    }

    /** Says whether to retry a failed slice: the listener's net-state check, 1 to go on. */
    protected interface RetryCheck {
        boolean retry(long errorCode, int tryCount);
    }

    protected interface Progress {
        void onProgress(long sent, long total);
    }

    /** A failed upload: the server's code, the HTTP status, or -1 for no answer. */
    protected static final class UploadException extends Exception {
        public final long code;

        UploadException(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One file being uploaded: where its bytes come from and how far the host has them. */
    protected static final class Upload {
        public final String id = UUID.randomUUID().toString();
        public final String type;
        private final MediaDataSource source;
        private final String path;
        public long offset;

        public Upload(String type, MediaDataSource source, String path) {
            this.type = type;
            this.source = source;
            this.path = path;
        }

        public long size() throws IOException {
            return source != null ? source.getSize() : new File(path).length();
        }

        int read(long position, byte[] buffer) throws IOException {
            if (source != null) return Math.max(0, source.readAt(position, buffer, 0, buffer.length));
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                file.seek(position);
                return Math.max(0, file.read(buffer));
            }
        }
    }

    /**
     * Runs the upload on the worker thread. A start while a run goes on does nothing; after a
     * stop, it queues a run that goes on from where the stopped one ended.
     */
    public synchronized void start() {
        Run active = current;
        if (closed || (active != null && !active.stopped)) return;
        Run run = new Run();
        current = run;
        worker().execute(() -> {
            executing = run;
            try {
                run();
            } finally {
                synchronized (UploaderBase.this) {
                    if (current == run) current = null;
                }
            }
        });
    }

    /** Stops after the slice in flight; start() resumes. */
    public synchronized void stop() {
        if (current != null) current.stopped = true;
    }

    public synchronized void close() {
        stop();
        closed = true;
        if (worker != null) worker.shutdown();
    }

    /** Extra query parameters of each request, each starting with '&'. */
    public void setServerParameter(String parameter) {
        this.serverParameter = parameter == null ? "" : parameter;
    }

    public void setSliceSize(int size) {
        this.sliceSize = size;
    }

    public void setSliceReTryCount(int count) {
        this.sliceRetryCount = count;
    }

    public void setTcpOpenTimeOutMilliSec(int millis) {
        this.openTimeoutMillis = millis;
    }

    protected synchronized void requestCancel() {
        if (closed || cancelled) return;
        cancelled = true;
        if (current != null) {
            stop();
        } else {
            worker().execute(this::onCancelled);
        }
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    protected abstract void run();

    protected abstract void onCancelled();

    private synchronized ExecutorService worker() {
        if (worker == null) worker = Executors.newSingleThreadExecutor();
        return worker;
    }

    /**
     * Sends the rest of the file, slice by slice. Returns the host's data for the whole file, or
     * null when stopped before the end.
     */
    protected JSONObject send(Upload upload, Progress progress, RetryCheck check) throws UploadException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(openTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(sliceTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(sliceTimeoutSeconds, TimeUnit.SECONDS)
                .build();
        long size;
        try {
            size = upload.size();
        } catch (IOException e) {
            throw new UploadException(-1, "cannot read " + upload.path + ": " + e);
        }
        byte[] buffer = new byte[Math.max(1, sliceSize)];
        while (true) {
            if (executing.stopped) return null;
            int n;
            try {
                n = (int) Math.min(buffer.length, size - upload.offset);
                n = n > 0 ? upload.read(upload.offset, buffer) : 0;
            } catch (IOException e) {
                throw new UploadException(-1, "cannot read " + upload.path + ": " + e);
            }
            boolean last = upload.offset + n >= size;
            JSONObject data = null;
            for (int tries = 0; ; tries++) {
                try {
                    data = sendSlice(client, upload, buffer, n, last);
                    break;
                } catch (UploadException e) {
                    if (tries >= sliceRetryCount || !check.retry(e.code, tries + 1)) throw e;
                }
            }
            upload.offset += n;
            progress.onProgress(upload.offset, size);
            if (last) return data;
        }
    }

    private JSONObject sendSlice(OkHttpClient client, Upload upload, byte[] buffer, int n, boolean last)
            throws UploadException {
        String host = domain == null ? "" : domain;
        String url = (host.contains("://") ? host : "http://" + host) + UPLOAD_PATH
                + "?type=" + upload.type + "&upload_id=" + upload.id + "&offset=" + upload.offset
                + "&final=" + (last ? 1 : 0)
                + (serverParameter.isEmpty() || serverParameter.startsWith("&") ? "" : "&") + serverParameter;
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(buffer, MediaType.get("application/octet-stream"), 0, n));
        if (authorization != null) request.header("Authorization", authorization);
        if (userKey != null) request.header("X-Access-Key", userKey);
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            int code = json.optInt("code", response.isSuccessful() ? 0 : response.code());
            if (!response.isSuccessful() || code != 0) {
                throw new UploadException(code, json.optString("message", "HTTP " + response.code()));
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (IOException | org.json.JSONException | IllegalArgumentException e) {
            throw new UploadException(-1, e.toString());
        }
    }

    /** The record the uploader queues for the event log when a file ends. */
    protected static JSONObject event(String name, Upload upload, long size, long errorCode, String result) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name).put("upload_id", upload.id).put("size", size)
                    .put("error_code", errorCode).put("result", result);
        } catch (org.json.JSONException ignored) {
        }
        return event;
    }
}
