package com.syrazo.nestle.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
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
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The host's part when the app runs under Robolectric: the phone (starts the launcher activity from the
 * manifest, keeps the activity stack, hands results back, draws the screen, loads web pages, holds photos and
 * a GPS fix) and the user (types, taps, long-presses, goes back, waits, takes time between steps). The app
 * itself runs unchanged; the backend stand-in answers it on a loopback port.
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

    private static BackendServer server;
    final Application app = RuntimeEnvironment.getApplication();
    final List<Entry> stack = new ArrayList<>();
    final List<Entry> waiting = new ArrayList<>();   // opened for a result, not answered yet
    final PrintStream out;
    /** The intents that left the app (a dialer, the browser, an installer ...), as printed. */
    public final List<String> outside = new ArrayList<>();
    private final List<File> photos = new ArrayList<>();
    private final Map<WebView, String[]> pages = new WeakHashMap<>();   // a web view's page and the one it reported loaded
    private Bitmap frame;   // what the windows are drawn into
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
            url = (server = BackendServer.start(0, data)).baseUrl();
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
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        if (!w[0].equals("print") && !w[0].equals("shot")) userPause();
        switch (w[0]) {
            case "type": {
                String[] t = arg.replace("{sms}", String.valueOf(server == null ? null : server.lastSms())).split("\\s+", 2);
                View v = find(t[0]);
                if (!(v instanceof TextView)) throw new StepError(t[0] + " takes no text");
                v.requestFocus();
                ((TextView) v).setText(t.length > 1 ? t[1] : "");
                if (v instanceof EditText) ((EditText) v).setSelection(((EditText) v).length());
                break;
            }
            case "click":
            case "row":
                tap(arg, false);
                break;
            case "press":
                tap(arg, true);
                break;
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else if (activity() != null) activity().onBackPressed();
                break;
            }
            case "wait":   // `wait N`: once the phone settles (a page opened has loaded), the user waits N seconds
                waitIdle(10);
                if (arg.isEmpty()) return;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (number(arg) * 1000)));
                waitIdle(10);
                return;
            case "print":
                break;
            case "shot":
                shot(arg);
                break;
            case "result":
                result(arg);
                break;
            case "photo":
                photo(arg.split("\\s+"));
                break;
            case "scroll":
                scroll(arg.split("\\s+"));
                break;
            case "location": {
                String[] t = arg.split("\\s+");
                if (t.length != 2) throw new StepError("location takes <latitude> <longitude>");
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(number(t[0]));
                l.setLongitude(number(t[1]));
                l.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
                break;
            }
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
            outside.add(intent.toUri(0));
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
     * is in flight and nothing ran for 1.5 s of its clock, or `seconds` of real time pass. Meanwhile the phone
     * draws what changed (a pager slides to a tapped page only as it is drawn) and a web view handed a page
     * reports it loaded.
     */
    public void waitIdle(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        for (int quiet = 0; quiet < 15 && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            boolean busy = settle() | inFlight() > 0 | !shadowOf(Looper.getMainLooper()).isIdle() | pagesLoaded();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The windows on the screen: the top activity's and its open dialog's. */
    private List<View> windows() {
        List<View> w = new ArrayList<>();
        if (activity() != null) w.add(activity().getWindow().getDecorView());
        if (dialog() != null) w.add(dialog().getWindow().getDecorView());
        return w;
    }

    private void draw() {
        for (View root : windows())
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight())
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(frame));
            }
    }

    /** Shown web views that were handed a page since they last reported one: their client hears it loaded. */
    private boolean pagesLoaded() {
        List<View> webs = new ArrayList<>();
        for (View root : windows()) collect(root, v -> v instanceof WebView, webs);
        boolean any = false;
        for (View v : webs) {
            ShadowWebView s = shadowOf((WebView) v);
            String[] p = pages.computeIfAbsent((WebView) v, k -> new String[2]);
            String url = s.getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:")) p[0] = url;   // a script call is no new page
            String page = p[0] + "|" + System.identityHashCode(s.getLastLoadDataWithBaseURL()) + "|" + System.identityHashCode(s.getLastLoadData());
            if (page.equals(p[1]) || page.equals("null|0|0") || s.getWebViewClient() == null) continue;
            p[1] = page;
            s.getWebViewClient().onPageFinished((WebView) v, p[0]);
            any = true;
        }
        return any;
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

    /**
     * The visible view with this id name, or else showing this text: in the open dialog (it keeps the activity
     * from being touched), else in the activity.
     */
    public View find(String name) {
        Predicate<View> is = named(name);
        Dialog d = dialog();
        View v = d != null ? findShown(d.getWindow().getDecorView(), is) : null;
        if (v != null) return v;
        v = activity() == null ? null : findShown(activity().getWindow().getDecorView(), is);
        if (v != null && d != null) throw new StepError(name + " is behind the open dialog");
        if (v == null) throw new StepError(name + " is not on the screen");
        return v;
    }

    private Predicate<View> named(String name) {
        int id = app.getResources().getIdentifier(name, "id", PKG);
        return id != 0 ? v -> v.getId() == id : v -> v instanceof TextView && name.contentEquals(((TextView) v).getText());
    }

    private View findShown(View v, Predicate<View> is) {
        List<View> found = new ArrayList<>();
        collect(v, is, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible views that are so, in screen order (depth first). */
    private void collect(View v, Predicate<View> is, List<View> found) {
        if (v.getVisibility() != View.VISIBLE || offScreen(v)) return;
        if (is.test(v)) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), is, found);
    }

    /**
     * The view a step names: `<id or text>`; row N of a list, `<list id> <N>`; or the view with an id in a row,
     * `<id> <list id> <N>`. Rows nest: `<list id> <N> <list id> <M>` is row M of the list inside row N.
     */
    public View target(String arg) {
        String[] t = arg.trim().split("\\s+");
        if (t.length < 2 || !t[t.length - 1].matches("\\d+")) return find(arg.trim());
        View in = null;
        for (int i = t.length % 2; i < t.length; i += 2) in = row(in, t[i], Integer.parseInt(t[i + 1]));
        if (t.length % 2 == 0) return in;
        View v = findShown(in, named(t[0]));
        if (v == null) throw new StepError(t[0] + " is not in " + arg.substring(t[0].length()).trim());
        return v;
    }

    /** Beside the window (a pager's other pages); what is only scrolled out of view still counts. */
    private static boolean offScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int w = v.getRootView().getWidth();
        return v.getWidth() > 0 && w > 0 && (at[0] >= w || at[0] + v.getWidth() <= 0);
    }

    /** Row n of the list with this id (on the screen, or inside the row `in`), scrolled into view. */
    private View row(View in, String list, int n) {
        View v = in == null ? find(list) : findShown(in, named(list));
        if (!(v instanceof RecyclerView)) throw new StepError(list + (v == null ? " is not in that row" : " is not a RecyclerView"));
        RecyclerView rv = (RecyclerView) v;
        if (rv.getAdapter() == null || n >= rv.getAdapter().getItemCount()) throw new StepError(list + " has no row " + n);
        rv.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
        if (h == null) throw new StepError(list + " does not show row " + n);
        return h.itemView;
    }

    /**
     * `scroll <list id> <N>`: the user flicks the list until row N is in view; a picker wheel comes to rest with that
     * row chosen. Past the last row of a list that loads more, the user pulls up for the next page.
     */
    private void scroll(String[] t) {
        if (t.length != 2 || !t[1].matches("\\d+")) throw new StepError("scroll takes <list id> <N>");
        View v = find(t[0]), up = v;
        if (!(v instanceof RecyclerView)) throw new StepError(t[0] + " is not a RecyclerView");
        RecyclerView rv = (RecyclerView) v;
        int n = Integer.parseInt(t[1]);
        while (up != null && !(up instanceof SmartRefreshLayout)) up = up.getParent() instanceof View ? (View) up.getParent() : null;
        for (int count = -1; rv.getAdapter() != null && n >= rv.getAdapter().getItemCount() && count < rv.getAdapter().getItemCount(); ) {
            count = rv.getAdapter().getItemCount();
            if (up == null || !((SmartRefreshLayout) up).autoLoadMore()) break;
            waitIdle(10);
        }
        if (rv.getAdapter() == null || n >= rv.getAdapter().getItemCount()) throw new StepError(t[0] + " has no row " + n);
        rv.smoothScrollToPosition(n);
        for (int i = 0; i < 100 && (i < 2 || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A tap (or a long press) lands on the nearest view around the target that takes it, within its list row. */
    private void tap(String arg, boolean longPress) {
        View v = target(arg), t = v;
        while (!(longPress ? t.isLongClickable() : t.isClickable()) && t.getParent() instanceof View && !(t.getParent() instanceof RecyclerView))
            t = (View) t.getParent();
        if (!(longPress ? t.isLongClickable() : t.isClickable())) t = v;
        if (!t.isEnabled()) throw new StepError(arg + " is disabled");
        if (longPress) t.performLongClick();
        else t.performClick();
    }

    /**
     * `photo <file> [name]`: the phone takes a picture of the image file, 400 px wide as a camera's JPEG (the
     * gallery leaves out pictures under 1 KB), under the file's name or the one given. Its gallery (MediaStore, as
     * PictureSelector reads it) lists the newest first.
     */
    private void photo(String[] t) {
        Bitmap b = BitmapFactory.decodeFile(t[0]);
        if (b == null) throw new StepError("no picture file " + t[0]);
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), t.length > 1 ? t[1] : new File(t[0]).getName());
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createScaledBitmap(b, 400, Math.max(1, 400 * b.getHeight() / b.getWidth()), true).compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (IOException e) {
            throw new StepError("cannot keep " + f + ": " + e.getMessage());
        }
        if (photos.isEmpty()) {
            Photos.files = photos;
            Robolectric.buildContentProvider(Photos.class).create("media");
        }
        photos.remove(f);
        photos.add(0, f);
    }

    /** The phone's photo library as the gallery reads it (MediaStore): each column asked for gets each picture's value. */
    public static class Photos extends ContentProvider {
        static List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection == null ? new String[]{"_id", "_data"} : projection.clone();
            for (int i = 0; i < cols.length; i++) cols[i] = cols[i].replaceFirst("(?i).* AS ", "").replaceFirst("(?i)^DISTINCT ", "").trim();
            MatrixCursor m = new MatrixCursor(cols);
            for (int n = 0; n < files.size(); n++) {
                File f = files.get(n);
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    String c = cols[i];
                    row[i] = c.equals("_data") ? f.getPath() : c.equals("_id") ? n + 1 : c.equals("mime_type") ? "image/jpeg"
                            : c.endsWith("display_name") ? "Camera" : c.equals("_size") ? f.length()
                            : c.equals("width") || c.equals("height") ? 400 : c.startsWith("date_") ? f.lastModified() / 1000
                            : c.equals("duration") || c.equals("orientation") ? 0 : 1;
                }
                m.addRow(row);
            }
            return m;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
            String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);   // "60 offset 0": later pages are empty
            return limit != null && !limit.endsWith(" 0") ? new MatrixCursor(projection) : super.query(uri, projection, args, cancel);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String id = uri.getLastPathSegment();   // content://media/.../<_id>
            int n = id != null && id.matches("\\d+") ? Integer.parseInt(id) - 1 : 0;
            return ParcelFileDescriptor.open(files.get(Math.min(Math.max(n, 0), files.size() - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() || v.isSelected() ? " [x]" : " [ ]");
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
