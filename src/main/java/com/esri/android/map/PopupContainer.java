package com.esri.android.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.esri.android.cache.MapCacheHelper;
import com.esri.android.map.event.PopupEditingListener;
import com.esri.core.internal.export.ThreadPools;
import com.esri.core.internal.widget.PagingWidget;
import com.esri.core.internal.widget.ViewGallery;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Container of Popups.
 */
public class PopupContainer extends LinearLayout {
	/**
	 * Default ARGB colors copied into backgroundColor and textColor by the constructor, so popups
	 * added before any setter call get them.
	 */
	public static final int DEFAULT_POPUP_BACKGROUND_COLOR = 0xFF000000;
	public static final int DEFAULT_POPUP_TEXT_COLOR = 0xFFE6E4E3;
	/**
	 * Selection color used by createButtonDrawable as both fill and stroke of the pressed or
	 * focused button state.
	 */
	public static final int DEFAULT_SELECTION_COLOR = 0xFFE19D00;

	public PopupContainer(Context context) {
		// Delegates with a null directory, so the constructor falls back to a subdirectory of the
		// app cache and added popups get keepAttachments set to false.
		this(context, null);
	}

	/**
	 * Constructs a PopupContainer object with the given context.And specify the cache directory as well.
	 * 
	 * @param context
	 *            the context
	 * @param cacheDirectory
	 *            the cache directory, which will be used to save the attachments
	 */
	public PopupContainer(Context context, File cacheDirectory) {
		super(context);

		// Runs before any popup is built so the shared static string table already holds the app's
		// resource overrides when popups read it.
		loadLocalizedStrings(context);
		cacheDir = cacheDirectory;

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// The gallery sits inside this scroll view so popup content taller than the space left
		// between toolbar and paging widget can scroll vertically.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setFadingEdgeLength(0);

		// Both colors must be set before any popup is attached, because attachPopupView applies
		// whatever these fields hold at that moment.
		backgroundColor = DEFAULT_POPUP_BACKGROUND_COLOR;
		textColor = DEFAULT_POPUP_TEXT_COLOR;

		/*
		 * Create the default buttons.
		 */
		ViewGroup defaultToolbar = createToolbar();

		// Added first so the toolbar sits at the top of this vertical layout, above the scroll
		// view and paging widget added later.
		toolbar = defaultToolbar;
		addView(toolbar, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Overrides next/previous so that page turns are refused while the selected popup is
		// editing, and so that each turn also moves the paging widget and refreshes the edit
		// button.
		popupGallery = new ViewGallery(context) {
			@Override
			public final void showNext() {
				// Check if current view is in edit mode
				if (!getSelectedPopup().editing) {
					// pass the index then sync paging widget after change the
					// index of the gallery
					int selectedPageIndex = popupGallery.getDisplayedChild() + 1;
					// The target index was taken before the gallery moved and can be one past the
					// last page; syncPagingWidget wraps it, so with 3 pages shown at index 2 the
					// value 3 becomes 0 and page 1 is selected.
					super.showNext();
					// update paging widget to display correct selected page
					PopupContainer.this.syncPagingWidget(selectedPageIndex);
					// scroll the paging widget to the right
					PopupContainer.this.pagingWidget.scrollByDirection(View.FOCUS_RIGHT);
					// update the visibility of the edit button
					PopupContainer.this.updateEditButtonVisibility();
				}
			}

			@Override
			public final void showPrevious() {
				// Check if current view is in edit mode
				if (!getSelectedPopup().editing) {
					// pass the index then sync paging widget after change the
					// index of the gallery
					int selectedPageIndex = popupGallery.getDisplayedChild() - 1;
					// The target index can be -1 when the first page is shown; syncPagingWidget
					// wraps it, so with 3 pages -1 becomes 2 and page 3 is selected.
					super.showPrevious();
					// update paging widget to display correct selected page
					PopupContainer.this.syncPagingWidget(selectedPageIndex);
					// scroll the paging widget to the left
					PopupContainer.this.pagingWidget.scrollByDirection(View.FOCUS_LEFT);
					// update the visibility of the edit button
					PopupContainer.this.updateEditButtonVisibility();
				}
			}
		};
		popupGallery.setBackgroundColor(Color.WHITE);
		scrollView.addView(popupGallery, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The paging widget is handed the gallery it pages through; the listener set next decides
		// how its page taps move that gallery.
		pagingWidget = new PagingWidget(context, popupGallery);
		pagingWidget.setOnPageSelectedListener(new PagingWidget.OnPageSelectedListener() {
			@Override
			public final void execute(int selectIndex) {
				// check if current view is in edit mode
				if (!getSelectedPopup().editing) {
					// Paging widget pages count from 1 while gallery children count from 0, so
					// page 1 selects child 0.
					popupGallery.setDisplayedChild(selectIndex - 1);
					// call onSelectionChanged event
					popupGallery.notifyViewChanged();
					// update the visibility of the edit button
					updateEditButtonVisibility();
				}
			}

			@Override
			public final boolean isEditMode() {
				// Lets the paging widget ask about edit mode; an empty gallery counts as not
				// editing.
				return getSelectedPopup() == null ? false : getSelectedPopup().editing;
			}
		});

		// Zero height with weight 1 gives the scroll view all vertical space left after the
		// toolbar and paging widget take their wrapped heights.
		addView(scrollView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		addView(pagingWidget, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Without a caller-supplied directory the cache lives in a subdirectory named by
		// CACHE_DIR_NAME under the app cache; if that app cache lookup gives null, cacheDir stays
		// null and popups get a null attachment directory.
		if (this.cacheDir == null) {
			usesCustomCacheDir = false;

			File cacheDir = MapCacheHelper.getAppCacheDir(getContext());
			if (cacheDir != null) {
				this.cacheDir = new File(cacheDir, CACHE_DIR_NAME);
			}
		} else {
			usesCustomCacheDir = true;
		}

		// if the directory does not exist then create it (cached attachments
		// will reside in this directory)
		if (this.cacheDir != null) {
			// The mkdirs result is ignored; a directory that already exists is fine, and a failed
			// creation only means later file listings find nothing.
			this.cacheDir.mkdirs();
		}

		// launch a background thread to clear out the attachment cache directory of old attachments
		try {
			// Pruning runs off the UI thread on a shared pool; it also covers a caller-supplied
			// directory, so files there older than 24 hours are deleted too. A rejected submission
			// is swallowed, and the next container built tries again.
			ThreadPools.executor.submit(new Runnable() {
				@Override
				public final void run() {
					clearStaleCache();
				}
			});
		} catch (RejectedExecutionException e) {
			// if this thread could not be scheduled then try again next time
		}
	}

	private static final String CACHE_DIR_NAME = "ArcGISCache";

	/**
	 * Button IDs.
	 */
	private static final int TOOLBAR_ID = 10;
	/**
	 * These IDs anchor the RelativeLayout rules in createToolbar: delete is placed left of save
	 * and geometry left of delete, so changing an ID must keep those rules in step.
	 */
	private static final int EDIT_BUTTON_ID = 11;
	private static final int SAVE_BUTTON_ID = 12;
	private static final int DELETE_BUTTON_ID = 13;
	private static final int GEOMETRY_BUTTON_ID = 14;
	private static final int CANCEL_BUTTON_ID = 15;

	private static final int BASE_ICON_SIZE = 24;

	/**
	 * Shared with every attached popup; it may be null, and every button handler checks for that
	 * before calling it.
	 */
	PopupEditingListener editingListener;

	/**
	 * Every child is a PopupView added through attachPopupView; the child currently displayed is
	 * the selected popup.
	 */
	ViewGallery popupGallery = null;
	PagingWidget pagingWidget = null;
	/**
	 * May stay null when no app cache directory is available; usesCustomCacheDir is true only when
	 * the constructor received a non-null directory, and it becomes each popup's keepAttachments
	 * flag.
	 */
	File cacheDir;
	boolean usesCustomCacheDir;

	/**
	 * Remembered so popups added later get the same colors as those recolored by the setters.
	 */
	int backgroundColor;
	int textColor;

	/*
	 * Container for default buttons.
	 */
	private ViewGroup toolbar;

	/*
	 * Edit buttons.
	 */
	ImageButton editButton;
	/**
	 * The four edit-mode buttons start GONE; setEditingMode shows them and hides the edit button,
	 * or the reverse.
	 */
	ImageButton saveButton;
	ImageButton deleteButton;
	ImageButton geometryButton;
	ImageButton cancelButton;

	/* the visibility of edit button base on show next/previous and should be update when change the view */
	final void updateEditButtonVisibility() {
		// Does nothing when no popup is selected. INVISIBLE rather than GONE keeps the edit
		// button's space in the layout, so the toolbar keeps its height when a read-only popup is
		// shown.
		PopupView view = getSelectedPopup();
		if (view != null && toolbar != null && editButton != null) {
			if (view.isEditable()) {
				editButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the default toolbar as a RelativeLayout of 58-pixel buttons and stores them in the
	 * button fields. Edit and save share the right-edge slot and setEditingMode shows only one of
	 * them, delete sits left of save, geometry left of delete, and cancel is pinned to the left
	 * edge.
	 */
	private ViewGroup createToolbar() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setId(TOOLBAR_ID);
		// Vertical dark-gray gradient with a 1-pixel border gives the toolbar its background
		// behind the round buttons.
		GradientDrawable gradientBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF484848,
				0xFF202020, 0xFF101010 });
		gradientBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientBackground.setGradientRadius(0);
		gradientBackground.setStroke(1, 0xFF202020);
		container.setBackgroundDrawable(gradientBackground);

		// Edit button.
		editButton = new ImageButton(getContext());
		saveButton = new ImageButton(getContext());
		deleteButton = new ImageButton(getContext());
		geometryButton = new ImageButton(getContext());
		cancelButton = new ImageButton(getContext());

		// Each button gets its own icon string: edit uses ICON_BASE64_1, delete 2, save 3,
		// geometry 4 and cancel 5.
		Drawable editButtonBitmapDrawable = createButtonDrawable(ICON_BASE64_1, true);
		editButton.setId(EDIT_BUTTON_ID);
		editButton.setBackgroundDrawable(editButtonBitmapDrawable);

		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(58, 58);
		editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Enters edit mode first, so the listener is told about a popup that is already editing.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enter edit mode.
				setEditingMode(true);

				if (editingListener != null) {
					editingListener.onEditingStarted(getSelectedPopup());
				}
			}
		});
		container.addView(editButton, editParams);

		Drawable saveButtonBitmapDrawable = createButtonDrawable(ICON_BASE64_3, true);
		saveButton.setId(SAVE_BUTTON_ID);
		saveButton.setBackgroundDrawable(saveButtonBitmapDrawable);
		saveButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(58, 58);
		saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		saveParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			// Nothing happens unless the selected popup reports valid attributes; in that case
			// edits are committed, edit mode is left, and the listener receives the commit result.
			// With invalid attributes the popup simply stays in edit mode.
			@Override
			public void onClick(View v) {
				// Check if the attribute data is valid.
				if (getSelectedPopup().isAttributesValid()) {
					// Commit edits if valid.
					boolean result = getSelectedPopup().commitEdits();
					// Leave edit mode.
					setEditingMode(false);

					// Re-selecting the current index fires the gallery's view-changed notification
					// and resyncs the paging widget and edit button after edit mode ends.
					int selectedId = popupGallery.getDisplayedChild();
					// set current id
					setSelection(selectedId);

					if (editingListener != null) {
						editingListener.onEditingFinished(getSelectedPopup(), result);
					}
				}
			}
		});
		container.addView(saveButton, saveParams);

