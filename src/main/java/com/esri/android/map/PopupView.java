package com.esri.android.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.esri.android.map.event.PopupEditingListener;
import com.esri.core.internal.export.task.AttachmentParameters;
import com.esri.core.internal.export.task.QueryAttachmentsTask;
import com.esri.core.internal.widget.InfiniteGallery;
import com.esri.core.internal.widget.ViewGallery;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.RangeDomain;
import com.esri.core.map.popup.PopupChartMediaValue;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupImageMediaValue;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.map.popup.PopupInfoUtil;
import com.esri.core.map.popup.PopupMediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * A view used in a pop-up container to display Graphic attributes and media.
 * PopupView will show values of all fields that are visible if the layer is not
 * editable. If the layer is editable, the user can click to modify the
 * attribute values.
 */
public class PopupView extends LinearLayout {

	// id of the description WebView
	private static final int WEBVIEW_ID = 42;

	private static final int ATTACHMENT_VIEW_ID = 101;

	private static final int MEDIA_VIEW_ID = 102;

	/**
	 * Starting id of field views. Incremented with every added field.
	 */
	private static final int FIELD_ID_BASE = 201;

	// tags for UI elements
	private static final int TAG_BACKGROUND = 0;
	/**
	 * applyTagStyle reads these values back from each view's tag: TAG_BACKGROUND views get
	 * backgroundColor as background, TAG_DIVIDER views get textColor as background, TAG_TEXT views
	 * get textColor and hintColor, and TAG_INVERSE_TEXT views get backgroundColor as their text
	 * color.
	 */
	private static final int TAG_DIVIDER = 1;
	private static final int TAG_TEXT = 2;
	private static final int TAG_INVERSE_TEXT = 3;

	// Color table used for the chart color ramps (dark and light pairs)
	static String[] PALETTE_COLORS = { "#FFB9D6F7", "#FF284B70", "#FFFBB7B5",
			"#FF702828", "#FFB8C0AC", "#FF5F7143", "#FFFDE79C", "#FFF6BC0C",
			"#FFA9A3BD", "#FF382C6C", "#FFB1A1B1", "#FF50224F", "#FF9DC2B3",
			"#FF1D7554", "#FFB5B5B5", "#FF4C4C4C", "#FF98C1DC", "#FF0271AE",
			"#FFC1C0AE", "#FF706E41", "#FFADBDC0", "#FF446A73", "#FF2F8CE2",
			"#FF0C3E69", "#FFDCDCDC", "#FF757575", "#FFF4F4F4", "#FFB7B7B7",
			"#FFF4F4F4", "#FFA3A3A3" };

	// number format used by this class
	private static final NumberFormat NUMBER_FORMAT = NumberFormat
			.getInstance(Locale.getDefault());

	// date format used by this class
	final static DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	/**
	 * Replaced by a fresh three-entry array on every createFieldView call, so setEditing uses the
	 * array of the last editor built when it swaps spinner backgrounds. It is null until at least
	 * one field view exists.
	 */
	private String[] borderColors;

	// layout views
	WebView descriptionView;
	LinearLayout fieldsLayout;
	LinearLayout mediaContainer;
	/**
	 * Exists only when the popup has media infos. With more than one item it sits inside a panel
	 * between two arrow labels; with one it is added straight to this view, which setEditing tells
	 * apart through getParent().
	 */
	private InfiniteGallery mediaGallery;
	/**
	 * Built only when the layer reports attachments. It starts GONE and is shown by
	 * loadAttachments when showing attachments is enabled, or by setEditing on entering edit mode.
	 */
	LinearLayout attachmentsContainer;
	TextView attachmentsHeader;
	/**
	 * Shown while AttachmentLoaderTask runs and hidden again in applyAttachments, whether or not
	 * the query returned a list.
	 */
	ProgressBar attachmentsProgress;
	Gallery attachmentGallery;

	// styles
	int backgroundColor;
	int textColor;
	/**
	 * Derived from textColor by computeHintColor and recomputed in applyTextColor, so hint text in
	 * number boxes keeps tracking the text color.
	 */
	int hintColor;
	int accentColor;

	// screen dimension
	int screenWidth;
	/**
	 * Also compared with screenWidth in getChartMargins to pick the portrait or landscape margins
	 * for charts; both values are read once, in the constructor.
	 */
	int screenHeight;

	// fields
	boolean editing;
	/**
	 * While false, getAttachmentFile schedules each attachment file for deletion at VM exit and
	 * writeStreamToFile stamps new files with the current modification time.
	 */
	boolean keepAttachments;
	PopupInfo popupInfo;
	Graphic graphic;
	/**
	 * labelViews and valueViews grow together in populateFields, one entry each per field that
	 * gets views, in field-info order; index i in both lists belongs to the same field.
	 */
	ArrayList<View> labelViews;
	ArrayList<View> valueViews;
	/**
	 * Maps an editor's view id to the field's current value: the original attribute when
	 * populateFields runs, then whatever the editor listeners store while editing.
	 * collectAttributes copies these values back into the attributes by field name.
	 */
	HashMap<Integer, Object> editedValues;
	TextView titleView;
	/**
	 * True when a description WebView was built. Labels and editors then start GONE and appear
	 * only while editing, with the WebView hidden in their place.
	 */
	private boolean hasDescription;
	/**
	 * Description text with placeholders already expanded. loadDescription wraps it in a font tag
	 * of the current text color each time it is called, so color changes only reload it.
	 */
	String descriptionHtml;

	// current attachments and information about selected attachment
	ArrayList<AttachmentInfo> attachments;
	/**
	 * Keeps the last server result. attachments is the list the adapter shows and edits; refresh
	 * rebuilds it from this copy, dropping local additions and deletions.
	 */
	ArrayList<AttachmentInfo> allAttachments;
	/**
	 * Set by the gallery click listener before the dialog, download and display actions, which all
	 * read it instead of taking a parameter.
	 */
	AttachmentInfo selectedAttachment;

	// download status of attachments
	HashMap<Integer, AttachmentDownloadStatus> attachmentStatuses = new HashMap<Integer, AttachmentDownloadStatus>();

	// error messages of failed downloads
	HashMap<Integer, String> attachmentErrors = new HashMap<Integer, String>();

	// editing support
	PopupEditingListener editingListener = null;
	/**
	 * Directory that getAttachmentFile places downloaded and imported files in. While it is null
	 * no attachment file can be resolved, so downloads stop early and every item counts as not
	 * downloaded.
	 */
	File attachmentDirectory;
	/**
	 * When set through setEditAttachmentDialog, showAttachmentDialog shows this dialog instead of
	 * building the default delete, download or open dialog.
	 */
	Dialog attachmentDialog;
	/**
	 * Editor that last took focus through the edit-mode touch listener; touching another editor
	 * clears its focus first, so one editor holds focus at a time.
	 */
	View focusedView;

	// editing attachments
	HashMap<AttachmentInfo, File> addedAttachments = new HashMap<AttachmentInfo, File>();
	/**
	 * addedAttachments maps each locally imported attachment to its source file;
	 * deletedAttachmentIds holds ids of server attachments, which are zero or above, removed while
	 * editing. Both are emptied on entering edit mode and by refresh.
	 */
	ArrayList<Integer> deletedAttachmentIds = new ArrayList<Integer>();

	// Executor pool for downloads
	ExecutorService downloadExecutor = Executors.newFixedThreadPool(5);

	// current object ID to form attachment file names
	int objectId;

	// type id
	FeatureType currentFeatureType = null;

	// Adapter used by the attachment list
	AttachmentAdapter attachmentAdapter;
	InfiniteGallery infoGallery;

	/**
	 * Creates a new PopupView.
	 * 
	 * @param context
	 *            The view's context.
	 * @param popupInfo
	 *            The PopupInfo object on which field and media information will
	 *            be read.
	 * @param graphic
	 *            The graphic associated with this PopupView from which
	 *            attribute values will be read.
	 */
	public PopupView(Context context, PopupInfo popupInfo, Graphic graphic) {
		super(context);

		// Both arguments are checked before any view is built, and the message lists each missing
		// one.
		if (popupInfo == null || graphic == null) {
			String msg = "The following argument(s) cannot be null:";
			if (popupInfo == null)
				msg += " PopupInfo";
			if (graphic == null)
				msg += "Graphic";

			throw new IllegalArgumentException(msg);
		}

		// keep references to graphic and popup
		this.graphic = graphic;
		this.popupInfo = popupInfo;

		// set background and text colors
		this.backgroundColor = Color.BLACK;// 0xFF000000;
		this.textColor = 0xFFE6E4E3;
		// Halving the HSV value of 0xFFE6E4E3, whose value is 230/255 or about 0.90, gives hints
		// drawn at about 0.45.
		hintColor = computeHintColor(textColor);
		this.accentColor = 0xFFE19D00;

		// locate current type of this feature
		String typeIdField = popupInfo.getTypeIdField();
		// The type id attribute is turned into text with String.valueOf, so a missing attribute
		// becomes the text "null". The first type whose id equals that text becomes
		// currentFeatureType, which findDomain consults before the field's own domain; with no
		// match it stays null.
		if (typeIdField != null && typeIdField != "") {
			String currentTypeIdValue = String.valueOf(graphic
					.getAttributeValue(typeIdField));

			for (final FeatureType type : popupInfo.getTypes().values()) {
				if (type.getId().equals(currentTypeIdValue)) {
					this.currentFeatureType = type;
					break;
				}
			}
		}

		// allocate hashmap to store field ids
		this.editedValues = new HashMap<Integer, Object>();
		this.labelViews = new ArrayList<View>();
		this.valueViews = new ArrayList<View>();

		// root layout
		this.setBackgroundColor(backgroundColor);
		// The Integer tag marks the view for applyTagStyle, which repaints tagged views when
		// colors change; each styled child below is tagged the same way.
		this.setTag(new Integer(TAG_BACKGROUND));
		this.setOrientation(VERTICAL);
		this.setPadding(20, 10, 20, 10);

		// screen dimension
		final Display screenDisplay = ((WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = screenDisplay.getWidth();
		screenHeight = screenDisplay.getHeight();

		// set minimum width and height to the screen dimension
		setMinimumWidth(screenWidth);
		setMinimumHeight(screenHeight);

		// layout params for direct child
		final LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		childLayoutParams.setMargins(0, 0, 0, 20);

		// set title
		this.titleView = new TextView(getContext());
		titleView.setTextColor(textColor);
		titleView.setTag(new Integer(TAG_TEXT));
		titleView.setTextSize(22);

		// A null field info makes formatValue treat the title as template text, so "{NAME}"
		// becomes the NAME attribute formatted through its field info. A null title gives "" and a
		// literal "null" result is blanked as well.
		String title = formatValue(popupInfo.getTitle(), null);
		if (title == null || "null".equalsIgnoreCase(title)) {
			title = "";
		}
		titleView.setText(title);

		titleView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		addView(titleView, childLayoutParams);

		// check to see if we should display only field names
		this.hasDescription = false;

		// set description only if description isn't null or "null"
		if (popupInfo.getDescription() != null
				&& !"null".equals(popupInfo.getDescription())) {

			this.hasDescription = true;
			// set description
			descriptionView = new WebView(getContext());
			// The fixed id lets applyBackgroundTo and applyTextColorTo recognise this WebView and
			// restyle it through its own calls, because its text color lives in the HTML and is
			// reapplied by loadDescription.
			descriptionView.setId(WEBVIEW_ID);
			descriptionView.setBackgroundColor(backgroundColor);
			descriptionView.setTag(new Integer(TAG_BACKGROUND));
			// Every touch is copied to the parent first so swipes can page between popups, and the
			// WebView handles only non-move events itself. The parent must be a ViewGallery, or
			// the cast fails on the first touch.
			descriptionView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View view, MotionEvent event) {
					// Get the parent view
					ViewGallery parentView = (ViewGallery) getParent();
					// Forward a copy of the event to the parent gallery
					parentView.onTouchEvent(MotionEvent.obtain(event));

					// Leave moves to the parent gallery
					if (event.getAction() != MotionEvent.ACTION_MOVE) {
						return descriptionView.onTouchEvent(event);
					} else {
						return false;
					}
				}
			});
			// Placeholders are expanded once here; refreshTitle re-expands the title only, so
			// later attribute changes do not reach the description.
			descriptionHtml = expandPlaceholders(popupInfo
					.getDescription());
			loadDescription();
			addView(descriptionView, childLayoutParams);
		}

		// fields table
		fieldsLayout = new LinearLayout(getContext());
		fieldsLayout.setOrientation(VERTICAL);
		fieldsLayout.setBackgroundColor(backgroundColor);
		fieldsLayout.setTag(new Integer(TAG_BACKGROUND));
		// fieldsLayout must be attached before populateFields runs, because populateFields clears
		// and refills it; refresh calls populateFields again on the same layout.
		addView(fieldsLayout, childLayoutParams);

		// populate fields
		populateFields();

