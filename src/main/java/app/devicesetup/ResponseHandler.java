/*
 * Single callback that receives a request's raw response text or an error string.
 */
package app.devicesetup;

public interface ResponseHandler {
    void onResponse(String response);
}
