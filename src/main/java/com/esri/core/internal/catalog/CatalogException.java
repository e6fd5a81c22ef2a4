package com.esri.core.internal.catalog;

/**
 * Thrown when a request to the portal or the parsing of its response fails.
 */
public class CatalogException extends Exception {

	private static final long serialVersionUID = 1L;

	public CatalogException(String message) {
		super(message);
	}

	public CatalogException(String message, Throwable cause) {
		super(message, cause);
	}

}
