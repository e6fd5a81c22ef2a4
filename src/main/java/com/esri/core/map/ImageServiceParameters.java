package com.esri.core.map;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 
 * Used to set image and pixel parameters for an ArcGISTiledMapServiceLayer or
 * ArcGISImageServiceLayer.
 */

public class ImageServiceParameters implements
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This enumeration defines the image formats supported by REST services.
	 * Each value of this enumeration corresponds to a possible format value of
	 * {@link ImageServiceParameters#setFormat(IMAGE_FORMAT)}
	 * 
	 */
	public static enum IMAGE_FORMAT {
		/** server decides which format to use, based on the layer. */
		jpgpng,
		/** portable Network Graphics format. */
		png,
		/** portable Network Graphics format, 8bit version. */
		png8,
		/** portable Network Graphics format, 24bit version. */
		png24,
		/** Joint Photographic Experts Group. */
		jpg,
		/** Bitmap image file.*/
		bmp,
		/** CompuServe Graphics Image File Format. */
		gif,
		/** Tagged image File Format.*/
		tiff,
	}

	/**
	 * This enumeration defines the pixel types supported by the REST pixel
	 * filtering services. Each value of this enumeration corresponds to a
	 * possible value of
	 * {@link ImageServiceParameters#setPixelType(PIXEL_TYPE)}.
	 */
	public static enum PIXEL_TYPE {
		/** 128 bit values, complex .*/
		C128,
		/** 64 bit values, complex. */
		C64,
		/** 32 bit values, floating point. */
		F32,
		/** 64 bit values, floating point. */
		F64,
		/** 16 bit values as signed integer. */
		S16,
		/** 32 bit values as signed integer. */
		S32,
		/** 8 bit values as signed integer. */
		S8,
		/** 1 bit values. */
		U1,
		/** 16 bit values as unsigned integer. */
		U16,
		/** 2 bit values. */
		U2,
		/** 32 bit values as unsigned integer. */
		U32,
		/** 4 bit values. */
		U4,
		/** 8 bit values as unsigned integer. */
		U8,
		/** type not specified. */
		UNKNOWN
	}

	/**
	 * This enumeration defines the image interpolation supported by the REST
	 * services. Each value of this enumeration corresponds to a possible value
	 * of {@link ImageServiceParameters#setInterpolation(RSP)}.
	 */
	public static enum RSP {
		/** RSP_BilinearInterpolation. */
		RSP_BilinearInterpolation,
		/** RSP_CubicConvolution. */
		RSP_CubicConvolution,
		/** RSP_Majority. */
		RSP_Majority
	}

	/**
	 * Null means no format has been chosen. Unlike the two ints below, it has no sentinel value.
	 */
	IMAGE_FORMAT format = null;

	/**
	 * Left null when not set. Per the setter's contract, this means the original pixel type is
	 * preserved.
	 */
	PIXEL_TYPE pixelType;

	/**
	 * Starts at -1, not 0. A caller who explicitly sets -1 cannot be told apart from one who never
	 * called setNoData.
	 */
	int noData = -1;

	RSP interpolation;

	/**
	 * Starts at -1. The setter does not enforce the documented 0 to 100 range, so any int is
	 * stored as given.
	 */
	int compressionQuality = -1;

	int[] bandIds;

	MosaicRule mosaicRule;

	RasterFunction renderingRule;

	/**
	 * Constructor of image service parameters.
	 */
	public ImageServiceParameters() {
	}

	/**
	 * Constructs a new object from another ImageServiceParameters object.
	 * @param params - a ImageServiceParameters object.
	 */
	public ImageServiceParameters(ImageServiceParameters params) {
		// A null source leaves every field at its default (enums null, ints -1, references null)
		// instead of throwing.
		if (params != null) {
			// Enums and ints are immutable, so assigning them directly is enough for an
			// independent copy.
			this.format = params.format;
			this.pixelType = params.pixelType;
			this.noData = params.noData;
			this.interpolation = params.interpolation;
			this.compressionQuality = params.compressionQuality;

			if (params.bandIds == null) {
				this.bandIds = null;
			} else {
				// A fresh array, so later writes to the source's bandIds do not show up in this
				// copy.
				this.bandIds = new int[params.bandIds.length];
				System.arraycopy(params.bandIds, 0, this.bandIds, 0,
						this.bandIds.length);
			}

			if (params.mosaicRule == null) {
				this.mosaicRule = null;
			} else {
				// Goes through MosaicRule's copy constructor so that the two parameter objects do
				// not share one rule instance.
				this.mosaicRule = new MosaicRule(params.mosaicRule);
			}

			if (params.renderingRule == null) {
				this.renderingRule = null;
			} else {
				this.renderingRule = new RasterFunction(params.renderingRule);
			}
		}

	}

	/**
	 * Returns the image format.
	 * 
	 * @return An object of type IMAGE_FORMAT.
	 * @see #setFormat(IMAGE_FORMAT)
	 */
	public IMAGE_FORMAT getFormat() {
		return format;
	}

	/**
	 * Sets the image format. Format for exported image.
	 * 
	 * @param format An object of type IMAGE_FORMAT.
	 * @see #getFormat()
	 */
	public void setFormat(IMAGE_FORMAT format) {
		this.format = format;
	}

	/**
	 * Returns the pixel type. All pixel values will be converted to the
	 * specified type.
	 * 
	 * @return An object of type PIXEL_TYPE.
	 * @see #setPixelType(PIXEL_TYPE)
	 */
	public PIXEL_TYPE getPixelType() {
		return pixelType;
	}

	/**
	 * Sets the pixel type. All pixel values will be converted to the specified
	 * type. If pixel type is not specified, the original pixel type will be
	 * preserved.
	 * 
	 * @param pixelType An object of type PIXEL_TYPE.
	 * @see #getPixelType()
	 */
	public void setPixelType(PIXEL_TYPE pixelType) {
		this.pixelType = pixelType;
	}

	/**
	 * Returns the no data value assigned to pixels in the exported image.
	 * 
	 * @return An integer representing the no data value.
	 * @see #setNoData(int)
	 */
	public int getNoData() {
		return noData;
	}

	/**
	 * Sets the no data value assigned to pixels in the exported image. The
	 * default is no transparency.
	 * 
	 * @param noData An integer representing the no data value.
	 * @see #getNoData()
	 */
	public void setNoData(int noData) {
		this.noData = noData;
	}

	/**
	 * Returns the resampling method used by the server.
	 * 
	 * @return An object of type RSP.
	 * @see #setInterpolation(RSP)
	 */
	public RSP getInterpolation() {
		return interpolation;
	}

	/**
	 * Sets the resampling method used by the server.
	 * 
	 * @param interpolation An object of type RSP.
	 * @see #getInterpolation()
	 */
	public void setInterpolation(RSP interpolation) {
		this.interpolation = interpolation;
	}

	/**
	 * Returns the quality of the exported image.
	 * 
	 * @return An integer representing the compression quality.
	 * @see #setCompressionQuality(int)
	 */
	public int getCompressionQuality() {
		return compressionQuality;
	}

	/**
	 * Sets the quality of the exported image. Quality values can range from
	 * zero to 100. The higher the number, the better the image quality.
	 * Applicable to formats that include compression, such as jpg and png.
	 * 
	 * @param compressionQuality An integer representing the compression quality.
	 * @see #getCompressionQuality()
	 */
	public void setCompressionQuality(int compressionQuality) {
		this.compressionQuality = compressionQuality;
	}

	/**
	 * Returns the band IDs.
	 * 
	 * @return An array of integers representing the band IDs.
	 * @see #setBandIds(int[])
	 */
	public int[] getBandIds() {
		// Returns the stored array itself. Changing its elements changes this object, including
		// its hashCode and equals results.
		return this.bandIds;
	}

	/**
	 * Sets the band IDs. When there are multi-bands in the raster object,
	 * bandIds is used to define the order of the bands.
	 * 
	 * @param bandIds An array of integers representing the band IDs.
	 * @see #getBandIds()
	 */
	public void setBandIds(int bandIds[]) {
		// Keeps the caller's array by reference; nothing is copied here.
		this.bandIds = bandIds;
	}

	/**
	 * Returns the mosaic rule.
	 * 
	 * @return An object of MosaicRule.
	 * @see #setMosaicRule(MosaicRule)
	 */
	public MosaicRule getMosaicRule() {
		return mosaicRule;
	}

	/**
	 * Sets the mosaic rule. The mosaic rule is used to apply a filter to a
	 * mosaic dataset, or a raster catalog, dynamically at run time.
	 * 
	 * @param mosaicRule An object of MosaicRule.
	 * @see #getMosaicRule()
	 */
	public void setMosaicRule(MosaicRule mosaicRule) {
		this.mosaicRule = mosaicRule;
	}

	/**
	 * Returns the rendering rules for the image service.
	 * 
	 * @return An object of type RasterFunction.
	 * @see #setRenderingRule(RasterFunction)
	 */
	public RasterFunction getRenderingRule() {
		return renderingRule;
	}

	/**
	 * Sets the rendering rules for the image service. Rendering rules are used
	 * to change how the pixels in an image are displayed.
	 * 
	 * @param renderingRule An object of type RasterFunction.
	 * @see #getRenderingRule()
	 */
	public void setRenderingRule(RasterFunction renderingRule) {
		this.renderingRule = renderingRule;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Every field that equals compares is hashed here. Arrays.hashCode hashes the contents, so
		// equal band lists give equal hashes. Keep both methods in step when adding a field.
		result = prime * result + Arrays.hashCode(bandIds);
		result = prime * result + compressionQuality;
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result
				+ ((interpolation == null) ? 0 : interpolation.hashCode());
		result = prime * result
				+ ((mosaicRule == null) ? 0 : mosaicRule.hashCode());
		result = prime * result + noData;
		result = prime * result
				+ ((pixelType == null) ? 0 : pixelType.hashCode());
		result = prime * result
				+ ((renderingRule == null) ? 0 : renderingRule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals a plain
		// ImageServiceParameters.
		if (getClass() != obj.getClass())
			return false;
		ImageServiceParameters other = (ImageServiceParameters) obj;
		// Compares element by element. Two nulls are equal, but null and an empty array are not.
		if (!Arrays.equals(bandIds, other.bandIds))
			return false;
		if (compressionQuality != other.compressionQuality)
			return false;
		// Enum constants are singletons, so identity comparison is sufficient and also handles
		// null.
		if (format != other.format)
			return false;
		if (interpolation != other.interpolation)
			return false;
		if (mosaicRule == null) {
			if (other.mosaicRule != null)
				return false;
		} else if (!mosaicRule.equals(other.mosaicRule))
			return false;
		if (noData != other.noData)
			return false;
		if (pixelType != other.pixelType)
			return false;
		if (renderingRule == null) {
			if (other.renderingRule != null)
				return false;
		} else if (!renderingRule.equals(other.renderingRule))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ImageServiceParameters [format=" + format + ", pixelType="
				+ pixelType + ", noData=" + noData + ", interpolation="
				+ interpolation + ", compressionQuality=" + compressionQuality
				+ ", bandIds=" + Arrays.toString(bandIds) + ", mosaicRule="
				+ mosaicRule + ", renderingRule=" + renderingRule + "]";
	}

}
