package com.esri.core.geometry;

/**
 * Walks the segments of a multipath path by path: nextPath() moves to the next path, then
 * nextSegment() returns its segments in order, the closing segment of a closed path last. The
 * returned Line is reused between calls.
 */
public class SegmentIterator
{
  private final MultiPath multiPath;
  private final Line line = new Line();
  private int pathIndex = -1;
  private int segmentIndex;
  private int segmentCount;

  SegmentIterator(MultiPath multiPath) {
    this.multiPath = multiPath;
  }

  public boolean nextPath() {
    if (this.pathIndex + 1 >= this.multiPath.getPathCount()) {
      this.pathIndex = this.multiPath.getPathCount();
      return false;
    }
    this.pathIndex++;
    this.segmentIndex = -1;
    this.segmentCount = this.multiPath.getPathSegmentCount(this.pathIndex);
    return true;
  }

  public boolean hasNextSegment() {
    return this.segmentIndex + 1 < this.segmentCount;
  }

  public Segment nextSegment() {
    if (!hasNextSegment()) {
      return null;
    }
    this.segmentIndex++;
    int start = this.multiPath.getPathStart(this.pathIndex);
    int i = start + this.segmentIndex;
    int j = isClosingSegment() ? start : i + 1;
    this.line.setStartXY(this.multiPath.getX(i), this.multiPath.getY(i));
    this.line.setEndXY(this.multiPath.getX(j), this.multiPath.getY(j));
    return this.line;
  }

  /**
   * True when the last segment returned runs from the last vertex back to the first.
   */
  public boolean isClosingSegment() {
    return this.multiPath.isClosedPath(this.pathIndex)
        && this.segmentIndex == this.segmentCount - 1;
  }
}
