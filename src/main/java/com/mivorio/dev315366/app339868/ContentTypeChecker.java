package com.mivorio.dev315366.app339868;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/** Compares a response's content type with a list of types. */
final class ContentTypeChecker {
    private ContentTypeChecker() {
    }

    /**
     * True when the connection's content type, without parameters such as "; charset=...", is one
     * of the types (case-insensitive). False when the response has no content type.
     */
    static boolean matches(URLConnection connection, ArrayList types) {
        String contentType = connection.getContentType();
        if (contentType == null || types == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        contentType = contentType.trim().toLowerCase(Locale.US);
        for (Object type : types) {
            if (type != null && contentType.equals(type.toString().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
