/*
 * Drives the data pages the way a user reaches them from Home, then checks the texts their lists
 * and fields show for 2 March 2026 on machine M1. Before each test, setUp resets the app with
 * Flow.freshStart, logs in through Flow.openHome and waits until M1_FAST.db has arrived and every
 * app thread has ended; only then does it set Global's date fields. closeHome destroys Home and
 * waits again, so no thread from one test runs into the next. Pages are opened through open, which
 * clicks a Home button and builds the page from the intent Home started. The empty and logged-out
 * cases instead build a page directly, after changing Global or the local database with change,
 * and read the toast it shows.
 */
package elberen.alchimista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Jobs 11 to 15 and 17: the data pages, opened from Home with the demo user logged in, M1 chosen
 * and synced, and 2 March 2026 chosen. The values are worked out by hand from stubs/site.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPagesTest {

    /** Nobody logged in, as an emptied text field gives it: an empty name made at run time. */
    private static final String LOGGED_OUT = new String("");

    /**
     * Stays open for the whole test: open reads the intents it starts, and closeHome destroys it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // Saves M1 as the chosen machine before Home opens, so Home syncs that machine's database
        // and not another.
        Flow.freshStart("M1");
        home = Flow.openHome();
        // The download runs off the main thread, so without this wait the pages could read an
        // empty file; waitFor idles the main looper while it polls and fails after 15 seconds.
        Flow.waitFor("M1_FAST.db", () -> Flow.local(Global.DB_FAST_LOCAL_NAME).length() > 0);
        // Also waits out any other app thread, such as the sync that wrote the file, so nothing
        // rewrites the database while a page reads it.
        Flow.waitForAppThreads();
        // as the calendar's pick does
        Global.Year = 2026;
        // Global.Month runs from 1: HomeActivityTest.chooseDay shows a pick of Calendar.MARCH,
        // which is 2, stored here as 3.
        Global.Month = 3;
        Global.Day = 2;
    }

    @After
    public void closeHome() throws Exception {
        // Stops Home through the whole lifecycle before waiting, so no page or sync of this test
        // is still running when the next test calls freshStart.
        home.pause().stop().destroy();
        Flow.waitForAppThreads();
    }

    /**
     * Groups run from the highest position down, so group 0 shows position 3 and the last group,
     * index 2, shows position 1.
     */
    @Test
    public void cocktailsMadeNewestFirstCountingDown() throws Exception {
        Activity page = open(R.id.btnDrinks, CocktailsMadeActivity.class);
        ExpandableListAdapter list = ((ExpandableListView) page.findViewById(R.id.ListCktMade)).getExpandableListAdapter();
        assertEquals(3, list.getGroupCount());
        // With a null convertView the adapter must inflate a row; finding no ListCktMade inside it
        // shows the row isn't the page's own layout.
        assertNull(list.getGroupView(0, false, null, null).findViewById(R.id.ListCktMade));
        assertEquals(Arrays.asList("3", "Margarita", "2026-03-03 20:40:00"),
                texts(list.getGroupView(0, false, null, null), R.id.txt_pos, R.id.txt_name, R.id.txt_time));
        assertEquals(Arrays.asList("1", "Spritz"), texts(list.getGroupView(2, false, null, null), R.id.txt_pos, R.id.txt_name));
        // 6.09 is 180 ml in US fluid ounces (180 / 29.57 = 6.087, rounded to two places); cost
        // keeps two decimals while the price shows one.
        assertEquals(Arrays.asList("2026-03-03 20:40:00", "Mr Rossi", "---", "1.80", "7.0", "180", "6.09"),
                texts(list.getChildView(0, 0, false, null, null), R.id.txt_TimestampStr, R.id.txt_vip, R.id.txt_user,
                        R.id.txt_ck_cost, R.id.txt_ck_sold_price, R.id.txt_CocktailSize, R.id.txt_CocktailSizeOz));
        // An empty VIP or user is shown as "---", not as a blank field.
        assertEquals(Arrays.asList("---", "---"), texts(list.getChildView(2, 0, false, null, null), R.id.txt_vip, R.id.txt_user));
        assertEquals("alice", texts(list.getChildView(1, 0, false, null, null), R.id.txt_user).get(0));

        // No cocktails are found for 4 March, so the page shows a toast instead of a list.
        Global.Day = 4;
        // Built with no intent at all, so the day it queries comes from Global and not from Home.
        Robolectric.buildActivity(CocktailsMadeActivity.class).setup();
        assertEquals("No cocktails made!", ShadowToast.getTextOfLatestToast());
        // Day is still 4 here, yet the toast changes to the login one: the login check comes
        // before the empty-day result.
        Global.VerifiedUsername = LOGGED_OUT;
        Robolectric.buildActivity(CocktailsMadeActivity.class).setup();
        assertEquals("Please first log in!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The last group, "---WITHOUT USER---", gathers cocktails made with no user; each group's
     * first child holds that user's totals.
     */
    @Test
    public void usersWithTheirLevelsRfidAndTotals() throws Exception {
        Activity page = open(R.id.btnUser, UsersActivity.class);
        ExpandableListAdapter list = ((ExpandableListView) page.findViewById(R.id.ListUsers)).getExpandableListAdapter();
        assertNull(list.getGroupView(0, false, null, null).findViewById(R.id.ListUsers));
        List<List<String>> groups = new ArrayList<>();
        List<List<String>> children = new ArrayList<>();
        // Reads group i and its child 0 in the same pass, so groups and children line up by index
        // in the checks below.
        for (int i = 0; i < list.getGroupCount(); i++) {
            groups.add(texts(list.getGroupView(i, false, null, null), R.id.txt_user_name, R.id.txt_user_level, R.id.txt_user_rfid));
            children.add(texts(list.getChildView(i, 0, false, null, null),
                    R.id.txt_num_ckt, R.id.txt_tot_cost, R.id.txt_tot_income, R.id.txt_tot_to_vip));
        }
        // Levels appear as words: lookUps finds bob at level 2 (HIGH) and dora at level 1
        // (MEDIUM); RFID "1" shows YES and "0" shows NO.
        assertEquals(Arrays.asList(Arrays.asList("alice", "LOW", "YES"), Arrays.asList("bob", "HIGH", "NO"),
                Arrays.asList("carl", "SUPPORT", "NO"), Arrays.asList("dora", "MEDIUM", "YES"),
                Arrays.asList("---WITHOUT USER---", "LOW", "NO")), groups);
        // The rows follow the group order above: alice first, the no-user group last, with its two
        // cocktails and one of them to a VIP.
        assertEquals(Arrays.asList(Arrays.asList("1", "1.25", "6.00", "1"), Arrays.asList("0", "0.00", "0.00", "0"),
                Arrays.asList("0", "0.00", "0.00", "0"), Arrays.asList("0", "0.00", "0.00", "0"),
                Arrays.asList("2", "3.30", "12.50", "1")), children);
    }

    /**
     * A VIP with no cocktails on the day is still listed, with a count of 0.
     */
    @Test
    public void vipsWithTheirCocktails() throws Exception {
        Activity page = open(R.id.btnUserVip, VipActivity.class);
        ListAdapter list = ((ListView) page.findViewById(R.id.ListVip)).getAdapter();
        assertNull(list.getView(0, null, null).findViewById(R.id.ListVip));
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(texts(list.getView(i, null, null), R.id.txt_vip_name, R.id.txt_vip_num_ckt));
        assertEquals(Arrays.asList(Arrays.asList("Mr Rossi", "1"), Arrays.asList("Ms Bianchi", "1"),
                Arrays.asList("Dr Verdi", "0")), rows);

        // After this DELETE the page has no VIP to list and shows a toast instead.
        change("DELETE FROM vips WHERE vip_name != ''");
        Robolectric.buildActivity(VipActivity.class).setup();
        assertEquals("No VIP available!", ShadowToast.getTextOfLatestToast());
        // Set after the empty-list case, so the toast below can only come from the login check.
        Global.VerifiedUsername = LOGGED_OUT;
        Robolectric.buildActivity(VipActivity.class).setup();
        assertEquals("Please first log in!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Totals for the chosen day, whose date is shown as dd-MM-yyyy: Global 2026, 3, 2 becomes
     * "02-03-2026".
     */
    @Test
    public void statisticsAndDrinkLevels() throws Exception {
        Activity page = open(R.id.btnSettings, StatisticsActivity.class);
        assertEquals(Arrays.asList("02-03-2026", "3", "2", "5", "19", "3"), texts(page.getWindow().getDecorView(),
                R.id.txt_date, R.id.txt_stat_num_ckt, R.id.txt_stat_num_ckt_to_vip, R.id.txt_stat_tot_cost,
                R.id.txt_stat_tot_income, R.id.txt_stat_tot_cost_to_vip));

        // The levels page is built from the very intent the button started, so any extras it needs
        // are passed as in the app.
        page.findViewById(R.id.levelsBtn).performClick();
        Activity levels = Robolectric.buildActivity(StatisticsPercActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListAdapter list = ((ListView) levels.findViewById(R.id.ListStat)).getAdapter();
        assertNull(list.getView(0, null, null).findViewById(R.id.ListStat));
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(texts(list.getView(i, null, null), R.id.txt_stat_drink_name, R.id.txt_stat_drink_perc));
        // Campari is mounted in a disabled tank; Gin (120 %) and Vodka (-5 %) are clamped
        assertEquals(Arrays.asList(Arrays.asList("Gin", "100 %"), Arrays.asList("Lime juice", "50 %"),
                Arrays.asList("Prosecco", "33 %"), Arrays.asList("Rum", "88 %"), Arrays.asList("Vodka", "0 %")), rows);

        // With every bottle, pump and tap disabled no drink level is left to show, so the page
        // shows a toast.
        change("UPDATE bottles SET dk_en = 0", "UPDATE pumps SET dk_en = 0", "UPDATE taps SET dk_en = 0");
        Robolectric.buildActivity(StatisticsPercActivity.class).setup();
        assertEquals("No Data available!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls DBFunctions directly on the downloaded M1 database, without any page.
     */
    @Test
    public void lookUps() {
        DBFunctions db = new DBFunctions(Flow.app());
        Users bob = db.getUsersByLevel(2);
        assertEquals(Arrays.asList("bob", "b2", "0"), Arrays.asList(bob.name, bob.pwd, bob.rfid));
        // A level with no user gives a Users whose fields are null, not a null Users.
        assertNull(db.getUsersByLevel(7).name);
        Users dora = db.getUsersByName("dora");
        assertEquals(Arrays.asList(1, "1", "4444"), Arrays.asList(dora.level, dora.rfid, dora.rfid_pwd));

        // With positions up to 5, asking since 4 returns the single row at position 5.
        CocktailsMade last = db.getCktMadeSincePos(4);
        assertEquals(Arrays.asList(5, "Margarita", "Mr Rossi", ""), Arrays.asList(last.pos, last.ck_name, last.vip, last.user));

        // The map holds ready-made display strings, label included; 8.45 is 250 ml in US fluid
        // ounces (250 / 29.57).
        List<HashMap<String, String>> third = db.getCktMadeByPos(3);
        assertEquals(1, third.size());
        HashMap<String, String> expected = new HashMap<>();
        expected.put("TimestampStr", "DATE, TIME: 2026-03-02 19:00:00");
        expected.put("vip", "VIP NAME: ---");
        expected.put("user", "USERNAME: ---");
        expected.put("ck_cost", "COST  [\u20ac]: 1.50");
        expected.put("ck_sold_price", "PRICE [\u20ac]: 5.5");
        expected.put("CocktailSize", "SIZE  [ml]: 250");
        expected.put("CocktailSizeOz", "SIZE  [Oz]: 8.45");
        assertEquals(expected, third.get(0));
        // A position with no row gives an empty list, not null.
        assertEquals(0, db.getCktMadeByPos(9).size());
    }

    /** Presses a Home button and opens the page it asks for. */
    private <T extends Activity> T open(int button, Class<T> page) {
        // The click only records the intent it started; the assert checks Home routes this button
        // to the expected page before that page is built.
        home.get().findViewById(button).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /** Changes the app's copy of the machine database. */
    private static void change(String... statements) {
        // Opens the same file the app reads, read-write, and closes it before any page is built,
        // so the next page sees the change.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Flow.local(Global.DB_FAST_LOCAL_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements)
            db.execSQL(statement);
        db.close();
    }

    private static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        // Reads the texts in the order of ids; an id missing from the row throws and so fails the
        // test.
        for (int id : ids)
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }
}
