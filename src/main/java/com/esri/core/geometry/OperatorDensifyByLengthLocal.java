/*
 * Implements length-based densification by building a DensifyCursor; a maxLength of zero or below
 * is rejected with IllegalArgumentException.
 */
package com.esri.core.geometry;

final class OperatorDensifyByLengthLocal extends OperatorDensifyBase
{
  @Override
  public final GeometryCursor densifyCursor(GeometryCursor geometry, double maxLength)
  {
    if (maxLength <= 0.0D)
    {
      throw new IllegalArgumentException();
    }

    return new DensifyCursor(geometry, maxLength);
  }

  @Override
  public final Geometry densifyGeometry(Geometry geometry, double maxLength, ProgressTracker progressTracker)
  {
    SingleGeometryCursor inputCursor = new SingleGeometryCursor(geometry);

    // A single geometry goes through the same cursor as a one-element stream, and the first next()
    // result is returned.
    if (maxLength <= 0.0D)
    {
      throw new IllegalArgumentException();
    }

    DensifyCursor resultCursor = new DensifyCursor(inputCursor, maxLength);
    return resultCursor.next();
  }
}
