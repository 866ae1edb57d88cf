/*
 * Tests CurrentWeather against a local weather HTTP server in Robolectric. Before each test, the
 * default zone is set to UTC, the server is started and named through the URL setting, AsyncTask
 * work is run inline, fine location is granted, and the screen is built. After each test, the
 * server is stopped and the property and the zone are restored. The tests cover fresh weather that
 * is shown and saved, values kept when the service is unreachable, and an explanation dialog that
 * leads to a permission request.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.TimeZone;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentWeatherTest {
    /**
     * The zone is captured at construction, before the setup changes it, so stop can put it back
     * for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HttpServer server;
    private ActivityController<CurrentWeather> controller;
    private CurrentWeather activity;

    @Before
    public void startServiceAndScreen() throws Exception {
        // A fixed zone keeps the hh:mm sunrise and sunset strings the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = WeatherServer.start(0);
        System.setProperty(WeatherFunction.URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather");
        // Runs AsyncTask work on the calling thread, so each request has finished before the test
        // moves on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(CurrentWeather.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(WeatherFunction.URL_SETTING);
        TimeZone.setDefault(zone);
    }

    private String shown() {
        // The fields are joined in this order, each followed by a bar: city, temperature,
        // description, humidity, pressure, sunrise, sunset.
        int[] ids = {R.id.city_txt, R.id.temp_txt, R.id.discription_txt, R.id.humidity_txt, R.id.pressure_txt, R.id.sunrise_txt, R.id.sunset_txt};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(((TextView) activity.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void fixShowsAndSavesTheWeatherThere() {
        // fixAt delivers a location fix; the expected strings are what the local server answers
        // for these coordinates.
        LiveTrafficMapTest.fixAt(51.5, -0.1);
        assertEquals("Arabic sea|6 °C|BROKEN CLOUDS|81%|1012 hpa|08:03 AM|03:53 PM|", shown());
        SharedPreferences saved = activity.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        assertEquals("6|BROKEN CLOUDS|81%|1012 hpa|08:03 AM|03:53 PM",
                String.join("|", saved.getString("Temp", ""), saved.getString("Discription", ""), saved.getString("Humidity", ""),
                        saved.getString("Pressure", ""), saved.getString("SunRise", ""), saved.getString("SunSet", "")));

        // Leaving the screen and coming back: updates start again.
        controller.pause().resume();
        LiveTrafficMapTest.fixAt(-33.9, 151.2);
        assertEquals("Arabic sea|24 °C|THUNDERSTORM|68%|1009 hpa|06:41 AM|09:05 PM|", shown());
    }

    @Test
    public void unreachableServiceLeavesTheCachedValues() {
        // Reads the fields before any fix. Stopping the server makes the next request fail, and a
        // failed request hands nothing to the screen.
        String cached = shown();
        server.stop(0);
        LiveTrafficMapTest.fixAt(51.5, -0.1);
        assertEquals(cached, shown());
        assertEquals("Arabic sea|7 °C|MIST|100%|1020 hpa|00:00|00:00|", cached);
    }

    @Test
    public void missingPermissionIsExplainedThenAskedFor() {
        // The test expects a denied permission with the rationale flag on to make the new screen
        // show an explanation dialog instead of asking directly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        controller = Robolectric.buildActivity(CurrentWeather.class).setup();
        activity = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs what the click queued, including the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        // The request code shows that the request came from CurrentWeather itself.
        assertEquals(CurrentWeather.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The prompt pauses the screen; granted, the screen resumes and gets the weather.
        controller.pause();
        // Granting while paused matches the system prompt. After resume, a fix must update the
        // temperature.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.resume();
        LiveTrafficMapTest.fixAt(51.5, -0.1);
        assertEquals("6 °C", ((TextView) activity.findViewById(R.id.temp_txt)).getText().toString());
    }
}
