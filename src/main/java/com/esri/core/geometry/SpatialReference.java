package com.esri.core.geometry;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A coordinate system given by its well-known ID, by its well-known text, or by both. An ID of -1
 * means none was given.
 */
public class SpatialReference
{
  private int id = -1;
  private String text;

  private SpatialReference() {
  }

  public static SpatialReference create(int wkid) {
    SpatialReference sr = new SpatialReference();
    sr.id = wkid;
    return sr;
  }

  public static SpatialReference create(String wkt) {
    SpatialReference sr = new SpatialReference();
    sr.text = wkt;
    return sr;
  }

  /**
   * Reads {"wkid":n} and/or {"wkt":"..."} with the parser on the opening brace, leaving it on the
   * closing one. Returns null when the object names neither.
   */
  public static SpatialReference fromJson(JsonParser parser) throws IOException {
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    int wkid = -1;
    String wkt = null;
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String name = parser.getCurrentName();
      parser.nextToken();
      if ("wkid".equals(name) && parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
        wkid = parser.getIntValue();
      } else if ("wkt".equals(name) && parser.getCurrentToken() == JsonToken.VALUE_STRING) {
        wkt = parser.getText();
      } else {
        parser.skipChildren();
      }
    }
    if (wkid <= 0 && wkt == null) {
      return null;
    }
    SpatialReference sr = new SpatialReference();
    sr.id = wkid > 0 ? wkid : -1;
    sr.text = wkt;
    return sr;
  }

  public int getID() {
    return this.id;
  }

  public String getText() {
    return this.text;
  }

  /**
   * Degrees for geographic coordinate systems, otherwise the linear unit named last in the text,
   * or metres.
   */
  public Unit getUnit() {
    if (this.text != null && this.text.trim().startsWith("GEOGCS")) {
      return Unit.create(AngularUnit.Code.DEGREE);
    }
    if (this.text == null && ((this.id >= 4000 && this.id < 5000)
        || (this.id >= 37000 && this.id < 38000) || (this.id >= 104000 && this.id < 105000))) {
      return Unit.create(AngularUnit.Code.DEGREE);
    }
    if (this.text != null) {
      int at = this.text.lastIndexOf("UNIT[");
      int comma = at < 0 ? -1 : this.text.indexOf(',', at);
      int end = comma < 0 ? -1 : this.text.indexOf(']', comma);
      if (end > 0) {
        try {
          double factor = Double.parseDouble(this.text.substring(comma + 1, end).trim());
          int[] codes = {LinearUnit.Code.FOOT, LinearUnit.Code.FOOT_US, LinearUnit.Code.KILOMETER};
          for (int code : codes) {
            if (Math.abs(Unit.baseFactor(code) - factor) < 1.0E-9D) {
              return Unit.create(code);
            }
          }
        } catch (NumberFormatException e) {
          // not a plain factor: metres
        }
      }
    }
    return Unit.create(LinearUnit.Code.METER);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof SpatialReference)) {
      return false;
    }
    SpatialReference sr = (SpatialReference)other;
    return this.id == sr.id && (this.text == null ? sr.text == null : this.text.equals(sr.text));
  }

  @Override
  public int hashCode() {
    return 31 * this.id + (this.text == null ? 0 : this.text.hashCode());
  }
}
