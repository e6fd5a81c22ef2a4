package com.esri.core.geometry;

import java.nio.ByteBuffer;

/**
 * Reads a geometry from a shape buffer.
 */
abstract class OperatorImportFromESRIShape extends Operator
{
  @Override
  public Type getType() {
    return Type.ImportFromESRIShape;
  }

  public abstract Geometry execute(int importFlags, Geometry.Type type, ByteBuffer shapeBuffer);
}
