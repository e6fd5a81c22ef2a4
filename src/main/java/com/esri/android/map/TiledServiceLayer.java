/*
 * Fetches map tiles on a shared thread pool and hands their bytes to a native tiled layer.
 * requestTile keys each download by a token made from the URL hash, level, column and row, and
 * records the task in pending. It then runs the subclass's getTile on a pool thread. Results pass
 * through TileTaskListener, which drops the pending entry and checks the URL hash, to
 * TileCallback, which stores the bytes or retries when memory runs out. Cancelled or failed tiles
 * are stored as an empty byte array.
 */
package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.TaskListener;

import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

public abstract class TiledServiceLayer extends TiledLayer
{
  /**
   * Maps each token to a download that has not finished; entries are removed on completion, error,
   * cancellation or a rejected submit.
   */
  protected final ConcurrentHashMap<String, Future<?>> pending = new ConcurrentHashMap();
  protected boolean isBingMap = false;
  /**
   * Must be set through setTileInfo before initLayer runs with a spatial reference and a non-empty
   * full extent, because its fields are read there without a null check.
   */
  TileInfo tileInfo;

  protected long create()
  {
    return nativeCreateLayer();
  }

  public TiledServiceLayer(String url) {
    super(url, true);
  }

  protected abstract byte[] getTile(int paramInt1, int paramInt2, int paramInt3) throws Exception;

  public TileInfo getTileInfo()
  {
    return this.tileInfo;
  }

  protected void setTileInfo(TileInfo ti) {
    this.tileInfo = ti;
  }

  final void setCachePath(String path) {
    if (this.nativeHandle != 0L)
      nativeSetCachePath(this.nativeHandle, path);
  }

