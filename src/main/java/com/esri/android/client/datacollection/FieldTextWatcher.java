package com.esri.android.client.datacollection;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.esri.core.map.Field;

/**
 * Text watcher for fields that updates {@link AttributeItem#value} changes
 */
final class FieldTextWatcher implements TextWatcher {

	/**
	 * Attribute adapter
	 */
	private FeatureAttributeAdapter adapter;
	
	/**
	 * Position in {@link FeatureAttributeAdapter#getView}
	 */
	private int position;

	/**
	 * Code deciding whether the character count is shown; the count is only
	 * updated when this is 60.
	 */
	private int maxLength;
	
	/**
	 * View to render character count
	 */
	private TextView counterView;

	/**
	 * Label text shown before the character count
	 */
	private String[] labels;
	
	/**
	 * Maximum length shown in the character count
	 */
	private int[] maxLengths;

	/**
	 * Constructor.
	 * 
	 * @param adapter {@link #adapter}
	 * @param position {@link #position}
	 * @param maxLength {@link #maxLength}
	 * @param counterView {@link #counterView}
	 * @param labels {@link #labels}
	 * @param maxLengths {@link #maxLengths}
	 */
	FieldTextWatcher(final FeatureAttributeAdapter adapter, final int position, final int maxLength, final TextView counterView, final String[] labels, final int[] maxLengths) {
		this.adapter = adapter;
		this.position = position;
		this.maxLength = maxLength;
		this.counterView = counterView;
		this.labels = labels;
		this.maxLengths = maxLengths;
	}

	/**
	 * Do nothing
	 */
	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		
	}

	/**
	 * Do nothing
	 */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {

	}

	/**
	 * Stores the entered text in the {@link AttributeItem} with the data type
	 * of the field and refreshes the attribute dialog.
	 */
	@Override
	public final void afterTextChanged(final Editable s) {
		EditController controller = this.adapter.controller;
		Field field = null;
		
		// get attribute value from source `List` based on listview
		// position
		AttributeItem attributeItem = (AttributeItem) this.adapter.getItem(this.position);

		// store attribute in associated list item with correct data type
		// used in field validation and used to modify object attributes
		switch (field.getFieldType()) {
		case 10:
		case 20:
			if (s.length() == 0) {
				attributeItem.value = null;
			} else {
				try {
					attributeItem.value = Integer.valueOf(s.toString());
				} catch (final NumberFormatException exception) {
					// if a negative sign is present, set an invalid minimum
					// value indicating this is an invalid field
					if (s.toString().startsWith("-")) {
						attributeItem.value = Integer.MIN_VALUE;
					} else {
						// if no negative sign, set max value indicating field
						// is invalid
						attributeItem.value = Integer.MAX_VALUE;
					}
				}
			}
			break;
		case 30:
		case 40:
			try {
				attributeItem.value = (s.length() == 0 ? null : Double.valueOf(s
						.toString()));
			} catch (final NumberFormatException exception) {
				// mark the field invalid, as in the integer branch
				if (s.toString().startsWith("-")) {
					attributeItem.value = -Double.MAX_VALUE;
				} else {
					attributeItem.value = Double.MAX_VALUE;
				}
			}
			break;
		default:
			attributeItem.value = s.toString();
			break;
		}

		// indicate the attribute item has been changed
		attributeItem.changed = true;
		this.adapter.controller.updateAttributeDialog();

		// update character count view if the hardware keyboard is not hidden
		// and the code is 60
		if (this.adapter.context.getResources().getConfiguration().hardKeyboardHidden != Configuration.KEYBOARDHIDDEN_YES
				&& maxLength == 60) {
			counterView.setText(labels[0] + " (" + s.length() + "/" + maxLengths[0] + ")");
		}
	}

}
