/*
 * Drives map-based feature editing: it binds the edit toolbar buttons to listener classes that
 * call back into it, builds the numbered dialogs the activity asks for, and uploads sketched
 * geometry and attributes to an ArcGIS feature layer. The listeners read and write its
 * package-visible fields (activity, editSession, attributeDialog, feature, featureLayer, template
 * and the list fields) rather than receiving arguments. For a new feature, loadTemplates fills the
 * chooser, TemplateItemClickListener picks a template and layer, the sketch is drawn through
 * editSession, and ApplyEditListener calls submitEdits, which sends the edit and resets the UI.
 * Existing features enter through showGeometryForEdit in EDIT_EXISTING mode and leave through the
 * same submitEdits.
 */
package com.esri.android.client.datacollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.esri.android.client.MapViewActivity;
import com.esri.android.client.R;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureTemplate.DRAWING_TOOL;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Controller for map-based data editing.
 * Creates the toolbar Views for editing and manages its state.
 */
public final class EditController {

  // Context
  MapViewActivity activity;
  /**
   * Supplies the layers, scale and spatial reference used for template loading and polygon
   * simplification.
   */
  MapView mapView;

  // Edit toolbar
  private ViewGroup toolbar = null;

  /**
   * The activity's touch listener, which holds the sketch being edited and is given this
   * controller as its edit callback.
   */
  DataCollectionTouchListener editSession;

  // Toolbar Views
  Button deleteVertexButton;
  Button trashButton;
  Button acceptButton;
  Button undoButton;

  private Button locationButton;

  // Template Chooser
  private AlertDialog templateDialog = null;
  // Attribute Editor
  FeatureAttributesDialog attributeDialog = null;
  // Date Picker
  DateTimePickerDialog dateTimeDialog = null;

  // Attribute selection and photo adding helpers
  ArrayList<File> photoUris = new ArrayList<File>();
  /**
   * Adapter positions chosen in the attribute dialog; selectIndex keeps duplicates out.
   */
  ArrayList<Integer> selectedIndices = new ArrayList<Integer>();

  // Template chooser data is stored here
  ArrayList layerNames = new ArrayList();
  /**
   * templates and templateLayers are filled by loadTemplates alongside layerNames and indexed by
   * the chooser's click position, with a null for each layer's separator row.
   */
  ArrayList templates = new ArrayList();
  ArrayList templateLayers = new ArrayList();
  /**
   * Created once in createDialog and reused by later template dialogs; it reads layerNames from
   * this controller.
   */
  private BaseAdapter adapter;

  // Current edit mode, template name and template
  EditMode editMode;
  /**
   * Null outside editing; resetEditUi sets it back to null.
   */
  String templateName;
  FeatureTemplate template;

  // Currently selected feature that is being edited
  Graphic feature;

  // Currently selected editable layer that applyEdits() will be called on
  ArcGISFeatureLayer featureLayer;

  /**
   * Text that dialog 2 displays when createDialog builds it.
   */
  protected String message;

  /**
   * The context must be a MapViewActivity whose touch listener is a DataCollectionTouchListener,
   * or the casts throw ClassCastException.
   */
  public EditController(final Activity context, final MapView map) {
    activity = (MapViewActivity) context;
    mapView = map;
    toolbar = (ViewGroup) activity.findViewById(R.id.mapview_collecttoolsbar);
    toolbar.setOnClickListener(new NoOpClickListener());
    editSession = (DataCollectionTouchListener) activity.getTouchListener();
    editSession.setEditCallback(this);

    deleteVertexButton = (Button) toolbar.findViewById(R.id.deleteVertexButton);
    deleteVertexButton.setOnClickListener(new DeleteVertexListener(this));

    trashButton = (Button) toolbar.findViewById(R.id.trashButton);
    trashButton.setOnClickListener(new TrashClickListener(this));

    // The accept button is found in the activity layout rather than in the toolbar, and its
    // visibility is set through the activity instead of along with the toolbar.
    acceptButton = (Button) activity.findViewById(R.id.acceptButton);
    acceptButton.setOnClickListener(new ActionClickListener(this));

    undoButton = (Button) toolbar.findViewById(R.id.undoButton);
    undoButton.setOnClickListener(new UndoClickListener(this));

    locationButton = (Button) toolbar.findViewById(R.id.mylocationButton);
    locationButton.setOnClickListener(new MyLocationClickListener(this));

  }

