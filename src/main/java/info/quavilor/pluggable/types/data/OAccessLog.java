package info.quavilor.pluggable.types.data;

import java.time.LocalDateTime;

/**
 * Denotes a log entry for a http access.
 */
public interface OAccessLog extends OObject {

    /**
     * Returns the IP address of the accessing client.
     *
     * @return The IP address of the client as a human-readable String.
     */
    public default String getIp() {
        return getValue("ip");
    }

    /**
     * Sets the ip address that was associated with this request.
     *
     * @param ip The ip address for this request.
     */
    public default void setIp(String ip) {
        setValue("ip", ip);
    }

    public default LocalDateTime getDate() {
        return getValue("date");
    }

    public default void setDate(LocalDateTime date) {
        setValue("date", date);
    }

    public default String getMethod() {
        return getValue("method");
    }

    public default void setMethod(String method) {
        setValue("method", method);
    }

    public default String getUrl() {
        return getValue("url");
    }

    public default void setUrl(String url) {
        setValue("url", url);
    }

    public default long getStatus() {
        return getValue("status");
    }

    public default void setStatus(long status) {
        setValue("status", status);
    }

    public default long getLatency() {
        return getValue("latency");
    }

    public default void setLatency(long latency) {
        setValue("latency", latency);
    }

    public default boolean isCache() {
        return getValue("cacheHit");
    }

    public default void setCache(boolean cache) {
        setValue("cacheHit", cache);
    }

    public default long getUpload() {
        return getValue("upload");
    }

    public default void setUpload(long upload) {
        setValue("upload", upload);
    }

    public default long getDownload() {
        return getValue("download");
    }

    public default void setDownload(long download) {
        setValue("download", download);
    }

    public default String getServer() {
        return getValue("server");
    }

    public default void setServer(String server) {
        setValue("server", server);
    }

    public default boolean getCacheHit() {
        return getValue("cacheHit");
    }

    public default void setCacheHit(boolean cacheHit) {
        setValue("cacheHit", cacheHit);
    }

}
