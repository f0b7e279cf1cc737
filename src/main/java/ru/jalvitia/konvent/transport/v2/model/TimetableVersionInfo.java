/*
 * Reads a server JSON object into a convention id and a timetable version number; a missing or
 * non-integer field, or an unparsable "created_at", throws.
 */
package ru.jalvitia.konvent.transport.v2.model;

import java.time.LocalDateTime;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.model.DateUtil;

public final class TimetableVersionInfo {
    public final int konventId;
    public final int version;

    public TimetableVersionInfo(JSONObject jsonObject) throws JSONException {
        konventId = jsonObject.getInt("conventId");
        version = jsonObject.getInt("version");
        LocalDateTime.parse(jsonObject.getString("created_at"), DateUtil.localDateTimeFormatter);
    }
}
