package info.quavilor.config;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes a path as its string and reads it back, resolving relative paths against the base path.
 */
public class PathTypeAdapter extends TypeAdapter<Path> {
    private final Path basePath;

    public PathTypeAdapter(Path basePath) {
        this.basePath = basePath;
    }

    @Override
    public void write(JsonWriter out, Path value) throws IOException {
        out.value(value == null ? null : value.toString());
    }

    @Override
    public Path read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return basePath.resolve(in.nextString());
    }
}
