/*
 * Checks how the ConverterService converts dates, references, geo points, buckets and versions to
 * and from plain text. It also checks a JSON round trip for file metadata and the entity readers
 * and writers for URI-list and JSON array bodies. Body stands in for a request or response that is
 * both readable and writable. Its reader is built fresh from the fixed input on each call, and its
 * writer collects output separately, so one body can be written and then read.
 */
package info.quavilor.rest.conversion;

import com.google.gson.JsonElement;
import info.quavilor.TestRegistry;
import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.common.typesystem.ObjectAcl;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.Version;
import info.quavilor.files.QuavilorFileMetadata;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.rest.conversion.ConverterFormat.EntityReader;
import info.quavilor.rest.conversion.ConverterFormat.EntityWriter;
import info.quavilor.rest.service.EntityType;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Text/plain and text/uri-list conversions, streamed JSON and URI-list bodies. */
class TextConversionTest {
    /**
     * Each test instance gets its own converters; ctx carries no arguments.
     */
    private final ConverterService cs = new TestRegistry().converters;
    private final Context ctx = new SimpleContext();

    TextConversionTest() throws Exception {
    }

    /**
     * Output goes to out and never changes in, so tests compare what was written against the input
     * text.
     */
    static class Body extends SimpleContext implements ReadableContext, WritableContext {
        final StringWriter out = new StringWriter();
        final String in;

        Body(String in) {
            this.in = in;
        }

        @Override
        public Writer getWriter() {
            return out;
        }

        /**
         * A new reader per call lets the same body be read after a writer used it.
         */
        @Override
        public Reader getReader() {
            return new StringReader(in);
        }
    }

    @Test
    void textPlainRoundTrips() {
        LocalDateTime t = LocalDateTime.of(2020, 1, 2, 3, 4, 5);
        // Dates are written with a Z suffix and read back in UTC, so +01:00 moves the time back
        // one hour.
        assertEquals("2020-01-02T03:04:05Z", cs.toString(ctx, LocalDateTime.class, t));
        assertEquals(t.minusHours(1), cs.toObject(ctx, LocalDateTime.class, "2020-01-02T03:04:05+01:00"));
        assertEquals(LocalDateTime.of(2020, 1, 2, 0, 0), cs.toObject(ctx, LocalDateTime.class, "2020-01-02"));
        // A date alone gives midnight, and a time alone gives year 0, January 1.
        assertEquals(LocalDateTime.of(0, 1, 1, 12, 30), cs.toObject(ctx, LocalDateTime.class, "12:30"));
        // A space in an id is written as '+' in the path and decoded back to the same reference.
        Ref ref = ObjectRef.of(TestRegistry.PERSON, new ObjectId("a b"));
        assertEquals("/db/Person/a+b", cs.toString(ctx, Ref.class, ref));
        assertEquals(ref, cs.toObject(ctx, Ref.class, "/db/Person/a+b"));
        GeoPoint p = new GeoPoint(1.5, -2.25);
        // Points are written as latitude;longitude with six decimals.
        assertEquals("1.500000;-2.250000", cs.toString(ctx, GeoPoint.class, p));
        assertEquals(p, cs.toObject(ctx, GeoPoint.class, "1.500000;-2.250000"));
        // The point built from 249 and 0 must also survive formatting and parsing unchanged.
        GeoPoint e6 = new GeoPoint(249, 0);
        assertEquals(e6, cs.toObject(ctx, GeoPoint.class, cs.toString(ctx, GeoPoint.class, e6)));
    }

    @Test
    void textPlainErrors() {
        // Unparseable date text carries two suppressed exceptions.
        DateTimeParseException bad = assertThrows(DateTimeParseException.class,
                () -> cs.toObject(ctx, LocalDateTime.class, "nope"));
        assertEquals(2, bad.getSuppressed().length);
        // A missing ';' gives a wrapped SyntaxError and a bad latitude number a wrapped error,
        // while latitude 91 fails with IllegalArgumentException directly.
        RuntimeException e = assertThrows(RuntimeException.class, () -> cs.toObject(ctx, GeoPoint.class, "1.5"));
        assertEquals("No coordinate separator found.", assertInstanceOf(SyntaxError.class, e.getCause()).getMessage());
        e = assertThrows(RuntimeException.class, () -> cs.toObject(ctx, GeoPoint.class, "x;1"));
        assertEquals("Wrong number format for latitude", e.getCause().getMessage());
        assertThrows(IllegalArgumentException.class, () -> cs.toObject(ctx, GeoPoint.class, "91;0"));
        // String has no format, and List has no text conversion.
        assertThrows(IllegalArgumentException.class, () -> cs.getFormat(String.class));
        assertThrows(IllegalArgumentException.class, () -> cs.toString(ctx, List.class, List.of()));
    }