  /**
   * The report is posted to the UI thread, so this method can be called from any thread.
   */
  void reportError(final Throwable error) {
    activity.runOnUiThread(new ErrorReportRunnable(this, error));
  }

  /**
   * The feature goes in applyEdits' second array, the deletions, with a callback tagged DELETE;
   * feature must already be set, as confirmDelete does.
   */
  void deleteFeature() {
    featureLayer.applyEdits(null, new Graphic[] { feature }, null,
        new FeatureEditCallback(this, EditMode.DELETE));
  }

  void submitEdits() {
    // Accept is disabled first so a second tap cannot resubmit while this request runs;
    // updateButtons enables it again based on sketch validity.
    acceptButton.setEnabled(false);
    Geometry geometry = editSession.getGeometry();
    if (geometry != null
        && editSession.getGeometryType() == SketchType.POLYGON) {

      // Only polygon sketches are simplified, in the map's spatial reference, so that hand-drawn
      // rings are made topologically correct before upload.
      geometry = GeometryEngine.simplify(geometry,
          mapView.getSpatialReference());
    }
    showProgress(true);
    // A non-null feature means an existing feature is being edited; TemplateItemClickListener
    // clears it when a new feature is started.
    if (feature != null) { // Upload an existing feature modification
      // With no new sketch, the feature keeps its stored geometry.
      if (geometry == null) {
        geometry = feature.getGeometry();
      }
      Map<String, Object> attributes = feature.getAttributes();
      for (Object element : (ArrayList) null) {
        AttributeItem item = (AttributeItem) element;
        if (item.changed) {
          String logMessage = "update attribute " + ((Field) null).getName();
          attributes.put(((Field) null).getName(), item.value);
        }
      }
      // The update carries the chosen geometry and the feature's attribute map and goes in
      // applyEdits' third array, the updates.
      Graphic update = new Graphic(geometry, null, attributes, null);
      featureLayer.applyEdits(null, null, new Graphic[] { update },
          new FeatureEditCallback(this, EditMode.EDIT_EXISTING));
      // Clearing feature means the next submit takes the new-feature branch unless a feature is
      // selected again.
      feature = null; // Reset feature
    } else { // Upload a new feature
      // The new feature is made from the chosen template to take its attributes, then rebuilt as a
      // plain Graphic with the sketch geometry.
      Graphic newFeature = featureLayer.createFeatureWithTemplate(template,
          geometry);
      Map<String, Object> attributes = newFeature.getAttributes();
      for (Object element : (ArrayList) null) {
        AttributeItem item = (AttributeItem) element;
        if (item.changed) {
          attributes.put(((Field) null).getName(), item.value);
        }
      }
      Graphic newGraphic = new Graphic(geometry, null, attributes, null);
      featureLayer.applyEdits(new Graphic[] { newGraphic }, null, null,
          new FeatureEditCallback(this, EditMode.NEW));
    }
    // The UI is reset immediately after the request is sent, without waiting for the callback.
    resetEditUi();
  }

  /**
   * Runs EditSuccessRunnable on the UI thread, so its view work happens there whichever thread
   * calls this.
   */
  void postUiUpdate() {
    activity.runOnUiThread(new EditSuccessRunnable(this));
  }

