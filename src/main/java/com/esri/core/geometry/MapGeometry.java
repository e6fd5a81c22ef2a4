package com.esri.core.geometry;

/**
 * A geometry together with the spatial reference it was read in.
 */
public final class MapGeometry
{
  private final Geometry geometry;
  private final SpatialReference spatialReference;

  public MapGeometry(Geometry geometry, SpatialReference spatialReference) {
    this.geometry = geometry;
    this.spatialReference = spatialReference;
  }

  public Geometry getGeometry() {
    return this.geometry;
  }

  public SpatialReference getSpatialReference() {
    return this.spatialReference;
  }
}
