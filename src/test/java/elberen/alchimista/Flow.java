package elberen.alchimista;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** How the tests walk through the app as a user does, against the stand-in FTP server. */
final class Flow {

    private Flow() {
    }

    /** A fresh start: the sample site laid out again, nobody logged in, `start` run once. */
    static void freshStart(String machine) throws Exception {
        waitForAppThreads();
        FtpStandIn.start();
        Global.Username = Global.Password = Global.VerifiedUsername = "";
        Global.Day = Global.Month = Global.Year = 0;
        Global.AndrNewCounter = Global.AndrPrevCounter = 0L;
        Global.LockShowCkt = false;
        if (machine != null)
            PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString(Global.MachineNameKey, machine).commit();
        Robolectric.buildActivity(start.class).create();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A file of the app's own, such as "/ELBEREN/M1.db". */
    static File local(String name) {
        return new File(app().getFilesDir() + name);
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until no thread but this one runs the app's code (pages start threads of their own). */
    static void waitForAppThreads() throws InterruptedException {
        waitFor("the app's threads", () -> Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> thread.getKey() != Thread.currentThread())
                .flatMap(thread -> Arrays.stream(thread.getValue()))
                .noneMatch(frame -> frame.getClassName().startsWith("elberen.alchimista.")));
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Fills the Login page and presses btnOnline. */
    static void typeAndLogIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editUserName)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnOnline).performClick();
    }

    /** Logs the demo user in, remembered so that the chosen machine stays, and opens Home. */
    static ActivityController<HomeActivity> openHome() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.check_saveID).performClick();
        return Robolectric.buildActivity(HomeActivity.class, logIn(login)).setup();
    }

    /** Logs the demo user in and waits for Home to be asked for and the accounts to be synced. */
    static Intent logIn(LoginActivity login) throws InterruptedException {
        typeAndLogIn(login, FtpStandIn.DEMO_USER, FtpStandIn.DEMO_PASSWORD);
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null
                && local(Global.ACC_FAST_LOCAL_NAME).length() > 0 && !Global.LockShowCkt);
        return shadowOf(login).getNextStartedActivity();
    }
}
