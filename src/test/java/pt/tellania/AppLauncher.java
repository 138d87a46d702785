package pt.tellania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.gan.MainScreen;
import pt.gan.bean.Headlines;
import pt.gan.buttons.TemaButton;
import pt.gan.buttons.TemaButtonArray;

/**
 * Starts the app as Android starts it (its launcher activity, here under Robolectric), lets the
 * first load finish and prints what the screen shows. Not part of the test run: the README's start
 * command runs it against the stand-in site (stubs/VideoSite.java) as the HTTP proxy.
 *
 * -Dsteps="..." plays these, in order, printing the screen after each:
 *   next, previous            the footer buttons
 *   tema:NAME, hold:NAME      a tap or a long press on a theme button
 *   rotate                    a turn of the device
 *   back:exit|store|cancel    back, then that button of the exit dialog
 *   ok                        the first button of the dialog on screen
 * -Doffline=true starts with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private ActivityController<? extends Activity> controller;
	private MainScreen screen;
	private String lastToast;

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("offline")) {
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pt.tellania");
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		screen = new MainScreen((VideosActivity) controller.get());
		print("start " + launch.getComponent().getShortClassName());

		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty() || controller.get().isFinishing()) continue;
			play(step);
			print(step);
		}
	}

	private void play(String step) throws Exception {
		Activity activity = controller.get();
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
		case "next":
			activity.findViewById(R.id.footButtonNext).performClick();
			break;
		case "previous":
			activity.findViewById(R.id.footButtonPrevious).performClick();
			break;
		case "tema":
			screen.tema(parts[1]).performClick();
			break;
		case "hold":
			screen.tema(parts[1]).performLongClick();
			break;
		case "rotate":
			boolean portrait = activity.getResources().getConfiguration().orientation
					== android.content.res.Configuration.ORIENTATION_PORTRAIT;
			RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
			controller.configurationChange();
			break;
		case "back":
			activity.onBackPressed();
			int which = parts[1].equals("exit") ? DialogInterface.BUTTON_POSITIVE
					: parts[1].equals("store") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE;
			VideosActivityTest.press(which);
			break;
		case "ok":
			VideosActivityTest.press(DialogInterface.BUTTON_POSITIVE);
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	private void print(String title) throws Exception {
		Activity activity = controller.get();
		if (((VideosActivity) activity).getListAdapter() != null) screen.waitForLoad();
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder out = new StringBuilder("\n== ").append(title).append(" ==\n");
		if (activity.isFinishing()) {
			out.append("(the app has closed)\n");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) out.append(" [").append(button.getText()).append("]");
			}
			out.append('\n');
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) out.append("toast: ").append(toast).append('\n');
		lastToast = toast;
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) out.append("started: ").append(started).append('\n');

		if (((VideosActivity) activity).getListAdapter() != null) {
			out.append("themes:");
			for (TemaButton tema : TemaButtonArray.getInstance()) {
				if (tema.getVisibility() == View.VISIBLE) {
					out.append(' ').append(tema.isSelected() ? "[" + tema.getName() + "]" : tema.getName());
				}
			}
			out.append("\nsplash: ").append(activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE
					? "shown" : "gone").append('\n');
			int row = 0;
			for (Headlines headline : screen.rows()) {
				out.append(String.format("  %2d  %s%n", row++, headline.isPub() ? "(ad)" : headline.getHeader()));
			}
			out.append("footer: ")
					.append(screen.footerShows(R.id.footButtonPrevious) ? "[Anterior] " : "")
					.append(screen.footerShows(R.id.footButtonNext) ? "[Seguinte]" : "").append('\n');
		}
		System.out.print(out);
	}
}
