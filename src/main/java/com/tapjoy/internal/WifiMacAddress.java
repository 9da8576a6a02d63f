/*
 * Reads the Wi-Fi MAC address from the system WifiManager and returns null when the service is
 * absent, the call throws, or the address is empty.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiMacAddress {
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                return TextUtil.emptyToNull(macAddress);
            } catch (SecurityException e) {
            } catch (RuntimeException e) {
            }
        }

        return null;
    }
}
