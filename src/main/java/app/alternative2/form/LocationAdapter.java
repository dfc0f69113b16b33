/*
 * Turns a list of Location objects into rows of two kinds. Ordinary locations show name, address,
 * zip, city and a next-item icon, and a location with a negative fc_loc_oid gets a fixed "all
 * locations" row. getItemViewType picks the kind, getViewTypeCount declares two, and getView
 * inflates or reuses the matching layout. Count, items and ids all come from the locations field,
 * which setLocations can swap out.
 */
package app.alternative2.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.model.Location;

import java.util.ArrayList;

/**
 * Adapter for location items
 */
public class LocationAdapter extends ArrayAdapter<Location> {

  /**
   * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById lookups.
   */
  static class ViewHolder {
    TextView nameLabel;
    TextView addressLabel;
    TextView zipLabel;
    TextView cityLabel;
    ImageView icon;
  }

  private final Context context;
  private boolean allowSelect;

  private ArrayList<Location> locations;

  public LocationAdapter(Context context, ArrayList<Location> locations) {
    super(context, R.layout.location_list, locations);
    this.context = context;
    this.locations = locations;
    allowSelect = false;
  }

  public Location getItem(int position) {
    return locations.get(position);
  }

  /**
   * Replaces the backing list and redraws. getCount, getItem and getItemId read this field, not
   * the list given to the superclass constructor, so the new list takes effect at once.
   */
  public void setLocations(ArrayList<Location> locations) {
    this.locations = locations;
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount(){
    return locations.size();
  }

  public long getItemId(int position) {
    return locations.get(position).hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // a negative id marks the "all locations" row
    if(locations.get(position).fc_loc_oid >= 0) {
      // For example, fc_loc_oid 0 gives type 0, an ordinary row, and -1 gives type 1.
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {
    int rowType = getItemViewType(position);
    if(rowType == 0) {
      ViewHolder holder;
      if (rowView == null) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.location_list, parent, false);
        holder = new ViewHolder();
        holder.nameLabel = rowView.findViewById(R.id.location_name);
        holder.addressLabel = rowView.findViewById(R.id.location_address);
        holder.zipLabel = rowView.findViewById(R.id.location_zip);
        holder.cityLabel = rowView.findViewById(R.id.location_city);
        holder.icon = rowView.findViewById(R.id.location_img);
        rowView.setTag(holder);
      } else {
        // A recycled view here is a type-0 row with a holder in its tag, because the list reuses
        // views only within the same view type.
        holder = (ViewHolder) rowView.getTag();
      }
      Location loc = locations.get(position);
      holder.nameLabel.setText(loc.ret_name);
      holder.addressLabel.setText(loc.loc_addr);
      holder.zipLabel.setText(loc.loc_zip);
      holder.cityLabel.setText(loc.loc_city);
      holder.icon.setImageResource(R.drawable.navigationnextitem_black);
    } else {
      // The all-locations row has no data to bind, so a recycled view is returned unchanged.
      if (rowView == null) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.location_list_all, parent, false);
      }
    }
    return rowView;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }
}
