/*
 * Spring Data writing converter that turns an OffsetDateTime into a Timestamp by keeping its local
 * date-time and dropping the offset.
 */
package jp.co.soltevel.backendcomponent.repository;

import java.sql.Timestamp;
import java.time.OffsetDateTime;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.convert.WritingConverter;

@WritingConverter
public class OffsetDateTimeToTimestampConverter implements Converter<OffsetDateTime, Timestamp> {
    final public static String COPYRIGHT = "Copyright 2021 Sample Systems Ltd.";
    final public static String CONFIDENTIAL = "Sample Systems CONFIDENTIAL";

    @Override
    public Timestamp convert(OffsetDateTime source) {
        if (source == null) {
            return null;
        } else {
            // Timestamp.valueOf reads the local date-time in the JVM's default zone, so
            // 10:00+02:00 is stored as 10:00 local time.
            return Timestamp.valueOf(source.toLocalDateTime());
        }
    }




}
