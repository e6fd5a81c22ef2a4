/*
 * Sort directions whose toString returns the short forms asc and desc.
 */
package com.esri.core.internal.catalog;

public enum SortOrder {
	ASCENDING {
		public final String toString() {
			return "asc";
		}
	},
	DESCENDING {
		public final String toString() {
			return "desc";
		}
	}
}
