package com.esri.core.map;

/**
 * A field domain of a feature type that is the same as the domain of the layer's field.
 */
public class InheritedDomain extends Domain {

	private static final long serialVersionUID = 1L;

}
