package info.quavilor.rest.conversion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The media range, with its q-preference, that a converter offers, e.g. {@code "text/plain;q=0.8"}.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Accept {
    /**
     * The media range and an optional q-value in one string, written as in an Accept header.
     */
    String value();
}
