package app.util;

/**
 * Text building for the fragments' onAttach checks.
 */
public final class TextHelpers {

    private TextHelpers() {
    }

    /**
     * Appends the object's text and then the suffix to the builder and returns the builder's whole
     * content, e.g. "MyActivity@1a2b must implement Listener".
     */
    public static String describe(Object object, StringBuilder builder, String suffix) {
        builder.append(object);
        builder.append(suffix);
        return builder.toString();
    }
}
