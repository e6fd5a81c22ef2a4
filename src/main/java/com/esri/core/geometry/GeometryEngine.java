package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

/**
 * The engine for performing basic geometric operations on {@link Geometry}
 * objects.
 */
public class GeometryEngine
{
	private static OperatorFactoryLocal operatorFactory;
  static {
    	try {
    		System.loadLibrary("Geometry");
    		// This whole group shares one try, so the first library that fails to load skips the
    		// ones after it as well, and the error is swallowed.
    		System.loadLibrary("SQLite");
    		System.loadLibrary("Skia");
    		System.loadLibrary("Tess");
    		System.loadLibrary("Xml");
    	} catch(UnsatisfiedLinkError e) {
    		// A failure to load these libraries is ignored.
    	}
    	// Loaded outside the try, so a failure here propagates out of the static initializer. The
    	// class then cannot be initialized and operatorFactory is never set.
    	System.loadLibrary("GLMapCore");
    // Assigned only after every library load above, so it is non-null only once GLMapCore has
    // loaded.
    operatorFactory = OperatorFactoryLocal.getInstance();
  }

	/**
   * Project(geometry, inputSR, outputSR) returns the geometry projected from
   * the inputSR spatial reference to the outputSR spatial reference.
   *
   * @param geometry - The geometry to be projected.
   * @param inputSR - The Spatial Reference that is associated to
   *          geometry.
   * @param outputSR - The Spatial Reference that must be associated
   *          to the returned geometry.
   *
   * @return {@link Geometry} the projected geometry, the unchanged geometry if
   *         inputSR or outputSR is null, or null if the projection failed.
   */
  public static Geometry project(Geometry geometry, SpatialReference inputSR,
      SpatialReference outputSR)
  {
    // If either reference is null, the input is returned as is, even a null geometry. When both
    // are given, geometry must be non-null, because getType() is called on it.
    if (inputSR != null && outputSR != null)
    {
      if (geometry.getType().equals(Geometry.Type.Point))
      {
        Point point = (Point) geometry;
        double xyz[] = nativeProjectPoint(point.getX(), point.getY(), inputSR.getID(), inputSR.getText(), outputSR.getID(), outputSR.getText());
        // Only exactly two values are accepted. Any other length, or null, makes the result null,
        // so a Z value never survives projection.
        if(xyz!=null && xyz.length == 2)
          geometry = new Point(xyz[0], xyz[1]);
        else
          geometry = null;
      }
      else if (geometry.getType().equals(Geometry.Type.Envelope))
      {
        Envelope env = (Envelope) geometry;
        Date date1 = new Date();
        double[] xyz = nativeProjectEnvelope(env.getXMin(), env.getYMin(), env.getXMax(), env.getYMax(), inputSR.getID(), inputSR.getText(), 
            outputSR.getID(), outputSR.getText());
        Date date2 = new Date();
        // Elapsed time text of the native call; it is built but not used.
        new StringBuilder().append("Time=").append(date2.getTime() - date1.getTime()).toString();
        // The four values are taken in the order xmin, ymin, xmax, ymax to build the projected
        // envelope.
        if(xyz!=null && xyz.length == 4)
          geometry = new Envelope(xyz[0],xyz[1],xyz[2],xyz[3]);
        else
          geometry = null;
      }
      else
      {
    	// Every other type is round-tripped through EsriShape, and the output is read back as the
    	// input's own type.
    	byte [] esriShapeIn = geometryToEsriShape(geometry);
        byte[] esriShapeOut = nativeProject(esriShapeIn, 
                                            inputSR.getID(), inputSR.getText(),
                                            outputSR.getID(), outputSR.getText());
        if (esriShapeOut != null)
          geometry = geometryFromEsriShape(esriShapeOut, geometry.getType());
        else
          geometry = null;

      }
    }

    return geometry;
  }

  /**
   * Project(x, y, sr) projects a point given in the spatial reference with
   * wkid 4326 to sr. If sr is null, the point is returned unprojected; null
   * is returned if the projection failed.
   */
  public static Point project(double x, double y, SpatialReference sr)
  {
    Point result;
    if (sr == null)
    {
      result = new Point(x, y);
    }
    else
    {
    	// The source is given by ID alone, with no WKT text, so the native side must resolve it
    	// from the ID.
    	double xyz[] = nativeProjectPoint(x, y, 4326, null, sr.getID(), sr.getText());
    	result = xyz != null && xyz.length == 2 ? new Point(xyz[0], xyz[1]) : null;
    }

    return result;
  }