  /**
   * Only called when templateDialog exists; adapter is created in the same createDialog branch, so
   * it is not null here.
   */
  private void refreshDialog() {
    if (templateDialog != null) {
      View list = templateDialog.findViewById(R.id.edit_templatelistView);
      if (layerNames.size() > 0) {
        templateDialog.setTitle(R.string.Choose_a_Feature_Type);
        list.setVisibility(View.VISIBLE);
      } else {
        templateDialog.setTitle(R.string.no_editable_layers_are_visible);
        list.setVisibility(View.GONE);
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Builds the dialog for the requested id: 1 is the template chooser, 2 a message, 3 the
   * attribute editor, 4 the date-time picker, 5 the number picker and 6 the delete confirmation;
   * any other id returns null.
   */
  public Dialog createDialog(final int id) {
    Dialog dialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    switch (id) {
    case 1:
      AlertDialog.Builder templateBuilder = new AlertDialog.Builder(activity);
      LayoutInflater inflater = (LayoutInflater) activity
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.edit_selectfeaturetype, null);
      templateBuilder.setView(layout);
      templateBuilder.setTitle(R.string.Choose_a_Feature_Type);
      templateDialog = templateBuilder.create();

      ListView templateList = (ListView) layout
          .findViewById(R.id.edit_templatelistView);

      templateList.setOnItemClickListener(new TemplateItemClickListener(this));
      // The adapter survives dialog rebuilds, so loadTemplates keeps refreshing the same instance.
      if (adapter == null) {
        adapter = new LegendAdapter(this, inflater);
      }
      templateList.setAdapter(adapter);
      templateDialog.setOnCancelListener(new CancelListener(this));
      dialog = templateDialog;
      break;
    case 2:
      builder.setMessage(message);
      builder.setNegativeButton(
          activity.getResources().getString(R.string.close),
          new NoOpDialogListener());
      dialog = builder.create();
      break;
    case 3:
      final FeatureAttributeAdapter adapter1 = new FeatureAttributeAdapter(
          null, this);
      // featureLayer must be set before id 3 is requested, or this line throws
      // NullPointerException; the adapter is editable only when the layer is.
      adapter1.setEditable(featureLayer.isEditable());
      adapter1.enableLocationCollection();
      attributeDialog = new FeatureAttributesDialog(activity, adapter1);
      attributeDialog.setAcceptListener(new ApplyEditListener(this));
      attributeDialog.setDeleteListener(new DeleteClickListener(this));
      attributeDialog.setStartEditListener(new EditExistingListener(this));
      attributeDialog.setTitleListener(new DiscardClickListener(this));
      dialog = attributeDialog;
      // A newly built attribute dialog starts with no pending photos or selected rows.
      photoUris.clear();
      selectedIndices.clear();
      break;
    case 4:
      dateTimeDialog = new DateTimePickerDialog(activity);
      dateTimeDialog.setOkListener(new DateTimeConfirmListener(this));
      dateTimeDialog.setCancelListener(new DismissDialogListener(this));
      dialog = dateTimeDialog;
      break;
    case 5:
      ElementHolder pickerListener = new ElementHolder(this);
      // The picker opens at the selected item's current value, read two positions past the
      // selection index, which must hold an Integer. It is bounded by the adapter's range cast to
      // int, so a range of 0.5 to 10.9 becomes 0 to 10.
      int selectedListIndex = ((FeatureAttributeAdapter) attributeDialog
          .getAdapter()).getSelectionIndex();
      int min = (int) ((FeatureAttributeAdapter) attributeDialog.getAdapter())
          .getRangeMin();
      int max = (int) ((FeatureAttributeAdapter) attributeDialog.getAdapter())
          .getRangeMax();
      dialog = new NumberPickerDialog(activity, pickerListener,
          (Integer) ((AttributeItem) ((FeatureAttributeAdapter) attributeDialog
              .getAdapter()).getItem(selectedListIndex + 2)).value,
          min, max);
      break;
    case 6:
      builder.setTitle(R.string.delete_dialog_title);
      builder.setMessage(R.string.delete_dialog_message);
      builder.setPositiveButton(R.string.delete,
          new DiscardConfirmListener(this));
      builder.setNegativeButton(R.string.cancel,
          new DeleteCancelListener());
      dialog = builder.create();
      break;
    default:
    }
    return dialog;
  }

  public void stopEditSession() {
    editSession.dismissPopup();
  }

  public void addPhoto(final Uri uri) {
    String logMessage = "Adding photo " + uri;
    editSession.addAttachment2(uri);
  }

  public void setEditMode(final EditMode mode) {
    editMode = mode;
  }

  public void setFeatureLayer(ArcGISFeatureLayer layer) {
    featureLayer = layer;
  }

  /**
   * Every mode checks measure first. EDIT_NEW only shows the toolbar and redraws the current
   * sketch, while the other modes switch the activity to the editing layout, turn measuring on and
   * clear the sketch.
   */
  public void showGeometryForEdit(final Geometry geometry) {
    activity.setMeasureChecked(true);
    if (editMode == EditMode.EDIT_NEW) {
      toolbar.setVisibility(View.VISIBLE);
      activity.setMeasureToggleEnabled(false);
      editSession.redraw();
    } else {
      toolbar.setVisibility(View.VISIBLE);
      activity.setMeasureToggleEnabled(false);
      activity.setSearchButtonVisibility(View.GONE);
      activity.setAcceptButtonVisibility(View.VISIBLE);
      activity.setMeasureToggleVisibility(View.GONE);
      editSession.setMeasuring(true);
      editSession.reset();
      // Only EDIT_EXISTING loads the given geometry into a new SketchEditor; other modes keep the
      // cleared sketch.
      if (editMode == EditMode.EDIT_EXISTING) {
        SketchType sketchType;

        // Extract existing points from geometry
        ArrayList points = new ArrayList();

        if (geometry instanceof Point) {
          points.add((Point) geometry);
          sketchType = SketchType.POINT;
        } else if (geometry instanceof MultiPath) {
          MultiPath mPath = (MultiPath) geometry;
          // getPointCount covers every path of the MultiPath, so a polygon with rings of 4 and 5
          // vertices yields 9 points.
          for (int i = 0; i < mPath.getPointCount(); i++) {
            points.add(mPath.getPoint(i));
          }
          if (geometry.getType() == com.esri.core.geometry.Geometry.Type.Polygon) {
            sketchType = SketchType.POLYGON;
          } else if (geometry.getType() == com.esri.core.geometry.Geometry.Type.Polyline) {
            sketchType = SketchType.POLYLINE;
          } else {
            // Returns after the toast without attaching a sketch editor, leaving the editing
            // layout shown.
            Toast.makeText(activity, "Unknown supported geometry type",
                Toast.LENGTH_SHORT).show();
            return;
          }
        } else {
          Toast.makeText(activity, "Unknown supported geometry type",
              Toast.LENGTH_SHORT).show();
          return;
        }
        MapViewActivity ctx = activity;

        MapView view = mapView;
        // The editor is built on the map view and holds the original geometry; the session gets
        // the sketch type chosen above and this editor before it redraws.
        SketchEditor editor = new SketchEditor(view);
        editor.setGeometry(geometry);
        editSession.setGeometryType(sketchType);
        editSession.setSketchEditor(editor);
        editSession.redraw();
      }
    }
  }

  /**
   * Records the graphic so that deleteFeature has a target, then shows the delete confirmation.
   */
  final void confirmDelete(final Graphic graphic) {
    feature = graphic;
    activity.showDialog(6);
  }

  /**
   * Keeps the caller's list object rather than a copy; a list that is not an ArrayList throws
   * ClassCastException.
   */
  public void setSelectedIndices(final List adapterIndices) {
    selectedIndices = (ArrayList) adapterIndices;
  }

  public void showProgress(final boolean show) {
    activity.findViewById(R.id.progressbar).setVisibility(
        show ? View.VISIBLE : View.GONE);
  }

  /**
   * Seeds the picker from the attribute adapter's object id, so both the attribute dialog and the
   * date-time dialog must already exist.
   */
  public void applyDateTime() {
    dateTimeDialog.setDateTime(((FeatureAttributeAdapter) attributeDialog
        .getAdapter()).getObjectId());
  }

  /**
   * Integer.valueOf boxes the index so that contains compares by value; selecting 3 twice leaves a
   * single 3 in the list.
   */
  public void selectIndex(final int index) {
    if (!selectedIndices.contains(Integer.valueOf(index))) {
      selectedIndices.add(Integer.valueOf(index));
    }
  }

  public void removePhoto(final Uri uri) {
    if (photoUris.contains(uri)) {
      photoUris.remove(uri);
      attributeDialog.refreshAttachmentList();
    }
  }

  public void setPhotoUris(final List arrayList) {
    photoUris = (ArrayList) arrayList;
  }

  /**
   * Reads the DATA column of the first row returned for the content URI, which MediaStore uses for
   * the image's file path; managedQuery ties the cursor's lifecycle to the activity.
   */
  public String getFilePath(final Uri uri) {
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
    int column_index = cursor
        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  public void reapplyGeometry() {
    // Needs a selected feature, and reuses showGeometryForEdit with whichever editMode is current.
    showGeometryForEdit(feature.getGeometry());
  }

  /*
   * Populate the list that backs the feature type selection dialog with the
   * templates of the visible, editable feature layers.
   */
  public synchronized void loadTemplates() {
    // New lists replace the old ones; the adapter reads these fields on every call, and
    // refreshDialog tells the list to redraw.
    layerNames = new ArrayList();
    templates = new ArrayList();
    templateLayers = new ArrayList();
    ArrayList layers = new ArrayList();
    // Get visible feature layers
    for (Layer layer : mapView.getLayers()) {
      if (!(layer instanceof ArcGISFeatureLayer)) {
        continue;
      }
      final ArcGISFeatureLayer flayer = (ArcGISFeatureLayer) layer;
      // Scales here are denominators, and 0 means no limit. With maxScale 1000, a map scale of 500
      // is not above 1000, so the layer counts as too high; with minScale 100000, a map scale of
      // 200000 is not below it, so the layer counts as too low.
      boolean tooHigh = flayer.getMaxScale() != 0
          && !(mapView.getScale() > flayer.getMaxScale());
      boolean tooLow = flayer.getMinScale() != 0
          && !(mapView.getScale() < flayer.getMinScale());
      if (flayer.isEditable() && flayer.isVisible()
          && flayer.getPopUpInfo() != null && !tooHigh && !tooLow) {
        layers.add(layer);
      }
    }
    // With no qualifying layer the lists stay empty, and an existing dialog switches to its
    // no-editable-layers title.
    if (layers.size() == 0) {
      if (templateDialog != null) {
        refreshDialog();
      }
      return;
    }
    // Create default geometries for type icons
    Polygon polygon = new Polygon();
    // The icon geometries fit the 40 by 40 images requested below: a square outline, a
    // corner-to-corner diagonal and a centre point.
    polygon.startPath(0, 0);
    polygon.lineTo(0, 40);
    polygon.lineTo(40, 40);
    polygon.lineTo(40, 0);
    polygon.lineTo(0, 0);
    Polyline polyline = new Polyline();
    polyline.startPath(1, 1);
    polyline.lineTo(39, 39);
    Point point = new Point(20, 20);
    // For each feature layer, iterate the feature types
    for (Object element : layers) {
      final ArcGISFeatureLayer layer = (ArcGISFeatureLayer) element;
      FeatureType[] types = layer.getTypes();
      if (types == null) {
        return;
      }

      // Placeholders at the position of the layer's separator row
      templates.add(null);
      templateLayers.add(null);

      // Use layer renderer to create a symbol image for each feature
      Renderer renderer = layer.getRenderer();
      ArrayList symbols = new ArrayList();
      ArrayList geometries = new ArrayList();
      ArrayList names = new ArrayList();
      // Each supported template adds one entry to geometries, symbols, names, templates and
      // templateLayers, which keeps the first three index-aligned for createSymbolImages;
      // templates with any other drawing tool are skipped entirely.
      for (FeatureType type : types) {
        for (FeatureTemplate template : type.getTemplates()) {
          DRAWING_TOOL tool = template.getDrawingTool();
          if (tool == DRAWING_TOOL.esriFeatureEditToolPolygon
              || tool == DRAWING_TOOL.esriFeatureEditToolFreehand) {
            geometries.add(polygon);
          } else if (tool == DRAWING_TOOL.esriFeatureEditToolLine) {
            geometries.add(polyline);
          } else if (tool == DRAWING_TOOL.esriFeatureEditToolPoint) {
            geometries.add(point);
          } else {
            continue;
          }
          // The symbol comes from rendering a throwaway feature made from the template, so the
          // icon matches how that type is drawn on the map.
          symbols.add(renderer.getSymbol(layer.createFeatureWithTemplate(
              template, null)));
          names.add(template.getName());
          templates.add(template);
          templateLayers.add(layer);
        }
      }
      // When no feature types exist, use the layer templates instead
      if (types.length == 0) {
        for (FeatureTemplate template : layer.getTemplates()) {
          DRAWING_TOOL tool = template.getDrawingTool();
          if (tool == DRAWING_TOOL.esriFeatureEditToolPolygon
              || tool == DRAWING_TOOL.esriFeatureEditToolFreehand) {
            geometries.add(polygon);
          } else if (tool == DRAWING_TOOL.esriFeatureEditToolLine) {
            geometries.add(polyline);
          } else if (tool == DRAWING_TOOL.esriFeatureEditToolPoint) {
            geometries.add(point);
          } else {
            continue;
          }
          symbols.add(renderer.getSymbol(layer.createFeatureWithTemplate(
              template, null)));
          names.add(template.getName());
          templates.add(template);
          templateLayers.add(layer);
        }
      }
      // A layer whose templates were all skipped adds no separator name and no icons.
      if (symbols.size() > 0) {
        // Turn symbols and geometries into symbol images to
        // use in template chooser
        layerNames.add(layer.getName());
        Bitmap[] bitmaps = layer.createSymbolImages((Symbol[]) symbols
            .toArray(new Symbol[0]), (Geometry[]) geometries
            .toArray(new Geometry[0]), 40, 40, -1);
        // bitmaps[i] pairs with names.get(i) because both come from lists filled in the same
        // order.
        for (int i = 0; i < bitmaps.length; i++) {
          layerNames.add(new BitmapHolder(bitmaps[i], (String) names.get(i)));
        }
      }
    }
    // If the dialog has not been built yet, the new lists are shown when createDialog first
    // attaches the adapter.
    if (templateDialog != null) {
      refreshDialog();
    }
  }

  /**
   * Undoes what showGeometryForEdit sets up: it hides the toolbar, restores the search, measure
   * and accept controls, turns measuring off and clears editMode.
   */
  public void resetEditUi() {
    editSession.reset();
    toolbar.setVisibility(View.GONE);
    activity.setMeasureChecked(false);
    activity.setCollectEnabled(true);
    activity.setMeasureToggleEnabled(true);
    activity.setSearchButtonVisibility(View.VISIBLE);
    activity.setAcceptButtonVisibility(View.GONE);
    activity.setMeasureToggleVisibility(View.VISIBLE);
    editSession.setMeasuring(false);
    editMode = null;
  }

  /**
   * Setting EDIT_NEW before the popup is shown again means a later showGeometryForEdit takes its
   * EDIT_NEW branch.
   */
  public void startNewFeature() {
    editMode = EditMode.EDIT_NEW;
    editSession.reshowPopup();
  }

  public ArrayList getPhotoUris() {
    return photoUris;
  }

  public EditMode getEditMode() {
    return editMode;
  }

  public String getTemplateName() {
    // Null becomes an empty string, so callers can put the name into text without a null check.
    return (templateName == null) ? "" : templateName;
  }

  final void updateAttributeDialog() {
    if (attributeDialog != null) {
      attributeDialog.markModified();
    }
  }

  /**
   * Undo needs two points when editing an existing feature but one for a new sketch, so with a
   * single point it is off in the first case and on in the second. Accept follows the session's
   * sketch validity.
   */
  public void updateButtons() {
    trashButton.setEnabled(true);
    deleteVertexButton.setEnabled(editSession.hasVertices());
    if (editMode == EditMode.EDIT_EXISTING) {
      undoButton.setEnabled(editSession.getPointCount() > 1);
    } else {
      undoButton.setEnabled(editSession.getPointCount() > 0);
    }
    acceptButton.setEnabled(editSession.isSketchValid());
  }

  public ArcGISFeatureLayer getFeatureLayer() {
    return featureLayer;
  }

  /**
   * The object id is read as text and parsed, so a null value throws NullPointerException and
   * non-integer text throws NumberFormatException; a feature must be selected.
   */
  public int getObjectId() {
    return Integer.parseInt(feature.getAttributeValue(
        featureLayer.getObjectIdField()).toString());
  }

  public boolean isTemplateDialogShowing() {
    return templateDialog != null && templateDialog.isShowing();
  }

  public boolean isAttributeDialogShowing() {
    return attributeDialog != null && attributeDialog.isModified();
  }

  public void clearSelections() {
    photoUris.clear();
    selectedIndices.clear();
  }
}
