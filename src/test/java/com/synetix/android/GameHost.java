/*
 * Runs the app from text commands, with Robolectric as the device. run starts the game activity,
 * then for each stdin line perform acts on the top dialog or activity. settle lets the work finish
 * while starting the services and activities the app asked for and feeding WebViews their pages,
 * and show reports the result. Robolectric starts nothing by itself, so the activity stack is kept
 * by hand in two parallel lists, and push and pop replay Android's lifecycle order. idle and
 * loadPage are public static so NelphActivityTest can use them too.
 */
package com.synetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.MarketBillingService;
import com.torvatec.android.library.activity.DiotaUnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/**
 * The program's start: Robolectric is the Android host that launches NelphActivity, and stdin
 * brings the game's calls and the player's taps (see README). After each line the screen on top
 * is printed and saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

	/**
	 * Overwritten after every command. The target directory must exist, or FileOutputStream
	 * throws.
	 */
	private static final String SCREEN_FILE = "target/screen.png";

	// The activities on screen, the top one last, with the request code that started each
	private final LinkedList<ActivityController<? extends Activity>> mStack = new LinkedList<ActivityController<? extends Activity>>();
	/**
	 * Same length and order as mStack. -1 marks an activity started without a request code, and
	 * pop delivers no result for it.
	 */
	private final LinkedList<Integer> mRequestCodes = new LinkedList<Integer>();
	/**
	 * The last URL handed to loadPage for each WebView, so each new URL is fetched once. WebViews
	 * stay in this map for the whole run.
	 */
	private final Map<WebView, String> mLoadedPages = new HashMap<WebView, String>();
	/**
	 * Compared by identity, so a toast that is still the latest one isn't printed again after
	 * later commands.
	 */
	private Toast mLastToast;
	/**
	 * Count of analytics log items already printed; show prints only the items from this index on.
	 */
	private int mEventsShown = 0;

	/**
	 * Runs the single test through JUnit so the host can start as a plain program. Failures print
	 * their traces, and the exit status is 1 on failure, otherwise 0.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandInServers.start();
		Application application = RuntimeEnvironment.getApplication();
		MarketBillingService.install(application);
		// Gives the app a fixed ANDROID_ID, so anything it derives from the device id is the same
		// on every run.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");

		// The first activity has request code -1, so its result is never delivered.
		push(Robolectric.buildActivity(NelphActivity.class), -1);
		settle();
		show();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Stops at the end of input, or once settle has popped the last activity.
		for (String line = in.readLine(); line != null && !mStack.isEmpty(); line = in.readLine()) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			// A failing command is printed and the loop goes on. For a reflective call, getCause
			// shows the app's own exception instead of the InvocationTargetException that wraps
			// it.
			try {
				perform(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			// Runs even after an error, since a failed command may already have started work.
			settle();
			show();
		}
	}

	private void perform(String line) throws Exception {
		List<String> words = new ArrayList<String>();
		// A word is either a double-quoted run without quotes or a run of non-spaces. For example,
		// click "Sign in" gives [click, Sign in], and "" gives one empty word.
		Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (matcher.find()) {
			words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
		// The line was trimmed and checked non-empty, so there is always a first word.
		String command = words.remove(0);
		Dialog dialog = showingDialog();
		// A showing dialog covers the activity, so while one shows, commands go to the dialog's
		// views.
		View screen = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();

		// click matches an id name or a text. type matches only an id name given as its first
		// word, and sets the remaining words as the field's text. Any other command is a game
		// call.
		if (command.equals("click")) {
			// The remaining words are joined with single spaces, so click Sign in and click "Sign
			// in" look for the same text.
			find(screen, String.join(" ", words), false).performClick();
		} else if (command.equals("type")) {
			((EditText) find(screen, words.remove(0), true)).setText(String.join(" ", words));
		} else if (command.equals("back")) {
			// The showing dialog gets back first, as it would on a device.
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else {
			call(command, words);
		}
	}

	// A game call: that public method of the current game activity
	private void call(String name, List<String> words) throws Exception {
		// Only methods declared on DiotaUnityPlayerActivity itself are searched, not inherited
		// ones. The first public one with this name and argument count is invoked.
		for (Method method : DiotaUnityPlayerActivity.class.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers()) && types.length == words.size()) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words.get(i);
					// Each word is converted to its parameter's type. int and long are parsed,
					// throwing NumberFormatException on bad input. boolean is true only for true
					// in any case. Every other type gets the word as a String, or null for the
					// word null.
					if (types[i] == int.class) {
						args[i] = Integer.parseInt(word);
					} else if (types[i] == long.class) {
						args[i] = Long.parseLong(word);
					} else if (types[i] == boolean.class) {
						args[i] = Boolean.parseBoolean(word);
					} else {
						args[i] = word.equals("null") ? null : word;
					}
				}
				// Invoked on the static current game activity. For a static method, invoke ignores
				// that receiver.
				Object result = method.invoke(DiotaUnityPlayerActivity.mCurrentDiotaUnityPlayerActivity, args);
				if (method.getReturnType() != void.class) {
					System.out.println("returned: " + result);
				}
				return;
			}
		}
		// Also reached when the name matches but the number of words doesn't.
		throw new IllegalArgumentException("no public game method " + name + " with " + words.size() + " arguments");
	}

	// The view of that id name, or of that text
	private static View find(View screen, String name, boolean byIdOnly) {
		// Throws instead of returning null, so the run loop prints the missing name as the
		// command's error.
		View view = search(screen, name, byIdOnly);
		if (view == null) {
			throw new IllegalArgumentException("nothing named " + name + " on the screen");
		}
		return view;
	}

	/**
	 * Depth first, a parent before its children in child order, so the first match in the tree
	 * wins. A hidden view never matches, and neither can its children, since isShown is false for
	 * them too.
	 */
	private static View search(View view, String name, boolean byIdOnly) {
		// Text matching ignores case, so click ok finds a button showing OK.
		if (view.isShown() && (name.equals(idName(view))
				|| (!byIdOnly && view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString())))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = search(((ViewGroup) view).getChildAt(i), name, byIdOnly);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Null for views without an id, and for ids with no resource entry, such as generated ids,
	 * whose lookup throws Resources.NotFoundException.
	 */
	private static String idName(View view) {
		try {
			return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Lets the app's background work and the main looper finish, doing the host's part on the way:
	 * it runs the services the app starts and shows the activities it starts or finishes.
	 */
	private void settle() throws Exception {
		// First lets the command's own work finish before looking at what it started.
		idle();
		boolean changed = true;
		// Repeats until a full pass changes nothing, because each step can start more work: a
		// service may start an activity, and a page may redirect.
		while (changed) {
			changed = false;
			Application application = RuntimeEnvironment.getApplication();
			// Each explicit service intent is created and given one start command, in the order
			// the app started them.
			for (Intent service = shadowOf(application).getNextStartedService(); service != null;
					service = shadowOf(application).getNextStartedService()) {
				// Bound services are bound by Robolectric itself
				if (service.getComponent() != null) {
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
							.create().startCommand(0, 1);
					changed = true;
				}
			}
			// The entry is taken off the shadow's queue, so it is handled once. Only one is taken
			// per pass, and the next pass asks the new top.
			ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
			if (started != null) {
				String activity = started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName();
				// Only a class the package manager resolves is pushed. An implicit intent, or one
				// the app can't resolve, is printed and dropped.
				if (activity != null && application.getPackageManager().resolveActivity(started.intent, 0) != null) {
					push(Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), started.intent), started.requestCode);
				} else {
					System.out.println("started outside the app: " + started.intent);
				}
				// Counts as a change either way, so the loop takes another pass.
				changed = true;
			}
			// A finishing top is popped, and its result goes to the activity below.
			if (top().isFinishing()) {
				pop();
				changed = true;
			}
			// The run loop then sees the empty stack and stops reading input.
			if (mStack.isEmpty()) {
				System.out.println("the app has closed");
				return;
			}
			Dialog dialog = showingDialog();
			// Pages load only for the screen on top: the dialog if one shows, otherwise the
			// activity. A loaded page can redirect, so that also calls for another pass.
			changed |= loadPages(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView());
			idle();
		}
	}

	// The pages that the WebViews of the screen were asked for and have not loaded yet
	private boolean loadPages(View view) throws Exception {
		boolean loaded = false;
		// A WebView counts only when its last requested URL differs from the one last handled, so
		// asking again for the same URL does not fetch it twice.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null
				&& !shadowOf((WebView) view).getLastLoadedUrl().equals(mLoadedPages.get(view))) {
			mLoadedPages.put((WebView) view, shadowOf((WebView) view).getLastLoadedUrl());
			loadPage((WebView) view);
			loaded = true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// Children are visited even after a match, so every WebView on the screen is served in
			// the same pass.
			loaded |= loadPages(((ViewGroup) view).getChildAt(i));
		}
		return loaded;
	}

	/**
	 * The device's part for a WebView, that loads no page under Robolectric: fetches its page, and
	 * follows a redirect through its WebViewClient, or tells it that the page has finished.
	 */
	public static void loadPage(WebView webView) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Stays null unless the response is a redirect.
		String location = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects aren't followed by the connection, so the WebViewClient sees each Location
			// the way the app would and can catch a callback URL.
			connection.setInstanceFollowRedirects(false);
			// Any 3xx status counts. A 302 gives 302 / 100 = 3, so its Location header is used; a
			// 200 gives 2, and the page is treated as finished. The body is never read.
			if (connection.getResponseCode() / 100 == 3) {
				location = connection.getHeaderField("Location");
			}
			connection.disconnect();
		} catch (IOException e) {
			// An unreachable page is printed, then still reported as finished, because location
			// stays null.
			System.out.println("page not loaded: " + url + " (" + e + ")");
		}
		if (location == null) {
			client.onPageFinished(webView, url);
		} else if (!client.shouldOverrideUrlLoading(webView, location)) {
			// Only sets the new URL. The fetch happens on the next loadPages pass, or on another
			// loadPage call when a test drives it.
			webView.loadUrl(location);
		}
	}

	/**
	 * Follows Android's order for a new activity: the old top pauses, the new one is created,
	 * started, resumed and focused, and only then does the old one stop.
	 */
	private void push(ActivityController<? extends Activity> controller, int requestCode) {
		if (!mStack.isEmpty()) {
			mStack.getLast().pause();
		}
		controller.setup().windowFocusChanged(true);
		if (!mStack.isEmpty()) {
			mStack.getLast().stop();
		}
		mStack.add(controller);
		// Added with its controller, so both lists stay aligned.
		mRequestCodes.add(requestCode);
	}

	private void pop() {
		// Removes the top and its request code together, keeping both lists aligned.
		ActivityController<? extends Activity> finished = mStack.removeLast();
		int requestCode = mRequestCodes.removeLast();
		finished.pause();
		if (!mStack.isEmpty()) {
			ActivityController<? extends Activity> below = mStack.getLast();
			// The activity below restarts, gets the result, then resumes. This matches Android,
			// which calls onActivityResult before onResume.
			below.restart();
			// Only codes of 0 or more deliver a result. Activity.startActivity starts with -1, so
			// a plain start returns nothing.
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(finished.get());
				// The finished activity's starting intent identifies the request to the shadow,
				// and the code and data are what the activity passed to setResult.
				shadowOf(below.get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			below.resume().windowFocusChanged(true);
		}
		// Stopped and destroyed only after the activity below has resumed.
		finished.stop().destroy();
	}

	/**
	 * Throws NoSuchElementException on an empty stack, so callers check mStack before calling it.
	 */
	private Activity top() {
		return mStack.getLast().get();
	}

	/**
	 * The most recently shown dialog that is still showing. Older dialogs under it are ignored.
	 */
	private static Dialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/**
	 * Runs the main looper until the app's threads are quiet three times in a row.
	 */
	public static void idle() throws InterruptedException {
		// Gives up silently after 30 seconds, so a thread that never ends only delays the command.
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Three quiet checks in a row, 20 ms apart, are needed, and one busy check starts the
			// count over. A settled app therefore takes at least about 60 ms.
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	private static boolean busy() {
		// A thread is busy when any frame belongs to the app's own packages or to the Facebook,
		// twitter4j, signpost or Apache HTTP libraries.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean app = false;
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				// One frame from the standins package makes the whole thread not count, even with
				// app frames below it.
				if (name.startsWith("standins.")) {
					app = false;
					break;
				}
				app |= name.startsWith("com.torvatec.") || name.startsWith("com.facebook.") || name.startsWith("twitter4j.")
						|| name.startsWith("oauth.signpost.") || name.startsWith("org.apache.http.");
			}
			// The thread calling idle never counts itself.
			if (app && thread.getKey() != Thread.currentThread()) {
				return true;
			}
		}
		// With no app thread running, there can still be queued work on the main looper.
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	// Prints the screen on top and saves it as a picture
	private void show() throws Exception {
		// Nothing to print once the app has closed.
		if (mStack.isEmpty()) {
			return;
		}
		Activity activity = top();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		print(decor);
		Dialog dialog = showingDialog();
		if (dialog != null) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView());
		}
		Toast toast = ShadowToast.getLatestToast();
		// Only a toast object not printed before is shown.
		if (toast != null && toast != mLastToast) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			mLastToast = toast;
		}
		// The app's analytics calls are read from the log under this tag, and only the items after
		// mEventsShown are printed.
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EasyTracker");
		for (; mEventsShown < events.size(); mEventsShown++) {
			System.out.println("analytics: " + events.get(mEventsShown).msg);
		}

		// The decor must already have a non-zero size, since Bitmap.createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// The dialog's window is measured to fit inside the screen and laid out at the origin
			// before it is drawn.
			window.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			// Centres the dialog: a 400 by 300 dialog on a 480 by 800 screen is drawn at (40,
			// 250).
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(SCREEN_FILE);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// Texts, and views of the app's own ids
	private static void print(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// An empty EditText prints its hint in parentheses, so an empty field still shows what it
		// is for.
		if (view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null) {
			text = "(" + ((EditText) view).getHint() + ")";
		}
		// Ids from the android package, such as a window's content frame, are printed only with
		// text, while the app's own ids are always printed.
		boolean ownId = id != null && !view.getResources().getResourcePackageName(view.getId()).equals("android");
		if (ownId || !text.isEmpty()) {
			// One line per view, for example Button #ok "OK". Newlines are written as \n so each
			// view stays on one output line.
			System.out.println("  " + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
					+ (text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\""));
		}
		// Children are printed even when their parent printed nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
