/*
 * Captures the sketch editor's paths and selection state as one step of the undo history.
 */
package com.esri.android.client.datacollection;

import java.util.ArrayList;
import java.util.Collection;

final class EditSnapshot {

  ArrayList paths;
  
  boolean midpointSelected;
  
  boolean vertexSelected;
  
  int vertexIndex;
  
  int pathIndex;

  public EditSnapshot(ArrayList inputPaths, boolean midpointSelected, boolean vertexSelected, int vertexIndex, int pathIndex) {

    paths = new ArrayList();
    this.midpointSelected = false;
    this.vertexSelected = false;

    // Each path gets a new list, so later edits to the editor's path lists leave this snapshot
    // unchanged. The Point objects themselves are shared.
    for (int i = 0; i < inputPaths.size(); i++) {
      ArrayList path = new ArrayList();
      path.addAll((Collection) inputPaths.get(i));
      paths.add(path);
    }

    this.midpointSelected = midpointSelected;
    this.vertexSelected = vertexSelected;
    this.vertexIndex = vertexIndex;
    this.pathIndex = pathIndex;
  }
}
