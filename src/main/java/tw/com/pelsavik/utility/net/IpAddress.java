/*
 * Finds a local IPv4 address by walking the network interfaces and their addresses in the order
 * the platform lists them.
 */
package tw.com.pelsavik.utility.net;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpAddress {
    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getLocalAddress(Context context) {
        try {
            // A SocketException while listing ends the search and the method returns "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses and loopback addresses are both skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
