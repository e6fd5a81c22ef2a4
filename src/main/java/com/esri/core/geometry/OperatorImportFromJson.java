package com.esri.core.geometry;

import org.codehaus.jackson.JsonParser;

/**
 * Reads a geometry and its spatial reference from JSON.
 */
abstract class OperatorImportFromJson extends Operator
{
  @Override
  public Type getType() {
    return Type.ImportMapGeometryFromJson;
  }

  public abstract MapGeometry execute(Geometry.Type type, JsonParser parser);
}
