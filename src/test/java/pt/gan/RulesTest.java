/*
 * Both objects under test come from getInstance, so their state outlives a test unless it is
 * cleared. clear() empties the theme list after each test, while the navigation cache is reset
 * only by the calls each test makes.
 */
package pt.gan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;
import pt.gan.navigation.NavigationCache;

/**
 * The rules of the theme buttons and of the paging cache that the list screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final TemaButtonArray temas = TemaButtonArray.getInstance();

	@After
	public void clear() {
		temas.clear();
	}

	private TemaButton tema(String tag, int id, boolean configurable) {
		TemaButton button = new TemaButton(RuntimeEnvironment.getApplication());
		// setSelected matches on this tag, not on the id.
		button.setTag(tag);
		button.setId(id);
		button.setConfigurable(configurable);
		temas.add(button);
		return button;
	}

	@Test
	public void selectionFollowsTheTagAndAnUnknownTagSelectsNone() {
		TemaButton first = tema("0", 10, false), second = tema("1", 11, true);

		temas.setSelected("1");
		assertTrue(second.isSelected());
		assertFalse(first.isSelected());
		assertEquals(second, temas.getSelectedButton());

		// A tag that no button has clears every selection, yet it is still kept as the selected
		// tag.
		temas.setSelected("7");
		assertFalse(second.isSelected());
		assertNull(temas.getSelectedButton());
		assertEquals("7", temas.getSelectedTag());
	}

	@Test
	public void newButtonsDropTheHiddenFieldsOfTheLastPage() {
		NavigationCache cache = NavigationCache.getInstance();
		cache.setButtons(true, false);
		cache.setNavigationValues("ev", "vs");

		// Setting the buttons again, here with only previous, is what must drop the ev and vs
		// values stored for the last page.
		cache.setButtons(false, true);

		assertNull(cache.getNavigationValues().getViewState());
		assertNull(cache.getNavigationValues().getEventValidation());
		assertFalse(cache.showButtonNext());
		assertTrue(cache.showButtonPrevious());
	}
}
