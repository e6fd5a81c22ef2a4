package com.esri.android.client.datacollection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.esri.android.client.R;
import com.esri.android.client.MapUtils;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Field;
import com.esri.core.map.RangeDomain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for use by {@link FeatureAttributesDialog}, for editing feature attributes.
 * 
 */
public final class FeatureAttributeAdapter extends BaseAdapter {

  /**
   * Position in the list of the last focused field.
   */
  protected int focusPosition;

  /**
   * Position in the list of the selected field.
   */
  protected int selectionIndex;

  /**
   * Parent of this FeatureAttributeAdapter, which provides the feature
   */
  EditController controller;

  /**
   * Application context
   */
  Context context;

  /**
   * Inflater used to inflate the views
   */
  private LayoutInflater inflater;

  /**
   * Feature attributes, if any
   */
  private ArrayList items;

  /**
   * Whether the feature may be edited
   */
  private boolean editable;

  /**
   * Maximum value for a numeric range domain
   */
  private double rangeMax;

  /**
   * Minimum value for a numeric range domain
   */
  private double rangeMin;

  /**
   * Whether the location row is shown.
   */
  private boolean locationCollectionEnabled;

  /**
   * Current {@link EditMode} applied to this adapter
   */
  EditMode mode;

  protected Long objectId;

  /**
   * Gallery adapter for the attachment list.
   */
  AttachmentGalleryAdapter attachmentAdapter;

  /**
   * Creates an adapter for use by an {@link FeatureAttributesDialog}.
   * 
   * @param items - editable attributes, if any
   * @param controller {@link EditController} to which this adapter relates
   */
  public FeatureAttributeAdapter(ArrayList items, EditController controller) {

    // The controller's activity is used as the context and is later cast to Activity for
    // inflating, starting viewers and runOnUiThread, so it must be an Activity.
    this.controller = controller;
    this.items = items;
    this.context = controller.activity;

  }

