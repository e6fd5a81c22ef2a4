/*
 * A layer with no service behind it, whose native layer comes from nativeCreateLayer, and which
 * reports INITIALIZED as soon as it is built.
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener;

public class ArcGISGridLayer extends Layer
{
  public ArcGISGridLayer()
  {
    initLayer();
  }

  @Override
  protected long create()
  {
    return nativeCreateLayer();
  }

  @Override
  protected void initLayer()
  {
    changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
  }

  native long nativeCreateLayer();
}
