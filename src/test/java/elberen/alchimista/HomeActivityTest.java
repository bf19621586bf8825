/*
 * Checks Home, the machine list, the calendar and the shared menu items, with the demo user logged
 * in against the FTP server started by FtpStandIn. Most tests begin with Flow.freshStart, with M1,
 * M2 or no machine chosen, and open Home with openHome, which keeps the controller so that
 * closeHome can destroy it; closeHome then waits for the app's threads so none outlive the test.
 * The sync test changes the server's M1.db and M1.txt, then pauses and resumes Home to make it
 * download the database again. The menu tests loop over page classes built from pageIntent and
 * check that a wait dialog shown by Settings or Up is gone when the page resumes or is destroyed.
 */
package elberen.alchimista;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** Jobs 8, 9, 10 and 16: Home and its sync, choosing a machine and a day, menus and Up. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Stays null in tests that build pages without Home, which is why closeHome checks it.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void closeHome() throws Exception {
        if (home != null)
            home.pause().stop().destroy();
        Flow.waitForAppThreads();
    }

    private HomeActivity openHome() throws Exception {
        home = Flow.openHome();
        return home.get();
    }

    @Test
    public void homeShowsMachineAndDayAndFetchesTheDatabaseWhenTheCounterGrows() throws Exception {
        Flow.freshStart("M1");
        // Saved before Home opens, so Home shows the alias in place of the machine name.
        PreferenceManager.getDefaultSharedPreferences(Flow.app()).edit()
                .putString(Global.MachineAliasNameKey, "Bar Centrale").commit();
        HomeActivity page = openHome();
        assertTrue(ShadowToast.showedToast("demo Logged in!"));
        assertEquals("Bar Centrale", text(page, R.id.txtMachine));
        // freshStart set Day, Month and Year to 0, so with no day chosen Home shows today's date.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(page, R.id.txtDateSelected));
        File site = new File(FtpStandIn.SITE, "DB Customers/M1/M1.db");
        // Home copies the server's "DB Customers/M1/M1.db" into M1_FAST.db; the wait ends only
        // once the two files match byte for byte.
        Flow.waitFor("first download", () -> sameBytes(site, Flow.local("/ELBEREN/M1_FAST.db")));

        // Adds a sixth cocktail to the server's copy, so the next download differs from the first
        // and the next wait can tell them apart.
        SQLiteDatabase machine = SQLiteDatabase.openDatabase(site.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        machine.execSQL("INSERT INTO CocktailsMade VALUES (6, 'Daiquiri', 150, '2026-03-04 19:00:00', '', 'bob', 1, 6, 5.07)");
        machine.close();
        // Appending a line to M1.txt grows the machine's counter, the case the test name ties to a
        // new download.
        Files.write(new File(FtpStandIn.SITE, "DB Customers/M1/M1.txt").toPath(), "4\n".getBytes(),
                StandardOpenOption.APPEND);
        // Pausing and resuming Home makes it run its check against the server again.
        home.pause().resume();
        Flow.waitFor("new database", () -> sameBytes(site, Flow.local("/ELBEREN/M1_FAST.db")));
        Flow.waitFor("enabled buttons", () -> page.findViewById(R.id.btnDrinks).isEnabled());
        assertTrue(page.findViewById(R.id.btnUser).isEnabled() && page.findViewById(R.id.btnUserVip).isEnabled());
        // Alpha 1 is full view; the disabled buttons in the next test stay at 0.5.
        assertEquals(1f, page.findViewById(R.id.btnUserVip).getAlpha(), 0);

        // a sync that fails opens no page
        Flow.waitForAppThreads();
        // The download's session logs in with Global.Password (see FtpFunctions.openSession), so a
        // changed password makes the sync fail.
        Global.Password = "changed";
        page.findViewById(R.id.btnDrinks).performClick();
        // Read right after the click with no wait, and with no page asked for.
        assertEquals("Error in DB Sync.!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // no account database here and the machine's gone from the server: the phone's copy stays
        Global.Password = FtpStandIn.DEMO_PASSWORD;
        Flow.waitForAppThreads();
        // With both the local accounts file and the server's M1.db gone the sync can't succeed,
        // and the assert checks that the phone's M1_FAST.db is not emptied.
        Flow.local(Global.ACC_FAST_LOCAL_NAME).delete();
        site.delete();
        page.findViewById(R.id.btnDrinks).performClick();
        Flow.waitForAppThreads();
        assertTrue(Flow.local("/ELBEREN/M1_FAST.db").length() > 0);
    }

    @Test
    public void homeWithoutDatabaseDisablesTheDataButtons() throws Exception {
        // M2 has no database on the server, so Home warns and disables the three data buttons.
        Flow.freshStart("M2");
        HomeActivity page = openHome();
        assertTrue(ShadowToast.showedToast("Database empty or non correctly downloaded!"));
        for (int id : new int[] {R.id.btnDrinks, R.id.btnUser, R.id.btnUserVip}) {
            assertFalse(page.findViewById(id).isEnabled());
            assertEquals(.5f, page.findViewById(id).getAlpha(), 0);
        }

        // the minute timer's own thread tells of it too
        Flow.waitForAppThreads();
        // Cleared so that the toast checked below can only come from the timer's run, not from
        // opening Home.
        ShadowToast.reset();
        // Runs TimerMethod on a thread of its own as the minute timer does; after join, idling the
        // main looper lets a toast it posted there be shown.
        Thread timer = new Thread(page::TimerMethod);
        timer.start();
        timer.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Database empty or non correctly downloaded!"));
    }

    @Test
    public void chooseMachine() throws Exception {
        // No machine saved, so Home asks for one.
        Flow.freshStart(null);
        HomeActivity page = openHome();
        assertEquals("Select Machine!", text(page, R.id.txtMachine));
        // Lets Home's start-up threads end first, so they don't race with the list's own sync.
        Flow.waitForAppThreads();
        page.findViewById(R.id.btnMachine).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // Home passes the logged-in user's name, from which the list finds that user's machines.
        assertEquals("demo", next.getStringExtra("VerifiedUser"));
        MachineListActivity list = Robolectric.buildActivity(MachineListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.ListMachineName);
        // Row 0 shows M1 under its alias and row 1 shows M2 by name.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Bar Centrale", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("MachineAlias"));
        assertEquals("M2", ((Map<?, ?>) rows.getAdapter().getItem(1)).get("MachineName"));

        // M2 has no database on the server: the list stays, with the wait dialog gone
        shadowOf(rows).performItemClick(1);
        // The sync runs on another thread, so the toast is waited for; the list must then stay
        // open with its wait dialog closed.
        Flow.waitForToast("Error in DB Sync.!");
        assertFalse(list.isFinishing() || list.progressDialog.isShowing());
        // Choosing M1 syncs it, saves its name and alias, updates Home's text and closes the list.
        shadowOf(rows).performItemClick(0);
        Flow.waitFor("the list to close", list::isFinishing);
        Flow.waitForAppThreads();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Flow.app());
        assertEquals("M1", prefs.getString(Global.MachineNameKey, ""));
        assertEquals("Bar Centrale", prefs.getString(Global.MachineAliasNameKey, ""));
        assertEquals("Bar Centrale", text(page, R.id.txtMachine));
        assertTrue(sameBytes(new File(FtpStandIn.SITE, "DB Customers/M1/M1.db"), Flow.local("/ELBEREN/M1_FAST.db")));

        // The same intent with an unknown user finds no machines and shows a toast.
        Robolectric.buildActivity(MachineListActivity.class, next.putExtra("VerifiedUser", "nobody")).setup();
        assertEquals("No machines available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseDay() throws Exception {
        Flow.freshStart("M1");
        HomeActivity page = openHome();
        page.findViewById(R.id.btnCalendar).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        CalendarActivity days = Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
        CalendarView calendar = days.findViewById(R.id.calendar);
        // Weeks start on Monday and no day after now can be picked.
        assertEquals(Calendar.MONDAY, calendar.getFirstDayOfWeek());
        assertTrue(calendar.getMaxDate() <= System.currentTimeMillis());

        // CalendarView offers no getter for its listener, so reflection reads it from the view's
        // delegate and the pick can be made without touch events.
        CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Calendar months run from 0, so Calendar.MARCH (2) is saved as Global.Month 3 and under
        // MonthKey, and Home shows "02-03-2026".
        pick.onSelectedDayChange(calendar, 2026, Calendar.MARCH, 2);
        assertEquals(2, Global.Day);
        assertEquals(3, Global.Month);
        assertEquals(2026, Global.Year);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(Flow.app()).getInt(Global.MonthKey, 0));
        assertEquals("02-03-2026", text(page, R.id.txtDateSelected));
        assertTrue(days.isFinishing());
    }

    @Test
    public void helpShowsTheStepsUntilOk() throws Exception {
        Flow.freshStart(null);
        // Built on its own, with no Home, since the menu works the same on any page.
        Activity page = Robolectric.buildActivity(CocktailsMadeActivity.class).setup().get();
        shadowOf(page).clickMenuItem(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("  Quick Help for Alchimista App", ((TextView) help.findViewById(R.id.help_title)).getText().toString());
        String steps = ((TextView) help.findViewById(R.id.help_text)).getText().toString();
        assertTrue(steps, steps.contains("Step 1: Login with your credentials") && steps.contains("Step 4: Choose the other pages"));
        // OK closes the dialog.
        help.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void settingsOpensTheLoginPageWithUpArrow() throws Exception {
        Flow.freshStart(null);
        Activity page = Robolectric.buildActivity(VipActivity.class).setup().get();
        shadowOf(page).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(page).getNextStartedActivity();
        // Settings opens Login with AutoConnect "0" and an Up arrow in its action bar.
        assertEquals("0", next.getStringExtra("AutoConnect"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue((login.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // back from Settings, no wait dialog is left on the page
        for (Class<? extends Activity> type : Arrays.asList(VipActivity.class, CocktailsMadeActivity.class,
                UsersActivity.class, StatisticsActivity.class, StatisticsPercActivity.class, MachineListActivity.class)) {
            // Each page clicks Settings, which shows a wait dialog; pause and resume, as on coming
            // back, must close it.
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type, pageIntent(type)).setup();
            shadowOf(other.get()).clickMenuItem(R.id.action_settings);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            other.pause().resume();
            assertFalse(type.getSimpleName(), wait.isShowing());
        }
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        Flow.freshStart(null);
        Activity page = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Exit finishes the page it is clicked on.
        shadowOf(page).clickMenuItem(R.id.action_exit);
        assertTrue(page.isFinishing());
    }

    @Test
    public void upReturnsToTheParentPage() throws Exception {
        Flow.freshStart(null);
        StatisticsPercActivity page = Robolectric.buildActivity(StatisticsPercActivity.class).setup().get();
        // Robolectric's activity manager takes the navigation itself: the click is taken for
        // navigation only when the manifest names the parent page.
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        assertEquals(StatisticsActivity.class.getName(),
                page.getSupportParentActivityIntent().getComponent().getClassName());

        // a page left by Up takes its wait dialog with it
        for (Class<? extends Activity> type : Arrays.asList(StatisticsPercActivity.class, StatisticsActivity.class,
                VipActivity.class, CocktailsMadeActivity.class, UsersActivity.class, CalendarActivity.class,
                MachineListActivity.class, LoginActivity.class)) {
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type, pageIntent(type)).setup();
            shadowOf(other.get()).clickMenuItem(android.R.id.home);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            other.pause().stop().destroy();
            assertFalse(type.getSimpleName(), wait.isShowing());
        }
    }

    /** A page opened as from Home or Settings: the machine list gets its VerifiedUser extra, Login no start-up. */
    private static Intent pageIntent(Class<? extends Activity> type) {
        return new Intent(Flow.app(), type).putExtra("VerifiedUser", "").putExtra("Startup", false);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean sameBytes(File a, File b) {
        try {
            // False while b is missing or any read fails, so waitFor keeps polling through a
            // download that isn't done.
            return b.exists() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (Exception e) {
            return false;
        }
    }
}
