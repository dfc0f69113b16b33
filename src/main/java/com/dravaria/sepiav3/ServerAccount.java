package com.dravaria.sepiav3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helps to save and release server and login data.
 * 
 */
class ServerAccount {

	private String server;
	private String tenant;
	
	public ServerAccount(String server, String tenant) {
		this.server = server;
		this.tenant = tenant;
	}
	
	/**
	 * Tries to save user and password for a server.
	 * 
	 * @param account Account holding information to which server to save.
	 * @param user The user to save.
	 * @param password The password to save.
	 * @param context The application context for saving.
	 * @return true, if saving was successful, false otherwise
	 */
	public static boolean saveCredentials(ServerAccount account, String user, String password, Context context) {
		
		String server = account.getServer();
		String tenant = account.getTenant();
		
		// Credentials are kept in one private preferences file, keyed by server and tenant joined
		// with semicolons, for example "host;t1;user".
		SharedPreferences preferences = context.getSharedPreferences("ServerData", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// A semicolon inside server or tenant could make two different accounts share the same
		// keys.
		edit.putString(server + ";" + tenant + ";user", user);
		edit.putString(server + ";" + tenant + ";pwd", password);
		// commit writes synchronously and reports whether the write succeeded.
		return edit.commit();
	}
	
	public String getServer() { return this.server; }
	public String getTenant() { return this.tenant; }
	
	public String getPassword(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("ServerData", Context.MODE_PRIVATE);
		// Returns an empty string when nothing was saved for this server and tenant.
		String pwd = prefs.getString(this.server + ";" + this.tenant + ";pwd", "");
		return pwd;
	}
	
	public String getUser(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("ServerData", Context.MODE_PRIVATE);
		String user = prefs.getString(this.server + ";" + this.tenant + ";user", "");
		return user;
	}
	
}