  /**
   * Loads a bitmap into memory using a sample size based on its larger dimension.
   */
  static Bitmap decodeSampledBitmap(File imageFile) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass fills only outWidth and outHeight, without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imageFile.getPath(), options);

    Bitmap bitmap = null;

    // A dimension of -1 means the file could not be decoded; null is returned.
    if (options.outWidth != -1 && options.outHeight != -1) {

      int reqSize;
      if (options.outHeight > options.outWidth) {

        reqSize = options.outHeight;

      } else {

        reqSize = options.outWidth;
      }

      // Calculate inSampleSize
      options.inSampleSize = reqSize / 100;

      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;
      options.inPurgeable = true;
      bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);

    }

    return bitmap;
  }

  /**
   * Creates a UI for a coded value domain.
   */
  private View createDomainView(Domain domain, AttributeItem item) {

    final View domainView;

    // REVIEW shows the coded key as read-only text; the other modes get an editable spinner.
    if (mode == EditMode.REVIEW) {

      domainView = getInflater().inflate(R.layout.featureattribute_readonly,
          null);
      if (item.value != null) {
        final String displayValue = (String) MapUtils.findCodedValueKey(null,
            item.value);
        ((EditText) domainView).setText(displayValue);
      }

    } else {

      final CodedValueDomain codedValueDomain = (CodedValueDomain) domain;
      codedValueDomain.getDomainName();

      final Map<String, String> codedValues = codedValueDomain.getCodedValues();

      // Spinner rows are the coded value keys, in the map's iteration order.
      final ArrayAdapter adapter = new ArrayAdapter(context,
          R.layout.bingresult);

      // add the possible values to the adapter
      for (Map.Entry entry : codedValues.entrySet()) {
        final String msg = "coded: " + entry.getKey() + ", " + entry.getValue();
        adapter.add(entry.getKey());
      }

      // create the view and notify the adapter to
      // display the spinner items
      domainView = getInflater().inflate(R.layout.featureattribute_domain,
          null);
      final Spinner spinner = (Spinner) domainView
          .findViewById(R.id.featureAttributeDomain);
      adapter.notifyDataSetChanged();
      spinner.setAdapter(adapter);

      final Set<String> set = ((CodedValueDomain) domain)
          .getCodedValues().keySet();

      if (item.value != null) {

        // set the current domain value if one exists
        final String displayValue = (String) MapUtils.findCodedValueKey(null,
            item.value);

        // Selects the row at the same position as displayValue in the key set; with no match the
        // spinner stays on its first row.
        int index = 0;
        for (String s : set) {
          if (displayValue.equals(s)) {
            spinner.setSelection(index);
            break;
          }
          index++;
        }
      }

      // Attached after the initial selection is set.
      spinner.setOnItemSelectedListener(new CodedValueSelectListener(this,
          item));
    }
    return domainView;
  }

  /**
   * Opens the file at the path the controller resolves for the given URI.
   */
  static void openUri(FeatureAttributeAdapter adapter, Uri uri, String format) {
    adapter.openFile(new File(adapter.controller.getFilePath(uri)), format);
  }

  /**
   * Writes an attachment stream into the attachments directory, unless the file already exists.
   */
  static void saveAttachment(FeatureAttributeAdapter adapter, AttachmentInfo info,
      InputStream stream, int index) throws IOException {

    String directory = MapUtils.getAppDirectory(adapter.context, "attachments");
    // File name is layer name, object id, index and attachment name joined by "_", for example
    // "Parcels_12_0_photo.jpg" appended to the directory string.
    String path = directory
        + adapter.controller.getFeatureLayer().getName() + "_"
        + adapter.controller.getObjectId() + "_" + index + "_" + info.getName();
    File file = new File(path);

    // Names containing ".." or separators that resolve outside the directory throw IOException
    // before anything is written.
    if (!isInsideDirectory(file, new File(directory))) {
      throw new IOException("Attachment path is outside the attachments directory: "
          + info.getName());
    }

    String msg = "output size: " + file.length() + "attachment size: "
        + info.getSize();

    // An existing file is kept rather than overwritten; the index keeps equal attachment names for
    // one feature apart.
    if (!file.exists()) {
      writeStreamToFile(file, stream);
    }
  }

  /**
   * Returns whether the given file resolves to a location inside the given directory.
   */
  private static boolean isInsideDirectory(File file, File directory)
      throws IOException {
    // The trailing separator stops a sibling such as "attachments2" from passing the prefix test
    // for "attachments".
    String base = directory.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Opens the given file in an external viewer.
   */
  static void openAttachment(FeatureAttributeAdapter adapter, File file,
      String format) {
    adapter.openFile(file, format);
  }

  /***
   * Writes the data read from stream into the given local file.
   * 
   * @param file - The file.
   * @param stream - The stream.
   * @throws IOException
   */
  private static void writeStreamToFile(File file, InputStream stream)
      throws IOException {

    FileOutputStream fos = null;
    try {

      String msg = "writing " + file;

      fos = new FileOutputStream(file);

      int read = 0;
      byte[] bytes = new byte[1024];

      // Copies in 1024-byte chunks until read returns -1.
      while ((read = stream.read(bytes)) != -1) {
        fos.write(bytes, 0, read);
      }

      // clean up
      fos.close();
      stream.close();

    } catch (IOException ex) {

      // Read or write errors close both streams, remove the partial file and are rethrown.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException closeEx) {
          // the read or write error is the one rethrown
        }
      }
      file.delete();
      stream.close();

      String msg = ex.getMessage();
      throw ex;
    }
  }

  /**
   * Opens the given file in an external viewer for the given MIME type.
   */
  private void openFile(File file, String format) {

    final Uri uri = Uri.fromFile(file);

    final Intent theIntent = new Intent();

    theIntent.setAction(Intent.ACTION_VIEW);
    theIntent.setDataAndType(uri, format);
    theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // If no installed app handles the MIME type, a short toast names the file instead of the
    // exception propagating.
    try {

      ((Activity) context).startActivity(theIntent);

    } catch (ActivityNotFoundException ex) {

      String msg = context.getString(R.string.no_application_available) + " "
          + uri.getLastPathSegment();

      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Returns the parent Activity's LayoutInflater.
   */
  final LayoutInflater getInflater() {

    // Created once and cached; requires the context to be an Activity.
    if (inflater == null) {
      inflater = ((Activity) context).getLayoutInflater();
    }

    return inflater;
  }

  public AttachmentGalleryAdapter getAttachmentAdapter() {
    return attachmentAdapter;
  }

  public void setMode(EditMode mode) {
    this.mode = mode;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public double getRangeMin() {
    return rangeMin;
  }

  public double getRangeMax() {
    return rangeMax;
  }

  public Long getObjectId() {
    return objectId;
  }

  public int getSelectionIndex() {
    return selectionIndex;
  }

  public void enableLocationCollection() {
    this.locationCollectionEnabled = true;
  }

  public EditMode getMode() {
    return mode;
  }

  @Override
  public int getCount() {
    // Two fixed rows come before the attributes: position 0 is location, position 1 is
    // attachments. With 3 attributes the count is 5, and position 4 maps to items.get(2).
    return items.size() + 2;
  }

  @Override
  public Object getItem(int i) {

    // The two fixed rows have no AttributeItem.
    if (i < 2) {
      return null;
    }

    return items.get(i - 2);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    final LayoutInflater vi = getInflater();
    // A new row is inflated on every call and convertView is ignored, so each row's listeners and
    // child adapters are rebuilt each time.
    ViewGroup rowView = (ViewGroup) vi.inflate(R.layout.featureattributeview,
        null);
    final TextView fieldName = (TextView) rowView
        .findViewById(R.id.featureAttributeName);
    final ViewGroup fieldValueView = (ViewGroup) rowView
        .findViewById(R.id.featureAttributeValue);

    // get the item for this row
    final AttributeItem item = (AttributeItem) getItem(position);

    // hold the field type; the first two rows use 70 (location) and 90 (attachments)
    int fieldOrder = 0;
    // hold the display value of the item
    Object value = null;

    String label = "";
    // alias and length are one-element arrays so FieldTextWatcher receives the same holders this
    // method fills in.
    final String[] alias = new String[] { label };
    Field field = null;
    Domain domain = null;
    final int[] length = new int[1];

    if (position == 0) {

      // first row: location
      fieldOrder = 70;

    } else if (position == 1) {

      // second row: attachments
      fieldOrder = 90;

    } else {

      // for a real field, get the alias, field type, domain and length
      field = (Field) null;
      alias[0] = field.getAlias();
      fieldOrder = field.getFieldType();
      domain = field.getDomain();
      length[0] = field.getLength();
      value = item.value;

    }

    label = "field --> " + alias[0] + ": " + fieldOrder;
    fieldName.setText(alias[0]);

    final View valueField;

    // Field type codes not handled below fall to default, which uses the string editor.
    switch (fieldOrder) {

      case 10:

        if (domain != null) {

          // an integer field with domain, may be
          // coded or range, create the coded value UI
          // here. If coded, need populate the spinner
          if (domain instanceof CodedValueDomain) {

            valueField = createDomainView(domain, item);

          } else if (domain instanceof RangeDomain) {

            // integer with domain range, create the normal int UI
            if (mode == EditMode.REVIEW) {
              valueField = vi.inflate(R.layout.featureattribute_readonly, null);
            } else {
              final RangeDomain rangeDomain = (RangeDomain) domain;
              // Overwritten by every range row rendered, so these bounds are those of the last
              // range row bound.
              rangeMin = rangeDomain.getMinValue();
              rangeMax = rangeDomain.getMaxValue();
              label = alias[0] + " has domain range";
              valueField = vi.inflate(R.layout.featureattribute_range, null);
              ((EditText) valueField).setOnFocusChangeListener(new ShowDialogFocusListener(
                  this, position));
            }

            // set text to the value if any
            if (value != null) {
              ((EditText) valueField).setText(value.toString());
            }

          } else {
            valueField = null;
          }

        } else {

          // no domain
          if (mode == EditMode.REVIEW) {
            valueField = vi.inflate(R.layout.featureattribute_readonly, null);
          } else {
            // need the int type
            valueField = vi.inflate(R.layout.featureattribute_integer, null);
          }

          // set text to the value if any
          if (value != null) {
            ((EditText) valueField).setText(value.toString());
          }

        }

        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        break;

      case 20:

        if (domain != null) {

          valueField = createDomainView(domain, item);

        } else {

          if (mode == EditMode.REVIEW) {
            valueField = vi.inflate(R.layout.featureattribute_readonly, null);
          } else {
            valueField = vi.inflate(R.layout.featureattribute_integer, null);
          }

          // set its text to the value if any
          if (value != null) {
            ((EditText) valueField).setText(value.toString());
          }

        }

        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        break;

      case 30:

        if (mode == EditMode.REVIEW) {
          valueField = vi.inflate(R.layout.featureattribute_readonly, null);
        } else {
          // need the float type
          valueField = vi.inflate(R.layout.featureattribute_decimal, null);
        }
        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // set text to the value if any
        if (value != null) {
          // toPlainString avoids exponent notation: a Double of 1.0E7 displays as "10000000". The
          // value must be a Double, or the cast throws.
          BigDecimal bd = new BigDecimal((Double) value);
          ((EditText) valueField).setText(bd.toPlainString());
        }
        break;

      case 40:

        if (mode == EditMode.REVIEW) {
          valueField = vi.inflate(R.layout.featureattribute_readonly, null);
        } else {
          // need the double type
          valueField = vi.inflate(R.layout.featureattribute_decimal, null);
        }
        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // set text to the value if any
        if (value != null) {
          ((EditText) valueField).setText(value.toString());
        }
        break;

      case 50:

        valueField = vi.inflate(R.layout.featureattribute_datetime, null);
        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button button = (Button) valueField
            .findViewById(R.id.featureAttributeDateTime);
        button.setOnClickListener(new ShowDialogClickListener(this, position,
            item));

        // default is the current time if none is set
        if (value == null) {
          value = Calendar.getInstance().getTimeInMillis();
        }

        // The value must be a Long of epoch milliseconds.
        final Date date = new Date((Long) value);
        button.setText(date.toLocaleString());

        break;

      case 60:

        // if domain, coded or range
        if (domain != null) {

          valueField = createDomainView(domain, item);

        } else {

          // set its text to the value if any
          final String valueString = value == null ? "" : value.toString();

          // default is string type
          if (mode == EditMode.REVIEW) {
            valueField = vi.inflate(R.layout.featureattribute_readonly, null);
          } else if (length[0] <= 50) {
            valueField = vi.inflate(R.layout.featureattribute_string, null);
          } else {
            valueField = vi.inflate(R.layout.featureattribute_longstring, null);
          }

          ((EditText) valueField).setText(valueString);

        }

        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        break;

      case 70:

        // The row stays empty unless enableLocationCollection was called.
        if (locationCollectionEnabled) {

          valueField = vi.inflate(R.layout.featureattribute_location, null);
          Button butt = (Button) valueField
              .findViewById(R.id.collectLocation);

          butt.setOnClickListener(new CollectLocationListener(this));

          // NEW shows the collect label and the other modes the edit label; REVIEW hides the
          // button.
          if (mode == EditMode.NEW) {
            butt.setText(R.string.collect_location);
          } else {
            butt.setText(R.string.edit_location);
          }

          if (mode == EditMode.REVIEW) {
            butt.setVisibility(View.GONE);
          } else {
            butt.setVisibility(View.VISIBLE);
          }

          // Location and attachment views are added to the row itself, not to the value container.
          rowView.addView(valueField);

        } else {

          valueField = null;
        }

        break;

      case 90:

        final ArcGISFeatureLayer features = controller.getFeatureLayer();

        boolean hasAttachments = controller.getFeatureLayer()
            .hasAttachments();

        if (hasAttachments) {

          valueField = vi.inflate(R.layout.featureattribute_attachment, null);
          rowView.addView(valueField);
          final View progressView = valueField
              .findViewById(R.id.progressbar);
          final Gallery attachmentGallery = (Gallery) valueField
              .findViewById(R.id.featureAttributeAttachment);
          final ToggleButton toggleButton = (ToggleButton) valueField
              .findViewById(R.id.attachmentButton);

          // creates the gallery adapter
          attachmentAdapter = new AttachmentGalleryAdapter(this, context);

          // do not query attachments for a new or unsaved feature
          if (mode != EditMode.NEW && mode != EditMode.EDIT_NEW) {
            progressView.setVisibility(View.VISIBLE);
            // query the attachments
            features.queryAttachmentInfos(controller.getObjectId(),
                new AttachmentQueryCallback(this, toggleButton, progressView));
          }

          // set toggle listener
          toggleButton
              .setOnCheckedChangeListener(new AttachmentToggleListener(
                  this, attachmentGallery, toggleButton));
          attachmentGallery
              .setOnItemClickListener(new AttachmentItemClickListener(
                  this, attachmentGallery));

        } else {
          // Without attachments the row is hidden and returned early, skipping the EditText wiring
          // below.
          fieldName.setVisibility(View.GONE);
          rowView.setVisibility(View.GONE);
          return rowView;
        }

        break;

      default:

        if (mode == EditMode.REVIEW) {
          valueField = vi.inflate(R.layout.featureattribute_readonly, null);
        } else {
          valueField = vi.inflate(R.layout.featureattribute_string, null);
        }

        // set its text to the value if any
        final String valueString = value == null ? "" : value.toString();

        fieldValueView.addView(valueField, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        ((EditText) valueField).setText(valueString);
        break;

    }

    // get the listener for real field
    if (valueField instanceof EditText) {

      EditText editText = (EditText) valueField;

      // limit the value length to the field length
      if (length[0] > 0) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(
            length[0]);
        editText.setFilters(FilterArray);
      }

      // Keeps a focus listener already set, such as a range row's ShowDialogFocusListener, rather
      // than replacing it.
      if (editText.getOnFocusChangeListener() == null) {

        editText.setOnFocusChangeListener(new FocusPositionListener(this,
            position));

      }

      editText.addTextChangedListener(new FieldTextWatcher(this, position,
          fieldOrder, fieldName, alias, length));

      // Restores focus to the last focused row, since getView rebuilds every row.
      if (position == this.focusPosition) {
        editText.requestFocus();
      }

    }

    // if this feature is not edit-able
    if (valueField != null) {
      // Applies setEditable to the value view itself; rows without one are skipped.
      valueField.setEnabled(editable);
    }

    return rowView;
  }

  /**
   * Returns the full path to the attachments directory.
   * 
   * @return the attachment directory
   */
  final String getAttachmentsDirectory() {
    return MapUtils.getAppDirectory(context, "attachments");
  }
}
