package app.alternative2.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.model.Vehicle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Rows of vehicles (layout vehicle_list) with a filter on description and FGNR, for the open
 * vehicles of FloorcheckActivity and the checked ones of FloorcheckDoneActivity.
 */
public class VehicleAdapter<T extends Vehicle> extends ArrayAdapter<T> {

	private final Context context;
	private final ArrayList<T> allVehicles;
	private ArrayList<T> visibleVehicles;
	private Filter filter;

	/**
	 * allVehicles is a copy kept for filtering; visibleVehicles starts as the list passed in
	 * and is replaced by each filter result.
	 */
	public VehicleAdapter(Context c, ArrayList<T> vehicles) {
		super(c, R.layout.vehicle_list, vehicles);
		this.allVehicles = new ArrayList<>(vehicles);
		this.context = c;
		this.visibleVehicles = vehicles;
	}

	@Override
	public T getItem(int position) {
		return visibleVehicles.get(position);
	}

	@Override
	public int getCount() {
		return visibleVehicles.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new VehicleFilter();
		return filter;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from hashCode, so two equal vehicles get the same id.
		return visibleVehicles.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		VehicleViewHolder holder;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.vehicle_list, parent, false);

			TextView description = (TextView) rowView
					.findViewById(R.id.vehicle_text_desc);
			TextView fgnr = (TextView) rowView
					.findViewById(R.id.vehicle_text_fgnr);
			ImageView image = (ImageView) rowView
					.findViewById(R.id.vehicle_img);

			holder = new VehicleViewHolder();
			holder.descriptionText = description;
			holder.fgnrText = fgnr;
			holder.image = image;

			rowView.setTag(holder);
		}

		else {
			holder = (VehicleViewHolder) rowView.getTag();
		}

		T vehicle = visibleVehicles.get(position);
		holder.descriptionText.setText(vehicle.desc);
		holder.fgnrText.setText(vehicle.fgnr);
		holder.image.setImageResource(R.drawable.navigationnextitem_black);

		return rowView;
	}

	private class VehicleFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty query gives back a copy of every vehicle; matching ignores case using
			// the default locale.
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
			int count;

			if (filterString == null ||filterString.length() == 0) {
				ArrayList<T> matchedVehicles = new ArrayList<>(allVehicles);
				results.values = matchedVehicles;
				count = matchedVehicles.size();
			} else {
				ArrayList<T> matchedVehicles = new ArrayList<>();
				ArrayList<T> values = new ArrayList<>(allVehicles);
				Iterator<T> iter = values.iterator();

				while (iter.hasNext()) {
					T value = iter.next();
					// desc and fgnr are dereferenced without a check, so a vehicle with either
					// one null cannot be matched.
					String description = value.desc.toLowerCase(Locale.getDefault());
					String fgnr = value.fgnr.toLowerCase(Locale.getDefault());

					if (description.contains(filterString)
							|| fgnr.contains(filterString)) {
						matchedVehicles.add(value);
					}

				}
				results.values = matchedVehicles;
				count = matchedVehicles.size();
			}
			results.count = count;

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// getItem and getCount read this list, so click positions always refer to the
			// filtered view.
			visibleVehicles = (ArrayList<T>) results.values;
			notifyDataSetChanged();
		}
	}

	private static class VehicleViewHolder {
		TextView descriptionText;
		TextView fgnrText;
		ImageView image;
	}
}
