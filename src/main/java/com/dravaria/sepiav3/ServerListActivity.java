/*
 * Lists the configured servers from the greenDAO database and opens ServerMgmtActivity either to
 * add a new server or to edit the one the user taps. The list is rebuilt in onResume from a fresh
 * DAO session, so changes made in the management screen appear when the user returns.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import app.alternative2.form.ServerListAdapter;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;

public class ServerListActivity extends Activity {
    private DaoSession daoSession;
    public void addNewServer(View v) {
        Intent i = new Intent(this, ServerMgmtActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ListView lstView = (ListView) findViewById(R.id.serverListView);
        SepiaApplication app = (SepiaApplication) getApplication();
        daoSession = app.getDaoMaster().newSession();
        Server2Dao dao = daoSession.getServer2Dao();
        QueryBuilder<Server2> query = dao.queryBuilder();
        // Loads every stored server, then keeps only those whose configured flag is set.
        ArrayList<Server2> servers = new ArrayList<>(query.list());
        ArrayList<Server2> configuredServers = new ArrayList<>();
        for ( Server2 server : servers ) {
            if ( server.getConfigured() ) {
                configuredServers.add( server );
            }
        }
        final ServerListAdapter serverAdapter = new ServerListAdapter( configuredServers, dao, this );
        lstView.setAdapter( serverAdapter );
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Server2 server = ((Server2) serverAdapter.getItem(position));
                Intent intent = new Intent(ServerListActivity.this, ServerMgmtActivity.class);
                // Passes the server's id, name and user name to the management screen; no password
                // is passed.
                intent.putExtra( "serverId", server.getSrvId() );
                intent.putExtra( "serverName", server.getSrvTxt() );
                intent.putExtra( "username", server.getUsername() );
                startActivity(intent);
            }
        });
    }
}
