package com.esri.core.map;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * A JSON-defined process that is applied on-the-fly to a raster layer.
 */
public class RasterFunction implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The function name, sent as "rasterFunction" when non-empty.
	 */
	String functionName;
	/**
	 * Held as a raw JSON text, not a parsed structure. toJson splices it into the output as-is.
	 */
	String arguments;
	String variableName;

	/**
	 * Constructs a raster function.
	 */
	public RasterFunction() {

	}

	/**
	 * All fields are immutable Strings, so sharing them gives a fully independent copy. A null
	 * source leaves every field null.
	 */
	public RasterFunction(RasterFunction function) {
		if (function != null) {
			this.functionName = function.functionName;
			this.arguments = function.arguments;
			this.variableName = function.variableName;
		}
	}

	/**
	 * Returns the raster function name.
	 * 
	 * @return Name of the raster function.
	 * @see #setFunctionName(String)
	 */
	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Sets the raster function name to apply.
	 * 
	 * @param functionName
	 *            Name of the raster function.
	 * @see #getFunctionName()
	 */
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	/**
	 * Returns the raster function argument.
	 * 
	 * @return JSON string that is the raster function arguments.
	 * @see #setArguments(String)
	 */
	public String getArguments() {
		return arguments;
	}

	/**
	 * Sets the raster function argument. The argument has the same structure as
	 * the object argument that is part of the renderer object. Some essential
	 * information is contained in this argument, such as the layer giving the
	 * source data, the variable name given in the function, and the arguments
	 * of the function. The arguments member provides the essential arguments
	 * for the function. For example, the function TrueColor requires red green,
	 * and blue bands in the order specified, and this is given by the bandIds
	 * member of the raster function arguments.
	 * 
	 * @param arguments
	 *            JSON string that is the raster function arguments.
	 * @see #getArguments()
	 */
	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	/**
	 * Returns the raster function variable name
	 * 
	 * @return Name of the raster function variable.
	 * @see #setVariableName(String)
	 */
	public String getVariableName() {
		return variableName;
	}

	/**
	 * Sets the raster function variable name.
	 * 
	 * @param variableName
	 *            Name of the raster function variable.
	 * @see #getVariableName()
	 */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Serializes this raster function to a JSON string; the arguments are
	 * written as raw JSON.
	 */
	public String toJson() throws JsonGenerationException, IOException {

		StringWriter strWriter = new StringWriter();
		// Created per call, so concurrent toJson calls share no generator state.
		MappingJsonFactory jsonFactory = new MappingJsonFactory();

		JsonGenerator jsonGen = jsonFactory.createJsonGenerator(strWriter);

		jsonGen.writeStartObject();

		// Null and empty strings are both omitted. With nothing set, the result is "{}".
		if (functionName != null && functionName.length() > 0) {
			jsonGen.writeStringField("rasterFunction", functionName);
		}

		if (arguments != null && arguments.length() > 0) {
			jsonGen.writeFieldName("rasterFunctionArguments");
			// Inserted verbatim with no escaping or checking. For example, {"BandIds":[3,2,1]}
			// becomes a nested object, so the text must already be well-formed JSON.
			jsonGen.writeRawValue(arguments);
		}

		if (variableName != null && variableName.length() > 0) {
			jsonGen.writeStringField("variableName", variableName);
		}

		jsonGen.writeEndObject();
		// Flushes pending output to the StringWriter before the buffer is read.
		jsonGen.close();

		return strWriter.getBuffer().toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes exactly the three fields equals compares. Keep the two methods in step.
		result = prime * result + ((arguments == null) ? 0 : arguments.hashCode());
		result = prime * result + ((functionName == null) ? 0 : functionName.hashCode());
		result = prime * result + ((variableName == null) ? 0 : variableName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so subclasses never equal a plain RasterFunction.
		if (getClass() != obj.getClass())
			return false;
		RasterFunction other = (RasterFunction) obj;
		if (arguments == null) {
			if (other.arguments != null)
				return false;
		} else if (!arguments.equals(other.arguments))
			return false;
		if (functionName == null) {
			if (other.functionName != null)
				return false;
		} else if (!functionName.equals(other.functionName))
			return false;
		if (variableName == null) {
			if (other.variableName != null)
				return false;
		} else if (!variableName.equals(other.variableName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RasterFunction [functionName=" + functionName + ", arguments=" + arguments + ", variableName=" + variableName + "]";
	}

}
