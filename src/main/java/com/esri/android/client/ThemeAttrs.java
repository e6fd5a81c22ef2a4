package com.esri.android.client;

/**
 * This class identifies custom values used to init themed widgets.
 * 
 */
public final class ThemeAttrs {
	/**
	 * This array is public and shared by all callers, so its contents must not be changed.
	 */
	public static final int[] themeAttrs = { 16842828 };

	static {
		// the app's custom theme attributes
		int[] customAttrs = { 2130771968, 2130771969, 2130771970, 2130771971,
				2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
				2130771977, 2130771978, 2130771979 };
	}
}
