package info.quavilor.config;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import info.quavilor.common.typesystem.Version;

import java.io.IOException;

/**
 * Writes a version as its string and reads it back with {@link Version#fromJson}.
 */
public class VersionTypeAdapter extends TypeAdapter<Version> {
    @Override
    public void write(JsonWriter out, Version value) throws IOException {
        out.value(value == null ? null : value.getAsString());
    }

    @Override
    public Version read(JsonReader in) throws IOException {
        return Version.fromJson(JsonParser.parseReader(in));
    }
}
