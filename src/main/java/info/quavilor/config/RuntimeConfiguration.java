/*
 * Holds runtime settings as a tree of nested sections: token lifetimes, e-mail verification, nine
 * OAuth provider credential sets and push-notification tokens, tagged with a revision. Instances
 * come from parse or fromJson, both delegating to the inherited gson instance, or from the
 * constructors. copy produces a separate instance by round-tripping through JSON. Every section is
 * created eagerly by a field initializer and handed out by reference, so callers change the live
 * configuration through the section setters.
 */
package info.quavilor.config;

import com.google.gson.JsonElement;

import info.quavilor.common.typesystem.Version;

public class RuntimeConfiguration extends ConfigurationSection {
    /**
     * If the parser builds the instance through the no-arg constructor, sections absent from the
     * JSON keep their initializer defaults.
     */
    public static RuntimeConfiguration parse(String jsonString) {
        return gson.fromJson(jsonString, RuntimeConfiguration.class);
    }

    public static RuntimeConfiguration fromJson(JsonElement json) {
        return gson.fromJson(json, RuntimeConfiguration.class);
    }

    /**
     * Leaves revision null, while every section still gets its defaults from the field
     * initializers.
     */
    public RuntimeConfiguration() {
    }

    public RuntimeConfiguration(Version revision) {
        this.revision = revision;
    }

    /**
     * Serializes with the inherited toJson and parses the result back, so the copy gets freshly
     * built section objects and later setter calls on either instance do not reach the other.
     */
    public RuntimeConfiguration copy() {
        return fromJson(toJson());
    }

    public Version getRevision() {
        return revision;
    }

    /**
     * Public and also exposed through getRevision; null unless set by the Version constructor, by
     * direct assignment or by the parsed JSON.
     */
    public Version revision;

    protected TokenConfig token = new TokenConfig();

    public TokenConfig getToken() {
        return token;
    }

    /**
     * Lifetimes are plain ints whose unit is not fixed here; the defaults are written as day or
     * hour counts times 60 times 60, which matches seconds.
     */
    public static class TokenConfig extends ConfigurationSection {
        /**
         * Defaults: long 2,592,000 (30 days in seconds), short 18,000 (5 hours), admin long 86,400
         * (1 day).
         */
        protected int longLifetime = 30 * 24 * 60 * 60;
        protected int shortLifetime = 5 * 60 * 60;
        protected int adminLongLifetime = 1 * 24 * 60 * 60;

        public int getVerificationLifetime() {
            return verificationLifetime;
        }

        public void setVerificationLifetime(int verificationLifetime) {
            this.verificationLifetime = verificationLifetime;
        }

        /**
         * Verification and resource lifetimes both default to 86,400, one day in seconds; the
         * setters store any int, zero or negative included.
         */
        protected int verificationLifetime = 1 * 24 * 60 * 60;

        public int getResourceLifetime() {
            return resourceLifetime;
        }

        public void setResourceLifetime(int resourceLifetime) {
            this.resourceLifetime = resourceLifetime;
        }

        protected int resourceLifetime = 1 * 24 * 60 * 60;


        public int getLongLifetime() {
            return longLifetime;
        }

        public void setLongLifetime(int longLifetime) {
            this.longLifetime = longLifetime;
        }

        public int getShortLifetime() {
            return shortLifetime;
        }

        public void setShortLifetime(int shortLifetime) {
            this.shortLifetime = shortLifetime;
        }

        public int getAdminLongLifetime() {
            return adminLongLifetime;
        }

        public void setAdminLongLifetime(int adminLongLifetime) {
            this.adminLongLifetime = adminLongLifetime;
        }
    }

    protected VerificationConfig verification = new VerificationConfig();

    public VerificationConfig getVerification() {
        return verification;
    }

