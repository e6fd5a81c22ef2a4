/*
 * Layer base whose brightness, contrast, gamma and tile cache live in a native layer object
 * reached through nativeHandle. Every accessor checks the handle first: while it is 0, setters and
 * clearTiles do nothing and getters return NaN.
 */
package com.esri.android.map;

public abstract class TiledLayer extends Layer
{
  public TiledLayer(String url, boolean tiled)
  {
    super(tiled);
    setUrl(url);
  }
  
  public float getBrightness() {
    // 0.0F / 0.0F is NaN, which is the result when no native layer exists (handle 0).
    return this.nativeHandle != 0L ? nativeGetBrightness(this.nativeHandle) : (0.0F / 0.0F);
  }
  
  public void setBrightness(float b)
  {
    if (this.nativeHandle != 0L)
      nativeSetBrightness(this.nativeHandle, b); 
  }
  
  native float nativeGetBrightness(long paramLong); 
  native void nativeSetBrightness(long paramLong, float paramFloat);
  public float getContrast() { return this.nativeHandle != 0L ? nativeGetContrast(this.nativeHandle) : (0.0F / 0.0F);
  }
  
  public void setContrast(float c) {
    if (this.nativeHandle != 0L)
      nativeSetContrast(this.nativeHandle, c); 
  }
  
  native float nativeGetContrast(long paramLong); 
  native void nativeSetContrast(long paramLong, float paramFloat);
  
  public float getGamma() { return this.nativeHandle != 0L ? nativeGetGamma(this.nativeHandle) : (0.0F / 0.0F);
  }
  
  public void setGamma(float g) {
    if (this.nativeHandle != 0L)
      nativeSetGamma(this.nativeHandle, g);  }
  
  native float nativeGetGamma(long paramLong); 
  native void nativeSetGamma(long paramLong, float paramFloat);
  
  public void clearTiles() { if (this.nativeHandle != 0L)
      clearTiles(this.nativeHandle);  }
  
  native void clearTiles(long paramLong); 
  /**
   * The level is computed natively from the map surface's current resolution; -1 means there is no
   * native layer or no map surface.
   */
  public int getCurrentLevel() { return (this.nativeHandle == 0L) || (this.mapSurface == null) ? -1 : nativeComputeLOD(this.nativeHandle, this.mapSurface.getResolution()); }
  
  native int nativeComputeLOD(long paramLong, double paramDouble);
}
