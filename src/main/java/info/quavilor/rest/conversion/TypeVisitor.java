/*
 * Converts values between Java, JSON and the program's own types with double dispatch. A producer
 * calls the visit method that matches the value it holds. Each nested interface targets one type:
 * it leaves one method abstract and turns the other visit calls into calls to it, by parsing
 * strings, boxing primitives or passing null on. The root defaults throw IllegalArgumentException
 * for kinds that are not accepted, or reduce scalars to text through visitString. Hashes and
 * sequences arrive as callbacks that replay their entries or elements into a visitor, so nested
 * structures are converted recursively.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.pluggable.types.data.Ref;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Locale;
import java.util.Map;

public interface TypeVisitor {

    /**
     * Year 0, January 1, at midnight. It supplies the date part for bare times and the time part
     * for bare dates, so a time of 10:30 becomes 0000-01-01T10:30.
     */
    LocalDateTime ZERO = LocalDateTime.of(0, 1, 1, 0, 0, 0);
    /**
     * Allows up to 17 fraction digits with no grouping, and uses English symbols so the separator
     * is always '.'. Trailing zeros are dropped, so 1.50 formats as "1.5" and 2.0 as "2".
     */
    DecimalFormat df = new DecimalFormat("#.#################", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * The root defaults reject null, strings, hashes and sequences; each subinterface overrides
     * the ones its target type accepts.
     */
    default void visitNull() {
        throw new IllegalArgumentException("Null value is not expected.");
    }

    default void visitString(String value) {
        throw new IllegalArgumentException("Primitive value is not expected.");
    }

    default void visitHash(Hash value) {
        throw new IllegalArgumentException("Hash value is not expected.");
    }

    default void visitSequence(Sequence value) {
        throw new IllegalArgumentException("Sequence value is not expected.");
    }

    /**
     * Scalar defaults turn the value into text and route it through visitString, so a
     * StringVisitor receives booleans, numbers, dates and refs as strings, while visitors with no
     * visitString override still reject them.
     */
    default void visitBoolean(boolean value) {
        visitString(String.valueOf(value));
    }

    default void visitDouble(double value) {
        // df is a shared constant and DecimalFormat is not thread-safe, so each call formats with
        // its own clone.
        visitString(((DecimalFormat) df.clone()).format(value));
    }

    default void visitLong(long value) {
        visitString(String.valueOf(value));
    }

    default void visitDateTime(LocalDateTime value) {
        // The local value is read as UTC, so the text always ends with the offset "Z".
        visitString(value.atOffset(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    default void visitDate(LocalDate value) {
        visitDateTime(LocalDateTime.of(value, LocalTime.MIDNIGHT));
    }

    default void visitTime(LocalTime value) {
        visitDateTime(LocalDateTime.of(ZERO.toLocalDate(), value));
    }

    default void visitRef(Ref value) {
        visitString(value.getAsPath());
    }

    default void visitMetadata(ObjectRef ref, Version version, ObjectAcl acl) {
        throw new IllegalArgumentException("Metadata values not expected.");
    }

    default void visitGeoPoint(GeoPoint value) {
        // Emitted as a hash of two doubles, under the same keys that GeoPointVisitor.visitHash
        // reads back.
        visitHash(visitor -> {
            visitor.visitEntry("longitude", valueVisitor -> valueVisitor.visitDouble(value.getLongitude()));
            visitor.visitEntry("latitude", valueVisitor -> valueVisitor.visitDouble(value.getLatitude()));
        });
    }

    /**
     * Checks null, then object, then array; anything left must be a primitive, which is split into
     * boolean, string or number.
     */
    default void visitJsonElement(JsonElement element) {
        if (element.isJsonNull()) {
            visitNull();
        } else if (element.isJsonObject()) {
            visitJsonObject(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            visitJsonArray(element.getAsJsonArray());
        } else {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                visitBoolean(primitive.getAsBoolean());
            } else if (primitive.isString()) {
                visitString(primitive.getAsString());
            } else {
                Number number = primitive.getAsNumber();
                // Integral boxes and integral-looking text go to visitLong; fractions, exponents
                // and integers longer than 18 digits go to visitDouble. For example "42" gives
                // visitLong(42), and "4.2e1" gives visitDouble(42.0).
                if (number instanceof BigInteger || number instanceof Long
                        || number instanceof Integer || number instanceof Short
                        || number instanceof Byte
                        // parsed JSON numbers are lazy; integral text of up to 18 digits always fits a long
                        || number.toString().matches("-?\\d{1,18}")) {
                    visitLong(number.longValue());
                } else {
                    visitDouble(number.doubleValue());
                }
            }
        }
    }

    default void visitJsonObject(JsonObject value) {
        // The lambda runs only when the receiving visitor invokes the Hash, and each value is then
        // visited recursively through visitJsonElement.
        visitHash(visitor -> {
            for (Map.Entry<String, JsonElement> entry : value.entrySet()) {
                String key = entry.getKey();
                JsonElement element = entry.getValue();
                visitor.visitEntry(key, valueVisitor -> valueVisitor.visitJsonElement(element));
            }
        });
    }

    default void visitJsonArray(JsonArray value) {
        visitSequence(visitor -> {
            for (JsonElement element : value) {
                visitor.visitJsonElement(element);
            }
        });
    }

    /**
     * Makes visitMetadata abstract, so implementers must handle the one kind that the root would
     * otherwise reject.
     */
    interface MetadataVisitor extends TypeVisitor {
        @Override
        void visitMetadata(ObjectRef ref, Version version, ObjectAcl acl);
    }

    /**
     * The abstract overload takes a boxed Boolean so that null can be delivered. Strings convert
     * through Boolean.valueOf, which yields true only for "true" in any case; any other text,
     * "yes" included, gives false.
     */
    interface BooleanVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitBoolean(null);
        }

        @Override
        default void visitString(String value) {
            visitBoolean(Boolean.valueOf(value));
        }

        @Override
        default void visitBoolean(boolean value) {
            visitBoolean(Boolean.valueOf(value));
        }

        void visitBoolean(Boolean value);
    }

    interface LongVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitLong(null);
        }

        @Override
        default void visitString(String value) {
            // Non-integral text such as "1.5" throws NumberFormatException here rather than being
            // truncated.
            visitLong(Long.valueOf(value));
        }

        @Override
        default void visitLong(long value) {
            visitLong(Long.valueOf(value));
        }

        void visitLong(Long value);
    }

    interface DoubleVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitDouble(null);
        }

        @Override
        default void visitString(String value) {
            // Double.valueOf also accepts forms such as "1e3" and "NaN".
            visitDouble(Double.valueOf(value));
        }

        @Override
        default void visitDouble(double value) {
            visitDouble(Double.valueOf(value));
        }

        void visitDouble(Double value);
    }

    /**
     * Only null needs an adapter here, because the root defaults already deliver every scalar as
     * text.
     */
    interface StringVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitString(null);
        }

        @Override
        void visitString(String value);
    }

    interface RefVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitRef(null);
        }

        @Override
        default void visitString(String value) {
            // Strings become refs through Ref.parse; refs that arrive directly bypass it.
            visitRef(Ref.parse(value));
        }

        @Override
        void visitRef(Ref value);
    }

    interface DateTimeVisitor extends TypeVisitor {

        /**
         * Reads an ISO local date-time with an optional offset. When the offset is missing,
         * OFFSET_SECONDS defaults to 0, so the text is read as UTC; case-insensitive parsing also
         * accepts a lowercase 't' or 'z'.
         */
        static DateTimeFormatter ECMA_DATE_TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
                .append(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .optionalStart().appendOffsetId().optionalEnd()
                .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
                .toFormatter();

        static DateTimeFormatter ECMA_TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
                .append(DateTimeFormatter.ISO_LOCAL_TIME)
                .optionalStart().appendOffsetId().optionalEnd()
                .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
                .toFormatter();

        @Override
        default void visitNull() {
            visitDateTime(null);
        }

        /**
         * Tries a full date-time, then a plain date, then a time, and the first success wins. If
         * all three fail, the date-time exception is rethrown with the other two attached as
         * suppressed. For example "10:30+02:00" fails the first two and parses as 08:30 UTC.
         */
        @Override
        default void visitString(String value) {
            try {
                visitDateTime(OffsetDateTime.parse(value, ECMA_DATE_TIME)
                        .atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
            } catch (DateTimeParseException e) {
                try {
                    // ISO_DATE also accepts a trailing offset, but only the LocalDate is kept, so
                    // the offset has no effect.
                    visitDate(LocalDate.parse(value, DateTimeFormatter.ISO_DATE));
                } catch (DateTimeParseException e1) {
                    try {
                        visitTime(OffsetTime.parse(value, ECMA_TIME).withOffsetSameInstant(ZoneOffset.UTC).toLocalTime());
                    } catch (DateTimeParseException e2) {
                        e.addSuppressed(e1);
                        e.addSuppressed(e2);
                        throw e;
                    }
                }
            }
        }

        @Override
        default void visitTime(LocalTime value) {
            visitDateTime(LocalDateTime.of(ZERO.toLocalDate(), value));
        }

        @Override
        default void visitDate(LocalDate value) {
            // ZERO's time part is midnight, so this matches the root default.
            visitDateTime(LocalDateTime.of(value, ZERO.toLocalTime()));
        }

        @Override
        void visitDateTime(LocalDateTime value);
    }

    interface DateVisitor extends DateTimeVisitor {
        @Override
        default void visitNull() {
            visitDate(null);
        }

        @Override
        default void visitDateTime(LocalDateTime value) {
            // Every path reaches visitDateTime and is then narrowed here, so the time is dropped.
            // A time-only string ends up as ZERO's date in year 0.
            visitDate(value.toLocalDate());
        }

        @Override
        void visitDate(LocalDate value);
    }

    interface TimeVisitor extends DateTimeVisitor {
        @Override
        default void visitNull() {
            visitTime(null);
        }

        @Override
        default void visitDateTime(LocalDateTime value) {
            // Keeps only the time of day, so a date-only string yields midnight.
            visitTime(value.toLocalTime());
        }

        @Override
        void visitTime(LocalTime value);
    }

    interface GeoPointVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitGeoPoint(null);
        }

        @Override
        default void visitHash(Hash value) {
            GeoPoint geoPoint = new GeoPoint();
            // The cast picks the lambda's target type. Each value must be acceptable to
            // DoubleVisitor, meaning a number or numeric text. Other keys are ignored, and a
            // missing key leaves that field as GeoPoint's constructor set it.
            value.accept((EntryVisitor.SimpleEntryVisitor) (key, type) -> type.accept((DoubleVisitor) dbl -> {
                if (key.equals("longitude")) {
                    geoPoint.setLongitude(dbl);
                } else if (key.equals("latitude")) {
                    geoPoint.setLatitude(dbl);
                }
            }));

            visitGeoPoint(geoPoint);
        }

        @Override
        void visitGeoPoint(GeoPoint value);
    }

    interface SequenceVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitSequence(null);
        }

        @Override
        void visitSequence(Sequence value);
    }

    interface HashVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitHash(null);
        }

        @Override
        void visitHash(Hash value);
    }

    interface JsonObjectVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitJsonObject(null);
        }

        @Override
        default void visitHash(Hash value) {
            JsonObject obj = new JsonObject();
            // Each value is converted to a JsonElement by a nested JsonElementVisitor and added
            // under its key.
            value.accept((EntryVisitor.SimpleEntryVisitor) (key, type) -> type.accept((JsonElementVisitor) el -> obj.add(key, el)));
            visitJsonObject(obj);
        }

        @Override
        void visitJsonObject(JsonObject value);
    }

    interface JsonArrayVisitor extends TypeVisitor {
        @Override
        default void visitNull() {
            visitJsonArray(null);
        }

        @Override
        default void visitSequence(Sequence value) {
            JsonArray arr = new JsonArray();
            // Elements are appended in the order the sequence replays them.
            value.accept((JsonElementVisitor) arr::add);
            visitJsonArray(arr);
        }

        @Override
        void visitJsonArray(JsonArray value);
    }

    /**
     * Funnels every kind into visitJsonElement. Hashes and sequences are first built into a
     * JsonObject or JsonArray by the inherited defaults and then handed on. visitNull must be
     * overridden because both parents supply a default; here null becomes JsonNull.INSTANCE rather
     * than a Java null.
     */
    interface JsonElementVisitor extends TypeVisitor, JsonObjectVisitor, JsonArrayVisitor {
        @Override
        default void visitNull() {
            visitJsonElement(JsonNull.INSTANCE);
        }

        @Override
        void visitJsonElement(JsonElement element);

        @Override
        default void visitString(String value) {
            // Dates, times and refs also land here as text, through the root defaults that call
            // visitString.
            visitJsonElement(new JsonPrimitive(value));
        }

        @Override
        default void visitBoolean(boolean value) {
            visitJsonElement(new JsonPrimitive(value));
        }

        @Override
        default void visitDouble(double value) {
            visitJsonElement(new JsonPrimitive(value));
        }

        @Override
        default void visitLong(long value) {
            visitJsonElement(new JsonPrimitive(value));
        }

        @Override
        default void visitJsonObject(JsonObject value) {
            visitJsonElement(value);
        }

        @Override
        default void visitJsonArray(JsonArray value) {
            visitJsonElement(value);
        }
    }

}
