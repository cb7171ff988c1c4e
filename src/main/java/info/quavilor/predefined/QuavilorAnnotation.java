/*
 * Pairs an annotation tag with an optional parameter; the single-argument constructor leaves the
 * parameter null.
 */
package info.quavilor.predefined;

public class QuavilorAnnotation {
    private String tag, param;

    public QuavilorAnnotation(String tag) {
        this.tag = tag;
    }

    public QuavilorAnnotation(String tag, String param) {
        this.tag = tag;
        this.param = param;
    }

    public String getTag() {
        return tag;
    }

    public String getParam() {
        return param;
    }
}
