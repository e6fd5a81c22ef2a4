/*
 * Serializable metadata for one attachment: id, content type, size and name, filled in only by
 * fromJson from a JSON object. Fields absent from the JSON keep their defaults of 0 or null.
 */
package com.esri.core.map;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AttachmentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    int id;

    String contentType;

    long size;

    String name;

    
    public int getId() {
      return id;
    }

    public String getContentType() {
      return contentType;
    }

    public long getSize() {
      return size;
    }

    public String getName() {
      return name;
    }

    
    public static AttachmentInfo fromJson(JsonParser jsonParser)
        throws Exception {
      AttachmentInfo info = null;
      // Returns null unless the parser is on the object's opening brace. After a successful read
      // the parser is left on the closing brace.
      if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        // cannot find start object
        info = null;
      } else {
        info = new AttachmentInfo();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String name = jsonParser.getCurrentName();
          // Each pass moves from a field name to its value, so the getters below read the value
          // token.
          jsonParser.nextToken();

          if ("id".equals(name)) {
            info.id = jsonParser.getIntValue();
          } else if ("contentType".equals(name)) {
            info.contentType = jsonParser.getText();
          } else if ("size".equals(name)) {
            info.size = jsonParser.getLongValue();
          } else if ("name".equals(name)) {
            info.name = jsonParser.getText();
          } else {
            // Unknown fields are skipped whole, including nested objects or arrays, so the loop
            // stays at the outer object's level.
            jsonParser.skipChildren();
          }
        }
      }
      return info;
    }

    @Override
    public String toString() {
      return "AttachmentInfo [id=" + id + ", contentType=" + contentType
          + ", size=" + size + ", name=" + name + "]";
    }
}
