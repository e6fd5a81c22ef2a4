package com.esri.android.map.event;

import com.esri.core.io.EsriErrorCode;
import com.esri.core.io.EsriSecurityException;

import java.io.Serializable;

/**
 * Listener notified when the status of a layer changes
 * 
 */
public interface OnStatusChangedListener extends Serializable {

	/**
	 * Exception whose message text is looked up from its int code at construction time; the code
	 * is kept for getCode().
	 */
	public static class EsriStatusException extends Exception implements
			EsriErrorCode {
		private static final long serialVersionUID = 1L;

		/**
		 * The MapView can not be initialized with given WebMap URL,
		 * one of the WebMap Layer is unsupported.
		 */
		public static final int INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER = -3001;

        /**
         * A layer can not be loaded into the map due to being an unsupported type.
         */
        public static final int INIT_FAILED_UNSUPPORTED_LAYER = -3002;
        
		/**
		 * The layer or MapView can not be initialized.
		 */
		public static final int INIT_FAILED = -1000;

		/**
		 * The ArcGISTiledMapServiceLayer can not be initialized.
		 */
		public static final int INIT_FAILED_ARCGIS_TILE_LAYER = -1001;
		/**
		 * The ArcGISDynamicMapServicelayer can not be initialized.
		 */
		public static final int INIT_FAILED_ARCGIS_DYNAMIC_LAYER = -1002;
		/**
		 * The ArcGISImageServiceLayer can not be initialized.
		 */
		public static final int INIT_FAILED_ARCGIS_IMAGE_LAYER = -1003;
		/**
		 * The ArcGISFeaturelayer can not be initialized.
		 */
		public static final int INIT_FAILED_ARCGIS_FEATURE_LAYER = -1004;
		/**
		 * The BingMapslayer can not be initialized.
		 */
		public static final int INIT_FAILED_BING_LAYER = -1005;

		/**
		 * The GraphicsLayer can not be initialized.
		 */
		public static final int INIT_FAILED_GRAPHICS_LAYER = -1006;

		/**
		 * The MapView can not initialized.
		 */
		public static final int INIT_FAILED_MAPVIEW = -2000;

		/**
		 * The base layer of the MapView can not be initialized.
		 */
		public static final int INIT_FAILED_MAPVIEW_BASE_LAYER = -2001;

		/**
		 * The MapView can not be initialized with given WebMap URL.
		 */
		public static final int INIT_FAILED_WEBMAP = -3000;

		/**
		 * The layer can not be loaded into the map due to some reason
		 * such as spatial reference conflict.
		 */
		public static final int INIT_FAILED_LAYER_LOADING = -3010;

		/**
		 * The URL passed in is bad.
		 */
		public static final int INIT_FAILED_BAD_URL = -4000;

		/**
		 * A spatial reference is invalid.
		 */
		public static final int SPATIAL_REFERENCE_INVALID = -4010;

		int code;

		public EsriStatusException(int code) {
			super(lookupMessage(code));
			this.code = code;
		}

		/**
		 * Codes with no case here, such as INIT_FAILED_BAD_URL and SPATIAL_REFERENCE_INVALID, or
		 * any unknown code, get an empty message rather than null.
		 */
		private static String lookupMessage(int code) {
			String message = "";
			switch (code) {
			case INIT_FAILED:
				message += "The layer or MapView can not be initialized.";
				break;
			case INIT_FAILED_ARCGIS_DYNAMIC_LAYER:
				message += "The ArcGISDynamicMapServicelayer can not be initialized.";
				break;
			case INIT_FAILED_ARCGIS_FEATURE_LAYER:
				message += "The ArcGISFeaturelayer can not be initialized.";
				break;
			case INIT_FAILED_ARCGIS_IMAGE_LAYER:
				message += "The ArcGISImageServiceLayer can not be initialized.";
				break;
			case INIT_FAILED_ARCGIS_TILE_LAYER:
				message += "The ArcGISTiledMapServiceLayer can not be initialized.";
				break;
			case INIT_FAILED_BING_LAYER:
				message += "The BingMapslayer can not be initialized.";
				break;
			case INIT_FAILED_GRAPHICS_LAYER:
				message += "The GraphicsLayer can not be initialized.";
				break;
			case INIT_FAILED_MAPVIEW:
				message += "The MapView can not initialized.";
				break;
			case INIT_FAILED_MAPVIEW_BASE_LAYER:
				message += "The base layer of the MapView can not be initialized.";
				break;
			case INIT_FAILED_WEBMAP:
				message += "The MapView can not be initialized with given WebMap URL.";
				break;
			case INIT_FAILED_WEBMAP_UNSUPPORTED_LAYER:
				message += "The MapView can not be initialized with given WebMap URL, one of the WebMap Layer is unsupported.";
				break;
			case INIT_FAILED_UNSUPPORTED_LAYER:
				message += "A layer can not be loaded into the map due to being an unsupported type.";
				break;
			case INIT_FAILED_LAYER_LOADING:
				message += "The layer can not be loaded into map due to the spatial reference conflict etc.";
				break;
			}
			return message;
		}

		@Override
		public int getCode() {
			return this.code;
		}

		@Override
		public String getDescription() {
			// Gives the same text as getMessage(), so it is empty for codes that lookupMessage
			// does not list.
			return getMessage();
		}

		@Override
		public String toString() {
			return "EsriStatusException [code:" + this.code + ", Message:"
					+ getMessage() + "]";
		}

	}

