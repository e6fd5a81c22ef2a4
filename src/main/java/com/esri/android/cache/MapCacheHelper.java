package com.esri.android.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.esri.android.map.MapView;
import com.esri.core.map.Field;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.Renderer;
import com.esri.core.renderer.UniqueValueRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import java.io.File;

import org.codehaus.jackson.JsonNode;

/**
 * Common map cache helper methods.
 */
public final class MapCacheHelper {
	
	public static final String appName="ArcGIS";
	/**
	 * Stays null until the first hasCacheDir call, then holds that result for the life of the
	 * process.
	 */
	private static Boolean cacheDirUsable=null;

	/**
	 * Create a Symbol implementation for the given JsonNode.
	 * 
	 * @param obj
	 *            assumed to be a symbol JSON object with a "type" member.
	 * @return the Symbol implementation or Null if obj is not a symbol
	 * @throws Exception
	 *             if there is a parsing error.
	 */
	public static final Symbol createSymbol(JsonNode obj) throws Exception {
		// A null node or a node without "type" gives null rather than an exception.
		final JsonNode objType = obj != null ? obj.get("type") : null;
		if (objType != null) {
			final String jType = objType.getTextValue();
			
			// Type names are matched exactly and case-sensitively, and an unknown type falls
			// through to null.
			if ("esriTS".equals(jType)) {
				return new TextSymbol(obj);
			
			} else if ("esriSMS".equals(jType)) {
				return new SimpleMarkerSymbol(obj);
			
			} else if ("esriSLS".equals(jType)) {
				return new SimpleLineSymbol(obj);
			
			} else if ("esriSFS".equals(jType)) {
				return new SimpleFillSymbol(obj);
			
			} else if ("esriPMS".equals(jType)) {
				return new PictureMarkerSymbol(obj);
			}
		}
		return null;
	}

	/**
	 * Match the renderer fields with the Field objects for a layer and 
	 * fix any renderer fields that are not properly cased.
	 * @param renderer the renderer to match fields for.
	 * @param fields the fields of a layer.
	 */
    public static final void matchRendererFields(Renderer<?> renderer, Field[] fields) {
    	if (renderer != null && fields != null) {
    		if (renderer instanceof UniqueValueRenderer) {
    			final UniqueValueRenderer uvRenderer = (UniqueValueRenderer)renderer;
    			
    			for (Field f : fields) {
    				if (f != null) {
	    					final String field = f.getName();
	    					// Each layer field replaces at most one renderer field. Because of the
	    					// else-if order, Field1 wins when two renderer fields match the same
	    					// name ignoring case.
	    					if (field.equalsIgnoreCase(uvRenderer.getField1())) {
	    						uvRenderer.setField1(field);
	    					} else if (field.equalsIgnoreCase(uvRenderer.getField2())) {
	    						uvRenderer.setField2(field);
	    					} else if (field.equalsIgnoreCase(uvRenderer.getField3())) {
	    						uvRenderer.setField3(field);
	    					}
    				}
    			}
    			
    		} else if (renderer instanceof ClassBreaksRenderer) {
    			final ClassBreaksRenderer cbRenderer = (ClassBreaksRenderer)renderer;
    			
    			for (Field f : fields) {
    				if (f != null) {
    					final String field = f.getName();
    					if (field.equalsIgnoreCase(cbRenderer.getField())) {
    						cbRenderer.setField(field);
    					}
    				}
    			}
    		}
    	}
    }
	
	private static final boolean isExternalStorageWritable() {
		boolean rv = false;
	    final String state = Environment.getExternalStorageState();
	    final boolean mediaAvailable, mediaWritable;

	    // Only MEDIA_MOUNTED counts as writable. A read-only mount gives false, the same as no
	    // media.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mediaAvailable = mediaWritable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mediaAvailable = true;
	        mediaWritable = false;
	    } else {
	        mediaAvailable = mediaWritable = false;
	    }
	    rv = mediaAvailable && mediaWritable;
	    return rv;
	}

	private static boolean hasCacheDir() {
	    // The check runs once and is then cached, so later changes to storage state are not seen.
	    if (cacheDirUsable == null) {
	    	boolean rv = false;
	    	try {
		    	if (isExternalStorageWritable()) {
			        final File file = new File(Environment.getExternalStorageDirectory(),
			        		MapView.EXTERNAL_CACHE_DIR_NAME);
			        // Usable when nothing is at the path yet, or when what is there is not a plain
			        // file, such as a directory. A plain file of that name makes it unusable.
			        rv=!file.exists() || file.isFile()==false;
		    	}
		    	
	    	} catch (Throwable t) {
	    		rv = false;
	    	}
	    	cacheDirUsable = rv;
	    }
	    return cacheDirUsable!=null ? cacheDirUsable : false;
	}

	private static File getSdCardCacheDir() {
		final File folder = new File(Environment.getExternalStorageDirectory(), 
				MapView.EXTERNAL_CACHE_DIR_NAME);
		return folder;
	}
	
	/**
	 * Get the application's external cache directory, or null below API level 8
	 * or when it is not available.
	 * If the cache directory does not exist then it is created.
	 *
	 * @param context the application's context.
	 *
	 * @return  external cache directory for the application, or null.
	 * 
	 *  @see android.content.Context#getExternalCacheDir()
	 */
	public static final File getAppCacheDir(Context context) {
		File rv = null;
		// Context.getExternalCacheDir exists only from API 8 (FROYO), so older devices always get
		// null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			rv = null;
		} else {
			rv = context.getExternalCacheDir();
			// Creation is attempted, but the File is returned whether or not mkdirs succeeded.
			if (rv != null  && !rv.exists()) {
	    		rv.mkdirs();
	    	}
		}
		return rv;
	}
	
	
}
