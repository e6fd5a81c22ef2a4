package com.esri.core.geometry;

/**
 * Vertices grouped into paths. Path i holds the vertices from getPathStart(i) up to, but not
 * including, getPathEnd(i). A closed path has a closing segment from its last vertex back to its
 * first; polygon rings are always closed.
 */
public abstract class MultiPath extends MultiVertexGeometry
{
  int[] pathStarts = new int[4];
  boolean[] pathClosed = new boolean[4];
  int pathCount;

  public void startPath(double x, double y) {
    if (this.pathCount + 1 >= this.pathStarts.length) {
      int[] starts = new int[this.pathStarts.length * 2];
      System.arraycopy(this.pathStarts, 0, starts, 0, this.pathStarts.length);
      this.pathStarts = starts;
      boolean[] closed = new boolean[this.pathClosed.length * 2];
      System.arraycopy(this.pathClosed, 0, closed, 0, this.pathClosed.length);
      this.pathClosed = closed;
    }
    this.pathStarts[this.pathCount] = this.pointCount;
    this.pathClosed[this.pathCount] = false;
    this.pathCount++;
    addXY(x, y);
  }

  public void startPath(Point point) {
    startPath(point.getX(), point.getY());
  }

  /**
   * Adds a vertex to the last path, starting a path when there is none.
   */
  public void lineTo(double x, double y) {
    if (this.pathCount == 0) {
      startPath(x, y);
    } else {
      addXY(x, y);
    }
  }

  public void lineTo(Point point) {
    lineTo(point.getX(), point.getY());
  }

  /**
   * Adds the segment to the last path, or as a new path when startNewPath is true.
   */
  public void addSegment(Segment segment, boolean startNewPath) {
    if (startNewPath || this.pathCount == 0) {
      startPath(segment.startX, segment.startY);
    }
    addXY(segment.endX, segment.endY);
  }

  /**
   * Closes the last path with a segment back to its first vertex.
   */
  public void closePathWithLine() {
    if (this.pathCount > 0) {
      this.pathClosed[this.pathCount - 1] = true;
    }
  }

  public void closeAllPaths() {
    for (int i = 0; i < this.pathCount; i++) {
      this.pathClosed[i] = true;
    }
  }

  boolean isClosedPath(int pathIndex) {
    return this.pathClosed[pathIndex];
  }

  public int getPathCount() {
    return this.pathCount;
  }

  public int getPathStart(int pathIndex) {
    return this.pathStarts[pathIndex];
  }

  public int getPathEnd(int pathIndex) {
    return pathIndex + 1 < this.pathCount ? this.pathStarts[pathIndex + 1] : this.pointCount;
  }

  public int getSegmentCount() {
    int count = 0;
    for (int i = 0; i < this.pathCount; i++) {
      count += getPathSegmentCount(i);
    }
    return count;
  }

  int getPathSegmentCount(int pathIndex) {
    int size = getPathEnd(pathIndex) - getPathStart(pathIndex);
    if (size < 2) {
      return 0;
    }
    return isClosedPath(pathIndex) ? size : size - 1;
  }

  /**
   * Returns a new empty geometry of the same type.
   */
  public abstract Geometry createInstance();

  public SegmentIterator querySegmentIterator() {
    return new SegmentIterator(this);
  }

  @Override
  public double calculateLength2D() {
    double length = 0.0D;
    SegmentIterator it = querySegmentIterator();
    while (it.nextPath()) {
      while (it.hasNextSegment()) {
        length += it.nextSegment().calculateLength2D();
      }
    }
    return length;
  }
}
