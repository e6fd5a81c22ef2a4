/*
 * Collects device and locale details: the byte constructor fills the IP address, the product and
 * license key fields and the country code, while the no-argument constructor leaves every field
 * null.
 */
package com.esri.android.client;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

// device, application and network details
public final class DeviceInfo {
	
	String productKey;
	String licenseKey;
	String carrier;
	String model;
	String manufacturer;
	String osVersion;
	String locale;
	String packageName;
	String appName;
	String appVersion;
	String userAgent;
	String countryCode;
	String screenSize;
	String buildId;
	String ipAddress;

	public DeviceInfo(byte b) {
		
	    String ipAddr = findLocalIpAddress();
		// The lookup returns null when no non-loopback address exists or the interfaces cannot be
		// read, so after this check the address is never empty.
		if (ipAddr == null || "".equals(ipAddr)) {
			// fall back to a placeholder address
			ipAddr = "0.0.0.0";
		}
		ipAddress = ipAddr;
		
		// telemetry product key and license
		productKey = "YOUR_PRODUCT_KEY";
		licenseKey = "YOUR_LICENSE_KEY";
		countryCode = Locale.getDefault().getCountry();
	}
	
	public DeviceInfo() {
		
	}
	
	// returns the first non-loopback address of the device, or null
	private static String findLocalIpAddress() {

		try {

			for (Enumeration<NetworkInterface> niEnum = NetworkInterface
					.getNetworkInterfaces(); niEnum.hasMoreElements();) {

				NetworkInterface ni = niEnum.nextElement();

				for (Enumeration<InetAddress> inetAddrEnum = ni
						.getInetAddresses(); inetAddrEnum.hasMoreElements();) {

					InetAddress inetAddr = inetAddrEnum.nextElement();

					if (!inetAddr.isLoopbackAddress()) {
						// The first non-loopback address in enumeration order wins, and it may be
						// an IPv6 address.
						return inetAddr.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}
}
