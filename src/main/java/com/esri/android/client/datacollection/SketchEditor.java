/*
 * Holds and edits a point, polyline or polygon sketch as a list of paths, each a list of map
 * Points. It also keeps a selection (a vertex or a midpoint, by path and index) and an undo
 * history of EditSnapshots. handleTap either selects the nearest vertex or midpoint within 35
 * pixels or inserts a point. moveVertex, addVertex, removeVertex and clearAll also edit the
 * sketch, each recording a snapshot. redraw rebuilds the graphics, the midpoint lists that
 * handleTap hit-tests against, and the total length or area. Before editing, reset or setGeometry
 * must fill paths, and handleTap needs a prior redraw to build one midpoint list per path.
 */
package com.esri.android.client.datacollection;

import android.view.MotionEvent;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Geometry.Type;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.Collection;

public final class SketchEditor {

  /**
   * Chooses how paths are drawn, measured and validated. It is set by setSketchType or
   * setGeometry.
   */
  private Geometry.Type geometryType;

  private MapView mapView;

  /**
   * One ArrayList of Points per path; pathIndex picks the active path.
   */
  private ArrayList paths;

  /**
   * Per path, the midpoints built by the last redraw, which handleTap uses for hit tests.
   */
  private ArrayList midpoints;

  /**
   * Graphics collected during redraw; each call replaces this list.
   */
  private ArrayList graphics;

  private SimpleMarkerSymbol vertexSymbol;

  private SimpleMarkerSymbol selectedVertexSymbol;

  private SimpleMarkerSymbol midpointSymbol;

  /**
   * Sum from the last redraw of the geodesic polyline lengths or the polygon areas.
   */
  private double length;

  private SimpleFillSymbol fillSymbol;

  private SimpleLineSymbol lineSymbol;

  private boolean midpointSelected = false;

  private boolean vertexSelected = false;

  /**
   * Index in the active path of the selected vertex, or of the selected midpoint. Midpoint k lies
   * between vertex k and vertex k+1.
   */
  private int vertexIndex;

  private int pathIndex = 0;

  /**
   * Snapshots in order; the last one always mirrors the current state, which undo depends on.
   */
  private ArrayList history;

  public SketchEditor(MapView mapView) {

    this.mapView = mapView;
    this.paths = new ArrayList();
    this.midpoints = new ArrayList();

    this.vertexSymbol = new SimpleMarkerSymbol(android.graphics.Color.WHITE, 14,
        SimpleMarkerSymbol.STYLE.CIRCLE);
    this.selectedVertexSymbol = new SimpleMarkerSymbol(android.graphics.Color.RED, 14,
        SimpleMarkerSymbol.STYLE.CIRCLE);
    this.midpointSymbol = new SimpleMarkerSymbol(android.graphics.Color.WHITE, 10,
        SimpleMarkerSymbol.STYLE.CIRCLE);

    this.lineSymbol = new SimpleLineSymbol(android.graphics.Color.BLACK, 2);
    this.fillSymbol = new SimpleFillSymbol(android.graphics.Color.YELLOW);
    this.fillSymbol.setAlpha(100);
    this.fillSymbol.setOutline(lineSymbol);

    this.history = new ArrayList();
  }

  /**
   * Computes each segment's midpoint for one path and adds a graphic for each to graphics, so
   * redraw must have created that list first. For example, vertices (0,0),(4,0),(4,2) give (2,0)
   * and (4,1), plus (2,1) for a polygon's closing segment. A path with fewer than two vertices
   * yields an empty list.
   */
  private ArrayList buildMidpoints(int pathIndex) {

    Point startPoint;
    double startX;
    double startY;
    Point endPoint;
    double endX;
    double endY;
    double midpointX;
    double midpointY;
    SimpleMarkerSymbol midPointSymbol;

    ArrayList verticeList = (ArrayList) this.paths.get(pathIndex);
    ArrayList midPointList = new ArrayList();

    if (verticeList.size() > 1) {

      for (int i = 1; i < verticeList.size(); i++) {

        startPoint = (Point) verticeList.get(i - 1);
        startX = startPoint.getX();
        startY = startPoint.getY();

        endPoint = (Point) verticeList.get(i);
        endX = endPoint.getX();
        endY = endPoint.getY();

        midpointX = (startX + endX) / 2;
        midpointY = (startY + endY) / 2;

        midPointList.add(new Point(midpointX, midpointY));
      }

      // A polygon also gets a midpoint on its closing segment.
      if (this.geometryType == Geometry.Type.Polygon) {

        startPoint = (Point) verticeList.get(0);
        startX = startPoint.getX();
        startY = startPoint.getY();

        endPoint = (Point) verticeList.get(verticeList.size() - 1);
        endX = endPoint.getX();
        endY = endPoint.getY();
        midpointX = (startX + endX) / 2;
        midpointY = (startY + endY) / 2;

        midPointList.add(new Point(midpointX, midpointY));
      }

      int i = 0;
      for (final Object  item : midPointList) {

        final Graphic graphic;
        // A selected midpoint is drawn with the red selected-vertex symbol.
        if (this.pathIndex == pathIndex && this.midpointSelected && this.vertexIndex == i) {

          midPointSymbol = this.selectedVertexSymbol;

          graphic = new Graphic((Geometry) item, midPointSymbol);

        } else {
          midPointSymbol = this.midpointSymbol;
          graphic = new Graphic((Geometry) item, midPointSymbol);
        }

        this.graphics.add(graphic);

        i++;
      }
    }

    return midPointList;
  }

