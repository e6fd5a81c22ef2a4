/*
 * Hands out its single geometry on the first next() call and null after that, dropping its own
 * reference; getGeometryID is -1 before that call and 0 after.
 */
package com.esri.core.geometry;

/**
 * A cursor over one geometry, whose ID is 0.
 */
final class SingleGeometryCursor extends GeometryCursor
{
  private Geometry geometry;
  private int index = -1;

  public SingleGeometryCursor(Geometry geometry) {
    this.geometry = geometry;
  }

  @Override
  public Geometry next() {
    if (this.index >= 0) {
      return null;
    }
    this.index = 0;
    Geometry result = this.geometry;
    this.geometry = null;
    return result;
  }

  @Override
  public int getGeometryID() {
    return this.index;
  }
}
