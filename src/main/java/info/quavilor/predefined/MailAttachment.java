/*
 * Stores one mail attachment, with content type, file name and content as strings, set through
 * chainable setters.
 */
package info.quavilor.predefined;

import com.google.gson.JsonObject;

/**
 * Equality is not overridden, so two attachments with equal values count as different entries in a
 * HashSet.
 */
public class MailAttachment {
    /**
     * All three values start as null; toJson passes nulls on as JSON nulls.
     */
    private String contentType, filename, content;

    public MailAttachment contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public MailAttachment filename(String filename) {
        this.filename = filename;
        return this;
    }

    public MailAttachment content(String content) {
        this.content = content;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilename() {
        return filename;
    }

    public String getContent() {
        return content;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("Content-type",getContentType());
        json.addProperty("Filename", getFilename());
        json.addProperty("content", getContent());
        return json;
    }
}