  /**
   * Adds one marker per vertex. In the active path, the selected vertex is red. When nothing is
   * selected, the last vertex is red, because appends, moves and removals then act on it.
   */
  private void addVertexGraphics(int pathIndex) {

    final ArrayList verticeList = (ArrayList) this.paths.get(pathIndex);
    Graphic graphic;
    int i = 0;
    for (final Object item : verticeList) {

      if (this.pathIndex == pathIndex && this.vertexSelected && i == this.vertexIndex) {

        graphic = new Graphic((Geometry) item, this.selectedVertexSymbol);

      } else if (this.pathIndex == pathIndex && i == verticeList.size() - 1 &&
          !this.midpointSelected && !this.vertexSelected) {

        graphic = new Graphic((Geometry) item, this.selectedVertexSymbol);

      } else {
        graphic = new Graphic((Geometry) item, this.vertexSymbol);
      }
      this.graphics.add(graphic);

      i++;
    }
  }

  /**
   * Adds the path's line or fill graphic and returns its measure. For a polyline this is the
   * geodesic length in DataCollectionTouchListener.linearUnit. For a polygon with three or more
   * vertices it is the absolute planar area after simplifying and projecting to spatial reference
   * 54034. A two-vertex polygon is drawn but measures 0, and a path of zero or one vertex adds
   * nothing and returns 0.
   */
  private double addPathAndMeasure(int pathIndex) {

    final double measure;

    final ArrayList verticeList = (ArrayList) this.paths.get(pathIndex);
    if (verticeList.size() <= 1) {
      measure = 0.0;
    }
    else
    {
      double distance;
      final Geometry geometry;
      if (this.geometryType == Geometry.Type.Polyline) {
        geometry = new Polyline();

      } else {
        geometry = new Polygon();
      }

      Graphic graphic;
      ((MultiPath) geometry).startPath((Point) verticeList.get(0));
      for(int i = 1; i < verticeList.size(); i++) {
        ((MultiPath) geometry).lineTo((Point) verticeList.get(i));
      }

      if (this.geometryType == Geometry.Type.Polyline) {

        graphic = new Graphic(geometry, lineSymbol);

        distance = GeometryEngine.geodesicLength(((MultiPath) geometry),
            this.mapView.getSpatialReference(), DataCollectionTouchListener.linearUnit);
      } else {

        graphic = new Graphic(geometry, fillSymbol);
        if (verticeList.size() > 2) {

          Geometry projectedGeometry = GeometryEngine.simplify(geometry,
              this.mapView.getSpatialReference());
          projectedGeometry = GeometryEngine.project(projectedGeometry,
              this.mapView.getSpatialReference(), SpatialReference.create(54034));
          distance = Math.abs(projectedGeometry.calculateArea2D());
        } else {
          distance = 0.0;
        }
      }

      graphics.add(graphic);
      measure = distance;
    }

    return measure;
  }

  /**
   * Returns null if there is no path or the first path is empty. For a point sketch, or any type
   * other than polyline or polygon, it returns the first point. Otherwise it returns a MultiPath
   * holding only paths with enough vertices (two for a polyline, three for a polygon), which can
   * be empty when no path qualifies.
   */
  public final Geometry getGeometry() {

    if (this.paths.size() == 0 || ((ArrayList) this.paths.get(0)).size() == 0) {
      return null;
    }

    final MultiPath geometry;
    int pathIndex;
    if (this.geometryType == Type.Polyline) {

      geometry = new Polyline();

    } else if (this.geometryType == Type.Polygon) {

      geometry = new Polygon();

    } else {
      return (Geometry) ((ArrayList) this.paths.get(0)).get(0);
    }

    for (pathIndex = 0; pathIndex < this.paths.size(); pathIndex++) {

      final ArrayList verticeList = (ArrayList) this.paths.get(pathIndex);
      if (verticeList.size() != 0
          && (this.geometryType != Type.Polyline || verticeList.size() >= 2)
          && (this.geometryType != Type.Polygon || verticeList.size() >= 3)) {

        geometry.startPath((Point) verticeList.get(0));
        for (int i = 1; i < verticeList.size(); i++) {
          geometry.lineTo((Point) verticeList.get(i));
        }
      }
    }

    return geometry;
  }

