// Stand-in for the chart library's view (the library is not served by any registry); written from its callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.a;

/**
 * A view that draws one chart over its whole area.
 */
public class GraphicalView extends View {

	private final a chart;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, a chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.a(canvas, 0, 0, getWidth(), getHeight(), paint);
	}
}
