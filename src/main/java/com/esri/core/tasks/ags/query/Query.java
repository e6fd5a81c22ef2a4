package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.net.request.RequestBase;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.TaskParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a query against a map or feature layer.
 * 
 */
public class Query extends TaskParameters {
  private static final long serialVersionUID = 1L;
  
  /**
   * The where clause for the query.
   */
  String where;

  /**
   * The full text search.
   * 
   */
  String text;
  /**
   * The geometry object for the query.
   */
  Geometry geometry;
  /**
   * The geometry relationship.
   */
  SpatialRelationship spatialRelationship;

  /**
   * The spatial reference in which the geometries are returned.
   */
  SpatialReference outSpatialReference;

  /**
   * The spatial reference of the input geometries.
   */
  SpatialReference inSpatialReference;

  /**
   * List of fields for which to return the values of the respective attributes.
   */
  String[] outFields;

  /**
   * List of feature Object IDs. Optional if geometry and SQL where clause are not specified. The query result is limited to the features
   * with the specified Object IDs.
   */
  int[] objectIds;

  /**
   * Flag to indicate if geometry should be returned. The default value is true.
   */
  boolean returnGeometry = true;

  /**
   * For map service, flag to indicate whether to return only Object IDs in the result set.
   */
  boolean returnIdsOnly = false;

  /**
   * Maximum allowable offset to use for generalizing geometries returned from the query operation.
   */
  double maxAllowableOffset = 0;

  /**
   * Maximum number of feature to return.
   */
  int maxFeatures = -1;

  /**
   * Returns the maximum number of features to allow for this query.
   * @return -1 means max. (default).
   */
  public int getMaxFeatures() { return maxFeatures;  }

  /**
   * Sets the maximum number of features to allow for this query.
   * @param maxFeatures number of features, or -1 means max. (default).
   */
  public void setMaxFeatures(int maxFeatures) { this.maxFeatures = maxFeatures;  }

  
  /**
   * Default constructor.
   */
  public Query() {

  }

  /**
   * Builds a new reference from the ID when the ID is 0 or more, otherwise from the text. When
   * neither is usable the same instance is returned; null stays null.
   */
  private static SpatialReference resolveSpatialReference(SpatialReference reference) {
    SpatialReference result = reference;
    if (reference != null) {
      if (reference.getID() >= 0) {
        result = SpatialReference.create(reference.getID());
      } else if (reference.getText() != null) {
        result = SpatialReference.create(reference.getText());
      }
    }
    return result;
  }

  /**
   * Copy constructor.
   * 
   * @param query
   */
  public Query(Query query) {
    where = query.where;
    text = query.text;
    geometry = query.geometry;
    spatialRelationship = query.spatialRelationship;
    url = query.url;
    outSpatialReference = resolveSpatialReference(query.outSpatialReference);
    inSpatialReference = resolveSpatialReference(query.inSpatialReference);
    returnGeometry = query.returnGeometry;
    // The arrays are cloned so that later changes to the source query's arrays do not show up in
    // the copy. The geometry is shared, not copied.
    outFields = (query.outFields == null) ? null : query.outFields.clone();
    objectIds = (query.objectIds == null) ? null : query.objectIds.clone();
    returnIdsOnly = query.returnIdsOnly;
    maxAllowableOffset = query.maxAllowableOffset;
    maxFeatures = query.maxFeatures;
  }

  /**
   * The constructor is initialized with a URL pointing to a map or feature layer resource.
   * 
   * @param url
   *          The URL pointing to a map or feature layer resource.
   */
  public Query(String url) {
    this.url = url;
  }

  /**
   * The constructor is initialized with a URL pointing to a ArcGIS Server secured map or feature layer resource.
   * 
   * @param url
   *          The URL pointing to the ArcGIS Server secured map or feature layer resource which has security set up.
   * @param credentials
   *          ArcGIS Server user credentials for the secured resource.
   * @throws EsriSecurityException
   */
  public Query(String url, UserCredentials credentials) throws EsriSecurityException {
    this.url = url;
    RequestBase.validateCredentials(url, credentials);
  }

