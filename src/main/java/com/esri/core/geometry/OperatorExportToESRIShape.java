package com.esri.core.geometry;

import java.nio.ByteBuffer;

/**
 * Writes a geometry as a shape buffer.
 */
abstract class OperatorExportToESRIShape extends Operator
{
  @Override
  public Type getType() {
    return Type.ExportToESRIShape;
  }

  public abstract ByteBuffer execute(int exportFlags, Geometry geometry);
}
