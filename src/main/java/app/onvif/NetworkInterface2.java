/*
 * Holds one parsed network interface: token, hardware address, DHCP setting.
 */
package app.onvif;

// NETWORK INTERFACE
public final class NetworkInterface2 {
    public String token;   // ID
    public String hwAddress;
    public String dhcpMode;
}