  /**
   * Return list of object IDs in the query.
   * 
   * @return List of int
   */
  public int[] getObjectIds() {
    return objectIds;
  }

  /**
   * Set list of object IDs to query.
   * 
   * @param objectIds
   *          must not be null
   */
  public void setObjectIds(int[] objectIds) {
    this.objectIds = objectIds;
  }

  /**
   * Get the where clause to query.
   * 
   * @return String
   */
  public String getWhere() {
    return where;
  }

  /**
   * Set the where clause predicate.
   * 
   * @param where
   *          must not be null
   */
  public Query setWhere(String where) {
    this.where = where;
    return this;
  }

  /**
   * Get the non spatial full text search predicate.
   * 
   * @return String
   */
  public String getText() {
    return text;
  }

  /**
   * Set the non spatial full text search predicate.
   * 
   * @param text
   *          must not be null
   */
  public Query setText(String text) {
    this.text = text;
    return this;
  }

  /**
   * Maximum allowable offset to use for generalizing geometries returned from the query operation. The default is 0 meter. The units are the
   * geometry units.
   * 
   * @return double
   */
  public double getMaxAllowableOffset() {
    return maxAllowableOffset;
  }

  /**
   * Maximum allowable offset to use for generalizing geometries returned from the query operation. The default is 0 meter. The units are the
   * geometry units.
   * 
   * @param maxAllowableOffset
   *          double must be greater than 0.
   */
  public void setMaxAllowableOffset(double maxAllowableOffset) {
    this.maxAllowableOffset = maxAllowableOffset;
  }

  /**
   * Get the spatial relationship.
   * 
   * @return SpatialRelationship
   */
  public SpatialRelationship getSpatialRelationship() {
    return spatialRelationship;
  }

  /**
   * Set the spatial relationship.
   * 
   * @return this query
   */
  public Query setSpatialRelationship(SpatialRelationship spatialRelationship) {
    this.spatialRelationship = spatialRelationship;
    return this;

  }

  /**
   * Get the output spatial reference of the feature set.
   * 
   * @return SpatialReference
   */
  public SpatialReference getOutSpatialReference() {
    return outSpatialReference;
  }

  /**
   * Set the output spatial reference of the feature set.
   * 
   * @return this query
   */
  public Query setOutSpatialReference(SpatialReference outSpatialReference) {
    this.outSpatialReference = outSpatialReference;
    return this;
  }

  /**
   * Get a flag indicating whether geometry should be returned.
   * 
   * @return boolean
   */
  public boolean isReturnGeometry() {
    return returnGeometry;
  }

  /**
   * Set a flag indicating whether geometry should be returned.
   * 
   * @param returnGeometry
   *          boolean
   */
  public Query setReturnGeometry(boolean returnGeometry) {
    this.returnGeometry = returnGeometry;
    return this;
  }

  /**
   * For map service, flag to indicate whether to return only Object IDs in the result set.
   * 
   * @return boolean
   */
  public boolean isReturnIdsOnly() {
    return returnIdsOnly;
  }

  /**
   * For map service, flag to indicate whether to return only Object IDs in the result set.
   * 
   * @param returnIdsOnly)
   *          boolean The default is false.
   */
  public Query setReturnIdsOnly(boolean returnIdsOnly) {
    this.returnIdsOnly = returnIdsOnly;
    return this;
  }

  /**
   * Get the output fields to be included in the result set. The default is "*".
   * 
   * @return list of output fields
   */
  public String[] getOutFields() {
    return outFields;
  }

  /**
   * Set the output fields to be included in the result set.Ifnull, or empty then "*" is returned.
   * 
   * @param outFields
   * @return list of output fields
   */
  public Query setOutFields(String[] outFields) {
    this.outFields = outFields;
    return this;
  }

  /**
   * The spatial reference of the input geometry.
   * 
   * @return the inSpatialReference
   */
  public SpatialReference getInSpatialReference() {
    return inSpatialReference;
  }