    /**
     * Settings for the verification e-mail; enabled defaults to false, and the sender and template
     * fields hold their defaults whatever that flag says.
     */
    public static class VerificationConfig extends ConfigurationSection {
        protected boolean enabled = false;
        protected String from = "noreply@mail.acme.example";
        protected String fromName = "Acme";
        /**
         * Subject and body are templates holding {{app}} and, in the body, {{link}} placeholders;
         * nothing in this class fills them in.
         */
        protected String subject = "Please verify your e-mail for {{app}}";
        /**
         * The body is HTML with an anchor whose href is the {{link}} placeholder, so a body
         * replaced through setBody needs that placeholder for the link to appear.
         */
        protected String body = "Hi,<br><br>to complete the registration for {{app}} please <a href=\"{{link}}\">confirm your e-mail address</a>.";
        /**
         * Both redirect targets default to null and stay null until set.
         */
        protected String redirectTo = null;
        protected String failRedirectTo = null;


        public String getFailRedirectTo() {
            return failRedirectTo;
        }

        public void setFailRedirectTo(String failRedirectTo) {
            this.failRedirectTo = failRedirectTo;
        }

        public String getRedirectTo() {
            return redirectTo;
        }

        public void setRedirectTo(String redirectTo) {
            this.redirectTo = redirectTo;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }


        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    /**
     * Nine provider sections follow, each a separate OAuthProviderConfig instance; their accessors
     * are named after the field and carry no get prefix.
     */
    protected OAuthProviderConfig google = new OAuthProviderConfig();

    public OAuthProviderConfig google() {
        return google;
    }

    protected OAuthProviderConfig facebook = new OAuthProviderConfig();

    public OAuthProviderConfig facebook() {
        return facebook;
    }

    protected OAuthProviderConfig twitter = new OAuthProviderConfig();

    public OAuthProviderConfig twitter() {
        return twitter;
    }

    protected OAuthProviderConfig github = new OAuthProviderConfig();

    public OAuthProviderConfig github() {
        return github;
    }

    protected OAuthProviderConfig linkedin = new OAuthProviderConfig();

    public OAuthProviderConfig linkedin() {
        return linkedin;
    }


    protected OAuthProviderConfig amazon = new OAuthProviderConfig();

    public OAuthProviderConfig amazon() {
        return amazon;
    }

    protected OAuthProviderConfig paypal = new OAuthProviderConfig();

    public OAuthProviderConfig paypal() {
        return paypal;
    }


    protected OAuthProviderConfig reddit = new OAuthProviderConfig();

    public OAuthProviderConfig reddit() {
        return reddit;
    }


    protected OAuthProviderConfig dropbox = new OAuthProviderConfig();

    public OAuthProviderConfig dropbox() {
        return dropbox;
    }

    /**
     * Per-provider credentials, inactive with null client ID and secret by default; nothing here
     * checks that an active provider has both values set.
     */
    public static class OAuthProviderConfig extends ConfigurationSection {
        protected Boolean active = false;
        protected String clientID = null;
        protected String clientSecret = null;

        public Boolean getActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getClientID() {
            return clientID;
        }

        public void setClientID(String clientID) {
            this.clientID = clientID;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }
    }

    protected SNSConfig sns = new SNSConfig();

    public SNSConfig getSNS() {
        return sns;
    }

    /**
     * Three independent tokens, all null by default, plus the apnsSandbox flag defaulting to
     * false; nothing in this class chooses between the two apns tokens by that flag.
     */
    public static class SNSConfig extends ConfigurationSection {
        protected String apnsToken = null;
        protected String apnsSandboxToken = null;
        protected String gcmToken = null;
        protected boolean apnsSandbox = false;

        public String getAPNSToken() {
            return apnsToken;
        }

        public void setAPNSToken(String token) {
            this.apnsToken = token;
        }

        public String getAPNSSandboxToken() {
            return apnsSandboxToken;
        }

        public void setAPNSSandboxToken(String apnsSandboxToken) {
            this.apnsSandboxToken = apnsSandboxToken;
        }

        public boolean isAPNSSandbox() {
            return apnsSandbox;
        }

        public void setAPNSSandbox(boolean apnsSandbox) {
            this.apnsSandbox = apnsSandbox;
        }

        public String getGCMToken() {
            return gcmToken;
        }

        public void setGCMToken(String token) {
            this.gcmToken = token;
        }
    }
}
