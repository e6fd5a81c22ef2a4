package com.esri.android.client;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A pop-up menu, for items in the list views when the user selects an item.
 * Touches outside the pop-up dismiss it.
 * 
 */
public final class QuickActionPopup {
	private PopupWindow popupWindow;
	private ViewGroup itemContainer;
	private View contentView;
	/**
	 * Menu item views are held here and added to the container only when show() runs.
	 */
	private ArrayList items;
	private LayoutInflater inflater;
	private View anchorView;
	private ImageView arrowUp;
	private ImageView arrowDown;

	/**
	 * Creates a QuickActionPopup for the given View.
	 * 
	 * @param anchor
	 *            the view the pop-up is shown next to
	 */
	public QuickActionPopup(View anchor) {
		anchorView = anchor;
		popupWindow = new PopupWindow(anchor.getContext());
		items = new ArrayList();
		inflater = (LayoutInflater) anchor.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		contentView = (ViewGroup) inflater.inflate(R.layout.quickaction, null);
		arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		popupWindow.setContentView(contentView);
		itemContainer = (ViewGroup) contentView.findViewById(R.id.quickaction);
	}

	/**
	 * Add a table row for each item in the pop-up menu.
	 */
	private void addItemViews() {
		for (int i = 0; i < items.size(); i++) {
			// Inserting at i + 1 keeps the container's first child ahead of the items. Each insert
			// needs at least i + 1 children already present.
			itemContainer.addView(((View) items.get(i)), i + 1);
		}
	}

	/**
	 * Show the pop up menu.
	 */
	public final void show() {
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);

		int xPos[] = new int[2]; // 0=x, 1=y
		anchorView.getLocationOnScreen(xPos);
		Rect anchorViewBounds = new Rect(xPos[0], xPos[1],
				xPos[0] + anchorView.getWidth(), xPos[1]
						+ anchorView.getHeight());

		contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		contentView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		// display on the desired side of the specified anchor view
		int screenWidth = ((WindowManager) anchorView.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		int screenHeight = ((WindowManager) anchorView.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
		// The popup is centred on the screen, not on the anchor. For example, a screen 480 wide
		// and a popup 300 wide give x = 90. By default the popup sits 10 px above the anchor's
		// top.
		int xPosition = (screenWidth - rootWidth) / 2;
		int yPosition = anchorViewBounds.top - rootHeight - 10;
		// An anchor in the upper half of the screen gets the popup below it with the up arrow. Any
		// other anchor gets the popup above it with the down arrow.
		boolean pointUp = anchorViewBounds.top < (screenHeight / 2);
		if (pointUp) {// under widget
			yPosition = anchorViewBounds.bottom;

		}

		int arrowId = pointUp ? R.id.arrow_up : R.id.arrow_down;
		int requestedX = anchorViewBounds.centerX();
		ImageView arrowNext = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
		ImageView arrowOther = arrowId == R.id.arrow_up ? arrowDown : arrowUp;

		// arrowUp's width is used for both arrows, so the two arrow images must be the same width.
		final int arrowWidth = arrowUp.getMeasuredWidth();

		arrowNext.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) arrowNext
				.getLayoutParams();
		// This margin centres the arrow on the anchor's centre. For example, centre 200 and an
		// arrow 20 wide give 190.
		marginParams.leftMargin = requestedX - arrowWidth / 2;

		arrowOther.setVisibility(View.GONE);
		int arrowPos = anchorViewBounds.centerX() - arrowUp.getMeasuredWidth()
				/ 2;

		// The arrow position picks the animation by quarters of the screen width. With width 480,
		// a position up to 120 is left, 121 to 359 is centre, and 360 or more is right.
		if (arrowPos <= screenWidth / 4) {// left

			popupWindow
					.setAnimationStyle(pointUp ? R.style.Animations_PopDownMenu_Left
							: R.style.Animations_PopUpMenu_Left);
		} else if (arrowPos > screenWidth / 4
				&& arrowPos < 3 * (screenWidth / 4)) {// center
			popupWindow
					.setAnimationStyle(pointUp ? R.style.Animations_PopDownMenu_Center
							: R.style.Animations_PopUpMenu_Center);

		} else {// right
			popupWindow
					.setAnimationStyle(pointUp ? R.style.Animations_PopDownMenu_Right
							: R.style.Animations_PopUpMenu_Right);
		}
		// show() must run only once per instance. A second call would add the same item views
		// again, and they already have a parent.
		addItemViews();// populate the menu items
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPosition,
				yPosition);
		// The container is animated after the window is shown, so the animation runs on visible
		// views.
		itemContainer.startAnimation(AnimationUtils.loadAnimation(anchorView
				.getContext(), R.anim.quickaction));

	}

	/**
	 * Add a menu item to this popup.
	 * 
	 * @param action
	 *            the view of the menu item
	 */
	public final void addItem(View action) {
		items.add(action);
	}

	/**
	 * Set the callback listener for pop-up being dismissed.
	 * 
	 * @param listener
	 *            called when the pop-up is dismissed
	 */
	public final void setDismissListener(
			PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Programmatically dismiss this pop-up.
	 */
	public final void dismiss() {
		popupWindow.dismiss();
	}

}
