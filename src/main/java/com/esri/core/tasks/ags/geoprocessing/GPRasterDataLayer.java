/*
 * Parameter for a raster layer that combines an optional nested raster (URL plus format) with an
 * optional map image. URL and format reads and writes go through the nested raster, which is
 * created on first use under this layer's name. When a raster is present it alone forms the
 * request value; otherwise the layer itself is serialized. Reading a response fills the map image
 * and the raster from the keys of one object.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtils;
import com.esri.core.io.EsriServiceException;

import java.net.URL;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * A raster data layer, holding raster data and an optional map image.
 */
@JsonWriteNullProperties(false)
public class GPRasterDataLayer extends GPParameter {

	private static final long serialVersionUID = 1L;
	/**
	 * Both fields stay null until a setter or fromJson fills them, and every raster accessor
	 * checks for null first.
	 */
	private GPMapImage mapImage = null;
	private GPRasterData rasterData = null;

	public GPRasterDataLayer(String paramName) {
		this.setParamName(paramName);
		this.dataType = DATATYPE_GPRASTERDATALAYER;
	}
	
	@JsonIgnore
	public void  setRasterDataUrl(String url){
		if(rasterData==null)
			rasterData=new GPRasterData(this.getParamName());	
		rasterData.setUrl(url);
	}
	
	@JsonIgnore
	public void setFormat(String format){
		if(rasterData==null)
			rasterData=new GPRasterData(this.getParamName());	
		rasterData.setFormat(format);
	}
	
	@JsonIgnore
	public URL getRasterDataUrl(){
		return this.rasterData==null?null:this.rasterData.getUrl();
	}
	
	@JsonIgnore
	public String getFormat(){
		return this.rasterData==null?null:this.rasterData.getFormat();
	}

	public void setMapImage(GPMapImage mapImage) {
		this.mapImage = mapImage;
	}

	public GPMapImage getMapImage() {
		return mapImage;
	}

	@Override
	public String generateValueParams() throws Exception {
		// With a raster present the map image is left out of the value. Without one, the layer's
		// JSON keeps only non-null properties, per the class annotation.
		return rasterData!=null?JsonUtils.toJson(rasterData):JsonUtils.toJson(this);
	}

	@Override
	public void fromJson(JsonParser jp) throws Exception {
		if (!JsonUtils.isObjectStart(jp))
			throw new EsriServiceException(
					"Unable to parse the Response for this GPRasterDataLayer.");

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String property = jp.getCurrentName();
			jp.nextToken();
			// An existing map image is reused and overwritten key by key, so fields absent from
			// this JSON keep their old values.
			if ("mapImage".equals(property)) {
				if(this.mapImage==null)
					this.mapImage=new GPMapImage();
				this.mapImage.fromJson(jp);
			} else if("url".equals(property)){
				if(rasterData==null)
					rasterData=new GPRasterData(this.getParamName());	
				// Goes through setUrl, so a malformed URL is printed and ignored instead of
				// aborting the read.
				rasterData.setUrl(jp.getText());
			}else if("format".equals(property)){
				if(rasterData==null)
					rasterData=new GPRasterData(this.getParamName());	
				rasterData.setFormat(jp.getText());
			}else {
				jp.skipChildren();
			}
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((rasterData == null) ? 0 : rasterData.hashCode());
		result = prime * result
				+ ((mapImage == null) ? 0 : mapImage.hashCode());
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
		GPRasterDataLayer other = (GPRasterDataLayer) obj;
		if (rasterData == null) {
			if (other.rasterData != null)
				return false;
		} else if (!rasterData.equals(other.rasterData))
			return false;
		if (mapImage == null) {
			if (other.mapImage != null)
				return false;
		} else if (!mapImage.equals(other.mapImage))
			return false;
		return true;
	}

}
