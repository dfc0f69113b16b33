/*
 * Drives the server settings screens under Robolectric against a local SepiaServer and checks what
 * they write to the app's database. Each test starts a fresh server and first lets the welcome
 * screen's start run, which stores the directory's two servers and ends in a failed login because
 * none is configured yet. The tests then build the list and management activities from the intents
 * the previous screen started, fill their fields, call saveServerData directly and read the
 * resulting Server2 rows back by SrvId.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sepiaserver.SepiaServer;

/** Settings: the configured servers, adding one of the directory, editing it, changing its password. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private SepiaServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        // the welcome screen's start brings the directory's servers in
        WelcomeActivity welcome = AppDriver.launch().get();
        // The start is done only when no login was sent, exactly two Server2 rows exist and the
        // login error toast has shown; every test relies on this state, with both directory
        // entries stored and none of them set up.
        AppDriver.waitUntil("the directory", () -> server.requests("login") == 0 && SepiaApplication.getInstance()
                .getDaoMaster().newSession().getServer2Dao().count() == 2
                && welcome.getString(R.string.welcome_toast_login_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Server2 stored(String srvId) {
        return SepiaApplication.getInstance().getDaoMaster().newSession().getServer2Dao().queryBuilder()
                .where(Server2Dao.Properties.SrvId.eq(srvId)).unique();
    }

    private static void fill(android.app.Activity screen, int field, String text) {
        // Typing into a field on a device also focuses it, so the field is made the activity's
        // current focus along with its text.
        EditText edit = screen.findViewById(field);
        edit.setText(text);
        shadowOf(screen).setCurrentFocus(edit);
    }

    private static ServerMgmtActivity addServer(String name, String user, String password) {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // The button handler is called with a null view, and the intent it starts is reused to
        // build the management screen, so that screen gets the same extras it would on a device.
        list.addNewServer(null);
        ServerMgmtActivity add = Robolectric.buildActivity(ServerMgmtActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        fill(add, R.id.serverSelectAutoComplete, name);
        fill(add, R.id.serverUserEdit, user);
        fill(add, R.id.serverPwdEdit, password);
        // Saving is triggered directly; a refused save leaves the returned activity unfinished,
        // which callers check with isFinishing.
        add.saveServerData(null);
        return add;
    }

    @Test
    public void aServerOfTheDirectoryIsAddedByNameAndSelected() {
        // A password of one blank is refused, so the same screen stays open and is reused with
        // another name and a real password.
        ServerMgmtActivity add = addServer("sepia demo", "driver", " ");
        assertFalse(add.isFinishing());
        fill(add, R.id.serverSelectAutoComplete, "sepia test");
        fill(add, R.id.serverPwdEdit, "drive1");
        add.saveServerData(null);
        assertTrue(add.isFinishing());
        Server2 test = stored("TEST");
        assertTrue(test.getConfigured() && test.getActive() && test.getSelected());
        // The username was filled only on the first attempt, and the second save still stores it.
        assertEquals("driver", test.getUsername());
        assertFalse(stored("DEMO").getSelected());

        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // Two rows are stored, but only the one server that was saved appears in the list.
        assertEquals(1, ((ListView) list.findViewById(R.id.serverListView)).getAdapter().getCount());
    }

    @Test
    public void aNameOfNoServerIsRefused() {
        // A name that matches no directory entry keeps the screen open and shows the add error
        // toast.
        ServerMgmtActivity add = addServer("no such server", "driver", "drive1");
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.servermgmt_add_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerIsEditedAndItsPasswordChanged() throws Exception {
        addServer("sepia demo", "driver", "drive1");
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // A tap on the first row starts the edit screen; its intent is kept so two separate
        // management screens can be built from it.
        shadowOf((ListView) list.findViewById(R.id.serverListView)).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        ServerMgmtActivity editing = Robolectric.buildActivity(ServerMgmtActivity.class, edit).setup().get();
        fill(editing, R.id.serverPwdEdit, "typo");
        // A plain edit stores the new password as typed, here a wrong one.
        editing.saveServerData(null);
        assertEquals("typo", stored("DEMO").getPassword());

        fill(editing, R.id.serverPwdEdit, "drive1");
        editing.saveServerData(null);
        ServerMgmtActivity change = Robolectric.buildActivity(ServerMgmtActivity.class, edit).setup().get();
        // The change form needs the old password and the new one; it is opened on a fresh screen
        // only after the stored password was set back to drive1.
        change.showChangePasswordForm(null);
        fill(change, R.id.serverPwdEdit, "drive1");
        fill(change, R.id.serverPwdNewEdit, "drive2");
        change.saveServerData(null);
        // The change goes through the server, so the screen finishes only after the answer
        // arrives; after that, exactly one passwd request was received, the row holds drive2 and a
        // direct login with drive2 succeeds.
        AppDriver.waitUntil("the password change", change::isFinishing);
        assertEquals(1, server.received("passwd").size());
        assertEquals("drive2", stored("DEMO").getPassword());
        assertTrue(AppDriver.post(server, "login&param={\"username\":\"driver\",\"password\":\"drive2\"}").contains("\"OK\""));
    }
}
