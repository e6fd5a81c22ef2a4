/*
 * Parameter whose value is a raster given by a URL and a format string. The value sent in a
 * request is the JSON form of this object. Reading from a response takes the url and format keys
 * of an object and ignores the rest. Equality looks only at url and format, not at the parameter
 * name.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Raster data given by a URL and a format.
 */
public class GPRasterData extends GPParameter {

	private static final long serialVersionUID = 1L;

	private URL url;

	private String format;

	public URL getUrl() {
		return this.url;
	}

	public String getFormat() {
		return this.format;
	}

	/**
	 * A malformed string prints a stack trace and leaves the previous URL in place, rather than
	 * throwing.
	 */
	public void setUrl(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Creates a GPRasterData object.
	 * 
	 * @param paramName
	 *            the parameter name.
	 */
	public GPRasterData(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPRASTERDATA;
	}

	@Override
	public String generateValueParams() throws Exception {

		// The inherited name and type getters carry @JsonIgnore, so they are kept out of this JSON
		// value.
		return JsonUtils.toJson(this);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPRasterData.");

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("url".equals(property)) {
				// Unlike setUrl, a malformed URL here throws and aborts the read.
				url = new URL(jp.getText());
			} else if ("format".equals(property)) {
				format = jp.getText();
			} else {
				jp.skipChildren();
			}
		}

	}

	@Override
	public int hashCode() {
		// Only format and url take part, matching equals; two rasters with different names but the
		// same data are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GPRasterData other = (GPRasterData) obj;
		if (format == null) {
			if (other.format != null)
				return false;
		} else if (!format.equals(other.format))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

}
