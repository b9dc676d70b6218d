package app.sorting;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

/**
 * Comparator chosen by kind. Kind 4 orders the XAddrs of an ONVIF probe match: addresses with an
 * IPv4 host come before the others (IPv6, names), and within each group the strings sort
 * alphabetically, so the device's preferred address is the first reachable IPv4 one.
 */
public final class SortComparator implements Comparator<String> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(String a, String b) {
        boolean aIpv4 = isIpv4Host(a);
        boolean bIpv4 = isIpv4Host(b);
        if (aIpv4 != bIpv4) {
            return aIpv4 ? -1 : 1;
        }
        return a.compareTo(b);
    }

    public static boolean isIpv4Host(String address) {
        String host;
        try {
            host = new URL(address).getHost();
        } catch (MalformedURLException e) {
            host = address;
        }
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
