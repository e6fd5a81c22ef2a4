package com.esri.core.geometry;

/**
 * Base of the geometry operators; OperatorFactoryLocal hands them out by type.
 */
abstract class Operator
{
  enum Type
  {
    GeodeticLength,
    ExportToJson,
    ImportMapGeometryFromJson,
    ExportToESRIShape,
    ImportFromESRIShape,
    DensifyByLength,
    ExportToWKB,
    ImportFromWKB
  }

  public abstract Type getType();
}
