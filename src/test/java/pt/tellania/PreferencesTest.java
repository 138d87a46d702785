/*
 * Exercises the multi-select theme preference end to end. openDialog stores a starting value under
 * temasPreferences, launches the main screen against FakeSite, follows the options menu into
 * PreferencesActivity and opens the preference's dialog. The tests then tick rows, confirm, and
 * check both the stored string and which theme buttons the main screen shows. Every test must call
 * openDialog first, since it sets the controllers and the screen that confirm, preference and the
 * teardown use.
 */
package pt.tellania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import pt.gan.MainScreen;
import pt.gan.preferences.ListPreferenceMultiSelect;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * Stored values are theme button resource ids written as decimal strings.
	 */
	private static final String BENFICA = String.valueOf(R.id.buttonBenfica), PORTO = String.valueOf(R.id.buttonPorto);

	private FakeSite site;
	private ActivityController<? extends Activity> main;
	private ActivityController<PreferencesActivity> preferences;
	private MainScreen screen;
	private final RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());

	@Before
	public void startSite() throws Exception {
		site = new FakeSite().page("GET", FakeSite.VIDEOS, FakeSite.listing(1, 6, true, false, "vs1"));
	}

	@After
	public void stop() {
		preferences.destroy();
		main.pause().stop().destroy();
		site.stop();
	}

	private static String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("temasPreferences", Context.MODE_PRIVATE)
				.getString("temasPreferences", null);
	}

	/**
	 * Starts the app with these themes stored, picks the menu's item and taps the preference: its
	 * dialog's list.
	 */
	private ListView openDialog(String storedThemes) throws Exception {
		// commit writes before the launch, so the main screen starts with these themes.
		RuntimeEnvironment.getApplication().getSharedPreferences("temasPreferences", Context.MODE_PRIVATE)
				.edit().putString("temasPreferences", storedThemes).commit();
		main = MainScreen.launch();
		screen = new MainScreen((VideosActivity) main.get()).waitForLoad();
		main.get().onCreateOptionsMenu(menu);
		assertTrue(main.get().onOptionsItemSelected(menu.findItem(1)));
		// Main is paused and stopped as if the preferences screen covered it, so that confirm can
		// restart it.
		main.pause().stop();
		// PreferencesActivity is built from the intent that the menu item made main start.
		preferences = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		((PreferenceActivity) preferences.get()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ((AlertDialog) preference().getDialog()).getListView();
	}

	private ListPreferenceMultiSelect preference() {
		return (ListPreferenceMultiSelect) preferences.get().findPreference("temasPreferences");
	}

	/**
	 * OK, back to the main screen.
	 */
	private void confirm() {
		MainScreen.press(DialogInterface.BUTTON_POSITIVE);
		preferences.get().finish();
		preferences.pause().stop();
		// Restarting and resuming main is where the tests expect the newly stored themes to take
		// effect on the screen.
		main.restart().resume();
	}

	@Test
	public void menuOpensThePreferencesOfTheConfigurableThemes() throws Exception {
		ListView list = openDialog("");

		assertEquals(main.get().getString(R.string.menu_button0), menu.findItem(1).getTitle());
		assertArrayEquals(new CharSequence[] { "Benfica", "Porto" }, preference().getEntries());
		assertEquals(2, list.getCount());
	}

	@Test
	public void tickingTheHiddenThemeAndUntickingTheOtherSwapsThem() throws Exception {
		ListView list = openDialog(BENFICA);
		assertTrue(list.isItemChecked(0));

		// Rows follow getEntries, so row 1 is Porto and row 0 Benfica. Ticking Porto and unticking
		// the stored Benfica leaves PORTO alone in storage.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0);
		confirm();

		assertEquals(PORTO, stored());
		assertEquals(View.VISIBLE, screen.tema("Porto").getVisibility());
		assertEquals(View.GONE, screen.tema("Benfica").getVisibility());
		assertEquals(View.VISIBLE, screen.tema("V\u00eddeos").getVisibility());
	}

	@Test
	public void nothingTickedShowsTheDefaultThemesAgain() throws Exception {
		ListView list = openDialog(PORTO);
		assertEquals(View.GONE, screen.tema("Benfica").getVisibility());

		// Unticking the only stored theme leaves an empty choice, which the main screen answers
		// with its default themes.
		list.performItemClick(null, 1, 1);
		confirm();

		assertEquals(View.VISIBLE, screen.tema("Benfica").getVisibility());
		assertEquals(View.GONE, screen.tema("Porto").getVisibility());
	}

	@Test
	public void storedValueParsesBackIntoTheTickedIds() throws Exception {
		ListView list = openDialog("");

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		confirm();

		// Both ticked rows are stored in row order and parsed back into the same two ids.
		assertArrayEquals(new String[] { BENFICA, PORTO }, ListPreferenceMultiSelect.parseStoredValue(stored()));
	}
}
