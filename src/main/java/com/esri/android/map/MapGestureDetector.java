package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interprets a sequence of motion events and send a touch event to
 * {@link OnGestureListener} if recognizes a standard gesture(e.g.
 * zoom, old school single/double taps).
 */
public class MapGestureDetector {

	/**
	 * The listener that is used to notify when a successful gesture occurs. It
	 * should be set to either the {@link MapOnTouchListener} or a user
	 * extension of the MapOnTouchListener
	 */
	final OnGestureListener listener;

	/** Provides secondary gesture support, {@link GestureDetector} */
	final GestureDetector gestureDetector;

	/** Receives the callbacks of the {@link GestureDetector}. */
	final GestureListenerAdapter gestureAdapter = new GestureListenerAdapter();

	/**
	 * The coordinates of 2 fingers when the pinch started. Used to
	 * check for pinch zoom.
	 */
	private float pinchX1, pinchY1, pinchX2, pinchY2;

	/**
	 * Midpoint of the two fingers at pinch start, truncated to whole pixels, e.g. x 101.7 and
	 * 300.2 give 200. Both coordinates are set to 0 when the fingers go up, and a move counts as a
	 * pinch only while both are above 0.
	 */
	private float pinchCenterX, pinchCenterY;

	/**
	 * The position of the last single finger up event. Used to check for a
	 * double tap.
	 */
	private float lastX, lastY;

	/**
	 * The events used to report the movement of a drag.
	 */
	private MotionEvent lastEvent, fromEvent, toEvent;

	/**
	 * Held until the first qualifying pinch move, so the listener's pinch start receives the
	 * positions where the fingers went down.
	 */
	private MotionEvent pinchDownEvent;

	/**
	 * Keeps track of how long the previous touch event lasted. Used to see if
	 * a tap was a double tap.
	 */
	private long lastTapDuration;

	/**
	 * The elapsed time indicating the previous single touch occurrence. Used to
	 * see if a tap was a double tap.
	 */
	private long lastEventTime = 0;

	/**
	 * touchSlop is compared with squared distances, so 10000 means a radius of 100 pixels.
	 */
	private int tapTimeout, doubleTapTimeout, touchSlop;

	/**
	 * Set when a second finger lands and cleared only by an up or cancel that has a single
	 * pointer. Until then, single finger events are ignored.
	 */
	boolean isMultiTouch = false;

	/**
	 * True if a panning operation is in progress.
	 */
	boolean isDragging = false;

	/**
	 * True if a touch is in progress.
	 */
	boolean isTouching = false;

	/**
	 * Handler passed to the {@link GestureDetector}.
	 */
	final Handler handler = new Handler();

	/**
	 * Monitors the pinch status. It is set when two fingers go down and
	 * cleared when the first pinch move is reported or the fingers go up.
	 * While it is still set when the fingers go up, the gesture is checked
	 * for a multi pointer single tap instead of ending a pinch.
	 */
	private AtomicBoolean pinchActive = new AtomicBoolean(false);

	/**
	 * Listens to the {@link GestureDetector} and filters all the events that
	 * fall into single, double, long tap motion.
	 */
	final class GestureListenerAdapter implements
			GestureDetector.OnDoubleTapListener,
			GestureDetector.OnGestureListener {
		public final boolean onDown(MotionEvent event) {
			return false;
		}

		public final boolean onFling(MotionEvent from, MotionEvent to,
				float velX, float velY) {
			return false;
		}

		/**
		 * The GestureDetector fires this from a timer. It is dropped if a second finger came down
		 * in the meantime, because that clears isTouching.
		 */
		public final void onLongPress(MotionEvent event) {
			if ((!isMultiTouch) && isTouching) {
				listener.onLongPress(event);
			}
		}

		public final boolean onScroll(MotionEvent from, MotionEvent to,
				float dx, float dy) {
			return false;
		}

		public final void onShowPress(MotionEvent event) {
		}

		public final boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		public final boolean onDoubleTap(MotionEvent event) {
			return listener.onDoubleTap(event);
		}

		public final boolean onDoubleTapEvent(MotionEvent event) {
			return false;
		}

		/**
		 * The GestureDetector calls this only after the double tap timeout passes without a second
		 * tap.
		 */
		public final boolean onSingleTapConfirmed(MotionEvent event) {
			return listener.onSingleTap(event);
		}
	}

