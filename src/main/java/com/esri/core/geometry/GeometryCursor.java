package com.esri.core.geometry;

/**
 * Yields geometries one at a time; next() returns null once they are used up.
 */
abstract class GeometryCursor
{
  public abstract Geometry next();

  /**
   * The ID of the geometry last returned by next().
   */
  public abstract int getGeometryID();
}