		Drawable deleteButtonBitmapDrawable = createButtonDrawable(ICON_BASE64_2, true);
		deleteButton.setId(DELETE_BUTTON_ID);
		deleteButton.setBackgroundDrawable(deleteButtonBitmapDrawable);
		deleteButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(58, 58);
		removeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Delete is anchored to save's left side, so both appear together at the right end of the
		// toolbar in edit mode.
		removeParams.addRule(RelativeLayout.LEFT_OF, SAVE_BUTTON_ID);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only notifies the listener; the container itself removes nothing, so deleting
				// the feature and its popup is up to the listener.
				if (editingListener != null) {
					editingListener.onDeleteFeature(getSelectedPopup());
				}
			}
		});
		deleteButton.setPadding(0, 0, 3, 0);
		container.addView(deleteButton, removeParams);

		Drawable geometryButtonBitmapDrawable = createButtonDrawable(ICON_BASE64_4, true);
		geometryButton.setId(GEOMETRY_BUTTON_ID);
		geometryButton.setBackgroundDrawable(geometryButtonBitmapDrawable);
		geometryButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams geometryParams = new RelativeLayout.LayoutParams(58, 58);
		// alignWithParent makes the parent the anchor when the delete button is GONE, so geometry
		// then lines up against the parent's right edge instead of losing its position.
		geometryParams.alignWithParent = true;
		geometryParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		geometryParams.addRule(RelativeLayout.LEFT_OF, DELETE_BUTTON_ID);
		geometryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only notifies the listener; geometry editing itself happens outside this class.
				if (editingListener != null) {
					editingListener.onEditGeometry(getSelectedPopup());
				}
			}
		});
		geometryButton.setPadding(0, 0, 3, 0);
		container.addView(geometryButton, geometryParams);

		Drawable cancelButtonBitmapDrawable = createButtonDrawable(ICON_BASE64_5, true);
		cancelButton.setId(CANCEL_BUTTON_ID);
		cancelButton.setBackgroundDrawable(cancelButtonBitmapDrawable);
		cancelButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(58, 58);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		cancelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only notifies the listener; the container does not leave edit mode here, so the
				// listener has to call cancelEditing or setEditingMode(false) to restore the
				// buttons.
				if (editingListener != null) {
					editingListener.onEditingCancelled(getSelectedPopup());
				}
			}
		});
		container.addView(cancelButton, cancelParams);

		// Small side and bottom padding keeps the buttons off the toolbar's 1-pixel border.
		container.setPadding(1, 0, 1, 2);

		return container;
	}

	/**
	 * Returns null for null or empty data. Otherwise builds two layered images, the icon over a
	 * transparent fill or over a selection-colored fill, and wraps them in a StateListDrawable
	 * that picks the colored one while pressed or focused. With centered set, each fill also gets
	 * a 2-pixel ring.
	 */
	static Drawable createButtonDrawable(String base64Data, boolean centered) {
		if (base64Data == null || "".equals(base64Data)) {
			return null;
		}

		GradientDrawable defaultFill = new GradientDrawable();
		defaultFill.setColor(0x00000000);
		defaultFill.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// A radius far larger than half the button's size rounds the fill into a full circle or
		// pill whatever the button's exact size.
		defaultFill.setCornerRadius(100.0f);
		if (centered) {
			defaultFill.setStroke(2, 0xFF505050);
		}

		GradientDrawable pressedFill = new GradientDrawable();
		pressedFill.setColor(DEFAULT_SELECTION_COLOR);
		pressedFill.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		pressedFill.setCornerRadius(100.0f);
		if (centered) {
			pressedFill.setStroke(2, DEFAULT_SELECTION_COLOR);
		}

		// The same decoded icon drawable instance is placed in both the default and pressed
		// layers.
		BitmapDrawable bitmapFill = (BitmapDrawable) createBitmapDrawable(base64Data);

		LayerDrawable defaultDrawable = new LayerDrawable(new Drawable[] { defaultFill, bitmapFill });
		LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[] { pressedFill, bitmapFill });

		// Center the layers.
		for (int i = 0; i < defaultDrawable.getNumberOfLayers(); i++) {
			// Layer i is inset 3*(i+1) pixels on every side, so the fill is inset 3 and the icon
			// 6; on a 58-pixel button the ring spans 52 pixels and the icon 46, centered.
			defaultDrawable.setLayerInset(i, 3 * (i + 1), 3 * (i + 1), 3 * (i + 1), 3 * (i + 1));
			pressedDrawable.setLayerInset(i, 3 * (i + 1), 3 * (i + 1), 3 * (i + 1), 3 * (i + 1));
		}

		StateListDrawable selector = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, so the pressed and focused
		// entries come before the plain ones. Because every state either has or lacks
		// state_checked, the last two entries catch all remaining cases and show the default
		// image.
		int[] stateChecked = new int[] { android.R.attr.state_checked, android.R.attr.state_pressed };
		selector.addState(stateChecked, pressedDrawable);

		int[] stateNotChecked = new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed };
		selector.addState(stateNotChecked, pressedDrawable);

		int[] stateChecked2 = new int[] { android.R.attr.state_checked, android.R.attr.state_focused };
		selector.addState(stateChecked2, pressedDrawable);

		int[] stateNotChecked2 = new int[] { -android.R.attr.state_checked, android.R.attr.state_focused };
		selector.addState(stateNotChecked2, pressedDrawable);

		int[] stateChecked3 = new int[] { android.R.attr.state_checked };
		selector.addState(stateChecked3, defaultDrawable);

		int[] stateNotChecked3 = new int[] { -android.R.attr.state_checked };
		selector.addState(stateNotChecked3, defaultDrawable);
		return selector;
	}

	/**
	 * Set a custom toolbar.
	 * 
	 * @param toolbar
	 *            the custom toolbar
	 */
	public void setPopupToolbar(ViewGroup toolbar) {
		// Removes the default buttons and nests the custom toolbar inside the same container,
		// keeping its top position; a null argument leaves an empty toolbar. The button fields
		// still refer to the removed buttons, so setEditingMode changes their visibility without
		// visible effect.
		this.toolbar.removeAllViews();
		if (toolbar != null) {
			this.toolbar.addView(toolbar);
		}
		invalidate();
	}

	final void syncPagingWidget(int currentIndex) {
		// adjust the current index to get the correct page number
		currentIndex = currentIndex % popupGallery.getChildCount();
		if (currentIndex < 0) {
			currentIndex = currentIndex + popupGallery.getChildCount();
		}
		pagingWidget.selectPage(currentIndex + 1);
	}

	/**
	 * Add a group of popups to the container.
	 * 
	 * @param popupViews
	 *            PopupViews added.
	 */
	public void addPopUpViews(PopupView[] popupViews) {
		// Popups are attached in array order, so the first array element becomes the first page.
		for (PopupView popupView : popupViews) {
			attachPopupView(popupView);
		}
	}

	private void attachPopupView(PopupView popupView) {
		// Copies the shared listener, cache directory, keep flag and colors into the popup before
		// it is shown, so it matches the container's current settings.
		popupView.editingListener = editingListener;
		popupView.attachmentDirectory = cacheDir;
		popupView.keepAttachments = usesCustomCacheDir;
		popupView.applyBackgroundColor(backgroundColor);
		popupView.applyTextColor(textColor);
		popupGallery.addView(popupView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		pagingWidget.addPage();
		// The paging widget stays hidden until there is a choice to make: the first popup gives 1
		// page and GONE, the second gives 2 and VISIBLE.
		pagingWidget.setVisibility(pagingWidget.getPageCount() < 2 ? View.GONE : View.VISIBLE);
		updateEditButtonVisibility();
	}

	/**
	 * Add a popup to the container.
	 * 
	 * @param popupInfo
	 *            the popupinfo
	 * @param graphic
	 *            the geometry which will be highlighted on the map
	 * @return the PopupView added.
	 */
	public PopupView addPopUpView(PopupInfo popupInfo, Graphic graphic) {
		PopupView popupView = null;

		// Adds nothing and returns null when either argument is null.
		if (popupInfo != null && graphic != null) {
			popupView = new PopupView(getContext(), popupInfo, graphic);
			attachPopupView(popupView);
		}

		return popupView;
	}

	/**
	 * Get the count of popups in the container.
	 * 
	 * @return the count
	 */
	public int getPopupCount() {
		return popupGallery.getChildCount();
	}

	/**
	 * Get the selected popup.
	 * 
	 * @return the PopupView
	 */
	public PopupView getSelectedPopup() {
		return (PopupView) popupGallery.getCurrentView();
	}

	/**
	 * Get the popup index which is selected.
	 * 
	 * @return the index
	 */
	public int getSelection() {
		return popupGallery.getDisplayedChild();
	}

	/**
	 * Select the popup specified by the index.
	 * 
	 * @param index
	 *            the index of the popup to select
	 */
	public void setSelection(int index) {
		// Negative indices wrap by adding the popup count until non-negative: with 3 popups -1
		// becomes 2 and -4 becomes -1 then 2. Indices at or above the count are passed on
		// unchanged, and unlike the paging widget this path does not check edit mode.
		while (index < 0) {
			index = index + getPopupCount();
		}
		popupGallery.setDisplayedChild(index);
		// call onSelectionChanged event
		popupGallery.notifyViewChanged();
		// set paging widget display
		pagingWidget.selectPage(index + 1);
		// update the visibility of the edit button
		updateEditButtonVisibility();
	}

	/**
	 * Test to see if current popup is editing.
	 * 
	 * @return true if the popup is in editing state, false if not.
	 */
	public boolean isEditing() {
		// An empty gallery counts as not editing.
		return getSelectedPopup() == null ? false : getSelectedPopup().editing;
	}

	/**
	 * Set a listener to catch the view changed event of the container.
	 * 
	 * @param viewChangeListener
	 *            the listener.
	 */
	public void setOnViewChangeListener(ViewGallery.OnViewChangeListener viewChangeListener) {
		if (popupGallery != null) {
			popupGallery.setOnViewChangeListener(viewChangeListener);
		}
	}

	/**
	 * Sets an object that listens for popup editing events.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setPopupEditingListener(PopupEditingListener listener) {
		// Stored for popups added later and pushed into each popup already in the gallery, so all
		// popups report to the same listener.
		editingListener = listener;

		for (int i = 0; i < popupGallery.getChildCount(); i++) {
			View view = popupGallery.getChildAt(i);
			if (view != null && view instanceof PopupView) {
				((PopupView) view).editingListener = listener;
			}
		}
	}

	/**
	 * Set the popup background color.
	 * 
	 * @param backgroundColor
	 *            the background color for popup
	 */
	public void setPopupBackgroundColor(int backgroundColor) {
		// Stored for later popups, applied to each existing popup, and also used for the paging
		// widget's background.
		this.backgroundColor = backgroundColor;

		for (int i = 0; i < popupGallery.getChildCount(); i++) {
			View view = popupGallery.getChildAt(i);
			if (view != null && view instanceof PopupView) {
				((PopupView) view).applyBackgroundColor(backgroundColor);
			}
		}

		if (pagingWidget != null) {
			pagingWidget.setWidgetBackgroundColor(backgroundColor);
		}
	}

	/**
	 * Set the text color for the popup.
	 * 
	 * @param textColor
	 *            the text color
	 */
	public void setPopupTextColor(int textColor) {
		// Same pattern as the background color: stored, applied to existing popups, and passed to
		// the paging widget.
		this.textColor = textColor;

		for (int i = 0; i < popupGallery.getChildCount(); i++) {
			View view = popupGallery.getChildAt(i);
			if (view != null && view instanceof PopupView) {
				((PopupView) view).applyTextColor(textColor);
			}
		}

		if (pagingWidget != null) {
			pagingWidget.setWidgetTextColor(textColor);
		}
	}

	/**
	 * Selector colors are not applied; this method has no effect.
	 * 
	 * @param defaultStroke
	 *            the color of view's edge
	 * @param defaultFill
	 *            the color of the view
	 * @param pressedStroke
	 *            the pressed color of view's edge
	 * @param pressedFill
	 *            the pressed color of the view
	 */
	public void setPopupSelectorColors(int defaultStroke, int defaultFill, int pressedStroke, int pressedFill) {
	}

	/*
	 * Static default bitmap resources.
	 */
	private static final String ICON_BASE64_1 = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAFHElEQVRoBe2Zz0skRxTHe/w9OjoaHBAGDAZRNJeFQHKSLAsRloSc9h8ICTnkFAIBcwo5GXb/gEDIwpI95pCLp0AWFw+CsBAQRiMxA4ML4mJwdHR0dOx8voVtOu38qBlnehaxoKaqu6u63qdevfeqeiKu6zo3IbXdBAgx3IK8bpq81cjrppGOVgqUSqXeaGtr+xwZPsB7jlMWKF9w7w/y04mJiZe28kVa5X6BeICwP3V0dMQpHWXJcn5+bnKxWMxz/e3U1NQjG5iWgKytrX3d2dn5sKury+np6XFUCkQJAOf09NQ5OTkxmfpjYD6rBhM6iCAQ/GFfX5+j3N3d7bS3tzuRSMTIKq14MIeHh45yPp9/Mj09/UklmFBB1tfX54CYj8ViTn9/vzTxHIhRBBwLCqklJs3kcjnn4OBAMD+gmS+C7S6vNQNhZDQxt7m56e7s7LgI5Z6dnS0ybpScJP9NvpKAcVli7u7urptOp13s6lMalZQ3FI14mpAWLjSRwybeZDb/0YwCloxGo0tUr2hGgksz0sre3t4rwN5imeXUz5+aHhBLQMgrxbLZ7C9bW1tRCQPES2BmqKb9wqku28ExGHtiSSaofxxso+umgpSASMs7af0zs/eOj48XlpeXrWDk2Xp7ewX1fqggQQgEeA7E2wjxjWAkGPfuDQ0NWcF4fXDXI6GBlILAO91HgDz5e2W53ng8rmVVDuavoMCCIYBesQ+1a/jSqgLh4IGSeKwHih1VYO4i3/9gBEK/VQkeTA0FqQaxsbGRJC4sFgoF7as0uzYwGU9oPBixsvird+0vGwZiA8HASwg/Lm0oySNVgkFz75AvbQKQp8PDw3+azoGfhsQRWwi8ztjAwIDxPgLwkmIFApvtCG5ZceUZy+hH2v48ODjYpW0MaZU4MoNzyHr9/OW1Qa4L4Qnjh9nf3zf7LdkQIPJuaVz1jOKN1z5YXgukURCeUB4MGjEa0s6YnCbmVIRQ/7pBqkGwLxpl+SyWW06e8MFSMAqYKlleVhB1gzQLIgCV1ral0nLyt//P4vx3K9SDEBjiM7zPR3RRsHPq1URgyJog1LcmEFsIjHRMu1wZq+dqA4JWuqwZQi+zthHOEx8y+wu+rbg8y3t4lBW9SJqgvoRNjIYNofGtNcIm747vZGeM8ejoaAG/f5donWslRE0guMFJgQBUxJvkOOzECWIJyt+BKLRKE4JQst6i4ErlTo1LpN8saz+riIsdjADYkuVkCC5+rJcWsz6u3Sd2sQrECuUsrvE34OLy+TpfhGXYfgCvbqURDDmGkEl1YudqttaArRC4ZtFKVhG4lRCSywqE9W+0cQFyea4WDJq5TxwpuZFT+zKpLhdb5l3mthUILSc141pCaOQSRG9gaS1j9Dr92cI0HEJyWIF49iEQ8rvq6E81wDQFQrJYgaCNSRm6EiDfcdKbMxe+HwuYpkFIDFsQ8+HM+8aEhua1XfFxmKpgsJkvuSgGnjUVQmNZuV80MiaNKGP45tCDZubxZgng9F1qBLhRYsodvoy0y4t5GuRZ0yGsQOR6kyQPRPFCeyklAL/SEVWa0nPZkK5VXqRQIDRWVY3I9cpjSVglCSwYnb3RgjkE8ewVbTIsrRc8y9BMnk0fCVIETbO9p97UVBWE0Y2hS1jqElJ/jWUIhBnKFDAp7oUiLOOUTVW38dvb2wlmO59IJEp+4Sv75pAfVAUJWZ66h7Nyv3W/PcSOtyAhTrbVULcasZqmEBvdGI38C+bcazpvgdgJAAAAAElFTkSuQmCC";
	private static final String ICON_BASE64_2 = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAADhUlEQVRoBe1ZPWsUQRh+577MXT6OJEQUwRBIJSmEVIKtomUqwULsrMTWVht/gD/AQhAEwVJR7GwDgaiFiKIggkLk1Jh4t7fj8+7eXObGvd2Z3Q0rxw7szdf79cwz8x47K6SUNAmlMgkgGEMJ5H9jcmIYqR3Gym6KhXaDvEtRtrtUe7gudzpRc1nGDgVIk3o3KiRuCSMyzo9V6h1DdduYytwVeadfZmOevI8tqrTNVfIQ7m/yO9+ptpw3K6avsSvzSsyck1RZGSswmJglOtsGiDkkxBqNcuKRpDpR2yPv7raYe5lkS5D/YU3+ep4kx/NWjLwWc/eQFa4mZQYOG0zQUTyNAMQoEAKQLp6v5DMzaMUXH9N9ovtr8seVeEkLIG9E+8IRkk84QKbPDE13wHNNSLDseEkZgNgDjDggPDfYivSHxMVTsvNU92W2E7dWg+TpeQQ2GwCJg6GHHicXAm0hkjggHChvxZ+od0ieQZUNyNQARD1YZTafRwmBxsFlL3WwizMHRvxGolfOWlYPLUJy5LljpWdrn+Vo8abhAy7s4ks6v9pC6BtBb2simZt8vHXbejveuDUQdqGX3eAo6iPZ27uGCdOnMT3STTzsSrqPlcK/terSPlrTgx4y22qf+s+4W6XqeWSYd9x2Hd9HSp6GBVVCn6oXX1szEmdGkNxAyl3hp0L+ZSXrOq700tTWjMQZb1KlOj9gq0P9ppJ1HVd6aeqcgFDwP8MB8D+3KoyI/3+42IwHgil/cgHCRtQeVTXH4zqeEkOgpvvNYqdw3RJI4RQYAZSMGAtSeLdkpHAKjABKRowFKbxbMlI4BUYAJSPGghTeLRnRKcAbCC4Ew1IlsafaruNKL02dCyO4sHkM55/wfO6R/0AF4jqu9NLUubxYLYWXDcscwJIWheu4purcTM0I7lMOrjuc3UYrSBLD9/1oifGjqYHgamjjvVg4Od6028xb0TqBW5fhDYybdvha7aoTyIORVYkPOtuCb2ezlybe8JEoUhtyOSOcmYbbiT8fzODKoabdmqSOAopTsNf6F0jX1qYDELEFo+uhYYEPOXywq8i7B9c/tk6j5JiNcJ+PsLIZJRs15gCkfw078QWMtENDoWP9GjXKQYYxfPn1r9vqW316GxoTx5FdvQ04GDAznMm5wezXH5H88s3WsBsQW6sFyKVOvwXEGuuyBBK7PAVMTgwjfwEwC2qz/7IsrAAAAABJRU5ErkJggg==";
	private static final String ICON_BASE64_3 = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAFaElEQVRoBe2ZXWgcVRTHz92Znc0k225TCQTyFAkUBBGxVFqUNptGFEoKxQRpIFAQpCD4XBB9ERSKEhF8EuyLfbBNovUjUExALATzZaQQEPpUyIu1lpU16+7OzPV/bneayex87G6ymyVkYHM/5s695zfn4565EVJK2g9XYj9AMMMBSLtp8kAjBxpp0hvQmzTvrk0rlgZ7Sdf6KSHvy+fmNsImFu26j4jfzj5DtvMhBB8hgb+SSvg7Ko/P3wqCaUtnF8tDb0PyZTK1EToEo8kkCaVBSe3jIAjuayvTEuuDacrTl9ShvU6dGlEaAFwKqKTsEOVK6bYHEb8P9VFZzFFaO0aHWQP4mYDQYTRsWhZSqbL9R1uDiMXT/WRoczCffsoYbEZEKUBoTFC5uKrrN92mv9xz0xLL2WNk6HPUpffR0RShJDIqWvBKK+lvclLXvF3e+p6CqMiUhDl16b0KIg1xkiHxp2RflT1Tea/w3vqegYjVwQHSErfhC710hM0JPqF7TMkrpSPvUZfxibfLXw/B9w/b3bba5BKJWQjfFwtBZFPJGZf0Ne8joVfLQcTKcAaR6Dal9YEaIBjjfWnOLIYSVG60FEQsnDIp6cwC4lnlE1HmpAQU84D+KA6C77fMR8T6mEGdHdPUoZ984thhPsGSSbpHm/++IdM/2tyMu1qiEXFjTKPiQ+zY+qt0BE7NIZY3uvArR5Z1ARAPwodsvxM52/ahO2g9/ddn1JG4qHziMCJU0D6xNb1NjpyQxjd3t7ria00HEWtDHyDVuEzd2Ow49YiGYOe+IrWpwAw3CqepabxYO/sOGWKSuqEFTj06OAGMEMeR1wBxKWJE6K1YZxfLZ4bheJMkEg+wgV2Rz/+0EDqb54ZYzF6kLm1SAbAm4iEWSNPe8kxRVzVSI2I1+wIlxC9IG0zigzxLFqgkR+WJ+R+iVkH+NAKfmIZPaEob/gTQ/7Ck+7S5ebwe5/ZPEQqidt+UtoxMtI86oTg+kNy0iPJWif5zLgHmun8ybovVoSxSje8BYCrn5lTcm8VWP5SnsnWqXuf2TxPo7CrmG4lvFQRnpOoHG39KOayBt/2VWDpz2T+Z0qAupuHUpvqqi4fgCDW+UwiWIxCEyg+/gBZOKPtWMR8eylkp148CiJ3X1D8XS9n3XBiVBOpiFhAZNYa1GK0JjlDvNhKh3DW9ZZVpqUhjJiYrb786rbZhYwVstjnkcLkywcw+RX5wFZP+Coitb4o4CEtel8mpca8wO6lXg6wP/4k33qPsm500KFwyTBEwjwDzD2AsmUf+lH6SesRBOHIREerluIy2HrDq8HvIyOPN9qhPzSAInp0FZUg2Ma7bMq0CApteHISkDSoUziFCRabl9UDw2GofSWsTELIQqAnv7CywCcF5x+ZgEJvJqocLZNsMUXMO5V0yql4FIrtv3UGsPYeHClEPqnussRSmUKcd3Ii5OEIlZ9ZiRjV0uwqEZ5H69DxO+V5DNR6m1mUfR6iZWofXO67K2b0TCOvCaaQls+gzvf1113c5QgWtH6gRdyA08zM08wrajWuGI1RSe9Ods1llpEbcRaGZlyqaCT2ydMduKzlCFYsvSvO7jW39TWhEasRdD5q5U/GZ0HMld6yn5Ah1vhUQvGZNIDywAsNmVhsMf+UlZ1b42VZcNYOwMIBZqPhMNAwf4WhToee0zQCryUf8C8NnTlZ8JuO/h5zmphQ3Rqv7m9tTl0ZcUSqa4X0m5/apUtIK/pcxsa2vRY2GQFg2BWPZ7DOP0w0+hyoWzyMRbDxU7wC6IdPyridojM1rAL+7u5nNeteopb5jkFoWacWYhk2rFcLVs8YBSD1vqxVj941G/gdy4IhlIJg9sAAAAABJRU5ErkJggg==";
	private static final String ICON_BASE64_4 = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA69pVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wUmlnaHRzPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvcmlnaHRzLyIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcFJpZ2h0czpNYXJrZWQ9IkZhbHNlIiB4bXBNTTpPcmlnaW5hbERvY3VtZW50SUQ9InV1aWQ6NUVGMDcwRTBEQzAyRTAxMTk5RTY4RURENDY3Q0E1QkQiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MTZGNDU4RjVGMTNBMTFFMDg5Q0RGQUM1MjMzODNBNjIiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MTZGNDU4RjRGMTNBMTFFMDg5Q0RGQUM1MjMzODNBNjIiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBNYWNpbnRvc2giPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowRTREOEFCMzdFMjU2ODExQkQzNThEM0E0Njk3NDRFOCIgc3RSZWY6ZG9jdW1lbnRJRD0idXVpZDo1RUYwNzBFMERDMDJFMDExOTlFNjhFREQ0NjdDQTVCRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PoBzUFsAAAc+SURBVHja7JltaFNnFMdv0pgarda3SKCQURAKBaVQKAjCykTYYCiVDkXY2BhYHA4KA3Ff/DDcJ3FQkIkFGUw2ViwTYcIQLBVlH8piKtWCUCwWCoXRatvY2Ni0+/0vzyN3MWmSJtEwvHB4wr0355z/eX+e61tZWXH+D5fvHZB3QN4BqSyQWCz2VgG0tra6a6BAZT9geV//gyahEegyTJJl1isEfQnthiLQMHQbGijJIwAI+Xy+n/x+/5GamhqH1dH7y8vLTjqdnmI9xGtDZQLRBv/ryIlIDnKtHK19yP2Cd5Jr8ggMz9fW1h4JhUIOqxMIBFwgqVTKSSaTEegmgvZwb6Kk+Pb5ogC4iZx6yQoGgy6QpaUlZ3FxUbKOsNYA6JOiPRKPx/du2LDhr/r6eqeurk7Mh2B+hUdNCDgO8+Ds7KwzPz8//PLly5K8sm7durZNmza1SBZAUhisl9uP0O0YRtv7/Plz59mzZ87CwsJ+wAwU5REU/3Tz5s3Oli1b9PsuTNuxWlrPWO8i/DeFG1cLoFrWWjRkeXlh27ZtzsaNGxUFn+FlhZLkXMSYg8jap3e53/nixYuBbLJyAoFBE1Zy3YwH+lnT9hnM+tevX59CcFCKyP2K57VcygeFLfL0OyXe8oByg/tpZPQLiKICgzXhfTfkCgaCojMCIfQwbtRve+HmCBYMSgEJkBKleMQmNwYJijchOykg8hRXoyIDMK5OiUQiKxB/LgHE6W0JEEMEnHjw4EGn7t+7dy+KZa6KmVVCRUCC1kL6rwUinuINRU2Sd0q2dNA7hJqrU1bP5gKChS9DkxIAgyB0FRArrE+gvR6GR2XYEumoDTPxlgzkStZVyZYO6DJldMpu+FxAdu7cmSReDxNStwidOlUUhZcsKFfrN3lxgZjtU9yWElp4pk95AM+TkmO9o9BS2AImQfU6hHeS8k5RQEyeDMFwDwz/gFmzmEiIQGC9Lqh3enpaZbGkZJeyVMevkTdCgbmk3DNVS7JG+f0xMsYJNWdNQEyujANmGObNAqFLSuOtPimg+s7vkjyiBmt49wHmkvia8JbiwxSbcfUsAcllMH8hwsTAq6hCSYx1KSlLGTz1X/GQQcRTvL3PJPvp06dqvDm9UTCQzD6h+FU4We+UehkPuzy9pVX3kT0hMPny0F+oIC8TOziW87I8M+T8gBe+LURWwKnSCxDn8MIp5Y8JKXXkD6Ew9KfZTlQ3EIEg1E4pZ9TJAbKLYnCdCtdsxvsk9A2vXqxaIIDoEQglv6mIuwAwSNVsoKLZKhfi/o94TFPrhYJz5A2CSGSCoJcM0lsaduzY4YTDYTVql7Zu3ao+d55po7HqPIKF03Nzc2nlBSAiAsFQ2qARX8OpGqQ8Yjd5yhtC7ABrr7+KvOE2RuWESjHhNIXyNywIKW4bsqYBjS/aZuCV2aoLLZVZ+kgjoJo1GQOgi/1Ir7H+a6MN48sj6FrVAdHeA6vfgQYFRs0R6uJ3b5Z3JzWDRaPRVLUBacTyd/BAA7NWGCUHyZfdKsF090wwkwBsp+OPFdzZHz582MayL8ujk+UGYauTCEBhlL1F9dqtCuYB44Igl8bsvJe3alHaDpJUvxOPNTbR7MRKBTkbj8cF8rDOBcoBwia2mbq1hJl8BWa/DgXZq3RxP8K9qZmZGbcw5AUCiHoS7hcsU6NGZHaE41AD94M68aDKHMS9Z0nS/gKVHs04ZHsNhE1s8TfXKzDIGeH5lACIvJNyYJV9yHF2gnVqPHglgRdklSHcW8ezn7FOh/HOacrl6XyjvDo21O15LycI6xEPmBRgkhrnFQ3ZTlJyAkH5fdp2mk1ODwyGjOIJmHxF2euw29LVNjymrPYgvFvbAaPAqiAywOhEpR3vj2nMlyGKOtcCSMjONjCYtbGri2ryD95KASaoAzw1plweEQgAdJvqI36N5FdeELY6Qe3wHrNNM5cc/yonjY80EmiEBsjno6OjIQ+QE1g4aJrSq0OCTOJ+Dzy6FQpmc7arGBDe6pRvJxpYZS/dC51AuA6Pm6F4LBYbQPkI3ujwMB0yx/+ZOTFG7pyTEoptOwB6Z6dCQNjq5E3sooAwaY4Ql98j/IwsTqw2AaJJXlISmpN5fVr4CJrJnJskGM/9Z4qtFIi8fQR3fofSKcLkDN4Jyr0CImCU4BgCDxN2M5lutwOgznDfBIiCP71h8SjLAdZWAM1Cd/HODT17/Pjxa8dBno9BAv43yrdWCoT9rFDyN8T79+9nPVQ2nx+iJPaT7du3V8wTFkjJQ2MuEKbyHdPxqs2pcoMo+jhorUeh9KFO5VOlQVQUCMpHAdKqDZJ34KwEiIoCAcAxTQY5vDFcThAVO3wwHb/DnNq/Uh7qp7j8CohxleZygagYEBNWbeo1hNU1lL9COZ5QYZDSGjLVLAWmHCAqCUTfF98DxISapZQ1Rzwu6Z5otdP1tw7EfFcck/X1KUAKS3kBsfuIch+A6/pXgAEAGDN7fx4MEqwAAAAASUVORK5CYII=";
	private static final String ICON_BASE64_5 = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAD3ElEQVRoBe2Y3UorMRSFZ9pSbBW9EvoAgjDQdyj0VQ4IPpAgnFcp9B3kDAq96KXYK6XVtlo9a+UkkpPOZHZSRZEJTOcns9feX3YmP03f3t6Sn1AaPwGCDDXId8tknZE6I5/UAnXX+qSGjZZtxVrmed5rNBqXsF+3Wq3zk5OTWYzWZDI5fnl5uYBt+/X19SzLstsYnTRmZtcQIwBkdIpArnA9DIXRENTpa50cMMMYmGAQQsDxaG9vL+t2u6rxHh8fk+VyeYUMiWEIgaCp03d0cjRMMEwQiIGA4+zw8DBBEArk6ekpeXh4SHAWwRiITqfTpw7OSgeNoXTQMMEwYhAXgq3YbDZVAJvNJmFW7u/vCZMjM4OybqYhxgg+Ozo6Sop02CihMKLhtwwiTdOEB4EYEANjgOgyYwasKK2fMghXh1li1tmF6duSKL0UgUDwgsLagQqczk0pg7GD4DUB3UyU6VgwHNEqi2j4xbewKYMwHmwY/SxDN2OLDnnP1vVBlOkAfmPqfGcRSLvdPgfMKbpQ325BV9iFwX2Gvj7ie76MlunA5xV9u/VF9+KPfT6fH+/v748ZXJGQ/YxzkxkAYKeqDg4O3j9sX2MYHWjki8ViADvRRCsG0Q6O4SAIZr1eK1O07Na3ZYJ2z4QA7ADPRRC0DwWhTRAMs8PCLEgzEQqh9I0j5U3+04PdCA4ru5lcMkl0Jjg4BK+3RMNvQTC3gBjScUFd1KNdIOgwpmvZgTIz/GZO7Yeh19C40d0pOBPG164g1OHMO8YRC3MD2wGOaAjY7v530Gw24zJeNGnRoVtoS41dS+w3ovxOp9Pe8/PzCEMs11fBsdCGttSgVrCAZRANwgUgguCs/REjV0atooWmFav3MgrErGK57OCMzckOH6vXUVElbWirZ/3SVXORrfssGMRAcAFYtZB0nbn3BDFbAGr5tgCurXsfBGJD2JuimGyYQGyYqv2MsSk6i0E0hGgpXuTI9+wjYEQgFkQ/IhOcJ3h4SwmMeAAQgWBJfoH+GwsxAAGPGJg+fcO2sog2VhidmhEftjtjDxBN5XBtZwZLFwL8+4eDV77Cl6uOu7u73mq1usYEhldF5Q/e4jrM1ea+nXWVhb7ok77xsquzdb/1oMwIOz0KXldFoAP1OZfCXGufohhFL1lwXhgBhPFXBcMG8zWG0Xk/v19YwVY9K4TRENw9Vtmbev5lWtTNgiHo04iGnv+DiYAw/lyYKAiC7LIf4Wr1Uomk6S9cx67FmcXfHK1QznBE7Ut2AaHjb1NEE+K3idYTSA3iaZwvqaoz8iXN7nFaZ8TTOF9S9WMy8hcCzB3l3DD6RQAAAABJRU5ErkJggg==";

	private static Drawable createBitmapDrawable(String imageName) {
		if (imageName == null || "".equals(imageName)) {
			return null;
		}

		Drawable bitmapDrawable = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		byte[] filesbytes = Base64.decode(imageName, 0);
		if (filesbytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(filesbytes, 0, filesbytes.length, options);

			if (bitmap != null) {
				bitmapDrawable = new BitmapDrawable(bitmap);
			}
		}

		return bitmapDrawable;
	}

	/**
	 * Deletes entries in the cache directory last modified more than 24 hours ago; it runs on a
	 * pool thread started by the constructor. Entries reporting a last-modified time of 0, which
	 * File uses when the time is unknown, are kept; only top-level entries are checked, and a
	 * subdirectory goes only if it is empty, as File.delete does not recurse.
	 */
	final void clearStaleCache() {
		if (cacheDir != null && cacheDir.exists()) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				// cache the cutoff date (anything older is stale)
				Calendar cutoffDate = Calendar.getInstance();
				// The cutoff is now minus 86,400,000 ms; for example a current time of 100,000,000
				// ms gives a cutoff of 13,600,000 ms, and any file modified earlier is deleted.
				cutoffDate.setTimeInMillis(System.currentTimeMillis() - 86400000L); // delete files older than 24 hrs

				Calendar fileDate = Calendar.getInstance();

				for (File file : files) {
					long lastModified = file.lastModified();
					if (lastModified != 0) {
						fileDate.setTimeInMillis(lastModified);
						if (fileDate.before(cutoffDate)) {
							file.delete();
						}
					}
				}
			}
		}
	}

	public void refresh() {
		// Refreshes only the selected popup's title and expects a popup to be selected.
		getSelectedPopup().refreshTitle();
	}

	/**
	 * Enables or disables one of the four edit-mode buttons; the edit button itself is not covered
	 * by PopupEditButton.
	 */
	public void setPopupEditButtonEnabled(PopupEditButton button, boolean enabled) {
		switch (button) {
		case SAVE:
			saveButton.setEnabled(enabled);
			break;
		case DELETE:
			deleteButton.setEnabled(enabled);
			break;
		case GEOMETRY:
			geometryButton.setEnabled(enabled);
			break;
		case CANCEL:
			cancelButton.setEnabled(enabled);
			break;
		}
	}

	/**
	 * Constants for specifying edit button of popup
	 */
	public enum PopupEditButton {
		/**
		 * Names the four edit-mode buttons addressed by setPopupEditButtonEnabled and
		 * setPopupEditButtonVisibility.
		 */
		SAVE, DELETE, GEOMETRY, CANCEL
	}

	/**
	 * Takes a View visibility constant; a later setEditingMode call overwrites these settings for
	 * all four buttons.
	 */
	public void setPopupEditButtonVisibility(PopupEditButton button, int visibility) {
		switch (button) {
		case SAVE:
			saveButton.setVisibility(visibility);
			break;
		case DELETE:
			deleteButton.setVisibility(visibility);
			break;
		case GEOMETRY:
			geometryButton.setVisibility(visibility);
			break;
		case CANCEL:
			cancelButton.setVisibility(visibility);
			break;
		}
	}

	// Popup Localization
	enum PopupString {
		/**
		 * Each constant name doubles as the name of an app string resource that
		 * loadLocalizedStrings looks up to replace the English default.
		 */
		ags_data_for_pie_chart_is_invalid, ags_media, ags_no_url_provided, ags_attachments, ags_retrieving_attachments, ags_out_of_memory_when_retrieving_medium, ags_cannot_load_image, ags_cannot_load_image_due_to_an_invalid_url, ags_cannot_load_image_due_to_low_memory, ags_add_attachment, ags_size, ags_kilobyte_abbreviation, ags_megabyte_abbreviation, ags_type, ags_filetype_image, ags_filetype_word, ags_filetype_text, ags_filetype_pdf, ags_filetype_video, ags_filetype_other, ags_attachment_does_not_exist_on_disk, ags_attachment_could_not_be_read_from_disk, ags_error, ags_view_pdf, ags_view_text, ags_view_video, ags_view_word, ags_view_other, ags_could_not_write_file_to_sd_card, ags_delete, ags_open, ags_download, ags_no_application_available_to_view_this_file_type, ags_cannot_exceed_maximum_date, ags_cannot_exceed_minimum_date
	}

	/**
	 * Static, so every container shares one table; each constant gets an English default in the
	 * static block below, and overrides loaded for one container stay in effect for all of them.
	 */
	private static final Map<PopupString, String> popupStrings = new HashMap<PopupContainer.PopupString, String>();

	static {
		popupStrings.put(PopupString.ags_data_for_pie_chart_is_invalid, "Data for pie chart is invalid.");
		popupStrings.put(PopupString.ags_media, "Media");
		popupStrings.put(PopupString.ags_no_url_provided, "No URL provided.");
		popupStrings.put(PopupString.ags_attachments, "Attachments");
		popupStrings.put(PopupString.ags_retrieving_attachments, "Retrieving attachments...");
		popupStrings.put(PopupString.ags_out_of_memory_when_retrieving_medium, "Out of memory error when retrieving medium.");
		popupStrings.put(PopupString.ags_cannot_load_image, "Cannot load image.");
		popupStrings.put(PopupString.ags_cannot_load_image_due_to_an_invalid_url, "Cannot load image due to an invalid URL.");
		popupStrings.put(PopupString.ags_cannot_load_image_due_to_low_memory, "Cannot load image due to low memory.");
		popupStrings.put(PopupString.ags_add_attachment, "Add\nAttachment");
		popupStrings.put(PopupString.ags_size, "Size");
		popupStrings.put(PopupString.ags_kilobyte_abbreviation, "KB");
		popupStrings.put(PopupString.ags_megabyte_abbreviation, "MB");
		popupStrings.put(PopupString.ags_type, "Type");
		popupStrings.put(PopupString.ags_filetype_image, "Image");
		popupStrings.put(PopupString.ags_filetype_word, "Word");
		popupStrings.put(PopupString.ags_filetype_text, "Text");
		popupStrings.put(PopupString.ags_filetype_pdf, "PDF");
		popupStrings.put(PopupString.ags_filetype_video, "Video");
		popupStrings.put(PopupString.ags_filetype_other, "Other");
		popupStrings.put(PopupString.ags_attachment_does_not_exist_on_disk, "Attachment does not exist on disk.");
		popupStrings.put(PopupString.ags_attachment_could_not_be_read_from_disk, "Attachment could not be read from disk.");
		popupStrings.put(PopupString.ags_error, "Error");
		popupStrings.put(PopupString.ags_view_pdf, "View\nPDF");
		popupStrings.put(PopupString.ags_view_text, "View\nText");
		popupStrings.put(PopupString.ags_view_video, "View\nVideo");
		popupStrings.put(PopupString.ags_view_word, "View\nWord");
		popupStrings.put(PopupString.ags_view_other, "View\nOther");
		popupStrings.put(PopupString.ags_could_not_write_file_to_sd_card, "Could not write file to SD card.");
		popupStrings.put(PopupString.ags_delete, "Delete");
		popupStrings.put(PopupString.ags_open, "Open");
		popupStrings.put(PopupString.ags_download, "Download");
		popupStrings.put(PopupString.ags_no_application_available_to_view_this_file_type,
				"No application available to view this file type.");
		popupStrings.put(PopupString.ags_cannot_exceed_maximum_date, "Cannot exceed maximum date");
		popupStrings.put(PopupString.ags_cannot_exceed_minimum_date, "Cannot exceed minimum date");
	}

	/**
	 * Each constant has a default entry, so this returns either the English default or an app
	 * override loaded earlier.
	 */
	static String getLocalizedString(PopupString popupString) {
		return popupStrings == null ? null : popupStrings.get(popupString);
	}

	/**
	 * For each constant, looks up a string resource of the same name in the application's package;
	 * an ID of 0 means no such resource and the default stays. For example, an app defining a
	 * string named ags_delete replaces "Delete". Overrides are only added, never removed, by later
	 * calls.
	 */
	private static void loadLocalizedStrings(Context context) {
		String localizedString = null;
		Resources res = context.getApplicationContext().getResources();
		String packageName = context.getApplicationContext().getPackageName();
		for (PopupString popupString : PopupString.values()) {
			int stringResID = res.getIdentifier(popupString.toString(), "string", packageName);
			if (stringResID != 0) { // Not 0 means the resource was found
				try {
					localizedString = res.getString(stringResID);
				} catch (Resources.NotFoundException e) {
					localizedString = null;
				}

				if (localizedString != null) {
					popupStrings.put(popupString, localizedString);
				}
			}
		}
	}

	/**
	 * Cancels editing of the selected popup, if there is one.
	 */
	public void cancelEditing() {
		// Calls refresh on the selected popup and leaves the toolbar buttons as they are; callers
		// use setEditingMode to change those.
		if (getSelectedPopup() != null) {
			getSelectedPopup().refresh();
		}
	}

	/**
	 * Set the visibility of the edit buttons of the popup.
	 * 
	 * @param editing
	 *            Whether the popup is in edit mode
	 */
	public void setEditingMode(boolean editing) {
		// Does nothing, buttons included, when no popup is selected. Otherwise it sets the popup's
		// editing flag, then swaps the edit button for the four edit-mode buttons or back, and the
		// gallery's next/previous and the paging widget check that flag before changing pages.
		if (getSelectedPopup() != null) {
			getSelectedPopup().setEditing(editing);
			if (editButton != null && saveButton != null && deleteButton != null && geometryButton != null && cancelButton != null) {
				if (editing) {
					// The edit button is GONE rather than INVISIBLE here so the save button can
					// take the same right-edge slot.
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					geometryButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					editButton.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					geometryButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Set the visibility of the edit buttons of the popup.
	 * 
	 * @param show
	 *            Whether to show or hide the buttons
	 */
	private void setEditButtonsVisible(boolean show) {
		if (editButton != null && saveButton != null && deleteButton != null && geometryButton != null && cancelButton != null) {
			if (show) {
				editButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				geometryButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				editButton.setVisibility(View.VISIBLE);
				saveButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				geometryButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		}
	}
}
