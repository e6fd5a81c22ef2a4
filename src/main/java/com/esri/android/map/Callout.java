package com.esri.android.map;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Displays a customized view at a specified location on a {@link MapView}.
 * 
 * <p>The callout draws a frame with an anchor tip around its content view and
 * positions the tip at the coordinates it points to. If the callout would extend
 * past the edges of the map view, it can change its anchor so that it stays in view.</p>
 */
public class Callout {
	/**
	 * All public methods delegate to this view, which does the layout and drawing.
	 */
	CalloutInner inner;
	
	
	/**
	 * Used to specify the left side of the callout located in the 
	 * middle along the height.
	 */
	public static final int ANCHOR_POSITION_LEFT_MIDDLE = 7;
	/**
	 * Used to specify the bottom of the callout located in the 
	 * left corner and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_LOWER_LEFT_CORNER = 6;
	/**
	 * Used to specify the bottom of the callout located in the 
	 * middle and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_LOWER_MIDDLE = 5;
	/**
	 * Used to specify the bottom of the callout located in the 
	 * right corner and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_LOWER_RIGHT_CORNER = 4;
	/**
	 * Used to specify the right side of the callout located in the 
	 * middle along the height.
	 */
	public static final int ANCHOR_POSITION_RIGHT_MIDDLE = 3;
	/**
	 * Used to specify the top of the callout located in the 
	 * left corner and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_UPPER_LEFT_CORNER = 0;
	/**
	 * Used to specify the top of the callout located in the 
	 * middle and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_UPPER_MIDDLE = 1;
	/**
	 * Used to specify the top of the callout located in the 
	 * right corner and show the anchor tip.
	 */
	public static final int ANCHOR_POSITION_UPPER_RIGHT_CORNER = 2;
	/**
	 * Used to specify a floating callout.
	 */
	public static final int ANCHOR_POSITION_FLOATING = 8;
	
	/**
	 * Constructs a callout for the passed in MapView.
	 * @param mapView
	 */
	public Callout(MapView mapView) {
		this.inner = new CalloutInner(mapView);

	}
	
	/**
	 * Returns the coordinates of the display point on the map in map view units. 
	 * 
	 * @return The coordinates of the callout in map view units.
	 * @see {@link #setCoordinates(Point)}
	 * 
	 */
	public Point getCoordinates() {
		// Throws if no coordinates have been set.
		return this.inner.getCoordinates();
	}

	/**
	 * 
	 * Returns the maximum width of the callout in pixels.
	 * 
	 * @return The maximum width of the callout in pixels.
	 * @see {@link #setMaxWidth(int)}
	 */
	public int getMaxWidth() {
		return this.inner.style.getMaxWidth();
	}

	/**
	 * 
	 * Returns the maximum height of the callout in pixels.
	 * 
	 * @return The maximum height of the callout in pixels.
	 * @see {@link #setMaxHeight(int)}
	 */
	public int getMaxHeight() {
		return this.inner.style.getMaxHeight();
	}

	/**
	 * Returns the displacement in pixels of 
	 * the callout with respect to the point
	 * to which it is anchored.
	 */
	public int [] getOffset() {
		// Returns a new array {x, y} with values truncated to int.
		return this.inner.getOffset();
	}
	
	/**
	 * Returns the style of the callout.
	 * @return returns the style of the callout
	 */
	public CalloutStyle getStyle() {
		return this.inner.getStyle();
	}
	
	
	/**
	 * Sets the displacement of the callout from the 
	 * point to which it is anchored.  The offset is specified 
	 * in pixels and represents a displacement in the x- and y- directions 
	 * respectively.
	 * @param x The horizontal offset
	 * @param y The vertical offset
	 */
	public void setOffset(int x, int y) {
		// Positive values move the callout left and up, because layout subtracts the offset.
		this.inner.setOffset(x,y);
	}
	
	/**
	 * Sets the maximum width in pixels that the callout can be.
	 *  
	 * @param maxWidth - the maximum width in pixels
	 * @see {@link #getMaxWidth()}
	 */
	public void setMaxWidth(int maxWidth) {
		this.inner.style.setMaxWidth(maxWidth);
	}
	
	/**
	 * Sets the maximum height in pixels that the callout can be.
	 * @param maxHeight - the maximum height in pixels
	 * 
	 * @see {@link #getMaxHeight()}
	 */
	public void setMaxHeight(int maxHeight) {
		this.inner.style.setMaxHeight(maxHeight);
	}
	
	/**
	 * Displays the callout at the coordinates that were previously passed in.
	 * 
	 * @see {@link #show(Point)}
	 * @see {@link #animatedShow(Point, View)} 
	 */
	public void show() {
		this.inner.show();
	}
	
	/**
	 * Displays the callout at the specified coordinates.
	 * 
	 * @see {@link #show()}
	 * @see {@link #animatedShow(Point, View)} 
	 */
	public void show(Point coordinates) {
		// Null coordinates are ignored.
		this.inner.show(coordinates);
	}
	
	/**
	 * Displays the callout with new content at the specified coordinates.
	 * @param coordinates location for callout to display.
	 * @param newContent content for callout display.
	 * 
	 * @see {@link #show()}, {@link #show(Point)}
	 */
	public void show(Point coordinates, View newContent) {
		// The view is attached later on the UI thread, so it may not be in place when this
		// returns.
		this.inner.show(coordinates,newContent);
	}
	
	/**
	 * Performs a scale animation when displaying the callout. The callout grows
	 * from the screen location of the coordinates passed in.
	 * 
	 * @param coordinates where to display the callout on the map.
	 * 
	 * @param newContent View for the content of the callout.
	 */
	public void animatedShow(Point coordinates, View newContent) {
		this.inner.animatedShow(coordinates,newContent);
	}
	
