package com.syrazo.nestle.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The host's part when the app runs under Robolectric: the phone (starts the launcher activity from the
 * manifest, keeps the activity stack, hands results back, draws the screen) and the user (types, clicks,
 * goes back, waits). The app itself runs unchanged; the backend stand-in answers it on a loopback port.
 */
public class Phone {
    static final String PKG = "com.syrazo.nestle";

    /** A screen on the stack, with the request that opened it and the screen that asked (for a result). */
    static class Entry {
        ActivityController<? extends Activity> c;
        IntentForResult req;
        Entry caller;
        boolean resumed = true, stopped;

        Activity a() {
            return c.get();
        }
    }

    /** A step that cannot be done as written (no such view, nothing to answer ...); the run goes on. */
    static class StepError extends RuntimeException {
        StepError(String message) {
            super(message);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Entry> stack = new ArrayList<>();
    final List<Entry> waiting = new ArrayList<>();   // opened for a result, not answered yet
    final PrintStream out;
    private int toasts, troubles;   // troubles: screens that threw while starting or taking a permission

    public Phone(PrintStream out) {
        this.out = out;
    }

    /**
     * Starts the backend stand-in once per JVM (data file: -Ddata, default stubs/server/seed.json) and points
     * the app at it. Call before any app class loads: the app reads nestle.base.url once.
     */
    public static synchronized String backend() throws IOException {
        String url = System.getProperty("nestle.run.backend");
        if (url == null) {
            Path data = Paths.get(System.getProperty("data", "stubs/server/seed.json"));
            url = BackendServer.start(0, data).baseUrl();
            System.setProperty("nestle.run.backend", url);
        }
        System.setProperty("nestle.base.url", url);
        return url;
    }

    /** Taps the launcher icon: the launcher activity of the manifest, then waits until it settles. */
    public Phone start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        open(launch, null, null);
        waitIdle(10);
        return this;
    }

    /** Closes every screen still open (the end of a test). */
    public void close() {
        while (!stack.isEmpty()) {
            Entry e = stack.remove(stack.size() - 1);
            if (e.resumed) e.c.pause();
            if (!e.stopped) e.c.stop();
            e.c.destroy();
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).a();
    }

