/*
 * Lets a WebSocket endpoint turn incoming text frames into QueryMessage objects through
 * QueryMessage.fromJson.
 */
package info.quavilor.events.websocket.messages;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

public class QueryMessageDecoder implements Decoder.Text<QueryMessage> {

    @Override
    public QueryMessage decode(String json) throws DecodeException {
        return QueryMessage.fromJson(json);
    }

    @Override
    public boolean willDecode(String s) {
        return s != null;
    }

    @Override
    public void init(EndpointConfig config) {

    }

    @Override
    public void destroy() {

    }
}
