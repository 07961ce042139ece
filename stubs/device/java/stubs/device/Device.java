/*
 * Stand-in for the phone and its user: starts the app under Robolectric as a device does (the
 * manifest's launcher activity, the manifest's application class), follows the activities the app
 * starts, answers its camera requests as the phone's camera app does, and runs the commands of a
 * file, one a line, printing the screen after each.
 * Run by the start command (stubs/device/start); it is not a test.
 *
 * Commands: tap <id|text> | longpress <id|text> | type <id|*> <text> | back | menu <id|title>
 *           | dialog <text> | gps <lat> <lon> | wait <ms> | screenshot <file.png> | print
 *           | scroll [row] (each list of the screen to that row, else its last) | search <text> (the system search
 *           dialog: the query to the screen's searchable activity) | suggest <text> (the same dialog's
 *           suggestions from the app's provider, printed; the first one is chosen)
 *           and, as the first line only, tablet.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.dst.provider.SearchItemsProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    private Application app;
    private int shownToasts;

    /** Runs before Robolectric creates the application, whose onCreate already asks for the ad config. */
    @BeforeClass
    public static void server() {
        stubs.server.StandInServer.start();
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("device.commands")));
        if (!lines.isEmpty() && lines.get(0).trim().equals("tablet")) {
            RuntimeEnvironment.setQualifiers("+sw720dp-xlarge-land");
            lines.remove(0);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // the device has a camera (its app answers ACTION_IMAGE_CAPTURE in open()) and no gallery
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // the device's external storage is mounted (osmdroid reads its offline tiles only then)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's media: every track plays for a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(new IntentForResult(launch, -1));
        settle(2000);
        print("start");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("!! " + line + ": " + e);
                e.printStackTrace();
            }
            print(line);
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": click(find(arg), false); break;
            case "dialog": {
                View v = dialog() != null ? byText(dialog().getWindow().getDecorView(), arg, true) : null;
                if (v == null) throw new IllegalArgumentException("no dialog button or row " + arg);
                click(v, false);
                break;
            }
            case "longpress": click(find(arg), true); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                TextView field = a[0].equals("*") ? edit(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView()) : (TextView) find(a[0]);
                field.setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed(); else top().onBackPressed();
                break;
            }
            case "menu": {
                Menu menu = shadowOf(top()).getOptionsMenu();
                int id = id(arg);
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    if (arg.contentEquals(String.valueOf(menu.getItem(i).getTitle()))) id = menu.getItem(i).getItemId();
                }
                shadowOf(top()).clickMenuItem(id);
                break;
            }
            case "gps": {
                String[] a = arg.split("\\s+");
                LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                // Both providers get the same fix, with a fixed 10 m accuracy and the current
                // time, where a device reports each provider's own fix.
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location l = new Location(provider);
                    l.setLatitude(Double.parseDouble(a[0]));
                    l.setLongitude(Double.parseDouble(a[1]));
                    l.setAccuracy(10);
                    l.setTime(System.currentTimeMillis());
                    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(lm).simulateLocation(l);
                }
                break;
            }
            case "wait": settle(Long.parseLong(arg)); return;
            case "screenshot": {
                View v = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
                Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            }
            case "print": break;
            case "scroll": scroll(top().getWindow().getDecorView(), arg.isEmpty() ? -1 : Integer.parseInt(arg)); break;
            case "search": case "suggest": {
                String searchable = searchable();
                Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, arg);
                if (w[0].equals("suggest")) {
                    // The URI uses the provider's authority constant, while the system search
                    // dialog takes the authority from the searchable's configuration.
                    Uri uri = Uri.parse("content://" + SearchItemsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + arg);
                    try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                        while (c.moveToNext()) System.out.println("   suggestion: " + c.getString(1) + " | " + c.getString(2));
                        if (!c.moveToFirst()) break;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(3)));
                    }
                }
                top().startActivity(intent.setClassName(app, searchable));
                break;
            }
            default: throw new IllegalArgumentException("unknown command");
        }
        settle(300);
    }

    /** Lets time pass: real time for the app's threads, then the main looper's clock. */
    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        follow();
    }

    /** Starts what the app started and drops what it finished, as the device's task stack does. */
    private void follow() {
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) open(next);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> c = stack.remove(i);
            IntentForResult request = requests.remove(i);
            c.pause().stop().destroy();
            if (i == stack.size() && i > 0) {
                if (request.requestCode >= 0) {
                    shadowOf(top()).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                stack.get(i - 1).restart().resume().topActivityResumed(true).windowFocusChanged(true);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(IntentForResult request) {
        Intent intent = request.intent;
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            shoot(intent);
            return;
        }
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // An intent outside this app is printed and dropped, where a device would start the
            // other package's activity or throw ActivityNotFoundException when nothing matches.
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("-> outside the app: " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        // Every activity on the stack is finished and a new instance is started. Android, finding
        // the target already in the task, clears only the activities above it, and clears nothing
        // when the target is absent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
            follow();
        }
        try {
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
            requests.add(request);
            System.out.println("-> " + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera app: a picture made on the spot, written to the file that the intent names, RESULT_OK to the asking activity. */
    private void shoot(Intent intent) {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera always returns the same single-colour 480 by 360 JPEG, where a camera app
        // saves the picture the user takes.
        Bitmap picture = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("-> camera: " + output);
        ActivityController<? extends Activity> asking = stack.get(stack.size() - 1);
        asking.pause().stop();
        shadowOf(asking.get()).receiveResult(intent, Activity.RESULT_OK, null);
        asking.restart().resume().topActivityResumed(true).windowFocusChanged(true);
    }

    private void scroll(View v, int row) {
        if (v instanceof AbsListView && ((AbsListView) v).getCount() > 0) {
            ((AbsListView) v).setSelection(row < 0 ? ((AbsListView) v).getCount() - 1 : row);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scroll(((ViewGroup) v).getChildAt(i), row);
        }
    }

    /** The searchable activity named by the screen's meta-data, else by the application's. */
    private String searchable() throws Exception {
        String key = "android.app.default_searchable";
        Bundle md = app.getPackageManager().getActivityInfo(top().getComponentName(), PackageManager.GET_META_DATA).metaData;
        if (md == null || md.getString(key) == null) {
            md = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        return md.getString(key);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** A view by id name or by its visible text, in the dialog first. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v = id(key) != 0 ? root.findViewById(id(key)) : null;
            if (v == null) v = byText(root, key, false);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    /** The first visible text field (for a field without an id, such as a dialog's input box). */
    private TextView edit(View v) {
        if (v instanceof EditText && v.isShown()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The first shown view with that text; if pressable, only one that a tap reaches (a button or row, not a title). */
    private View byText(View v, String text, boolean pressable) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!pressable || pressable(v))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text, pressable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean pressable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners() || p.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** Clicks a view as a finger does: the nearest view from it upwards that takes clicks, or the row of a list through its list. */
    private void click(View v, boolean longPress) {
        // The listeners are called directly. No touch event passes through the views as a finger's
        // tap would, so touch listeners and the pressed state play no part.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (!longPress && child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                long rowId = list.getItemIdAtPosition(position);
                if (!longPress) {
                    list.performItemClick(child, position, rowId);
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, child, position, rowId);
                } else {
                    list.showContextMenuForChild(child);
                }
                return;
            }
        }
        if (longPress) v.performLongClick(); else v.performClick();
    }

    private void print(String command) {
        System.out.println("== " + command);
        if (stack.isEmpty()) {
            System.out.println("   (no activity)");
            return;
        }
        System.out.println("   activity: " + top().getClass().getName() + " \"" + top().getTitle() + "\"");
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) System.out.println("   toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(shownToasts)), "text"));
        if (dialog() != null) {
            System.out.println("   dialog:");
            texts(dialog().getWindow().getDecorView(), "     ");
        }
        texts(top().getWindow().getDecorView(), "   ");
    }

    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() > 0 ? name(v.getId()) : v.getClass().getSimpleName();
            System.out.println(indent + name + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }
}
