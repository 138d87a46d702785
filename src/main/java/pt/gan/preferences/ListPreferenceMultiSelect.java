/*
 * Replaces ListPreference's single choice with ticks. onPrepareDialogBuilder rebuilds
 * checkedEntries from the stored string each time the dialog opens, the click listener updates it,
 * and onDialogClosed joins it back with the separator that parseStoredValue splits on. Cancelling
 * leaves the stored value alone, and the next opening discards the unsaved ticks.
 */
package pt.gan.preferences;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import java.util.Arrays;
import java.util.List;

/**
 * A ListPreference whose dialog lets the user tick several entries. On OK the ticked entry values
 * are joined into one string and persisted under the key, in the store of the PreferenceManager
 * that holds this preference.
 */
public class ListPreferenceMultiSelect extends ListPreference {

	private static final String SEPARATOR = ",";

	private boolean[] checkedEntries;

	/**
	 * The given preferences are the activity's own; the value is kept in the PreferenceManager's
	 * store, which the activity names.
	 */
	public ListPreferenceMultiSelect(Context context, SharedPreferences preferences) {
		super(context);
	}

	/**
	 * Opens with the stored values ticked.
	 */
	@Override
	protected void onPrepareDialogBuilder(Builder builder) {
		// super isn't called, so ListPreference doesn't remove the dialog's OK button, which
		// onDialogClosed needs for a positive result.
		CharSequence[] entryValues = getEntryValues();
		List<String> storedValues = Arrays.asList(parseStoredValue(getValue()));
		checkedEntries = new boolean[entryValues.length];
		for (int i = 0; i < entryValues.length; i++) {
			checkedEntries[i] = storedValues.contains(entryValues[i].toString());
		}
		builder.setMultiChoiceItems(getEntries(), checkedEntries,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checkedEntries[which] = isChecked;
					}
				});
	}

	/**
	 * OK stores the ticked values, in the order of the entries; nothing ticked stores "".
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			StringBuilder value = new StringBuilder();
			CharSequence[] entryValues = getEntryValues();
			for (int i = 0; i < entryValues.length; i++) {
				if (checkedEntries[i]) {
					if (value.length() > 0) value.append(SEPARATOR);
					// Ticking b and then a, out of entry values a, b and c, stores "a,b".
					value.append(entryValues[i]);
				}
			}
			// A change listener can veto the value, and then nothing is stored.
			if (callChangeListener(value.toString())) {
				setValue(value.toString());
			}
		}
	}

	/**
	 * Splits a stored value back into the entry values; null or blank gives none.
	 */
	public static String[] parseStoredValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return new String[0];
		}
		// split drops trailing empty pieces, so "a,b," gives a and b.
		return value.split(SEPARATOR);
	}
}
