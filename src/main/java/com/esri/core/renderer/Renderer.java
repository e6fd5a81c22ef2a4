package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

import java.io.Serializable;

/**
 * Chooses the symbol for each item it is given.
 */
public interface Renderer<T> extends Serializable {

	public Symbol getSymbol(T item);

	public String toJson() throws Exception;

}