  /**
   * The spatial reference of the input geometry.
   * 
   * @param inSpatialReference
   *          the inSpatialReference to set
   */
  public void setInSpatialReference(SpatialReference inSpatialReference) {
    this.inSpatialReference = inSpatialReference;
  }

  @Override
  public HashMap<String, String> generateRequestParams() {
    // Declared as HashMap, but a LinkedHashMap keeps the parameters in insertion order.
    HashMap<String, String> requestParams = new LinkedHashMap<String, String>();
    // Null or empty text and where clauses are left out of the request.
    if (!isEmptyString(text)) {
      requestParams.put("text", text);
    }
    if (!isEmptyString(where)) {
      requestParams.put("where", where);
    }

    if (geometry != null) {
      try {
        // The geometry is serialized without a spatial reference (-1). Its reference is sent
        // separately as "inSR".
        requestParams.put("geometry", GeometryEngine.geometryToJson(-1, geometry));
        if (inSpatialReference != null) {
          requestParams.put("inSR", Integer.toString(inSpatialReference.getID()));
        }
        requestParams.put("geometryType", JsonUtils.geometryTypeToName(geometry.getType()));
        // Defaults to INTERSECTS when no relationship is set.
        requestParams.put("spatialRel",
            spatialRelationship == null ? SpatialRelationship.INTERSECTS.value : spatialRelationship.value);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    if (outSpatialReference != null) {
      requestParams.put("outSR", String.valueOf(outSpatialReference.getID()));
    }

    // Only positive offsets are sent, so the default of 0 leaves the parameter out.
    if (maxAllowableOffset > 0) {
      requestParams.put("maxAllowableOffset", Double.toString(maxAllowableOffset));
    }

    // Both flags are always sent, even when they hold their default values.
    requestParams.put("returnGeometry", Boolean.toString(returnGeometry));

    requestParams.put("returnIdsOnly", Boolean.toString(returnIdsOnly));

    if (!isEmptyArray(outFields)) {
      // Example: {"NAME", "POP"} becomes "NAME,POP". Null or empty arrays are left out.
      requestParams.put("outFields", arrayJoin(outFields, ","));
    }

    if (!isEmptyArray(objectIds)) {
      requestParams.put("objectIds", arrayJoin(objectIds, ","));
    }

    return requestParams;
  }

  @Override
  public boolean validate() {
    // Always passes; no field is checked.
    return true;
  }

  /**
   * @return the geometry
   */
  public Geometry getGeometry() {
    return geometry;
  }

  /**
   * @param geometry
   *          the geometry to set
   */
  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }

  /**
   * Spatial Relationship Enumeration
   * 
   * 
   */
  public enum SpatialRelationship {
    /**
     * Each constant carries the string sent as the "spatialRel" parameter.
     */
    INTERSECTS("esriSpatialRelIntersects"), CONTAINS("esriSpatialRelContains"), CROSSES("esriSpatialRelCrosses"), ENVELOPE_INTERSECTS(
        "esriSpatialRelEnvelopeIntersects"), INDEX_INTERSECTS("esriSpatialRelIndexIntersects"), OVERLAPS("esriSpatialRelOverlaps"), TOUCHES(
        "esriSpatialRelTouches"), WITHIN("esriSpatialRelWithin");

    String value;

    private SpatialRelationship(String value) {
      this.value = value;
    }

    public final String getValue() {
      return this.value;
    }

    @Override
    public final String toString() {
      return value;
    }
  }

  /**
   * Checks a <code>String</code> to see if it is <code>null</code> or <code>empty</code>.
   * 
   * @param value
   *          String
   * 
   * @return <code>true</code>
   * 
   *         <p>
   *         if the given <code>String</code> is:
   *         <ul>
   *         <li>null</li>
   *         <li>an empty string</li>
   *         </ul>
   *         <code>false</code> otherwise.
   *         </p>
   */
  public static boolean isEmptyString(String value) {
    return (value == null || value.length() <= 0);
  }

  /**
   * Checks a <code>Map</code> of key-value pairs to see if it is either <code>null</code> or <code>empty</code>. Implementation is null safe.
   * 
   * @param value
   *          <code>Map<?, ?></code>
   * 
   * @return <code>true</code>
   * 
   *         <p>
   *         if the given <code>Map<?, ?> is:
   *         <ul>
   *         <li>null</li>
   *         <li>a Map with no key-value pairs within</li>
   *         </ul>
   *         <code>false</code> otherwise.
   *         </p>
   */
  public static boolean isEmptyMap(Map<?, ?> value) {
    return (value == null || value.isEmpty());
  }

  public static <T> boolean isEmptyArray(T[] value) {
    return (value == null || value.length <= 0);
  }

  public static boolean isEmptyArray(int[] value) {
    return (value == null || value.length <= 0);
  }

  /**
   * Returns "" for a null or empty array. Every element must be non-null because toString is
   * called on it.
   */
  public static <T> String arrayJoin(T[] array, String delim) {
    if (isEmptyArray(array)) {
      return "";
    }

    final int len = array.length;

    StringBuilder sb1 = new StringBuilder();

    for (int i = 0; i < len; i++) {
      sb1.append((i > 0 ? delim : "") + array[i].toString());
    }

    return sb1.toString();
  }

  /**
   * Example: {3, 7, 9} joined with "," gives "3,7,9".
   */
  public static String arrayJoin(int[] array, String delim) {
    if (isEmptyArray(array)) {
      return "";
    }

    final int len = array.length;

    StringBuilder sb1 = new StringBuilder();

    for (int i = 0; i < len; i++) {
      sb1.append((i > 0 ? delim : "") + array[i]);
    }

    return sb1.toString();
  }

  /**
   * Covers the same fields as equals plus the superclass hash. maxFeatures is in neither, so
   * queries differing only in it are equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((geometry == null) ? 0 : geometry.hashCode());
    result = prime * result + ((inSpatialReference == null) ? 0 : inSpatialReference.hashCode());
    long temp;
    temp = Double.doubleToLongBits(maxAllowableOffset);
    // Folds the 64-bit pattern into an int the same way Double.hashCode does.
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + Arrays.hashCode(objectIds);
    result = prime * result + Arrays.hashCode(outFields);
    result = prime * result + ((outSpatialReference == null) ? 0 : outSpatialReference.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    result = prime * result + (returnGeometry ? 1231 : 1237);
    result = prime * result + (returnIdsOnly ? 1231 : 1237);
    result = prime * result + ((spatialRelationship == null) ? 0 : spatialRelationship.hashCode());
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    result = prime * result + ((where == null) ? 0 : where.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    Query other = (Query) obj;
    if (geometry == null) {
      if (other.geometry != null)
        return false;
    } else if (!geometry.equals(other.geometry))
      return false;
    if (inSpatialReference == null) {
      if (other.inSpatialReference != null)
        return false;
    } else if (!inSpatialReference.equals(other.inSpatialReference))
      return false;
    // Comparing bit patterns makes NaN equal to NaN and tells 0.0 from -0.0, which matches
    // hashCode.
    if (Double.doubleToLongBits(maxAllowableOffset) != Double.doubleToLongBits(other.maxAllowableOffset))
      return false;
    if (!Arrays.equals(objectIds, other.objectIds))
      return false;
    if (!Arrays.equals(outFields, other.outFields))
      return false;
    if (outSpatialReference == null) {
      if (other.outSpatialReference != null)
        return false;
    } else if (!outSpatialReference.equals(other.outSpatialReference))
      return false;
    if (returnGeometry != other.returnGeometry)
      return false;
    if (returnIdsOnly != other.returnIdsOnly)
      return false;
    // Enum constants are singletons, so comparing references is enough.
    if (spatialRelationship != other.spatialRelationship)
      return false;
    if (text == null) {
      if (other.text != null)
        return false;
    } else if (!text.equals(other.text))
      return false;
    if (url == null) {
      if (other.url != null)
        return false;
    } else if (!url.equals(other.url))
      return false;
    if (where == null) {
      if (other.where != null)
        return false;
    } else if (!where.equals(other.where))
      return false;
    return true;
  }

}
