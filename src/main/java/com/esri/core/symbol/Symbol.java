package com.esri.core.symbol;

import java.io.Serializable;

/**
 * A symbol used to draw a graphic.
 */
public interface Symbol extends Serializable {

	public String toJson() throws Exception;

	public Symbol copy() throws Exception;

}