  /**
   * jsonToGeometry(json) imports a {@link MapGeometry} from a Json parser.
   */
  public static MapGeometry jsonToGeometry(JsonParser json) {

    OperatorImportFromJson op = (OperatorImportFromJson) operatorFactory
        .getOperator(Operator.Type.ImportMapGeometryFromJson);

    return op.execute(Geometry.Type.Unknown, json);
  }

  /**
   * Json(geometry) returns geometry exported in Json format as String. A wkid
   * that is not positive means no spatial reference.
   */
  @Deprecated
  public static String geometryToJson(int wkid, Geometry geometry)
  {
    // A wkid of zero or less is treated as no spatial reference. For example, 0 and -1 both export
    // with a null reference.
    return geometryToJson(wkid > 0 ? SpatialReference.create(wkid) : null, geometry);
  }
	
  /**
   * Json(geometry) returns geometry exported in Json format as String.
   */
  public static String geometryToJson(SpatialReference spatialReference, Geometry geometry)
  {
    OperatorExportToJson op = (OperatorExportToJson) operatorFactory
        .getOperator(Operator.Type.ExportToJson);

    return op.execute(spatialReference, geometry);
  }

  /**
   * Geometry(byte[], geometryType) returns Geometry object of geometry Type
   * corresponding to EsriShape byte array.
   *
   */
  public static Geometry geometryFromEsriShape(byte[] esriShapeBuffer, Geometry.Type geometryType)
  {
    // Imports the EsriShape to a Geometry.
    OperatorImportFromESRIShape op = (OperatorImportFromESRIShape) operatorFactory
        .getOperator(Operator.Type.ImportFromESRIShape);

    Geometry geometry = op.execute(2, geometryType,
        ByteBuffer.wrap(esriShapeBuffer).order(ByteOrder.LITTLE_ENDIAN));

    return geometry;
  }

  /**
   * EsriShape(geometry) returns the ESRI Shape representation as a byte array
   * for geometry.
   *
   */
  public static byte[] geometryToEsriShape(Geometry geometry)
  {
    // Every operation that exports shapes relies on this check to reject null inputs.
    if (geometry == null)
    {
      throw new IllegalArgumentException();
    }

    OperatorExportToESRIShape op = (OperatorExportToESRIShape) operatorFactory
        .getOperator(Operator.Type.ExportToESRIShape);

    ByteBuffer esriShape = op.execute(112, geometry);

    // array() returns the entire backing array, not just position to limit. Any spare capacity in
    // the exporter's buffer would reach native code as trailing bytes, and a buffer without an
    // accessible array would make this call throw.
    return esriShape.array();
  }

