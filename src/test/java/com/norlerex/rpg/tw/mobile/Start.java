/*
 * Runs MainActivity under Robolectric as a command-line tool: main runs the class's single test
 * through JUnitCore, so the Robolectric runner sets up the Android environment. run builds the
 * game activity and then, for each input line, runs act, settle and report in that order. settle
 * repeats TestSupport.settle, launching started activities and feeding WebView pages until none of
 * them finds anything new. report prints only what has appeared since its last call, tracked in
 * scriptCalls, toasts and clipboard, and then the visible view tree of the top window. act, find,
 * top and topActivity all use the activities list, whose first entry is always the game.
 */
package com.norlerex.rpg.tw.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnemex.stub.server.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The program's start: runs the app the way Android would, under Robolectric, against the local
 * stand-in of the game's server, and reads typed lines from standard input until its end or until
 * MainActivity finishes:
 * <pre>
 *   js &lt;interface&gt; &lt;message&gt;   call an interface MainActivity registered with the engine
 *   click &lt;text or view id name&gt;
 *   type &lt;view id name&gt; &lt;text&gt;
 *   back
 *   wait &lt;seconds&gt;               the main looper's clock runs forward that long
 *   open &lt;link&gt;                  hands the running MainActivity an ACTION_VIEW intent of the link
 *   home, return                  MainActivity paused and stopped; restarted and resumed
 * </pre>
 * With an argument (./start &lt;link&gt;), MainActivity is launched with an ACTION_VIEW intent of that
 * link. After each line it prints what came out; a WebView's page is loaded through its client
 * ("page &lt;url&gt;"), since Robolectric's loads nothing. Not a test: run it with ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Holds the game first, then each activity launched from a started intent; topActivity drops
     * finished ones but never the game at index 0.
     */
    private final List<Activity> activities = new ArrayList<>();
    /** The URL each WebView last finished, so that a page is loaded once. */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /**
     * Kept so that open, home and return can drive the game's lifecycle.
     */
    private ActivityController<MainActivity> game;
    /**
     * scriptCalls and toasts count the entries already printed, so report prints each one once.
     */
    private int scriptCalls;
    private int toasts;
    /**
     * The last clipboard text seen, so that an unchanged clip is not printed again.
     */
    private String clipboard;

    public static void main(String[] args) {
        // The link is passed through a system property because JUnitCore creates the Start
        // instance itself and hands it no arguments.
        if (args.length > 0) {
            System.setProperty("start.link", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 only when run succeeded; the trace of each failure is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = TestSupport.server();
        System.out.println("server " + server.getBaseUrl());
        String link = System.getProperty("start.link");
        // With no link the intent is null, and Robolectric starts the activity with its default
        // intent.
        game = Robolectric.buildActivity(MainActivity.class, link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        activities.add(game.get());
        settle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Finishing is checked before each read, so once the game exits no more input is read;
        // readLine returns null at the end of input.
        for (String line; !game.get().isFinishing() && (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A failing command is printed, and the loop goes on; settle and report still run
            // after it.
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            settle();
            report();
        }
        if (game.get().isFinishing()) {
            System.out.println("MainActivity finished");
        }
        server.stop();
    }

    private void act(String line) {
        // The limit of three keeps spaces in the last part: "js submitAccount {"type": 0}" gives
        // the name submitAccount and the message {"type": 0}.
        String[] parts = line.split(" ", 3);
        switch (parts[0]) {
            case "js":
                // A "js" line with no name throws ArrayIndexOutOfBoundsException, and run prints
                // that as a failure.
                String message = parts.length > 2 ? parts[2] : "";
                if (!EgretNativeAndroid.current().callFromScript(parts[1], message)) {
                    System.out.println("no interface " + parts[1]);
                }
                break;
            case "click":
                // Everything after "click " (six characters) is the key, so labels with spaces
                // work; it can match a view id name or a whole text.
                View view = find(top(), line.substring(6).trim(), false);
                if (view == null) {
                    System.out.println("nothing to click: " + line.substring(6).trim());
                } else {
                    view.performClick();
                }
                break;
            case "type":
                // Matches by id only, then takes the first EditText at or under that view, so the
                // id of a container works too.
                View field = find(top(), parts[1], true);
                EditText edit = field == null ? null : views(field, EditText.class, new ArrayList<>()).stream().findFirst().orElse(null);
                if (edit == null) {
                    System.out.println("no text field " + parts[1]);
                } else {
                    edit.setText(parts.length > 2 ? parts[2] : "");
                }
                break;
            case "back":
                // A showing dialog takes the back key before the activity, as it would on a
                // device.
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    topActivity().onBackPressed();
                }
                break;
            case "wait":
                // Seconds may be fractional: "wait 1.5" moves the clock 1500 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(Double.parseDouble(parts[1]) * 1000)));
                break;
            case "open":
                // The running activity is paused before newIntent and resumed after it, matching
                // the order Android uses.
                game.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1]))).resume();
                break;
            case "home":
                game.pause().stop();
                break;
            case "return":
                game.restart().resume();
                break;
            default:
                System.out.println("unknown command " + parts[0]);
        }
    }

    /**
     * Runs the main looper until it and the requests in flight are quiet, running started
     * activities and loading the pages of WebViews.
     */
    private void settle() {
        // The loop runs at least once; the single | makes both steps run on every pass (|| would
        // skip loadPages once an activity started), and it stops only when neither found anything.
        do {
            TestSupport.settle();
        } while (runStartedActivities() | loadPages());
    }

    /** Does the WebView's part for each page set and not yet finished: its client sees it start and finish. */
    private boolean loadPages() {
        // Covers the decor views of every tracked activity and every dialog still showing.
        List<View> windows = new ArrayList<>();
        activities.forEach(activity -> windows.add(activity.getWindow().getDecorView()));
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).forEach(dialog -> windows.add(dialog.getWindow().getDecorView()));
        boolean loaded = false;
        for (View window : windows) {
            for (WebView web : views(window, WebView.class, new ArrayList<>())) {
                String url = shadowOf(web).getLastLoadedUrl();
                // put returns the URL recorded before, so the check is true only for a new URL and
                // records it in the same step; loading the same URL again is not fed a second
                // time.
                if (url != null && !url.equals(pages.put(web, url))) {
                    loaded = true;
                    System.out.println("page " + url);
                    WebViewClient client = shadowOf(web).getWebViewClient();
                    if (client != null) {
                        // Only the client's start and finish callbacks are called, with a null
                        // favicon.
                        client.onPageStarted(web, url, null);
                        client.onPageFinished(web, url);
                    }
                }
            }
        }
        return loaded;
    }

    /** The views of the type in the tree, in order; a view of the type is not looked into. */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // A WebView is itself a ViewGroup, so stopping at a match keeps its inner children out of
        // the result.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Prints each started intent; runs those for this package and hands a result back. */
    private boolean runStartedActivities() {
        boolean started = false;
        // Identity set of the intents already handled for result, so the second loop does not
        // launch the same intent object a second time.
        java.util.Set<Intent> forResults = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        // The list is copied because launch adds to activities while the loop runs.
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(activity);
            for (ShadowActivity.IntentForResult forResult; (forResult = shadow.getNextStartedActivityForResult()) != null; ) {
                // A negative request code asks for no result, so such an intent is left for the
                // second loop.
                if (forResult.requestCode < 0) {
                    continue;
                }
                started = true;
                Intent intent = forResult.intent;
                forResults.add(intent);
                System.out.println("intent " + describe(intent) + " for result " + forResult.requestCode);
                Activity child = launch(intent);
                // A result is handed back only when the child finished during setup; a child still
                // running gives none.
                if (child != null && child.isFinishing()) {
                    shadow.receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                }
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (forResults.contains(intent)) {
                continue;
            }
            started = true;
            System.out.println("intent " + describe(intent));
            launch(intent);
        }
        return started;
    }

    private Activity launch(Intent intent) {
        ComponentName component = intent.getComponent();
        // Only intents with an explicit component in this package are built; others, such as view
        // links, are only printed.
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // An activity that finished during setup is returned for its result but is not
            // tracked.
            if (!activity.isFinishing()) {
                activities.add(activity);
            }
            return activity;
        } catch (Exception e) {
            System.out.println("could not start " + component.getClassName() + ": " + e);
            return null;
        }
    }

    private static String describe(Intent intent) {
        return "action=" + intent.getAction() + " data=" + intent.getDataString()
                + " component=" + (intent.getComponent() == null ? null : intent.getComponent().getClassName());
    }

    private void report() throws Exception {
        EgretNativeAndroid engine = EgretNativeAndroid.current();
        List<String[]> calls = engine == null ? new ArrayList<>() : engine.getScriptCalls();
        // The counter stays advanced between calls, so each script call is printed once.
        for (; scriptCalls < calls.size(); scriptCalls++) {
            System.out.println("script " + calls.get(scriptCalls)[0] + " " + calls.get(scriptCalls)[1]);
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // ShadowToast keeps the toast's text in its private text field, which is read here by
        // reflection.
        Field text = Class.forName("org.robolectric.shadows.ShadowToast").getDeclaredField("text");
        text.setAccessible(true);
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast " + text.get(Shadow.extract(shown.get(toasts))));
        }
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clip.getPrimaryClip();
        String now = data == null || data.getItemCount() == 0 ? null : String.valueOf(data.getItemAt(0).getText());
        if (now != null && !now.equals(clipboard)) {
            System.out.println("clipboard " + now);
        }
        // Set even when null, so a clip that is cleared and then set to the same text again is
        // printed again.
        clipboard = now;
        View top = top();
        // Names the top dialog's class if one is showing, otherwise the top activity's class.
        System.out.println("window " + (topDialog() != null ? topDialog().getClass().getSimpleName() : topActivity().getClass().getSimpleName()));
        if (top != null) {
            print(top);
        }
    }

    private void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id (ids not above zero) or with no resource name show no #name.
        String id = view.getId() > 0 ? idName(view) : null;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons and clickable texts are printed in brackets as click targets; plain texts
            // are printed only when they are not empty.
            if (view instanceof Button || view.isClickable()) {
                System.out.println("  [" + text + "]" + (id != null ? " #" + id : ""));
            } else if (text.length() > 0) {
                System.out.println("  " + text + (id != null ? " #" + id : ""));
            }
        } else if (view.isClickable() && id != null) {
            // A clickable view with no text is printed only with an id, since click needs an id
            // name or a text to find it.
            System.out.println("  [#" + id + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private View find(View view, String key, boolean byIdOnly) {
        // Searches depth-first and returns the first match in child order, skipping invisible
        // subtrees as print does, so only printed targets can be found.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(view)) || (!byIdOnly && view instanceof TextView
                && key.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key, byIdOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end, so the most recently shown dialog that is still showing wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private Activity topActivity() {
        // The loop stops at index 1, so the game is never removed, and walking from the end keeps
        // the indices valid while removing.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        return activities.get(activities.size() - 1);
    }

    private View top() {
        Dialog dialog = topDialog();
        // The decor view of the top dialog, or of the top activity when no dialog is showing; find
        // and print start from here.
        return dialog != null ? dialog.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
    }
}
