package com.esri.core.geometry;

/**
 * Describes the vertex attributes of a geometry. Only x and y are stored, so every geometry shares
 * the default description.
 */
public final class VertexDescription
{
  static final VertexDescription DEFAULT = new VertexDescription();

  private VertexDescription() {
  }
}