	/**
	 * Notifies this listener about a status change
	 * 
	 * @param source
	 *            The object on which the status change occurred
	 * @param status
	 *            constant STATUS defined in this interface
	 */
	public abstract void onStatusChanged(Object source, STATUS status);

	public enum STATUS {

		/**
		 * Initialization has completed
		 */
		INITIALIZED(0),

		/**
		 * A layer has successfully completed loading
		 */
		LAYER_LOADED(1),

		/**
		 * A layer has failed to load
		 */
		LAYER_LOADING_FAILED(2),

		/**
		 * Initialization has failed; the cause is available from getError()
		 */
		INITIALIZATION_FAILED(-1000);

		final int value;
		/**
		 * Not final: fromInt rewrites this field on the shared enum constant.
		 */
		EsriErrorCode error;

		/**
		 * Negative values map to an error object by range. Values above -10000 get an
		 * EsriStatusException, values below -10000 get an EsriSecurityException, and exactly
		 * -10000 gets null. Only INITIALIZATION_FAILED is negative, so it starts out with the
		 * INIT_FAILED (-1000) exception.
		 */
		private STATUS(int value) {
			this.value = value;
			if (value < 0) {
				if (value > -10000) {
					this.error = new EsriStatusException(value);
				} else if (value < -10000) {
					this.error = new EsriSecurityException(value);
				} else {
					this.error = null;
				}
			}
		}

		/**
		 * When an error is attached, this returns the error's code instead of the constant's own
		 * value. INITIALIZATION_FAILED can therefore report -1001 or another code after fromInt.
		 */
		public final int getValue() {
			return error != null ? error instanceof EsriStatusException ? ((EsriStatusException) error)
					.getCode() : ((EsriSecurityException) error).getCode()
					: value;
		}

		/**
		 * Returns null for values above 2. Every negative value yields the one
		 * INITIALIZATION_FAILED constant. Enum constants are singletons, so the error set here
		 * replaces the one seen by every other holder of that constant.
		 */
		public static STATUS fromInt(int value) {
			STATUS status = null;
			switch (value) {
			case 0:
				status = STATUS.INITIALIZED;
				break;
			case 1:
				status = STATUS.LAYER_LOADED;
				break;
			case 2:
				status = STATUS.LAYER_LOADING_FAILED;
				break;
			default:
				if (value < 0) {
					status = STATUS.INITIALIZATION_FAILED;
					if (value > -10000) {
						status.error = new EsriStatusException(value);
					} else if (value < -10000) {
						status.error = new EsriSecurityException(value);
					} else {
						status.error = null;
					}
				}
			}
			return status;
		}

		public final EsriErrorCode getError() {
			return this.error;
		}
	}

}
