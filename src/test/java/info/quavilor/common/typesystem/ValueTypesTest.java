/*
 * Checks four value types: service health gathered from component statuses, index definitions,
 * geographic points and push device descriptors. Most checks round-trip a value through JSON or a
 * string, or feed malformed input and expect a specific exception. The tests share no state.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import info.quavilor.common.error.SyntaxError;
import info.quavilor.predefined.QuavilorIndex;
import info.quavilor.predefined.QuavilorIndexKey;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** ServiceStatus, QuavilorIndex, GeoPoint and DeviceInfo. */
class ValueTypesTest {
    @Test
    void serviceStatusHealthAndJsonRoundTrip() {
        // One unhealthy component makes the whole status unhealthy, and that survives a JSON round
        // trip. A list with only a healthy component is healthy.
        ServiceStatus status = new ServiceStatus(List.of(new HealthStatus("db", true), new HealthStatus("mail", false)));
        assertFalse(status.isHealthy());
        ServiceStatus back = ServiceStatus.fromJson(status.toJson());
        assertFalse(back.isHealthy());
        assertEquals(status.toJson(), back.toJson());
        assertEquals(2, back.getServiceStatus().size());
        assertTrue(new ServiceStatus(List.of(new HealthStatus("db", true))).isHealthy());
    }

    @Test
    void compoundIndexRoundTripsAndEmptyKeysFail() throws Exception {
        // With two keys the index is compound. Each key type is written by its name, so the GEO
        // key appears as the string GEO in the keys array.
        QuavilorIndex index = new QuavilorIndex(true, new QuavilorIndexKey("name", QuavilorIndexKey.IndexType.ASC),
                new QuavilorIndexKey("pos", QuavilorIndexKey.IndexType.GEO));
        JsonObject json = index.toJson();
        assertEquals("GEO", json.getAsJsonArray("keys").get(1).getAsJsonObject().get("pos").getAsString());
        QuavilorIndex back = QuavilorIndex.fromJson(json);
        assertEquals(index, back);
        assertTrue(back.isCompound());
        assertTrue(back.isUnique());
        // Emptying the keys array makes the parse fail with SyntaxError, so an index needs at
        // least one key.
        json.add("keys", new JsonArray());
        assertThrows(SyntaxError.class, () -> QuavilorIndex.fromJson(json));
    }

    @Test
    void geoPointParsesAndRejectsBadInput() throws Exception {
        // Coordinates are kept as integers in millionths of a degree: 52.5 becomes 52500000 and
        // 13.4 becomes 13400000. toString prints six decimals joined by a semicolon.
        GeoPoint p = GeoPoint.parse("52.5;13.4");
        assertEquals(52500000, p.getLatitudeE6());
        assertEquals(13400000, p.getLongitudeE6());
        assertEquals("52.500000;13.400000", p.toString());
        // The integer constructor takes millionths directly, so -1 prints as -0.000001.
        assertEquals("-0.000001;0.000000", new GeoPoint(-1, 0).toString());
        assertEquals("No coordinate separator found.",
                assertThrows(SyntaxError.class, () -> GeoPoint.parse("52.5,13.4")).getMessage());
        assertEquals("Wrong number format for latitude",
                assertThrows(SyntaxError.class, () -> GeoPoint.parse("x;13.4")).getMessage());
        assertEquals("Wrong number format for longitude",
                assertThrows(SyntaxError.class, () -> GeoPoint.parse("52.5;y")).getMessage());
        // Out-of-range values throw IllegalArgumentException rather than SyntaxError: 91 is beyond
        // the latitude range and -181 beyond the longitude range.
        assertEquals("Latitude is out of bound.",
                assertThrows(IllegalArgumentException.class, () -> GeoPoint.parse("91;0")).getMessage());
        assertEquals("Longitude is out of bound.",
                assertThrows(IllegalArgumentException.class, () -> GeoPoint.parse("0;-181")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> GeoPoint.parse("4294.967296;0"));
        // The double constructor also refuses non-finite values.
        assertThrows(IllegalArgumentException.class, () -> new GeoPoint(Double.POSITIVE_INFINITY, 0));
    }

    @Test
    void deviceInfoParsesAndRejectsBadInput() {
        // The string is token:type. As a:b:Android shows, the type follows the last colon, so a
        // token may itself contain colons.
        DeviceInfo info = DeviceInfo.parse("tok:IOS");
        assertEquals("tok", info.getToken());
        assertEquals(DeviceInfo.DeviceType.IOS, info.getDeviceType());
        assertEquals("{\"token\":\"tok\",\"devicetype\":\"IOS\"}", info.toJson().toString());
        assertEquals("a:b", DeviceInfo.parse("a:b:Android").getToken());
        assertEquals("Device info string is empty.",
                assertThrows(IllegalArgumentException.class, () -> DeviceInfo.parse(" ")).getMessage());
        // A missing type part, an empty token and an unknown type name each throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DeviceInfo.parse("tok"));
        assertThrows(IllegalArgumentException.class, () -> DeviceInfo.parse(":IOS"));
        assertThrows(IllegalArgumentException.class, () -> DeviceInfo.parse("tok:Windows"));
    }
}