	/**
	 * Interface definition for callbacks to be invoked when a gesture is
	 * recognized.
	 */
	public interface OnGestureListener {
		public boolean onDoubleTap(MotionEvent point);

		public void onLongPress(MotionEvent point);

		public boolean onDragPointerMove(MotionEvent from, MotionEvent to);

		public boolean onDragPointerUp(MotionEvent from, MotionEvent to);

		public boolean onSingleTap(MotionEvent point);

		public boolean onPinchPointersDown(MotionEvent point);

		public boolean onPinchPointersMove(MotionEvent point);

		public boolean onPinchPointersUp(MotionEvent point);

		public void onMultiPointersSingleTap(MotionEvent point);

	}

	/**
	 * Compares events to determine whether a certain gesture occurred.
	 * 
	 * @param listener
	 *            the listener object notified when an event occurs which
	 *            indicates a gesture. In practice this will be an instance of
	 *            {@link MapOnTouchListener} or a derived type.
	 */
	public MapGestureDetector(Context context, OnGestureListener listener) {
		// The GestureDetector posts its delayed tap and long press messages through this handler,
		// which is bound to the thread that builds this object.
		gestureDetector = new GestureDetector(context, gestureAdapter, handler);
		this.listener = listener;
		tapTimeout = ViewConfiguration.getTapTimeout();
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		touchSlop = 10000;

	}

	/**
	 * Restores the same values that the constructor sets.
	 */
	private void resetTouchConfig() {
		tapTimeout = ViewConfiguration.getTapTimeout();
		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		touchSlop = 10000;

	}

