/*
 * Exercises each Login button against the FTP server started by FtpStandIn, from a fresh start
 * with M1 chosen and a new LoginActivity. Login checks its two fields before any network step,
 * then on success sets Global.VerifiedUsername, downloads Accounts.db and asks for Home;
 * Flow.logIn waits for all three. The other tests rely on that login for sync and upload, and
 * check results by toasts, started intents and byte-for-byte comparisons with the server's files.
 */
package elberen.alchimista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2 to 7: the Login page's buttons against the stand-in FTP server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Flow.freshStart("M1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logIn() throws Exception {
        // Empty fields are caught at once, with no server call, and the user name is checked
        // before the password.
        Flow.typeAndLogIn(login, "", "");
        assertEquals("Please Enter User Name!", ShadowToast.getTextOfLatestToast());
        Flow.typeAndLogIn(login, FtpStandIn.DEMO_USER, "");
        assertEquals("Please Enter Password!", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server, so the failure comes later as a toast and
        // VerifiedUsername stays empty.
        Flow.typeAndLogIn(login, FtpStandIn.DEMO_USER, "wrong");
        Flow.waitForToast("Connection failed");
        assertEquals("", Global.VerifiedUsername);

        Intent home = Flow.logIn(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("demo", home.getStringExtra("LoginOk"));
        assertEquals("demo", Global.VerifiedUsername);
        // The accounts database is copied unchanged to Accounts_FAST.db.
        assertArrayEquals(site("DB Customers/Accounts.db"),
                Files.readAllBytes(Flow.local("/ELBEREN/Accounts_FAST.db").toPath()));
    }

    @Test
    public void rememberMeKeepsTheLoginUntilUnchecked() throws Exception {
        // Checked before logging in, so the login is saved and a new Login page comes up already
        // filled.
        login.findViewById(R.id.check_saveID).performClick();
        Flow.logIn(login);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", text(next, R.id.editUserName));
        assertEquals("demo123", text(next, R.id.editPassword));

        // Unchecking clears the fields and the saved login; the machine name is stored as ""
        // rather than removed, since a default of null is not what comes back.
        next.findViewById(R.id.check_saveID).performClick();
        assertFalse(((CheckBox) next.findViewById(R.id.check_saveID)).isChecked());
        assertEquals("", text(next, R.id.editUserName));
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(third, R.id.editPassword));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(Flow.app())
                .getString(Global.MachineNameKey, null));
    }

    @Test
    public void syncDbDownloadsTheChosenMachineOnlyAfterLogin() throws Exception {
        // Global's credentials are still empty from freshStart, so the sync fails.
        login.findViewById(R.id.btnSyncDB).performClick();
        Flow.waitForToast("Error in DB Sync.!");

        Flow.logIn(login);
        login.findViewById(R.id.btnSyncDB).performClick();
        // A sync writes the machine database twice, as M1.db and as M1_FAST.db, both equal to the
        // server's copy.
        Flow.waitForToast("Database Synchronized");
        byte[] machine = site("DB Customers/M1/M1.db");
        assertArrayEquals(machine, Files.readAllBytes(Flow.local("/ELBEREN/M1.db").toPath()));
        assertArrayEquals(machine, Files.readAllBytes(Flow.local("/ELBEREN/M1_FAST.db").toPath()));
    }

    @Test
    public void uploadSendsTheTagFile() throws Exception {
        Flow.logIn(login);
        // No TAGtest.txt exists yet, so the first upload fails; once written locally it arrives at
        // the server's root folder.
        login.findViewById(R.id.btnUploadFile).performClick();
        Flow.waitForToast("Unable to Perform Action!");

        Files.write(Flow.local("/ELBEREN/TAGtest.txt").toPath(), "tag 42".getBytes());
        login.findViewById(R.id.btnUploadFile).performClick();
        Flow.waitForToast("Uploaded Successfully!");
        assertEquals("tag 42", new String(site("TAGtest.txt")));
    }

    @Test
    public void disconnectClosesTheSession() throws Exception {
        // Connects the shared static client directly, so Offline has a live session to close.
        assertTrue(LoginActivity.ftpclient.ftpConnect(Global.HOST_SERVER, "demo", "demo123", 21));
        login.findViewById(R.id.btnOffline).performClick();
        Flow.waitForToast("Disconnected Successfully!");
        // False here shows Offline already ended the session.
        assertFalse(LoginActivity.ftpclient.ftpDisconnect());
    }

    @Test
    public void queryOpensTheCocktailsAndExitClosesThePage() {
        // Query opens the cocktails page straight from Login.
        login.findViewById(R.id.btnQuery).performClick();
        assertEquals(CocktailsMadeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btnExit).performClick();
        assertTrue(login.isFinishing());
    }

    private static String text(LoginActivity page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    private static byte[] site(String path) throws Exception {
        // Reads a file from the server's folder, for comparing with what the app wrote or sent.
        return Files.readAllBytes(new File(FtpStandIn.SITE, path).toPath());
    }
}
