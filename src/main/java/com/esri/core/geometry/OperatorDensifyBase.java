package com.esri.core.geometry;

/**
 * Densifies geometries so that no segment is longer than a maximum length.
 */
abstract class OperatorDensifyBase extends Operator
{
  @Override
  public Type getType() {
    return Type.DensifyByLength;
  }

  public abstract GeometryCursor densifyCursor(GeometryCursor geometries, double maxLength);

  public abstract Geometry densifyGeometry(Geometry geometry, double maxLength,
      ProgressTracker progressTracker);
}