	/**
	 * Invokes appropriate {@link MapGestureDetector.OnGestureListener} based on
	 * user interactions represented by MotionEvents.
	 * 
	 * @param e
	 *            this contains user's gestures such as touch, markers,
	 *            pointers...
	 * @return true if the user gesture is interpreted successfully, or
	 *         otherwise.
	 */
	public boolean onTouchEvent(MotionEvent e) {

		// work on a copy of the incoming event
		MotionEvent event = MotionEvent.obtain(e);

		// The action is not masked with ACTION_MASK, so pointer index bits stay in the value and
		// only the listed constants match.
		int action = event.getAction();
		boolean handled = false;
		int pointerCount = event.getPointerCount();

		// Any event with two or more pointers is treated as a pinch, and only pointers 0 and 1 are
		// read.
		if (pointerCount > 1) {
			isMultiTouch = true;
			isTouching = false;
			float pX1 = event.getX(0);
			float pY1 = event.getY(0);
			float pX2 = event.getX(1);
			float pY2 = event.getY(1);

			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_DOWN:
				if (event.getPointerCount() > 1) {
					pinchX1 = event.getX(0);
					pinchY1 = event.getY(0);
					pinchX2 = event.getX(1);
					pinchY2 = event.getY(1);
					pinchCenterX = (int) ((pinchX1 + pinchX2) / 2);
					pinchCenterY = (int) ((pinchY1 + pinchY2) / 2);
					// The event is a copy, so it stays valid after the framework dispatch returns.
					pinchDownEvent = event;
					pinchActive.set(true);
				}
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getPointerCount() > 1) {
					// A pinch that was never reported gets a tap test instead of a pinch end.
					if (!pinchActive.get()) {
						handled |= listener.onPinchPointersUp(event);
					} else {
						// Tap test: the gesture lasted less than tapTimeout since the first finger
						// went down, and both fingers stayed within 100 px of their start.
						if (event.getEventTime() - event.getDownTime() < tapTimeout) {
							float dx1 = pinchX1 - pX1;
							float dy1 = pinchY1 - pY1;
							float dx2 = pinchX2 - pX2;
							float dy2 = pinchY2 - pY2;
							if ((dx1 * dx1 + dy1 * dy1) < touchSlop
									&& (dx2 * dx2 + dy2 * dy2) < touchSlop) {
								listener.onMultiPointersSingleTap(event);
							}
						}
					}
					// Zeroing the start and center blocks pinch moves until the next two finger
					// down sets them again.
					pinchX1 = 0;
					pinchY1 = 0;
					pinchX2 = 0;
					pinchY2 = 0;
					pinchCenterX = 0;
					pinchCenterY = 0;
				}
				pinchActive.set(false);
				pinchDownEvent = null;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx1 = pinchX1 - pX1;
				float dy1 = pinchY1 - pY1;
				float dx2 = pinchX2 - pX2;
				float dy2 = pinchY2 - pY2;
				// A move becomes a pinch once 100 ms have passed since the first finger went down,
				// or once either finger has moved over 100 px (squared 10000) from its start.
				if (pinchCenterX > 0 && pinchCenterY > 0
						&& event.getPointerCount() > 1
						&& (event.getEventTime() - event.getDownTime() > 100
								|| (dx1 * dx1 + dy1 * dy1 > touchSlop) || (dx2
								* dx2 + dy2 * dy2 > touchSlop))) {
					// getAndSet reports the pinch start only once. It also clears the flag, so
					// this same move is reported too, and a later up counts as a pinch end rather
					// than a tap.
					if (pinchActive.getAndSet(false)) {
						listener.onPinchPointersDown(pinchDownEvent);
					}
					if (!pinchActive.get()) {
						handled |= listener.onPinchPointersMove(event);
					}
				}
				break;
			}

		} else if ((pointerCount == 1) && (!isMultiTouch)) {
			float x = event.getX();
			float y = event.getY();

			float dx = lastX - x;
			float dy = lastY - y;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				isDragging = false;
				// Each move reports the step from the previous event. The first move after a down
				// reports the step from the down event.
				lastEvent = event;
				fromEvent = event;
				toEvent = event;
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final long currentTime = event.getEventTime();
				// The up is the second tap of a double tap when three things hold: the previous
				// tap was shorter than tapTimeout, it ended within doubleTapTimeout, and it ended
				// within 100 px. In that case no drag end is reported.
				if (lastTapDuration < tapTimeout
						&& (currentTime - lastEventTime) < doubleTapTimeout
						&& dx * dx + dy * dy < touchSlop) {
					isDragging = false;
				} else {
					// A drag end is reported only after a move and a gesture longer than 50 ms.
					// from and to hold the last step, not the whole drag.
					if (isDragging && currentTime - event.getDownTime() > 50) {
						handled |= listener.onDragPointerUp(fromEvent, toEvent);
						isDragging = false;
						fromEvent = null;
						toEvent = null;
						lastEvent = null;
					}
				}
				// Recorded so the next up can run the double tap test.
				lastEventTime = currentTime;
				lastTapDuration = currentTime - event.getDownTime();
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move, however small, marks a drag.
				isDragging = true;
				fromEvent = lastEvent == null ? event : lastEvent;
				toEvent = event;
				handled |= listener.onDragPointerMove(fromEvent, toEvent);
				lastEvent = event;
				break;
			default:
				handled = false;
			}
			// Only single finger events reach the GestureDetector, and only while no multi touch
			// is active.
			handled |= gestureDetector.onTouchEvent(event);
		}

		switch (action) {
		case (MotionEvent.ACTION_POINTER_2_UP):
		case (MotionEvent.ACTION_UP):
		case (MotionEvent.ACTION_CANCEL):
		case (MotionEvent.ACTION_POINTER_UP):
			// don't clear isMultiTouch until all fingers leave
			// the screen
			if (pointerCount == 1) {
				isMultiTouch = false;
			}
			break;
		default:
			break;
		}

		return handled;
	}

	// Handles a two finger event the same way as onTouchEvent does.
	private boolean onPinchEvent(int action, MotionEvent e) {

		// Mirrors the two finger branch of onTouchEvent. It reads pointers 0 and 1, so e must hold
		// at least two.
		boolean handled = false;
		isTouching = false;
		float pX1 = e.getX(0);
		float pY1 = e.getY(0);
		float pX2 = e.getX(1);
		float pY2 = e.getY(1);

		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_DOWN:
			if (e.getPointerCount() > 1) {
				pinchX1 = e.getX(0);
				pinchY1 = e.getY(0);
				pinchX2 = e.getX(1);
				pinchY2 = e.getY(1);
				pinchCenterX = (int) ((pinchX1 + pinchX2) / 2);
				pinchCenterY = (int) ((pinchY1 + pinchY2) / 2);
				pinchDownEvent = e;
				pinchActive.set(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (e.getPointerCount() > 1) {
				if (!pinchActive.get()) {
					handled |= listener.onPinchPointersUp(e);
				} else {
					if (e.getEventTime() - e.getDownTime() < tapTimeout) {
						float dx1 = pinchX1 - pX1;
						float dy1 = pinchY1 - pY1;
						float dx2 = pinchX2 - pX2;
						float dy2 = pinchY2 - pY2;
						if ((dx1 * dx1 + dy1 * dy1) < touchSlop
								&& (dx2 * dx2 + dy2 * dy2) < touchSlop) {
							listener.onMultiPointersSingleTap(e);
						}
					}
				}
				pinchX1 = 0;
				pinchY1 = 0;
				pinchX2 = 0;
				pinchY2 = 0;
				pinchCenterX = 0;
				pinchCenterY = 0;
			}
			pinchActive.set(false);
			pinchDownEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx1 = pinchX1 - pX1;
			float dy1 = pinchY1 - pY1;
			float dx2 = pinchX2 - pX2;
			float dy2 = pinchY2 - pY2;
			if (pinchCenterX > 0 && pinchCenterY > 0
					&& e.getPointerCount() > 1
					&& (e.getEventTime() - e.getDownTime() > 100
							|| (dx1 * dx1 + dy1 * dy1 > touchSlop) || (dx2
							* dx2 + dy2 * dy2 > touchSlop))) {
				if (pinchActive.getAndSet(false)) {
					listener.onPinchPointersDown(pinchDownEvent);
				}
				if (!pinchActive.get()) {
					handled |= listener.onPinchPointersMove(e);
				}
			}
			break;
		}

		return handled;

	}

	// Handles a single finger event the same way as onTouchEvent does.
	private boolean onSingleTouchEvent(int action, MotionEvent e) {
		// Mirrors the single finger branch of onTouchEvent and updates the same shared tap and
		// drag state.
		boolean handled = false;

		float x = e.getX();
		float y = e.getY();

		float dx = lastX - x;
		float dy = lastY - y;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			isDragging = false;
			lastEvent = e;
			fromEvent = e;
			toEvent = e;
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			final long currentTime = e.getEventTime();
			if (lastTapDuration < tapTimeout
					&& (currentTime - lastEventTime) < doubleTapTimeout
					&& dx * dx + dy * dy < touchSlop) {
				isDragging = false;
			} else {
				if (isDragging && currentTime - e.getDownTime() > 50) {
					handled |= listener.onDragPointerUp(fromEvent, toEvent);
					isDragging = false;
					fromEvent = null;
					toEvent = null;
					lastEvent = null;
				}
			}
			lastEventTime = currentTime;
			lastTapDuration = currentTime - e.getDownTime();
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			isDragging = true;
			fromEvent = lastEvent == null ? e : lastEvent;
			toEvent = e;
			handled |= listener.onDragPointerMove(fromEvent, toEvent);
			lastEvent = e;
			break;
		default:
			handled = false;
		}
		handled |= gestureDetector.onTouchEvent(e);
		return handled;
	}

}
