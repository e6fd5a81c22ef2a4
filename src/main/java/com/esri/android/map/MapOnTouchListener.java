package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the gestures reported by MapGestureDetector into MapView calls. It is also the
 * View.OnTouchListener that feeds that detector.
 */
public class MapOnTouchListener implements View.OnTouchListener,
		MapGestureDetector.OnGestureListener {

	/**
	 * 
	 * SENSITIVITY_TOLERANCE_INPIXEL describes minimum distance between the
	 * original finger position and current finger position. If the distance is
	 * less than this constant, it is considered there is no real movement
	 * detected.
	 */
	public static int SENSITIVITY_TOLERANCE_INPIXEL = 5;
	/**
	 * 
	 * PINCH_ZOOM_TOLERANECE_INDEGREE describes maximum angle difference that is
	 * still acceptable to be considered as valid pinch zoom.
	 */
	public static int PINCH_ZOOM_TOLERANECE_INDEGREE = 60;

	/**
	 * Provides support for primary gestures such as touch, drag, pinch
	 */
	final MapGestureDetector gestureDetector;

	/**
	 * A reference to a {@link com.esri.android.map.MapView MapView}.
	 */
	final MapView mapView;

	/**
	 * The span of the last zoom gesture that was processed.
	 * 
	 * @see #lastAngle
	 */
	private float lastSpan = Float.NaN;

	/**
	 * Used to compute the necessary rotation to adjust the map.
	 * 
	 * @see #lastSpan
	 */
	private double lastAngle = Double.NaN;

	/**
	 * Finger positions from the previous pinch event. isRotationGesture measures each move against
	 * them.
	 */
	private float lastX1, lastY1, lastX2, lastY2;

	/**
	 * Axis angle between the two fingers at pinch start, in radians.
	 */
	private double pinchAngleRad = Double.NaN;

	/**
	 * True if a callout was being displayed before a gesture occurred.
	 */
	private boolean calloutWasShowing = false;

	/**
	 * Creates a touch listener for a map view.
	 * 
	 * @param context
	 *            The Android context in which the application runs
	 * @param mapView
	 *            the mapView this listener is associated with
	 */
	public MapOnTouchListener(Context context, MapView mapView) {
		gestureDetector = new MapGestureDetector(context, this);
		this.mapView = mapView;
	}

	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		mapView.onPointersMove(from.getX(), from.getY(), to.getX(), to.getY());
		return true;
	}

	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		mapView.onPointerUp(from, to);
		return true;
	}

	public boolean onPinchPointersDown(MotionEvent point) {

		// A callout hidden here is shown again in onPinchPointersUp.
		if (mapView.getCallout().isShowing()) {
			mapView.getCallout().hide();
			calloutWasShowing = true;
		}

		float x1 = point.getX(0);
		float y1 = point.getY(0);
		float x2 = point.getX(1);
		float y2 = point.getY(1);
		mapView.onPointersDown(x1, y1, x2, y2);
		lastAngle = Double.NaN;
		lastSpan = Float.NaN;

		lastX1 = point.getX(0);
		lastY1 = point.getY(0);
		lastX2 = point.getX(1);
		lastY2 = point.getY(1);
		pinchAngleRad = Math.atan2(lastY2 - lastY1, lastX2 - lastX1);

		// Each pinch is classified afresh, starting from the axis angle and span of the down
		// positions.
		rotationLocked = false;
		rotationAngle = Math.toDegrees(pinchAngleRad);
		lastAngle = rotationAngle;
		lastSpan = (float) Math.sqrt((lastY2 - lastY1) * (lastY2 - lastY1)
				+ (lastX2 - lastX1) * (lastX2 - lastX1));

		return true;
	}

	double rotationAngle;

	private boolean rotationLocked = false;
	private boolean isRotating = false;

	public boolean onPinchPointersMove(MotionEvent point) {
		float x1 = point.getX(0);
		float y1 = point.getY(0);
		float x2 = point.getX(1);
		float y2 = point.getY(1);

		if (!rotationLocked) { // classify the gesture once the fingers
								// have really moved
			isRotating = isRotationGesture(x1, y1, x2, y2);
		}

		lastX1 = x1;
		lastY1 = y1;
		lastX2 = x2;
		lastY2 = y2;

		// isRotationGesture returns true for the zoom-like cases. In that case the angle delta
		// stays 0 and only the scale applies; otherwise rotation is applied as well.
		if (rotationLocked == true) {

			double angleDelta = 0;
			if (!isRotating) {
				angleDelta = computeAngleDelta(x1, y1, x2, y2);
			}

			float scaleFactor = computeScaleFactor(x1, y1, x2, y2);
			mapView.onPointersMoveZoom(x1, y1, x2, y2, scaleFactor, angleDelta,
					!isRotating);

		} else {
			// save the original angle/span
			// so we can compare against the angle/span later to
			// detect certain gesture we don't want to process
			// once rotationLocked is true, we compute the angle/span delta
			// based on the original angle/span
			rotationAngle = Math.toDegrees(Math.atan2(lastY2 - lastY1, lastX2
					- lastX1));
			lastAngle = rotationAngle;
			lastSpan = (float) Math.sqrt((lastY2 - lastY1)
					* (lastY2 - lastY1) + (lastX2 - lastX1)
					* (lastX2 - lastX1));
		}

		return true;
	}

	public boolean onPinchPointersUp(MotionEvent point) {
		
		float x1 = point.getX(0);
		float y1 = point.getY(0);
		float x2 = point.getX(1);
		float y2 = point.getY(1);
		
		float sx = computeScaleFactor(x1, y1, x2, y2);
		mapView.onPointersUp(x1, y1, x2, y2, sx);

		// NaN makes the next pinch start with scale 1 and no rotation.
		lastSpan = Float.NaN;
		lastAngle = Double.NaN;

		if (calloutWasShowing) {
			mapView.getCallout().show();
			calloutWasShowing = false;
		}

		return true;
	}

	/**
	 * Once either finger has moved at least 5 px since the last event, this locks the
	 * classification. It returns true when the finger directions lie within the tolerance of the
	 * finger axis, and false otherwise. Below 5 px it returns false and leaves the gesture
	 * unclassified.
	 */
	private boolean isRotationGesture(float x1, float y1, float x2, float y2) {
		int delta1 = (int) Math.sqrt((y1 - lastY1) * (y1 - lastY1)
				+ (x1 - lastX1) * (x1 - lastX1));
		int delta2 = (int) Math.sqrt((y2 - lastY2) * (y2 - lastY2)
				+ (x2 - lastX2) * (x2 - lastX2));

		if ((delta1 >= SENSITIVITY_TOLERANCE_INPIXEL)
				|| (delta2 >= SENSITIVITY_TOLERANCE_INPIXEL)) {
			double rotationFinger1 = Math.toDegrees(Math.atan2(y1 - lastY1, x1
					- lastX1));
			// Folds directions into 0 to 180 so opposite directions compare equal, e.g. -30
			// becomes 150.
			if (rotationFinger1 < 0) {
				rotationFinger1 += 180;
			}

			double rotationFinger2 = Math.toDegrees(Math.atan2(y2 - lastY2, x2
					- lastX2));
			if (rotationFinger2 < 0) {
				rotationFinger2 += 180;
			}

			// Also folds the stored axis angle so it is compared on the same 0 to 180 scale.
			if (rotationAngle < 0) {
				rotationAngle += 180;
			}

			// 1st case: When one finger is not moving
			if (delta1 == 0
					&& Math.abs(rotationFinger2 - rotationAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
				rotationLocked = true;
				return true;
			}
			// 2nd case: When one finger is not moving
			else if (delta2 == 0
					&& Math.abs(rotationFinger1 - rotationAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
				rotationLocked = true;
				return true;
			}
			// 3rd case: both are moving but the difference between two angle is
			// very small. So it should be pinch.
			else if (Math.abs(rotationFinger2 - rotationAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE
					&& Math.abs(rotationFinger1 - rotationAngle) < PINCH_ZOOM_TOLERANECE_INDEGREE) {
				rotationLocked = true;
				return true;
			}
			// 4th case: both are moving and the difference between two angle is
			// huge. So it should be rotation.
			else {
				rotationLocked = true;
				return false;
			}
		}

		return false;
	}

	private double computeAngleDelta(float x1, float y1, float x2, float y2) {
		double angleDelta = 0;
		// Degrees, and the delta is last minus current: going from 30 to 40 gives -10.
		double currentAngle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (!Double.isNaN(lastAngle)) { // Only rotate if this is not
										// the first time
			angleDelta = lastAngle - currentAngle;
		}
		lastAngle = currentAngle;
		return angleDelta;

	}

	private float computeScaleFactor(float x1, float y1, float x2, float y2) {
		float scaleFactor;
		float dx = (float) Math.abs(x2 - x1);
		float dy = (float) Math.abs(y2 - y1);
		float span = (float) Math.sqrt((dx * dx) + (dy * dy));
		if (!Float.isNaN(lastSpan)) {
			// Example: a span of 150 after 100 gives 1.5, and 50 after 100 gives 0.5.
			scaleFactor = span / lastSpan;
		} else {
			// no previous span to compare with
			scaleFactor = 1;
		}
		lastSpan = span;
		return scaleFactor;

	}

	public void onMultiPointersSingleTap(MotionEvent point) {
		mapView.zoomout();
	}

	public boolean onDoubleTap(MotionEvent point) {
		mapView.zoomInAt(point.getX(), point.getY());
		return true;
	}

	public void onLongPress(MotionEvent point) {
		if (this.mapView.longPressListener != null) {
			this.mapView.longPressListener.onLongPress(point.getX(), point
					.getY());
		}

	}

	public boolean onSingleTap(MotionEvent point) {
		// Returns true even with no listener set, so the tap still counts as handled.
		if (this.mapView.singleTapListener != null) {
			mapView.singleTapListener.onSingleTap(point.getX(), point
					.getY());
		}
		return true;
	}
	

}
