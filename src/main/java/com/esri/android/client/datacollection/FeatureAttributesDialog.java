package com.esri.android.client.datacollection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.esri.android.client.MapViewActivity;
import com.esri.android.client.R;

/**
 * Full-screen dialog showing a feature's attribute list, with an action bar whose buttons change
 * with the EditMode passed to applyMode.
 */
public final class FeatureAttributesDialog extends Dialog {

  private FeatureAttributeAdapter adapter;
  private Context context;
  private Button deleteButton;
  private ProgressBar progressBar;
  private Button acceptButton;
  private Button startEditButton;
  private View.OnClickListener startEditListener;
  private Button titleButton;
  private View.OnClickListener titleListener;
  private ListView attributeList;
  private View.OnClickListener deleteListener;
  private View.OnClickListener acceptListener;
  private boolean modified;
  private View locationView;

  public FeatureAttributesDialog(Context context,
      FeatureAttributeAdapter adapter) {
    // The platform's full Theme makes the dialog cover the screen rather than float over the map.
    super(context, android.R.style.Theme);
    this.context = context;
    this.adapter = adapter;
  }

  /**
   * Refreshes the adapter.
   */
  public void refreshAdapter() {
    adapter.notifyDataSetChanged();
  }

  /**
   * Sets the click listener for the accept button.
   */
  public void setAcceptListener(View.OnClickListener acceptListener) {
    // The listener setters only store the listener; onCreate binds it to its button, so they take
    // effect only when called before the dialog is first created.
    this.acceptListener = acceptListener;
  }

  /**
   * Sets the current edit mode, which may add or remove buttons and allow or prevent attribute
   * editing.
   */
  public void applyMode(EditMode mode) {
    // Touches buttons that exist only after onCreate, so call it once the dialog has been shown.
    adapter.setMode(mode);
    if (mode == EditMode.NEW) {
      acceptButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      startEditButton.setVisibility(View.GONE);
      modified = false;
    } else if (mode == EditMode.EDIT_NEW) {
      // EDIT_NEW leaves deleteButton as the previous mode set it.
      acceptButton.setVisibility(View.VISIBLE);
      startEditButton.setVisibility(View.GONE);
      // do not set modified=false here
    } else if (mode == EditMode.REVIEW) {
      acceptButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      startEditButton.setVisibility(View.VISIBLE);
      modified = false;
    } else if (mode == EditMode.EDIT_EXISTING) {
      acceptButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.VISIBLE);
      startEditButton.setVisibility(View.GONE);
      modified = false;
    }
  }

  /**
   * Sets the title text at the top of the interface.
   */
  public void setTitleText(String text) {
    titleButton.setText(text);
  }

  /**
   * Refreshes the attachment list
   */
  public void refreshAttachmentList() {
    adapter.getAttachmentAdapter().notifyDataSetChanged();
  }

  /**
   * Sets the click listener for the delete button.
   */
  public void setDeleteListener(View.OnClickListener onClickListener) {
    deleteListener = onClickListener;
  }

  /**
   * Sets the click listener for the start editing button.
   */
  public void setStartEditListener(View.OnClickListener onClickListener) {
    startEditListener = onClickListener;
  }

  /**
   * Sets the click listener for the title button.
   */
  public void setTitleListener(View.OnClickListener editFeatureLocationListener) {
    titleListener = editFeatureLocationListener;
  }

  /**
   * Marks the dialog as modified and, when editing an existing feature, shows the accept button.
   */
  public void markModified() {
    // Only EDIT_EXISTING reveals accept here; EDIT_NEW already shows it in applyMode, and the
    // other modes keep it hidden.
    if (adapter.getMode() == EditMode.EDIT_EXISTING) {
      acceptButton.setVisibility(View.VISIBLE);
    }
    modified = true;
  }

  /**
   * Returns whether an edit has been made in this dialog.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * Returns the attribute adapter.
   */
  public BaseAdapter getAdapter() {
    return adapter;
  }

  @Override
  public void onBackPressed() {

    // The context must be a MapViewActivity, or these casts throw ClassCastException. With the
    // collect tools bar visible, back closes the dialog directly.
    if (((MapViewActivity) context).findViewById(R.id.mapview_collecttoolsbar)
        .getVisibility() == View.VISIBLE) {

      super.onBackPressed();

    } else {

      // With unsaved changes the dialog stays open and the activity's dialog 10 is shown instead.
      if (modified) {

        ((MapViewActivity) context).showDialog(10);

      } else {

        progressBar.setVisibility(View.GONE);

        // if there are no changes, clear the measure tool
        ((MapViewActivity) context).setMeasureChecked(false);

        super.onBackPressed();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater mInflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = mInflater.inflate(R.layout.featureattributes, null);
    this.locationView = view.findViewById(R.id.foundLocationContent);
    this.locationView.setVisibility(View.GONE);

    // Must come before setContentView; requesting a window feature after content is set throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));

    setTitle(R.string.edit_collect);

    View actionbar = view.findViewById(R.id.featureattributes_actionbar);
    progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

    acceptButton = (Button) actionbar
        .findViewById(R.id.attributes_acceptButton);
    // Listener fields are still null unless their setters ran first, leaving the button with no
    // click handler.
    acceptButton.setOnClickListener(acceptListener);
    // INVISIBLE keeps the button's space until applyMode sets it to VISIBLE or GONE.
    acceptButton.setVisibility(View.INVISIBLE);

    deleteButton = (Button) actionbar
        .findViewById(R.id.attributes_deleteButton);
    deleteButton.setOnClickListener(deleteListener);

    startEditButton = (Button) actionbar
        .findViewById(R.id.attributes_startEditButton);
    startEditButton.setOnClickListener(startEditListener);

    titleButton = (Button) actionbar
        .findViewById(R.id.attributes_title_button);
    titleButton.setOnClickListener(titleListener);

    attributeList = (ListView) view
        .findViewById(R.id.featureAttributes_ListView);
    // Lets the EditText views inside rows take focus, which typing into attribute values needs.
    attributeList.setItemsCanFocus(true);
    attributeList.setAdapter(adapter);
  }
}
