/*
 * Parses a media type string into type, subtype and ordered parameters, and writes it back in the
 * same form. Malformed input raises SyntaxError.
 */
package info.quavilor.rest.conversion;

import info.quavilor.common.error.SyntaxError;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A MIME media type: {@code type/subtype[;name=value]*}.
 */
public class ContentType {
    private final String type;
    private final String subtype;
    private final Map<String, String> parameters;

    private ContentType(String type, String subtype, Map<String, String> parameters) {
        this.type = type;
        this.subtype = subtype;
        this.parameters = parameters;
    }

    /**
     * @return The parsed media type, or null for null.
     */
    public static ContentType parse(String value) throws SyntaxError {
        if (value == null) {
            return null;
        }
        // For "text/html; charset=utf-8" this gives parts "text/html" and " charset=utf-8", then
        // type text, subtype html and one parameter charset=utf-8.
        String[] parts = value.split(";");
        // String.split drops trailing empty strings, so "text/" yields one element and "/html" an
        // empty first one; both fail the check below, as does "a/b/c".
        String[] mime = parts[0].trim().split("/");
        if (mime.length != 2 || mime[0].isEmpty() || mime[1].isEmpty()) {
            throw new SyntaxError("The content type " + value + " is invalid.");
        }
        // Insertion order is kept so toString writes the parameters in the order they were given.
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives name a and value
            // b=c; a part without '=', such as an empty one from ";;", throws.
            String[] parameter = parts[i].trim().split("=", 2);
            if (parameter.length != 2) {
                throw new SyntaxError("The content type parameter " + parts[i] + " is invalid.");
            }
            parameters.put(parameter[0].trim(), parameter[1].trim());
        }
        return new ContentType(mime[0], mime[1], parameters);
    }

    @Override
    public String toString() {
        // Spaces trimmed during parsing are not restored, so "text/html; charset=utf-8" comes back
        // as "text/html;charset=utf-8".
        StringBuilder builder = new StringBuilder(type).append('/').append(subtype);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        return builder.toString();
    }
}