  /**
   * A point sketch replaces its only vertex. Otherwise the tap is hit-tested in screen pixels
   * against every midpoint and vertex, and the nearest one within 35 px wins. Only a strictly
   * closer hit replaces the current best, so on a tie within a path the midpoint, checked first,
   * is kept, and across paths the earlier path is kept.
   */
  public final void handleTap(MotionEvent event) {

    double tapX = event.getX();
    double tapY = event.getY();
    final Point mapPoint = this.mapView.toMapPoint(new Point(tapX, tapY));

    if (this.geometryType == Geometry.Type.Point) {

      ((ArrayList) this.paths.get(0)).clear();
      ((ArrayList) this.paths.get(0)).add(mapPoint);

      this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
          this.vertexIndex, this.pathIndex));
    } else {

      // Hit tolerance in screen pixels.
      double closestDistance = 35.0;

      HitResult hitResult = new HitResult();

      for (int i = 0; i < this.paths.size(); i++) {

        ArrayList verticeList = (ArrayList) this.paths.get(i);

        int index = 0;
        for (final Object  item : (ArrayList) this.midpoints.get(i)) {

          Point screenPoint = this.mapView.toScreenPoint((Point) item);

          double distance = Math.sqrt(Math.pow((screenPoint.getX() - tapX), 2.0)
              + Math.pow((screenPoint.getY() - tapY), 2.0));

          if (distance < closestDistance) {

            hitResult.midpointHit = true;
            hitResult.vertexHit = false;
            hitResult.vertexIndex = index;
            hitResult.pathIndex = i;
            closestDistance = distance;
          }

          index++;
        }

        index = 0;
        for (final Object  item : verticeList) {

          Point screenPoint = this.mapView.toScreenPoint((Point) item);

          double distance = Math.sqrt(Math.pow((screenPoint.getX() - tapX), 2.0)
              + Math.pow((screenPoint.getY() - tapY), 2.0));

          if (distance < closestDistance) {

            hitResult.vertexHit = true;
            hitResult.midpointHit = false;
            hitResult.vertexIndex = index;
            hitResult.pathIndex = i;
            closestDistance = distance;
          }

          index++;
        }
      }

      // A miss adds a point. It is appended when nothing is selected; otherwise it is inserted
      // after the selection and becomes the selected vertex. For example, with midpoint 1
      // selected, vertexIndex becomes 2 and the point goes between vertices 1 and 2.
      if (!hitResult.vertexHit && !hitResult.midpointHit) {

        if (!this.vertexSelected && !this.midpointSelected) {
          ((ArrayList) this.paths.get(this.pathIndex)).add(mapPoint);

          this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
              this.vertexIndex, this.pathIndex));
        }  else if (this.midpointSelected || this.vertexSelected) {

          // With vertex 0 selected the index stays 0, so the point goes before the first vertex.
          // Any other selected vertex gets the new point right after it.
          if (this.vertexIndex > 0 || this.midpointSelected) {
            this.vertexIndex++;
          }

          ((ArrayList) this.paths.get(this.pathIndex)).add(this.vertexIndex, mapPoint);
          this.midpointSelected = false;
          this.vertexSelected = true;

          this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
              this.vertexIndex, this.pathIndex));
        }
      } else {

        // A hit changes only the selection; no snapshot is recorded for it.
        this.midpointSelected = hitResult.midpointHit && !hitResult.vertexHit;
        this.vertexSelected = hitResult.vertexHit;
        this.vertexIndex = hitResult.vertexIndex;
        this.pathIndex = hitResult.pathIndex;
      }
    }
  }

  /**
   * Any other value, including null, leaves geometryType unchanged.
   */
  public final void setSketchType(SketchType sketchType) {

    if (sketchType == SketchType.POLYGON) {

      this.geometryType = Geometry.Type.Polygon;
    } else if (sketchType  == SketchType.POLYLINE) {

      this.geometryType = Geometry.Type.Polyline;
    } else if (sketchType  == SketchType.POINT) {
      this.geometryType = Geometry.Type.Point;
    }
  }

  /**
   * Rebuilds all graphics and midpoint lists and recomputes length. New graphics are added before
   * the IDs captured at the start are removed, so the old sketch stays on the layer until the new
   * one is in place.
   */
  public final void redraw(GraphicsLayer graphicsLayer) {

    final int[] graphicIDs = graphicsLayer.getGraphicIDs();

    this.midpoints.clear();

    this.length = 0;

    this.graphics = new ArrayList();

    for (int i = 0; i < this.paths.size(); i++) {

      this.length += this.addPathAndMeasure(i);


      ArrayList midPointList = this.buildMidpoints(i);

      this.midpoints.add(midPointList);

      if (i != this.pathIndex) {
        this.addVertexGraphics(i);
      }
    }

    // The active path's vertices are drawn last so they stay on top.
    this.addVertexGraphics(this.pathIndex);

    graphicsLayer.addGraphics((Graphic[]) this.graphics.toArray(new Graphic[0]));

    if (graphicIDs != null) {
      for (int id : graphicIDs) {
        graphicsLayer.removeGraphic(id);
      }
    }
  }

  /**
   * Loads a point, or each part of a MultiPath, into paths, sets the active path to 0, and appends
   * a snapshot with no selection. The selection flags themselves are not changed. Vertices are
   * copied from getPathStart up to but excluding getPathEnd. Midpoints are not rebuilt until
   * redraw runs.
   */
  public final void setGeometry(Geometry geometry) {

    this.geometryType = geometry.getType();
    this.paths.clear();
    this.pathIndex = 0;

    if(this.geometryType == Type.Point) {

      ArrayList verticeList = new ArrayList();
      verticeList.add((Point) geometry);
      this.paths.add(verticeList);

    } else {

      MultiPath multiPath = (MultiPath) geometry;

      for (int i = 0; i < multiPath.getPathCount(); i++) {

        ArrayList verticeList = new ArrayList();

        final int index1 = multiPath.getPathStart(i);
        int index2 = multiPath.getPathEnd(i);
        for (int j = index1; j < index2; j++) {
          verticeList.add(multiPath.getPoint(j));
        }

        this.paths.add(verticeList);
      }
    }

    this.history.add(new EditSnapshot(this.paths, false, false, 0, 0));
  }

  /**
   * With a midpoint selected, inserts the point after it and selects it as a vertex, so later
   * calls move that new vertex. With a vertex selected, replaces it; with nothing selected,
   * replaces the last vertex. Every call records a snapshot, so a drag made of many moves adds
   * many undo steps. On an empty path with no selection nothing changes, but a snapshot is still
   * recorded.
   */
  public final void moveVertex(Point mapPoint) {

    ArrayList verticesList = (ArrayList) this.paths.get(this.pathIndex);

    if (this.midpointSelected) {

      this.vertexIndex++;
      verticesList.add(this.vertexIndex, mapPoint);

      this.midpointSelected = false;
      this.vertexSelected = true;

      this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
          this.vertexIndex, this.pathIndex));
    } else if (this.vertexSelected) {

      ArrayList updatedVerticesList = new ArrayList();
      for (int i = 0; i < verticesList.size(); i++) {
        if (i == this.vertexIndex) {
          updatedVerticesList.add(mapPoint);
        } else {
          updatedVerticesList.add(verticesList.get(i));
        }
      }

      verticesList.clear();
      verticesList.addAll(updatedVerticesList);

      this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
          this.vertexIndex, this.pathIndex));
    } else {

      ArrayList updatedVerticesList = new ArrayList();
      for (int i = 0; i < verticesList.size(); i++) {
        if (i == verticesList.size() - 1) {
          updatedVerticesList.add(mapPoint);
        } else {
          updatedVerticesList.add(verticesList.get(i));
        }
      }

      verticesList.clear();
      verticesList.addAll(updatedVerticesList);

      updatedVerticesList.clear();

      this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
          this.vertexIndex, this.pathIndex));
    }
  }

  /**
   * Removes the selected vertex, or the last one when nothing is selected, then clears the
   * selection. Nothing happens while a midpoint is selected or when the active path is empty.
   */
  public final void removeVertex() {

    ArrayList verticesList = (ArrayList) this.paths.get(this.pathIndex);
    if (verticesList.size() != 0 && !this.midpointSelected) {

      if (!this.vertexSelected) {
        verticesList.remove(verticesList.size() - 1);
      } else {
        verticesList.remove(this.vertexIndex);
      }

      this.midpointSelected = false;
      this.vertexSelected = false;

      this.history.add(new EditSnapshot(this.paths, this.midpointSelected, this.vertexSelected,
          this.vertexIndex, this.pathIndex));
    }
  }

  /**
   * Adds mapPoint the same way a missed tap does in handleTap: appended with no selection,
   * otherwise inserted after the selected vertex or midpoint (before vertex 0 when that is
   * selected) and then selected. A point sketch first clears its single vertex.
   */
  public final void addVertex(Point mapPoint) {


    final ArrayList verticeList = (ArrayList) this.paths.get(this.pathIndex);

    if (this.geometryType == Geometry.Type.Point) {
      verticeList.clear();
    }

    if (!this.midpointSelected && !this.vertexSelected) {
      verticeList.add(mapPoint);
    }  else {

      if (vertexIndex > 0 || this.midpointSelected) {
        vertexIndex++;
      }

      verticeList.add(vertexIndex, mapPoint);
      this.midpointSelected = false;
      this.vertexSelected = true;
    }

    this.history.add(new EditSnapshot(this.paths, this.midpointSelected,
        this.vertexSelected, this.vertexIndex, this.pathIndex));
  }

  /**
   * Empties every path but keeps the path lists and pathIndex, and records a snapshot so the clear
   * can be undone.
   */
  public final void clearAll() {

    for (int i = 0; i < this.paths.size(); i++) {
      ((ArrayList) this.paths.get(i)).clear();
    }

    this.midpointSelected = false;
    this.vertexSelected = false;

    this.history.add(new EditSnapshot(this.paths, this.midpointSelected,
        this.vertexSelected, this.vertexIndex, this.pathIndex));
  }

  /**
   * Drops the latest snapshot and restores paths and selection from the one before it, copying its
   * path lists so later edits leave the history unchanged. If no snapshot remains, reset empties
   * everything. Midpoints and graphics reflect the change only after the next redraw.
   */
  public final void undo() {

    if (this.history.size() != 0) {

      this.paths.clear();
      this.history.remove(this.history.size() - 1);
      if (this.history.size() > 0) {

        EditSnapshot editSnapshot =
            (EditSnapshot) this.history.get(this.history.size() - 1);

        for (int i = 0; i < editSnapshot.paths.size(); i++) {

          ArrayList verticesList = new ArrayList();
          verticesList.addAll((Collection) editSnapshot.paths.get(i));
          this.paths.add(verticesList);
        }

        this.midpointSelected = editSnapshot.midpointSelected;
        this.vertexSelected = editSnapshot.vertexSelected;
        this.vertexIndex = editSnapshot.vertexIndex;
        this.pathIndex = editSnapshot.pathIndex;
      } else {

        this.reset();
      }
    }
  }

  /**
   * Leaves one empty path and one empty midpoint list, so index 0 is always valid. The selection
   * is cleared and the first path made active.
   */
  public final void reset() {

    this.paths.clear();
    this.midpoints.clear();
    // The undo history is discarded as well, so undo can't step back past a reset.
    this.history.clear();

    this.paths.add(new ArrayList());
    this.midpoints.add(new ArrayList());

    this.midpointSelected = false;
    this.vertexSelected = false;
    this.pathIndex = 0;
  }

  public final int getHistorySize() {
    return this.history.size();
  }

  public final double getLength() {
    return this.length;
  }

  /**
   * True when the active path has a vertex and no midpoint is selected, which is the same
   * condition removeVertex needs in order to act.
   */
  public final boolean hasVertex() {
    return ((ArrayList) this.paths.get(this.pathIndex)).size() > 0 && !this.midpointSelected;
  }

  /**
   * A polygon needs every non-empty path to have at least three vertices and at least one such
   * path; a polyline has the same rule with two. For example, path sizes 3, 0 and 2 make a polygon
   * invalid because of the 2. A point needs a vertex in the first path, and an unset type gives
   * false.
   */
  public final boolean isValid() {

    if (this.geometryType == Geometry.Type.Polygon) {

      boolean valid = false;
      for (int i = 0; i < this.paths.size(); i++) {

        final int verticesSize = ((ArrayList) this.paths.get(i)).size();
        if (verticesSize > 0 && verticesSize < 3) {
          return false;
        }

        valid = verticesSize > 2 ? true : valid;
      }

      return valid;
    } else if (this.geometryType == Geometry.Type.Polyline) {

      boolean valid = false;

      for (int i = 0; i < this.paths.size(); i++) {

        final int verticesSize = ((ArrayList) this.paths.get(i)).size();
        if (verticesSize > 0 && verticesSize < 2) {
          return false;
        }

        valid = verticesSize > 1 ? true : valid;
      }

      return valid;
    } else if (this.geometryType == Geometry.Type.Point) {

      return ((ArrayList) this.paths.get(0)).size() > 0;
    }

    return false;
  }
}
