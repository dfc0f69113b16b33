package com.dravaria.sepiav3.model;

import java.util.List;

import serialization.FieldName;

public class ServerListResponse {
	@FieldName("SRV")
	public List<ServerListEntry> servers;

	/**
	 * This is an inner class, not a static one, so each instance needs an enclosing
	 * ServerListResponse.
	 */
	public class ServerListEntry {
		@FieldName("SRV_TXT")
		public String serverTxt;

		@FieldName("SRV_ID")
		public String serverId;

		@FieldName("SRV_URL")
		public String serverUrl;
	}
}
