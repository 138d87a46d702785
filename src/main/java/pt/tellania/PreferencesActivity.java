/*
 * Builds a settings screen holding one multi-select list whose choices are the configurable items
 * of the TemaButtonArray singleton, shown by name and stored by id. onCreate first points the
 * preference manager at the file named by GANConstants and then builds and installs the screen.
 */
package pt.tellania;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Iterator;

import pt.gan.GANConstants;
import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;
import pt.gan.preferences.ListPreferenceMultiSelect;

public class PreferencesActivity extends PreferenceActivity{
	
	private PreferenceScreen createPreferenceScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		TemaButtonArray tba = TemaButtonArray.getInstance();
		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> entryValues = new ArrayList<String>();
		Iterator<TemaButton> temasIterator = tba.iterator();
		while (temasIterator.hasNext()) {
			TemaButton tb = temasIterator.next();
			// Only configurable items become choices, and entries and entryValues grow together,
			// so index i in both refers to the same item.
			if (tb.isConfigurable()) {
				entries.add(tb.getName());
				entryValues.add(String.valueOf(tb.getId()));
			}
		}
		// The lists are copied into String arrays, which are accepted as CharSequence arrays; no
		// configurable items gives empty arrays.
		CharSequence[] entriesArray = new String[entries.size()];
		entries.toArray(entriesArray);
		CharSequence[] entryValuesArray = new String[entryValues.size()];
		entryValues.toArray(entryValuesArray);

        ListPreferenceMultiSelect customPref = new ListPreferenceMultiSelect(this, getPreferences(0));
        // The list's key reuses the shared preferences file name.
        customPref.setKey(GANConstants.SHARED_PREFERENCES_NAME);
        customPref.setEntries(entriesArray);
        customPref.setEntryValues(entryValuesArray);
        customPref.setSummary(getResources().getString(R.string.preference_summary));
        customPref.setDialogTitle(getResources().getString(R.string.preference_dialogtitle));
        customPref.setTitle(getResources().getString(R.string.preference_title));

        root.addPreference(customPref);
        return root;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the screen is built so its preferences use this named file rather
		// than the default one.
		getPreferenceManager().setSharedPreferencesName(GANConstants.SHARED_PREFERENCES_NAME);
		setPreferenceScreen(createPreferenceScreen());
	}

}
