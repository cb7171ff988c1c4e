/*
 * Holds a finished e-mail and serializes it into a JSON request body. Mail keeps the MailBuilder
 * that produced it rather than copying its values, so every getter reads the builder's current
 * state. Calling builder methods after build() therefore changes mails that were already built.
 * toJson flattens the sender, subject, bodies, attachments and recipients into one object.
 */
package info.quavilor.predefined;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;

public class Mail {
    /**
     * The builder itself is kept here, so it is shared with any caller that still holds it.
     */
    private final MailBuilder config;

    public Mail(MailBuilder builder) {
        this.config = builder;
    }

    public Set<String> getTo() {
        return config.to();
    }

    public Set<MailAttachment> getMailAttachment() {
        return config.mailAttachment();
    }

    public String getFrom() {
        return config.from();
    }

    public String getFromName() {
        return config.fromName();
    }

    public String getHtmlBody() {
        return config.htmlBody();
    }

    public String getTextBody() {
        return config.textBody();
    }

    public String getSubject() {
        return config.subject();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("FromEmail", getFrom());
        // A missing sender name or subject is sent as an empty string. A null sender or null body
        // is added by Gson as a JSON null instead.
        json.addProperty("FromName", Strings.nullToEmpty(getFromName()));
        json.addProperty("Subject", Strings.nullToEmpty(getSubject()));
        json.addProperty("Html-part", getHtmlBody());
        json.addProperty("Text-part", getTextBody());

        final JsonArray attachments = new JsonArray();
        // Each attachment is written inline with the same three keys that MailAttachment.toJson
        // uses. The array follows the iteration order of the builder's HashSet.
        getMailAttachment().forEach(mailAttachment -> {
            JsonObject attachment = new JsonObject();
            attachment.addProperty("Content-type", mailAttachment.getContentType());
            attachment.addProperty("Filename", mailAttachment.getFilename());
            attachment.addProperty("content", mailAttachment.getContent());
            attachments.add(attachment);
        });
        json.add("Attachments", attachments);

        final JsonArray recipients = new JsonArray();
        // Each address becomes its own object with a single Email key. An empty set produces an
        // empty Recipients array.
        getTo().forEach(email -> {
            JsonObject recipient = new JsonObject();
            recipient.addProperty("Email", email);
            recipients.add(recipient);
        });
        json.add("Recipients", recipients);

        return json;
    }
}
