package com.esri.android.client.webmap;

/**
 * Immutable pair of strings, set once in the constructor.
 */
public final class KeyValuePair {
	private String key;
	private String value;
	
	public KeyValuePair(String key, String value){
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the first member of the pair
	 */
	public final String getKey()
	{
		return key;
	}

	/**
	 * @return the second member of the pair
	 */
	public final String getValue()
	{
		return value;
	}
}
