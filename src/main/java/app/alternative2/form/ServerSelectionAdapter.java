package app.alternative2.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import java.util.ArrayList;

/**
 * The servers to work against (layout server_selection_item): the name, the count of open tasks
 * when known, and the selected one marked. A tap selects that server alone and saves the change,
 * which its observers see as a data set change.
 */
public class ServerSelectionAdapter extends BaseAdapter {
    private ArrayList<Server2> servers;
    private final Server2Dao dao;
    private final Context context;

    public ServerSelectionAdapter(ArrayList<Server2> servers, Server2Dao dao, Context context) {
        this.servers = servers;
        this.dao = dao;
        this.context = context;
    }

    /** The selected server that is stored; null when none (the placeholder row is not stored). */
    public Server2 findSelected() {
        for (Server2 server : servers) {
            if (server.getSelected() && server.getServerId() != null) {
                return server;
            }
        }
        return null;
    }

    public void setServers(ArrayList<Server2> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Server2 getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.server_selection_item, parent, false);
        final Server2 server = servers.get(position);
        ((TextView) row.findViewById(R.id.server_name)).setText(server.getSrvTxt());
        int openTasks = server.getNumberOfOpenOnlineTasks();
        ((TextView) row.findViewById(R.id.server_open_tasks)).setText(openTasks >= 0 ? String.valueOf(openTasks) : "");
        RadioButton selected = row.findViewById(R.id.server_selected);
        selected.setChecked(server.getSelected());
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(server);
            }
        };
        row.setOnClickListener(select);
        selected.setOnClickListener(select);
        return row;
    }

    private void select(Server2 chosen) {
        if (chosen.getServerId() == null) {
            return;
        }
        for (Server2 server : servers) {
            server.setSelected(server == chosen);
            dao.save(server);
        }
        notifyDataSetChanged();
    }
}
