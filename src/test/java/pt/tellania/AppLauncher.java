/*
 * Keeps a stack of ActivityControllers as a small back stack. start pushes the first activity, and
 * play performs one step on the top one. play then pushes any activity of the app that the step
 * started and pops those that finished. print describes the top screen, waiting for the list load
 * first. Once the last activity has finished, the remaining steps are skipped.
 */
package pt.tellania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gan.ImagesActivity;
import pt.gan.MainActivity;
import pt.gan.MainScreen;
import pt.gan.bean.Headlines;
import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;
import pt.gan.fling.ViewFlow;

/**
 * Starts the app as Android starts it (its launcher activity, here under Robolectric), lets the
 * first load finish and prints what the screen shows. Not part of the test run: the README's start
 * command runs it against the stand-in site (stubs/VideoSite.java) as the HTTP proxy.
 *
 * -Dsteps="..." plays these, in order, printing the screen after each:
 *   next, previous            the footer buttons
 *   tema:NAME, hold:NAME      a tap or a long press on a theme button
 *   row:N                     a tap on row N of the list on screen
 *   open                      the video viewer's button
 *   menu                      the menu's item (the theme preferences)
 *   tick:NAME                 a tap on that entry of the list in the dialog on screen
 *   rotate                    a turn of the device
 *   back                      the back key
 *   press:TEXT                the button of the dialog on screen whose text starts so
 *   swipe:left|right          a swipe across the image carousel
 * -Doffline=true starts with no network.
 * -Dactivity=NAME starts that activity of pt.tellania instead, such as ImagesExampleActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * This order is both the order in which buttons print and the order in which press tries them.
	 */
	private static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_NEGATIVE };
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private MainScreen main;
	/**
	 * The latest toast text stays readable after it has printed, so it is remembered in order to
	 * print each toast once.
	 */
	private String lastToast;

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("offline")) {
			// This is set before the launch, so the first load already finds no active network.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		String start = System.getProperty("activity");
		screens.push(start == null ? MainScreen.launch() : Robolectric.buildActivity(
				Class.forName("pt.tellania." + start).asSubclass(Activity.class)).setup());
		// main is set only on the launcher path; the tema and hold steps and the list printout use
		// it.
		if (start == null) main = new MainScreen((MainActivity) screens.peek().get());
		print("start " + screens.peek().get().getLocalClassName());

		// An empty steps property splits into one empty string, which is skipped.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty() || screens.isEmpty()) continue;
			play(step);
			print(step);
		}
	}

	private void play(String step) throws Exception {
		Activity activity = screens.peek().get();
		// The limit of 2 keeps any later colons in the argument: "tick:a:b" gives tick and "a:b".
		// A step without an argument has no parts[1].
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
		case "next":
			activity.findViewById(R.id.footButtonNext).performClick();
			break;
		case "previous":
			activity.findViewById(R.id.footButtonPrevious).performClick();
			break;
		case "tema":
			main.tema(parts[1]).performClick();
			break;
		case "hold":
			main.tema(parts[1]).performLongClick();
			break;
		case "row":
			((ListActivity) activity).getListView().performItemClick(null, Integer.parseInt(parts[1]), 0);
			break;
		case "menu":
			RoboMenu menu = new RoboMenu(activity);
			// The activity fills the menu itself, and the first item it adds is the one selected.
			activity.onCreateOptionsMenu(menu);
			activity.onOptionsItemSelected(menu.getItem(0));
			break;
		case "tick":
			ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
			for (int i = 0; i < entries.getCount(); i++) {
				// Every entry whose text matches is clicked, and clicking a ticked entry unticks
				// it.
				if (entries.getItemAtPosition(i).toString().equals(parts[1])) entries.performItemClick(null, i, i);
			}
			break;
		case "open":
			activity.findViewById(R.id.videoOpen).performClick();
			break;
		case "rotate":
			boolean portrait = activity.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT;
			// The qualifier flips to the other orientation, so two rotations return to the first
			// one.
			RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
			// An activity that doesn't take the change itself is recreated.
			screens.peek().configurationChange();
			break;
		case "back":
			activity.onBackPressed();
			break;
		case "press":
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			for (int which : BUTTONS) {
				// Every button whose text starts with the argument is pressed, so a short prefix
				// can press more than one.
				if (dialog.getButton(which).getText().toString().startsWith(parts[1])) MainScreen.press(which);
			}
			break;
		case "swipe":
			View flow = activity.findViewById(R.id.viewflowImages);
			// A left swipe drags from 20 px inside the right edge to 20 px from the left; right
			// does the reverse.
			ImagesActivityTest.swipe(flow, parts[1].equals("left") ? flow.getWidth() - 20 : 20,
					parts[1].equals("left") ? 20 : flow.getWidth() - 20);
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
		// Idling first lets the step's posted work run, including any startActivity it leads to.
		shadowOf(Looper.getMainLooper()).idle();

		// An activity of the app that the step started comes on top; finished ones leave.
		Intent started = shadowOf(activity).peekNextStartedActivity();
		// Peeking leaves implicit intents, which have no component, for print to report as
		// started. Only the app's own intents are consumed and built here.
		if (started != null && started.getComponent() != null) {
			shadowOf(activity).getNextStartedActivity();
			// The covered activity is paused and stopped, and later restarted and resumed, as
			// Android does with an activity under another.
			screens.peek().pause().stop();
			screens.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class), started).setup());
		}
		// This is a loop because a finished activity can uncover another one that is also
		// finishing.
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) screens.peek().restart().resume();
		}
	}

	private void print(String title) throws Exception {
		StringBuilder out = new StringBuilder("\n== ").append(title).append(" ==\n");
		if (screens.isEmpty()) {
			System.out.print(out.append("(the app has closed)\n"));
			return;
		}
		Activity activity = screens.peek().get();
		if (activity instanceof MainActivity && ((MainActivity) activity).getListAdapter() != null) {
			main.waitForLoad();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog can be one already dismissed, hence the isShowing check.
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(shadowOf(dialog).getMessage());
			for (int which : BUTTONS) {
				Button button = dialog.getButton(which);
				if (button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append("]");
			}
			out.append('\n');
			ListView entries = dialog.getListView();
			for (int i = 0; entries != null && i < entries.getCount(); i++) {
				out.append(entries.isItemChecked(i) ? "  [x] " : "  [ ] ").append(entries.getItemAtPosition(i)).append('\n');
			}
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) out.append("toast: ").append(toast).append('\n');
		lastToast = toast;
		// Consuming the intent makes each one print once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) out.append("started: ").append(started.getAction()).append(' ').append(started.getData()).append('\n');

		if (activity instanceof MainActivity && ((MainActivity) activity).getListAdapter() != null) {
			out.append("themes:");
			for (TemaButton tema : TemaButtonArray.getInstance()) {
				if (tema.getVisibility() == View.VISIBLE) {
					out.append(' ').append(tema.isSelected() ? "[" + tema.getName() + "]" : tema.getName());
				}
			}
			out.append("\nsplash: ").append(activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE
					? "shown" : "gone").append('\n');
			int row = 0;
			for (Headlines headline : main.rows()) {
				// Rows are numbered by adapter index from 0, padded to two columns, and ad entries
				// print as (ad).
				out.append(String.format("  %2d  %s%n", row++, headline.isPub() ? "(ad)" : headline.getHeader()));
			}
			out.append("footer: ")
					.append(main.footerShows(R.id.footButtonPrevious) ? "[Anterior] " : "")
					.append(main.footerShows(R.id.footButtonNext) ? "[Seguinte]" : "").append('\n');
		} else if (activity instanceof PreferenceActivity) {
			ListView list = ((PreferenceActivity) activity).getListView();
			for (int i = 0; i < list.getCount(); i++) {
				// Each row of the preference screen's list is a Preference, printed as its title
				// and summary.
				Preference preference = (Preference) list.getItemAtPosition(i);
				out.append(String.format("  %2d  %s: %s%n", i, preference.getTitle(), preference.getSummary()));
			}
		} else if (activity instanceof ImagesActivity) {
			ViewFlow flow = activity.findViewById(R.id.viewflowImages);
			// The item number is 1-based, and the scroll is in item widths: scrollX 720 with width
			// 480 prints 1.5.
			out.append("item ").append(flow.getSelectedItemPosition() + 1).append(" of ")
					.append(flow.getAdapter().getCount()).append(", scrolled to ")
					.append(flow.getScrollX() / (float) flow.getWidth()).append("\nindicator:");
			for (int colour : ImagesActivityTest.circles(activity.findViewById(R.id.viewflowindic))) {
				out.append(colour == ImagesActivityTest.ACTIVE ? " (*)" : " ( )");
			}
			out.append('\n');
		} else if (activity instanceof VideoViewerActivity) {
			ImageView image = activity.findViewById(R.id.icon);
			// Picasso delivers in batches, after a delay on the looper clock.
			for (long end = System.currentTimeMillis() + 3000; image.getDrawable() == null
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			out.append("video: ").append(((TextView) activity.findViewById(R.id.headerVideo)).getText())
					.append("\npreview: ").append(image.getDrawable() != null ? "shown" : "none").append('\n')
					.append(activity.findViewById(R.id.videoOpen).getVisibility() == View.VISIBLE
							? "[Ver vídeo]" : ((TextView) activity.findViewById(R.id.videoUnavailable)).getText())
					.append('\n');
		}
		System.out.print(out);
	}
}
