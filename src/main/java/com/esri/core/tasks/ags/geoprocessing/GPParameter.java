/*
 * Base type of all geoprocessing parameters, with a factory that reads one parameter object from
 * JSON and picks the subclass from its dataType text. Each subclass sets dataType in its
 * constructor and supplies generateValueParams and fromJson. Request building combines the name,
 * the type and the generated value text. The factory tolerates keys in any order by buffering a
 * value that arrives before the type.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A geoprocessing parameter with a name, a data type and a value.
 */
public abstract class GPParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String dataType;
	
	/**
	 * These keys are used both when reading a parameter in createFromJson and when writing one in
	 * generateRequestParams.
	 */
	private static final String PARAM_NAME_KEY = "paramName";
	private static final String DATA_TYPE_KEY = "dataType";
	private static final String VALUE_KEY = "value";
	
	protected static final String DATATYPE_GPFEATURERECORDSETLAYER = "GPFeatureRecordSetLayer";
	protected static final String DATATYPE_GPLINEARUNIT = "GPLinearUnit";
	protected static final String DATATYPE_GPRASTERDATA = "GPRasterData";
	protected static final String DATATYPE_GPRASTERDATALAYER = "GPRasterDataLayer";
	protected static final String DATATYPE_GPRECORDSET = "GPRecordSet";
	protected static final String DATATYPE_GPDATAFILE = "GPDataFile";
	protected static final String DATATYPE_GPBOOLEAN = "GPBoolean";
	protected static final String DATATYPE_GPDATE = "GPDate";
	protected static final String DATATYPE_GPDOUBLE = "GPDouble";
	protected static final String DATATYPE_GPLONG = "GPLong";
	protected static final String DATATYPE_GPSTRING = "GPString";
	
	
	public abstract String generateValueParams() throws Exception;
	
	public abstract void fromJson(JsonParser jp) throws Exception;

	@JsonIgnore
	public String getDataType() {
		return dataType;
	}

	private String paramName;

	@JsonIgnore
	public String getParamName() {
		return paramName;
	}

	@JsonIgnore
	public void setParamName(String paramName) {
		// Every subclass constructor calls this method, so constructing a parameter with a null or
		// empty name throws.
		if(paramName==null || paramName.equals(""))
			throw new EsriServiceException("the parameter name must be provided.");
		else
			this.paramName = paramName;
	}
	
	
	/**
	 * The insertion order of the map is paramName, dataType, value. If value generation throws,
	 * the stack trace is printed and the map is returned without a value entry.
	 */
	public Map<String, String> generateRequestParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		
		params.put(PARAM_NAME_KEY, paramName);
		params.put(DATA_TYPE_KEY, dataType);
		try {
			params.put(VALUE_KEY, this.generateValueParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	
	/**
	 * Returns null when no dataType matches one of the known constants. A paramName that arrives
	 * after the type is written straight to the field, so it skips the empty-name check.
	 */
	public static GPParameter createFromJson(JsonParser jp) throws Exception {
		// This placeholder lets the constructor's name check pass when dataType precedes
		// paramName; a later paramName key replaces it.
		String paramName="#temp#";
		GPParameter parameter = null;
		
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPParameter.");
		// holds a value that arrives before the data type is known
		JsonNode node = null;
		
		
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if (PARAM_NAME_KEY.equals(property)) {
				if(parameter==null)
					paramName=jp.getText();
				else
					parameter.paramName=jp.getText();
			} else if (DATA_TYPE_KEY.equals(property)) {
				// Each match builds a new instance, so a parameter read before this point is
				// discarded.
				if (DATATYPE_GPLONG.equals(jp.getText())) {
					parameter=new GPLong(paramName);
				} else if (DATATYPE_GPBOOLEAN.equals(jp.getText())) {
					parameter=new GPBoolean(paramName);
					
				} else if(DATATYPE_GPDOUBLE.equals(jp.getText())){
					parameter=new GPDouble(paramName);
				} else if(DATATYPE_GPSTRING.equals(jp.getText())){ 
					parameter=new GPString(paramName);
				} else if(DATATYPE_GPDATAFILE.equals(jp.getText())){
					parameter=new GPDataFile(paramName);
				} else if(DATATYPE_GPDATE.equals(jp.getText())){
					parameter=new GPDate(paramName);
				} else if(DATATYPE_GPFEATURERECORDSETLAYER.equals(jp.getText())){
					parameter=new GPFeatureRecordSetLayer(paramName);
				} else if(DATATYPE_GPLINEARUNIT.equals(jp.getText())){
					parameter=new GPLinearUnit(paramName);
				} else if(DATATYPE_GPRASTERDATA.equals(jp.getText())){
					parameter=new GPRasterData(paramName);
				} else if(DATATYPE_GPRASTERDATALAYER.equals(jp.getText())){
					parameter=new GPRasterDataLayer(paramName);
				} else if(DATATYPE_GPRECORDSET.equals(jp.getText())){
					parameter=new GPRecordSet(paramName);
				}
				
				// The value was seen before any type was known. It is now replayed into the new
				// parameter through a parser over the buffered tree, then cleared.
				if(node!=null && parameter!=null){
					parameter.fromJson(node.traverse());
					node=null;
				}
							
			} else if(VALUE_KEY.equals(property)){
				// With no parameter yet, the value subtree is kept as a tree so that the parser
				// can move on.
				if(parameter==null)
					node = JsonUtils.readTree(jp);
				else
					parameter.fromJson(jp);
			}
			else {
				jp.skipChildren();
			}	
		}
		
		return parameter;
	}


}
