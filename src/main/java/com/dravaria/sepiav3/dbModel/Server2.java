/*
 * Holds one server account: its identifiers, URL, login credentials, active and selected flags,
 * session id and last login time, plus a count of open online tasks. FloorcheckVehicle refers to
 * it through serverId and loads it via Server2Dao. Unlike the other entities here it holds no
 * DaoSession, so it has no lazy relations and no delete, update or refresh calls.
 */
package com.dravaria.sepiav3.dbModel;

import java.util.Date;

public class Server2 {

    private Long serverId;
    private String srvId;
    private String srvTxt;
    private String srvUrl;
    private String username;
    private String password;
    private boolean active;
    private boolean selected;
    /**
     * Boxed, so a stored null stays distinct from false; the two setters accept either form.
     */
    private Boolean configured;
    private String sessionId;
    private Date lastLogin;
    /**
     * Null means the count is unknown; both count getters turn that into -1.
     */
    private Integer numberOfOpenOnlineTasks;

    public Server2() {
    }

    public Server2(Long serverId, String srvId, String srvTxt, String srvUrl, String username, String password, boolean active, boolean selected, Boolean configured, String sessionId, Date LastLogin, Integer numberOfOpenOnlineTasks) {
        this.serverId = serverId;
        this.srvId = srvId;
        this.srvTxt = srvTxt;
        this.srvUrl = srvUrl;
        this.username = username;
        this.password = password;
        this.active = active;
        this.selected = selected;
        this.configured = configured;
        this.sessionId = sessionId;
        this.lastLogin = LastLogin;
        this.numberOfOpenOnlineTasks = numberOfOpenOnlineTasks;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getSrvId() {
        return srvId;
    }

    public void setSrvId(String srvId) {
        this.srvId = srvId;
    }

    public String getSrvTxt() {
        return srvTxt;
    }

    public void setSrvTxt(String srvTxt) {
        this.srvTxt = srvTxt;
    }

    public String getSrvUrl() {
        return srvUrl;
    }

    public void setSrvUrl(String srvUrl) {
        this.srvUrl = srvUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setConfigured(Boolean configured) {
        this.configured = configured;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * not implement currently
     */
    public int getNumberOfTasksInUpload() {
        // Returns 0 in every case, so getNumberOfOpenLocalTasks yields the same value as
        // getNumberOfOpenOnlineTasks.
        return 0;
    }

    public int getNumberOfOpenLocalTasks() {
        // An unknown count gives -1. Otherwise the result is the online count minus the tasks in
        // upload; for example, 5 online and 0 in upload gives 5.
        if (numberOfOpenOnlineTasks == null) return -1;
        return numberOfOpenOnlineTasks - getNumberOfTasksInUpload();
    }

    public int getNumberOfOpenOnlineTasks() {
        if (numberOfOpenOnlineTasks != null) return numberOfOpenOnlineTasks;
        return -1;
    }

    public void setNumberOfOpenOnlineTasks(int numberOfOpenTasks) {
        this.numberOfOpenOnlineTasks = numberOfOpenTasks;
    }

    public void setNumberOfOpenOnlineTasks(Integer numberOfOpenTasks) {
        this.numberOfOpenOnlineTasks = numberOfOpenTasks;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date value) {
        lastLogin = value;
    }

    public boolean hasValidLogin() {
        // A login counts as valid only while a non-empty session id is held; lastLogin plays no
        // part in this check.
        return sessionId != null && !sessionId.equals("");
    }
}
