/*
 * Checks that MailBuilder produces the expected mail JSON and that PushMessage survives a
 * toJson/fromJson round trip, including when optional fields are null. It also checks what
 * fromJson throws on missing or malformed input. The mail JSON is compared as parsed Gson trees,
 * so key order does not matter.
 */
package info.quavilor.predefined;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import info.quavilor.common.typesystem.ObjectRef;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Mail JSON from MailBuilder and the PushMessage JSON round trip. */
class MailTest {
    /**
     * One device reference parsed from a /db/Device path, shared by the push message tests.
     */
    static final List<ObjectRef> DEVICES = List.of(ObjectRef.parse("/db/Device/d1"));

    @Test
    void mailToJson() {
        MailAttachment file = new MailAttachment().contentType("text/plain").filename("a.txt").content("aGk=");
        Mail mail = new MailBuilder().from("noreply@acme.example").fromName("Acme").to("a@b.example").subject("Hi")
                .textBody("t").attachment(file).build();
        // With only a text body set, Html-part is written as null; the recipient is wrapped in an
        // object under Email and the attachment content is copied unchanged.
        assertEquals(JsonParser.parseString("{\"FromEmail\":\"noreply@acme.example\",\"FromName\":\"Acme\","
                + "\"Subject\":\"Hi\",\"Html-part\":null,\"Text-part\":\"t\",\"Attachments\":[{"
                + "\"Content-type\":\"text/plain\",\"Filename\":\"a.txt\",\"content\":\"aGk=\"}],"
                + "\"Recipients\":[{\"Email\":\"a@b.example\"}]}"),
                mail.toJson());
    }

    @Test
    void pushMessageRoundTrips() {
        JsonObject data = JsonParser.parseString("{\"k\":1}").getAsJsonObject();
        PushMessage back = PushMessage.fromJson(new PushMessage(DEVICES, "hello", "subj", "ping", 2, data).toJson());
        assertEquals("hello", back.getMessage());
        assertEquals("subj", back.getSubject());
        assertEquals("ping", back.getSound());
        assertEquals(2, back.getBadge());
        assertEquals(data, back.getData());
        assertEquals(DEVICES, back.getDevices());
        // A null sound comes back as null; with null subject and data, both also come back null
        // rather than empty.
        assertNull(PushMessage.fromJson(new PushMessage(DEVICES, "hello", "subj", null, 0, data).toJson()).getSound());
        PushMessage bare = PushMessage.fromJson(new PushMessage(DEVICES, "hello", null, null, 0, null).toJson());
        assertNull(bare.getSubject());
        assertNull(bare.getData());
    }

    @Test
    void pushMessageFromJsonErrors() {
        // A missing message or missing devices ends in NullPointerException, and a device path
        // outside /db ends in IllegalArgumentException.
        assertThrows(NullPointerException.class,
                () -> PushMessage.fromJson(JsonParser.parseString("{\"devices\":[\"/db/Device/d1\"]}")));
        assertThrows(NullPointerException.class,
                () -> PushMessage.fromJson(JsonParser.parseString("{\"message\":\"m\"}")));
        assertThrows(IllegalArgumentException.class, () -> PushMessage.fromJson(
                JsonParser.parseString("{\"message\":\"m\",\"devices\":[\"/x/Device/d1\"]}")));
    }
}