	/**
	 * Hides the callout.
	 */
	public void hide() {
		this.inner.hide();
	}
	
	/**
	 * Performs a scale animation when hiding the callout. The callout shrinks
	 * towards its anchor point and is hidden when the animation ends.
	 * Use with {@link #animatedShow(Point, View)}.
	 */
	public void animatedHide() {
		this.inner.animatedHide();
	}
	
	/**
	 * Moves the callout to a new location and redraws it.
	 *   
	 * @param newCoordinates the new location of the callout in the map.
	 */
	public void move(Point newCoordinates) {
		// No off-screen flip is done here.
		this.inner.setCoordinatesAndRefresh(newCoordinates);
	}
	
	/**
	 * Sets the style of the callout from an xml resource whose
	 * "calloutViewStyle" element holds the style attributes.
	 * A value of -1 sets the default style.
	 * 
	 * @param xmlStyle resource id referring to a xml style attribute file.
	 * @see {@link CalloutStyle}, {@link CalloutStyle#CalloutStyle(Context, AttributeSet)}
	 */
	public void setStyle(int xmlStyle) {
		this.inner.setStyle(xmlStyle);
	}
	
	/**
	 * Sets the style of the callout from a set of xml attributes.
	 *  
	 * @param xmlStyle attributes defining the style.
	 * @see {@link CalloutStyle#CalloutStyle(Context, AttributeSet)}
	 */
	public void setStyle(AttributeSet xmlStyle){
		this.inner.setStyle(xmlStyle);
	}
	
	/**
	 * Sets the CalloutStyle to be used when displaying the callout.
	 * @param style CalloutStyle to use.
	 */
	public void setStyle(CalloutStyle style) {
		this.inner.setStyle(style);
	}
	
	/**
	 * Sets the callout location on the map in map view units.
	 * 
	 * @param coordinates location of the callout on the map in map view units, typically the location
	 * that the callout is pointing to.
	 */
	public void setCoordinates(Point coordinates) {
		this.inner.setCoordinates(coordinates);
	}
	
	/**
	 * Sets the content view of the callout. The view is attached
	 * on the UI thread.
	 * @param v contains the view of the callout.
	 */
	public void setContent(View v) {
		this.inner.setContent(v);
	}
	
	/**
	 * Returns whether the callout is shown.
	 * @return true if the callout is shown.
	 * @see {@link #show()}
	 * @see {@link #setCoordinates(Point)}
	 */
	public boolean isShowing() {
		return this.inner.isShowing();
	}

	/**
	 * Explicitly cause the callout to be redrawn.
	 */
	public void refresh() {
		this.inner.refresh();
	}
	
	
	
	protected class CalloutInner extends FrameLayout {
		/**
		 * Indicates direction to shift the callout away from
		 *  bottom of screen.
		 */
		private static final int SHIFT_UP = 0;
		/**
		 * Indicates direction to shift the callout away from
		 *  top of screen.
		 */
		private static final int SHIFT_DOWN = 1;
		/**
		 * Indicates direction to shift the callout away from
		 *  right of screen.
		 */
		private static final int SHIFT_LEFT = 3;
		/**
		 * Indicates direction to shift the callout away from
		 *  left of screen.
		 */
		private static final int SHIFT_RIGHT = 2;
		/**
		 * Indicates no offset is done.
		 */
		private static final int NONE = 0;
		/**
		 * Indicates the duration of the animation for growing or shrinking the 
		 * callout.
		 */
		private static final int ANIMATION_DURATION = 80;
		/**
		 * The default width of the callout to display if no content
		 * is set.
		 */
		private static final int DEFAULT_WIDTH = 20;
		/**
		 * The default height of the callout to display if no content
		 * is set.
		 */
		private static final int DEFAULT_HEIGHT = 20;
		Point coordinates;
		private Point offset = new Point(0,0);
		TextView titleView;
		public Path frame;
		Point screenCoordinates;
		PointF anchorPoint = new PointF(0,0);
		/**
		 * The stroke width grows the frame bounds and shifts the drawn content by the same amount.
		 */
		int strokeWidth = 1;
		RectF frameBounds = new RectF();
		private TextView spareTextView;
		String title = null;
		private TableLayout tableLayout;
		private TableRow titleRow;
		private LinearLayout titleLayout;
		private ContentHolder contentHolder;
		View content = null;
		MapView mapView;
		CalloutStyle style = new CalloutStyle();
	
		/**
		 * The handler is used to ensure that content is set only by the UI thread.
		 */
		final Handler handler = new CalloutHandler(this);
		
		
		/**
		 * The container around the content view. Its background is the
		 * callout frame and it draws its content shifted by the frame offsets.
		 */
		private final class ContentHolder extends FrameLayout {
			// The x offset to use when drawing the content frame.
			int offsetX = 0;
			// The y offset to use when drawing the content frame.
			int offsetY = 0;
			// The inset on the bottom for drawing the content frame.
			int insetBottom = 0;
			// The inset on the right for drawing the content frame.
			int insetRight = 0;
			
			FrameLayout contentFrame;
			// A view to hold/frame an arbitrary content view.
			public ContentHolder(Context context) {
				super(context);

				this.contentFrame = new FrameLayout(context);
				super.addView(this.contentFrame);
			}
			
			/**
			 * Sets padding around content view.
			 * 
			 * @param padding in pixels 
			 */
			public final void setContentPadding(int padding) {
				this.contentFrame.setPadding(padding, padding, padding, padding);
			}
			
