/*
 * Abstract operator reporting a total length and per-segment lengths, whose type is reported as
 * GeodeticLength.
 */
package com.esri.core.geometry;

abstract class OperatorGeodeticLengthBase extends Operator
{
  public abstract double getTotalLength();

  public abstract double[] getSegmentLengths();

  @Override
  public Operator.Type getType()
  {
    return Operator.Type.GeodeticLength;
  }
}
