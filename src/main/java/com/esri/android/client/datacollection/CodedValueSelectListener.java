package com.esri.android.client.datacollection;

import android.view.View;
import android.widget.AdapterView;

import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Field;

import java.util.Map;

/**
 * Listener for changes in coded value Spinner choices.
 */
final class CodedValueSelectListener implements
		AdapterView.OnItemSelectedListener {

	/**
	 * {@link FeatureAttributeAdapter} that contains controller to which
	 * selected coded value will be set
	 */
	private FeatureAttributeAdapter adapter;

	/**
	 * {@link AttributeItem} associated with spinner for coded value domain
	 */
	private AttributeItem value;
	
	/**
	 * If {@link #onItemSelected} should ignore initial event
	 */
	private boolean skipInitial;

	/**
	 * Constructor.
	 * 
	 * @param adapter {@link #adapter}
	 * @param value {@link #value}
	 */
	CodedValueSelectListener(final FeatureAttributeAdapter adapter, final AttributeItem value) {
		this.adapter = adapter;
		this.value = value;
		this.skipInitial = true;
	}

	/**
	 * Stores the selected choice in the {@link AttributeItem} with the data
	 * type of the field and refreshes the attribute dialog.
	 *
	 * @param parent parent adapter view
	 * @param v view
	 * @param position position
	 * @param id id
	 */
	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View v,
			final int position, final long id) {
		if (this.skipInitial) {
			this.skipInitial = false;
		} else {
			String choice = (String) parent.getAdapter().getItem(position);
			EditController controller = (this.adapter.controller);

			AttributeItem listAttributeItem = this.value;
			Field field = null;

			// check if field has a domain
			final Domain domain = field.getDomain();
			if (domain != null && domain instanceof CodedValueDomain) {
				// domain exists, so get the coded values in the domain
				final Map<String, String> codedValues = ((CodedValueDomain) domain)
						.getCodedValues();
				for (final String domainValue : codedValues.keySet()) {
					if (choice.equals(domainValue)) {
						choice = codedValues.get(domainValue);
						break;
					}
				}
			}

			// store the choice with the data type of the field and mark the
			// item as changed
			listAttributeItem = value;
			switch (field.getFieldType()) {
			case 10:
			case 20:
				this.value.value = Integer.valueOf(choice);
				break;
			default:
				this.value.value = choice;
				break;
			}
		this.value.changed = true;
		this.adapter.controller.updateAttributeDialog();
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {

	}

}
