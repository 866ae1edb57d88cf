/*
 * Drives the app from standard input inside Robolectric. main starts a local weather HTTP server,
 * points WeatherFunction at it through a system property, and runs the run test through JUnit. run
 * keeps a stack of activity controllers with MainActivity at the bottom. For each input line, act
 * performs the action, settle drains the main looper and follows activities that were started or
 * finished, and print writes the top screen followed by the collected events. events and toasts
 * carry state from an action to the print that follows it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvinex.compassmap.traffic.MainActivity;
import com.zenvinex.compassmap.traffic.WeatherFunction;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import weatherservice.WeatherServer;

/**
 * The device that the app runs on when it is started (./start), not part of the app: Robolectric
 * runs MainActivity, the weather service stand-in runs on 127.0.0.1, and each line on standard
 * input is one action of the user's (see the README); after each, the screen on top is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.PlaceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    public static void main(String[] args) throws Exception {
        // The port is read back from the server's bound address, so the property always names the
        // port the server actually got.
        HttpServer weather = WeatherServer.start(0);
        // The property is set before the test runs because the weather task reads it on every
        // request.
        System.setProperty(WeatherFunction.URL_SETTING, "http://127.0.0.1:" + weather.getAddress().getPort() + "/data/2.5/weather");
        // Only the run method is run, under RobolectricTestRunner, so the Android environment and
        // the PlaceGeocoder shadow from @Config apply. This call returns when input ends or the
        // last screen closes.
        Result result = new JUnitCore().run(Request.method(Device.class, "run"));
        // Failures are printed, not rethrown, so the server is still stopped and the exit code
        // still reports the outcome: 0 on success, 1 otherwise.
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        weather.stop(0);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's Geocoder answers with the place that the last `location` action named. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * This is static because Robolectric creates the shadow instance itself. It starts empty,
         * so a lookup before any named place returns no address.
         */
        static List<Address> place = Collections.emptyList();

        /**
         * The coordinates and maxResults are ignored, so every lookup returns the same list until
         * locate replaces it.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers of open screens from bottom to top; the last one is in front, and run
     * stops once the list is empty.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Collects messages from an action and from settle; print writes them and then clears them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records the request already answered, because getLastRequestedPermission keeps returning a
     * request after it has been answered.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Counts the toasts already reported, so print reports only toasts shown since the last print.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work ends before printing
        // setup takes MainActivity through create, start and resume, so the first print already
        // shows it.
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first pass uses an empty line, which act ignores, so the starting screen is printed
        // before any input is read.
        for (String line = ""; line != null && !stack.isEmpty(); line = in.readLine()) {
            try {
                // A blank or all-space line trims to the empty string, which splits into one empty
                // word and hits the empty case.
                act(line.trim().split("\\s+"));
            } catch (Exception e) {
                events.add("! " + e.getMessage());
            }
            // settle runs before print so that screens the action started or finished are already
            // on the stack.
            settle();
            print();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        // The latest dialog stays recorded after it is dismissed, so the isShowing check makes
        // null mean that no dialog is in front.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View screen() {
        // Lookups, touches, screenshots and printing all go to a showing dialog's window, and
        // otherwise to the top activity's window.
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void act(String[] w) throws Exception {
        switch (w[0]) {
            case "": return;
            // An optional second argument picks the nth visible view with that id, counting from 1
            // in drawing order; for example, "tap item 2" touches the second one.
            case "tap": touch(find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1), null, false); return;
            // longtap takes an optional x and y offset inside the view, measured from its top-left
            // corner.
            case "longtap": touch(find(w[1], 1), w.length > 3 ? new float[]{Float.parseFloat(w[2]), Float.parseFloat(w[3])} : null, true); return;
            // The remaining words are joined with single spaces, so "type name_edt New office"
            // sets "New office"; with no words it sets an empty string.
            case "type": ((TextView) find(w[1], 1)).setText(String.join(" ", Arrays.copyOfRange(w, 2, w.length))); return;
            case "grant": case "deny": case "deny-forever": answer(w[0]); return;
            case "location": locate(w); return;
            // A showing dialog takes back first, so it closes before the screen under it.
            case "back": if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed(); return;
            case "shot": shot(w[1]); return;
            default: throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /**
     * Views are matched by resource entry name, for example name_edt. Fewer than n matches throws,
     * and run reports the error as an event.
     */
    private View find(String id, int n) {
        List<View> found = new ArrayList<>();
        for (View view : visible(screen(), new ArrayList<>())) {
            if (id.equals(name(view))) {
                found.add(view);
            }
        }
        if (found.size() < n) {
            throw new IllegalArgumentException("no visible view " + id + (n > 1 ? " number " + n : ""));
        }
        return found.get(n - 1);
    }

    /** The view and its visible descendants, in drawing order. */
    private static List<View> visible(View view, List<View> found) {
        // An invisible or gone view hides its whole subtree, so its children are never walked.
        if (view.getVisibility() == View.VISIBLE) {
            found.add(view);
            // The walk is depth first, parent before children, in child index order.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String name(View view) {
        try {
            // A view without an id, or whose id has no resource entry, gets an empty name, so find
            // never matches it and print shows it with an empty label.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** A finger's touch at that point of the view (its centre by default), held for a long press. */
    private void touch(View view, float[] point, boolean hold) {
        int[] at = new int[2];
        // The window coordinates match those of the root that receives the events. For example, a
        // 200×100 button at (40, 300) is tapped at (140, 350).
        view.getLocationInWindow(at);
        float x = at[0] + (point != null ? point[0] : view.getWidth() / 2f);
        float y = at[1] + (point != null ? point[1] : view.getHeight() / 2f);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the long-press timeout lets the platform's long-press
        // callback fire before the up event. A plain tap waits 50 ms, which is shorter than the
        // timeout, so it counts as a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 100 : 50));
        // The up event reuses the down time and the same point, so both events form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Answers the pending permission request as the system's prompt would. */
    private void answer(String how) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Comparing with answered makes a second answer to the same request fail instead of being
        // delivered twice.
        if (request == null || request == answered) {
            throw new IllegalStateException("no permission request is pending");
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same result.
        Arrays.fill(results, how.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            if (how.equals("grant")) {
                // Only grant changes the granted state, so permission checks made after the
                // callback agree with the answer.
                shadowOf(app).grantPermissions(permission);
            }
            // deny leaves the rationale flag on, as after a first refusal. deny-forever and grant
            // turn it off.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, how.equals("deny"));
        }
        // Builds the result intent in the form the system prompt returns. It is handed by
        // reflection to Activity's non-public dispatch method, which routes it to the activity's
        // permission callback with the request's code.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    private void locate(String[] w) {
        // w[1] and w[2] are latitude and longitude, and any further words name the place. For
        // example, "location 51.5 -0.1 London, United Kingdom" gives locality London and country
        // United Kingdom; with no comma, the country is null.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(w[1]));
        fix.setLongitude(Double.parseDouble(w[2]));
        fix.setAccuracy(10);
        // The time and elapsed-realtime stamps are both set to now, so the fix is current by
        // either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The place is cleared first, so a location without a name gives no address instead of the
        // previous place.
        PlaceGeocoder.place = Collections.emptyList();
        if (w.length > 3) {
            // "Locality, Country"
            String[] place = String.join(" ", Arrays.copyOfRange(w, 3, w.length)).split(",\\s*", 2);
            Address address = new Address(Locale.getDefault());
            address.setLocality(place[0]);
            address.setCountryName(place.length > 1 ? place[1] : null);
            PlaceGeocoder.place = Collections.singletonList(address);
        }
        // The fix goes to the app's location listeners; settle then runs whatever they queued.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private void shot(String file) throws Exception {
        View root = screen();
        // A zero width or height, as before layout, makes createBitmap throw, and the action is
        // reported as an error. PNG ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        events.add("saved " + file);
    }

    /** Runs what the app queued, opens the screens that it started and closes those that finished. */
    private void settle() throws Exception {
        // Each pass handles at most one start or one finish, and the loop repeats until a pass
        // finds neither, since opening or closing a screen can queue more work or start another
        // screen.
        for (boolean changed = true; changed; ) {
            // idle runs everything already due on the main looper without advancing its clock.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                changed = true;
                ComponentName component = intent.getComponent();
                // A permission request arrives as a started intent with this action. It opens no
                // screen; the user answers it with the next action.
                if (intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
                    events.add("asks for " + String.join(", ", shadowOf(top()).getLastRequestedPermission().requestedPermissions)
                            + ": answer grant, deny or deny-forever");
                } else if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    // The screen underneath is paused and stopped, as when a new activity covers
                    // it. The new one is built with the intent so that it sees the extras.
                    stack.get(stack.size() - 1).pause().stop();
                    stack.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
                    events.add("started " + component.getShortClassName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                } else {
                    events.add("no screen of the app handles " + intent + "; nothing opens");
                }
            } else if (top().isFinishing()) {
                changed = true;
                events.add("finished " + top().getClass().getSimpleName());
                // The finished screen is torn down, and the one below it is restarted and resumed
                // so that its own resume code runs.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
            // When the last screen finishes, settle stops here, and the empty stack then ends
            // print's screen output and the run loop.
            if (stack.isEmpty()) {
                return;
            }
        }
    }

    private void print() {
        if (!stack.isEmpty()) {
            System.out.println("== " + top().getClass().getSimpleName() + (dialog() != null ? " (dialog)" : ""));
            for (View view : visible(screen(), new ArrayList<>())) {
                // Buttons and edit fields are TextViews too, so they are listed with their text;
                // continuation lines are indented under the first.
                if (view instanceof TextView) {
                    System.out.println("  " + name(view) + ": " + ((TextView) view).getText().toString().replace("\n", "\n      "));
                } else if (view instanceof ImageView && !name(view).isEmpty()) {
                    System.out.println("  " + name(view));
                }
            }
        }
        // Only the latest toast's text is reported, even if several were shown since the last
        // print.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            events.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String event : events) {
            System.out.println(event);
        }
        events.clear();
        System.out.flush();
    }
}
