/*
 * Checks the runtime configuration parsed from a small JSON text. Values given in the JSON replace
 * defaults and the rest keep them. The revision travels through toJson and copy, but equals
 * ignores it. The converter service maps the configuration to and from JSON exactly as toJson
 * does, and property lookup takes a dotted path plus a target class.
 */
package info.quavilor.config;

import com.google.gson.JsonElement;
import info.quavilor.TestRegistry;
import info.quavilor.common.typesystem.Version;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.conversion.SimpleContext;
import info.quavilor.rest.service.EntityType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Parsing, reading, copying and comparing the runtime configuration. */
class RuntimeConfigurationTest {
    /**
     * Only three entries are set, so every other value read in these tests comes from defaults.
     * The revision is a string that parses to version 7.
     */
    private static final String JSON =
            "{\"revision\":\"7\",\"token\":{\"shortLifetime\":60},\"google\":{\"active\":true}}";

    @Test
    void parsesNestedValuesAndKeepsDefaults() {
        RuntimeConfiguration rc = RuntimeConfiguration.parse(JSON);
        assertEquals(new Version(7), rc.getRevision());
        // Dotted names walk the nested sections, so token.shortLifetime reaches shortLifetime
        // inside token.
        assertEquals(60, rc.getProperty("token.shortLifetime", Integer.class));
        // longLifetime is absent from the JSON, so it keeps its default even though shortLifetime
        // in the same section is replaced.
        assertEquals(2592000, rc.getToken().getLongLifetime());
        assertTrue(rc.google().getActive());
        // A provider section missing from the JSON stays inactive.
        assertFalse(rc.facebook().getActive());
        assertEquals("noreply@mail.acme.example", rc.getProperty("verification.from", String.class));
    }

    @Test
    void copyAndJsonKeepRevisionWhileEqualsIgnoresIt() {
        RuntimeConfiguration rc = RuntimeConfiguration.parse(JSON);
        assertEquals("7", rc.toJson().get("revision").getAsString());
        RuntimeConfiguration copy = rc.copy();
        assertEquals(new Version(7), copy.getRevision());
        assertEquals(rc, copy);
        assertEquals(60, copy.getToken().getShortLifetime());
        // Configurations that differ only in revision are equal, while the parsed one with changed
        // values differs from a default one.
        assertEquals(new RuntimeConfiguration(new Version(1)), new RuntimeConfiguration(new Version(2)));
        assertNotEquals(new RuntimeConfiguration(), rc);
        // A default configuration has no revision, and its copy has none either.
        assertTrue(new RuntimeConfiguration().copy().getRevision().isNone());
    }

    @Test
    void convertsThroughTheConverterService() throws Exception {
        RuntimeConfiguration rc = RuntimeConfiguration.parse(JSON);
        ConverterService converters = new TestRegistry().converters;
        EntityType<RuntimeConfiguration> type = new EntityType<>(RuntimeConfiguration.class);
        JsonElement json = converters.toRepresentation(new SimpleContext(), type, JsonElement.class, rc);
        assertEquals(rc.toJson(), json);
        RuntimeConfiguration back = converters.toObject(new SimpleContext(), JsonElement.class, type, json);
        assertEquals(new Version(7), back.getRevision());
        assertEquals(rc, back);
    }

    @Test
    void unknownOrMistypedPropertyFails() {
        RuntimeConfiguration rc = new RuntimeConfiguration();
        assertEquals("Configuration property not found: token.nope",
                assertThrows(RuntimeException.class, () -> rc.getProperty("token.nope", Integer.class)).getMessage());
        // An existing property read as the wrong class fails with ClassCastException rather than a
        // not-found error.
        assertThrows(ClassCastException.class, () -> rc.getProperty("token.shortLifetime", String.class));
    }
}
