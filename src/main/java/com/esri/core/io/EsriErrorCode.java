package com.esri.core.io;

/**
 * An error that carries a numeric code and a description.
 */
public interface EsriErrorCode {

	public int getCode();

	public String getDescription();

}
