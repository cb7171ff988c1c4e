/*
 * Converts a LocalDateTime to and from plain text, treating every LocalDateTime as a UTC
 * wall-clock value. Parsing tries a full date-time first, then a bare date, then a bare time. The
 * last two attempts go back through the converter chain for LocalDate and LocalTime.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

@Accept("text/plain;q=0.8")
public class StringDateTimeConverter extends Converter<LocalDateTime, String> {

    /**
     * Parsing is case-insensitive, so a lowercase "t" or "z" is accepted. The offset is optional
     * and defaults to zero seconds, so input without an offset is read as UTC.
     */
    public static final DateTimeFormatter ECMA_DATE_TIME = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .optionalStart().appendOffsetId().optionalEnd()
            .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
            .toFormatter();

    @Override
    public String toFormat(Context context, LocalDateTime source, Class<?>[] genericParams) {
        // The value is pinned to UTC before formatting, so output always ends in "Z".
        return source.atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    @Override
    public LocalDateTime toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        try {
            // An input carrying an offset is shifted to UTC, so a wall time of 10:00 at +02:00
            // becomes 08:00.
            return OffsetDateTime.parse(source, ECMA_DATE_TIME).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        } catch (DateTimeParseException e1) {
            try {
                // Date-only input becomes midnight on that date.
                return LocalDateTime.of(toObject(context, LocalDate.class, source), LocalTime.of(0, 0, 0));
            } catch (DateTimeParseException e2) {
                try {
                    // Time-only input is placed on January 1 of year 0.
                    return LocalDateTime.of(LocalDate.of(0, 1, 1), toObject(context, LocalTime.class, source));
                } catch (DateTimeParseException e3) {
                    // The first failure is rethrown with the other two attached, so callers see
                    // why all three formats were rejected.
                    e1.addSuppressed(e2);
                    e1.addSuppressed(e3);
                    throw e1;
                }
            }
        }
    }
}
