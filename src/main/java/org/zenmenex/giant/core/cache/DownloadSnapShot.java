/*
 * Saves and loads a download's state as a JSON file at the log path that Giant builds from the
 * download's name and directory. write builds the object with GiantUtils.toJson, then adds the
 * name, url, tag, checkLength and a segments array, and replaces the file. read parses that file
 * back with GiantUtils.toParse.
 */
package org.zenmenex.giant.core.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.bean.Segment;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The saved state of a download, as JSON in its log file, in the form GiantUtils.toParse reads.
 */
public class DownloadSnapShot {
    private static final String TAG = "DownloadSnapShot";

    public static DownloadInfo read(DownloadInfo info) {
        File file = new File(Giant.getInstance().getLogFilePath(info.name, info.dir));
        // With no saved file there is no snapshot, so the result is null rather than the info that
        // was passed in.
        if (!file.exists()) {
            return null;
        }
        return GiantUtils.toParse(GiantUtils.string(file.getPath()));
    }

    public static void write(DownloadInfo info) {
        try {
            JSONObject json = GiantUtils.toJson(info);
            // JSONObject.wrap turns a null value into JSONObject.NULL, so these keys are written
            // even when the field is null.
            json.put("name", JSONObject.wrap(info.name)).put("url", JSONObject.wrap(info.url))
                    .put("tag", JSONObject.wrap(info.tag)).put("checkLength", info.checkLength);
            JSONArray segments = new JSONArray();
            // A null segment list is saved as an empty array.
            if (info.segments != null) {
                for (Segment segment : info.segments) {
                    segments.put(GiantUtils.toJson(segment));
                }
            }
            json.put("segments", segments);
            // FileOutputStream opened without append truncates the file, so each write replaces
            // the whole snapshot.
            FileOutputStream out = new FileOutputStream(Giant.getInstance().getLogFilePath(info.name, info.dir));
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException | IOException e) {
            // Failures are only logged, and the caller gets no sign that the snapshot was not
            // saved.
            GiantLog.e(TAG, e);
        }
    }
}
