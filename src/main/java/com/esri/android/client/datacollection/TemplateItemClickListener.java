/*
 * Starts a new feature from the template picked in the chooser; the clicked position indexes
 * templates and templateLayers, which loadTemplates fills alongside layerNames. It stores the
 * template, its name and its layer on the controller and sets the sketch geometry type from the
 * drawing tool. It then closes the chooser and opens the edit popup with a new feature made from
 * the template.
 */
package com.esri.android.client.datacollection;

import android.view.View;
import android.widget.AdapterView;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureTemplate.DRAWING_TOOL;

final class TemplateItemClickListener implements
    AdapterView.OnItemClickListener {

  private EditController controller;

  TemplateItemClickListener(EditController controllerRef) {
    controller = controllerRef;
  }

  @Override
  public void onItemClick(final AdapterView adapter, final View view,
      final int index, final long id) {
    // Separator positions hold null in templates; LegendAdapter disables those rows so the click
    // lands on a template.
    controller.template = (FeatureTemplate) controller.templates.get(index);
    controller.templateName = controller.template.getName();
    controller.featureLayer = (ArcGISFeatureLayer) controller.templateLayers
        .get(index);
    controller.featureLayer.getFields();
    controller.featureLayer.getTypeIdField();

    DRAWING_TOOL tool = controller.template.getDrawingTool();
    // Freehand templates are sketched as polygons; any other tool leaves the previous geometry
    // type in place.
    if (tool == DRAWING_TOOL.esriFeatureEditToolPolygon
        || tool == DRAWING_TOOL.esriFeatureEditToolFreehand) {
      controller.editSession.setGeometryType(SketchType.POLYGON);
    } else if (tool == DRAWING_TOOL.esriFeatureEditToolLine) {
      controller.editSession.setGeometryType(SketchType.POLYLINE);
    } else if (tool == DRAWING_TOOL.esriFeatureEditToolPoint) {
      controller.editSession.setGeometryType(SketchType.POINT);
    }

    controller.activity.dismissDialog(1);
    controller.setEditMode(EditMode.NEW);
    // Clearing feature, photos and selections marks this as a new feature, so submitEdits creates
    // a feature rather than updating one.
    controller.feature = null;
    controller.photoUris.clear();
    controller.selectedIndices.clear();
    controller.editSession.showPopup(controller.featureLayer,
        controller.featureLayer.createFeatureWithTemplate(controller.template,
            null));
  }
}
