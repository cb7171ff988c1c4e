package info.quavilor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class SmokeTest {
    @Test
    void registryBuilds() throws Exception {
        assertNotNull(new TestRegistry().schema.getClass(TestRegistry.PERSON).newInstance());
    }
}
