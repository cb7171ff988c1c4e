package info.quavilor.rest.conversion;

import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;

import java.io.Closeable;
import java.io.IOException;

/**
 * One media format: the package of its converters and the writers and readers of its bodies.
 *
 * @param <F> The representation of the format, e.g. a JsonElement.
 */
public abstract class ConverterFormat<F> {
    final String converterPackage;
    private ConverterService converterService;

    protected ConverterFormat(String converterPackage) {
        this.converterPackage = converterPackage;
    }

    void setConverterService(ConverterService converterService) {
        this.converterService = converterService;
    }

    public ConverterService getConverterService() {
        return converterService;
    }

    public abstract <T> EntityWriter<T> newEntityWriter(WritableContext context, EntityType<T> entityType, Converter<T, F> converter);

    public abstract <T> EntityReader<T> newEntityReader(ReadableContext context, EntityType<T> entityType, Converter<T, F> converter);

    public interface EntityWriter<T> extends Closeable {
        /**
         * Writes one whole entity.
         */
        void write(T entity) throws IOException, RestException;

        /**
         * Writes the next element of a streamed array.
         */
        void writeNext(T entity) throws IOException, RestException;

        /**
         * Ends the stream.
         */
        @Override
        void close() throws IOException;
    }

    public interface EntityReader<T> {
        /**
         * Reads one whole entity.
         */
        T read() throws IOException, RestException;

        /**
         * Reads the next element of a streamed array.
         */
        T readNext() throws IOException, RestException;

        boolean hasNext() throws IOException;
    }
}
