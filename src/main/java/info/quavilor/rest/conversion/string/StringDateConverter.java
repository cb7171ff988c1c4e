/*
 * Converts a LocalDate to and from plain text in ISO date form, at text/plain preference q=0.8.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@Accept("text/plain;q=0.8")
public class StringDateConverter extends Converter<LocalDate, String> {

    @Override
    public String toFormat(Context context, LocalDate source, Class<?>[] genericParams) {
        // A LocalDate carries no offset, so ISO_DATE prints only the year-month-day part.
        return source.format(DateTimeFormatter.ISO_DATE);
    }

    @Override
    public LocalDate toObject(Context context, String source, Class<?>[] genericParams) {
        // ISO_DATE also accepts a trailing offset when parsing, but the offset is dropped because
        // LocalDate has no zone.
        return LocalDate.parse(source, DateTimeFormatter.ISO_DATE);
    }
}
