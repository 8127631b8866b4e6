/*
 * Walks the interfaces in the order Java reports them and returns the first IPv4 address found;
 * IPv6 addresses are passed over.
 */
package com.synoro.libary.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads the device's IP address: the first IPv4 address of an interface that is up and not the
 * loopback; "" when there is none.
 */
public class IpAddressReader {

    /**
     * The context is not kept; the lookup needs none.
     */
    public IpAddressReader(Context context) {
    }

    public String getIpAddress() {
        try {
            // getNetworkInterfaces may return null when there are no interfaces, which makes
            // Collections.list throw; the catch then leads to "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.printError(e);
        }
        return "";
    }
}
