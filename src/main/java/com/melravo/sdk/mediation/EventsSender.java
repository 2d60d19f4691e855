/*
 * Collects analytics events in memory and delivers them to a configured HTTP endpoint through
 * files in the app's private storage. send stamps each event with device, SDK and app fields and
 * queues it. Every 5 seconds a timer drains the queue, adds user and segment fields, and writes
 * the batch as one JSON array to a pe_ file. A second timer runs every 8 seconds, posts each such
 * file and deletes it on success, so events survive restarts and network loss. init must supply a
 * context first.
 */
package com.melravo.sdk.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Log;
import com.melravo.sdk.common.MainThreadRunner;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.UserIdProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class EventsSender {

    /**
     * Created when the class loads, and its constructor starts both timers at that point.
     */
    private static final EventsSender instance = new EventsSender();
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Filled by send from any thread and drained by the send timer; the blocking deque lets both
     * sides work without extra locking.
     */
    BlockingQueue<Event> eventQueue = new LinkedBlockingDeque<>();
    /**
     * Two separate Timers, each with its own thread, so writing batches and posting files run
     * independently and a slow post does not hold up writes.
     */
    private Timer sendTimer = new Timer();
    private Timer pendingFilesTimer = new Timer();
    private Gson gson = new Gson();
    private Runnable pendingFilesRunnable = new Runnable() {
        @Override
        public void run() {
            File filesDir = appContext.getFilesDir();
            // One buffer is reused for every file read in this pass.
            byte[] buffer = new byte[512];
            File[] list = filesDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("pe_");
                }
            });
            if (list.length > 0) {
                Log.d("Found " + list.length + " pending files.");
            }
            for (File file : list) {
                try {

                    // Files last modified more than 7 days ago are deleted unsent, whatever the
                    // network state.
                    if (System.currentTimeMillis() - file.lastModified() > TimeUnit.DAYS.toMillis(7)) {
                        Log.d("Deleting stale file: " + file.getName());
                        file.delete();
                    } else {
                        String eventsUrl = getEventsUrl();
                        // With no URL configured, the file is skipped rather than deleted and is
                        // tried again on the next pass.
                        if (eventsUrl == null) {
                            continue;
                        }
                        // When the sending policy refuses, the file also waits for a later pass.
                        if (SendingPolicy.canSendEvents(appContext)) {
                            String absolutePath = file.getAbsolutePath();
                            Log.d("Sending events from: " + absolutePath);
                            String fileData = FileUtils.readFile(absolutePath, buffer);
                            // A batch file must start with [ and end with ]. Any other file is
                            // reported and left in place until the 7-day check deletes it.
                            if (fileData.startsWith("[") && fileData.endsWith("]")) {
                                // postEvents throws on a rejected or unsent post, which skips the
                                // delete and keeps the file for the next pass.
                                postEvents(fileData);
                                FileUtils.deleteFile(absolutePath);
                            } else {
                                ErrorReporter.getInstance().report("Corrupt PE file found");
                            }
                        }
                    }

                } catch (IOException e) {
                    // A failure on one file is logged, and the loop moves on to the next file.
                    Log.e("Failed sending events. ", e);
                }
            }

        }
    };
    private Runnable sendRunnable = new Runnable() {
        // Writes to a pam_temp_ name first and then renames it to pe_, so the pending pass, which
        // matches only pe_, never reads a half-written batch. Both names use the same millisecond
        // timestamp.
        void writeEventsFile(Context context, String eventsString) throws IOException {
            long nowMilliTs = System.currentTimeMillis();
            File tempFile = new File(context.getFilesDir(), "pam_temp_" + nowMilliTs);
            File finalFile = new File(context.getFilesDir(), "pe_" + nowMilliTs);
            Log.d("Writing: " + finalFile.getName());
            FileUtils.writeFile(tempFile.getAbsolutePath(), eventsString);
            FileUtils.rename(tempFile, finalFile);
        }

        @Override
        public void run() {

            List<Event> events = new ArrayList<>();
            Event event;
            // poll empties the queue without blocking. Events sent while this loop runs may land
            // in this batch or the next.
            while ((event = eventQueue.poll()) != null) {
                events.add(event);
            }


            if (!events.isEmpty()) {
                // User id and segments are read once per batch and set on every event in it.
                // Segment fields are added only for non-empty lists, joined with commas, so
                // ["a","b"] becomes "a,b".
                String uid = UserIdProvider.getUserId();
                List<String> crossSegments = getCrossSegments();
                List<String> externalMediationSegments = getExternalMediationSegments();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");

                for (Event e : events) {
                    e.setParam("u", uid);
                    if (crossSegments != null && crossSegments.size() > 0) {
                        e.setParam("ecs", TextUtils.join(",", crossSegments));
                    }
                    if (externalMediationSegments != null && externalMediationSegments.size() > 0) {
                        e.setParam("ems", TextUtils.join(",", externalMediationSegments));
                    }
                    // Only each event's params map is serialized, so two events give
                    // [{...},{...}]; trimming the trailing comma is safe because the list is
                    // non-empty here.
                    stringBuilder.append(gson.toJson(e.params))
                            .append(",");
                }
                stringBuilder.setLength(stringBuilder.length() - 1); // remove last comma
                stringBuilder.append("]");

                try {
                    writeEventsFile(appContext, stringBuilder.toString());
                } catch (IOException e) {
                    // The polled events are not re-queued, so a failed write loses this batch.
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.REPORTED_EXCEPTION, e);
                }
            }
        }
    };

    private EventsSender() {
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendRunnable.run();
            }
        }, new Date(System.currentTimeMillis() + 5000), 5000); // run every 5 seconds, starting in 5 seconds

        pendingFilesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                pendingFilesRunnable.run();
            }
        }, new Date(System.currentTimeMillis() + 8000), 8000); // run every 8 seconds, starting in 8 seconds
    }

    /**
     * Turns alternating key and value arguments into a map, and a null array gives an empty map.
     * An odd count or a repeated key fails Log.check, and a non-String key throws
     * ClassCastException at the cast. For example ("rn", "coins", "ra", 5) becomes {rn=coins,
     * ra=5}.
     */
    private static Map<String, Object> toMap(Object[] keyValuePairs) {
        if (keyValuePairs == null) {
            return new HashMap<>();
        }
        int len = keyValuePairs.length;
        Log.check(len % 2 == 0, "keyValuePairs must be even: " + Arrays.toString(keyValuePairs));

        Map<String, Object> map = new HashMap<>(len / 2);
        for (int i = 0; i < len; i += 2) {
            String key = (String) keyValuePairs[i];
            Object value = keyValuePairs[i + 1];
            Log.check(map.put(key, value) == null, "duplicate map values");
        }
        return map;
    }

    /**
     * Any Throwable while reading the config becomes null, which the batch writer treats as no
     * segments.
     */
    private List<String> getCrossSegments() {
        try {
            return MediationConfigProvider.getInstance().getConfig().getCrossSegments();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private List<String> getExternalMediationSegments() {
        try {
            return MediationConfigProvider.getInstance().getConfig().getExternalMediationSegments();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static EventsSender getInstance() {
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold an Activity.
     */
    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Fails Log.check if init was not called or if the caller already set a key that this method
     * or the batch writer fills (v, ts, event_category, pi, u, eu). Other stamped keys such as dp
     * and osv are not checked and simply overwrite caller values.
     */
    public void send(Event event) {
        Log.check(appContext != null && !event.hasParam("v") && !event.hasParam("ts") && !event.hasParam("event_category") && !event.hasParam("pi") && !event.hasParam("u") && !event.hasParam("eu"),
                "initApp not called OR: ts, event_category, event_name, UID, pam_app_id, external_uid  are reserved.");
        event.setParam("dp", "ANDROID");
        event.setParam("osv", Build.VERSION.SDK_INT);
        event.setParam("pv", Pam.getPamSdkVersion());
        event.setParam("hi", MainThreadRunner.getInstallId(appContext));
        event.setParam("hv", MainThreadRunner.getInstallVersion(appContext));
        event.setParam("v", 1);
        // The timestamp is taken at send time, not at write or post time, so it keeps the original
        // moment despite delivery delays.
        event.setParam("ts", System.currentTimeMillis());
        event.setParam("event_category", "marketing_pam");
        event.setParam("pi", Pam.getAppId());
        event.setParam("eu", Pam.getExternalUserId());
        // The deque was created without a capacity limit, so offer succeeds and the event is
        // queued.
        eventQueue.offer(event);
    }

    @Nullable
    private String getEventsUrl() {
        try {
            return MediationConfigProvider.getInstance().getConfig().getEventsUrl();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Blocking network I/O, so it must run off the main thread. It throws IOException, as for a
     * rejected post, when no URL is configured or no network is available.
     */
    @WorkerThread
    private void postEvents(String eventsJson) throws IOException {

        String eventsUrl = getEventsUrl();
        if (eventsUrl == null) {
            throw new IOException("No events URL configured");
        }
        if (!ConnectionUtils.isNetworkAvailable()) {
            throw new IOException("No network available");
        }

        Log.d("Sending: " + eventsJson);

        InputStream is = null;
        HttpURLConnection conn = null;
        try {

            URL url = new URL(eventsUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; waiting for the response uses the connection's
            // default.
            conn.setConnectTimeout(60 * 1000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            // the body is written as UTF-8, so the length is counted in bytes
            conn.setFixedLengthStreamingMode(eventsJson.getBytes("UTF-8").length);
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(eventsJson);
            writer.flush();
            // Closing the writer also closes the request stream, which completes the fixed-length
            // body before the response code is read.
            writer.close();
            int responseCode = conn.getResponseCode();
            // Any code other than 200 throws before the body is read, and the caller keeps the
            // file for a retry.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("ERROR posting to server, got code: " + responseCode);
            }

            // read result ...
            is = conn.getInputStream();
            String response = FileUtils.readStream(is, new byte[512]);
            // A 200 reply still counts as a failure unless its body contains the exact text
            // "result":"OK" with no spaces around the colon.
            if (!response.contains("\"result\":\"OK\"")) {
                throw new IOException("ERROR posting to server, could not find expected response. ");
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
    }

    /**
     * Pairs each constant with a one-letter code returned by getShortId.
     */
    public enum EventContext implements Proguard.Keep {
        PLACEMENT("P"),
        SHARED_AD_UNIT("S"),
        AD_NETWORK("N");

        private final String shortId;

        EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }

    /**
     * An event is only its params map. The name is stored under en, and the batch writer
     * serializes params alone.
     */
    public static class Event {
        private HashMap<String, Object> params = new HashMap<>();

        public Event(String eventName) {
            setParam("en", eventName);
        }

        /**
         * Applies the name first, then the pairs, then previousParams, so a later source
         * overwrites an earlier one; for example, previousParams holding en would replace the
         * event name.
         */
        public Event(String eventName, Map<String, Object> previousParams, Object... keyValuePairs) {
            setParam("en", eventName);
            this.params.putAll(toMap(keyValuePairs));
            this.params.putAll(previousParams);
        }

        public Event(String eventName, Object... keyValuePairs) {
            setParam("en", eventName);
            this.params.putAll(toMap(keyValuePairs));
        }

        private boolean hasParam(String key) {
            return params.containsKey(key);
        }

        /**
         * Overwrites any existing value, which send relies on for the fields it stamps.
         */
        private void setParam(String key, Object value) {
            params.put(key, value);
        }

    }
}
