/*
 * Serializable outcome of one feature edit: object id, global id, success flag and an optional
 * nested FeatureEditError, all read by fromJson from a JSON object. Absent fields keep 0, null or
 * false.
 */
package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureEditResult implements Serializable {

  private static final long serialVersionUID = 1L;

  int objectId;

  String globalId;

  boolean success;

  FeatureEditError error;

  public int getObjectId() {
    return objectId;
  }

  public String getGlobalId() {
    return globalId;
  }

  public boolean isSuccess() {
    return success;
  }

  public FeatureEditError getError() {
    return error;
  }

  public static FeatureEditResult fromJson(JsonParser jsonParser) throws Exception {
    FeatureEditResult result = null;
    // Returns null unless the parser sits on the object's opening brace. A successful read ends on
    // the closing brace.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // cannot find start object
      result = null;
    } else {
      result = new FeatureEditResult();
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String name = jsonParser.getCurrentName();
        jsonParser.nextToken();

        if ("objectId".equals(name)) {
          result.objectId = jsonParser.getIntValue();
        } else if ("globalId".equals(name)) {
          result.globalId = jsonParser.getText();
        } else if ("success".equals(name)) {
          result.success = jsonParser.getBooleanValue();
        } else if ("error".equals(name)) {
          // The nested parser stops on the error object's closing brace, so the next pass
          // continues with the following field. A null error value yields null and consumes
          // nothing.
          result.error = FeatureEditError.fromJson(jsonParser);
        } else {
          jsonParser.skipChildren();
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "FeatureEditResult [objectId=" + objectId + ", globalId="
        + globalId + ", success=" + success + ", error=" + error + "]";
  }
}
