/*
 * Adapts MatchMessage to the Java WebSocket text encoder interface by returning its toJson string.
 */
package info.quavilor.events.websocket.messages;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

public class MatchMessageEncoder implements Encoder.Text<MatchMessage> {

    @Override
    public String encode(MatchMessage object) throws EncodeException {
        return object.toJson();
    }

    /**
     * No state is held, so setup and teardown do nothing.
     */
    @Override
    public void init(EndpointConfig config) {

    }

    @Override
    public void destroy() {

    }
}
