/*
 * Unchecked exception carrying a service error code and message. fromJson builds one from a JSON
 * error object whose code, message and details fields fill it in.
 */
package com.esri.core.io;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EsriServiceException extends RuntimeException {

  private static final long serialVersionUID = 1L;
  int code;// error code
  String message;// error message

  EsriServiceException() {
  }

  public EsriServiceException(String message) {
    super(message);
    this.message = message;
  }

  public EsriServiceException(int code, String message) {
    super(message);
    this.message = message;
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns the field rather than the superclass message, since instances built by fromJson pass
   * no message to the superclass.
   */
  @Override
  public String getMessage() {
    return message;
  }

  public static EsriServiceException fromJson(JsonParser jsonParser) {
    try {
      EsriServiceException error = null;
      // The parser must sit on the object's opening brace, otherwise null is returned and nothing
      // is read. On success the parser is left on the closing brace.
      if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        // cannot find start object
        error = null;
      } else {

        error = new EsriServiceException();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String name = jsonParser.getCurrentName();
          jsonParser.nextToken();
          if ("code".equals(name)) {
            error.code = jsonParser.getIntValue();
          } else if ("message".equals(name)) {
            error.message = jsonParser.getText();
          } else if ("details".equals(name)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
              // Each details entry is appended on its own line. For example, message "Failed" with
              // details ["a","b"] gives "Failed", "a" and "b", each followed by a newline.
              error.message = error.message + '\n';
              while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                error.message = error.message + jsonParser.getText() + '\n';
              }
            }
          }

        }
      }

      return error;
    } catch (Exception e) {
      // Parser failures surface as an unchecked RuntimeException wrapping the cause.
      throw new RuntimeException(e);
    }
  }

}
