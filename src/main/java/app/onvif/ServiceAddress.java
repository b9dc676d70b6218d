/*
 * Mutable holder for one service URL, stored as pendingProfiles values.
 */
package app.onvif;

public final class ServiceAddress {
    public String url;
}
