/*
 * Converts entities to and from JSON text through a Converter that maps each entity to and from a
 * Gson JsonElement. A writer either emits one value with write, or streams a JSON array when
 * writeNext is called for each entity and then close, which adds the brackets and commas. A reader
 * either parses the whole input as one value with read, or walks an array element by element with
 * hasNext and readNext, which share one lazily opened JsonReader.
 */
package info.quavilor.rest.conversion.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterFormat;
import info.quavilor.rest.conversion.ReadableContext;
import info.quavilor.rest.conversion.WritableContext;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;

import java.io.IOException;

public class JsonFormat extends ConverterFormat<JsonElement> {

    /**
     * Shared by every writer; serializeNulls keeps null members in the output instead of dropping
     * them, and disableHtmlEscaping writes characters such as < and & literally.
     */
    public final static Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public JsonFormat() {
        super("info.quavilor.rest.conversion.json");
    }

    @Override
    public <T> EntityWriter<T> newEntityWriter(WritableContext context, EntityType<T> entityType, Converter<T, JsonElement> converter) {
        return new EntityWriter<T>() {
            // Stays true until the first writeNext call; it decides whether a bracket or a comma
            // comes before the next element, and whether close must still open the array.
            private boolean firstCall = true;
            private boolean closed = false;
            private JsonWriter writer;

            @Override
            public void write(T entity) throws IOException, RestException {
                if (closed) throw new IOException("Reader already closed.");
                GSON.toJson(converter.toFormat(context, entity, entityType.getActualTypeArguments()), getWriter());
            }

            @Override
            public void writeNext(T entity) throws IOException, RestException {
                if (closed) throw new IOException("Reader already closed.");
                // For entities a, b and c this appends a bracket and then two commas, so after
                // close the output is [a,b,c].
                if (firstCall) {
                    context.getWriter().append('[');
                    firstCall = false;
                } else {
                    context.getWriter().append(',');
                }
                write(entity);
            }

            @Override
            public void close() throws IOException {
                if (!closed) {
                    // With no writeNext calls the output is [], so an empty stream still forms a
                    // valid array; the closed flag makes any later close write nothing.
                    if (firstCall) {
                        context.getWriter().append('[');
                    }
                    context.getWriter().append(']');
                    closed = true;
                }
            }

            private JsonWriter getWriter() throws IOException {
                if (writer == null) {
                    writer = new JsonWriter(context.getWriter());
                }
                return writer;
            }
        };
    }

    @Override
    public <T> EntityReader<T> newEntityReader(ReadableContext context, EntityType<T> entityType, Converter<T, JsonElement> converter) {
        return new EntityReader<T>() {

            private final JsonParser parser = new JsonParser();

            private JsonReader jsonReader;

            @Override
            public T read() throws IOException, RestException {
                // Parses the whole remaining input as one JSON value and does not use the
                // streaming JsonReader.
                return converter.toObject(context, parser.parse(context.getReader()), entityType.getActualTypeArguments());
            }

            @Override
            public T readNext() throws IOException, RestException {
                JsonElement jsonElement = Streams.parse(getJsonReader());
                return converter.toObject(context, jsonElement, entityType.getActualTypeArguments());
            }

            @Override
            public boolean hasNext() throws IOException {
                return getJsonReader().hasNext();
            }

            public JsonReader getJsonReader() throws IOException {
                if (jsonReader == null) {
                    jsonReader = new JsonReader(context.getReader());
                    // Lenient mode accepts looser syntax, and beginArray consumes the opening
                    // bracket on first use, so the input must start with a JSON array.
                    jsonReader.setLenient(true);
                    jsonReader.beginArray();
                }
                return jsonReader;
            }
        };
    }
}
