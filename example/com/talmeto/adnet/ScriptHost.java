// Does the script engine's part, and no more, under Robolectric: it builds a page, loads the
// module named in module.json on it, and runs script calls read from standard input, one a line:
//   adnet.showAlert {"msg":"hi"}    a call: module, method, the call's JSON parameters
//   wait 6000                       lets 6000 ms pass on the main looper
// After each line it prints a new toast and the visible views of the top activity.
package com.talmeto.adnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Runs as a Robolectric test so that activities, views, toasts and the main looper are simulated
 * on the plain JVM; main starts it through JUnit instead of it being launched as an app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {

    /**
     * Runs the single test in this class, prints the stack trace of each failure to standard
     * error, and exits with 0 when the run succeeded and 1 otherwise.
     */
    public static void main(String[] args) {
        // Set before runClasses because the Robolectric runner is created inside that call and
        // reads its settings then.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The activity that holds the web view; the module is built on this page, so activities it
     * starts are read from here at first.
     */
    private Activity page;
    /**
     * The activity whose screen settle prints: it starts as page, becomes each activity built from
     * a started intent, and falls back to page once it is finishing.
     */
    private Activity top;
    /**
     * Built on the first call that names the registered module and reused for every later line, so
     * anything the module keeps between calls lasts across input lines.
     */
    private Object module;
    /**
     * The toast printed last; ShadowToast keeps returning the same latest toast, so comparing
     * against this prints each toast only once.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // module.json is read from the working directory and must hold "name" and "class"; if the
        // file is missing or a key is absent, an exception ends the run as a test failure.
        JSONObject registration = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json"))));
        page = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(page);
        page.setContentView(webView);
        top = page;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input; each non-blank line is echoed, run, then followed by settle,
        // so every line produces its own screen dump.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                // For "wait 6000", substring(5) gives "6000", and idleFor moves the looper clock
                // ahead 6000 ms, running every task that falls due on the way; a value that is not
                // a number throws and ends the run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(line.substring(5).trim())));
            } else {
                call(registration, webView, line);
            }
            settle();
        }
    }

    /**
     * For "adnet.showAlert {...}" the first space splits the name "adnet.showAlert" from the JSON,
     * the first dot splits the module "adnet" from the method "showAlert", and the method found is
     * jsmethod_showAlert. A line with no space passes "{}" as its parameters.
     */
    private void call(JSONObject registration, UZWebView webView, String line) throws Exception {
        int space = line.indexOf(' ');
        final String name = space < 0 ? line : line.substring(0, space);
        String params = space < 0 ? "" : line.substring(space + 1).trim();
        int dot = name.indexOf('.');
        if (dot < 0 || !name.substring(0, dot).equals(registration.getString("name"))) {
            System.out.println("error: no module for " + name);
            return;
        }
        // Built by reflection through the class's public constructor taking a UZWebView, with the
        // page's web view.
        if (module == null) {
            module = Class.forName(registration.getString("class"))
                    .getConstructor(UZWebView.class).newInstance(webView);
        }
        java.lang.reflect.Method method;
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is a UZModuleContext.
            method = module.getClass().getMethod("jsmethod_" + name.substring(dot + 1), UZModuleContext.class);
        } catch (NoSuchMethodException e) {
            System.out.println("error: no method " + name);
            return;
        }
        // Each result the method hands to the context is printed as "name -> json". Parameters
        // that are not valid JSON, and any exception thrown inside the method, propagate and end
        // the run.
        method.invoke(module, new UZModuleContext(new JSONObject(params.isEmpty() ? "{}" : params),
                ret -> System.out.println(name + " -> " + ret)));
    }

    /** Plays the device's part: starts a started activity, runs what is due, shows the screen. */
    private void settle() throws Exception {
        // getNextStartedActivity consumes the intent, and only the current top's queue is read, so
        // at most one new activity is brought up per input line.
        Intent started = shadowOf(top).getNextStartedActivity();
        if (started != null) {
            // setup drives the new activity through create, start and resume, with the intent
            // attached so that its extras reach getIntent.
            top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        }
        // idle runs only the tasks already due and does not move the clock; delayed work waits for
        // a "wait" line.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the top activity calls finish, the page becomes top again and is printed from the
        // next line on.
        if (top.isFinishing()) {
            top = page;
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[" + top.getClass().getSimpleName() + "]");
        // Printing starts at the content frame, so only the activity's own views appear and the
        // window decor does not.
        print(top.findViewById(android.R.id.content));
    }

    private void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // View.NO_ID is negative, so only views with ids are named; a positive id that is not a
        // resource id would make getResourceEntryName throw.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text are listed, each with the same two-space indent, so
        // nesting is not shown.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
