/*
 * Abstract base for attribute domains. Its fromJson picks the subclass from the JSON object's
 * fields and then stores the object's name on it.
 */
package com.esri.core.map;

import com.esri.core.internal.util.JsonUtils;

import java.io.Serializable;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class Domain implements Serializable {

  private static final long serialVersionUID = 1L;

  protected String domainName = null;

  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public static Domain fromJson(JsonParser jsonParser)
      throws Exception {

    Domain domain = null;

    if (!JsonUtils.isObjectStart(jsonParser)) {
      domain = null;
    } else {
      String name = null;
      // The domain is chosen by field: type "inherited" gives InheritedDomain, codedValues gives
      // CodedValueDomain and range gives RangeDomain. If several appear the last one wins, and if
      // none appear the result is null.
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String field = jsonParser.getCurrentName();
        jsonParser.nextToken();

        if (field.equals("name")) {
          name = jsonParser.getText();
        } else if (field.equals("type")) {
          String type = jsonParser.getText();
          if (type != null) {
            if("inherited".equals(type))
            domain = new InheritedDomain();
          }
        } else if (field.equals("codedValues")) {
          domain = CodedValueDomain.fromJson(jsonParser);
        } else if (field.equals("range")) {
          domain = RangeDomain.fromJson(jsonParser);
        }
            
        else 
          jsonParser.skipChildren();
      }

      // The name is applied after the loop, so it sticks whatever order the name and type fields
      // arrive in.
      if (domain != null)
        domain.domainName = name;
    }

    return domain;

  }

}
