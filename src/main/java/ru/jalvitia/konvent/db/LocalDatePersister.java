/*
 * ORMLite field persister that stores a LocalDate as a LONG column of epoch milliseconds at
 * midnight UTC on that date. Reading a value converts the millis back in UTC and keeps only the
 * date, so any value within the same UTC day reads back as the same LocalDate.
 */
package ru.jalvitia.konvent.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import java.sql.SQLException;

public class LocalDatePersister extends BaseDataType {

    private static final LocalDatePersister instance = new LocalDatePersister();

    public LocalDatePersister() {
        super(SqlType.LONG, new Class[] {LocalDate.class});
    }

    /**
     * ORMLite can fetch a custom persister through a static getSingleton method, so all fields
     * share this one instance.
     */
    public static LocalDatePersister getSingleton() {
        return instance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return ((javaObject == null)?
                null:
                ((LocalDate) javaObject).atStartOfDay().atZone(ZoneOffset.UTC).toInstant().toEpochMilli()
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
        // A null value maps to null. Otherwise the millis are read as UTC and the time of day is
        // dropped.
        return ((epoch == null)? null : Instant.ofEpochMilli(epoch).atZone(ZoneOffset.UTC).toLocalDateTime().toLocalDate());
    }
}
