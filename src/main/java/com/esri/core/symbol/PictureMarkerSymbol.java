/*
 * Wraps an image as a point symbol and keeps its drawn size in step with it. The image comes from
 * a Drawable, from a URL read with URL.openStream, or from JSON holding Base64 image bytes or a
 * URL. Each path ends in initBounds, which fills any zero size from the image. The drawable is
 * transient for Java serialization, but toJson writes it as PNG data.
 */
package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Base64InputStream;

import com.esri.core.internal.util.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Marker symbol that draws an image.
 */
public class PictureMarkerSymbol extends MarkerSymbol {
	private static final long serialVersionUID = 1L;
	String url = null;
	/**
	 * Half of the drawn size in pixels; zero means not yet known, and initBounds then takes it
	 * from the image.
	 */
	float halfWidth = 0f;
	float halfHeight = 0f;
	transient Drawable drawable = null;
	public static final String TYPE = "esriPMS";
	
	/**
	 * 
	 * @param drawable
	 *            The image drawable object.
	 */
	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
		initBounds();
	}

	/**
	 * 
	 * @param url
	 *            URL of the image.
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public PictureMarkerSymbol(String url) throws MalformedURLException, IOException {
		this.url = url;
		loadUrl(url);
	}

	public PictureMarkerSymbol(JsonNode node) throws Exception {
		super(node);

		// Halves come from the sizes the MarkerSymbol constructor read, so a JSON width or height
		// wins over the image's own size; a width of 20 gives a half of 10.
		this.halfWidth = this.width / 2;
		this.halfHeight = this.height / 2;

		this.url = JsonUtils.getStringField(node, "url");

		byte[] encImageD = JsonUtils.getBytesField(node, "imageData");
		if (encImageD != null) {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(encImageD);
			Base64InputStream base64Stream = new Base64InputStream(byteStream, Base64.DEFAULT);
			// The bytes are Base64-decoded as the drawable reads them; the url, or a name built
			// from System.nanoTime, is only the source name.
			this.drawable = Drawable.createFromStream(base64Stream, (this.url == null) ? "PMS" + System.nanoTime() : this.url);
			initBounds();

			byteStream.close();
		}
		// The URL is used only when the embedded data gave no drawable, and only for http or
		// https; any other scheme ends the constructor with MalformedURLException.
		if (this.url != null && this.drawable == null) {
			try {
				String protocol = new URL(this.url).getProtocol();
				if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
					throw new MalformedURLException("Unsupported protocol: " + protocol);
				}
				loadUrl(this.url);
			} catch (MalformedURLException e) {
				if (drawable == null) {
					throw e;
				}
			}
		}
	}


	/**
	 * Integer division truncates odd sizes: a 41 by 30 image with no sizes set gives halves 20 and
	 * 15, width 40 and height 30. A half still at zero or below takes the other half's value.
	 */
	private void initBounds() {
		if (drawable != null) {			
			if (halfWidth == 0) {
				halfWidth = drawable.getIntrinsicWidth() / 2;
			}
			if (halfHeight == 0f) {
				halfHeight = drawable.getIntrinsicHeight() / 2;
			}
			halfWidth = (halfWidth > 0f) ? halfWidth : halfHeight;
			halfHeight = (halfHeight > 0f) ? halfHeight : halfWidth;
			if (width == 0) {
				this.setWidth(halfWidth * 2);
			}
			
			if (height == 0) {
				this.setHeight(halfHeight * 2);
			}
			// Bounds already set on the drawable are kept; only the empty default rectangle is
			// replaced.
			if (drawable.getBounds().equals((new Rect(0, 0, 0, 0)))) {
				drawable.setBounds(0, 0, (int) width, (int) height);
			}
		}
	}

	/**
	 * A null url does nothing; the stream is closed even when decoding throws, and initBounds runs
	 * only after a successful read.
	 */
	private void loadUrl(String url) throws MalformedURLException, IOException {
		if (url != null) {
			URL mUrl = new URL(url);
			InputStream in = mUrl.openStream();
			try {
				drawable = Drawable.createFromStream(in, mUrl.getFile());
			} finally {
				in.close();
			}
			initBounds();
		}
	}

	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Float.floatToIntBits(halfHeight);
		result = prime * result + Float.floatToIntBits(halfWidth);
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PictureMarkerSymbol other = (PictureMarkerSymbol) obj;
		if (Float.floatToIntBits(halfHeight) != Float.floatToIntBits(other.halfHeight))
			return false;
		if (Float.floatToIntBits(halfWidth) != Float.floatToIntBits(other.halfWidth))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	@Override
	public String toJson() throws Exception {
		StringWriter stringWriter = new StringWriter();
		JsonGenerator jsonGenerator = JsonUtils.createJsonGeneratorForWriter(stringWriter);

		jsonGenerator.writeStartObject();

		JsonUtils.writeStringField(jsonGenerator, "type", TYPE);
		super.writeFields(jsonGenerator);
		if (this.url != null) {
			JsonUtils.writeStringField(jsonGenerator, "url", url);
		}
		if (drawable != null) {
			BitmapDrawable bitmapDrawable = null;
			if (drawable instanceof BitmapDrawable) {
				bitmapDrawable = (BitmapDrawable) drawable;

			} else if (drawable != null) {
				// A drawable that is not a BitmapDrawable is drawn onto a new bitmap of getWidth
				// by getHeight, truncated to whole pixels, so both must be at least one.
				Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.draw(canvas);
				bitmapDrawable = new BitmapDrawable(bitmap);
			}

			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
					outputStream.flush();
					JsonUtils.writeBytesField(jsonGenerator, "imageData", outputStream.toByteArray());
					JsonUtils.writeStringField(jsonGenerator, "contentType", "image/png");
					outputStream.close();
				}
			}
		}
		jsonGenerator.writeEndObject();

		// Closing the generator flushes its buffer into the StringWriter, so the string is
		// complete only after this call.
		jsonGenerator.close();
		return stringWriter.toString();
	}
	private final BitmapDrawable createBitmapDrawable() {
		final BitmapDrawable bitmapDrawable;
		if (drawable != null) {
			Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.draw(canvas);
			bitmapDrawable = new BitmapDrawable(bitmap);
		} else {
			bitmapDrawable = null;
		}

		return bitmapDrawable;
	}

	private static void writeImageData(JsonGenerator jsonGenerator, BitmapDrawable bitdraw) throws IOException, Exception {
		if (bitdraw != null) {
			Bitmap bitmap = bitdraw.getBitmap();
			if (bitmap != null) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
				outputStream.flush();
				JsonUtils.writeBytesField(jsonGenerator, "imageData", outputStream.toByteArray());
				JsonUtils.writeStringField(jsonGenerator, "contentType", "image/png");

				outputStream.close();
			}
		}
	}

	@Override
	public Symbol copy() throws Exception {
		PictureMarkerSymbol copy;
		// With a url the copy loads the image again and may throw IOException; without one it
		// shares this Drawable object. The sizes are then set from this symbol, so they match it
		// even if the reloaded image differs.
		if (url == null) {
			copy = new PictureMarkerSymbol(getDrawable());
		} else {
			copy = new PictureMarkerSymbol(url);
		}
		
		copy.offsetX = this.offsetX;
		copy.offsetY = this.offsetY;
		copy.angle = this.angle;
		copy.height = this.height;
		copy.width = this.width;
		copy.halfHeight = this.halfHeight;
		copy.halfWidth = this.halfWidth;
        return copy;
    }

}
