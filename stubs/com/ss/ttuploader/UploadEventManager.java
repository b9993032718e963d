// Stand-in for the maker's uploader SDK: the queue of upload records that its uploaders leave for
// the app's event log; popping drains it.
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    private JSONArray events = new JSONArray();
    private JSONArray imageEvents = new JSONArray();

    public synchronized void addEvent(JSONObject event) {
        events.put(event);
    }

    public synchronized void addImageEvent(JSONObject event) {
        imageEvents.put(event);
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray all = events;
        events = new JSONArray();
        return all;
    }

    public synchronized JSONArray popAllImageEvents() {
        JSONArray all = imageEvents;
        imageEvents = new JSONArray();
        return all;
    }
}
