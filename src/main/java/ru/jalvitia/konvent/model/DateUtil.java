package ru.jalvitia.konvent.model;

import java.time.format.DateTimeFormatter;

/**
 * Formats of the timetable data: event dates "dd.MM.yyyy", times "HH:mm" and creation times
 * "yyyy-MM-dd HH:mm:ss".
 */
public final class DateUtil {

    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    public static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
    public static final DateTimeFormatter localDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtil() {
    }
}
