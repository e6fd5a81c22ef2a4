package com.esri.android.client.webmap;

import java.util.List;

/**
 * Identity is the address alone. webMaps holds the folders that action 5 loads by index.
 */
public final class MobileServer {

	private String address;
	private String description;
	private List webMaps;

	/**
	 * @return the address
	 */
	public final String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public final void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param webMaps
	 *            the webMaps to set
	 */
	public final void setWebMaps(List webMaps) {
		this.webMaps = webMaps;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the webMaps
	 */
	public final List getWebMaps() {
		return webMaps;
	}

	/**
	 * Two servers with null addresses are equal.
	 */
	@Override
	public final boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		final MobileServer otherMobileServer = (MobileServer) other;
		if (this.address == null) {
			return otherMobileServer.address == null ? true
					: false;
		}
		return this.address.equals(otherMobileServer.address);
	}

	@Override
	public final int hashCode() {
		// Hashes only the address, consistent with equals.
		int result = 168;
		result += address != null ? address.hashCode() : 0;
		return result;
	}

}
