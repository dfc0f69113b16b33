/*
 * Shows each configured server as a row with its name and user name. The list passed to the
 * constructor is the one ArrayAdapter holds, so the adapter's add, remove and clear act on that
 * same list.
 */
package app.alternative2.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import java.util.ArrayList;

/**
 * The configured servers of the settings (layout server_list_item): name and user of each.
 */
public class ServerListAdapter extends ArrayAdapter<Server2> {
    public ServerListAdapter(ArrayList<Server2> servers, Server2Dao dao, Context context) {
        super(context, R.layout.server_list_item, servers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, so both text views are set on every call and no
        // values from an earlier server remain.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.server_list_item, parent, false);
        Server2 server = getItem(position);
        ((TextView) row.findViewById(R.id.server_name)).setText(server.getSrvTxt());
        ((TextView) row.findViewById(R.id.server_user)).setText(server.getUsername());
        return row;
    }
}
