/*
 * Records which midpoint or vertex a tap in SketchEditor.handleTap landed closest to, by path and
 * index.
 */
package com.esri.android.client.datacollection;

final class HitResult {

  boolean midpointHit;
  
  boolean vertexHit;
  
  int vertexIndex;
  
  int pathIndex;

  HitResult() {}
}
