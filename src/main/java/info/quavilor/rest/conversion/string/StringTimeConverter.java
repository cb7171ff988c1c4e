/*
 * Converts a LocalTime to and from plain text, treating each LocalTime as a UTC time. Offsets in
 * the input are applied, and the output always carries an explicit UTC offset.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

@Accept("text/plain;q=0.8")
public class StringTimeConverter extends Converter<LocalTime, String> {

    /**
     * Parsing is case-insensitive, and the offset is optional with a default of zero seconds, so
     * "10:30" is read as 10:30 UTC.
     */
    public static final DateTimeFormatter ECMA_TIME = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .optionalStart().appendOffsetId().optionalEnd()
            .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
            .toFormatter();

    @Override
    public String toFormat(Context context, LocalTime source, Class<?>[] genericParams) {
        // Formatting pins the time to UTC, so 10:30 is written as "10:30Z".
        return source.atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_TIME);
    }

    @Override
    public LocalTime toObject(Context context, String source, Class<?>[] genericParams) {
        // An offset in the input is shifted to UTC first, so "10:30+02:00" yields 08:30.
        return OffsetTime.parse(source, ECMA_TIME).withOffsetSameInstant(ZoneOffset.UTC).toLocalTime();
    }
}
