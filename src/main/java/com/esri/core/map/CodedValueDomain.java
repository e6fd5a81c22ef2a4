package com.esri.core.map;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Uses a coded-value to assign a valid value to each attribute field. Each
 * coded value must be associated with a name.
 */
public class CodedValueDomain extends Domain {
    private static final long serialVersionUID = 1L;

    private Map<String, String> codedValues; // key: code, value: name

    public CodedValueDomain(String name, Map<String, String> codedValueVals) {
      domainName = name;
      // The map is stored as given, so changes made through the caller's reference show through
      // getCodedValues.
      codedValues = codedValueVals;
    }

    public CodedValueDomain() {
    }

    /**
     * Returns the Map containing the mapping pairs of title and value for all
     * the coded values.
     * 
     * @return Map<String,String> Coded values Map: the key represents the
     *         coded-value, the value represents the description of the
     *         coded-value.
     */
    public Map<String, String> getCodedValues() {
      return codedValues;
    }

    @Override
    public String toString() {
      return "CodedValueDomain: [ domainName:" + domainName + " codedValues:"
          + codedValues + " ]";
    }

    /**
     * Expects the parser on the codedValues array, with each element an object holding name and
     * code, e.g. [{"name":"Paved","code":"1"}] gives {"1"="Paved"}.
     */
    public static CodedValueDomain fromJson(JsonParser _jsonParser_)
        throws Exception {
      CodedValueDomain domain = new CodedValueDomain();
      // LinkedHashMap keeps the array order. A repeated code replaces the name but keeps its first
      // position.
      domain.codedValues = new LinkedHashMap<String, String>();

      JsonParser jsonParser = _jsonParser_;
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        // cannot find start array
        domain = null;
      } else {

        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {

          String name = null;
          String code = null;

          while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

            String field = jsonParser.getCurrentName();
            jsonParser.nextToken();

            if (field.equals("name")) {
              name = jsonParser.getText();
            } else if (field.equals("code")) {

              // Read as text, so a numeric code 1 becomes the key "1".
              code = jsonParser.getText();

            }
          }

          // A missing name or code is stored as null. The domain name is set by Domain.fromJson,
          // not here.
          domain.codedValues.put(code, name);
        }

      }

      return domain;
    }
}
