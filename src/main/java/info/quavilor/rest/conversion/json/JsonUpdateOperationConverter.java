/*
 * Serializes an UpdateOperation as a JSON object with path, op and an optional value, and parses
 * one back. The field behind the path gives the value its type: toFormat takes it from the
 * operation, while toObject resolves it through the injected schema using the bucket argument from
 * the context. For set and list fields a single element may stand in for a whole collection.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.UpdateOperation;
import info.quavilor.pluggable.types.data.DBClassField;
import info.quavilor.pluggable.types.data.DBSchema;
import info.quavilor.pluggable.types.data.Schema;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;
import info.quavilor.rest.service.EntityType;
import info.quavilor.rest.util.Inject;

import java.util.Collection;

/**
 * A converter to convert instances of {@link UpdateOperation} from and to json.
 * <p>
 * The json format looks like this:
 * <pre>
 *     {@code
 *     {
 *       path: "$.test.abc",
 *       op: "GREATER",
 *       value: {}
 *     }
 *     }
 * </pre>
 *
 */
@Accept("application/json")
public class JsonUpdateOperationConverter extends Converter<UpdateOperation, JsonElement> {
    /**
     * Used only by toObject, to find the field for a path within a bucket.
     */
    private final Schema schema;

    @Inject
    public JsonUpdateOperationConverter(Schema schema) {
        this.schema = schema;
    }

    @Override
    public JsonElement toFormat(Context context, UpdateOperation source, Class<?>[] genericParams) throws RestException {
        // source must be non-null, as its path is read straight away.
        final JsonObject operation = new JsonObject();
        operation.addProperty("path", source.getPath());
        operation.addProperty("op", source.getOperation().name());
        if(source.getValue() != null) {
            final DBSchema schema = source.getField().getType();
            final EntityType<?> entityType = JsonObjectConverter.getSchemaClass(null, source.getField());

            final JsonElement value;
            // A single element for a collection field, such as one item added to a set, is written
            // against the element type, the first type argument, instead of the collection type.
            if((schema.getBucket().equals(Bucket.SET) || schema.getBucket().equals(Bucket.LIST))
                    && !(source.getValue() instanceof Collection)) {
                final Class<?> valueClass = entityType.getActualTypeArguments()[0];
                value = toFormat(context, valueClass, source.getValue());
            } else {
                value = toFormat(context, entityType, source.getValue());
            }

            operation.add("value", value);
        }
        return operation;
    }

    @Override
    public UpdateOperation toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        final JsonObject operation = source.getAsJsonObject();

        // path and op are required, since a missing key gives null here and then fails. An op name
        // outside the enum makes valueOf throw IllegalArgumentException.
        final String path = operation.get("path").getAsString();
        final UpdateOperation.Operation op = UpdateOperation.Operation.valueOf(operation.get("op").getAsString());
        final Bucket bucket = context.getArgument("bucket");
        final DBClassField field = schema.get(bucket).find(path);
        Object value = null;

        if(operation.has("value")) {
            // This local schema shadows the injected field and holds the field's type.
            final DBSchema schema = field.getType();
            final EntityType<?> entityType = JsonObjectConverter.getSchemaClass(null, field);

            JsonElement el = operation.get("value");
            // A bare value for a set or list field is wrapped, so {value: 5} is read as [5] and
            // yields a collection of one element.
            if ((schema.getBucket().equals(Bucket.SET) || schema.getBucket().equals(Bucket.LIST)) && !el.isJsonArray()) {
                final JsonArray arr = new JsonArray();
                arr.add(el);
                el = arr;
            }

            value = toObject(context, entityType, el);
        }

        return new UpdateOperation(path, op, field, value);
    }
}
