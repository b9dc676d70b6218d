package app.errors;

/**
 * Thrown when an encoded string is malformed and cannot be decoded.
 */
public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
