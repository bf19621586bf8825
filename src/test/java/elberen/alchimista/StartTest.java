/*
 * Robolectric tests of app start-up and page creation. The first test seeds default shared
 * preferences with a machine name and alias, builds the splash activity `start`, and checks the
 * `Global` paths and host it derived. It then checks that the splash closes only after a delay and
 * hands a Startup intent to LoginActivity, whose action bar shows no up arrow. The second test
 * builds each listed page through setup and checks that it has a content view.
 */
package elberen.alchimista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1, and the ground of the others: every page opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Flow.freshStart(null);
    }

    @Test
    public void startLoadsTheSavedMachineAndOpensLoginWithoutUpArrow() {
        // commit() writes synchronously, so both keys are stored before the splash activity is
        // built and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MachineNameKey", "M1").putString("MachineAliasNameKey", "Bar Centrale").commit();
        start splash = Robolectric.buildActivity(start.class).setup().get();
        assertEquals("/ELBEREN/M1_FAST.db", Global.DB_FAST_LOCAL_NAME);
        assertEquals("/DB Customers/M1/M1.db", Global.DB_CLOUD_NAME);
        assertEquals("Bar Centrale", Global.MACHINE_ALIAS_FILE_NAME);
        assertEquals("db-server.example", Global.HOST_SERVER);

        // After 400 ms the splash is still open, and after 100 ms more it is finishing, so its
        // delay falls between 400 and 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Startup", false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The mask keeps only the home-as-up flag, so 0 means no up arrow.
        assertEquals(0, login.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void everyPageOpens() throws Exception {
        // Every page gets the same empty VerifiedUser extra.
        Intent machines = new Intent().putExtra("VerifiedUser", "");
        Class<?>[] pages = {LoginActivity.class, CalendarActivity.class, CocktailsMadeActivity.class,
                MachineListActivity.class, StatisticsActivity.class, StatisticsPercActivity.class,
                UsersActivity.class, VipActivity.class, HomeActivity.class};
        for (Class<?> page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtras(machines);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) page, intent).setup();
            // The page's simple name is the failure message, so a failing page is named.
            assertNotNull(page.getSimpleName(), controller.get().getWindow().getDecorView()
                    .findViewById(android.R.id.content));
            // Each page is torn down before the next is built.
            controller.pause().stop().destroy();
        }
        Flow.waitForAppThreads();
    }
}
