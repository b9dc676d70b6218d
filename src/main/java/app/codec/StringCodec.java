package app.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.errors.DecodeException;

/**
 * Percent-decoding of names that devices report URL-encoded (ONVIF scopes and device names).
 */
public final class StringCodec {
    private StringCodec() {
    }

    /**
     * Decodes %XX escapes (and '+' as a space) as UTF-8; a malformed escape throws
     * DecodeException. A null value stays null.
     */
    public static String decode(String value) throws DecodeException, UnsupportedEncodingException {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e.getMessage());
        }
    }
}
