/*
 * ORMLite field persister that stores a LocalDateTime as a LONG column of epoch milliseconds,
 * reading the wall-clock value as UTC both ways. A round trip gives back the same value down to
 * the millisecond; toEpochMilli drops anything finer. Null values pass through as null in both
 * directions.
 */
package ru.jalvitia.konvent.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import java.sql.SQLException;

public class LocalDateTimePersister extends BaseDataType {

    private static final LocalDateTimePersister instance = new LocalDateTimePersister();

    public LocalDateTimePersister() {
        super(SqlType.LONG, new Class[] {LocalDateTime.class});
    }

    public static LocalDateTimePersister getSingleton() {
        return instance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // The local date-time is treated as UTC, so no device time zone affects the stored number.
        return ((javaObject == null)?
                null :
                ((LocalDateTime) javaObject).atZone(ZoneOffset.UTC).toInstant().toEpochMilli()
        );
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        // The column default must be written as epoch millis. Anything that is not a decimal long
        // throws NumberFormatException.
        return Long.parseLong(defaultStr);
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        return results.getLong(columnPos);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object val, int columnPos) throws SQLException {
        Long epoch = (Long)val;
        // This is the inverse of javaToSqlArg, and only sub-millisecond precision is lost.
        return ((epoch == null)? null : Instant.ofEpochMilli(epoch).atZone(ZoneOffset.UTC).toLocalDateTime());
    }
}
