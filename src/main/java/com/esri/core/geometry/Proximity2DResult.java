package com.esri.core.geometry;

/**
 * Result of a nearest-coordinate or nearest-vertex search: the point found, the index of the vertex
 * and the distance to the input point.
 */
public class Proximity2DResult
{
  public Point2D coordinate = new Point2D();
  public int vertexIndex;
  public double distance;
}