  protected void initLayer()
  {
    boolean initialized = false;
    SpatialReference ref = getDefaultSpatialReference();
    if (ref != null) {
      int wkid = ref.getID();
      String wkt = ref.getText();
      Envelope fe = getFullExtent();
      if ((fe != null) && (!fe.isEmpty())) {
        initialized = nativeInitialize(
          getNativeHandle(), wkid, wkt, 
          this.tileInfo.origin.getX(), this.tileInfo.origin.getY(), 
          fe.getXMin(), fe.getYMin(), fe.getXMax(), fe.getYMax(), 
          this.tileInfo.getScale(), this.tileInfo.getResolution(), this.tileInfo.getLevels(), this.tileInfo.getDPI(), 
          this.tileInfo.getTileWidth(), this.tileInfo.getTileHeight());
      }
    }

    if (initialized) {
      changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
      initCallback();
    } else if (this.isBingMap) {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1005));
    } else {
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));
    }
  }

  protected void requestTile(final int level, final int col, final int row)
  {
    // For example, URL hash 42, level 3, column 5 and row 7 give "42,3.5.7".
    final String urlToken = tileToken(level, col, row);
    String urlLog = "----->" + urlToken;

    // A tile that is already queued or downloading is not requested again.
    if (this.pending.containsKey(urlToken))
      return;
    FutureTask<Object> downloadTask = new FutureTask<Object>(new Runnable()
      {
        public final void run() {
          byte[] bytes = null;
          TiledServiceLayer.TileTaskListener tileTaskListener = new TiledServiceLayer.TileTaskListener(
            urlToken, new TiledServiceLayer.TileCallback(TiledServiceLayer.this.getUrlHashCode(), level, col, row));
          try
          {
            bytes = TiledServiceLayer.this.getTile(level, col, row);
            // State 1 is the success path that TileTaskListener forwards to onCallback; anything
            // thrown, including errors such as OutOfMemoryError, goes to onError instead.
            tileTaskListener.onCompletion((short)1, bytes);
          } catch (Throwable t) {
            tileTaskListener.onError(t);
          }
        }
      }, null);
    // The entry is added before submit so that a task finishing quickly still finds its entry and
    // removes it.
    this.pending.put(urlToken, downloadTask);
    try
    {
      ThreadPools.tilePool.submit(downloadTask);
    } catch (RejectedExecutionException e) {
      // The two-argument remove drops the entry only if it still maps to this task.
      this.pending.remove(urlToken, downloadTask);
      return;
    }
  }

  protected void cancelRequest(int level, int col, int row)
  {
    String urlToken = tileToken(level, col, row);
    Future<?> f = (Future)this.pending.get(urlToken);
    if (f != null)
      try {
        f.cancel(true);
      }
      catch (NullPointerException localNullPointerException)
      {
      }
    // An empty tile is stored whether or not a task was found, so every cancelled request gets an
    // empty tile.
    setTile(level, col, row, new byte[0]);
    this.pending.remove(urlToken);
    String cancel = "cancelRequest urlToken=" + urlToken + 
      " pending size=" + this.pending.size();
  }

  public void recycle()
  {
    cancelPendingTasks();
    super.recycle();
  }

  protected void cancelPendingTasks() {
    if (!this.pending.isEmpty()) {
      for (Map.Entry download : this.pending.entrySet()) {
        Future<?> f = (Future)download.getValue();
        if (f != null) {
          f.cancel(true);
        }
      }
      this.pending.clear();

      Log.i("ArcGIS.ThreadPool", "cancelPendingTasks...");
    }
  }

  final void setTile(int level, int col, int row, byte[] bytes)
  {
    // Does nothing when the native handle is 0, so late results are dropped.
    if (this.nativeHandle != 0L)
      nativeSetTile(getNativeHandle(), level, col, row, bytes, bytes.length);
  }

  private String tileToken(int level, int col, int row) {
    return getUrlHashCode() + "," + level + "." + col + "." + row;
  }

  native long nativeCreateLayer();

  native boolean nativeInitialize(long paramLong1, int paramInt1, String paramString, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double[] paramArrayOfDouble1, double[] paramArrayOfDouble2, int paramInt2, int paramInt3, int paramInt4, int paramInt5);

  native void nativeSetCachePath(long paramLong, String paramString);

  native void nativeSetTile(long paramLong, int paramInt1, int paramInt2, int paramInt3, byte[] paramArrayOfByte, int paramInt4);

  /**
   * The tile scheme passed to the native layer at initialization; the arrays are stored as given.
   */
  public static class TileInfo
  {
    Point origin;
    double[] scale;
    double[] resolution;
    int levels;
    int dpi;
    int tileWidth;
    int tileHeight;

    public TileInfo(Point origin, double[] scale, double[] resolution, int levels, int dpi, int tileWidth, int tileHeight)
    {
      this.origin = origin;
      this.scale = scale;
      this.resolution = resolution;
      this.levels = levels;
      this.dpi = dpi;
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
    }

    public Point getOrigin() {
      return this.origin;
    }

    public double[] getScale() {
      return this.scale;
    }

    public double[] getResolution() {
      return this.resolution;
    }

    public int getDPI() {
      return this.dpi;
    }

    public int getLevels() {
      return this.levels;
    }

    public int getTileWidth() {
      return this.tileWidth;
    }

    public int getTileHeight() {
      return this.tileHeight;
    }
  }

  final class TileCallback<T> implements CallbackListener<T> {
    private int urlHash;
    private final int level;
    private final int row;
    private final int col;

    public TileCallback(int urlHash, int level, int col, int row) {
      this.urlHash = urlHash;
      this.level = level;
      this.row = row;
      this.col = col;
    }

    public final void onError(Throwable e)
    {
      // An interruption, such as the one cancel(true) causes, stores an empty tile without
      // logging.
      if ((e instanceof InterruptedException) || (e instanceof InterruptedIOException)) {
        TiledServiceLayer.this.setTile(this.level, this.col, this.row, new byte[0]);
        String canceling = "XXXXX" + this.urlHash + "," + 
          this.level + "," + this.col + "," + this.row + " onError";
      }
      else if ((e instanceof OutOfMemoryError)) {
        String outofmemoryError = "XXX out of memory:" + this.level + "," + 
          this.col + "," + this.row;
        Log.e("ArcGIS.TileCache", outofmemoryError, e);

        retryRequest();
      } else {
        TiledServiceLayer.this.setTile(this.level, this.col, this.row, new byte[0]);
        String outofmemoryError = "Exception occur:" + this.level + "," + 
          this.col + "," + this.row;
        Log.e("ArcGIS.TileCache", outofmemoryError, e);
      }
    }

    private void retryRequest()
    {
      // The retry is skipped when the current thread is interrupted, so a cancelled task does not
      // requeue itself.
      if (Thread.currentThread().isInterrupted()) {
        String outofmemoryError = "XXX redirecting, thread interrupted:" + this.level + "," + 
          this.col + "," + this.row;
      } else {
        String outofmemoryError = "XXX redirecting:" + this.level + "," + 
          this.col + "," + this.row;

        // TileTaskListener has already removed the pending entry before this callback runs, so
        // requestTile queues a new task instead of treating it as a duplicate.
        TiledServiceLayer.this.requestTile(this.level, this.col, this.row);
      }
    }

    public final void onCallback(T object)
    {
      // An interrupted task stores nothing here.
      if (Thread.currentThread().isInterrupted()) {
        String canceling = "XXXXX" + this.urlHash + "," + this.level + "," + 
          this.col + "," + this.row + " onCallback";
        return;
      }

      if (object != null)
        try {
          TiledServiceLayer.this.setTile(this.level, this.col, this.row, (byte[]) object);
        } catch (OutOfMemoryError e) {
          retryRequest();
        }
    }
  }

  final class TileTaskListener<V>
    implements TaskListener<V>
  {
    private final String urlToken;
    private final CallbackListener<V> callback;

    public TileTaskListener(String urlToken, CallbackListener<V> callback)
    {
      this.urlToken = urlToken;
      this.callback = callback;
    }

    public final void onError(Throwable e)
    {
      TiledServiceLayer.this.pending.remove(this.urlToken);
      this.callback.onError(e);
    }

    public final void onCompletion(short state, V object)
    {
      TiledServiceLayer.this.pending.remove(this.urlToken);
      // A token whose hash prefix no longer matches the layer's URL hash came from an earlier URL,
      // so its bytes are dropped without calling the callback.
      if (!this.urlToken.startsWith(String.valueOf(TiledServiceLayer.this.getUrlHashCode()))) {
        String onCompletion = "XXXXX" + this.urlToken + " - Wrong URL, expecting  = " + TiledServiceLayer.this.getUrlHashCode();
      } else if (state == 1) {
        String onCompletion = "<<<<<" + this.urlToken;

        this.callback.onCallback(object);
      } else {
        String onCompletion = "XXXXX" + this.urlToken;

        // Any state other than 1 is reported with a null Throwable, which TileCallback handles as
        // the generic case: it stores an empty tile and logs.
        this.callback.onError(null);
      }
    }
  }
}
