package com.esri.core.geometry;

/**
 * Registered for the well-known-binary export type; nothing in the library runs it.
 */
final class OperatorExportToWKBLocal extends Operator
{
  @Override
  public Type getType() {
    return Type.ExportToWKB;
  }
}
