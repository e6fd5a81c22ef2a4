package com.esri.core.geometry;

/**
 * Writes a geometry and its spatial reference as a JSON text.
 */
abstract class OperatorExportToJson extends Operator
{
  @Override
  public Type getType() {
    return Type.ExportToJson;
  }

  public abstract String execute(SpatialReference spatialReference, Geometry geometry);
}
