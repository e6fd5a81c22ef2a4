/*
 * Holds a map image reference (URL, pixel size, extent and scale) read from a JSON response. There
 * are two entry points: one reads from a streaming parser positioned at an object, and one reads
 * from an already built tree. Both fill only the fields whose keys are present and leave the rest
 * unchanged. equals and hashCode compare all five fields, so two images read from the same JSON
 * are equal.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.Envelope;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.net.URL;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPMapImage {
	private URL href;
	private int width;
	private int height;
	private Envelope extent;
	private double scale;

	public URL getHref() {
		return href;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Envelope getExtent() {
		return extent;
	}

	public double getScale() {
		return scale;
	}

	public void setHref(URL href) {
		this.href = href;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setExtent(Envelope extent) {
		this.extent = extent;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * The parser must be on the opening brace of the object. Each loop turn reads a field name and
	 * then advances onto its value; on return the parser sits on the matching closing brace.
	 */
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPMapImage.");
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			if ("href".equals(property)) {
				// Throws MalformedURLException for text that is not a valid URL, which aborts the
				// whole read.
				href = new URL(jp.getText());
			} else if ("width".equals(property)) {
				width = jp.getIntValue();
			} else if ("height".equals(property)) {
				height = jp.getIntValue();
			} else if ("extent".equals(property)) {
				extent = (Envelope) JsonUtils.parseGeometry(jp);
			} else if ("scale".equals(property)) {
				// The value is parsed from its text form, so a number token such as 1000.5 and a
				// quoted string "1000.5" both work.
				scale = Double.parseDouble(jp.getText());
			} else {
				// Skips a whole nested object or array for unknown keys, which keeps the loop
				// aligned on the next field name; for scalars it does nothing.
				jp.skipChildren();
			}
		}
	}
	
	public void fromJson(JsonNode jn) throws Exception{	
		JsonNode tmp = jn.get("href");
		if (tmp!=null)
			href = new URL(tmp.getTextValue());
		tmp = jn.get("width");
		if(tmp!=null)
			width = tmp.getIntValue();
		tmp = jn.get("height");
		if(tmp!=null)
			height = tmp.getIntValue();
		// the extent is read from the tree through a parser over its node
		tmp = jn.get("extent");
		if (tmp != null) {
			// A fresh tree parser starts before the first token, so nextToken moves it onto the
			// object start that parseGeometry reads from.
			JsonParser ep = tmp.traverse();
			ep.nextToken();
			extent = (Envelope) JsonUtils.parseGeometry(ep);
		}
		tmp = jn.get("scale");
		if (tmp!=null)
			scale = tmp.getDoubleValue();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((extent == null) ? 0 : extent.hashCode());
		result = prime * result + height;
		result = prime * result + ((href == null) ? 0 : href.hashCode());
		long temp;
		// The double is folded to an int through its bit pattern, matching the bitwise scale
		// comparison in equals.
		temp = Double.doubleToLongBits(scale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + width;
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
		GPMapImage other = (GPMapImage) obj;
		if (extent == null) {
			if (other.extent != null)
				return false;
		} else if (!extent.equals(other.extent))
			return false;
		if (height != other.height)
			return false;
		if (href == null) {
			if (other.href != null)
				return false;
		} else if (!href.equals(other.href))
			return false;
		// Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 apart, consistent
		// with hashCode.
		if (Double.doubleToLongBits(scale) != Double
				.doubleToLongBits(other.scale))
			return false;
		if (width != other.width)
			return false;
		return true;
	}

}
