/*
 * Converts entities to and from plain text with one entry per line, using a converter that maps
 * each entity to and from an array of lines. Only whole-entity read and write are available. The
 * streaming methods throw UnsupportedOperationException, and close has nothing to finish.
 */
package info.quavilor.rest.conversion.format;

import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterFormat;
import info.quavilor.rest.conversion.ReadableContext;
import info.quavilor.rest.conversion.WritableContext;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class UriListFormat extends ConverterFormat<String[]> {

    /**
     * Media type text/uri-list with HTTP quality value 0.5, which ranks it below types that carry
     * the default quality of 1.
     */
    public static final String URI_LIST = "text/uri-list;q=0.5";

    public UriListFormat() {
        super("info.quavilor.rest.conversion.urilist");
    }

    @Override
    public <T> EntityWriter<T> newEntityWriter(WritableContext context, EntityType<T> entityType, Converter<T, String[]> converter) {
        return new EntityWriter<T>() {

            @Override
            public void write(T entity) throws IOException, RestException {
                Writer writer = context.getWriter();
                for (String line : converter.toFormat(context, entity, entityType.getActualTypeArguments())) {
                    // Every line, the last one included, ends with a single newline, so the lines
                    // a and b are written as a\nb\n.
                    writer.write(line + "\n");
                }
            }

            @Override
            public void writeNext(T entity) throws IOException, RestException {
                throw new UnsupportedOperationException("Streaming is not supported for the uri list format.");
            }

            @Override
            public void close() throws IOException {

            }

        };
    }

    @Override
    public <T> EntityReader<T> newEntityReader(ReadableContext context, EntityType<T> entityType, Converter<T, String[]> converter) {
        return new EntityReader<T>() {

            @Override
            public T read() throws IOException, RestException {
                List<String> list = new LinkedList<>();
                BufferedReader reader = new BufferedReader(context.getReader());
                String line;
                // readLine strips a \n, \r or \r\n terminator and returns null at end of input, so
                // a trailing newline adds no empty entry and empty input gives a zero-length
                // array.
                while ((line = reader.readLine()) != null) {
                    list.add(line);
                }

                // The list keeps the lines in input order, and the converter receives them in that
                // same order.
                String[] array = list.toArray(new String[list.size()]);
                return converter.toObject(context, array, entityType.getActualTypeArguments());
            }

            @Override
            public T readNext() throws IOException, RestException {
                throw new UnsupportedOperationException("Streaming is not supported for the uri list format.");
            }

            @Override
            public boolean hasNext() throws IOException {
                throw new UnsupportedOperationException("Streaming is not supported for the uri list format.");
            }
        };
    }
}