		// media container
		if (popupInfo.getMediaInfos() != null
				&& popupInfo.getMediaInfos().length > 0) {
			// mediaContainer holds only the heading and its divider line; the gallery or its arrow
			// panel is added to this view on its own, which is why setEditing hides both.
			mediaContainer = new LinearLayout(getContext());
			mediaContainer.setOrientation(VERTICAL);

			final TextView mediaTextView = new TextView(getContext());
			mediaTextView
					.setText(PopupContainer
							.getLocalizedString(PopupContainer.PopupString.ags_media));
			mediaTextView.setTextColor(textColor);
			mediaTextView.setTag(new Integer(TAG_TEXT));
			mediaTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			mediaTextView.setPadding(2, 0, 2, 0);
			mediaContainer.addView(mediaTextView);

			// A 1-pixel-high TextView acts as a rule line; its TAG_DIVIDER tag makes applyTagStyle
			// paint its background with the text color.
			final TextView mediaHeaderLine = new TextView(getContext());
			mediaHeaderLine.setBackgroundColor(textColor);
			mediaHeaderLine.setTag(new Integer(TAG_DIVIDER));
			mediaHeaderLine.setHeight(1);
			mediaContainer.addView(mediaHeaderLine);

			addView(mediaContainer);

			mediaGallery = new InfiniteGallery(getContext());
			mediaGallery.setBackgroundColor(backgroundColor);
			mediaGallery.setTag(new Integer(TAG_BACKGROUND));

			// Media load lazily: an item view starts its background load when it becomes the
			// selected item, and items whose loadStarted flag is set are skipped.
			mediaGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public final void onItemSelected(
								AdapterView<?> parent, View view,
								int position, long id) {
							if (view != null) {
								MediaItemView mediaView = (MediaItemView) view;
								if (!mediaView.loadStarted) {
									mediaView.loadMedia(position);
								}
							}
						}

						@Override
						public final void onNothingSelected(
								AdapterView<?> parent) {
						}
					});
			// MediaAdapter builds one MediaItemView per media info up front and returns the same
			// instances from getView, so an item keeps its loaded bitmap while the gallery
			// scrolls.
			final MediaAdapter adapter = new MediaAdapter(getContext(),
					popupInfo.getMediaInfos(), graphic);
			mediaGallery.setAdapter(adapter);
			// Tapping an item whose bitmap field is set opens that bitmap in a full-window
			// ViewDialog; items whose bitmap is still null ignore the tap.
			mediaGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// show the loaded medium in a full screen dialog
							if (view instanceof MediaItemView) {
								MediaItemView mediaView = (MediaItemView) view;
								if (mediaView.bitmap != null) {
									final ImageView fullView = new ImageView(
											getContext());
									fullView.setAdjustViewBounds(true);
									fullView.setImageBitmap(mediaView.bitmap);
									new ViewDialog(getContext(), fullView)
											.show();
								}
							}
						}
					});

			// With several media items, arrow labels flank the gallery as paging hints, and layout
			// weights 0, 1, 0 give the gallery all spare width between them. A single item is
			// added without arrows.
			if (popupInfo.getMediaInfos().length > 1) {
				final LinearLayout mediaUIPanel = new LinearLayout(
						getContext());
				mediaUIPanel.setBackgroundColor(backgroundColor);
				mediaUIPanel.setTag(new Integer(TAG_BACKGROUND));

				// add UI
				final TextView left = new TextView(getContext());
				left.setText("<");
				left.setTextColor(textColor);
				left.setTag(new Integer(TAG_TEXT));
				left.setTextSize(30);
				// A horizontal scale of 0.5 narrows the 30 sp glyph so each arrow takes little
				// width.
				left.setTextScaleX(0.5f);
				left.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				left.setGravity(Gravity.CENTER);

				mediaUIPanel.addView(left, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT, 0));
				mediaUIPanel.addView(mediaGallery,
						new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT, 1));

				final TextView right = new TextView(getContext());
				right.setText(">");
				right.setTextColor(textColor);
				right.setTag(new Integer(TAG_TEXT));
				right.setTextSize(30);
				right.setTextScaleX(0.5f);
				right.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				right.setGravity(Gravity.CENTER_VERTICAL);

				mediaUIPanel.setBackgroundColor(backgroundColor);
				mediaUIPanel.addView(right, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT, 0));

				addView(mediaUIPanel, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				// Add the gallery only
				addView(mediaGallery, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1));
			}

			postInvalidate();
		}

		// Add attachments UI if the parent layer supports attachments
		if (PopupInfoUtil.getLayer(popupInfo) != null
				&& PopupInfoUtil.getLayer(popupInfo).hasAttachments()) {
			// initialize space for attachments
			attachments = new ArrayList<AttachmentInfo>();
			// attachments is the list the adapter displays and changes; allAttachments keeps the
			// server result so refresh can restore the displayed list from it.
			allAttachments = new ArrayList<AttachmentInfo>();

			// add header
			attachmentsContainer = new LinearLayout(getContext());
			// The panel starts hidden; loadAttachments shows it when showing attachments is
			// enabled and setEditing shows it in edit mode.
			attachmentsContainer.setVisibility(GONE);
			attachmentsContainer.setBackgroundColor(backgroundColor);
			attachmentsContainer.setTag(new Integer(TAG_BACKGROUND));
			attachmentsContainer.setPadding(0, 15, 0, 0);
			attachmentsContainer.setOrientation(VERTICAL);
			attachmentsContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			attachmentsHeader = new TextView(getContext());
			attachmentsHeader.setTextColor(textColor);
			attachmentsHeader.setTag(new Integer(TAG_TEXT));
			// The header starts with a count of zero; updateAttachmentCount rewrites it when
			// results arrive and whenever attachments are added or removed.
			attachmentsHeader
					.setText(PopupContainer
							.getLocalizedString(PopupContainer.PopupString.ags_attachments)
							+ " (0)");
			attachmentsContainer.addView(attachmentsHeader);

			final TextView attachmentsHeaderLine = new TextView(getContext());
			attachmentsHeaderLine.setBackgroundColor(textColor);
			attachmentsHeaderLine.setTag(new Integer(TAG_DIVIDER));
			attachmentsHeaderLine.setHeight(1);
			attachmentsContainer.addView(attachmentsHeaderLine,
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

			// add progress bar
			attachmentsProgress = new ProgressBar(getContext());
			attachmentsProgress.setVisibility(GONE);
			// The progress spinner gets a fixed 50 by 50 pixel size inside the container.
			attachmentsContainer.addView(attachmentsProgress, 50, 50);

			// gallery to display attachment previews
			attachmentGallery = new Gallery(getContext());
			attachmentGallery.setBackgroundColor(backgroundColor);
			attachmentGallery.setTag(new Integer(TAG_BACKGROUND));
			attachmentGallery.setPadding(0, 15, 0, 0);
			attachmentGallery.setSpacing(15);
			// The gallery stays hidden until the loaded list has at least one attachment or edit
			// mode adds the add-button cell.
			attachmentGallery.setVisibility(GONE);

			// add adapter
			attachmentAdapter = new AttachmentAdapter();
			// The adapter keeps this same list object, so later clear and addAll calls on
			// attachments change what it shows without another setAttachments call.
			attachmentAdapter.setAttachments(attachments);
			attachmentGallery.setAdapter(attachmentAdapter);

			// set click listener
			attachmentGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public final void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// In edit mode the add-button cell asks editingListener to add an
							// attachment. Any other cell selects its attachment: while editing the
							// action dialog opens; otherwise a missing local file starts a
							// download and an existing one is opened in a viewer.
							if (editing && view instanceof AddAttachmentView) {
								// notify listener to add the attachment
								if (editingListener != null) {
									editingListener.onAddAttachment();
								}
							} else {
								if (view instanceof AttachmentItemView) {
									selectedAttachment = ((AttachmentItemView) view).attachment;

									if (editing) {
										showAttachmentDialog();
									} else {
										final File file = getAttachmentFile(selectedAttachment);
										if (file == null || !file.exists()) {
											// start download if the file is not
											// accessible
											downloadSelectedAttachment();
										} else {
											displaySelectedAttachment();
										}
									}
								}
							}
						}
					});

			attachmentsContainer
					.addView(
							attachmentGallery,
							new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
			addView(attachmentsContainer);

			// trigger load
			loadAttachments();
		}
	}

	/**
	 * Populate fields
	 */
	private void populateFields() {

		// Rebuilding from scratch clears both parallel lists and editedValues as well, so ids
		// restart at FIELD_ID_BASE and no edit from an earlier build survives.
		fieldsLayout.removeAllViews();

		// clear views ( may have been added before )
		valueViews.clear();
		labelViews.clear();

		editedValues.clear();

		// populate fields
		final PopupFieldInfo[] fieldInfos = popupInfo.getFieldInfos();

		// keep track of fields added to the layout
		int fieldId = FIELD_ID_BASE;

		// layout params for field elements
		final LinearLayout.LayoutParams fieldValueLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		fieldValueLayoutParams.setMargins(0, 0, 0, 20);

		// The zero-by-zero layout keeps this view invisible while it sits first in focus order
		// inside the field list.
		final View dummyView = new View(getContext());
		dummyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

		// Restore focus to the dummy view to avoid bringing up the on-screen
		// keyboard
		dummyView.setFocusable(true);
		dummyView.setFocusableInTouchMode(true);
		fieldsLayout.addView(dummyView);

		// Field infos are walked in order. setEditing and the attribute readers later walk them
		// again and count matches to find each field's position in labelViews and valueViews, so
		// the order in which views are added here matters.
		for (final PopupFieldInfo fieldInfo : fieldInfos) {

			// A field gets views when it is visible, or when both the layer and the field are
			// editable; hidden but editable fields start GONE and appear only in edit mode. Infos
			// with no matching layer field get no views at all.
			if ((fieldInfo.isVisible() || (isEditable() && fieldInfo
					.isEditable()))) {

				// get field details
				final Field field = (Field) popupInfo.getFields().get(
						fieldInfo.getFieldName());
				if (field != null) {

					// label
					final TextView label = new TextView(getContext());
					label.setText(fieldInfo.getLabel());
					label.setTextColor(textColor);
					label.setTag(new Integer(TAG_TEXT));
					// With a description present every label starts hidden, because the WebView
					// shows the content instead.
					label.setVisibility((hasDescription || !fieldInfo
							.isVisible()) ? GONE : VISIBLE);
					labelViews.add(label);
					fieldsLayout.addView(label);

					// value
					final Object value = graphic.getAttributeValue(fieldInfo
							.getFieldName());
					final View editor = createFieldView(field, fieldInfo,
							value, label);

					// update id
					editor.setId(fieldId++);
					// Editors start disabled and unfocusable so nothing can be typed in view mode;
					// setEditing enables only the editable ones.
					editor.setEnabled(false);
					editor.setFocusable(false);

					// hide the editor if a description is shown or the field
					// is invisible
					editor.setVisibility((hasDescription || !fieldInfo
							.isVisible()) ? GONE : VISIBLE);

					// keep the editor for later lookups
					this.valueViews.add(editor);

					// store the original value under the editor id
					this.editedValues.put(editor.getId(), value);

					// add to layout
					fieldsLayout.addView(editor, fieldValueLayoutParams);
				}
			}
		}

		// invalidate the fields layout
		fieldsLayout.invalidate();

		// connect each editor to the next one for focus navigation
		for (int i = 0; i < valueViews.size(); i++) {
			// Every editor except the last points its downward focus target at the next editor's
			// id, so moving focus down walks the fields in list order.
			if (i != valueViews.size() - 1) {
				View elem = this.valueViews.get(i);
				View nextElem = this.valueViews.get(i + 1);
				if (elem != null && nextElem != null) {
					elem.setNextFocusDownId(nextElem.getId());
				}
			}
		}
	}

	/**
	 * Resolves the object id from the layer's object id field, or "objectid" when the layer names
	 * none, then falls back to "OBJECTID"; only an Integer attribute is used, any other value
	 * leaves -1.
	 */
	private void loadObjectId() {
		objectId = -1;

		String objectIdField = PopupInfoUtil.getLayer(popupInfo)
				.getObjectIdField();
		if (objectIdField == null) {
			objectIdField = "objectid";
		}

		Object temp = graphic.getAttributeValue(objectIdField);
		if (temp == null) {
			temp = graphic.getAttributeValue("OBJECTID");
		}
		if (temp != null && (temp instanceof Integer)) {
			objectId = Integer.parseInt(temp.toString());
		}
	}

	/**
	 * Retrieves attachment info from server for current object.
	 */
	final void loadAttachments() {

		// objectId is reset and resolved exactly as in loadObjectId. The value also becomes part
		// of attachment file names and download URLs, so it must be set before any attachment is
		// downloaded or imported.
		objectId = -1;

		String objectIdField = PopupInfoUtil.getLayer(popupInfo)
				.getObjectIdField();
		if (objectIdField == null) {
			objectIdField = "objectid";
		}

		Object temp = graphic.getAttributeValue(objectIdField);
		if (temp == null) {
			temp = graphic.getAttributeValue("OBJECTID");
		}
		if (temp != null && (temp instanceof Integer)) {
			objectId = Integer.parseInt(temp.toString());
		}

		// Only an id of zero or above starts the query. A missing attribute, or one held as a
		// Long, leaves -1, so no query runs and the header keeps its text.
		if (objectId >= 0) {
			if (attachmentsHeader != null && attachmentsProgress != null) {
				attachmentsHeader
						.setText(PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_retrieving_attachments));
				attachmentsProgress.setVisibility(VISIBLE);
			}

			// run the loader task
			new AttachmentLoaderTask().execute(objectId);
		}

		// The panel's visibility follows isShowAttachments alone and is set whether or not a query
		// was started.
		if (attachmentsContainer != null) {
			// make the panel visible if showAttachments is true
			if (popupInfo.isShowAttachments()) {
				attachmentsContainer.setVisibility(VISIBLE);

			}

		}
	}

	/**
	 * Convenience method that makes a static call to {@link PopupContainer} to
	 * retrieve the localized string for the requested key.
	 * 
	 * @param key
	 *            the key to look for
	 * @return String the localized string
	 */
	static String localize(final PopupContainer.PopupString key) {
		return PopupContainer.getLocalizedString(key);
	}

	/**
	 * Creates the appropriate editor view for {@link Field} depending on the
	 * field type, domain, etc.
	 */
	private View createFieldView(final Field field,
			final PopupFieldInfo fieldInfo, final Object value,
			final TextView labelView) {
		View editor = null;

		// Display text is computed once through formatFieldValue; for a coded domain it is the
		// label, and the range branch below compares it against the generated option texts.
		final String fieldValueText = formatValue(value, fieldInfo);

		// set default colors
		this.borderColors = new String[3];
		// Entry 0 is the normal stroke, entry 1 the fill used in both states and entry 2 the
		// pressed or focused stroke; BorderedStateDrawable receives them in the order 0, 1, 2, 1.
		borderColors[0] = "#99515050";
		borderColors[1] = "#FF202020";
		borderColors[2] = "#FFE19D00";

		// lookup domain
		Domain domain = findDomain(fieldInfo, field);

		final int fieldType = field.getFieldType();
		// Coded value domains become spinners. Until resetItems runs, the adapter shows a blank
		// first row ahead of the labels; setEditing calls resetItems for editable spinners, so in
		// edit mode position i belongs to keys[i].
		if (domain != null && domain instanceof CodedValueDomain) {
			// show an editor with coded Values
			final Map<String, String> codedValues = ((CodedValueDomain) domain)
					.getCodedValues();
			// values() and keySet() of the same map iterate in the same order, so values[i] is the
			// label of the i-th key passed to setKeys below.
			final String[] values = codedValues.values().toArray(new String[0]);

			final Spinner spinner = createSpinner(borderColors);

			// keep a reference to adapter, so the view can be updated to
			// reflect changes
			final CodedValueAdapter adapter = new CodedValueAdapter(values,
					borderColors);
			spinner.setAdapter(adapter);
			adapter.fieldInfo = fieldInfo;
			adapter.setKeys(codedValues.keySet().toArray(new String[0]));

			// set default value
			int index = 0;
			// The attribute is matched by its string form against the keys, for keys "A", "B" and
			// value "B" giving index 1. On a match resetItems first drops the blank row so the
			// index points at the right label; with no match, such as a null value, the blank row
			// stays selected.
			for (String k : codedValues.keySet()) {
				if (value != null && k.equals(value.toString())) {
					adapter.resetItems();
					spinner.setSelection(index);
					break;
				}
				index++;
			}

			// set change listener
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Selections count only while editing, so the setSelection calls made while
					// building the view never write into editedValues.
					if (editing) {
						// The key is stored as text and storeFieldValue converts it by field type,
						// so key "3" on an integer field is stored as Integer 3.
						final String fieldKey = adapter.keys[position];
						storeFieldValue(spinner, fieldType, fieldKey.toString());

						// if this a type id change the current type and
						// possibly domain lists of all the fields
						final String typeIdField = popupInfo.getTypeIdField();
						// Choosing a new value on the type id field switches currentFeatureType
						// and reloads every other spinner whose field has a domain in the new
						// type, moving each back to its first key.
						if (typeIdField != null
								&& typeIdField.equals(fieldInfo.getFieldName())) {
							// find selected type
							final String typeValue = String
									.valueOf(codedValues.keySet().toArray()[position]);
							boolean typeFound = false;
							for (final FeatureType type : popupInfo
									.getTypes().values()) {
								if (type.getId().equals(typeValue)) {
									currentFeatureType = type;
									typeFound = true;
									break;
								}
							}
							// A key that matches no feature type leaves currentFeatureType and all
							// other spinners unchanged.
							if (!typeFound) {
								return;
							}

							// traverse the value panel for spinners and update
							// domains
							for (int index = 0; index < valueViews.size(); index++) {
								if (valueViews.get(index) instanceof Spinner
										&& valueViews.get(index) != spinner) {
									final Spinner spinner = (Spinner) valueViews
											.get(index);
									final CodedValueAdapter adapter = (CodedValueAdapter) spinner
											.getAdapter();

									final Map<String, Domain> typeDomains = currentFeatureType
											.getDomains();
									Domain typeDomain = (typeDomains == null) ? null
											: typeDomains.get(adapter.fieldInfo
													.getFieldName());

									// An inherited domain in the new type is treated as no domain,
									// so that spinner keeps its current list.
									if (typeDomain != null
											&& typeDomain instanceof InheritedDomain) {
										typeDomain = null;
									}

									// The replacement lists carry no blank row, and editedValues
									// receives the first key directly, because setSelection(0) on
									// a spinner already at position 0 does not deliver a new
									// selection callback.
									if (typeDomain != null) {
										// new items
										final Map<String, String> items = ((CodedValueDomain) typeDomain)
												.getCodedValues();

										// adjust the view
										adapter.labels = items.values()
												.toArray(new String[0]);
										adapter.keys = items.keySet()
												.toArray(new String[0]);
										adapter.notifyDataSetChanged();
										spinner.setSelection(0);

										// adjust the map
										editedValues.put(spinner.getId(),
												adapter.keys[0]);
									}
								}
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			editor = spinner;
		} else {
			// Integer fields with a range domain become spinners listing each whole number from
			// min to max. For min 2 and max 5 the options are "2", "3", "4" and "5", and choosing
			// position 2 stores Integer 4.
			if (domain != null && domain instanceof RangeDomain
					&& isNumericType(fieldType)) {
				// show an editor with ranged Values
				final double minValue = ((RangeDomain) domain).getMinValue();
				final double maxValue = ((RangeDomain) domain).getMaxValue();

				// components
				final String[] values = new String[(int) (maxValue - minValue + 1)];
				for (int i = 0; i < maxValue - minValue + 1; i++) {
					values[i] = Integer.toString((int) (i + minValue));
				}

				final Spinner spinner = createSpinner(borderColors);

				final CodedValueAdapter adapter = new CodedValueAdapter(values,
						borderColors);
				adapter.fieldInfo = fieldInfo;
				spinner.setAdapter(adapter);

				// set default value
				for (int i = 0; i < values.length; i++) {
					// Selection compares display text, so the attribute must format exactly as one
					// of the options, such as Integer 4 giving "4"; otherwise the blank row stays
					// selected.
					if (values[i].equals(fieldValueText)) {
						adapter.resetItems();
						spinner.setSelection(i);
						break;
					}
				}

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (editing) {
							editedValues.put(spinner.getId(), Integer
									.valueOf((int) minValue
											+ spinner.getSelectedItemPosition()));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
				editor = spinner;
			} else {
				// 50 is the date field type
				if (fieldType == 50
						&& (value == null || value instanceof Number)) {
					// use a datepicker for date fields
					final Long[] rangedDates = { null, null };

					// Date fields whose value is a Number, read as epoch milliseconds, or null get
					// a button that opens a date and time dialog; any other value type falls
					// through to a plain text box. A range domain supplies min and max bounds in
					// milliseconds, which the dialog enforces when the day changes.
					if (domain != null && domain instanceof RangeDomain) {
						final double minValue = ((RangeDomain) domain)
								.getMinValue();
						final double maxValue = ((RangeDomain) domain)
								.getMaxValue();
						rangedDates[0] = new Long((long) minValue);
						rangedDates[1] = new Long((long) maxValue);
					}

					// setup the button
					final Button dateEditor = new Button(getContext());
					dateEditor.setGravity(Gravity.LEFT);
					dateEditor.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 16);
					dateEditor.setText(fieldValueText);
					dateEditor
							.setBackgroundDrawable(new BorderedStateDrawable(
									borderColors[0], borderColors[1],
									borderColors[2], borderColors[1]));
					dateEditor.setPadding(10, 13, 0, 13);
					dateEditor.setTextColor(textColor);
					dateEditor.setTag(new Integer(TAG_TEXT));

					// Show datepicker dialog on click
					dateEditor.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new dialog is built on each click, carrying the field name as its
							// title and the optional date bounds.
							final DateTimeDialog dateTimePickerDialog = new DateTimeDialog(
									getContext(), field.getName(),
									rangedDates[0], rangedDates[1]);
							dateTimePickerDialog
									.setOkListener(new Button.OnClickListener() {
										public final void onClick(View arg0) {
											// On OK the picked moment is stored as a Long of
											// milliseconds and the button text is reformatted from
											// that value, so the display always matches what is
											// stored.
											final long timeMillis = dateTimePickerDialog
													.getSelectedTimeMillis();
											editedValues.put(dateEditor.getId(),
													new Long(timeMillis));
											dateEditor
													.setText(formatValue(
															new Long(timeMillis),
															fieldInfo));
											dateTimePickerDialog.dismiss();
										}
									});

							dateTimePickerDialog
									.setCancelListener(new Button.OnClickListener() {
										public final void onClick(View arg0) {
											dateTimePickerDialog.dismiss();
										}
									});

							// show() must come first because the pickers are created in onCreate,
							// which runs during the first show; setSelectedTime before it would
							// find no pickers. Only a stored value preselects the pickers; a null
							// leaves them at their defaults.
							dateTimePickerDialog.show();

							final Object dateValue = editedValues
									.get(dateEditor.getId());
							if (dateValue != null) {
								dateTimePickerDialog.setSelectedTime((Long) dateValue);
							}
						}
					});

					editor = dateEditor;
				} else {
					// all other cases create an edittext
					final EditText editText = new EditText(getContext());
					editText.setBackgroundDrawable(new BorderedStateDrawable(
							borderColors[0], borderColors[1], borderColors[2],
							borderColors[1]));
					editText.setSingleLine();
					editText.setTextColor(textColor);
					editText.setTag(new Integer(TAG_TEXT));
					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					editText.setText(fieldValueText);

					// make web links clickable
					Linkify.addLinks(editText, Linkify.WEB_URLS);

					// add a text watcher for edit mode
					if (isEditable()) {
						// input type
						if (isNumericType(fieldType)) {
							// Integer types accept signed digits and floating types add the
							// decimal flag; the hint color makes the "0" and "0.0" placeholders
							// set in setEditing look dimmer than typed text.
							editText.setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_SIGNED);
							editText.setHintTextColor(hintColor);
						} else if (isFloatType(fieldType)) {
							editText.setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_SIGNED
									| InputType.TYPE_NUMBER_FLAG_DECIMAL);
							editText.setHintTextColor(hintColor);
						}

						// integer field types
						if ((fieldType == 20) || (fieldType == 10)) {
							// Text is parsed as a double and truncated toward zero, so "12.9"
							// stores 12 and "-3.7" stores -3. A lone "-" is left as a partial
							// number, empty text stores null, and text that does not parse keeps
							// the last stored value.
							editText.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									if (s.toString().equals("-")) {
										// pass
									} else {
										final String val = s.toString();
										if (val != null
												&& !val.equalsIgnoreCase("null")
												&& val.length() > 0) {
											try {
												double doublePart = Double
														.parseDouble(val);
												editedValues
														.put(editText.getId(),
																new Double(
																		doublePart)
																		.intValue());
											} catch (NumberFormatException e) {
											}
										} else {
											editedValues.put(editText.getId(),
													null);
										}
									}
								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}
							});

							// The watcher skips a lone dash, so leaving the box with only "-"
							// clears it and stores null through storeFieldValue.
							editText.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {
									if (hasFocus == false) {
										if (editText.getText().length() == 1
												&& editText.getText()
														.charAt(0) == '-') {
											// clear a lone dash when leaving
											// the box
											editText.setText("");
											storeFieldValue(editText, fieldType,
													editText.getText()
															.toString());
										}
									}
								}
							});
						} else if (isNumericType(fieldType)
								|| isFloatType(fieldType)) {

							// add text watcher to handle valid number inputs
							editText.addTextChangedListener(new SimpleTextWatcher() {
								@Override
								public final void afterTextChanged(Editable s) {
									// Partial inputs "-", "." and dashes followed by a dot are not
									// stored, nor text matching the small-exponent pattern such as
									// "1.05e-2". Other text is stored only if it parses as a
									// double, and empty text stores null; storeFieldValue itself
									// keeps only edits made in edit mode.
									if (s.toString().equals("-")
											|| s.toString().equals(".")
											|| s.toString().matches("-+[.]")) {
										// pass
									} else if (s.toString().matches(
											".+[.]0+[1-9]+[e]-[1-4]")) {
										// pass
									} else {
										String val = s.toString();

										if (val != null
												&& !val.equalsIgnoreCase("null")
												&& val.length() > 0) {
											try {
												Double doublePart = Double
														.parseDouble(val);
												storeFieldValue(editText,
														fieldType, val);
											} catch (NumberFormatException e) {
											}
										} else {
											// handle empty input here
											storeFieldValue(editText, fieldType,
													"");
										}
									}
								}
							});
						} else {
							// limit the input to the field length
							int maxLength = field.getLength();
							// A positive field length caps the input through a LengthFilter, such
							// as 50 characters; zero or a negative length leaves input unlimited.
							if (maxLength > 0) {
								editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										maxLength) });
							}

							// watcher attached while the box has focus
							final TextWatcher lengthWatcher = new SimpleTextWatcher() {

								// While focused, a string field shows a live count in its label,
								// such as "Name (12/50)" for 12 of 50 characters; every change is
								// passed to storeFieldValue.
								@Override
								public final void afterTextChanged(
										Editable text) {
									// 60 is the string field type
									if (fieldType == 60) {
										labelView
												.setText(fieldInfo
														.getLabel()
														+ " ("
														+ text.length()
														+ "/"
														+ maxLength
														+ ")");
									}

									storeFieldValue(editText,
											fieldType,
											text.toString());
								}
							};

							// The watcher is attached on focus and removed on blur, so text
							// changes are stored only while the box has focus, and the label falls
							// back to the plain label text when focus leaves.
							editText.setOnFocusChangeListener(new OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {

									if (hasFocus == false) {
										labelView.setText(fieldInfo.getLabel());
										editText.removeTextChangedListener(lengthWatcher);
									} else {
										editText.addTextChangedListener(lengthWatcher);
									}
								}
							});
						}
					}

					editor = editText;
				}
			}
		}

		return editor;
	}

	/**
	 * Converts editor text to the attribute's Java type and files it under the view's id, only
	 * while editing: integer types give Integer, floating types Double, all others stay String.
	 * Empty text gives null for numbers; text that fails to parse, such as "12.5" on an integer
	 * field, leaves the previous value.
	 */
	final void storeFieldValue(View view, int fieldType, String val) {
		if (editing) {
			switch (fieldType) {
			// integer types
			case 10:
			case 20:
				try {
					editedValues.put(new Integer(view.getId()),
							val.length() == 0 ? null : Integer.valueOf(val));
				} catch (NumberFormatException e) {
				}
				break;
			// floating point types
			case 30:
			case 40:
				try {
					editedValues.put(new Integer(view.getId()),
							val.length() == 0 ? null : Double.valueOf(val));
				} catch (NumberFormatException e) {
				}
				break;
			default:
				editedValues.put(new Integer(view.getId()), val);
			}
		}
	}

	// integer field types
	private static boolean isNumericType(int fieldType) {
		return fieldType == 10
				|| fieldType == 20;
	}

	// floating point field types
	private static boolean isFloatType(int fieldType) {
		return fieldType == 30
				|| fieldType == 40;
	}

	/**
	 * The right padding of 40 leaves room for the arrow that ArrowDrawable paints 30 pixels in
	 * from the right edge once setEditing swaps in the arrow background.
	 */
	private Spinner createSpinner(String[] borderColors) {

		final Spinner s = new Spinner(getContext());
		s.setPadding(1, 1, 40, 1);
		s.setBackgroundDrawable(new BorderedStateDrawable(borderColors[0],
				borderColors[1], borderColors[2], borderColors[1]));
		return s;
	}

	/**
	 * Resets field values to those from the current graphic
	 */
	final void refresh() {

		// Discards unsaved changes: editors are rebuilt from the graphic, pending attachment
		// additions and deletions are forgotten, and the displayed list is restored from
		// allAttachments.
		populateFields();

		deletedAttachmentIds.clear();

		addedAttachments.clear();

		if (attachmentAdapter != null) {
			attachments.clear();
			attachments.addAll(allAttachments);

			// Statuses are rebuilt from the files on disk, since the restored list may differ from
			// the entries that had statuses before.
			attachmentAdapter.syncDownloadStatuses();

			attachmentAdapter.notifyDataSetChanged();

			updateAttachmentCount();

			attachmentGallery.setSelection(0, true);
		}

	}

	/**
	 * Whether the field has a label and a value view in the field list: it is shown or editable,
	 * and the layer has it.
	 */
	private boolean hasFieldView(PopupFieldInfo fieldInfo) {
		// Its count of matching infos is the index into labelViews and valueViews used by
		// setEditing, isAttributesUpdated, collectAttributes and isAttributesValid.
		return (fieldInfo.isVisible() || fieldInfo.isEditable())
				&& popupInfo.getFields().get(fieldInfo.getFieldName()) != null;
	}

	/**
	 * Puts the PopupView in editing mode. For fields that are editable, this
	 * will make them visible and bring them up to date with the current
	 * attribute values of the graphic.
	 * 
	 * @param editing
	 *            Editing mode is turned on if this is true. It is turned off if
	 *            this is false.
	 */
	final void setEditing(final boolean editing) {

		// With no field views there is nothing to switch, so the method returns before the editing
		// flag is changed; attachment editing is then not switched either.
		if (valueViews == null || valueViews.size() == 0) {
			return;
		}

		// With a description, labels and editors show only while editing and the WebView only
		// while viewing; without one, field visibility is decided by the loops below.
		if (hasDescription) {
			// Hide HTML description
			descriptionView.setVisibility(editing ? GONE : VISIBLE);

			// Toggle all labels
			for (final View value : this.labelViews) {
				value.setVisibility(editing ? VISIBLE : GONE);
			}

			// Toggle all values
			for (final View value : this.valueViews) {
				value.setVisibility(editing ? VISIBLE : GONE);
			}
		}

		// Hide media
		if (mediaContainer != null) {
			mediaContainer.setVisibility(editing ? GONE : VISIBLE);
			// A directly added gallery is hidden through its own visibility; otherwise its parent,
			// the arrow panel, is hidden with it.
			if (mediaGallery != null && (mediaGallery.getParent() == this)) {
				mediaGallery.setVisibility(editing ? GONE : VISIBLE);
			} else {
				((View) mediaGallery.getParent()).setVisibility(editing ? GONE
						: VISIBLE);
			}
		}

		// update editing flag
		this.editing = editing;

		// get field descriptions
		final PopupFieldInfo[] fieldInfos = popupInfo.getFieldInfos();
		// fieldIndex counts the infos that pass hasFieldView and so gives the position in
		// labelViews and valueViews; starting at -1 makes the first match 0.
		int fieldIndex = -1;

		if (editing) {
			// update visibility of fields only when editing
			for (int i = 0; i < fieldInfos.length; i++) {
				if (hasFieldView(fieldInfos[i])) {

					fieldIndex = fieldIndex + 1;

					// get the views
					final View label = labelViews.get(fieldIndex);
					final View value = valueViews.get(fieldIndex);

					// Editable fields are shown, enabled and made focusable; every other field
					// with views, even one that is visible for viewing, is hidden while editing.
					if (fieldInfos[i].isEditable()) {

						// get the field
						final Field field = (Field) popupInfo.getFields().get(
								fieldInfos[i].getFieldName());

						/* check if value is a float type */
						if (value instanceof EditText
								&& isFloatType(field.getFieldType())) {
							// get the editable value
							Object data = editedValues
									.get(new Integer(value.getId()));
							// Doubles that print in exponent form are rewritten through a
							// DecimalFormat pattern so the box shows plain digits. offset counts
							// mantissa digits after the dot and totalOffset is the exponent; when
							// digits outlast the exponent a fraction pattern is built. For
							// 12345678.9, printed "1.23456789E7", offset is 8 and the exponent 7,
							// giving pattern ".0" and text "12345678.9".
							if (data != null) {
								// expand values in exponent notation
								String val = data.toString();
								int exponentIndex = -1;
								if (val.length() > 0
										&& (exponentIndex = val
												.indexOf('E')) > 0) {
									int dotIndex = val.indexOf('.');
									int offset = exponentIndex - dotIndex - 1;

									// exponent value
									int totalOffset = Integer.parseInt(val
											.substring(exponentIndex + 1,
													val.length()));

									// format text
									String format = "";
									if (offset > totalOffset) {
										format += "" + ".";
										for (int ii = 0; ii < offset
												- totalOffset; ii++) {
											format += "" + "0";
										}
									}

									DecimalFormat formatter = new DecimalFormat(
											format);
									data = formatter.format(data);
								}

								// set the text
								((EditText) value).setText(data.toString());
							}

							((EditText) value).setHint("0.0");

							/* else check if value is an integer type */
						} else if (value instanceof EditText
								&& isNumericType(field.getFieldType())) {

							((EditText) value).setHint("0");

						} else if (value instanceof Spinner) {
							((CodedValueAdapter) ((Spinner) value).getAdapter())
									.resetItems();

							// set arrow box
							value
									.setBackgroundDrawable(new ArrowStateDrawable(
											borderColors[0], borderColors[1],
											borderColors[2], borderColors[1]));
						}

						// set tooltip and label
						if (fieldInfos[i].getTooltip() != null
								&& fieldInfos[i].getTooltip().length() > 0) {
							((TextView) label).setText(fieldInfos[i]
									.getTooltip());
						}

						// The tooltip set above replaces the label text while editing, and leaving
						// edit mode sets the plain label back. Spinners above had resetItems drop
						// their blank row and got the arrow background, so their positions now map
						// straight to keys.
						label.setVisibility(VISIBLE);

						value.setVisibility(VISIBLE);

						value.setEnabled(true);

						// set focusable
						value.setFocusable(true);
						if (value instanceof EditText) {
							value.setFocusableInTouchMode(true);
						}

						// set ontouch listener
						value.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								if (view != null && event != null) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										// Focus on the view
										if (focusedView != null
												&& !view.equals(focusedView)) {
											focusedView.clearFocus();
											focusedView = null;
										}

										view.requestFocus();
										focusedView = view;
										if (!(view instanceof EditText)) {
											hideKeyboard(view);
										}
									}
								}

								return false;
							}
						});

					} else {
						// hide the views
						label.setVisibility(GONE);
						value.setVisibility(GONE);
					}
				}
			}

			// Pending attachment changes start empty on every entry into edit mode.
			deletedAttachmentIds.clear();
			addedAttachments.clear();

			// Add attachments views
			if (PopupInfoUtil.getLayer(popupInfo).hasAttachments()) {
				if (attachmentsContainer != null && attachmentAdapter != null
						&& attachmentGallery != null) {
					// showAddButton inserts a null placeholder at position 0 of the shared list,
					// so the gallery shows even with no attachments and getView renders the add
					// cell there.
					attachmentAdapter.showAddButton();
					attachmentAdapter.notifyDataSetChanged();
					attachmentGallery.setVisibility(VISIBLE);
					attachmentsContainer.setVisibility(VISIBLE);
				}
			}
		} else {
			// update visibility of fields only when not editing
			for (int i = 0; i < fieldInfos.length; i++) {
				if (hasFieldView(fieldInfos[i])) {

					fieldIndex = fieldIndex + 1;

					// get the views
					final View label = labelViews.get(fieldIndex);
					final View value = valueViews.get(fieldIndex);

					// Visible fields are shown again with their plain label, replacing any tooltip
					// shown while editing.
					if (fieldInfos[i].isVisible()) {

						// make visible
						label.setVisibility(VISIBLE);
						((TextView) label).setText(fieldInfos[i]
								.getLabel());
						value.setVisibility(VISIBLE);

						// get the field
						Field field = (Field) popupInfo.getFields().get(
								fieldInfos[i].getFieldName());

						// Leaving edit mode parses the box text as a Double, stores it directly,
						// since editing is already false, and replaces the text with its formatted
						// form; text that does not parse is left as typed and not stored.
						if (value instanceof EditText
								&& isFloatType(field.getFieldType())) {

							// take the value from the box
							final Editable data = ((EditText) value).getText();
							if (data.length() > 0) {
								try {
									// edited data should be based on actual
									// input
									Double numberval = new Double(
											data.toString());

									editedValues.put(
											new Integer(value.getId()),
											numberval);

									// apply the number format here
									((EditText) value)
											.setText(formatValue(
													numberval,
													fieldInfos[i]));

								} catch (NumberFormatException e) {
								}
							}

							((EditText) value).setHint("");

						} else if (value instanceof EditText
								&& isNumericType(field.getFieldType())) {
							// reset the hint text
							((EditText) value).setHint("");
						} else if (value instanceof Spinner) {
							// set rect box
							value
									.setBackgroundDrawable(new BorderedStateDrawable(
											borderColors[0], borderColors[1],
											borderColors[2], borderColors[1]));
						}

					} else {
						// hide the views
						label.setVisibility(GONE);
						value.setVisibility(GONE);
					}

					// Every field with views ends up disabled and unfocusable with its touch
					// listener removed, whatever its visibility.
					value.setEnabled(false);

					// set focusable
					value.setFocusable(false);
					value.clearFocus();

					if (value instanceof EditText) {
						value.setFocusableInTouchMode(false);
					}

					// set on touch listener
					value.setOnTouchListener(null);

					// make sure that the keyboard is hidden
					hideKeyboard(value);
				}
			}

			// tell attachment adapter to remove the "add more" button
			if (PopupInfoUtil.getLayer(popupInfo).hasAttachments()) {
				if (attachmentAdapter != null && attachmentGallery != null) {
					// hideAddButton removes the null placeholder from position 0; with nothing
					// left the gallery is hidden.
					attachmentAdapter.hideAddButton();
					attachmentAdapter.notifyDataSetChanged();
					if (attachmentAdapter.attachments.size() == 0) {
						attachmentGallery.setVisibility(GONE);
					}
				}

				// Outside edit mode the container follows isShowAttachments again, so a panel
				// shown only for editing is hidden.
				if (popupInfo.isShowAttachments() == false
						&& attachmentsContainer != null) {
					attachmentsContainer.setVisibility(GONE);
				}

				updateAttachmentCount();

				requestLayout();
			}
		}

		// invalidate
		invalidate();
	}

	final void hideKeyboard(final View view) {
		// Any view in the window serves here, since the request is made with that view's window
		// token.
		final InputMethodManager inputManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true if the attribute values of this view are editable.
	 */
	public boolean isEditable() {
		// Editing is allowed only when the layer's capabilities contain "Editing" and the popup
		// does not come from a web map feature collection; a missing layer or missing capabilities
		// means read-only.
		if (popupInfo != null && PopupInfoUtil.getLayer(popupInfo) != null
				&& PopupInfoUtil.getLayer(popupInfo).getCapabilities() != null) {
			return PopupInfoUtil.getLayer(popupInfo).getCapabilities().contains(
					"Editing")
					&& !popupInfo.isWebMapFeatureCollection();
		}

		return false;
	}

	private void loadDescription() {
		if (descriptionView != null && descriptionHtml != null
				&& !"".equals(descriptionHtml)) {
			// Only the RGB part of textColor is used, so 0xFFE6E4E3 masked with 0xFFFFFF formats
			// as "#E6E4E3".
			final String colorString = String.format("#%06X", 0xFFFFFF
					& textColor);
			final String fontHtml = "<font color='" + colorString + "'>"
					+ descriptionHtml + "</font>";
			descriptionView.loadDataWithBaseURL(null, fontHtml, "text/html",
					"utf-8", null);
		}
	}

	/**
	 * Update background color of all the elements in the view.
	 * 
	 * @param color
	 *            the new background color
	 */
	final void applyBackgroundColor(final int color) {
		// The color is stored before the walk because applyTagStyle reads backgroundColor for each
		// tagged view.
		backgroundColor = color;
		this.setBackgroundColor(color);
		for (int i = 0; i < getChildCount(); i++) {
			applyBackgroundTo(getChildAt(i));
		}
		invalidate();
	}

	final void applyBackgroundTo(View child) {
		applyTagStyle(child);

		// The walk recurses through view groups; the description WebView is not descended into and
		// instead gets the background color directly.
		if (child.getId() == WEBVIEW_ID && child instanceof WebView
				&& descriptionView != null) {
			descriptionView.setBackgroundColor(backgroundColor);
		} else if (child instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
				applyBackgroundTo(((ViewGroup) child).getChildAt(i));
			}
		}
	}

	/**
	 * Updates text color on all the elements in the view.
	 * 
	 * @param color
	 *            the new text color
	 */
	final void applyTextColor(final int color) {
		textColor = color;
		hintColor = computeHintColor(textColor);
		for (int i = 0; i < getChildCount(); i++) {
			applyTextColorTo(getChildAt(i));
		}

		invalidate();
	}

	/**
	 * Compute hint color from primary text color.
	 * 
	 * @param textColor
	 *            the color of the text
	 * @return the text color with half the brightness
	 */
	private static int computeHintColor(int textColor) {
		float[] hsv = new float[] { 0f, 0f, 0f };
		Color.colorToHSV(textColor, hsv);
		hsv[2] *= 0.5f; // halve the brightness
		return Color.HSVToColor(hsv);
	}

	final void applyTextColorTo(View child) {
		applyTagStyle(child);

		// The WebView cannot be restyled through tags, so its HTML is reloaded inside a font tag
		// of the new color.
		if (child.getId() == WEBVIEW_ID && child instanceof WebView
				&& descriptionView != null) {
			loadDescription();
		} else if (child instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
				applyTextColorTo(((ViewGroup) child).getChildAt(i));
			}
		}
	}

	private void applyTagStyle(final View child) {
		if (child != null && child.getTag() != null) {
			// set style based on tag
			int tag = Integer.parseInt(child.getTag().toString());
			switch (tag) {
			case TAG_BACKGROUND:
				child.setBackgroundColor(backgroundColor);
				break;
			case TAG_TEXT:
				if (child instanceof TextView) {
					((TextView) child).setTextColor(textColor);
					((TextView) child).setHintTextColor(hintColor);
				}
				break;
			case TAG_INVERSE_TEXT:
				if (child instanceof TextView) {
					((TextView) child).setTextColor(backgroundColor);
				}
				break;
			case TAG_DIVIDER:
				child.setBackgroundColor(textColor);
				break;
			}
		}
	}

	final void selectMediaItem(final int item) {
		if (infoGallery != null) {
			BaseAdapter adapter = (BaseAdapter) infoGallery.getAdapter();
			adapter.notifyDataSetChanged();
			infoGallery.setSelection(item);
		}
	}

	/**
	 * Formats a value using the field description from the field info object,
	 * or expands placeholders if no field info is given.
	 */
	final String formatValue(Object value, final PopupFieldInfo fieldInfo) {
		// A null value gives an empty string. Without field info the value is treated as template
		// text and its placeholders are expanded; with field info it is formatted as that field's
		// attribute.
		if (value == null) {
			return "";
		}

		if (fieldInfo == null) {
			// this may be internal mark-up, or pure string
			return expandPlaceholders(String.valueOf(value));
		}

		return formatFieldValue(value, fieldInfo);
	}

	/**
	 * Format field value
	 */
	private String formatFieldValue(Object value, final PopupFieldInfo fieldInfo) {

		if (value == null) {
			return "";
		}

		String fieldValueText = value.toString();

		// look up domain
		Field field = (Field) popupInfo.getFields().get(fieldInfo.getFieldName());
		final Domain domain = findDomain(fieldInfo, field);

		// Coded values map the value's string form to its label, so code "2" with entry "2" to
		// "Paved" shows "Paved"; a code missing from the domain yields null.
		if (domain != null && domain instanceof CodedValueDomain) {
			// field with coded values
			final Map<String, String> domainValues = ((CodedValueDomain) domain)
					.getCodedValues();
			fieldValueText = domainValues.get(String.valueOf(value));

		} else {
			// handle special field types
			if (fieldInfo.getFieldName().equals(
					PopupInfoUtil.getLayer(popupInfo).getTypeIdField())) {

				// handle type id field
				final Map<String, FeatureType> types = popupInfo.getTypes();
				// For the type id field the text comes from the feature types: each template's
				// prototype value for this field, or the type id when the prototype lacks one, is
				// compared with the raw value and a match sets the text to the template's name.
				// Types without templates compare their id with the value's string form.
				if (types != null && types.values() != null) {
					for (final FeatureType ft : types.values()) {

						// form the coded value from feature type and template
						if (ft.getTemplates() != null) {
							for (final FeatureTemplate ftt : ft.getTemplates()) {
								if (ftt.getPrototype() == null)
									continue;
								Object ftid = ftt.getPrototype().get(
										fieldInfo.getFieldName());
								if (ftid == null) {
									ftid = ft.getId();
								}
								if (ftid.equals(value)) {
									fieldValueText = ftt.getName();
									break;
								}
							}
						} else if (ft.getId().equals(String.valueOf(value))) {
							// type without templates
							fieldValueText = ft.getName();
							break;
						}
					}
				}

			} else {
				boolean needsFallback = true;

				// use the format of the field info
				try {
					// A field info format takes priority; a ParseException is printed and the date
					// handling below runs instead.
					if (fieldInfo.getFormat() != null) {
						fieldValueText = fieldInfo.getFormat().formattedValue(
								value);
						needsFallback = false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (needsFallback) {
					if (field != null) {
						// 50 is the date field type
						if (field.getFieldType() == 50) {
							// Date fields holding a Number are read as epoch milliseconds and
							// formatted by DATE_FORMAT in the default locale and time zone.
							if (value instanceof Number) {
								Date d = new Date(((Number) value).longValue());
								fieldValueText = formatRawValue(d);
							} else {
								// Other values go through a date formatter, which accepts Date or
								// Number objects; anything else throws IllegalArgumentException
								// and falls back to the value's plain text.
								try {
									fieldValueText = formatRawValue(DateFormat
											.getDateInstance().format(value));
								} catch (IllegalArgumentException e) {
									fieldValueText = value.toString();
								}
							}

						}
					}
				}
			}
		}

		return fieldValueText;
	}

	/**
	 * Locates the domain of a field. Uses the domain of the current feature
	 * type (inherited domains are ignored), then the domain of the field, and
	 * lastly, for the type id field, a coded value domain built from the
	 * feature types.
	 * 
	 * @return the domain or null if none was found
	 */
	private Domain findDomain(final PopupFieldInfo fieldInfo,
			final Field field) {

		// determine if this is a type field
		final String typeIdField = popupInfo.getTypeIdField();

		// check if a domain exists
		Domain domain = null;

		// get the feature type domain
		if (currentFeatureType != null) {
			// The current feature type's domain for this field wins over the field's own domain,
			// except when it is inherited, which falls through to the field.
			domain = (Domain) currentFeatureType.getDomains().get(
					fieldInfo.getFieldName());

			if (domain instanceof InheritedDomain) {
				domain = null;
			}
		}

		// check if the bound field has a domain
		if (domain == null && field != null) {
			domain = field.getDomain();
		}

		// lastly check if the field is a type field
		if (domain == null && typeIdField != null
				&& typeIdField.equals(fieldInfo.getFieldName())) {
			// A LinkedHashMap keeps the feature types in their iteration order, which becomes the
			// option order of the spinner built from this domain.
			final LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
			for (FeatureType t : popupInfo.getTypes().values()) {
				items.put(t.getId(), t.getName());
			}
			if (items.size() > 0)
				domain = new CodedValueDomain(fieldInfo.getFieldName(), items);
		}

		return domain;
	}

	/**
	 * Parse description search for {searchString} and replace with attribute
	 * value
	 */
	private String expandPlaceholders(String text) {
		String formattedText = text;

		if (text != null) {
			// regex
			final String formatRegex = "\\{[^\\}]*\\}";
			// The pattern matches braces with no closing brace inside, so "Pop: {POP2000}" yields
			// the token POP2000.
			final Pattern formatPattern = Pattern.compile(formatRegex);
			final Matcher formatMatcher = formatPattern.matcher(text);

			// With a null graphic or one with no attributes the text is returned unchanged.
			if (graphic != null && !graphic.getAttributes().isEmpty()) {
				boolean hasPlaceholders = false;
				while (formatMatcher.find()) {
					hasPlaceholders = true;
					final String fieldToken = formatMatcher.group().substring(
							1,
							formatMatcher.group().indexOf("}"));
					// The attribute lookup uses the token as written, while the field info search
					// ignores case; with a matching info the value is formatted as that field, so
					// a coded value shows its label.
					Object fieldValue = graphic.getAttributeValue(fieldToken);

					// format value and update formattedText
					if (fieldValue != null) {
						// get field info using field name,
						for (PopupFieldInfo fInfo : popupInfo.getFieldInfos()) {
							if (fInfo.getFieldName()
									.equalsIgnoreCase(fieldToken)) {
								// if fieldValueInfo is available
								// use it to format the value.
								fieldValue = formatFieldValue(fieldValue, fInfo);
								break;
							}
						}
					}

					// replace place holder
					final Pattern tokenPattern = Pattern.compile(String.format(
							"\\{%1$s\\}", Pattern.quote(fieldToken)));
					// Each occurrence of the token is replaced, and a missing attribute becomes
					// empty text, so "{X} and {X}" with no X gives " and ".
					final Matcher tokenMatcher = tokenPattern
							.matcher(formattedText);

					// quote the replacement so backslashes and dollar signs
					// are taken literally
					formattedText = tokenMatcher
							.replaceAll(fieldValue == null ? "" : Matcher
									.quoteReplacement(fieldValue.toString()));
				}

				if (!hasPlaceholders) {
					formattedText = text;
				}
			}
		}

		return formattedText;
	}

	/**
	 * Formats raw data that does not require extra logic to become string
	 * values
	 */
	private static String formatRawValue(Object value) {
		// Numbers go through the default-locale NumberFormat, so 1234.5 shows as "1,234.5" in an
		// English locale and 1.23456 as "1.235"; Dates use DATE_FORMAT, and any other object keeps
		// its toString text.
		String valueText = value.toString();

		if (value instanceof Double) {
			double dvalue = ((Double) value).doubleValue();
			valueText = NUMBER_FORMAT.format(dvalue);
		} else if (value instanceof Long) {
			Long du = ((Long) value).longValue();
			valueText = NUMBER_FORMAT.format(du);
		} else if (value instanceof Integer) {
			Long du = new Long(((Integer) value).intValue());
			valueText = NUMBER_FORMAT.format(du.longValue());
		} else if (value instanceof Float) {
			Double dvalue = new Double(((Float) value).floatValue());
			valueText = NUMBER_FORMAT.format(dvalue.doubleValue());

		} else if (value instanceof Date) {
			valueText = DATE_FORMAT.format(value);
		}
		return valueText;
	}

	/**
	 * Marks the attachment as downloading and refreshes the gallery before queuing, so its cell
	 * shows a progress bar at once; the download itself runs on the shared pool.
	 */
	private void startDownload(final AttachmentInfo attachment) {
		// put download flag
		attachmentStatuses.put((new Integer(attachment.getId())),
				AttachmentDownloadStatus.DOWNLOADING);

		attachmentAdapter.notifyDataSetChanged();

		// Set up a Future to initiate the async download
		try {
			downloadExecutor.submit(new AttachmentDownloader(attachment));
		} catch (RejectedExecutionException re) {
		}
	}

	/**
	 * Write the bytes to a file
	 */
	final void writeStreamToFile(final InputStream input, final File file)
			throws AttachmentException {
		/*
		 * write the InputStream to a file
		 */
		if (file.exists() == false) {

			// A file that already exists is not overwritten; the stream is only closed. A new file
			// is copied in 1 KB chunks, an IOException becomes an AttachmentException with a
			// localized message, and both streams are closed either way, leaving any partial file
			// for the caller to delete.
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					fos.write(data, 0, count);
				}

			} catch (IOException ioe) {
				throw new AttachmentException(
						PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_could_not_write_file_to_sd_card));
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}

					input.close();
				} catch (IOException e) {
				}
			}

			// The file's modification time is set to the current time after writing.
			if (!keepAttachments && file.exists()) {
				// touch
				file.setLastModified(System.currentTimeMillis());
			}
		} else {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	final File getAttachmentFile(final AttachmentInfo attachment) {
		File file = null;

		// Without a popup, a layer or an attachment directory no file can be formed, so null is
		// returned.
		if (popupInfo == null
				|| PopupInfoUtil.getLayer(popupInfo) == null) {
			return file;
		}

		// The name joins layer id, objectId, attachment id and attachment name with underscores:
		// layer 3, object 17, attachment 5 and "a.jpg" give "3_17_5_a.jpg", and a local import
		// gives names such as "3_17_-1_a.jpg".
		if (attachmentDirectory != null && attachment != null) {
			// form file name as: layer ID_ object ID_ attachment ID_ file name
			final String fileName = PopupInfoUtil.getLayer(popupInfo)
					.getId()
					+ "_"
					+ objectId
					+ "_"
					+ attachment.getId()
					+ "_"
					+ attachment.getName();

			file = new File(attachmentDirectory, fileName);

			// A name whose canonical path leaves the attachment directory, such as one containing
			// "../", resolves to null.
			if (!isInsideDirectory(file, attachmentDirectory)) {
				return null;
			}

			// The file is scheduled for deletion when the virtual machine exits.
			if (!keepAttachments) {
				// remove files when the VM exits
				file.deleteOnExit();
			}
		}

		return file;
	}

	private static boolean isInsideDirectory(final File file,
			final File directory) {
		try {
			// Appending the separator keeps a sibling such as "/data/att2" from counting as inside
			// "/data/att"; any I/O error while resolving paths counts as outside.
			String base = directory.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	final AttachmentDownloadStatus getDownloadStatus(final int id) {
		// Ids with no recorded status report UNKNOWN, which getView draws like a not yet
		// downloaded item.
		AttachmentDownloadStatus status = attachmentStatuses
				.get(new Integer(id));

		if (status != null) {
			return status;
		}

		return AttachmentDownloadStatus.UNKNOWN;
	}

	/**
	 * Set the custom dialog for the attachment editing actions
	 * 
	 * @param dialog
	 *            the dialog to show
	 */
	public void setEditAttachmentDialog(Dialog dialog) {
		attachmentDialog = dialog;
	}

	/**
	 * The dialog set through setEditAttachmentDialog is reused as is; the built one reflects the
	 * selected attachment at the moment it is built.
	 */
	final void showAttachmentDialog() {
		// a dialog set with setEditAttachmentDialog, else one for the attachment tapped
		(attachmentDialog != null ? attachmentDialog : buildAttachmentDialog()).show();
	}

	private Dialog buildAttachmentDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Needs selectedAttachment set. The negative button always deletes; the positive button
		// downloads when no local file exists and opens the file otherwise, decided when the
		// dialog is built.
		builder.setTitle(selectedAttachment.getName());

		builder.setNegativeButton(
				PopupContainer
						.getLocalizedString(PopupContainer.PopupString.ags_delete),
				new AlertDialog.OnClickListener() {

					@Override
					public final void onClick(
							DialogInterface dialog,
							int which) {
						removeSelectedAttachment();
					}
				});

		final File file = getAttachmentFile(selectedAttachment);
		if (file == null || !file.exists()) {
			builder
					.setPositiveButton(
							PopupContainer
									.getLocalizedString(PopupContainer.PopupString.ags_download),
							new AlertDialog.OnClickListener() {
								@Override
								public final void onClick(
										DialogInterface dialog,
										int which) {
									downloadSelectedAttachment();
								}
							});
		} else {
			builder.setPositiveButton(
					PopupContainer
							.getLocalizedString(PopupContainer.PopupString.ags_open),
					new AlertDialog.OnClickListener() {
						@Override
						public final void onClick(
								DialogInterface dialog,
								int which) {
							displaySelectedAttachment();
						}
					});
		}

		return builder.create();
	}

	private AttachmentInfo getSelectedAttachment() {
		return selectedAttachment;
	}

	/**
	 * Remove the attachment that the user selects
	 */
	final void removeSelectedAttachment() {
		// Server attachments, with ids of zero or above, are queued in deletedAttachmentIds; local
		// imports, with negative ids, have their copy deleted at once. Either way the entry leaves
		// addedAttachments and the adapter, and the header count is refreshed.
		if (selectedAttachment != null) {
			AttachmentInfo info = getSelectedAttachment();
			if (info != null) {
				// add to the ID list if it's an existing attachment
				if (info.getId() >= 0) {
					deletedAttachmentIds.add(new Integer(info.getId()));
				} else {
					// delete local file
					final File file = getAttachmentFile(info);
					if (file != null) {
						file.delete();
					}
				}

				// remove newly added attachment if matches
				if (addedAttachments.containsKey(info)) {
					addedAttachments.remove(info);
				}

				// removes the attachment from adapter
				attachmentAdapter.removeAttachment(info);

				attachmentAdapter.notifyDataSetChanged();

				updateAttachmentCount();
			}
		}
	}

	public void downloadSelectedAttachment() {
		// Marks the selected attachment as downloading, redraws the gallery so its cell shows
		// progress, and queues an AttachmentDownloader on the five-thread pool; the downloader
		// posts the final status back on the UI thread.
		if (selectedAttachment != null) {
			AttachmentInfo selectedAttachment = getSelectedAttachment();
			attachmentStatuses.put((new Integer(selectedAttachment.getId())),
					AttachmentDownloadStatus.DOWNLOADING);

			attachmentAdapter.notifyDataSetChanged();
			try {
				downloadExecutor.submit(new AttachmentDownloader(
						selectedAttachment));
			} catch (RejectedExecutionException re) {
			}
		}
	}

	public void displaySelectedAttachment() {
		if (selectedAttachment != null) {
			final AttachmentInfo info = getSelectedAttachment();
			final File file = getAttachmentFile(info);
			// Opens the local copy through an ACTION_VIEW intent typed with the attachment's
			// content type, showing a toast when no app can view it; nothing happens if the file
			// is absent.
			if (file != null && file.exists()) {
				Uri uri = Uri.fromFile(file);

				// setup the intent & fire it
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(uri, info.getContentType());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					((Activity) getContext()).startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast
							.makeText(
									getContext(),
									PopupContainer
											.getLocalizedString(PopupContainer.PopupString.ags_no_application_available_to_view_this_file_type),
									Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Same steps as displaySelectedAttachment for a given attachment instead of the selected one.
	 */
	private void openAttachment(final AttachmentInfo info) {
		final File file = getAttachmentFile(info);
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);

			// setup the intent & fire it
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, info.getContentType());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				((Activity) getContext()).startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast
						.makeText(
								getContext(),
								PopupContainer
										.getLocalizedString(PopupContainer.PopupString.ags_no_application_available_to_view_this_file_type),
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Launches a viewer for any URI, using the attachment only for its content type.
	 */
	private void openUri(final Uri uri, final AttachmentInfo info) {
		// setup the intent & fire it
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(uri, info.getContentType());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			((Activity) getContext()).startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast
					.makeText(
							getContext(),
							PopupContainer
									.getLocalizedString(PopupContainer.PopupString.ags_no_application_available_to_view_this_file_type),
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Remove the given attachment
	 */
	private void removeAttachment(final AttachmentInfo info) {
		// Same bookkeeping as removeSelectedAttachment for a given attachment: queue server ids,
		// delete local copies, then update adapter and count.
		if (info != null) {
			// add to the ID list if it's an existing attachment
			if (info.getId() >= 0) {
				deletedAttachmentIds.add(new Integer(info.getId()));
			} else {
				// delete local file
				final File file = getAttachmentFile(info);
				if (file != null) {
					file.delete();
				}
			}

			// remove newly added attachment if matches
			if (addedAttachments.containsKey(info)) {
				addedAttachments.remove(info);
			}

			// removes the attachment from adapter
			attachmentAdapter.removeAttachment(info);

			attachmentAdapter.notifyDataSetChanged();

			updateAttachmentCount();
		}
	}

	/**
	 * Returns a list of the IDs of attachments deleted while editing.
	 */
	public List<Integer> getDeletedAttachmentIDs() {
		if (deletedAttachmentIds == null)
			deletedAttachmentIds = new ArrayList<Integer>();
		// A new list is returned, so callers cannot change the pending deletions through it;
		// clearDeletedAttachmentIDs empties them.
		return new ArrayList<Integer>(deletedAttachmentIds);
	}

	public void clearDeletedAttachmentIDs() {
		if (deletedAttachmentIds == null)
			deletedAttachmentIds = new ArrayList<Integer>();
		else
			deletedAttachmentIds.clear();
	}

	/**
	 * Adds an attachment from a local content or file URI.
	 */
	public void addAttachment(final Uri uri) {

		File fileToAttach = null;

		// Content URIs are resolved to a file path through the "_data" column of a managed query;
		// file URIs map straight to a File. Other schemes, or a content row with no path, add
		// nothing.
		if ("content".equals(uri.getScheme())) {
			String[] filePathColumn = { "_data" };
			Cursor cursor = ((Activity) getContext()).managedQuery(uri,
					filePathColumn, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow("_data");
			cursor.moveToFirst();
			String pictureFilePath = cursor.getString(column_index);

			if (pictureFilePath != null) {
				fileToAttach = new File(pictureFilePath);
			}

		} else if ("file".equals(uri.getScheme())) {
			// get file path
			try {
				fileToAttach = new File(new URI(uri.toString()));
			} catch (URISyntaxException e) {
				fileToAttach = null;
			}
		}

		// importLocalFile copies the file into the attachment directory under the next negative
		// local id; addedAttachments records the original file, which is what getAddedAttachments
		// hands out.
		if (fileToAttach != null) {
			// copy file to local storage
			AttachmentInfo info = attachmentAdapter
					.importLocalFile(fileToAttach);

			if (info != null) {
				addedAttachments.put(info, fileToAttach);
				attachmentAdapter.notifyDataSetChanged();
				updateAttachmentCount();
			}
		}
	}

	/**
	 * Returns the files of the attachments added while editing.
	 */
	public List<File> getAddedAttachments() {

		// Returns a new list of the source files, in HashMap order rather than the order they were
		// added.
		if (addedAttachments == null) {
			addedAttachments = new HashMap<AttachmentInfo, File>();
		}

		return new ArrayList<File>(addedAttachments.values());
	}

	public void clearAddedAttachments() {
		if (addedAttachments == null) {
			addedAttachments = new HashMap<AttachmentInfo, File>();
		} else {
			addedAttachments.clear();
		}
	}

	/**
	 * @return the graphic
	 */
	public Graphic getGraphic() {
		return graphic;
	}

	/**
	 * Returns true if the user has made any changes to feature attributes or
	 * attachments.
	 * 
	 * @return True if values have been changed
	 */
	public boolean isAttributesUpdated() {
		// Outside edit mode nothing counts as changed. While editing, the first editable field
		// whose stored value is non-null and not equal to the graphic's attribute returns true;
		// comparison uses equals, so Integer 5 against a Long 5 attribute counts as changed.
		if (editing) {
			boolean attributesChanged = false;

			final Map<String, Object> originalData = graphic.getAttributes();

			final PopupFieldInfo[] fieldInfos = popupInfo.getFieldInfos();
			int fieldIndex = -1;
			for (int i = 0; i < fieldInfos.length; i++) {
				if (hasFieldView(fieldInfos[i])) {
					fieldIndex = fieldIndex + 1;

					if (fieldInfos[i].isEditable()) {
						final View value = valueViews.get(fieldIndex);
						final Object editedData = editedValues.get(new Integer(
								value.getId()));
						final Object originalValue = originalData
								.get(fieldInfos[i].getFieldName());

						// A stored null, such as a cleared number box, is not counted as a change
						// by this check.
						if (editedData != null
								&& !editedData.equals(originalValue)) {
							return true;
						}
					}
				}
			}

			// check for added or deleted attachments
			attributesChanged = !addedAttachments.isEmpty()
					|| !deletedAttachmentIds.isEmpty();

			return attributesChanged;
		}
		return false;
	}

	/**
	 * Copies current editor field values into the attributes of the bound
	 * graphic and returns them.
	 */
	final Map<String, Object> collectAttributes() {

		// Puts the edits into the map returned by graphic.getAttributes() and returns that map:
		// each editable field gets its stored value, which may be null, and other attributes pass
		// through untouched.
		final Map<String, Object> originalData = graphic.getAttributes();

		// get field descriptions and update the attribute values for this
		// feature with the edited values
		final PopupFieldInfo[] fieldInfos = popupInfo.getFieldInfos();
		int fieldIndex = -1;
		for (int i = 0; i < fieldInfos.length; i++) {
			if (hasFieldView(fieldInfos[i])) {
				fieldIndex = fieldIndex + 1;

				if (fieldInfos[i].isEditable()) {
					final View value = valueViews.get(fieldIndex);
					final Object editedData = editedValues.get(new Integer(
							value.getId()));
					originalData.put(fieldInfos[i].getFieldName(), editedData);
				}
			}
		}

		return originalData;
	}

	/**
	 * Returns false if an editable number box holds only the start of a
	 * number ("-", "." or "-."), which its text watcher does not store.
	 */
	final boolean isAttributesValid() {
		final PopupFieldInfo[] fieldInfos = popupInfo.getFieldInfos();
		int fieldIndex = -1;
		for (int i = 0; i < fieldInfos.length; i++) {
			if (hasFieldView(fieldInfos[i])) {
				fieldIndex = fieldIndex + 1;

				if (fieldInfos[i].isEditable()) {
					final View value = valueViews.get(fieldIndex);
					final Field field = (Field) popupInfo.getFields().get(
							fieldInfos[i].getFieldName());
					// A number box holding "-", "." or dashes followed by a dot, such as "--.",
					// fails; focus moves to the first such box and false is returned.
					if (value instanceof EditText
							&& field != null
							&& (isNumericType(field.getFieldType()) || isFloatType(field
									.getFieldType()))
							&& ((EditText) value).getText().toString()
									.matches("-|\\.|-+[.]")) {
						value.requestFocus();
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Replaces the graphic of this view with one holding the edited
	 * attribute values. Returns true if attributes or attachments changed.
	 */
	final boolean commitEdits() {
		// isAttributesUpdated must run before collectAttributes, since collectAttributes may write
		// the edits into the attributes that the comparison reads. The graphic is then replaced,
		// keeping its uid, geometry, symbol and info template.
		final boolean updated = isAttributesUpdated();
		graphic = new Graphic(graphic.getUid(), graphic.getGeometry(),
				graphic.getSymbol(), collectAttributes(),
				graphic.getInfoTemplate());
		return updated;
	}

	final void refreshTitle() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Posted to the UI thread because it updates views and starts an AsyncTask; it
				// reloads the attachment list and re-expands the title from the current graphic.
				if (PopupInfoUtil.getLayer(popupInfo) != null
						&& PopupInfoUtil.getLayer(popupInfo)
								.hasAttachments()) {
					loadAttachments();
				}
				// update the title from the current graphic
				if (titleView != null && popupInfo != null) {
					titleView.setText(formatValue(popupInfo.getTitle(), null));
				}
			}
		});
	}

	/**
	 * Pool task that fetches one attachment from the layer URL into its local file, then posts the
	 * final status and any error text back to the UI thread.
	 */
	class AttachmentDownloader implements Runnable {

		AttachmentInfo info;

		AttachmentDownloader(final AttachmentInfo info) {
			this.info = info;
		}

		@Override
		public final void run() {

			final AttachmentInfo attachment = info;

			final File file = getAttachmentFile(attachment);

			String serviceLayerUrl = PopupInfoUtil
					.getLayer(popupInfo).getUrl();

			// get the Url
			if (file == null || serviceLayerUrl == null
					|| "".equals(serviceLayerUrl)) {
				// With no local file, for example while attachmentDirectory is null, or with no
				// layer URL, nothing is fetched.
				return;
			}

			// The layer URL is extended with the object and attachment ids, so object 17 and
			// attachment 5 add "/17/attachments/5".
			serviceLayerUrl += ("/" + objectId + "/attachments/" + attachment
					.getId());

			String errorMessage = null;
			try {
				// copy content to the attachment file
				writeStreamToFile(new URL(serviceLayerUrl).openStream(), file);
			} catch (IOException e) {
				errorMessage = e.toString();
			} catch (AttachmentException e) {
				errorMessage = e.getMessage();
			}

			final String message = errorMessage;
			final AttachmentDownloadStatus status;
			// On error any partial file is deleted, so a later tap starts a new download instead
			// of opening a truncated file.
			if (errorMessage == null) {
				status = AttachmentDownloadStatus.DOWNLOADED;
			} else {
				status = AttachmentDownloadStatus.ERROR;

				// remove the file from the disk
				if (file.exists()) {
					file.delete();
				}
			}
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// The status maps are changed here on the UI thread, where getView and
					// dispatchDraw read them.
					attachmentStatuses.put(new Integer(attachment.getId()), status);
					if (message != null) {
						attachmentErrors.put(new Integer(attachment.getId()),
								message);
					}
					attachmentAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	final void updateAttachmentCount() {

		if (attachmentsHeader != null && attachmentAdapter != null) {
			// update attachments header
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AttachmentAdapter adapter = attachmentAdapter;
					// In edit mode the add-button placeholder takes one slot, so one is
					// subtracted: the placeholder plus two attachments shows "(2)".
					int attachmentCount = editing ? (adapter.attachments.size() - 1)
							: adapter.attachments.size();
					String head = localize(PopupContainer.PopupString.ags_attachments);

					attachmentsHeader.setText(head + " (" + attachmentCount
							+ ")");
				}
			});
		}
	}

	/**
	 * Gallery adapter over the shared attachments list; while the add button is shown, position 0
	 * holds a null placeholder instead of an attachment.
	 */
	final class AttachmentAdapter extends BaseAdapter {
		ArrayList<AttachmentInfo> attachments;
		private AddAttachmentView addButtonView;
		/**
		 * Local imports take ids -1, -2 and so on, keeping them apart from the server ids of zero
		 * and above that the removal code tells apart by sign.
		 */
		int nextLocalId = -1;

		final void setAttachments(final ArrayList<AttachmentInfo> attachments) {
			this.attachments = attachments;
			syncDownloadStatuses();
		}

		/**
		 * Rebuilds every status from disk: DOWNLOADED when the local file exists, otherwise
		 * NOT_DOWNLOADED. The map is cleared first, so DOWNLOADING and ERROR marks are dropped
		 * too; null placeholders are skipped.
		 */
		final void syncDownloadStatuses() {
			attachmentStatuses.clear();
			for (AttachmentInfo info : attachments) {
				if (info != null) {
					File file = getAttachmentFile(info);
					AttachmentDownloadStatus status = (file != null && file
							.exists()) ? AttachmentDownloadStatus.DOWNLOADED
							: AttachmentDownloadStatus.NOT_DOWNLOADED;
					attachmentStatuses.put(new Integer(info.getId()), status);
				}
			}
		}

		/**
		 * The addButtonView check means repeated calls insert only one placeholder.
		 */
		final void showAddButton() {
			if (addButtonView == null) {
				attachments.add(0, null);
				addButtonView = new AddAttachmentView(getContext());
				addButtonView
						.setLayoutParams(new Gallery.LayoutParams(200, 150));
			}
		}

		/**
		 * The placeholder is removed only when position 0 really holds null.
		 */
		final void hideAddButton() {
			if (attachments.size() > 0 && attachments.get(0) == null) {
				attachments.remove(0);
			}
			addButtonView = null;
		}

		/**
		 * Builds an AttachmentInfo by writing a small JSON object with id, size, name and content
		 * type and parsing it back through AttachmentInfo.fromJson, then copies the file into the
		 * attachment directory under that info's file name.
		 */
		final AttachmentInfo importLocalFile(final File file) {
			AttachmentInfo info = null;

			if (file != null && file.exists()) {

				String content = null;

				try {
					JsonFactory f = new JsonFactory();

					StringWriter sw = new StringWriter();
					JsonGenerator g = f.createJsonGenerator(sw);
					g.writeStartObject();
					g.writeNumberField("id", nextLocalId);
					g.writeNumberField("size", file.length());
					g.writeStringField("name", file.getName());

					// determine content type
					String contentType = "application/octet-stream";
					String fileName = file.getAbsolutePath();
					if (fileName.contains(".")) {
						String ext = fileName.substring(fileName
								.lastIndexOf(".") + 1);
						if (ext != null && !"".equals(ext)) {
							String mime = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(ext);
							if (mime != null) {
								contentType = mime;
							}
						}
					}

					g.writeStringField("contentType", contentType);
					g.writeEndObject();
					g.close();

					content = sw.toString();
					sw.close();
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {

					// Any failure to generate or parse the JSON leaves info null, so nothing is
					// added and null is returned.
					JsonParser p = null;
					if (content != null) {
						p = new JsonFactory().createJsonParser(content);
					}
					if (p != null) {
						p.nextToken();
						info = AttachmentInfo.fromJson(p);
					}
				} catch (Exception e) {
				}

				// The new info is appended, marked DOWNLOADED under its id, and nextLocalId moves
				// down, so the first import gets -1 and the next -2.
				if (info != null) {
					// add to the list
					attachments.add(info);

					// mark as downloaded and move to the next local id
					attachmentStatuses.put(new Integer(nextLocalId--),
							AttachmentDownloadStatus.DOWNLOADED);

					// copy file
					try {
						// The copy uses FileChannel.transferFrom over the whole source size, and
						// the channels close in nested finally blocks so a failing close of one
						// still closes the other.
						File attachmentFile = getAttachmentFile(info);
						if (attachmentFile != null && file.exists()) {
							if (attachmentFile.exists() == false) {
								attachmentFile.createNewFile();
							}

							FileChannel src = null;
							FileChannel dst = null;
							try {
								src = new FileInputStream(file)
										.getChannel();
								dst = new FileOutputStream(attachmentFile)
										.getChannel();

								if (dst != null && src != null) {
									dst.transferFrom(src, 0, src.size());
								}
							} finally {
								try {
									if (src != null) {
										src.close();
									}
								} finally {
									if (dst != null) {
										dst.close();
									}
								}
							}
						}
					} catch (IOException e) {
						// the attachment stays, marked with the error of its local copy
						final File attachmentFile = getAttachmentFile(info);
						if (attachmentFile != null) {
							attachmentFile.delete();
						}
						attachmentStatuses.put(new Integer(info.getId()), AttachmentDownloadStatus.ERROR);
						attachmentErrors.put(new Integer(info.getId()), e.toString());
					}
				}

			}

			return info;
		}

		/**
		 * Copies src over dst when src exists; a missing source leaves dst untouched.
		 */
		private static void copyFile(File src, File dst) throws IOException {
			if (src.exists()) {
				if (dst.exists() == false) {
					dst.createNewFile();
				}

				FileChannel in = new FileInputStream(src).getChannel();
				FileChannel out = new FileOutputStream(dst).getChannel();

				if (out != null && in != null) {
					out.transferFrom(in, 0, in.size());
				}

				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			}
		}

		@Override
		public final int getCount() {
			return attachments.size();
		}

		@Override
		public final Object getItem(int position) {
			return attachments.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			View attachmentView = null;

			// In edit mode position 0 is always the add cell, created on demand; every other
			// position gets a newly built item view styled by its download status, and convertView
			// is never reused.
			if (position == 0 && editing) {
				if (addButtonView == null) {
					showAddButton();
				}
				attachmentView = addButtonView;
			}

			if (attachmentView == null) { // download status
				AttachmentInfo info = attachments.get(position);
				AttachmentItemView itemView = new AttachmentItemView(getContext(), info);
				itemView
						.setLayoutParams(new Gallery.LayoutParams(200, 150));

				AttachmentDownloadStatus status = getDownloadStatus(info
						.getId());

				// DOWNLOADED shows the preview, DOWNLOADING the progress bar, NOT_DOWNLOADED the
				// triangle label and ERROR the stored error text; UNKNOWN keeps the item's
				// defaults, which show the triangle.
				if (status == AttachmentDownloadStatus.DOWNLOADED) {
					itemView.showAttachmentPreview();
				} else {
					if (status == AttachmentDownloadStatus.DOWNLOADING) {
						itemView.statusLabel.setVisibility(GONE);
						itemView.progressBar.setVisibility(VISIBLE);
					} else if (status == AttachmentDownloadStatus.NOT_DOWNLOADED) {
						itemView.statusLabel.setVisibility(VISIBLE);
						itemView.progressBar.setVisibility(GONE);
					} else if (status == AttachmentDownloadStatus.ERROR) {
						itemView.showError(attachmentErrors.get(new Integer(info
								.getId())));
					}
				}
				attachmentView = itemView;
			}

			// Each cell is made focusable and then cleared, so no cell starts out focused.
			attachmentView.setFocusable(true);
			attachmentView.setFocusableInTouchMode(true);
			attachmentView.clearFocus();

			return attachmentView;
		}

		/**
		 * Removes the first entry with the same id, skipping the null placeholder, and drops its
		 * status as well.
		 */
		final void removeAttachment(AttachmentInfo info) {
			final ListIterator<AttachmentInfo> iter = attachments.listIterator();
			while (iter.hasNext()) {
				AttachmentInfo temp = iter.next();
				if (temp != null && temp.getId() == info.getId()) {
					iter.remove();
					attachmentStatuses.remove(new Integer(info.getId()));
					break;
				}
			}
		}

		/**
		 * Same rule as the header count: in edit mode the placeholder is not counted.
		 */
		final int getAttachmentCount() {
			return editing ? (attachments.size() - 1) : attachments.size();
		}
	}

	private final class AttachmentException extends Exception {
		private static final long serialVersionUID = 1L;

		AttachmentException(String info) {
			super(info);
		}
	}

	/**
	 * Dialog holding a date picker, a time picker and OK and Cancel buttons; optional bounds in
	 * epoch milliseconds refuse day changes outside them.
	 */
	private final class DateTimeDialog extends Dialog implements
			DatePicker.OnDateChangedListener {

		private DatePicker datePicker;
		private TimePicker timePicker;
		private Button okButton;
		private Button cancelButton;
		private android.view.View.OnClickListener okListener;
		private android.view.View.OnClickListener cancelListener;
		private Long minDate;
		private Long maxDate;

		public DateTimeDialog(Context context, String title, Long min, Long max) {
			super(context);
			super.setTitle(title);
			minDate = min;
			maxDate = max;
		}

		/**
		 * Listeners must be set before the first show, since this method hands them to the buttons
		 * once; setting them later does not reach the buttons.
		 */
		@Override
		protected final void onCreate(Bundle bundle) {
			super.onCreate(bundle);

			ScrollView scrollBar = new ScrollView(getContext());
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			datePicker = new DatePicker(getContext());
			timePicker = new TimePicker(getContext());
			LinearLayout tempLayout = new LinearLayout(getContext());
			tempLayout.setOrientation(LinearLayout.HORIZONTAL);
			okButton = new Button(getContext());
			okButton.setText(android.R.string.ok);
			cancelButton = new Button(getContext());
			cancelButton.setText(android.R.string.cancel);
			okButton.setOnClickListener(okListener);
			cancelButton.setOnClickListener(cancelListener);

			layout.addView(datePicker, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout.addView(timePicker, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tempLayoutParams.weight = 1;
			tempLayout.addView(okButton, tempLayoutParams);
			tempLayout.addView(cancelButton, tempLayoutParams);
			layout.addView(tempLayout, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

			scrollBar.addView(layout);
			super.setContentView(scrollBar);
		}

		public final void setOkListener(
				android.view.View.OnClickListener onClickListener) {
			okListener = onClickListener;
		}

		public final void setCancelListener(
				android.view.View.OnClickListener onClickListener) {
			cancelListener = onClickListener;
		}

		/**
		 * Combines the picked date, hour and minute in the default time zone; seconds and
		 * milliseconds stay those of the current clock, since Calendar.getInstance starts at now
		 * and set() leaves them.
		 */
		public final long getSelectedTimeMillis() {
			Calendar calendar = Calendar.getInstance();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker
					.getDayOfMonth(), timePicker.getCurrentHour().intValue(),
					timePicker.getCurrentMinute().intValue());

			return calendar.getTimeInMillis();
		}

		/**
		 * onDateChanged is registered only through this init call, so day bounds are checked only
		 * after a time has been set here.
		 */
		public final void setSelectedTime(Long time) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			datePicker.init(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
					this);
			timePicker.setCurrentHour(new Integer(calendar
					.get(Calendar.HOUR_OF_DAY)));
			timePicker.setCurrentMinute(new Integer(calendar
					.get(Calendar.MINUTE)));
		}

		@Override
		public final void onDateChanged(DatePicker datePicker2, int year,
				int month, int day) {
			// The chosen day keeps the current clock's time of day, since Calendar.set with only a
			// date leaves the time fields. A day past maxDate shows a toast and resets the picker
			// to maxDate's day; a day before minDate does the same with minDate.
			if (maxDate != null) {
				// get restore values
				Calendar restore = Calendar.getInstance();
				restore.setTimeInMillis(maxDate);

				// check values
				Calendar check = Calendar.getInstance();
				check.set(year, month, day);
				long time = check.getTimeInMillis();

				if (maxDate.compareTo(new Long(time)) < 0) {
					Toast
							.makeText(
									getContext(),
									PopupView
											.localize(PopupContainer.PopupString.ags_cannot_exceed_maximum_date)
											+ ": "
											+ DATE_FORMAT.format(maxDate),
									Toast.LENGTH_SHORT).show();
					datePicker.init(restore.get(Calendar.YEAR), restore
							.get(Calendar.MONTH), restore
							.get(Calendar.DAY_OF_MONTH), this);

					// After a max-date reset the min check is skipped, since the picker already
					// holds the bound.
					return;
				}
			}

			if (minDate != null) {
				// get restore values
				Calendar restore = Calendar.getInstance();
				restore.setTimeInMillis(minDate);

				// check values
				Calendar check = Calendar.getInstance();
				check.set(year, month, day);
				long time = check.getTimeInMillis();

				if (minDate.compareTo(new Long(time)) > 0) {
					Toast
							.makeText(
									getContext(),
									PopupView
											.localize(PopupContainer.PopupString.ags_cannot_exceed_minimum_date)
											+ ": "
											+ DATE_FORMAT.format(minDate),
									Toast.LENGTH_SHORT).show();

					datePicker.init(restore.get(Calendar.YEAR), restore
							.get(Calendar.MONTH), restore
							.get(Calendar.DAY_OF_MONTH), this);
				}
			}
		}
	}

	final class ViewDialog extends Dialog {

		private View contentView;

		public ViewDialog(Context context, View view) {
			// The platform Theme style gives a full-window dialog; the title feature is dropped
			// before setContentView, because Android requires requestWindowFeature to come first.
			super(context, android.R.style.Theme);
			contentView = view;
		}

		@Override
		protected final void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.setContentView(contentView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Full screen dialog of the media gallery that PopupView$MediaItemClickListener builds.
	 */
	final class MediaDialog extends Dialog {

		private RelativeLayout contentView;

		public MediaDialog(Context context, RelativeLayout view) {
			// Same setup as ViewDialog, but the content fills the whole window.
			super(context, android.R.style.Theme);
			contentView = view;
		}

		@Override
		protected final void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.setContentView(contentView, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}

	enum AttachmentDownloadStatus {
		/**
		 * UNKNOWN is reported for ids with no entry; the other values are set by
		 * syncDownloadStatuses, download starts, finished downloads and local imports.
		 */
		UNKNOWN, DOWNLOADED, DOWNLOADING, NOT_DOWNLOADED, ERROR;
		String message = null;
	}

	/**
	 * Gallery cell for one attachment: a top band, 38 of 100 weight, shows the name and a size and
	 * type line; a lower band, weight 62, holds the triangle status label, a progress bar or an
	 * image thumbnail; a border is drawn around the whole cell.
	 */
	private final class AttachmentItemView extends LinearLayout {

		AttachmentInfo attachment;
		TextView detailsView;
		TextView statusLabel;
		ImageView thumbnailView;
		ProgressBar progressBar;

		int attachmentId = -1;
		int fileType;

		private final static int TYPE_IMAGE = 0;
		private final static int TYPE_PDF = 1;
		private final static int TYPE_TEXT = 2;
		private final static int TYPE_WORD = 3;
		private final static int TYPE_VIDEO = 4;
		private final static int TYPE_OTHER = 5;

		private final static int MAX_THUMBNAIL_SIZE = 200;

		AttachmentItemView(Context context,
				final AttachmentInfo attachmentInfo) {
			super(context);

			attachment = attachmentInfo;
			attachmentId = attachment.getId();

			// The view id is the attachment id, so the first local import gets -1.
			setId(attachmentId);
			setOrientation(VERTICAL);
			setMinimumHeight(100);
			setWeightSum(100);

			setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			final LinearLayout.LayoutParams wrappedLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);


			final LinearLayout detailsLayout = new LinearLayout(context);
			detailsLayout.setBackgroundColor(backgroundColor);
			detailsLayout.setTag(new Integer(TAG_BACKGROUND));
			detailsLayout.setPadding(2, 2, 2, 2);
			detailsLayout.setOrientation(VERTICAL);
			detailsLayout.setGravity(Gravity.CENTER_HORIZONTAL);


			final TextView detailsTextView = new TextView(context);
			detailsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			detailsTextView.setTextColor(textColor);
			detailsTextView.setTag(new Integer(TAG_TEXT));
			detailsTextView.setLayoutParams(wrappedLayout);
			detailsTextView.setText(attachmentInfo.getName());
			detailsTextView.setEnabled(true);
			detailsTextView.setFocusable(true);
			detailsTextView.setSingleLine(true);
			// Marquee text scrolls only while the view is focused or selected, hence the focusable
			// setting; a repeat limit of -1 repeats without end.
			detailsTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			detailsTextView.setMarqueeRepeatLimit(-1);
			detailsTextView.setPadding(7, 0, 7, 0);
			detailsTextView.setGravity(Gravity.CENTER_HORIZONTAL);

			detailsLayout.addView(detailsTextView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


			// details
			detailsView = new TextView(getContext());
			detailsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			detailsView.setTextColor(textColor);
			detailsView.setTag(new Integer(TAG_TEXT));
			detailsView.setPadding(7, 0, 7, 0);

			detailsView.setGravity(Gravity.CENTER_HORIZONTAL);

			detailsView.setSingleLine();
			detailsView.setEllipsize(TextUtils.TruncateAt.END);

			// set details
			final StringBuilder details = new StringBuilder();

			// determine if we should show kb or MB
			final long size = (attachmentInfo.getSize() / 1024);
			// Sizes under 1000 KB show in KB and larger ones in MB, both truncated by integer
			// division: 2,500,000 bytes is 2441 KB, so it shows as 2 MB.
			if (size < 1000) {
				details.append(PopupView
						.localize(PopupContainer.PopupString.ags_size)
						+ ": "
						+ (attachmentInfo.getSize() / 1024)
						+ " "
						+ PopupView
								.localize(PopupContainer.PopupString.ags_kilobyte_abbreviation));
			} else {
				details
						.append(PopupView
								.localize(PopupContainer.PopupString.ags_size)
								+ ": "
								+ (attachmentInfo.getSize() / 1024 / 1024)
								+ " "
								+ PopupView
										.localize(PopupContainer.PopupString.ags_megabyte_abbreviation));
			}

			// determine file type
			details.append(" / "
					+ PopupView.localize(PopupContainer.PopupString.ags_type)
					+ ": ");
			// The content type is tested by substring in a fixed order, image, word, text, pdf,
			// video, so a type containing several markers takes the first one;
			// "application/msword" becomes the word type.
			final String contentType = attachmentInfo.getContentType();
			if (contentType.contains("image")) {
				fileType = TYPE_IMAGE;
				details.append(PopupView
						.localize(PopupContainer.PopupString.ags_filetype_image));
			} else if (contentType.contains("word")) {
				fileType = TYPE_WORD;
				details.append(PopupView
						.localize(PopupContainer.PopupString.ags_filetype_word));
			} else if (contentType.contains("text")) {
				fileType = TYPE_TEXT;
				details.append(PopupView
						.localize(PopupContainer.PopupString.ags_filetype_text));
			} else if (contentType.contains("pdf")) {
				fileType = TYPE_PDF;
				details.append(PopupView
						.localize(PopupContainer.PopupString.ags_filetype_pdf));
			} else if (contentType.contains("video")) {
				fileType = TYPE_VIDEO;
				details
						.append(PopupView
								.localize(PopupContainer.PopupString.ags_filetype_video));
			} else {
				fileType = TYPE_OTHER;
				details
						.append(PopupView
								.localize(PopupContainer.PopupString.ags_filetype_other));
			}
			detailsView.setText(details.toString());
			detailsLayout.addView(detailsView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			this.addView(detailsLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 38f));


			// create status label
			statusLabel = new TextView(context);
			// The status label shows a triangle drawn in the text color that switches to the
			// accent color when pressed or focused.
			statusLabel
					.setBackgroundDrawable(new TriangleStateDrawable(textColor,
							textColor, accentColor, accentColor));
			statusLabel.setWidth(75);
			statusLabel.setHeight(75);
			statusLabel.setGravity(Gravity.CENTER);
			statusLabel.setPadding(0, 0, 0, 5);

			final LinearLayout contentHolder = new LinearLayout(getContext());
			contentHolder.setPadding(1, 1, 1, 1);
			contentHolder.setBackgroundColor(backgroundColor);
			contentHolder.setTag(new Integer(TAG_BACKGROUND));
			contentHolder.setGravity(Gravity.CENTER);

			// add image view
			thumbnailView = new ImageView(getContext());
			thumbnailView.setVisibility(GONE);

			// add progress view
			progressBar = new ProgressBar(getContext());
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(GONE);

			contentHolder.addView(statusLabel, wrappedLayout);
			contentHolder.addView(progressBar, wrappedLayout);
			contentHolder.addView(thumbnailView, wrappedLayout);
			this.addView(contentHolder, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 62.0f));
		}

		/**
		 * Loads thumbnail of an image file to show as item view content
		 * 
		 * @param file
		 *            the image file
		 * @throws AttachmentException
		 *             if the file cannot be read
		 */
		private Bitmap loadThumbnail(File file) throws AttachmentException {
			// The whole file is read into a byte array sized from its length and then decoded at
			// reduced size; a missing or unreadable file becomes an AttachmentException with a
			// localized message.
			byte[] data = new byte[(int) file.length()];
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);
				fis.read(data);
			} catch (FileNotFoundException e) {
				throw new AttachmentException(
						PopupView
								.localize(PopupContainer.PopupString.ags_attachment_does_not_exist_on_disk));
			} catch (IOException e) {
				throw new AttachmentException(
						PopupView
								.localize(PopupContainer.PopupString.ags_attachment_could_not_be_read_from_disk));
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}

			return decodeThumbnail(data);
		}

		private static Bitmap decodeThumbnail(byte[] data) {
			Bitmap bitmap = null;

			// decode image
			final BitmapFactory.Options o = new BitmapFactory.Options();

			// decode the bounds
			o.inJustDecodeBounds = true;
			// The first pass decodes bounds only, giving the size without pixels; dimensions of -1
			// mean the bytes are not a decodable image, and null is returned.
			BitmapFactory.decodeByteArray(data, 0, data.length, o);

			// total dimensions
			int w = o.outWidth;
			int h = o.outHeight;

			// set the scaling options
			if (w != -1 && h != -1) {
				// scale grows by one until the longer side divided by it is at most 200, so a 1000
				// by 600 image needs scale 5, as 1000 / 4 is still 250.
				int scale = 1;
				int max = (h > w) ? h : w;

				// increase the sample size until the image fits
				while ((max / scale) > MAX_THUMBNAIL_SIZE) {
					scale++;
				}

				// decode using the options
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPurgeable = false;
				bitmap = (BitmapFactory.decodeByteArray(data, 0, data.length,
						o2));
			}

			return bitmap;
		}

		@Override
		protected final void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			Paint p = null;

			// The border is solid for downloaded items and dashed, 6 on and 2 off, otherwise; it
			// is drawn after the children so it sits on top.
			AttachmentDownloadStatus status = getDownloadStatus(attachmentId);

			if (status == AttachmentDownloadStatus.DOWNLOADED) {
				p = new Paint();
				p.setColor(textColor);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(4);
			} else {
				p = new Paint();
				p.setColor(textColor);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(4);
				p.setPathEffect(new DashPathEffect(new float[] { 6, 2 }, 0));
			}

			RectF r = new RectF(0, 0, this.getMeasuredWidth(), this
					.getMeasuredHeight());
			canvas.drawRoundRect(r, 10, 10, p);
		}

		final void showError(final String message) {
			// All children are replaced by a red error text, so the cell loses its name, thumbnail
			// and status views.
			removeAllViews();
			final TextView error = new TextView(getContext());
			error.setTextColor(Color.RED);
			error.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			error.setPadding(5, 3, 5, 3);
			error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			error.setText(localize(PopupContainer.PopupString.ags_error)
					+ ":\n" + message);
			error.setGravity(Gravity.CENTER_HORIZONTAL);
			this.addView(error, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		final void showAttachmentPreview() {
			// Acts only when the local file exists. Images get a thumbnail up to 200 pixels on a
			// side; other types get a bold text label in place of the triangle.
			final File file = getAttachmentFile(attachment);
			if (file != null && file.exists()) {
				progressBar.setVisibility(GONE);
				switch (fileType) {
				case TYPE_IMAGE:
					statusLabel.setVisibility(GONE);
					Bitmap bitmap = null;
					try {
						bitmap = loadThumbnail(file);
					} catch (AttachmentException e) {
						showError(e.getMessage());
					}

					if (bitmap != null) {
						thumbnailView.setImageBitmap(bitmap);
						thumbnailView.setAdjustViewBounds(true);
						thumbnailView.setMinimumWidth(MAX_THUMBNAIL_SIZE);
						thumbnailView.setMaxWidth(MAX_THUMBNAIL_SIZE);

						thumbnailView.setMinimumHeight(MAX_THUMBNAIL_SIZE);
						thumbnailView.setMaxHeight(MAX_THUMBNAIL_SIZE);
						thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						thumbnailView.setPadding(1, 1, 1, 7);
						thumbnailView.setVisibility(VISIBLE);
					}
					break;
				case TYPE_PDF:
					statusLabel.setText(PopupView
							.localize(PopupContainer.PopupString.ags_view_pdf));
					break;
				case TYPE_TEXT:
					statusLabel
							.setText(PopupView
									.localize(PopupContainer.PopupString.ags_view_text));
					break;
				case TYPE_WORD:
					statusLabel
							.setText(PopupView
									.localize(PopupContainer.PopupString.ags_view_word));
					break;
				case TYPE_VIDEO:
					statusLabel
							.setText(PopupView
									.localize(PopupContainer.PopupString.ags_view_video));
					break;
				case TYPE_OTHER:
					statusLabel
							.setText(PopupView
									.localize(PopupContainer.PopupString.ags_view_other));
					break;
				default:
					break;
				}

				// The new TAG_TEXT tag lets applyTagStyle recolor the label when the text color
				// changes.
				if (fileType != TYPE_IMAGE) {
					// set status here
					statusLabel.setBackgroundColor(Color.TRANSPARENT);
					statusLabel.setVisibility(VISIBLE);
					statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					statusLabel.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					statusLabel.setTextColor(textColor);

					statusLabel.setTag(new Integer(TAG_TEXT));
				}

				this.invalidate();
			}
		}
	}

	/**
	 * Gallery cell for adding attachments: a label over a 75-pixel icon that
	 * PopupContainer.createButtonDrawable builds from addIconData, framed by a dashed rounded
	 * border.
	 */
	private final class AddAttachmentView extends LinearLayout {

		private String addIconData = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAACNklEQVRoBe1ZwWrCQBDdpCGIgrf04smrX+VntBQK7b2fUPCrvIqHItSzIkFNZ6RKiJPZ2XUSJezCYrL7dmbeTHQeMSqKwnRhxF0ggRwCkUerZKhIqEhDGUg07c7n8zSKonewOYU5qrH9A+sz+Nn/nEwmeQ3GeVmVSBzHH0mSvMA0QIgMBgiM9vv9G8wnALySII/FSLMhLhaL38FgkPV6PYNkqAEEzG63M5vNZj0ej58pjM8a7c3HEpxBEsPh0KRpaqA6pJXj8Xjah82MBHgu0t48jWElOBJoFgkiBrGaQ5UIPk51lSgHjZi6R6+Mc7lWJeLiWBsbiGhn9FZ7oSK3ZlD7fGcqwjZEoXY6Jbff75ssc+txy+Wy2G63tuKItBlLBH7vrdrpHAU2OEkPOeMRK2mKUm3Gai2JdioHZuvqZyx+olTJ8/z0WV6vXku1GVsRiXaqOpbeSysi1Wbsl12inaSB++KQsESbsUSk2sk3SOk5JGPTZiwRqaNHwAUij1CFcgy2iqzL4Dtfs7GwROAFwvedg7+4h1hmlxvqAl8+MDM9HA5fsL+Cea+x+o8hhQBqY2U7O0Xcsub6HwX9zsjihNpmHy3qALeGXVg6XLASm6pEUDtJhwtWYlOViEuWXbCtE5E4bAqjWpGmgpTYDUQkWWoTEypSk21WD1XOuGArR69vVSvios2s2uk6Vn6F0y8eexJtJtJOrr61tRaftQZ3VR+tBuO0mg5ErClqGRAq0nLCre46U5E/o73bdWA1eCQAAAAASUVORK5CYII=";

		AddAttachmentView(Context context) {
			super(context);

			setOrientation(VERTICAL);
			setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setGravity(Gravity.CENTER);

			TextView label = new TextView(context);
			label.setText(localize(PopupContainer.PopupString.ags_add_attachment));
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(Gravity.CENTER);
			label.setPadding(2, 2, 2, 2);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			label.setTextColor(textColor);
			label.setTag(new Integer(TAG_TEXT));

			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setMinimumWidth(75);
			image.setMaxWidth(75);
			image.setMinimumHeight(75);
			image.setMaxHeight(75);
			image.setPadding(2, 2, 2, 2);
			image.setBackgroundDrawable(PopupContainer.createButtonDrawable(
					addIconData, false));

			this.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.addView(image, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected final void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);

			Paint p = new Paint();
			p.setColor(textColor);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(4);
			p.setPathEffect(new DashPathEffect(new float[] { 6, 2 }, 0));

			RectF r = new RectF(0, 0, this.getMeasuredWidth(), this
					.getMeasuredHeight());
			canvas.drawRoundRect(r, 10, 10, p);
		}
	}

	/**
	 * View showing a single item of the media gallery.
	 */
	final class MediaItemView extends LinearLayout {

		// Message constants
		protected static final int MSG_LOADED = 0;
		protected static final int MSG_ERROR = 1;
		protected static final int MSG_OUT_OF_MEMORY = 2;
		protected static final int MSG_NO_URL = 3;

		// Text size for charts
		final static int TEXT_SIZE = 18;

		// media info
		ImageView imageView = null;
		org.achartengine.chart.a chart = null;
		Bitmap bitmap = null;
		TextView errorView = null;
		ProgressBar progressBar = null;
		String title = null;
		String caption = null;
		boolean loadStarted = false;
		/**
		 * The Handler is bound to the thread that builds the view. PopupMessageHandler receives
		 * the MSG_* codes sent by loadMedia, and postErrorText uses the same handler to set text
		 * on that thread.
		 */
		final Handler handler = new Handler(new PopupMessageHandler(this));

		// fields
		final PopupView popupView = PopupView.this;
		PopupMediaInfo mediaInfo;
		Graphic graphic;

		public MediaItemView(Context context, PopupMediaInfo mediaInfo,
				Graphic graphic) {
			super(context);

			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			final LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childLayoutParams.setMargins(0, 0, 0, 20);

			this.mediaInfo = mediaInfo;
			this.graphic = graphic;

			// title
			title = formatValue(mediaInfo.getTitle(), null);
			// Title and caption are template texts, expanded from the graphic's attributes the
			// same way as the popup title.
			final TextView textView = new TextView(getContext());
			textView.setText(title);
			textView.setTextColor(textColor);
			textView.setTag(new Integer(TAG_TEXT));
			textView.setGravity(Gravity.CENTER);
			this.addView(textView, childLayoutParams);

			// image, error, and progress views
			imageView = new ImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setVisibility(GONE);

			errorView = new TextView(getContext());
			errorView.setTextColor(Color.RED);
			errorView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			errorView.setVisibility(GONE);
			errorView.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(getContext());
			progressBar.setIndeterminate(true);

			// The progress bar has zero height and weight 1, so it fills the space left over while
			// loading; the error view gets a fixed 350-pixel height.
			this.addView(progressBar, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 0, 1.0f));
			this.addView(imageView, childLayoutParams);
			this.addView(errorView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 350));

			// caption
			caption = formatValue(mediaInfo.getCaption(), null);
			final TextView tx = new TextView(getContext());
			tx.setTextColor(textColor);
			tx.setTag(new Integer(TAG_TEXT));
			// Captions are held at two lines so every item keeps the same caption height.
			tx.setLines(2);
			tx.setGravity(Gravity.CENTER);
			tx.setText(caption);
			this.addView(tx);

			postInvalidate();
		}

		/**
		 * Starts loading media content in a background thread.
		 * 
		 * @param position
		 *            Position of the media in media gallery.
		 */
		public final void loadMedia(final int position) {
			// get the all the data from the bound feature
			downloadExecutor.submit(new Runnable() {

				@Override
				public final void run() {
					// Runs on the shared pool: builds the chart or downloads the image, then sends
					// MSG_LOADED carrying a Bundle with the bitmap and gallery position. Failures
					// post their error text before sending MSG_ERROR, MSG_NO_URL or
					// MSG_OUT_OF_MEMORY, so the text is queued ahead of the code.
					Bitmap imageBitmap = null;

					try {
						switch (mediaInfo.getType()) {
						case columnchart:
							chart = buildBarChart(true);
							imageBitmap = renderChart(chart);
							break;
						case barchart:
							chart = buildBarChart(false);
							imageBitmap = renderChart(chart);
							break;
						case linechart:
							chart = buildLineChart();
							imageBitmap = renderChart(chart);
							break;
						case piechart:
							chart = buildPieChart();
							// A null pie chart is reported as invalid pie data.
							if (chart == null) {
								postErrorText(PopupContainer
										.getLocalizedString(PopupContainer.PopupString.ags_data_for_pie_chart_is_invalid));
								handler.sendEmptyMessage(MSG_ERROR);
								return;
							} else {
								imageBitmap = renderChart(chart);
							}
							break;
						case image:
							PopupImageMediaValue mediaValue = (PopupImageMediaValue) mediaInfo
									.getValue();
							// The source URL is template text, so a source of "{PHOTO}" takes the
							// PHOTO attribute; an empty result sends MSG_NO_URL.
							String url = formatValue(mediaValue
									.getSourceURL(), null);
							if (url != null && url != "") {
								imageBitmap = downloadBitmap(url);
							} else {
								postErrorText(PopupContainer
										.getLocalizedString(PopupContainer.PopupString.ags_no_url_provided));
								handler.sendEmptyMessage(MSG_NO_URL);
								return;
							}
							break;
						// Other media types leave the bitmap null and still send MSG_LOADED.
						default:
							break;
						}
					} catch (MediaException ex) {
						postErrorText(ex.getMessage());
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					} catch (OutOfMemoryError e) {
						postErrorText(PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_out_of_memory_when_retrieving_medium));
						handler.sendEmptyMessage(MSG_OUT_OF_MEMORY);
						return;
					}

					Message message = handler.obtainMessage(MSG_LOADED);
					Bundle data = new Bundle();
					data.putParcelable("bitmap", imageBitmap);
					data.putInt("position", position);
					message.obj = data;
					message.sendToTarget();
				}
			});
		}

		/**
		 * Sets the error text on the UI thread.
		 */
		private void postErrorText(final String text) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					errorView.setText(text);
				}
			});
		}

		/**
		 * Decodes a purgeable bitmap from bytes.
		 */
		private static Bitmap decodeBitmap(byte[] bytes) {
			// Purgeable, input-shareable decoding lets the system reclaim the pixel memory when
			// low and decode again later.
			Bitmap bitmap = null;

			final BitmapFactory.Options o = new BitmapFactory.Options();

			// allow recycling on low memory
			o.inInputShareable = true;
			o.inPurgeable = true;

			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);

			return bitmap;
		}

		/**
		 * Download and load media content from image url.
		 * 
		 * @param urlstring
		 *            the image url
		 * @throws MediaException
		 *             if the image cannot be loaded
		 */
		final Bitmap downloadBitmap(final String urlstring)
				throws MediaException {
			// The whole response is buffered in 4 KB reads and then decoded. Each failure kind,
			// including OutOfMemoryError, maps to its own localized MediaException; bytes that do
			// not decode as an image return null without an error.
			InputStream inputStream = null;
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			try {
				final URL url = new URL(urlstring);
				inputStream = url.openStream();
				int buffersize = 4096;
				byte[] buffer = new byte[buffersize];
				int bytesread = 0;

				while ((bytesread = inputStream.read(buffer)) > 0) {
					// write data to output stream
					os.write(buffer, 0, bytesread);
				}

				// retrieve input and decode
				return decodeBitmap(os.toByteArray());
			} catch (MalformedURLException e) {
				throw new MediaException(
						PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_cannot_load_image_due_to_an_invalid_url));
			} catch (IOException e) {
				throw new MediaException(
						PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_cannot_load_image));
			} catch (OutOfMemoryError e) {
				throw new MediaException(
						PopupContainer
								.getLocalizedString(PopupContainer.PopupString.ags_cannot_load_image_due_to_low_memory));
			} finally {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Converts an AChartEngine chart to an image
		 */
		static Bitmap renderChart(org.achartengine.chart.a chart) {
			// create a blank bitmap for the chart
			Bitmap chartImage = Bitmap.createBitmap(512, 512,
					Bitmap.Config.ARGB_8888);
			// A 512 by 512 ARGB canvas and its full extent are passed to the chart; the bitmap is
			// then round-tripped through lossless PNG and decoded as purgeable, so the full-size
			// original can be recycled at once.
			Canvas canvas = new Canvas(chartImage);
			chart.a(canvas, 0, 0, 512, 512, new Paint());

			// convert the chart to a png
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] imageData = null;
			if (chartImage.compress(Bitmap.CompressFormat.PNG, 100, os)) {
				imageData = os.toByteArray();
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// decode the png
			Bitmap bitmap = decodeBitmap(imageData);
			chartImage.recycle();
			return bitmap;
		}

		/**
		 * Returns the dark and light color of a color ramp.
		 * 
		 * @param index
		 *            the ramp index
		 * @return An int array, where the first element is the dark color and
		 *         the second element is the light color of the ramp.
		 */
		private int[] getRampColors(int index) {

			// save the index passed. If it is beyond 15, then the colors
			// are reused.
			int i = index;
			// The index wraps modulo 15, half the palette length, so index 17 uses ramp 2 with
			// PALETTE_COLORS entries 4 and 5.
			if (index >= (PALETTE_COLORS.length / 2)) {
				index = index % (PALETTE_COLORS.length / 2);
			}
			String key = i + " " + index;

			int[] vals = new int[2];

			// Read the colors from resources
			Context context = getContext().getApplicationContext();
			Resources resources = context.getResources();
			String packageName = context.getPackageName();

			final int dcolor = resources.getIdentifier("color_ramp_" + index
					+ "_dark", "color", packageName);
			final int lcolor = resources.getIdentifier("color_ramp_" + index
					+ "_light", "color", packageName);

			// App resources named color_ramp_<n>_dark and color_ramp_<n>_light override the
			// built-in palette, but only when both exist.
			if (dcolor == 0 || lcolor == 0) {
				// fall back to the built-in palette
				vals[0] = Color.parseColor(PALETTE_COLORS[index * 2]);
				vals[1] = Color.parseColor(PALETTE_COLORS[(index * 2) + 1]);
			} else {
				vals[0] = resources.getColor(dcolor);
				vals[1] = resources.getColor(lcolor);
			}
			return vals;
		}

		/**
		 * Generates a line chart based on the line chart definition
		 */
		final org.achartengine.chart.f buildLineChart() {
			// Builds one series from the chart fields: x runs 1, 2, 3 and so on, and y is each
			// attribute rounded to one decimal half up, with missing values as 0.
			PopupChartMediaValue chartMedia = (PopupChartMediaValue) mediaInfo
					.getValue();

			final org.achartengine.chart.f chart;

			// set renderer for line chart
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			renderer.D();
			renderer.l();
			renderer.a(TEXT_SIZE);
			renderer.b(5.0f);
			renderer.e(backgroundColor);
			renderer.a(getChartMargins());

			// axis settings
			renderer.a(Paint.Align.RIGHT);
			renderer.b(Paint.Align.RIGHT);

			// text colors colors
			renderer.b(textColor);
			renderer.c(textColor);

			// Create renderers using pre-defined colors and symbols
			int[] ramps = { 0xFFFF0000 };
			PointStyle[] styles = { PointStyle.DIAMOND };
			for (int i = 0, r = ramps.length; i < r; i++) {
				org.achartengine.renderer.c r1 = new org.achartengine.renderer.c();
				r1.e();
				r1.b(ramps[i]);
				r1.a(styles[i]);
				renderer.a(r1);
			}

			// create chart definition
			org.achartengine.model.g dataset = new org.achartengine.model.g();
			org.achartengine.model.h chartData = new org.achartengine.model.h(
					title);
			final String[] fields = chartMedia.getFields();

			// save the x and y values
			double[] xV = new double[fields.length];
			double[] yV = new double[fields.length];

			for (int i = 0; i < fields.length; i++) {
				// set x-Value
				xV[i] = (i + 1);

				// set yValue
				final Object yValue = graphic
						.getAttributeValue(fields[i]);
				// BigDecimal rounding on the value's text, so 2.35 plots as 2.4 and 2.34 as 2.3.
				yV[i] = yValue == null ? 0 : (new BigDecimal(yValue.toString())
						.setScale(1, RoundingMode.HALF_UP).doubleValue());
			}

			// minimal and maximal values
			int tempLength = xV.length;
			double maxY = Double.MIN_VALUE;
			// minY starts at 0, so the lower value bound never rises above zero even when all
			// values are positive.
			double minY = 0;

			// add min and max values and add it to dataset
			for (int i = 0; i < tempLength; i++) {
				if (yV[i] > maxY) {
					maxY = yV[i];
				}

				if (yV[i] < minY) {
					minY = yV[i];
				}

				chartData.a(xV[i], yV[i]);
			}

			dataset.a(chartData);

			// add columns
			double index = 1;
			final String[] titles = chartMedia.getFields();
			for (String fName : titles) {
				final PopupFieldInfo info = popupInfo.getFieldInfo(fName);
				String label = (info.getLabel() == null) ? fName : info
						.getLabel();
				renderer.a(index, label);
				index++;
			}

			// min/max values
			renderer.a(0.5);
			renderer.b(xV.length + 0.5);
			renderer.c(minY);
			renderer.d(maxY + 1);

			renderer.N();

			renderer.d(xV.length + 1);

			// set to chart and return
			chart = new org.achartengine.chart.f(dataset, renderer);
			return chart;
		}

		/**
		 * Generates a pie chart based on the pie chart definition
		 * 
		 * @return A chart or null if the series does not contain a positive
		 *         value.
		 */
		final org.achartengine.chart.g buildPieChart()
				throws MediaException {
			PopupChartMediaValue chartValue = (PopupChartMediaValue) mediaInfo
					.getValue();
			final org.achartengine.chart.g pie;
			// One slice per chart field, colored by ramp position; values are parsed as doubles
			// and missing ones count as 0.
			int numFields = (chartValue.getFields() == null) ? 0 : chartValue
					.getFields().length;

			// set the renderer for the pie chart
			org.achartengine.renderer.a renderer = new org.achartengine.renderer.a();
			renderer.a(TEXT_SIZE);
			renderer.c(textColor);
			renderer.a(getChartMargins());
			renderer.l();
			for (int i = 0; i < numFields; i++) {
				int[] colors = getRampColors(i);
				final org.achartengine.renderer.b r1 = new org.achartengine.renderer.b();
				r1.b(colors[0]);
				r1.a(colors[1]);
				renderer.a(r1);
			}

			// create the chart definition
			org.achartengine.model.a dataset = new org.achartengine.model.a(
					title);

			// add series
			if (numFields > 0) {
				for (String fieldName : chartValue.getFields()) {
					final PopupFieldInfo info = popupInfo
							.getFieldInfo(fieldName);
					String label = (info.getLabel() == null) ? fieldName : info
							.getLabel();
					Object yValueObject = graphic
							.getAttributeValue(fieldName);
					double yValue = (yValueObject == null) ? 0 : Double.parseDouble(yValueObject.toString());

					// check for constraints
					if (yValue < 0) { // handle negatives
						// A negative value aborts the chart with a MediaException, which loadMedia
						// shows as an error.
						throw new MediaException("Invalid chart");
					}

					dataset.a(label, yValue);
				}
			}

			// make sure at least one value is positive
			boolean hasValidEntry = false;

			// check if any of the entries is positive
			for (int j = 0; j < dataset.c(); j++) {
				if (dataset.b(j) > 0) {
					hasValidEntry = true;
					break;
				}
			}

			if (!hasValidEntry) {
				return null;
			}

			// apply series renderer and return
			pie = new org.achartengine.chart.g(dataset, renderer);
			return pie;
		}

		/**
		 * Builds a bar chart, with horizontal renderer orientation if
		 * horizontal is true, else with vertical orientation.
		 * 
		 * @param horizontal
		 *            true for the horizontal orientation
		 */
		final BarChart buildBarChart(final boolean horizontal) {
			BarChart chart = null;

			final PopupChartMediaValue chartValue = (PopupChartMediaValue) mediaInfo
					.getValue();
			// Each field gets ramp colors by position and one category value, rounded to one
			// decimal half up with missing values as 0; loadMedia passes true for column charts
			// and false for bar charts.
			int numFields = (chartValue.getFields() == null) ? 0 : chartValue
					.getFields().length;

			// set up the renderer
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			for (int i = 0; i < numFields; i++) {
				int[] colors = getRampColors(i);
				final org.achartengine.renderer.b r1 = new org.achartengine.renderer.b();
				r1.b(colors[0]);
				r1.a(colors[1]);
				renderer.a(r1);
			}

			// style settings
			XYMultipleSeriesRenderer.Orientation o = (horizontal) ? XYMultipleSeriesRenderer.Orientation.HORIZONTAL
					: XYMultipleSeriesRenderer.Orientation.VERTICAL;
			renderer.a(o);
			renderer.a(TEXT_SIZE);
			renderer.b(textColor);
			renderer.c(textColor);
			renderer.e(backgroundColor);
			renderer.S();
			renderer.l();
			renderer.a(getChartMargins());

			// renderer for x
			renderer.e(0.2);
			renderer.a(Paint.Align.RIGHT);
			renderer.b(Paint.Align.RIGHT);

			// create the chart definition
			org.achartengine.model.g dataset = new org.achartengine.model.g();

			// series
			double minX = 0;
			double maxX = Double.MIN_VALUE;
			if (numFields > 0) {
				org.achartengine.model.a categorySeries = new org.achartengine.model.a(
						mediaInfo.getTitle());

				// set category series
				double catIndex = 1;
				for (String fieldName : chartValue.getFields()) {
					final PopupFieldInfo info = popupInfo
							.getFieldInfo(fieldName);
					String label = (info.getLabel() == null) ? fieldName : info
							.getLabel();
					final Object value = graphic
							.getAttributeValue(fieldName);
					double fieldValue = (value == null) ? 0 : new BigDecimal(
							value.toString()).setScale(1,
							RoundingMode.HALF_UP).doubleValue();

					renderer.a(catIndex++, label);
					categorySeries.a(fieldValue);
					maxX = fieldValue > maxX ? fieldValue : maxX;
					// minX starts at 0, so the tracked range always includes zero even when every
					// value is positive.
					minX = fieldValue < minX ? fieldValue : minX;
				}

				// add to dataset
				dataset.a(categorySeries.d());
			}

			renderer.a(0.5);
			renderer.c(minX);
			renderer.d(maxX);
			renderer.b(numFields + 0.5);

			renderer.N();

			renderer.d(numFields);

			chart = new BarChart(dataset, renderer, BarChart.Type.DEFAULT);
			return chart;
		}

		private int[] getChartMargins() {
			int[] margins = null;

			// Picks one of two margin arrays by comparing the screen height and width read in the
			// constructor.
			if (screenHeight > screenWidth) {
				margins = new int[] { 20, 10, 20, 10 };
			} else {
				margins = new int[] { 10, 20, 10, 20 };
			}

			return margins;
		}
	}

	/**
	 * Adapter used by the MediaGallery.
	 */
	final class MediaAdapter extends BaseAdapter {
		ArrayList<MediaItemView> items = new ArrayList<MediaItemView>();
		Context context;

		/**
		 * Builds every item view once, in media-info order, so getView can hand back the same
		 * instance for a position.
		 */
		public MediaAdapter(Context context, PopupMediaInfo[] mediaInfos,
				Graphic graphic) {
			this.context = context;
			for (PopupMediaInfo info : mediaInfos) {
				final MediaItemView itemView = new MediaItemView(this.context,
						info, graphic);
				itemView.setLayoutParams(new Gallery.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				items.add(itemView);
			}
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(final int position) {
			return new Integer(position);
		}

		@Override
		public final long getItemId(final int arg0) {
			return arg0;
		}

		@Override
		public final View getView(final int position,
				final View coverFlowImageView, final ViewGroup arg2) {

			// convertView is ignored; each call restyles the prebuilt item with the current
			// colors, so color changes reach items the gallery shows later.
			View v = items.get(position);
			applyBackgroundTo(v);
			applyTextColorTo(v);
			return v;
		}
	}

	private final class MediaException extends Exception {
		private static final long serialVersionUID = 1L;

		public MediaException(String info) {
			super(info);
		}
	}

	/**
	 * No-op TextWatcher, so subclasses override only afterTextChanged.
	 */
	class SimpleTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Spinner adapter whose labels start with a blank row ahead of the values, so an unset
	 * attribute shows empty. resetItems swaps in the plain values. Keys are set separately through
	 * setKeys, and range spinners never set them.
	 */
	private final class CodedValueAdapter extends BaseAdapter {
		String[] keys;
		String[] labels;
		private String[] values;
		PopupFieldInfo fieldInfo;
		private String[] colors;

		public final void setKeys(String[] keys) {
			this.keys = keys;
		}

		public CodedValueAdapter(String[] values, String[] borderColors) {
			colors = borderColors;
			setItems(values);
		}

		private void setItems(String[] items) {
			this.values = items;

			// Values "Low" and "High" give labels "", "Low", "High", so position 0 is the blank
			// row until resetItems runs.
			this.labels = new String[items.length + 1];
			for (int i = 0; i < items.length; i++) {
				this.labels[i + 1] = items[i];
			}
			// Add extra field
			this.labels[0] = "";
		}

		public final void resetItems() {
			// Comparing lengths tells whether the blank row is still present; only then are the
			// labels replaced and the spinner notified.
			if (this.labels.length != this.values.length) {
				this.labels = this.values;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public final int getCount() {
			return this.labels.length;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View arg1, ViewGroup arg2) {
			final TextView textView = new TextView(getContext());
			textView.setText(this.labels[position]);
			textView.setTextColor(textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setPadding(10, 12, 10, 13);
			textView.setBackgroundDrawable(new BorderedStateDrawable(colors[1],
					colors[1], colors[2], colors[1]));
			final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			textView.setLayoutParams(lp);

			return textView;
		}
	}

	/**
	 * Fills the bounds as a rounded rectangle in the fill color, then strokes the same outline;
	 * colors are "#AARRGGBB" strings parsed on every draw.
	 */
	private class BorderedRoundRectDrawable extends ShapeDrawable {

		String strokeColor;
		String fillColor;
		float cornerX;
		float cornerY;
		int strokeWidth;

		public BorderedRoundRectDrawable(String stroke, String fill, float cX,
				float cY, int width) {
			super();

			strokeColor = stroke;
			fillColor = fill;
			cornerX = cX;
			cornerY = cY;
			strokeWidth = width;
		}

		@Override
		public void draw(Canvas canvas) {
			final Paint p = new Paint();

			Rect bound = getBounds();
			RectF rect = new RectF(bound.left, bound.top, bound.right,
					bound.bottom);

			p.setAntiAlias(true);
			p.setColor(Color.parseColor(fillColor));
			p.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, cornerX, cornerY, p);

			p.setStrokeWidth(strokeWidth);
			p.setAntiAlias(true);
			p.setColor(Color.parseColor(strokeColor));
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, cornerX, cornerY, p);
		}
	}

	private final class ArrowDrawable extends BorderedRoundRectDrawable {
		public ArrowDrawable(final String stroke, final String fill,
				final float cX, final float cY, final int width) {
			// Passes fixed 7-pixel corners and a 2-pixel stroke to the base class.
			super(stroke, fill, 7f, 7f, 2);
		}

		/**
		 * Adds a downward triangle 14 pixels wide centred 30 pixels left of the right edge, at
		 * half the bounds' bottom, filled with textColor.
		 */
		@Override
		public final void draw(Canvas canvas) {
			Paint p = new Paint();

			Rect bound = getBounds();

			super.draw(canvas);

			Path path = new Path();
			float x = bound.right - 30;
			float y = bound.bottom / 2;
			float d = 7.0f;

			p.setStyle(Paint.Style.FILL);
			p.setColor(textColor);

			path.moveTo(x, y + d);
			path.lineTo(x - d, y - d);
			path.lineTo(x + d, y - d);
			path.lineTo(x, y + d);
			canvas.drawPath(path, p);
		}
	}

	/**
	 * State list that uses the second color pair when pressed or focused and the first pair
	 * otherwise. Entries match in the order added, so an unfocused window always shows the normal
	 * box, and each state appears as checked and unchecked, so the checked flag never changes the
	 * look.
	 */
	private final class ArrowStateDrawable extends StateListDrawable {
		public ArrowStateDrawable(final String strokeA, final String fillA,
				final String strokeB, final String fillB) {
			final BorderedRoundRectDrawable normal = new ArrowDrawable(strokeA,
					fillA, 7f, 7f, 2);
			final BorderedRoundRectDrawable press = new ArrowDrawable(strokeB,
					fillB, 7f, 7f, 2);

			// selected
			addState(new int[] { android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);
			addState(new int[] { -android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);

			// pressed

			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_pressed }, press);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_pressed }, press);
			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_focused }, press);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_focused }, press);

			// default
			addState(new int[] { android.R.attr.state_checked }, normal);
			addState(new int[] { -android.R.attr.state_checked }, normal);
		}
	}

	/**
	 * Same state rules as ArrowStateDrawable, with plain rounded boxes and no arrow.
	 */
	private final class BorderedStateDrawable extends StateListDrawable {
		public BorderedStateDrawable(final String strokeA, final String fillA,
				final String strokeB, final String fillB) {
			final BorderedRoundRectDrawable normal = new BorderedRoundRectDrawable(
					strokeA, fillA, 7f, 7f, 2);
			final BorderedRoundRectDrawable press = new BorderedRoundRectDrawable(
					strokeB, fillB, 7f, 7f, 2);

			// selected
			addState(new int[] { android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);
			addState(new int[] { -android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);

			// pressed

			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_pressed }, press);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_pressed }, press);
			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_focused }, press);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_focused }, press);

			// default
			addState(new int[] { android.R.attr.state_checked }, normal);
			addState(new int[] { -android.R.attr.state_checked }, normal);
		}
	}

	/**
	 * Draws a downward triangle centred in the bounds, filled and then stroked 1 pixel wide; the
	 * width argument is not used.
	 */
	private final class TriangleDrawable extends ShapeDrawable {

		int strokeColor;
		int fillColor;
		int strokeWidth;

		TriangleDrawable(int stroke, int fill, int width) {
			super();

			strokeColor = (stroke);
			fillColor = (fill);
			strokeWidth = 1;
		}

		@Override
		public final void draw(Canvas canvas) {
			final Paint p = new Paint();
			p.setAntiAlias(true);
			final Rect bound = getBounds();
			// Half-width is y / 2.5 with y half the height, so a 75-pixel-high label gives y 37
			// after integer division and a half-width of 14.8.
			final float x = bound.right / 2;
			final float y = bound.bottom / 2;
			final float d = y / 2.5f;
			final Path tri = new Path();
			tri.moveTo(x, y + d);
			tri.lineTo(x - d, y - d);
			tri.lineTo(x + d, y - d);
			tri.lineTo(x, y + d);

			p.setStyle(Paint.Style.FILL);
			p.setColor(fillColor);
			canvas.drawPath(tri, p);

			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(strokeWidth);
			p.setColor(strokeColor);
			canvas.drawPath(tri, p);
		}
	}

	/**
	 * Same state rules as the other state lists, using the second colors when pressed or focused.
	 */
	private final class TriangleStateDrawable extends StateListDrawable {
		TriangleStateDrawable(int strokeA, int fillA, int strokeB, int fillB) {
			final TriangleDrawable normal = new TriangleDrawable(strokeA,
					fillA, 1);
			final TriangleDrawable check = new TriangleDrawable(strokeB, fillB,
					1);

			// selected
			addState(new int[] { android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);
			addState(new int[] { -android.R.attr.state_checked,
					-android.R.attr.state_window_focused }, normal);

			// pressed
			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_pressed }, check);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_pressed }, check);

			addState(new int[] { android.R.attr.state_checked,
					android.R.attr.state_focused }, check);
			addState(new int[] { -android.R.attr.state_checked,
					android.R.attr.state_focused }, check);

			// default
			addState(new int[] { android.R.attr.state_checked }, normal);
			addState(new int[] { -android.R.attr.state_checked }, normal);
		}
	}

	/**
	 * Queries the layer's attachment list off the UI thread and hands the result to
	 * applyAttachments on the UI thread.
	 */
	private final class AttachmentLoaderTask extends AsyncTask<Integer, Void, List<AttachmentInfo>> {

		@Override
		protected final List<AttachmentInfo> doInBackground(Integer... params) {
			return fetchAttachments(params);
		}

		private List<AttachmentInfo> fetchAttachments(final Integer... params) {

			List<AttachmentInfo> attachments = null;

			// Exactly one object id is expected; any other count returns null.
			if (params.length != 1) {
				return attachments;
			}

			int oid = params[0];

			attachments = new ArrayList<AttachmentInfo>(0);
			AttachmentParameters ap = new AttachmentParameters();
			ap.setObjectId(oid);

			String layerUrl = PopupInfoUtil.getLayer(popupInfo).getUrl();
			// Without a layer URL the result is null, which applyAttachments ignores apart from
			// hiding the progress bar.
			if (layerUrl == null || "".equals(layerUrl)) {
				return attachments = null;
			}

			ap.setUrl(layerUrl);

			AttachmentInfo[] infos = (new QueryAttachmentsTask(ap)).call();
			if (infos != null) {
				attachments.addAll(Arrays.asList(infos));
			}

			return attachments;
		}

		@Override
		protected final void onPostExecute(List<AttachmentInfo> result) {
			applyAttachments(result);
		}

		/**
		 * A null result hides the progress bar but keeps the current lists.
		 */
		private void applyAttachments(final List<AttachmentInfo> newAttachments) {
			// get the list and update the adapter
			if (attachmentsProgress != null)
				attachmentsProgress.setVisibility(GONE);

			if (newAttachments != null && attachments != null) {
				// Both lists are refilled in place, since the adapter holds the attachments list
				// object itself.
				attachments.clear();
				// add new ones (if any)
				attachments.addAll(newAttachments);
				allAttachments.clear();
				allAttachments.addAll(newAttachments);
				updateAttachmentCount();

				// load previews
				if (attachments.size() > 0 && attachmentAdapter != null && attachmentGallery != null) {
					// Statuses are synced from disk so files already on disk show as downloaded;
					// the gallery is shown only when the list is not empty.
					attachmentAdapter.syncDownloadStatuses();
					attachmentAdapter.notifyDataSetChanged();
					attachmentGallery.setVisibility(VISIBLE);
				}
			}
		}
	}

}
