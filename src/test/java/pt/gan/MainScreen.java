/*
 * Wraps a MainActivity for Robolectric code and reads its package-visible fields directly: the
 * load task, the list adapter and the footer view. Call waitForLoad first, since rows and
 * footerShows read whatever the activity holds at that moment. launch and press are static and
 * need no screen.
 */
package pt.gan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.gan.bean.Headlines;
import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;

/**
 * Reads the main screen for the tests and the launcher, and waits for its loads.
 */
public class MainScreen {
	private final MainActivity activity;

	public MainScreen(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts the activity that the manifest names as the launcher, as Android does.
	 */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs the lifecycle up to a resumed activity, and passing the launch intent gives
		// it the intent Android would.
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup();
	}

	/**
	 * Presses a button of the dialog on screen and lets its handler run.
	 */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs what the click posted to the main looper, such as the dialog's dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the list task has delivered its result, at most ten seconds.
	 */
	public MainScreen waitForLoad() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		AsyncTask<?, ?, ?> task;
		// A null task counts as loaded. The main looper is idled every 10 ms so that results
		// posted back to it can arrive.
		while ((task = activity.mLoadListViewContentTask) != null
				&& task.getStatus() != AsyncTask.Status.FINISHED) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the load did not end");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// FINISHED is set after onPostExecute, so this last idle runs whatever that posted.
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	public List<Headlines> rows() {
		List<Headlines> rows = new ArrayList<Headlines>();
		// Reads the adapter, not the ListView, so the footer is never among the rows. No adapter
		// yet gives an empty list.
		for (int i = 0; activity.m_adapter != null && i < activity.m_adapter.getCount(); i++) {
			rows.add(activity.m_adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * True when the footer shows and, within it, the view with this id.
	 */
	public boolean footerShows(int id) {
		return activity.footerView.getVisibility() == View.VISIBLE
				&& activity.footerView.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public TemaButton tema(String name) {
		for (TemaButton button : TemaButtonArray.getInstance()) {
			if (button.getName().equals(name)) return button;
		}
		throw new AssertionError("no theme " + name);
	}
}
