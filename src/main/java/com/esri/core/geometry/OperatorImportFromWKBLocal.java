package com.esri.core.geometry;

/**
 * Registered for the well-known-binary import type; nothing in the library runs it.
 */
final class OperatorImportFromWKBLocal extends Operator
{
  @Override
  public Type getType() {
    return Type.ImportFromWKB;
  }
}
