/*
 * Serializable code and description of a failed feature edit, built either directly or by fromJson
 * from a JSON object.
 */
package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FeatureEditError implements Serializable {

  private static final long serialVersionUID = 1L;

  FeatureEditError() {
  }

  public FeatureEditError(int code, String description) {
    this.description = description;
    this.code = code;
  }

  String description;

  int code;

  public int getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public static FeatureEditError fromJson(JsonParser jsonParser) throws Exception {
    FeatureEditError error = null;
    // Returns null, consuming nothing, unless the parser is on the object's opening brace.
    // Otherwise it reads through to the closing brace.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // cannot find start object
      error = null;
    } else {
      error = new FeatureEditError();
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String name = jsonParser.getCurrentName();
        jsonParser.nextToken();

        if ("code".equals(name)) {
          error.code = jsonParser.getIntValue();
        } else if ("description".equals(name)) {
          error.description = jsonParser.getText();
        } else {
          // Other fields are skipped along with their nested content, so the loop stays at this
          // object's level.
          jsonParser.skipChildren();
        }
      }
    }
    return error;

  }

  @Override
  public String toString() {
    return "FeatureEditError [code=" + code + ", description=" + description
        + "]";
  }
}