			/**
			 * Sets the view to be displayed in the callout.
			 * 
			 * @param view
			 */
			public final void setContent2(View view) {
				// Only one content view is kept. Adding a view that still has another parent makes
				// addView throw IllegalStateException.
				this.contentFrame.removeAllViews();
				
				FrameLayout.LayoutParams layoutParams = 
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT);
				
				this.contentFrame.addView(view, layoutParams);
			}
			
			/**
			 * Sets the new size of this view.
			 * @param w the new width in pixels
			 * @param h the new height in pixels
			 */
			public final void setSize(int w, int h) {
				// This overrides the holder's measured size after super.onMeasure, making it
				// exactly the frame bounds.
				super.setMeasuredDimension(w,h);
			}
			
			@Override
			protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
				// The content frame is shrunk by the right and bottom insets so the tip area stays
				// free. For LOWER_MIDDLE, 20 pixels are left under the content. The top and left
				// offsets are applied when drawing, not here.
				this.contentFrame.layout(left, top, right-insetRight, bottom-insetBottom);
			}
			
			
			@Override
			public final void draw(Canvas canvas) {
				canvas.save();
				// The tip can reach negative path coordinates, and this translation brings the
				// frame bounds back to 0. For example, with UPPER_MIDDLE the tip is at y = -20 and
				// the bounds top is -21 after the stroke inset, so translating by 20 + 1 draws it
				// at 0.
				canvas.translate(offsetX+strokeWidth,offsetY+strokeWidth);
				super.draw(canvas); //Calls dispatch draw to draw children
				canvas.restore();
				
				Rect r = new Rect();
				this.getHitRect(r);

				String s = "Content holder hit rect=" + r.toString();
			}
		}
		
		/**
		 * Provides the frame color configuration to the frame as it's 
		 * drawn.  The frame color is used when drawing the stroke
		 * around the frame.
		 */
		private final class FrameDrawable extends ShapeDrawable {

			/**
			 * The color of the frame stroke; 0 uses the fill color.
			 */
			int frameColor = 0;
			
			public FrameDrawable(Shape shape) {
				super(shape);
			}
			
			@Override
			protected final void onDraw(Shape shape, Canvas canvas, Paint paint) {
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				shape.draw(canvas, paint);
				
				// Draw a frame around the shape
				int oldColor = paint.getColor();
				// A frame color of 0 means the stroke reuses the fill color, so transparent black
				// cannot be chosen as the stroke color.
				paint.setColor(this.frameColor == 0 ? paint.getColor() : this.frameColor);
				paint.setStyle(Paint.Style.STROKE);
				shape.draw(canvas, paint);
				// The color is restored so the next draw fills with the background color again.
				// The style is reset to FILL at the start of every draw.
				paint.setColor(oldColor);
			}
			
			/**
			 * Sets the color of the frame stroke.
			 *  
			 * @param frameColor
			 */
			public final void setStrokeColor(int frameColor) {
				this.frameColor = frameColor;
			}
			
		}
		
		/**
		 * CalloutInner starts GONE, so nothing is visible until a show call.
		 */
		CalloutInner(MapView mapView) {
			super(mapView.getContext());
			this.mapView = mapView;
			// A ViewGroup skips drawing by default, so this is needed for the overridden draw to
			// run.
			super.setWillNotDraw(false);
			this.contentHolder = new ContentHolder(mapView.getContext());
			// The minimum size of two corner curves leaves room for both rounded corners even with
			// no content.
			this.contentHolder.setMinimumHeight(this.style.getCornerCurve() * 2);
			this.contentHolder.setMinimumWidth(this.style.getCornerCurve() * 2);
			super.addView(this.contentHolder);
			super.setVisibility(View.GONE);

		}
		
		/**
		 * Builds the frame path around the content, including the anchor tip,
		 * and sets it as the background of the content holder.
		 */
		private void buildFrame() {
			
			if (this.frame == null) {
				this.frame = new Path();
			} else {
				this.frame.reset();
			}
			
			// Start at the upper-left of the rectangle
			int width = 20 + (this.style.getCornerCurve() * 2);
			int height = 20 + (this.style.getCornerCurve() * 2);
			
			// If we have content, use it.
			if (this.content != null) {
				// A measured size of 0 (content not measured yet) keeps the default of 20 plus two
				// corner curves.
				width = this.content.getMeasuredWidth() == 0 ? width : this.content.getMeasuredWidth() + (this.style.getCornerCurve() * 2); 
				// The clamp adds the corner curves back to the maximum. For example, with corner
				// curve 10 and max width 200, content 250 wide gives 270 and is clamped to 220.
				if (width > this.style.getMaxWidth())
					width = this.style.getMaxWidth() + (this.style.getCornerCurve() * 2);
				
				height = this.content.getMeasuredHeight() == 0 ? height : this.content.getMeasuredHeight() + (this.style.getCornerCurve() * 2);
				if (height > this.style.getMaxHeight())
					height = this.style.getMaxHeight() + (this.style.getCornerCurve() * 2);
			}
			
			
			// The eight points sit two per side, each inset by the corner curve. Their indices
			// match the anchor constants: even index i is a rounded corner from point i to i+1 (0
			// upper-left, 2 upper-right, 4 lower-right, 6 lower-left), odd index is an edge (1
			// top, 3 right, 5 bottom, 7 left). Renumbering the ANCHOR_POSITION constants would
			// move the tip to a different place.
			PointF [] point = new PointF[]{new PointF(0,0 + this.style.getCornerCurve()), 
					new PointF(0 + this.style.getCornerCurve(), 0), 
					new PointF(0 + width - this.style.getCornerCurve(), 0),
					new PointF(0 + width, 0 + this.style.getCornerCurve()),
					new PointF(0 + width, 0 + height - this.style.getCornerCurve()),
					new PointF(0 + width - this.style.getCornerCurve(), 0 + height),
					new PointF(0 + this.style.getCornerCurve(), 0 + height),
					new PointF(0 ,0 + height - this.style.getCornerCurve())};
			

			this.frame.moveTo(point[0].x, point[0].y);
			
			for (int i = 0; i < point.length; i++) {
				// At the anchor's index, the corner arc or straight edge is replaced by the tip
				// segments, and continue skips the normal drawing. A raw anchor outside 0..7, such
				// as FLOATING, matches no index, so the frame is drawn without a tip.
				if (i == this.style.getRawAnchor()) {
					final float middleHeight = height / 2.0f;
					final float middleWidth = width / 2.0f;
					
					switch(this.style.getRawAnchor()) {
					case ANCHOR_POSITION_UPPER_LEFT_CORNER:
						// A corner anchor replaces the rounded corner with a sharp point 10 pixels
						// outside the corner on both axes.
						this.frame.lineTo(-10,-10);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = 0;
						this.anchorPoint.y = 0;

						this.contentHolder.offsetX = 10;
						this.contentHolder.offsetY = 10;
						this.contentHolder.insetBottom = 10;
						this.contentHolder.insetRight = 10;
						
						break;
					case ANCHOR_POSITION_UPPER_MIDDLE:
						this.frame.lineTo(middleWidth - 10, 0);
						this.frame.lineTo(middleWidth, -20);
						this.frame.lineTo(middleWidth + 10,0);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						// anchorPoint is the tip's position in the callout's own pixels, including
						// the stroke translation used when drawing. onLayout subtracts it so the
						// tip lands on the coordinates.
						this.anchorPoint.x = middleWidth + strokeWidth;
						this.anchorPoint.y = 0;
						this.contentHolder.offsetX = 0;
						this.contentHolder.offsetY = 20;
						this.contentHolder.insetBottom = 20;
						this.contentHolder.insetRight = 0;
						break;
					case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
						this.frame.lineTo(width+10,-10);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = width + 10 + this.strokeWidth*2;
						this.anchorPoint.y = 0;
						this.contentHolder.offsetX = 0;
						this.contentHolder.offsetY = 10;
						this.contentHolder.insetBottom = 10;
						this.contentHolder.insetRight = 10;
						break;
					case ANCHOR_POSITION_RIGHT_MIDDLE:
						this.frame.lineTo(width, middleHeight - 10);
						this.frame.lineTo(width + 20, middleHeight);
						this.frame.lineTo(width, middleHeight + 10);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = width + 20 + this.strokeWidth*2;
						this.anchorPoint.y = middleHeight + this.strokeWidth;
						
						this.contentHolder.offsetX = 0;
						this.contentHolder.offsetY = 0;
						this.contentHolder.insetBottom = 0;
						this.contentHolder.insetRight = 20;
						break;
					case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
						this.frame.lineTo(width+10,height+10);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = width + 10 + this.strokeWidth*2;
						this.anchorPoint.y = height + 10 +this.strokeWidth*2;
						this.contentHolder.offsetX = 0;
						this.contentHolder.offsetY = 0;
						this.contentHolder.insetBottom = 10;
						this.contentHolder.insetRight = 10;

						break;
					case ANCHOR_POSITION_LOWER_MIDDLE:
						this.frame.lineTo(middleWidth + 10, height);
						this.frame.lineTo(middleWidth, height + 20);
						this.frame.lineTo(middleWidth - 10,height);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = middleWidth + this.strokeWidth;
						this.anchorPoint.y = height + 20 +this.strokeWidth*2;
						
						this.contentHolder.offsetX = 0;
						this.contentHolder.offsetY = 0;
						this.contentHolder.insetBottom = 20;
						this.contentHolder.insetRight = 0;
						break;
					case ANCHOR_POSITION_LOWER_LEFT_CORNER:
						this.frame.lineTo(-10, height + 10);
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						this.anchorPoint.x = 0;
						this.anchorPoint.y = height + 10 + this.strokeWidth * 2;
						
						this.contentHolder.offsetX = 10;
						this.contentHolder.offsetY = 0;
						this.contentHolder.insetBottom = 10;
						this.contentHolder.insetRight = 10;
						
						break;
					case ANCHOR_POSITION_LEFT_MIDDLE:
						this.frame.lineTo(0, middleHeight + 10);
						this.frame.lineTo(-20, middleHeight);
						this.frame.lineTo(0, middleHeight - 10);
						// Closes back onto the first point of the frame.
						this.frame.lineTo(point[0].x,point[0].y);
						this.anchorPoint.x = 0;
						this.anchorPoint.y = middleHeight + this.strokeWidth;
						
						this.contentHolder.offsetX = 20;
						this.contentHolder.offsetY = 0;
						this.contentHolder.insetBottom = 0;
						this.contentHolder.insetRight = 20;
						break;
					default:
						break;
					}
					continue;
				}
				
				// Index 7 (the left edge) is never drawn here. close() below draws that edge back
				// to point 0. The LEFT_MIDDLE tip also returns to point 0 itself, because i+1
				// would be past the end of the array.
				if (i < point.length-1){
					if (i %2 != 0) {
						// Straight edge to the next point.
						this.frame.lineTo(point[i+1].x,point[i+1].y);
						
					} else {
						// Rounded corner between this point and the next.
						float startAngle;
						float top = Math.min(point[i].y,point[i+1].y);
						float bot = Math.max(point[i].y,point[i+1].y);
						float left = Math.min(point[i].x,point[i+1].x);
						float right = Math.max(point[i].x,point[i+1].x);
					
						// The box from point i to i+1 is only one quadrant of the ellipse, so it
						// is doubled away from the corner. With corner curve 10 at i = 0, the box
						// (0,0)-(10,10) becomes (0,0)-(20,20), and a 90 degree sweep from -180
						// runs from (0,10) to (10,0).
						switch(i) {
							case 0: 
								startAngle = -180;
								right = right + (right-left);
								bot = bot + (bot - top);
								break;
							case 2:
								left = left - (right -left);
								startAngle = -90;
								bot = bot + (bot - top);
								break;
							case 4: 
								left = left - (right -left);
								top = top - (bot - top);
								startAngle = 0;
								break;
							case 6: 
								top = top - (bot - top);
								startAngle = 90;
								right = right + (right-left);
								break;
							default:
								startAngle = 0;
								break;
						}
						
						RectF ellipse = new RectF(left,top,right,bot);
						this.frame.arcTo(ellipse, startAngle, 90);
					}
					
				} 
			}

			this.frame.close();
			this.frame.computeBounds(this.frameBounds, true);
			
			// A negative inset grows the bounds by the stroke width on every side, so the stroke
			// drawn on the path edge stays inside the drawable.
			this.frameBounds.inset(-this.strokeWidth, -this.strokeWidth);
			
			// The shape's standard size equals the frame bounds, and onMeasure sizes the holder to
			// those same bounds, so the path draws at scale 1.
			PathShape shape = new PathShape(this.frame,this.frameBounds.width(),this.frameBounds.height());
			FrameDrawable d = new FrameDrawable(shape);
			d.getPaint().setColor(this.style.getBackgroundColor());
			// Alpha is set after the color because setColor overwrites the alpha channel.
			d.getPaint().setAlpha(this.style.getBackgroundAlpha());
			d.getPaint().setStrokeWidth(strokeWidth);
			d.setStrokeColor(this.style.getFrameColor());
			this.contentHolder.setBackgroundDrawable(d);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The content padding equals the corner curve, keeping content inside the rounded
			// corners.
			int padding = this.style.getCornerCurve();
			this.contentHolder.setContentPadding(padding);		
			// The frame is rebuilt on every measure because the content's measured size may have
			// changed.
			buildFrame();	//Always build the frame
			// An empty frame falls back to the style's maximum size.
			int h = (int)(this.frameBounds.height() == 0 ? this.style.getMaxHeight() : this.frameBounds.height());
			int w = (int)(this.frameBounds.width() == 0 ? this.style.getMaxWidth() : this.frameBounds.width());
			this.contentHolder.setSize(w, h);
			
		}
		
		/**
		 * Changes the anchor of a floating callout if the callout would extend
		 * past the edges of the map view.
		 * 
		 * @return true if the anchor was changed.
		 */
		final boolean flipIfOffscreen() {
			boolean flipped = false;
			
			// Only do this check if we have a location, and if we are set to be floating
			if (this.mapView.isLoaded() && this.screenCoordinates != null
				&& this.style.getAnchor() == Callout.ANCHOR_POSITION_FLOATING)
			{
				
				// Without a built frame, frameBounds would still be empty.
				if (this.frame == null) {
					this.buildFrame();
				}

				// The rectangle holds the frame edges relative to the tip, so adding it to the
				// screen point gives the callout's on-screen extent.
				Rect r = this.computeAnchorRect();
				// Horizontal and vertical are checked separately, each moving the anchor at most
				// one step, so one call can shift in both axes. frameBounds come from the last
				// built frame.
				if (screenCoordinates.getX() + r.right > this.mapView.viewWidth) {
					// Off the right
					flipped = this.flipAnchor(SHIFT_LEFT);
				} else if (screenCoordinates.getX() + r.left < 0) {
					// Off the left
					flipped = this.flipAnchor(SHIFT_RIGHT);
				} 
				
				// It might be both bottom + right, so not else if.
				if (screenCoordinates.getY() + r.bottom > this.mapView.viewHeight) {
					// Off the bottom
					flipped = this.flipAnchor(SHIFT_UP);
				} else if (screenCoordinates.getY() + r.top < 0) {
					// Off the top 
					flipped = this.flipAnchor(SHIFT_DOWN);
				}
				
				if (flipped)
					this.refreshCallout();
			} 
			return flipped;
		}
		
		/**
		 * @return the frame bounds relative to the anchor point for the current anchor.
		 */
		private Rect computeAnchorRect() {
			// Any other anchor yields an empty rectangle, so only the screen point itself is
			// tested against the view edges.
			Rect r = new Rect();
			switch(style.getRawAnchor()) {
			case ANCHOR_POSITION_UPPER_LEFT_CORNER: 
				r = new Rect(0,0,(int)frameBounds.width(),(int)frameBounds.height());
				break;
			case ANCHOR_POSITION_UPPER_MIDDLE: 
				// For UPPER_MIDDLE with bounds 240 wide, this gives left -120 and right 120, with
				// the frame below the tip.
				r = new Rect(-(int)frameBounds.width()/2,0,(int)frameBounds.width()/2,(int)frameBounds.height());
				break;
			case ANCHOR_POSITION_UPPER_RIGHT_CORNER: 
				r = new Rect(-(int)frameBounds.width(),0,0,(int)frameBounds.height());
				break;
			case ANCHOR_POSITION_RIGHT_MIDDLE: 
				r = new Rect(-(int)frameBounds.width(),-(int)frameBounds.height()/2,0,(int)(frameBounds.height()/2.0f));
				break;
			case ANCHOR_POSITION_LOWER_RIGHT_CORNER: 
				r = new Rect(-(int)frameBounds.width(),(int)-frameBounds.height(),0,0);
				break;
			case ANCHOR_POSITION_LOWER_MIDDLE: 
				r = new Rect(-(int)frameBounds.width()/2,(int)-frameBounds.height(),(int)frameBounds.width()/2,0);
				break;
			case ANCHOR_POSITION_LOWER_LEFT_CORNER: 
				r = new Rect(0,(int)-frameBounds.height(),(int)frameBounds.width(),0);
				break;
			case ANCHOR_POSITION_LEFT_MIDDLE: 
				r = new Rect(0,-(int)frameBounds.height()/2,(int)frameBounds.width(),(int) (frameBounds.height()/2.0f));
				break;
			default:
				break;
			}
			return r;
		}
		
		/**
		 * Moves the anchor of the callout so that the callout shifts
		 * in the given direction.
		 * 
		 * @param shift direction to move the callout.
		 * @return true if the anchor was changed, or if the direction is unknown.
		 */
		private boolean flipAnchor(int shift) {
			
			// Each shift moves the tip one step around the frame. For example, SHIFT_UP turns
			// UPPER_LEFT into LEFT_MIDDLE and then LOWER_LEFT on a later call. An anchor already
			// on the target side returns false.
			boolean flipped;
			
			switch(shift) 
			{
			case SHIFT_UP:
				// Move the anchor down along the frame.
				switch (this.style.getRawAnchor())
				{
				case ANCHOR_POSITION_UPPER_LEFT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_UPPER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_RIGHT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
					flipped = true;
					break;
				case ANCHOR_POSITION_LEFT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_LEFT_CORNER);
					flipped = true;
					break;
				default:
					flipped = false;
					break;
				}
				break;
			case SHIFT_DOWN:
				// Move the anchor up along the frame.
				switch (this.style.getRawAnchor())
				{
				case ANCHOR_POSITION_RIGHT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_LEFT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LEFT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_LEFT_CORNER);
					flipped = true;
					break;
				default:
					flipped = false;
					break;
				}
				break;
			case SHIFT_RIGHT:
				// Move the anchor to the left along the frame.
				switch (this.style.getRawAnchor())
				{
				case ANCHOR_POSITION_UPPER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_LEFT_CORNER);
					flipped = true;
					break;
				case ANCHOR_POSITION_UPPER_RIGHT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_RIGHT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LEFT_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_RIGHT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_LEFT_CORNER);
					flipped = true;
					break;
				default:
					flipped = false;
					break;
				}
				break;
			case SHIFT_LEFT:
				// Move the anchor to the right along the frame.
				switch (this.style.getRawAnchor())
				{
				case ANCHOR_POSITION_UPPER_LEFT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_UPPER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_UPPER_RIGHT_CORNER);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_RIGHT_CORNER);
					flipped = true;
					break;
				case ANCHOR_POSITION_LOWER_LEFT_CORNER:
					this.style.setRawAnchor(ANCHOR_POSITION_LOWER_MIDDLE);
					flipped = true;
					break;
				case ANCHOR_POSITION_LEFT_MIDDLE:
					this.style.setRawAnchor(ANCHOR_POSITION_RIGHT_MIDDLE);
					flipped = true;
					break;
				default:
					flipped = false;
					break;
				}
				break;
			default:
				flipped = true;
				break;
			}
			return flipped;
			
		}
		
		/**
		 * Return the coordinates of the callout in map view units.
		 * @return The coordinates of the callout in map view units.
		 */
		public Point getCoordinates() 
		{
			// Coordinates must have been set first, because a null field makes copy() throw
			// NullPointerException. A copy is returned so callers cannot move the callout by
			// editing it.
			return (Point)this.coordinates.copy();
		}
		
		/**
		 * Returns the offset in pixels.
		 * @return the x and y offset
		 */
		public int [] getOffset() {
			int [] offsetArray = new int [] {(int) this.offset.getX(), (int)this.offset.getY()};
			return offsetArray;
		}
		
		/**
		 * Sets the offset of the callout from its anchor point.
		 * The offset is specified in pixels and represents a displacement 
		 * in the x and y directions.
		 * 
		 * @param x the x offset
		 * @param y the y offset
		 */
		public void setOffset(int x, int y) {
			// The offset takes effect at the next layout. Nothing is refreshed here.
			this.offset = new Point(x,y);
		}
		
		/**
		 * Display the callout at the coordinates that were previously 
		 * passed in.
		 */
		public void show() {
			this.show(this.coordinates);
		}
		
		/**
		 * Immediately displays to the location passed in, does not animate.
		 * 
		 * @param pCoordinates the coordinates to anchor the callout
		 */
		public void show(Point pCoordinates) {
			if (pCoordinates == null)
				return;
			
			// Coordinates are set first because the flip check needs screenCoordinates.
			this.setCoordinates(pCoordinates);
			setVisibility(VISIBLE);
			// flipIfOffscreen refreshes on its own when it changes the anchor, so refresh is
			// called here only when nothing flipped.
			if (!this.flipIfOffscreen())
			{
				refresh();
			}
		}
		
		/**
		 * Changes the content of the callout and displays and positions it at the 
		 * coordinates passed in.
		 *  
		 * @param pCoordinates the coordinates to anchor the callout
		 * @param newContent is the view defining the content of the callout.
		 */
		public void show(Point pCoordinates, View newContent) {
			show(pCoordinates, newContent, null);
		}
		
		/**
		 * Changes the title and content of the callout and displays and positions it 
		 * at the coordinates passed in.
		 * 
		 * @param pCoordinates
		 * @param newContent
		 * @param newTitle
		 */
		public void show(Point pCoordinates, View newContent, String newTitle) {
			if (pCoordinates == null)
				return;
			
			title = newTitle;
			setVisibility(VISIBLE);
			setCoordinates(pCoordinates);
			
			setContent(newContent);
			
			// Move it as necessary to make sure it can be seen fully
			flipIfOffscreen();
		}
		
		private void refreshCallout() {
			refresh();
		}
		
		
		
		/**
		 * Shows the callout with a scale animation that grows from the
		 * screen location of the coordinates.
		 * 
		 * @param pCoordinates
		 * @param pContent
		 */
		public void animatedShow(Point pCoordinates, View pContent) {
			// If the map is not loaded or the point has no screen position, the callout is not
			// shown at all, not even without animation.
			if (!this.mapView.isLoaded())
				return;
			
			Point screenPoint = this.mapView.toScreenPoint(pCoordinates);
			if (screenPoint == null || screenPoint.isEmpty())
				return;
			
			// Scales both axes from 0 to 1 around the screen point. The animation is started
			// before show makes the view visible.
			ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, (float)screenPoint.getX(), (float)screenPoint.getY());

			// The duration is in milliseconds.
			animation.setDuration(ANIMATION_DURATION);
			startAnimation(animation);
			show(pCoordinates, pContent);
		
		}
		
		/**
		 * Immediately hide the callout.
		 */
		public void hide() {
			// isShown is also false when an ancestor is hidden, in which case nothing changes.
			if (this.isShown()) {
				this.setVisibility(GONE);
				// A refresh redraws the map where the callout was.
				this.refresh();
			}
		}
		
		/**
		 * Hides the callout with a scale animation that shrinks towards the
		 * anchor point.
		 */
		public void animatedHide() {
			if (!this.mapView.isLoaded())
				return;
			
			if (!this.isShown()) {
				return;
			}

			// The callout shrinks toward the last screen point. Without fillAfter the view would
			// snap back at the end, so the listener hides it.
			ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, (float)screenCoordinates.getX(), (float)screenCoordinates.getY());
			
			animation.setDuration(ANIMATION_DURATION);
			startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					hide();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {		
				}
				
			});
		}
		
		/**
		 * Sets the coordinates and redraws the callout.
		 * @param point the location to relocate too.
		 */
		final void setCoordinatesAndRefresh(Point point) {
			// Unlike show, this runs no off-screen flip and does not change visibility.
			setCoordinates(point);
			refresh();
		}
		
		

		/**
		 * Returns the style of the callout.
		 * 
		 * @return style of the callout
		 */
		public CalloutStyle getStyle() {
			return this.style;
		}
		
		/**
		 * Sets the defined style which sets how the callout 
		 * appears on the map.
		 * 
		 * @param xmlStyle resource id to the style xml definition.
		 */
		public void setStyle(int xmlStyle) {
			// -1 selects the default style.
			if (xmlStyle != -1) {
				// The parser is advanced to the calloutViewStyle start tag because the
				// AttributeSet reads the attributes at the parser's current position.
				XmlResourceParser xmlResourceParser = this.getContext().getResources().getXml(xmlStyle);
				try {
					// Seek parser to start tag.
					while (xmlResourceParser.getEventType() != XmlPullParser.START_TAG ||  
						!xmlResourceParser.getName().equals("calloutViewStyle")) {
						xmlResourceParser.next();
			      
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					AttributeSet attr = Xml.asAttributeSet(xmlResourceParser);
					this.setStyle(new CalloutStyle(this.getContext(),attr));
				} finally {
					xmlResourceParser.close();
				}
			} else
				this.setStyle(new CalloutStyle());
		}
		
		/**
		 * Allows setting of the callout style from xml style definitions.
		 *
		 * @param xmlStyle attributes defining the style.
		 */
		public void setStyle(AttributeSet xmlStyle){
			this.setStyle(new CalloutStyle(this.getContext(), xmlStyle));
		}
		
		/**
		 * Sets the style to apply to the callout when its shown.
		 * @param calloutStyle the CalloutStyle to apply to the callout.
		 */
		public void setStyle(CalloutStyle calloutStyle) {
			// instanceof is false for null, so a null style keeps the current style, though the
			// callout is still refreshed. A new style also replaces any anchor chosen by flipping.
			if ((calloutStyle instanceof CalloutStyle))
				this.style = calloutStyle;
			
			this.refresh();
		}

		/**
		 * Sets the callout location on the map.
		 * 
		 * @param coordinates the location on the map
		 */
		public void setCoordinates(Point coordinates) {
			// The point is copied so later changes by the caller do not move the callout. Passing
			// null throws NullPointerException. The screen point may be null until the map is
			// loaded; onLayout and draw retry while it is.
			this.coordinates = (Point)coordinates.copy();
			this.screenCoordinates = mapView.toScreenPoint(coordinates);
		}
		
		/**
		 * Sets the View to contain the callout content. The view is
		 * attached on the UI thread through the handler.
		 * 
		 * @param v the view to display as content.
		 */
		public void setContent(View v) {
			// The field is set at once so buildFrame measures the new view. Attaching it to the
			// holder is posted as message 0 so it happens on the UI thread.
			this.content = v;
			
			Message message = this.handler.obtainMessage(0);
			message.obj = v;
			message.sendToTarget();
		}
		
		/**
		 * Sets or replaces the view that is being framed by the callout.
		 * <p>This method must be run from the UI thread.</p>
		 * @param v - View
		 */
		final void replaceContentView(View v) {
			// First, remove any content view that is currently being shown
			if (v != null)
				this.contentHolder.setContent2(v);
			this.refresh();
		}
		

		private void ensureTitleRow() {
			if (this.titleRow == null) {
				this.titleRow = new TableRow(getContext());
				this.titleRow.setPadding(0, 0, 0, 2);
				this.tableLayout.addView(this.titleRow, 0);
			} 
		}
		
		private void removeTitleRow() {
			if (this.titleRow != null) {
				this.tableLayout.removeView(this.titleRow);
				this.titleRow = null;
			} 
		}
		
		/**
		 * Sets the title of the callout.
		 * 
		 * @param title
		 */
		public void setTitle(String title) {
			this.title = title;
			
			if (this.isShowing())
				this.refresh();
		}
		
		
		/**
		 * The row and title view are created once. Text and style are reapplied on every call, but
		 * max width is taken from the style only when the view is created.
		 */
		private void buildTitle() {
			if (this.titleRow == null) {
				this.titleRow = new TableRow(getContext());
				this.titleRow.setPadding(0, 0, 0, 2);
				this.tableLayout.addView(this.titleRow, 0);
			} 
			
			if (titleView == null) {
				this.titleLayout = new LinearLayout(getContext());
				this.titleLayout.setOrientation(LinearLayout.VERTICAL);
				
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, 
						TableRow.LayoutParams.FILL_PARENT, 
						10.0f);
				
				this.titleLayout.setLayoutParams(layoutParams);
				this.titleLayout.setPadding(0,0,0,0);
				
				this.titleView = new TextView(this.getContext());
				this.titleView.setPadding(0,0,10,2);
				this.titleView.setGravity(Gravity.TOP);
				this.titleView.setMaxWidth(this.style.getMaxWidth());
				this.titleView.setLines(1);
				this.titleView.setHorizontallyScrolling(true);
				this.titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				this.titleLayout.addView(this.titleView, params);
				
				// Spacer View i.e. a 1px, grey separating line.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
						new int[]{0xffcccccc, 0xffcccccc, 0xff888888});
				
				// Create a simple spacer to use
				View spacer = new View(this.getContext());
				// The spacer is a full-width line one pixel high.
				TableRow.LayoutParams spacerParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, 1);
				spacer.setLayoutParams(spacerParams);
				spacer.setBackgroundDrawable(gd);
				
				//Add the spacer view to the callout pane.
				this.titleLayout.addView(spacer);
				// Index 0 puts the title above the other rows.
				this.titleRow.addView(this.titleLayout,0);
			}
			this.titleView.setText(this.title);
			this.titleView.setTypeface(this.style.getTitleTextTypeFace(), this.style.getTitleTextStyle());
			this.titleView.setTextSize(this.style.getTitleTextSize());
			this.titleView.setTextColor(this.style.getTitleTextColor());
			
			
		}
		
		private void clearTitle() {
			
			if (this.titleRow != null) {
				// Always remove the title row, irrespective of the title text being null.
				this.tableLayout.removeView(this.titleRow);
				this.titleRow = null;
			} 
			this.titleLayout = null;
			this.titleView = null;
		}
		
		protected void pan() {
			// The screen point is recomputed only when one already exists and the map is loaded.
			// requestLayout then lets onLayout reposition the callout.
			if (this.mapView.isLoaded() && this.screenCoordinates != null)
				this.screenCoordinates = mapView.toScreenPoint(coordinates);
			
			super.requestLayout();
		}
		
		/**
		 * Places the shown callout at the screen point of its map coordinates.
		 */
		final void updatePosition() {
			if (this.isShowing() && this.coordinates != null && this.mapView.isLoaded())
				setCoordinatesAndRefresh(this.coordinates);
		}
		
		/**
		 * Returns true if the callout is displayed.
		 * @return true if the callout is showing.
		 */
		public boolean isShowing(){
			return (this.isShown());
		}
		
		/**
		 * Requests that the callout and its map be redrawn.
		 */
		public void refresh() {
			// The map is redrawn too so the area the callout leaves is repainted. postInvalidate
			// can be called from any thread.
			mapView.requestLayout();
			mapView.postInvalidate();
			super.requestLayout();
			// The dirty region is the last built frame bounds in the callout's own coordinates.
			super.postInvalidate((int)this.frameBounds.left,
					(int)this.frameBounds.top,
					(int)this.frameBounds.right,
					(int)this.frameBounds.bottom);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			//ensure coordinates are loaded during onLayout processing.
			if (this.screenCoordinates == null && this.coordinates != null && this.mapView.isLoaded()) {
				// Has the side effect of initializing screen coordinates for us.
				this.setCoordinates(this.coordinates);
			}
			
			if (this.screenCoordinates != null) {
			
				// The view is shifted so the tip lands on the screen point, and the offset is
				// subtracted, so positive offsets move the callout left and up. For example,
				// screen point (300,400), anchor point (120,0) and offset (0,0) give x = 180, y =
				// 400.
				int x = (int)(this.screenCoordinates.getX() - this.anchorPoint.x - this.offset.getX());
				int y = (int)(this.screenCoordinates.getY() - this.anchorPoint.y - this.offset.getY());
				
				super.offsetLeftAndRight(x);
				super.offsetTopAndBottom(y);
				super.onLayout(true, x, y, x+right, y + bottom);
			} else {
				super.onLayout(changed, left, top, right, bottom);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			//ensure coordinates are loaded during draw processing.
			if (this.screenCoordinates == null && this.coordinates != null && this.mapView.isLoaded()) {
				// Has the side effect of initializing screen coordinates for us.
				this.setCoordinates(this.coordinates);
			}
			
			// Draw only when shown, positioned and the map is loaded.
			if (this.isShown() && this.screenCoordinates != null && this.mapView.isLoaded()) {
				// Brought to front so the callout draws above the map's other children.
				this.bringToFront();
				super.draw(canvas);
			} 
		}
		
		
	}

	
}
