/*
 * Shows the controller's layerNames list in the template chooser: BitmapHolder entries render as
 * an icon-and-name row, and any other entry renders as a separator showing its text. The adapter
 * keeps no data of its own and reads the controller's current list on every call, so lists
 * replaced by loadTemplates appear once notifyDataSetChanged runs. Only icon rows are enabled.
 */
package com.esri.android.client.datacollection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.client.R;

final class LegendAdapter extends BaseAdapter {

  private EditController controller;
  private LayoutInflater inflater;

  LegendAdapter(final EditController controllerRef,
      final LayoutInflater layoutInflater) {
    controller = controllerRef;
    inflater = layoutInflater;
  }

  @Override
  public int getCount() {
    return controller.layerNames.size();
  }

  @Override
  public Object getItem(final int position) {
    return controller.layerNames.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // Every row reports id 0; TemplateItemClickListener works from the position instead.
    return 0;
  }

  @Override
  public View getView(final int index, final View v, final ViewGroup parent) {
    View view;
    AttributeViewHolder holder;
    Object object = getItem(index);
    // A recycled view is reused only when it carries an AttributeViewHolder tag. Separator views
    // get no tag, so their holder is null and a new row is inflated.
    if (v != null) {
      holder = (AttributeViewHolder) v.getTag();
    } else {
      holder = null;
    }
    if (object instanceof BitmapHolder) {
      BitmapHolder entry = (BitmapHolder) object;
      if (holder != null && holder instanceof AttributeViewHolder) {
        view = v;
        holder = (AttributeViewHolder) v.getTag();
      } else {
        view = inflater.inflate(R.layout.edit_legend, null);
        holder = new AttributeViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.legendswatch);
        holder.label = (TextView) view.findViewById(R.id.legendlabel);
      }
      // Put feature type icon and name in the list entry
      holder.icon.setImageBitmap(entry.getBitmap());
      holder.label.setText(entry.getName());
      view.setTag(holder);
    } else {
      // Layer names are shown as separators
      View separator = inflater.inflate(R.layout.edit_separator, null);
      TextView separatorText = (TextView) separator
          .findViewById(R.id.edit_feature_name);
      separatorText.setText(object.toString());
      return separator;
    }
    return view;
  }

  @Override
  public boolean isEnabled(final int position) {
    // Disabling separator rows keeps clicks from reaching TemplateItemClickListener at positions
    // where templates holds null.
    return getItem(position) instanceof BitmapHolder;
  }
}
