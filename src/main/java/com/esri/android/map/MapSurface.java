/*
 * Wraps a native map engine in a GL surface view: the constructor creates a native map through
 * nativeMapCreate and keeps its handle in mapHandle. Each navigation, layer, extent and projection
 * method forwards to a native call only while that handle is nonzero, and most also wait until
 * initState shows the spatial reference is known. Rendering runs on the GL thread through
 * onSurfaceChanged and onDrawFrame. After renderToBitmap requests a capture through the shared
 * RenderState, onDrawFrame draws into a bitmap that other threads copy under its lock. The EGL
 * context factory ties the native map's lifetime to the surface: creating a context calls unPause,
 * which rebuilds a recycled native map, and destroying one calls recycle, which pauses and
 * releases native resources and empties the layer list.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.symbol.Symbol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 *  The MapSurface contains the logic for how to render the map on Android
 *
 */
public class MapSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

  static {
    // Optional native libraries are loaded one by one and a missing one is skipped, so the
    // required load below is still reached.
    for (String lib : new String[]{"Geometry", "SQLite", "Skia", "Tess", "Xml"}) {
      try{
        System.loadLibrary(lib);
      } catch(UnsatisfiedLinkError e){
        //ignore
      }
    }
    // Unlike the loop above, a failure here is not caught, so the UnsatisfiedLinkError escapes the
    // static initializer and the class cannot be initialized.
    System.loadLibrary("GLMapCore");
  }

  /**
   * Used only as the attribute key in the context attribute list built by ContextFactory, where it
   * is paired with the value 2.
   */
  private final static int CONTEXT_CLIENT_VERSION = 0x3098;
  /**
   * Java-side mirror of the native layer stack, kept in the same order as the indexes passed to
   * nativeMapAddLayer; the synchronized wrapper guards single calls such as add, get and clear.
   */
  final List<Layer> layers = Collections.synchronizedList(new ArrayList<Layer>());
  /**
   * Set by recycle so that its teardown runs once; unPause clears it again after it has created a
   * new native map.
   */
  final AtomicBoolean recycled = new AtomicBoolean(false);
  /**
   * Holds 0 until the spatial reference is known and 1 after that; recycle resets it to 0, which
   * turns every method guarded by isInitialized into a no-op.
   */
  final AtomicInteger initState = new AtomicInteger(0);
  /**
   * Overwritten in the constructor by the geometric mean of the display's x and y densities, and
   * passed to every nativeMapCreate call.
   */
  private float screenDpi = 120;
  final transient Handler handler;
  /**
   * Held weakly so this surface does not keep the load task alive; recycle cancels the task if it
   * is still reachable.
   */
  WeakReference<MapView.WebMapLoadTask> pendingTask;
  final RenderState renderState;
  SpatialReference spatialReference = null;

  /**
   * Holds -1 after a pause, 1 after unPause, and 0 after setPaused(false, ...) from state 1; the
   * atomic swaps make each native pause or unpause fire only on a change of state.
   */
  final AtomicInteger pauseState = new AtomicInteger(0);

  /**
   * A value of 0 means no native map exists, whether in edit mode or after recycle; methods check
   * it before native calls, and volatile makes a change on one thread visible to the GL thread.
   */
  volatile long mapHandle = 0;

  public MapSurface(Context context, Handler messageHandler){
    super(context);
    this.handler = messageHandler;
    this.renderState = new RenderState();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    // Geometric mean of the two densities; for example, xdpi 320 and ydpi 480 give sqrt(153600),
    // about 391.9.
    screenDpi = (float) Math.sqrt(outMetrics.xdpi * outMetrics.ydpi);
    String deviceInfo = "device dpi:" + outMetrics.xdpi + ",ydpi:" + outMetrics.ydpi + "API: " + Build.VERSION.SDK_INT;

    // Turns on GLSurfaceView's GL error checking and call logging for the GL thread.
    this.setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);

    // In a layout editor preview, no EGL setup or native map is made, so mapHandle stays 0 and
    // every map operation does nothing.
    if (!isInEditMode()) {
      // Use our own custom egl context factory
      setEGLContextFactory(new ContextFactory());

      // We need to choose an EGLConfig that matches the format of
      // our surface exactly. This is going to be done in our
      // custom config chooser.
      setEGLConfigChooser(new Rgb565ConfigChooser());

      // Set the renderer responsible for frame rendering
      this.setRenderer(this);

      // Render the view only when there is a change in GLView
      this.setRenderMode(RENDERMODE_WHEN_DIRTY);

      // Create the JNI side
      this.mapHandle = nativeMapCreate(MapView.EXTERNAL_RESOURCES_DIR, 100, 100, screenDpi, Build.VERSION.SDK_INT);

    }
  }

  /**
   * Performs the same EGL, renderer and native map setup as the constructor, and is likewise
   * skipped in edit mode.
   */
  private void initRenderer(){
    if (!isInEditMode()) {
      // Use our own custom egl context factory
      setEGLContextFactory(new ContextFactory());

      // We need to choose an EGLConfig that matches the format of
      // our surface exactly. This is going to be done in our
      // custom config chooser.
      setEGLConfigChooser(new Rgb565ConfigChooser());

      // Set the renderer responsible for frame rendering
      this.setRenderer(this);

      // Render the view only when there is a change in GLView
      this.setRenderMode(RENDERMODE_WHEN_DIRTY);

      // The native map starts at 100 by 100 pixels; onSurfaceChanged later passes the real surface
      // size through nativeMapSetup.
      this.mapHandle = nativeMapCreate(MapView.EXTERNAL_RESOURCES_DIR, 100, 100, screenDpi, Build.VERSION.SDK_INT);

    }
  }


  /**
   * Runs recycle when the object is collected; after an earlier explicit recycle, the recycled
   * flag reduces this call to resetting initState.
   */
  protected void finalize() {
    this.recycle();
  }

  public void recycle(){
    // Reset even on a repeated call, so a recycled surface always reports itself as uninitialized.
    this.initState.set(0);
    // Don't recycle more than once
    if(recycled.compareAndSet(false, true)) {
      // Get the reference of the mapHandle
      long nativeRef = this.mapHandle;
      // Zeroing the field first makes concurrent callers see no map and skip their native calls,
      // while teardown continues with the saved nativeRef.
      this.mapHandle = 0;

      if(pendingTask != null){
        try{
          MapView.WebMapLoadTask task = pendingTask.get();
          if (task != null) {
            task.cancel(true);
          }
          this.pendingTask = null;
        } catch (NullPointerException e) {
          //ignore
        }
      }

      ThreadPools.shutdown();
      // pause the render engine
      try {
        // mapHandle is already 0 here, so the saved nativeRef must be passed, or setPaused would
        // skip the native pause.
        setPaused(true, nativeRef);
      } catch (Exception e) {
        Log.w("ArcGIS", "Can not release the context.", e);
      }

      // clean up the layers
      try {
        // Each layer recycles itself before the list is emptied; the finally block clears the list
        // even when one recycle throws and ends the loop.
        for(Layer layer: this.layers){
          layer.recycle();
        }
      } catch (Exception e) {
        Log.w("ArcGIS", "Can not release layers.", e);
      } finally {
        this.layers.clear();
      }
      // Pointer has to be non-null
      if(nativeRef != 0){
        // The release comes last, after the pause call that still needed the handle.
        nativeMapRelease(nativeRef);
      }
    }
  }

  /**
   * Invoked when the map's SR is determined. Sends out a status message and
   * marks the map as initialized.
   */
  private void spatialReferenceInitialized() {
    // getAndSet sends the INITIALIZED status only on the first move to 1; later calls skip the
    // message but still fill the spatial reference.
    if (this.initState.getAndSet(1) != 1) {
      // Post status change message
      OnStatusChangedListener.STATUS status = OnStatusChangedListener.STATUS.INITIALIZED;

      Message msg = handler.obtainMessage();
      Bundle bundle = new Bundle();
      bundle.putInt("status", status.getValue());
      msg.setData(bundle);
      handler.sendMessage(msg);
    }
    // Fills the cached spatialReference field now that isInitialized returns true; the return
    // value is not needed here.
    getSpatialReference();
  }

  /**
   * Returns true if the spatial reference of the map has been set.
   */
  final boolean isInitialized() {
    // Works as an atomic read: compareAndSet(1, 1) leaves the value unchanged and succeeds exactly
    // when the state is 1.
    return this.initState.compareAndSet(1, 1);
  }

  final void pan(float dX, float dY) {
    // Pan the map
    if (this.mapHandle != 0 && isInitialized()) {
      this.nativeMapPan(this.mapHandle, dX, dY);
    }
  }

  final void setScale(double scale) {
    // Set the scale
    if (this.mapHandle != 0 && isInitialized()) {
      this.nativeMapSetScale(this.mapHandle, scale);
    }
  }

  final double getScale() {
    // NaN signals that there is no map or no spatial reference yet; callers must use Double.isNaN,
    // because NaN never equals itself.
    double s = Double.NaN;
    // Get the scale
    if (this.mapHandle != 0 && isInitialized()) {
      s = this.nativeMapGetScale(this.mapHandle);
    }
    return s;
  }

  /**
   * Animates a zoom from factor 1 to startScale over the fling duration, applying on each frame
   * only the change since the previous frame.
   */
  final class ZoomAnimation extends Animation {

    /**
     * lastFactor starts as NaN so that the first frame applies its full scale rather than a ratio.
     */
    private float startScale, pivotX, pivotY, lastFactor = Float.NaN;

    public ZoomAnimation(float scale, float pivotX, float pivotY, AnimationListener animationListener) {
      this.startScale = scale;
      this.pivotX = pivotX;
      this.pivotY = pivotY;

      this.setDuration(MapView.FLING_DURATION_MS);
      this.setFillEnabled(false);

      if (animationListener != null) {
        this.setAnimationListener(animationListener);
      }
    }

    @Override
    protected final void applyTransformation(float interpolatedTime,
        Transformation t) {

      // Linear interpolation from 1 at time 0 to startScale at time 1; for example, startScale 2
      // at time 0.25 gives 1.25.
      float scale = (this.startScale - 1) * interpolatedTime + 1;
      if (scale > 0) { // Only zoom by positive factors
        // Dividing by the last scale makes the applied factors multiply to the current scale: with
        // startScale 2, frames at 0.25 and 0.5 apply 1.25 and then 1.5 / 1.25 = 1.2, a total of
        // 1.5.
        double factor = Float.isNaN(lastFactor) ? scale : scale / lastFactor;
        zoomByFactor(factor, this.pivotX, this.pivotY);
      }
      lastFactor = scale;
    }
  }

  /**
   * Clamps the pivot to the screen rectangle of the maximum extent so the zoom centre stays over
   * the map, then starts a ZoomAnimation on this view.
   */
  final void animateZoom(double zoomFactor, float pivotX, float pivotY, Animation.AnimationListener animationListener){
    if (this.mapHandle != 0 && isInitialized()) {
      Envelope maxExt = this.getMaxExtent();
      if (maxExt != null && !maxExt.isEmpty()) {
        Point lowerLeft = maxExt.getLowerLeft();
        Point upperRight = maxExt.getUpperRight();
        Point llScreen = toScreenPoint(lowerLeft);
        Point urScreen = toScreenPoint(upperRight);
        if (llScreen != null && urScreen != null && !llScreen.isEmpty() && !urScreen.isEmpty()) {
          // X is clamped between the lower-left and upper-right screen x; for example, pivot 900
          // with bounds 100 and 800 becomes 800.
          pivotX = Math.min(Math.max(pivotX, (float) llScreen.getX()), (float) urScreen.getX());
          // Screen y grows downward, so the lower-left corner has the larger y; taking the min
          // with its y and then the max with the upper-right y keeps the pivot between the two.
          pivotY = Math.max(Math.min(pivotY, (float) llScreen.getY()), (float) urScreen.getY());
        }
      }
      this.startAnimation(new ZoomAnimation((float) zoomFactor, pivotX, pivotY, animationListener));
    }
  }

  public void zoomByFactor(double factor) {
    // This effectively changes the scale of the map view
    if (this.mapHandle != 0 && isInitialized()) {
      this.nativeMapZoom(this.mapHandle, factor);
    }
  }

  /**
   * ZoomAnimation calls this once per frame with the incremental factor; it does nothing until the
   * map is initialized.
   */
  public void zoomByFactor(double factor, float centerX, float centerY) {
    // This effectively changes the scale of the map view
    if (this.mapHandle != 0 && isInitialized()) {
      this.nativeMapZoomAt(this.mapHandle, factor, centerX, centerY);
    }
  }

  /**
   * Logs each pending error in hex until eglGetError returns EGL_SUCCESS.
   */
  final static void checkEglError(String prompt, EGL10 egl) {
    int error;
    while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
      Log.e("ArcGIS", String.format("%s: EGL error: 0x%x", prompt, error));
    }
  }

  /**
   * Picks, from the configs the display offers for configSpec, one with exactly 5 red, 6 green and
   * 5 blue bits and no alpha.
   */
  private static final class Rgb565ConfigChooser implements EGLConfigChooser {
    private static int es2RenderableBit = 0x0004;

    /**
     * Minimum sizes of 4 bits per channel plus the renderable-type bit; eglChooseConfig returns
     * configs that meet at least these, and findMatchingConfig then narrows them to the exact
     * sizes.
     */
    private static int[] configSpec = { EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_RENDERABLE_TYPE, es2RenderableBit, EGL10.EGL_NONE };

    /**
     * Shared output slot for eglGetConfigAttrib, overwritten by each query.
     */
    private int[] attribValue = new int[1];

    int redSize = 5;
    int greenSize = 6;
    int blueSize = 5;
    int alphaSize = 0;
    int depthSize = 0;
    int stencilSize = 0;

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
      int[] num_config = new int[1];
      // The first call passes a null array only to learn how many configs match; the second call
      // fills an array of that size.
      egl.eglChooseConfig(display, configSpec, null, 0, num_config);

      int numConfigs = num_config[0];

      if (numConfigs <= 0) {
        throw new IllegalArgumentException("No configs match configSpec");
      }

      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
      return findMatchingConfig(egl, display, configs);
    }

    private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,
        EGLConfig[] configs) {
      for (EGLConfig config : configs) {
        int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
        int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
        if ((d >= 0) && (s >= 0)) {
          int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
          int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
          int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
          int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
          // Returns the first config, in the order EGL listed them, whose colour sizes match
          // exactly; null comes back when none do.
          if ((r == redSize) && (g == greenSize) && (b == blueSize)
              && (a == alphaSize)) {
            return config;
          }
        }
      }
      return null;
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
        EGLConfig config, int attribute) {
      // A failed query reads as 0 instead of throwing.
      return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0]
          : 0;
    }

  }

  /**
   * Creates contexts with the client version attribute set to 2 and binds the native map's
   * lifetime to those contexts.
   */
  final class ContextFactory implements EGLContextFactory {

    @Override
    public final EGLContext createContext(EGL10 egl, EGLDisplay display,
        EGLConfig config) {
      checkEglError("Before eglCreateContext", egl);
      // The attribute list pairs CONTEXT_CLIENT_VERSION with 2 and ends with EGL_NONE, as EGL
      // requires.
      int[] attrib_list = { CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
      EGLContext context = egl.eglCreateContext(display, config,
          EGL10.EGL_NO_CONTEXT, attrib_list);
      checkEglError("After eglCreateContext", egl);

      // unpause the render thread unPause
      unPause();

      // unPause has already run at this point, so a recycled native map is recreated before
      // rendering starts on this context.
      return context;
    }

    @Override
    public final void destroyContext(EGL10 egl, EGLDisplay display,
        EGLContext context) {
      // Recycle runs before the EGL context is destroyed, so the native pause and release happen
      // while the context still exists; the next createContext rebuilds the map through unPause.
      recycle();
      egl.eglDestroyContext(display, context);
    }
  }

  /**
   * Uses the current mapHandle, so after recycle this does nothing.
   */
  public void pause(boolean pause) {
    setPaused(pause, mapHandle);
  }

  /**
   * Synchronized together with unPause, so that pause transitions and map recreation do not
   * interleave.
   */
  private synchronized void setPaused(boolean pause, long nativeHandle) {
    if (nativeHandle != 0) {
      if (pause){
        if (this.pauseState.getAndSet(-1) != -1) {
          nativeMapPause(nativeHandle, true);
        }
      } else {
        // Only a running state of 1 moves to 0 here; from -1 or 0 nothing happens, so after a
        // pause only unPause resumes the native engine.
        if (this.pauseState.compareAndSet(1, 0)) {
          nativeMapPause(nativeHandle, false);
        }
      }
    }
  }

  /**
   * Recreates the native map at the view's current size when recycle has zeroed the handle, then
   * resumes the native engine.
   */
  public synchronized void unPause() {

    //check to see if our handle has been recycled and re-initialize the handle
    if (this.mapHandle == 0) {
      // Allocate native data and set the map handle
      this.mapHandle = this.nativeMapCreate(MapView.EXTERNAL_RESOURCES_DIR, getWidth(), getHeight(), this.screenDpi, Build.VERSION.SDK_INT);
      if (this.mapHandle != 0) {
        // Clearing the flag lets a later recycle release this new map.
        this.recycled.set(false);
      }
    }

    //at this point if we have a map handle we can unpause
    if (this.mapHandle != 0) {
      // getAndSet(1) makes repeated calls resume the native engine only once.
      if (pauseState.getAndSet(1) != 1) {
        nativeMapUnPause(mapHandle);
      }
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    //do nothing
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    String info = "--->SurfaceChanged:"+width+","+height;

    if (this.mapHandle != 0) {
      // Passes the real surface size to the native map, which was created at 100 by 100 or at the
      // view size in unPause.
      this.nativeMapSetup(this.mapHandle, width, height);
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    //called by the renderer on the GL thread
    if (this.mapHandle != 0) {
      // UNSET and RENDERING both call nativeMapRender; CAPTURING instead draws into a bitmap
      // through nativeMapRenderToFile.
      switch (this.renderState.renderMode) {
        case RenderState.UNSET:
        case RenderState.RENDERING:{
          this.nativeMapRender(this.mapHandle);
          break;
        }
        case RenderState.CAPTURING: {
          // A capture with zero width or height does nothing and leaves any earlier bitmap in
          // place.
          if (this.renderState.width > 0 && this.renderState.height > 0) {
            // The lock is held while the bitmap is drawn or replaced, so getBitmap never copies a
            // bitmap that is being swapped or recycled.
            synchronized (this.renderState) {
              // The stored bitmap is reused only when its size matches the request; otherwise a
              // new ARGB_8888 bitmap is drawn and the old one is recycled.
              if (this.renderState.bitmap != null && this.renderState.width == this.renderState.bitmap.getWidth() &&
                  this.renderState.height == this.renderState.bitmap.getHeight()) {
                nativeMapRenderToFile(this.mapHandle, this.renderState.anchorX, this.renderState.anchorY, this.renderState.bitmap);
              } else {
                Bitmap bitmap = Bitmap.createBitmap(this.renderState.width, this.renderState.height, Bitmap.Config.ARGB_8888);
                nativeMapRenderToFile(this.mapHandle, this.renderState.anchorX, this.renderState.anchorY, bitmap);
                try {
                  if (this.renderState.bitmap != null && !this.renderState.bitmap.isRecycled()) {
                    this.renderState.bitmap.recycle();
                  }
                } catch (Exception e) {
                  //kill any exceptions when recycling
                }
                // Assigned after drawing, so getBitmap sees either the previous bitmap or the
                // finished new one.
                this.renderState.bitmap = bitmap;
              }
            }
          }
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * Sends the status value under the "status" key, in the same message form that
   * spatialReferenceInitialized builds.
   */
  private void postStatus(OnStatusChangedListener.STATUS status) {
    Message msg = this.handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("status", status.getValue());
    msg.setData(bundle);
    this.handler.sendMessage(msg);
  }

  /**
   * Unlike most operations here, adding a layer does not require isInitialized, only live map and
   * layer handles.
   */
  final void addLayer(Layer layer, int index) {
    // Add a new layer to the map
    if (this.mapHandle != 0 && layer.nativeHandle != 0) {
      // Pass the layer to the native map instance
      int layerCount = this.nativeMapAddLayer(this.mapHandle, layer.nativeHandle, index);
      String tag = "surface.addLayer ->" + layer.getUrl();
      // The native call returns the new layer count; a negative value means the native map refused
      // the layer, and nothing is recorded on the Java side.
      if (layerCount < 0) {
        throw new RuntimeException("Failed to add the layer: " + layer);
      } else {
        // Register the status handler
        layer.loadStatusHandler = this.handler;

        // Set the parent to be self
        layer.mapSurface = this;

        // Keep the reference in our layers array
        if (index < 0) {
          // A negative index appends; any other index inserts at that position and shifts later
          // layers, matching the index given to the native map.
          this.layers.add(layer);
        } else {
          this.layers.add(index, layer);
        }
      }
    } else {
      Log.e("ArcGIS", "The map or layer has been destroyed or recycled.");
    }
  }

  public void removeLayer(int index) {
    if (this.mapHandle != 0 && isInitialized()) {
      // Get the layer out
      Layer layer = this.layers.get(index);
      if (layer != null) {
        // Remove the layer from the native map instance
        this.nativeMapRemoveLayerAtIndex(this.mapHandle, layer.nativeHandle, index);

        // Remove the layer from our array
        layer.loadStatusHandler = null;
        // Clearing the back-references detaches the layer from this surface's handler and from
        // this parent.
        layer.mapSurface = null;
        this.layers.remove(index);
      }
    }
  }

  /**
   * Stays NaN until the map is initialized; setExtent checks for that before using the value.
   */
  public double getResolution() {
    double resolution = Double.NaN;
    if (this.mapHandle != 0 && this.isInitialized()) {
      resolution = this.nativeMapGetResolution(this.mapHandle);
    }

    return resolution;
  }

  final Point getMapAnchor() {
    Point anchor = null;
    // Get the anchor coordinates in map coordinates
    if (this.mapHandle != 0 && isInitialized()) {

      double[] resultArray = nativeMapGetMapAnchor(this.mapHandle);
      // Only a two-value result becomes a point; any other result yields null.
      if (resultArray != null && resultArray.length == 2) {
        anchor = new Point(resultArray[0], resultArray[1]);
      }
    }
    return anchor;
  }

  final void setMapAnchor(Point anchor) {
    // Set the anchor coordinates in map coordinates
    if (this.mapHandle != 0 && anchor != null && !anchor.isEmpty()) {
      // Unlike getMapAnchor, this needs only a live handle and a non-empty point, not
      // isInitialized.
      this.nativeMapSetMapAnchor(this.mapHandle, anchor.getX(), anchor.getY());
    }
  }

  final Envelope getMaxExtent() {
    // Get the fully extended map
    if (this.mapHandle != 0) {
      double[] extArray = this.nativeMapGetMaxExtent(this.mapHandle);
      if (extArray != null && extArray.length == 4) {
        // The four values are passed to the Envelope constructor as xmin, ymin, xmax and ymax.
        return new Envelope(extArray[0], extArray[1], extArray[2], extArray[3]);
      }
    }
    return null;
  }

  final void setBackgroundColors(int startColor, int endColor, float startX, float endY){
    if(this.mapHandle != 0) {
      // Each colour is split into an RGBA array; for example, 0x80FF0000 gives {255, 0, 0, 128}.
      int[] start = new int[]{Color.red(startColor), Color.green(startColor),Color.blue(startColor), Color.alpha(startColor)};
      int[] end = new int[]{Color.red(endColor), Color.green(endColor),Color.blue(endColor), Color.alpha(endColor)};
      this.nativeSetBackground(mapHandle, start, end, startX, endY);
    }
  }

  final boolean setSpatialReference(SpatialReference spatialReference, Envelope mapExtent){
    if(this.mapHandle != 0) {
       // Sends both the numeric id and the text form of the reference together with the extent
       // corners; returns false without a native call when no map exists.
       return this.nativeSetSpatialReference(this.mapHandle, spatialReference.getID(), spatialReference.getText(), mapExtent.getXMin(), mapExtent.getYMin(), mapExtent.getXMax(), mapExtent.getYMax() );
    }
    return false;
  }

  final void setMapAnchorAndResolution(Point anchor, double resolution) {
    // Both values are set only once the map is initialized; setResolution below needs only the
    // handle.
    if (this.mapHandle != 0 && isInitialized()) {
      this.nativeMapSetMapAnchor(this.mapHandle, anchor.getX(), anchor.getY());
      this.nativeMapSetResolution(this.mapHandle, resolution);
    }
  }

  final void setResolution(double resolution) {
    if (this.mapHandle != 0) {
      this.nativeMapSetResolution(this.mapHandle, resolution);
    }
  }

  /**
   * Sets the extent of the map to the given geometry. Depending on the geometry
   * type, this method will set different initial extent. If the input geometry
   * is a point, the geometry will be centered in the map view with the current
   * resolution. If the input geometry is an envelope, multipath or multipoint,
   * the map will zoom to an envelope that contains the geometry and
   * centered. Make sure that the spatial reference of the input geometry is the
   * same as the spatial reference of the map.
   *
   * @param geom, The input geometry whose shape will be used to find the map
   *              extent.
   * @param paddingInPixel, The padding in screen pixels around the map view.
   */
  public void setExtent(Geometry geom, int paddingInPixel) {
    // A null or empty geometry, or a missing map, changes nothing.
    if (geom != null && !geom.isEmpty() && this.mapHandle != 0) {
      // Before initialization there are no screen projections, so the geometry's envelope goes
      // straight to the native extent; an envelope with zero width or height, such as one from a
      // single point, is skipped.
      if (!isInitialized()) { // Not initialized
        Envelope oldExtent = new Envelope();
        geom.queryEnvelope(oldExtent);

        if (oldExtent != null && !oldExtent.isEmpty() &&
            oldExtent.getWidth() > 0 && oldExtent.getHeight() > 0) {
          this.nativeMapSetExtent(this.mapHandle, oldExtent.getXMin(),
              oldExtent.getYMin(), oldExtent.getXMax(),
              oldExtent.getYMax());
        }
      } else { // Initialized case

        boolean updateExtent = true;
        double newResolution = getResolution(), minX = 0, minY = 0, maxX = 0, maxY = 0, w, h, r1, r2;
        int n = 0, index = 0;
        Point[] geomPts = null;
        Point minPt, maxPt, centerPt, centerMapPt, curPt;
        if (geom instanceof Envelope) {
          Envelope oldExtent = (Envelope) geom;
          geomPts = new Point[]{oldExtent.getUpperLeft(),
            oldExtent.getUpperRight(), oldExtent.getLowerLeft(),
              oldExtent.getLowerRight()};
        } else if (geom instanceof MultiPath) {
          MultiPath multiPath = (MultiPath) geom;
          n = multiPath.getPointCount();
          geomPts = new Point[n];
          for (index = 0; index < n; index++) {
            geomPts[index] = multiPath.getPoint(index);
          }
        } else if (geom instanceof MultiPoint) {
          MultiPoint multiPoint = (MultiPoint) geom;
          n = multiPoint.getPointCount();
          geomPts = new Point[n];
          for (index = 0; index < n; index++) {
            geomPts[index] = multiPoint.getPoint(index);
          }
        } else if (geom instanceof Point) {
          // A point keeps the current resolution and only moves the anchor to itself.
          setMapAnchor((Point) geom);
          updateExtent = false;
        }

        if (updateExtent) {
          // At least two points and a positive, non-NaN resolution are needed to size the new
          // view.
          if (geomPts == null || geomPts.length <= 1 || Double.isNaN(newResolution) || newResolution <= 0) {
            return;
          }

          // Convert the map coordinates to screen coordinates
          minPt = toScreenPoint((Point) geomPts[0].copy());
          if (minPt == null || minPt.isEmpty()) {
            return;
          }
          // Make sure the ptMin is the lower left of the screen rect and ptMax
          // is the upper right of the screen rect
          minX = minPt.getX();
          minY = minPt.getY();
          maxPt = (Point) minPt.copy();
          maxX = maxPt.getX();
          maxY = maxPt.getY();

          // Grows the screen bounding box one point at a time; if any single point fails to
          // project, the whole update is abandoned.
          for (index = 0; index < geomPts.length; index++) {
            curPt = toScreenPoint(geomPts[index]);
            if (curPt == null || curPt.isEmpty()) {
              return;
            }
            if (curPt.getX() < minX) {
              minX = curPt.getX();
              minPt.setX(curPt.getX());
            } else if (curPt.getX() > maxX) {
              maxX = curPt.getX();
              maxPt.setX(curPt.getX());
            }

            if (curPt.getY() < minY) {
              minY = curPt.getY();
              minPt.setY(curPt.getY());
            } else if (curPt.getY() > maxY) {
              maxY = curPt.getY();
              maxPt.setY(curPt.getY());
            }
          }

          // The centre of the screen box is converted back to map coordinates to become the new
          // anchor.
          centerPt = new Point(minPt.getX() + (maxPt.getX() - minPt.getX())
              / 2.0, minPt.getY() + (maxPt.getY() - minPt.getY()) / 2.0);
          centerMapPt = toMapPoint(centerPt);
          if (centerMapPt == null || centerMapPt.isEmpty()) {
            return;
          }

          int viewW = getWidth();
          int viewH = getHeight();
          //Check padding
          if(paddingInPixel > 0 && (viewW > paddingInPixel && viewH > paddingInPixel)){
            w = viewW - paddingInPixel;
            h = viewH - paddingInPixel;
          } else {
            w = viewW;
            h = viewH;
          }
          // Each ratio is box size over available size, and the larger one wins so the whole box
          // fits: a 1000 by 800 view with padding 100 gives 900 by 700, and a 450 by 175 box gives
          // 0.5 and 0.25, so the resolution halves.
          r1 = (maxPt.getX() - minPt.getX()) / w;
          r2 = (maxPt.getY() - minPt.getY()) / h;
          newResolution *= r1 > r2 ? r1 : r2;
          setMapAnchorAndResolution(centerMapPt, newResolution);

        }
      }
    }
  }

  /**
   * Get the current 2D polygon that encompasses the current extent of the view
   * in world coordinates. This is a rectangular polygon without considering the
   * map rotation angle.
   */
  public Polygon getExtent() {
    if (this.mapHandle != 0) {
      // Of the four values, indices 0 and 2 are used as x and indices 1 and 3 as y; the ring runs
      // through the four corners and is then closed.
      double[] extt = this.nativeQueryExtent(this.mapHandle);
      if(extt != null && extt.length == 4){
        Polygon extent = new Polygon();
        extent.startPath(new Point(extt[0], extt[1]));
        extent.lineTo(new Point(extt[2], extt[1]));
        extent.lineTo(new Point(extt[2], extt[3]));
        extent.lineTo(new Point(extt[0], extt[3]));
        extent.closeAllPaths();
        return extent;
      }
    }
    return null;
  }

  final Point toScreenPoint(Point ptWld) {
    // Convert the given map position to the screen coordinates
    if (this.mapHandle != 0 && this.isInitialized() && ptWld != null) {
      double dX = ptWld.getX();
      double dY = ptWld.getY();
      // The native call returns two floats; anything else, or a map that is not initialized,
      // yields null.
      float[] resultArray = this.nativeMapToScreenPoint(this.mapHandle, dX, dY);
      if (resultArray != null && resultArray.length == 2) {
        return new Point(resultArray[0], resultArray[1]);
      }
    }
    return null;
  }

  final Point toMapPoint(Point ptCoord) {
    // Convert the given screen position to a map point
    if (this.mapHandle != 0 && this.isInitialized() && ptCoord != null) {
      // The screen coordinates are narrowed to float for the native call, and the map result comes
      // back as doubles.
      double[] resultArray = this.nativeMapToMapPoint(this.mapHandle, (float) ptCoord.getX(), (float) ptCoord.getY());
      if (resultArray != null && resultArray.length == 2) {
        return new Point(resultArray[0], resultArray[1]);
      }
    }
    return null;
  }

  /**
   * Same conversion as toMapPoint, but it takes raw floats so callers need not build a Point.
   */
  final Point toMapPointFromScreen(float scrX, float scrY) {
    // Convert the given screen position to a map point
    if (this.mapHandle != 0 && this.isInitialized()) {
      double[] result = this.nativeMapToMapPoint(this.mapHandle, scrX, scrY);
      if (result != null && result.length == 2)
        return new Point(result[0], result[1]);
    }
    return null;
  }

  public SpatialReference getSpatialReference() {
    // Once set, the field is returned directly and no further native query is made.
    if(this.spatialReference == null) {
      if (this.mapHandle != 0 && isInitialized()) {
        String[] resultArray = this.nativeMapGetSpatialReference(mapHandle);
        if (resultArray != null && resultArray.length == 2) {
          if (resultArray[0] != null) {
            try{
              // The first entry is parsed as a numeric id and a positive value wins; a non-numeric
              // or non-positive entry falls through to the text in the second entry.
              int wkid = Integer.parseInt(resultArray[0]);
              if(wkid > 0 ){
                String tag = "--> MapSurface SpatialReference:" + wkid;
                this.spatialReference = SpatialReference.create(wkid);
                return this.spatialReference;
              }
            } catch(NumberFormatException e) {
              //swallow if the number is not an integer
              //Non-critical exception
            }
          }
          if (resultArray[1] != null && resultArray[1].length() > 0) {
            String tag = "--> MapSurface SpatialReference:" + resultArray[1];
            this.spatialReference = SpatialReference.create(resultArray[1]);
          }
        }
      }
    }
    return this.spatialReference;
  }

  /**
   * Removes each layer that has a native handle from the native map, then empties the Java list;
   * does nothing unless the map is initialized.
   */
  final void removeAllLayers() {
    if (this.mapHandle != 0 && this.isInitialized()) {
      int layerCount = this.layers.size();
      // Release all layers
      for (Layer layer : this.layers) {
        if (layer.nativeHandle != 0) {
          this.nativeMapRemoveLayerAtIndex(mapHandle, layer.nativeHandle, --layerCount);
        }
      }
      this.layers.clear();
    }
  }

  /**
   * Returns a snapshot array, so later adds or removals do not change it.
   */
  final Layer[] getLayers() {
    // Returns all the map layers
    return this.layers.toArray(new Layer[0]);
  }

  final void setOrientationAt(double orientation, float centerX, float centerY) {
    if (this.mapHandle != 0 && this.isInitialized()) {
      this.nativeMapSetOrientationAt(this.mapHandle, orientation, centerX,
          centerY);
    }
  }

  final void setOrientation(double orientation) {
    if (this.mapHandle != 0 && this.isInitialized()) {
      this.nativeMapSetOrientation(this.mapHandle, orientation);
    }
  }

  final double getOrientation() {
    // Get the orientation of the map
    if (this.mapHandle != 0 && this.isInitialized()) {
      return this.nativeMapGetOrientation(this.mapHandle);
    }
    // Returns 0 rather than NaN when there is no initialized map.
    return 0;
  }

  /**
   * Returns the path where external resources are stored
   *
   * @return A path that points where to find external resources
   */
  private static String getResourcesDir() {
    return MapView.EXTERNAL_RESOURCES_DIR;
  }

  final double getMinResolution(){
    if(this.mapHandle != 0) {
      return this.nativeGetMinResolution(this.mapHandle);
    }
    // NaN here means no native map exists.
    return Double.NaN;
  }

  final void setMinResolution(double minResolution){
    if(this.mapHandle != 0) {
      this.nativeSetMinResolution(mapHandle, minResolution);
    }
  }

  final double getMaxResolution(){
    if(this.mapHandle != 0) {
      return this.nativeGetMaxResolution(this.mapHandle);
    }
    return Double.NaN;
  }

  final void setMaxResolution(double maxResolution){
    if(this.mapHandle != 0) {
      this.nativeSetMaxResolution(mapHandle, maxResolution);
    }
  }

  final float getDpi(){
    // The geometric mean density computed in the constructor.
    return this.screenDpi;
  }

  private void forceRedraw() {
    this.nativeForceRedraw(this.mapHandle);
    // Clears the pending flag after the native call returns, so renderToBitmap can trigger another
    // redraw.
    this.renderState.redrawPending.set(false);
  }

  /**
   * Pairs a layer with a position; its private constructor means only code inside MapSurface
   * creates one.
   */
  static final class LayerAtIndex {
    Layer layer;
    int index;

    private LayerAtIndex(Layer layer, int index) {
      this.layer = layer;
      this.index = index;
    }
  }

  static final class RenderState {
    /**
     * Values for renderMode; the default UNSET draws the same way as RENDERING in onDrawFrame.
     */
    final static short RENDERING=1, CAPTURING=0, UNSET=-1;
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    AtomicBoolean redrawPending = new AtomicBoolean(false);
    Bitmap bitmap;
    float anchorX = 0, anchorY = 0;
    int width = 0, height = 0;
    short renderMode = -1;//default to UNSET

    RenderState() {
      // decodeOptions is static, so each new RenderState sets the same shared flag.
      decodeOptions.inPurgeable = true;
    }

    private boolean isRendering(){
      return RENDERING == this.renderMode;
    }

    /**
     * Stores the capture request that onDrawFrame reads on the GL thread; the mode stays CAPTURING
     * after a capture, so later frames keep drawing into the bitmap until renderMode is changed.
     */
    final void requestCapture(float anchorX, float anchorY, int width, int height) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
      this.renderMode = CAPTURING;
    }

    public final Bitmap getBitmap() {
      synchronized (this) {
        // The copy is immutable and is taken under the same lock that onDrawFrame holds while
        // replacing the bitmap.
        return this.bitmap == null ? null : this.bitmap.copy(this.bitmap.getConfig(), false);
      }
    }
  }

  /**
   * Requests a capture and triggers a redraw unless one is already pending, then returns a copy of
   * whatever bitmap is stored at that moment; this is null if no capture has been drawn yet.
   */
  final Bitmap renderToBitmap(float anchorX, float anchorY, int width, int height) {
    Bitmap bitmap = null;
    if(this.mapHandle != 0){
      this.renderState.requestCapture(anchorX, anchorY, width, height);

      // redraw so the capture gets rendered, unless a redraw is already running
      if(this.renderState.redrawPending.compareAndSet(false, true)) {
        this.forceRedraw();
      }

      bitmap = this.renderState.getBitmap();
    }
    return bitmap;
  }

  final Bitmap createSymbolSwatch(Symbol symbol, Geometry shape, int pWidth, int pHeight, int pBgColor){
    Bitmap result = null;
    if(this.mapHandle != 0 && symbol != null && shape != null){
      result = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
      try{
        // The colour channels are reordered so red and blue swap; for example, 0xFF112233 becomes
        // 0xFF332211.
        this.nativeCreateGraphicImage(this.mapHandle, symbol.toJson(), Color.argb(Color.alpha(pBgColor), Color.blue(pBgColor), Color.green(pBgColor), Color.red(pBgColor)), result, GeometryEngine.geometryToEsriShape(shape));
      } catch (Exception e) {
        Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
        // Native or conversion failures reach the caller as an IllegalArgumentException that wraps
        // the cause.
        throw new IllegalArgumentException(e);
      }
    }
    return result;
  }

  final Bitmap[] createSymbolSwatches(Symbol[] symbols, Geometry[] geometries,
      int width, int height, int bgColor) {
    // Returns an empty array when either input is null or when their lengths differ.
    Bitmap[] result = new Bitmap[0];
    if (this.mapHandle != 0 && symbols != null && geometries != null && symbols.length == geometries.length) {
      result = new Bitmap[symbols.length];
      String[] symbolJsons = new String[symbols.length];
      Object[] shapes = new Object[symbols.length];
      try {
        for (int i = 0; i < symbols.length; i++) {
          symbolJsons[i] = symbols[i].toJson();
          shapes[i] = GeometryEngine.geometryToEsriShape(geometries[i]);
          result[i] = Bitmap.createBitmap(width, height,
              Bitmap.Config.ARGB_8888);
        }
        // A single native call renders every swatch, each at the same width, height and background
        // colour.
        this.nativeCreateGraphicImages(this.mapHandle, symbolJsons.length,
            symbolJsons, shapes, width, height,
            Color.argb(Color.alpha(bgColor), Color.blue(bgColor),
                Color.green(bgColor), Color.red(bgColor)), result);
      } catch (Exception e) {
        Log.e("ArcGIS", "Can not create the swatch for the symbol.", e);
        throw new IllegalArgumentException(e);
      }
    }
    return result;
  }

  /*
   *
   * Hooks to the Rendering engine JNI
   *
   */

  private native long nativeMapCreate(String resDir, int width, int height, float dpi, int os);
  /**
   * Each native method takes the handle from nativeMapCreate as its first argument; the Java
   * methods above pass it only after checking that it is nonzero.
   */
  private native void nativeMapRelease(long map);
  private native void nativeMapSetup(long map, int width, int height);
  private native void nativeMapPause(long map, boolean elseUnPause);
  private native void nativeMapUnPause(long map);
  private native void nativeMapRender(long map);
  private native void nativeMapZoom(long map, double zoomFactor);
  private native void nativeMapZoomAt(long map, double zoomFactor, float pivotX, float pivotY);
  private native void nativeMapSetResolutionAt(long map, double resolution, float pivotX, float pivotY);
  private native void nativeMapSetResolution(long map, double resolution);
  private native void nativeMapPan(long map, float offsetX, float offY);
  private native void nativeMapSetScale(long map, double scale);
  private native double nativeMapGetResolution(long map);
  private native double nativeMapGetScale(long map);
  native int nativeMapAddLayer(long map, long layer, int index);
  native void nativeMapRemoveLayerAtIndex(long map, long layer, int index);
  native int nativeMapGetLayerCount(long map);
  native double[] nativeMapGetMapAnchor(long map);
  native void nativeMapSetMapAnchor(long map, double x, double y);
  native void nativeMapSetExtent(long map, double minx, double miny,
      double maxx, double maxy);
  native double[] nativeMapToMapPoint(long map, float sx, float sy);
  native float[] nativeMapToScreenPoint(long map, double worldX, double worldY);
  native double[] nativeMapGetMaxExtent(long map);
  native boolean nativeMapSetMaxExtent(long map, double minx, double miny, double maxx,double maxy);
  native String[] nativeMapGetSpatialReference(long map);
  native double[] nativeQueryExtent(long map);
  native void nativeMapSetOrientationAt(long map, double angle, float pivotX, float pivotY);
  native void nativeMapSetOrientation(long map, double angle);
  native double nativeMapGetOrientation(long map);
  native double nativeGetMinResolution(long map);
  native void nativeSetMinResolution(long map, double minResolution);
  native double nativeGetMaxResolution(long map);
  native void nativeSetMaxResolution(long map, double maxResolution);
  native void nativeForceRedraw(long map);
  native void nativeCreateGraphicImage(long map, String json, int bgColor, Bitmap out, byte[] shape);
  native void nativeCreateGraphicImages(long map, int numImg, String[] json, Object[] shape, int w, int h, int bgColor, Bitmap[] out);
  native void nativeSetBackground(long map, int[] start, int[] end, float startX, float endY );
  native boolean nativeSetSpatialReference(long map, int srid, String pistr,double mapXMin, double mapYMin, double mapXMax, double mapYMax);
  private native boolean nativeMapRenderToFile(long map, float hotX, float hotY, Bitmap bitmap);
}
