// Stand-in for the maker's second uploader SDK: its queue of upload records for the app's event
// log, the same kind of queue as com.ss.ttuploader's, kept apart.
package com.ss.bduploader;

public final class UploadEventManager {
    public static final com.ss.ttuploader.UploadEventManager instance = new com.ss.ttuploader.UploadEventManager();

    private UploadEventManager() {
    }
}