    @Test
    void bucketAndVersionTextRoundTrip() {
        Bucket b = TestRegistry.PERSON;
        // A bucket's text is its name; a concrete version and Version.ANY both round-trip through
        // text.
        assertEquals("Person", cs.toString(ctx, Bucket.class, b));
        assertEquals(b, cs.toObject(ctx, Bucket.class, "Person"));
        for (Version v : List.of(new Version(3), Version.ANY)) {
            assertEquals(v, cs.toObject(ctx, Version.class, cs.toString(ctx, Version.class, v)));
        }
    }

    @Test
    void fileMetadataIdSurvivesJson() throws Exception {
        // An id containing a space and a content type with a charset must come back unchanged from
        // JSON.
        QuavilorFileMetadata meta = new QuavilorFileMetadata(new Bucket("img"), new ObjectId("my pic.png"),
                new Version(2), 5, ContentType.parse("text/plain;charset=utf-8"), ObjectAcl.createDefault());
        EntityType<QuavilorFileMetadata> type = new EntityType<>(QuavilorFileMetadata.class);
        JsonElement json = cs.toRepresentation(ctx, type, JsonElement.class, meta);
        QuavilorFileMetadata back = cs.toObject(ctx, JsonElement.class, type, json);
        assertEquals("my pic.png", back.getId().getKey());
        assertEquals(meta.getRef(), back.getRef());
        assertEquals(5, back.getLength());
        assertEquals("text/plain;charset=utf-8", back.getContentType().toString());
    }

    @Test
    void uriListBodyRoundTrips() throws Exception {
        // The URI-list format uses String[] as representation: the writer prints one path per line
        // with a trailing newline, which must equal body.in exactly.
        ConverterFormat<String[]> format = cs.getFormat(String[].class);
        Converter<List<Ref>, String[]> converter = cs.getConverter(String[].class, List.class);
        EntityType<List<Ref>> type = new EntityType<>(List.class, Ref.class);
        List<Ref> refs = List.of(Ref.parse("/db/Person/1"), Ref.parse("/db/Person/2"));
        Body body = new Body("/db/Person/1\n/db/Person/2\n");
        EntityWriter<List<Ref>> writer = format.newEntityWriter(body, type, converter);
        writer.write(refs);
        assertEquals(body.in, body.out.toString());
        // The reader parses body.in back into the same list; element-wise writeNext, readNext and
        // hasNext are refused for this format.
        EntityReader<List<Ref>> reader = format.newEntityReader(body, type, converter);
        assertEquals(refs, reader.read());
        assertThrows(UnsupportedOperationException.class, () -> writer.writeNext(refs));
        assertThrows(UnsupportedOperationException.class, reader::readNext);
        assertThrows(UnsupportedOperationException.class, reader::hasNext);
    }

    @Test
    void jsonStreamedBody() throws Exception {
        // The JSON format streams an array: writeNext adds elements and close ends the array,
        // giving compact output without the input's spaces.
        ConverterFormat<JsonElement> format = cs.getFormat(JsonElement.class);
        Converter<String, JsonElement> converter = cs.getConverter(JsonElement.class, String.class);
        EntityType<String> type = new EntityType<>(String.class);
        Body body = new Body("[\"a\", \"b\"]");
        EntityWriter<String> writer = format.newEntityWriter(body, type, converter);
        writer.writeNext("a");
        writer.writeNext("b");
        writer.close();
        assertEquals("[\"a\",\"b\"]", body.out.toString());
        // Writing after close fails with IOException, and closing a writer that wrote nothing
        // gives "[]".
        assertThrows(IOException.class, () -> writer.writeNext("c"));
        Body empty = new Body("");
        format.newEntityWriter(empty, type, converter).close();
        assertEquals("[]", empty.out.toString());
        // The reader streams the elements of body.in one at a time, and hasNext turns false after
        // the last one.
        EntityReader<String> reader = format.newEntityReader(body, type, converter);
        assertEquals("a", reader.readNext());
        assertTrue(reader.hasNext());
        assertEquals("b", reader.readNext());
        assertFalse(reader.hasNext());
    }
}
