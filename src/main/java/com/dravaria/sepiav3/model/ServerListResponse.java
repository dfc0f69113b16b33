/*
 * Gson binding for the server list in "SRV", where each entry has a display text, an id and a URL.
 */
package com.dravaria.sepiav3.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServerListResponse {
	@SerializedName("SRV")
	public List<ServerListEntry> servers;

	public class ServerListEntry {
		@SerializedName("SRV_TXT")
		public String serverTxt;

		@SerializedName("SRV_ID")
		public String serverId;

		@SerializedName("SRV_URL")
		public String serverUrl;
	}
}
