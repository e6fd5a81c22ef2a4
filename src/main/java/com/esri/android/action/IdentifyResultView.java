package com.esri.android.action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

/**
 * Creates a view of the given IdentifyResult.
 * This view is populated into the details dialog.
 * 
 * 
 */
public class IdentifyResultView extends TableLayout {

	/**
	 * Null means the table has no rows.
	 */
	private IdentifyResult result;

	/**
	 * Create an empty view; use setResult to populate it.
	 * @param context
	 */
	public IdentifyResultView(Context context) {
		super(context);
	}

	/**
	 * Create an instance with the query results of an identify request.  Use
	 * result to create a view which is then populated into the details dialog 
	 * in the IdentifyResultSpinner UI view.
	 * @param context - i.e. activity creating the instance
	 * @param result - IdentifyResult returned from execution of a identify request or query
	 */
	public IdentifyResultView(Context context, IdentifyResult result) {
		super(context);
		this.result = result;
		// A null result leaves the table empty.
		if (result != null) {
			populateRows();
		}
	}

	/**
	 * Set the result of an identify or query.
	 */
	public void setResult(IdentifyResult result) {
		// Old rows are removed first, so a new result replaces the table instead of appending to
		// it. Passing null leaves it empty.
		this.removeAllViews();
		this.result = result;
		if (this.result != null) {
			populateRows();
		}
	}

	/**
	 * Add a row for each property and attribute of the result.
	 */
	private void populateRows() {
		addRow("Layer ID",String.valueOf(result.getLayerId()));
		addRow("Layer Name", result.getLayerName());
		// A null value is shown as an empty string rather than "null".
		addRow("Value", result.getValue() == null ? "" : result.getValue().toString());
		addRow("Display field name", result.getDisplayFieldName());
		// The Geometry row is always present and shows "None" when there is no geometry.
		if (result.getGeometry() != null) {
			addRow("Geometry", result.getGeometry().getType().name());
		} else {
			addRow("Geometry", "None");
		}
		if (result.getAttributes() != null) {
			// Attribute rows follow the map's key iteration order, and null values are shown as
			// empty.
			for (String key : result.getAttributes().keySet()) {
				Object value=result.getAttributes().get(key);
				addRow(key, value==null ? "" : value.toString());
			}
		}
	}

	/**
	 * Add a "label : value" row.
	 * 
	 * @param label
	 * @param value
	 */
	private void addRow(String label, String value) {
		// Each row has three cells: the label, a centred " : " and the value, all in white text.
		final TableRow tableRow = new TableRow(this.getContext());
		final TextView tV1 = new TextView(this.getContext());
		tV1.setGravity(Gravity.LEFT);
		tV1.setText(label);
		tV1.setTextColor(Color.WHITE);
		tableRow.addView(tV1);

		final TextView tV2 = new TextView(this.getContext());
		tV2.setGravity(Gravity.CENTER);
		tV2.setText(" : ");
		tV2.setTextColor(Color.WHITE);
		tableRow.addView(tV2);

		final TextView tV3 = new TextView(this.getContext());
		tV3.setGravity(Gravity.LEFT);
		tV3.setText(value);
		tV3.setTextColor(Color.WHITE);
		tableRow.addView(tV3);

		this.addView(tableRow);
	}
}