  /**
   * Union(geometries, spatialReference) computes the union of a set of input
   * geometries.
   *
   * @param geometries - An array of geometries. Null elements are skipped.
   * @param spatialReference - The Spatial Reference that can be associated to
   *          geometries.
   * @return {@link Geometry} the union, or null if none was computed.
   */
  public static Geometry union(Geometry[] geometries, SpatialReference spatialReference) {
    if (geometries == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    // Together, a wkid of -1 and a null WKT tell the native call that there is no spatial
    // reference.
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    // Slots for null inputs stay null, so the native side sees the array at its original length,
    // with each geometry keeping its position.
    byte[][] esriShapes = new byte[geometries.length][];
    
    for (int i = 0; i < geometries.length; i++) {
    	if (geometries[i] != null)
    		esriShapes[i] = geometryToEsriShape(geometries[i]);
    }

    byte[] esriShapeRes = nativeUnion(esriShapes, wkid, wkt);

    if (esriShapeRes != null)
      return GeometryEngine.geometryFromEsriShape(esriShapeRes, Geometry.Type.Unknown);
    else
      return null;
  }

  /**
   * Difference(inputGeometry, substractor,spatialReference) returns a
   * geometry that is the set-theoretic difference of two input geometries.
   *
   * @param inputGeometry - Input geometry which will be subtracted from.
   * @param substractor - Input geometry which is used to subtract from
   *          inputGeometry.
   * @param spatialReference - The Spatial Reference to be associated to
   *          inputGeometry and substractor.
   * @return {@link Geometry} the difference, or null if none was computed.
   */
  public static Geometry difference(Geometry inputGeometry, Geometry substractor,
      SpatialReference spatialReference) {
    if (inputGeometry == null || substractor == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeIn = geometryToEsriShape(inputGeometry);
    byte[] esriShapeSub = geometryToEsriShape(substractor);
    byte[] esriShapeRes = nativeDifference(esriShapeIn, esriShapeSub, wkid, wkt);

    if (esriShapeRes != null)
      return GeometryEngine.geometryFromEsriShape(esriShapeRes, Geometry.Type.Unknown);
    else
      return null;
  }

  /**
   * Equals (geometry1,geometry2, spatialReference) compares two input
   * geometries.
   *
   * @param geometry1 - Input geometry to test for equality to geometry2.
   * @param geometry2 - The other geometry.
   * @param spatialReference - The Spatial Reference to be associated to
   *          geometry1 and geometry2.
   * @return true if the two geometries are equal, false otherwise.
   */
  public static boolean equals(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    // There is no explicit null check here. A null geometry1 or geometry2 is still rejected, with
    // IllegalArgumentException, by geometryToEsriShape.
    byte[] esriShapeIn = geometryToEsriShape(geometry1);

    byte[] esriShapeSub = geometryToEsriShape(geometry2);

    boolean result = nativeEquals(esriShapeIn, esriShapeSub, wkid, wkt);

    return result;
  }

  /**
   * Intersect(geometries, intersector, spatialReference) returns an array of
   * geometries containing the intersections of the input geometries with
   * intersector.
   *
   * @param geometries - Input geometries
   * @param intersector - intersector
   * @param spatialReference - Spatial reference of geometry and intersector
   *
   * @return the intersections, or null if none were computed.
   */
  private static Geometry[] intersectMultiple(Geometry[] geometries, Geometry intersector,
      SpatialReference spatialReference) {
    if (geometries == null || intersector == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[][] esriShapes = new byte[geometries.length][];
    
    for (int i = 0; i < geometries.length; i++) {
    	if (geometries[i] != null)
    		esriShapes[i] = geometryToEsriShape(geometries[i]);
    }

    byte[] esriShapeInt = geometryToEsriShape(intersector);
    byte[][] esriShapeList = nativeIntersection(esriShapes, esriShapeInt, wkid, wkt);

    Geometry[] resultList = null;
    
    if (esriShapeList != null) {
    	// The result array has the same length as the native list. Entries the native side
    	// returned as null stay null, so indexes line up with that list.
    	resultList = new Geometry[esriShapeList.length];

	    for (int i = 0; i < esriShapeList.length; i++) {
	    	if (esriShapeList[i] != null)
    			resultList[i] = GeometryEngine.geometryFromEsriShape(esriShapeList[i],
    					Geometry.Type.Unknown);
	    }
    }
    
    return resultList;
  }

  /**
   * Intersect(inputGeometry, intersector, spatialReference) returns a geometry
   * that is the set-theoretic intersection between the input geometry and the
   * intersector.
   *
   * @param inputGeometry - Input geometry to be intersected by intersector
   * @param intersector - Geometry which is used to intersect input geometry
   * @param spatialReference - The Spatial Reference to be associated to
   *          inputGeometry and intersector
   *
   * @return {@link Geometry} the intersection, or null if none was computed.
   */
  public static Geometry intersect(Geometry inputGeometry, Geometry intersector,
      SpatialReference spatialReference) {
    if (inputGeometry == null || intersector == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeInt = geometryToEsriShape(inputGeometry);
    byte[] esriShapeSub = geometryToEsriShape(intersector);
    byte[] esriShapeRes = nativeIntersection(esriShapeInt, esriShapeSub, wkid, wkt);

    if (esriShapeRes != null)
      return GeometryEngine
          .geometryFromEsriShape(esriShapeRes, Geometry.Type.Unknown);
    else
      return null;
  }

  /**
   * Within(geometry1, geometry2, spatialReference) returns true if geometry1
   * is inside geometry2.
   *
   * @param geometry1 - The contained geometry.
   * @param geometry2 - The containing geometry.
   * @param spatialReference - Spatial reference associated with both
   *          geometries.
   */
  public static boolean within(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    if (geometry1 == null || geometry2 == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    // Argument order matters: the contained geometry goes first, then the container.
    byte[] esriShapeContainee = geometryToEsriShape(geometry1);
    byte[] esriShapeContainer = geometryToEsriShape(geometry2);

    boolean bSucceeded = nativeWithin(esriShapeContainee, esriShapeContainer, wkid, wkt);

    return bSucceeded;
  }

  /**
   * Contains (geometry1, geometry2, spatialReference) checks whether
   * geometry1 contains geometry2.
   *
   */
  public static boolean contains(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    if (geometry1 == null || geometry2 == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    // This is the reverse of within: the container goes first, then the geometry it must contain.
    byte[] esriShapeContainer = geometryToEsriShape(geometry1);
    byte[] esriShapeContainee = geometryToEsriShape(geometry2);

    boolean bSucceeded = nativeContains(esriShapeContainer, esriShapeContainee, wkid, wkt);

    return bSucceeded;
  }

  /**
   * Crosses (geometry1,geometry2, spatialReference) returns true if geometry1
   * crosses geometry2.
   *
   * @param geometry1 - Input geometry to be tested for cross relationship with
   *          geometry2.
   * @param geometry2 - Input crossing geometry.
   * @param spatialReference - The Spatial Reference to be associated to
   *          geometry1 and geometry2
   */
  public static boolean crosses(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    if (geometry1 == null || geometry2 == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeContainee = geometryToEsriShape(geometry1);
    byte[] esriShapeContainer = geometryToEsriShape(geometry2);
    boolean bSucceeded = nativeCrosses(esriShapeContainee, esriShapeContainer, wkid, wkt);

    return bSucceeded;
  }

  /**
   * Touches(geometry1,geometry2,spatialReference) returns true if geometry1
   * touches geometry2.
   *
   */
  public static boolean touches(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    if (geometry1 == null || geometry2 == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeContainee = geometryToEsriShape(geometry1);
    byte[] esriShapeContainer = geometryToEsriShape(geometry2);

    boolean bSucceeded = nativeTouches(esriShapeContainee, esriShapeContainer, wkid, wkt);

    return bSucceeded;
  }

  /**
   * Distance (geometry1,geometry2, spatialReference) returns the distance
   * between geometry1 and geometry2.
   *
   */
  public static double distance(Geometry geometry1, Geometry geometry2,
      SpatialReference spatialReference) {
    if (geometry1 == null || geometry2 == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeGeom1 = geometryToEsriShape(geometry1);
    byte[] esriShapeGeom2 = geometryToEsriShape(geometry2);

    double result = nativeDistance(esriShapeGeom1, esriShapeGeom2, wkid, wkt);

    return result;
  }

  /**
   * Clip(geometry, envelope, spatialReference) returns the portion of the
   * geometry that is contained within the envelope. If geometry or envelope
   * is null, or the envelope is empty, the geometry is returned unchanged.
   */
  public static Geometry clip(Geometry geometry, Envelope envelope, SpatialReference spatialReference) {
    Geometry result;

    // A null geometry gives null. A null or empty envelope returns the geometry unchanged, without
    // any native call.
    if (geometry == null || envelope == null || envelope.isEmpty()) {
      result = geometry;
    }
    else {
      String wkt = null;
      int wkid = -1;
      if (spatialReference != null) {
        wkt = spatialReference.getText();
        wkid = spatialReference.getID();
      }

      byte[] esriShapeGeom = geometryToEsriShape(geometry);
      // The arguments go in the order XMin, YMin, YMax, XMax, which is the order nativeClip
      // declares. Reordering either side alone would swap the box's edges.
      byte[] esriShapeGeomResult = nativeClip(esriShapeGeom, envelope.getXMin(), envelope.getYMin(), envelope.getYMax(),
          envelope.getXMax(), wkid, wkt);

      // A null native result means no clip was computed, and the method returns null, not the
      // input geometry.
      if (esriShapeGeomResult != null)
        result = GeometryEngine.geometryFromEsriShape(esriShapeGeomResult, Geometry.Type.Unknown);
      else
        result = null;
    }

    return result;
  }

  /**
   * buffer(geometries, spatialReference, distances, unit, toUnionResults)
   * returns the polygon(s) containing all points within the specified
   * distance of geometries.
   *
   * @param geometries - Input geometries.
   * @param spatialReference - Spatial Reference that is associated with
   *          geometries.
   * @param distances - Distance values that determine the size of the
   *          area to be calculated from respective geometry in geometries.
   * @param unit - Unit of the distances, or null for the unit of the spatial
   *          reference.
   * @param toUnionResults - If it is true, The area polygons are
   *          unioned, If false the area polygons are returned separately.
   *
   * @return The buffered geometries, or null if none were computed.
   */
  public static Polygon[] buffer(Geometry[] geometries, SpatialReference spatialReference,
      double[] distances, Unit unit, boolean toUnionResults) {
    double[] bufferDistances;
    if (spatialReference != null) {
      Unit srUnit = spatialReference.getUnit();
      // conversions
      if (unit != null && srUnit.getID() != unit.getID()) {
        if (srUnit.getUnitType() != unit.getUnitType()) {
          throw new IllegalArgumentException();
        }
        // Converting into a new array leaves the caller's distances untouched. On the
        // no-conversion paths, the caller's own array is passed to native code.
        bufferDistances = new double[distances.length];
        Unit.convertUnits(distances, distances.length, unit, srUnit, bufferDistances);
      }
      else
        bufferDistances = distances;
    }
    else {
      // Without a spatial reference there is no unit to convert to, so any explicit unit is
      // rejected.
      if (unit != null)
        throw new IllegalArgumentException();
      else
        bufferDistances = distances;// with unknown unit no need to copy the
                                    // distance array
    }
    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[][] esriShapes = new byte[geometries.length][];
    
    for (int i = 0; i < geometries.length; i++) {
    	if (geometries[i] != null)
    		esriShapes[i] = geometryToEsriShape(geometries[i]);
    }

    byte[][] esriShapeRes = nativeBuffer(esriShapes, wkid, wkt, bufferDistances, toUnionResults);

    ArrayList<Polygon> resultList = null;
    
    if (esriShapeRes != null) {
	    resultList = new ArrayList<Polygon>();

	    // Null native entries are dropped rather than kept as null, so the returned array can be
	    // shorter than the input. Indexes then no longer match the input geometries, unlike in
	    // intersectMultiple.
	    for (int i = 0; i < esriShapeRes.length; i++) {
	    	if (esriShapeRes[i] != null)
	    		resultList.add((Polygon) GeometryEngine.geometryFromEsriShape(esriShapeRes[i], Geometry.Type.Polygon));
	    }
    }

    return resultList != null ? resultList.toArray(new Polygon[0]) : null;
  }

  /**
   * buffer(geometry, spatialReference, distance, unit) returns the polygon
   * containing all points within the specified distance of geometry.
   *
   * @param geometry - Input geometry.
   * @param spatialReference - Spatial Reference that is associated with
   *          geometry.
   * @param distance - The distance, in units.
   * @param unit - Unit of the distance, or null for the unit of the spatial
   *          reference.
   *
   * @return The buffer polygon, or null if none was computed.
   */
  public static Polygon buffer(Geometry geometry,
      SpatialReference spatialReference, double distance,
      Unit unit) {
    if (spatialReference != null) {
      Unit srUnit = spatialReference.getUnit();
      // conversions
      if (unit != null && srUnit.getID() != unit.getID()) {
        if (srUnit.getUnitType() != unit
            .getUnitType()) {
          // A unit-type mismatch here throws GeometryException, while the array overload throws
          // IllegalArgumentException for the same case.
          throw new GeometryException(
              "The input unit and the spatial reference unit are not of the same unit type. ie Linear vs. Angular");
        }
        // The distance is rewritten in the spatial reference's unit before the native call. For
        // example, 2 kilometres against a reference in metres becomes 2000.
        distance = Unit.convertUnits(distance, unit, srUnit);
      }
    }
    else {
      if (unit != null)
        throw new IllegalArgumentException();
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeIn = geometryToEsriShape(geometry);

    byte[] esriShapeRes = nativeBuffer(esriShapeIn, wkid, wkt, distance);

    if (esriShapeRes != null) {
      Polygon result = (Polygon) GeometryEngine.geometryFromEsriShape(esriShapeRes,
          Geometry.Type.Polygon);

      return result;
    }
    else
      return null;
  }

  /**
   * getNearestCoordinate (geometry, inputPoint, bTestPolygonInterior) searches
   * for the point on the given geometry that is closest to the given input
   * point.
   */
  public static Proximity2DResult getNearestCoordinate(Geometry geometry, Point inputPoint, boolean bTestPolygonInterior) {
    if (geometry == null || inputPoint == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    byte[] esriShapeGeom = geometryToEsriShape(geometry);
    double res[] = nativeGetNearestCoordinate(esriShapeGeom, inputPoint.getX(), inputPoint.getY(), bTestPolygonInterior);

    Proximity2DResult proxResult;
    // The native result is laid out as [x, y, vertexIndex, distance]. Any other length yields
    // null.
    if (res != null && res.length == 4) {
      proxResult = new Proximity2DResult();
      proxResult.coordinate.x = res[0];
      proxResult.coordinate.y = res[1];
      // The index travels as a double and is truncated to int here.
      proxResult.vertexIndex = (int) res[2];
      proxResult.distance = res[3];
    }
    else
      proxResult = null;

    return proxResult;
  }

  /**
   * getNearestVertex (geometry, inputPoint) searches for the vertex on the
   * given geometry that is closest to the given input point.
   */
  public static Proximity2DResult getNearestVertex(Geometry geometry, Point inputPoint) {
    if (geometry == null || inputPoint == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    byte[] esriShapeGeom = geometryToEsriShape(geometry);
    double res[] = nativeGetNearestVertex(esriShapeGeom, inputPoint.getX(), inputPoint.getY());

    Proximity2DResult proxResult;
    if (res != null && res.length == 4) {
      proxResult = new Proximity2DResult();
      proxResult.coordinate.x = res[0];
      proxResult.coordinate.y = res[1];
      proxResult.vertexIndex = (int) res[2];
      proxResult.distance = res[3];
    }
    else
      proxResult = null;

    return proxResult;
  }

  /**
   * getNearestVertices(geometry, inputPoint, searchRadius, maxVertexCountToReturn)
   * searches for the vertices on the given geometry that are within the given
   * search distance of the given input point. Results that could not be read
   * are null.
   */
  public static Proximity2DResult[] getNearestVertices(Geometry geometry, Point inputPoint, double searchRadius, int maxVertexCountToReturn) {
    if (geometry == null || inputPoint == null) {
      throw new IllegalArgumentException("Input geometries can't be null.");
    }

    byte[] esriShapeGeom = geometryToEsriShape(geometry);
    double[][] res = nativeGetNearestVertices(esriShapeGeom, inputPoint.getX(), inputPoint.getY(), searchRadius, maxVertexCountToReturn);

    Proximity2DResult[] proxResultArray = null;
    if(res != null) {
      proxResultArray = new Proximity2DResult[res.length];
      int i = 0;
      for (double[] coord : res) {
        // Each row uses the same four-value layout as getNearestCoordinate. A malformed or null
        // row leaves a null slot.
        if (coord != null && coord.length == 4) {
          Proximity2DResult proxResult = new Proximity2DResult();
          proxResult.coordinate.x = coord[0];
          proxResult.coordinate.y = coord[1];
          proxResult.vertexIndex = (int) coord[2];
          proxResult.distance = coord[3];
          // i advances in both branches, so every slot matches its native row and the array is
          // never shorter than res.
          proxResultArray[i++] = proxResult;
        } else
          proxResultArray[i++] = null;
      }
    }

    return proxResultArray;
  }

  /**
   * simplify(geometry, spatialReference) return a simplified geometry.
   *
   * @param geometry - The geometry to be simplified.
   * @param spatialReference - The Spatial Reference that is associated to
   *          geometry.
   */
  public static Geometry simplify(Geometry geometry, SpatialReference spatialReference) {
    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    // A null geometry is rejected by geometryToEsriShape with IllegalArgumentException.
    byte[] esriShapeIn = geometryToEsriShape(geometry);

    byte[] esriShapeRes = nativeSimplify(esriShapeIn, wkid, wkt);

    if (esriShapeRes != null) {
      Geometry result = GeometryEngine.geometryFromEsriShape(esriShapeRes, Geometry.Type.Unknown);
      return result;
    }
    else
      return null;
  }

  private static boolean isSimpleAsFeature(Geometry geometry, SpatialReference spatialReference) {
    if (geometry == null) {
      throw new IllegalArgumentException("Input geometry can't be null.");
    }

    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeIn = geometryToEsriShape(geometry);

    boolean result = nativeIsSimpleAsFeature(esriShapeIn, wkid, wkt);

    return result;
  }

  public static double geodesicLength(Geometry geometry, SpatialReference spatialReference, LinearUnit lengthUnit) {
    String wkt = null;
    int wkid = -1;
    if (spatialReference != null) {
      wkt = spatialReference.getText();
      wkid = spatialReference.getID();
    }

    byte[] esriShapeIn = geometryToEsriShape(geometry);

    // The native call is always passed 0 for its unit, and its result is treated as metres. It is
    // converted only when lengthUnit is given; otherwise metres are returned.
    double result = nativeGeodeticLength(esriShapeIn, wkid, wkt, 0);
    // For example, with a null lengthUnit a 1500 metre line returns 1500.
    if (lengthUnit != null)
      return lengthUnit.convertFromMeters(result);

    return result;
  }

  // Native methods.
  static native byte[] nativeProject(byte[] sourceGeom, int sourceSRID,
                                     String sourceWKT, int targetSRID, String targetWKT);
  static native double[] nativeProjectPoint(double srcX, double srcY, 
			   int sourceSRID, String sourceWKT, int targetSRID, String targetWKT);
  static native double[] nativeProjectEnvelope(double srcXMin, double srcYMin, double srcXMax, double srcYMax, int sourceSRID, String sourceWKT, int targetSRID, String targetWKT);

  static native byte[] nativeUnion(byte[][] esriShape, int SRID, String WKT);

  static native byte[] nativeDifference(byte[] esriShape1, byte[] esriShape2,
      int SRID, String WKT);

  static native boolean nativeEquals(byte[] esriShape1, byte[] esriShape2, int SRID,
      String WKT);

  /**
   * This array overload returns one shape per input. The single-shape overload below returns one
   * result shape.
   */
  static native byte[][] nativeIntersection(byte[][] esriShapes, byte[] esriShape,
      int SRID, String WKT);

  static native byte[] nativeIntersection(byte[] esriShape0, byte[] esriShape1,
      int SRID, String WKT);

  static native double[] nativeGetNearestCoordinate(byte[] esriShape,
                                                    double x, double y, boolean bTestPolygonInteriorPt);

  static native double[] nativeGetNearestVertex(byte[] esriShape,
                                                double x, double y);

  static native double[][] nativeGetNearestVertices(byte[] esriShape,
                                                  double x, double y, double searchRadius, int maxVertexCount);
  static native boolean nativeContains(byte[] esriShape0, byte[] esriShape1, int SRID,
      String WKT);

  static native boolean nativeWithin(byte[] esriShape0, byte[] esriShape1, int SRID,
      String WKT);

  static native boolean nativeCrosses(byte[] esriShape0, byte[] esriShape1, int SRID,
      String WKT);

  static native boolean nativeTouches(byte[] esriShape0, byte[] esriShape1, int SRID,
      String WKT);

  static native double nativeDistance(byte[] esriShape0, byte[] esriShape1, int SRID,
      String WKT);

  static native byte[] nativeClip(byte[] esriShape, double envXMin, double envYMin,
      double envYMax, double envXMax, int SRID, String WKT);

  /**
   * The array overload takes one distance array for all shapes, plus a flag to union the results.
   * The single overload takes one distance.
   */
  static native byte[][] nativeBuffer(byte[][] esriShapes, int SRID, String WKT,
      double[] distances, boolean unionResults);

  static native byte[] nativeBuffer(byte[] esriShape, int SRID, String WKT,
      double distance);

  static native byte[] nativeSimplify(byte[] esriShape, int SRID, String WKT);

  static native boolean nativeIsSimpleAsFeature(byte[] esriShape0, int SRID,
      String WKT);

  static native double nativeGeodeticLength(byte[] esriShape0, int SRID,
      String WKT, int unit);

}
