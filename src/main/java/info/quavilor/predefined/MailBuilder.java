/*
 * Collects the parts of an e-mail through chainable setters, and build() wraps the builder in a
 * Mail. Recipients and attachments accumulate across calls, while the scalar values are
 * overwritten by the last call. The accessor methods return the live fields, and Mail reads
 * through them.
 */
package info.quavilor.predefined;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MailBuilder {
    private String from, fromName;
    /**
     * A HashSet drops a repeated address and does not keep insertion order.
     */
    private Set<String> to = new HashSet<>();
    private String subject, htmlBody, textBody;
    /**
     * Attachments are also held in a HashSet. Since MailAttachment compares by identity, only
     * adding the same instance twice is ignored.
     */
    private Set<MailAttachment> attachments = new HashSet<>();

    public MailBuilder to(String to) {
        this.to.add(to);
        return this;
    }

    public MailBuilder to(Collection<String> to) {
        // Adds to the existing set rather than replacing it, and a null collection throws.
        this.to.addAll(to);
        return this;
    }

    public MailBuilder from(String from) {
        this.from = from;
        return this;
    }

    public MailBuilder fromName(String fromName) {
        this.fromName = fromName;
        return this;
    }

    public MailBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailBuilder htmlBody(String body) {
        this.htmlBody = body;
        return this;
    }

    public MailBuilder textBody(String body) {
        this.textBody = body;
        return this;
    }

    public MailBuilder attachment(MailAttachment attachment) {
        this.attachments.add(attachment);
        return this;
    }

    public MailBuilder attachment(Collection<MailAttachment> attachments) {
        this.attachments.addAll(attachments);
        return this;
    }

    /**
     * Wraps this builder instead of copying it, so later changes made here show up in the built
     * Mail.
     */
    public Mail build() {
        return new Mail(this);
    }

    public String htmlBody() {
        return htmlBody;
    }

    public String textBody() {
        return textBody;
    }

    public String subject() {
        return subject;
    }

    /**
     * Returns the mutable set itself, so adding to it adds recipients.
     */
    public Set<String> to() {
        return to;
    }

    public String fromName() {
        return fromName;
    }

    public String from() {
        return from;
    }

    public Set<MailAttachment> mailAttachment() {
        return attachments;
    }
}