    /** Plays the steps, printing the screen after each; answers how many steps could not be done (or threw in a screen). */
    public int play(BufferedReader in) throws IOException {
        int failed = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                step(line);
            } catch (StepError e) {
                out.println("! " + e.getMessage());
                failed++;
            }
            out.print(screen());
        }
        return failed + troubles;
    }

    public void step(String line) {
        String[] w = line.trim().split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        if (!w[0].equals("print") && !w[0].equals("shot")) userPause();
        switch (w[0]) {
            case "type": {
                View v = find(arg);
                if (!(v instanceof TextView)) throw new StepError(arg + " takes no text");
                v.requestFocus();
                ((TextView) v).setText(w.length > 2 ? w[2] : "");
                if (v instanceof EditText) ((EditText) v).setSelection(((EditText) v).length());
                break;
            }
            case "click": {
                View v = find(arg);
                View t = v;   // a tap lands on the nearest clickable view
                while (!t.isClickable() && t.getParent() instanceof View) t = (View) t.getParent();
                if (!t.isClickable()) t = v;
                if (!t.isEnabled()) throw new StepError(arg + " is disabled");
                t.performClick();
                break;
            }
            case "row":
                row(arg, (int) number(w.length > 2 ? w[2].trim() : "x"));
                break;
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else if (activity() != null) activity().onBackPressed();
                break;
            }
            case "wait":
                waitIdle(arg.isEmpty() ? 10 : number(arg));
                return;
            case "print":
                break;
            case "shot":
                shot(line.trim().substring(4).trim());
                break;
            case "result":
                result(line.trim().substring(6).trim());
                break;
            default:
                throw new StepError("unknown step: " + w[0]);
        }
        settle();
    }

    /**
     * A user takes time between steps: the phone's clock moves on a second. The app's guard against double taps
     * (setOnSingleClickListener, 0.8 s) reads the wall clock, which the steps outpace, so its last tap moves back as much.
     */
    private void userPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Field f = Class.forName("com.selsaza.kotlin.ViewUtilsKt").getDeclaredField("singleTime");
            f.setAccessible(true);
            f.setLong(null, f.getLong(null) - 1000);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new StepError("not a number: " + s);
        }
    }

    // ---- the phone: activities, results, the main thread, the network

    /** Runs what is due on the main thread, opens the activities started meanwhile, closes the finished ones. */
    boolean settle() {
        boolean any = false;
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            shadowOf(app).clearNextStartedActivities();
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            for (IntentForResult r : started) open(r.intent, r, caller);
            boolean changed = sweep() | !started.isEmpty();
            if (!changed) return any;
            any = true;
        }
        return any;
    }

    private void open(Intent intent, IntentForResult req, Entry caller) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && caller != null) {
            // the phone's permission dialog: the user allows
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(names);
            out.println("  (allowed " + String.join(", ", names) + ")");
            try {
                shadowOf(caller.a()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));   // all PERMISSION_GRANTED
            } catch (RuntimeException ex) {   // e.g. CameraX finds no camera here; a `result` step can still answer
                out.println("  ! " + caller.a().getClass().getSimpleName() + " could not use it: " + ex);
                troubles++;
            }
            return;
        }
        Entry e = new Entry();
        e.req = req;
        e.caller = caller;
        if (req != null && req.requestCode >= 0) waiting.add(e);
        Class<? extends Activity> cls = inApp(intent);
        if (cls == null) {   // a dialer, the browser, WeChat ... outside the app
            out.println("  -> outside the app: " + intent.toUri(0));
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            for (Entry o : stack) o.a().finish();
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.c.pause();
            below.resumed = false;
        }
        try {
            e.c = Robolectric.buildActivity(cls, intent).setup();
        } catch (RuntimeException ex) {   // e.g. a screen that needs a camera: the result can still be given
            out.println("  ! " + cls.getSimpleName() + " did not start: " + ex);
            troubles++;
            resumeTop();
            return;
        }
        stack.add(e);
        if (below != null && !below.stopped) {
            below.c.stop();
            below.stopped = true;
        }
    }

    private Class<? extends Activity> inApp(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (cn == null || !PKG.equals(cn.getPackageName())) return null;
        try {
            return Class.forName(cn.getClassName(), false, getClass().getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /** Closes finished activities; the one below comes back and gets the result it asked for. */
    private boolean sweep() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.a().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            if (e.resumed) e.c.pause();
            e.resumed = false;
            Entry back = top && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            if (back != null && back.stopped) {
                back.c.restart();
                back.stopped = false;
            }
            if (waiting.remove(e) && e.caller != null && stack.contains(e.caller)) {
                ShadowActivity s = shadowOf(e.a());
                shadowOf(e.caller.a()).receiveResult(e.req.intent, s.getResultCode(), s.getResultIntent());
            }
            if (top) resumeTop();
            if (!e.stopped) e.c.stop();
            e.c.destroy();
        }
        if (changed && stack.isEmpty()) out.println("  (the app has no screen left)");
        return changed;
    }

    private void resumeTop() {
        Entry t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (t == null || t.resumed) return;
        if (t.stopped) t.c.restart();
        t.stopped = false;
        t.c.resume();
        t.resumed = true;
    }

    /** `result k=v ...`: answers the last screen opened for a result, RESULT_OK with those extras (data=URI sets the data). */
    private void result(String args) {
        Intent data = new Intent();
        for (String kv : args.split("\\s+")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            if (kv.startsWith("data=")) data.setData(Uri.parse(kv.substring(5)));
            else data.putExtra(kv.substring(0, i), kv.substring(i + 1));
        }
        for (int i = waiting.size() - 1; i >= 0; i--) {
            Entry e = waiting.get(i);
            if (e.caller == null || !stack.contains(e.caller)) continue;
            if (e.c != null && stack.contains(e)) {   // the app's own screen is open: it closes with the answer
                for (int j = stack.size() - 1; stack.get(j) != e; j--) stack.get(j).a().finish();
                e.a().setResult(Activity.RESULT_OK, data);
                e.a().finish();
            } else {
                waiting.remove(i);
                shadowOf(e.caller.a()).receiveResult(e.req.intent, Activity.RESULT_OK, data);
            }
            return;
        }
        throw new StepError("no screen waits for a result");
    }

    /**
     * Waits for the network and the main thread: advances the main looper in 100 ms steps until no request
     * is in flight and nothing ran for 1.5 s of its clock, or `seconds` of real time pass.
     */
    public void waitIdle(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        for (int quiet = 0; quiet < 15 && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = settle() | inFlight() > 0 | !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Requests the app's OkHttp client is running now (its one client lives in network.Retrofits). */
    static int inFlight() {
        try {
            Field f = Class.forName(PKG + ".network.Retrofits").getDeclaredField("retrofit$delegate");
            f.setAccessible(true);
            kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) f.get(null);
            if (!lazy.isInitialized()) return 0;
            return ((OkHttpClient) ((Retrofit) lazy.getValue()).callFactory()).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    // ---- the screen

    /** The open dialog of the top activity, the latest shown first. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (!(c instanceof Activity) || c == activity()) return d;
        }
        return null;
    }

    /** The visible view with this id name: in the open dialog (it keeps the activity from being touched), else in the activity. */
    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", PKG);
        if (id == 0) throw new StepError("no id named " + name);
        Dialog d = dialog();
        View v = d != null ? findShown(d.getWindow().getDecorView(), id) : null;
        if (v != null) return v;
        v = activity() == null ? null : findShown(activity().getWindow().getDecorView(), id);
        if (v != null && d != null) throw new StepError(name + " is behind the open dialog");
        if (v == null) throw new StepError(name + " is not on the screen");
        return v;
    }

    private View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE || offScreen(v)) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findShown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** Beside the window (a pager's other pages); what is only scrolled out of view still counts. */
    private static boolean offScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int w = v.getRootView().getWidth();
        return v.getWidth() > 0 && w > 0 && (at[0] >= w || at[0] + v.getWidth() <= 0);
    }

    private void row(String list, int n) {
        View v = find(list);
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            if (rv.getAdapter() == null || n >= rv.getAdapter().getItemCount()) throw new StepError(list + " has no row " + n);
            rv.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
            if (h == null) throw new StepError(list + " does not show row " + n);
            h.itemView.performClick();
        } else throw new StepError(list + " is not a RecyclerView");
    }

    /** The activity, then the visible texts with their id names, the open dialog and the last toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getName().replace(PKG + ".", "")).append('\n');
        if (a != null) walk(a.getWindow().getDecorView(), "  ", sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog ").append(d.getClass().getName().replace(PKG + ".", "")).append('\n');
            walk(d.getWindow().getDecorView(), "  ", sb);
        }
        if (ShadowToast.getLatestToast() != null) {
            sb.append(ShadowToast.shownToastCount() > toasts ? "-- toast: " : "-- last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toasts = ShadowToast.shownToastCount();
        }
        return sb.toString();
    }

    private void walk(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || offScreen(v)) return;
        String id = null;
        if (v.getId() != View.NO_ID)
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        String text = null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.length() > 0)
                text = tv.getTransformationMethod() instanceof PasswordTransformationMethod ? "•".repeat(tv.length())
                        : tv.getText().toString().replace("\n", "⏎");
            else if (v instanceof EditText && tv.getHint() != null) text = "(" + tv.getHint() + ")";
        }
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null)
            text = ((RecyclerView) v).getAdapter().getItemCount() + " rows";
        if (text != null || (id != null && v.isClickable())) {
            sb.append(indent).append(id == null ? "-" : id);
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            else if (v.isSelected()) sb.append(" [x]");
            if (v.isClickable() && !v.isEnabled()) sb.append(" (disabled)");
            sb.append(text == null ? "" : ": " + text).append('\n');
        }
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (!(v instanceof RecyclerView)) walk(c, indent, sb);
            else {
                int row = ((RecyclerView) v).getChildAdapterPosition(c);
                sb.append(indent).append("  row ").append(row).append(":\n");
                walk(c, indent + "    ", sb);
            }
        }
    }

    /** Draws the window (and an open dialog over it) into a PNG file. */
    public void shot(String file) {
        Activity a = activity();
        if (a == null) throw new StepError("no screen to draw");
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            int g = d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
            c.drawColor(0x99000000);
            c.save();
            c.translate((b.getWidth() - dv.getWidth()) / 2f, g == Gravity.BOTTOM ? b.getHeight() - dv.getHeight()
                    : g == Gravity.TOP ? 0 : (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        File f = new File(file).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new StepError("cannot write " + file + ": " + e.getMessage());
        }
        out.println("  saved " + f);
    }
}
