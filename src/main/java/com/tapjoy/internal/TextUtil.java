package com.tapjoy.internal;

public final class TextUtil {
    /**
     * Null and "" both come back as null; any other text is returned as it is.
     */
    public static String emptyToNull(String text) {
        // Whitespace-only text is not empty here and comes back unchanged.
        return text == null || text.length() == 0 ? null : text;
    }
}
