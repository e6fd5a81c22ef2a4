/*
 * Lazily densifies each geometry pulled from an input cursor so that no output segment is longer
 * than maxLength in 2D. next forwards the input's geometry ID, passes empty and zero-dimensional
 * geometries through unchanged, and sends multipaths to densifyPath. A single long segment is
 * first wrapped in a polyline and an envelope is first turned into a polygon, and both are then
 * routed back through densifyGeometry. Segments other than type 322 are rejected with
 * GeometryException.
 */
package com.esri.core.geometry;

final class DensifyCursor extends GeometryCursor
{
  GeometryCursor inputCursor;
  double maxLength;
  int geometryId;

  public DensifyCursor(GeometryCursor inputCursor, double maxLength)
  {
    // Stays -1 until next has read a geometry; afterwards it mirrors the input cursor's ID for the
    // geometry last returned.
    this.geometryId = -1;
    this.inputCursor = inputCursor;
    this.maxLength = maxLength;
  }

  @Override
  public final int getGeometryID()
  {
    return this.geometryId;
  }

  @Override
  public final Geometry next()
  {
    Geometry geometry = this.inputCursor.next();
    
    // A null from the input signals the end of the stream and is passed on; the stored ID then
    // keeps the previous geometry's value.
    if (geometry != null) 
    {
      this.geometryId = this.inputCursor.getGeometryID();
      // Empty and zero-dimensional geometries have no segments to split, so they are returned as
      // they are.
      if ((!geometry.isEmpty()) && (geometry.getDimension() > 0)) {
        int type = geometry.getType().value();
        if (type == 1736) {
          return densifyPath((MultiPath)geometry);
        }

        if (1607 == type) {
          return densifyPath((MultiPath)geometry);
        }

        if (Geometry.isSegment(type)) {
          Segment segment = (Segment)geometry;
          // A segment already within the limit is returned unchanged rather than as a one-segment
          // polyline.
          if (segment.calculateLength2D() <= this.maxLength) return segment;
          Polyline polyline = new Polyline(segment.getDescription());
          polyline.addSegment(segment, true);
          return densifyGeometry(polyline);
        }

        // The envelope is always returned as a polygon, but is densified only when its width or
        // height exceeds maxLength, since each side is as long as one of the two.
        if (type == 197) {
          Envelope env = (Envelope)geometry;
          Polygon result = new Polygon(env.getDescription());
          result.addEnvelope(env, false);
          Envelope2D env2D = new Envelope2D();
          env.queryEnvelope2D(env2D);
          double w = env2D.getWidth();
          double h = env2D.getHeight();

          if ((w <= this.maxLength) && (h <= this.maxLength)) {
            return result;
          }

          return densifyGeometry(result);
        }
        // Any other type with dimension above zero is not handled.
        throw new GeometryException("internal error");
      }
      return geometry;
    }

    return null;
  }

  private Geometry densifyGeometry(Geometry inputGeometry)
  {
    // Same dispatch as next, but without reading the input cursor or updating geometryId.
    if ((!inputGeometry.isEmpty()) && (inputGeometry.getDimension() > 0)) {
      int type = inputGeometry.getType().value();
      if (type == 1736) {
        return densifyPath((MultiPath)inputGeometry);
      }

      if (1607 == type) {
        return densifyPath((MultiPath)inputGeometry);
      }

      if (Geometry.isSegment(type)) {
        Segment segment = (Segment)inputGeometry;
        if (segment.calculateLength2D() <= this.maxLength) return segment;
        Polyline polyline = new Polyline(segment.getDescription());
        polyline.addSegment(segment, true);
        return densifyGeometry(polyline);
      }

      if (type == 197) {
        Envelope env = (Envelope)inputGeometry;
        Polygon result = new Polygon(env.getDescription());
        result.addEnvelope(env, false);
        Envelope2D env2D = new Envelope2D();
        env.queryEnvelope2D(env2D);
        double w = env2D.getWidth();
        double h = env2D.getHeight();

        if ((w <= this.maxLength) && (h <= this.maxLength))
          return result;
        return densifyGeometry(result);
      }

      throw new GeometryException("internal error");
    }
    return inputGeometry;
  }

  private Geometry densifySegment(Segment inputSegment)
  {
    if (inputSegment.calculateLength2D() <= this.maxLength) {
      return inputSegment;
    }

    Polyline polyline = new Polyline(inputSegment.getDescription());
    polyline.addSegment(inputSegment, true);
    return densifyGeometry(polyline);
  }

  private Geometry densifyEnvelope(Envelope inputEnvelope)
  {
    Polygon result = new Polygon(inputEnvelope.getDescription());
    result.addEnvelope(inputEnvelope, false);
    Envelope2D env2D = new Envelope2D();
    inputEnvelope.queryEnvelope2D(env2D);
    double w = env2D.getWidth();
    double h = env2D.getHeight();
    if ((w <= this.maxLength) && (h <= this.maxLength))
      return result;
    return densifyGeometry(result);
  }

  private Geometry densifyPath(MultiPath inputMultiPath) {
    // createInstance gives an empty geometry of the same kind and description, which is then
    // filled path by path.
    MultiPath result = (MultiPath)inputMultiPath.createInstance();
    
    for (SegmentIterator segIt = inputMultiPath.querySegmentIterator();
    	 segIt.nextPath();) 
    {
      boolean firstSegment = true;

      for (; segIt.hasNextSegment(); 
           firstSegment = false)
      {
        Segment segment = segIt.nextSegment();
        // Only segments of type 322 are supported; a path containing any other segment type
        // throws.
        if (segment.getType().value() != 322) {
          throw new GeometryException("not implemented");
        }
        boolean isClosing = segIt.isClosingSegment();
        double length = segment.calculateLength2D();
        // With length 10 and maxLength 3, n = ceil(3.33) = 4, so points are added at t = 0.25, 0.5
        // and 0.75 and then at the end, giving four pieces of 2.5 each.
        if (length > this.maxLength)
        {
          // split the segment into n equal parts
          double n = Math.ceil(length / this.maxLength);
          Point pt_i = new Point(inputMultiPath.getDescription());
          // A new path needs its start point; later segments continue from the end point already
          // written.
          if (firstSegment) {
            segment.queryStart(pt_i);
            result.startPath(pt_i);
          }

          double dn = 1.0D / n;
          // t grows by repeated addition of dn and may drift slightly, but the end point is
          // queried separately below, so the last vertex is exact.
          double t = dn;
          
          for (int i = 1; i < n; ) {
            segment.queryCoord(t, pt_i);
            result.lineTo(pt_i);
            i++; t += dn;
          }

          // A closing segment ends back at the path's start, so closePathWithLine is used instead
          // of writing that point again.
          if (!isClosing) {
            segment.queryEnd(pt_i);
            result.lineTo(pt_i);
          } else {
            result.closePathWithLine();
          }
          firstSegment = false;
        }
        else
        {
          if (!isClosing) {
            // firstSegment is passed so that only the first segment of a path opens one, matching
            // the startPath call in the split branch.
            result.addSegment(segment, firstSegment);
          }
          else {
            result.closePathWithLine();
          }
          firstSegment = false;
        }
      }

    }

    return result;
  }
}
