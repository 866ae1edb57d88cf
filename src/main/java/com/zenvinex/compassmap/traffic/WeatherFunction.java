package com.zenvinex.compassmap.traffic;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current weather at a point from the weather web service (an OpenWeatherMap-style current-weather
 * API, asked in metric units). Its address and API key are the settings "weather.url" and
 * "weather.key" (system properties); the address defaults to the real service and no key ships.
 */
public class WeatherFunction {
    public static final String URL_SETTING = "weather.url";
    public static final String KEY_SETTING = "weather.key";
    static final String DEFAULT_URL = "https://api.openweathermap.org/data/2.5/weather";

    public interface AsyncResponse {
        void processFinish(String place, String description, String temperature, String humidity, String pressure,
                           String updatedOn, String icon, String sunrise, String sunset, String updatedAt);
    }

    /**
     * The Weather Icons font's glyph for a condition id, as an HTML entity: the sun or the moon
     * for a clear sky, by whether the time lies between sunrise and sunset.
     */
    static String weatherIcon(int conditionId, long time, long sunrise, long sunset) {
        if (conditionId == 800) {
            return time >= sunrise && time < sunset ? "&#xf00d;" : "&#xf02e;";
        }
        switch (conditionId / 100) {
            case 2: return "&#xf01e;";
            case 3: return "&#xf01c;";
            case 5: return "&#xf019;";
            case 6: return "&#xf01b;";
            case 7: return "&#xf014;";
            default: return "&#xf013;";
        }
    }

    /**
     * Asks the service for the latitude and longitude given to execute, and hands the values to
     * processFinish on the main thread; a failed request hands on nothing.
     */
    public static class placeIdTask extends AsyncTask<String, Void, String[]> {
        private final AsyncResponse delegate;

        public placeIdTask(AsyncResponse asyncResponse) {
            delegate = asyncResponse;
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                URL url = new URL(System.getProperty(URL_SETTING, DEFAULT_URL) + "?lat=" + params[0] + "&lon=" + params[1]
                        + "&units=metric&appid=" + URLEncoder.encode(System.getProperty(KEY_SETTING, ""), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                JSONObject details = json.getJSONArray("weather").getJSONObject(0);
                JSONObject main = json.getJSONObject("main");
                JSONObject sys = json.getJSONObject("sys");
                long time = json.getLong("dt") * 1000, sunrise = sys.getLong("sunrise") * 1000, sunset = sys.getLong("sunset") * 1000;
                // Sunrise and sunset are the time, a space and the meridiem marker, as
                // CurrentWeather reads them.
                SimpleDateFormat clock = new SimpleDateFormat("hh:mm a", Locale.US);
                return new String[]{
                        json.getString("name").toUpperCase(Locale.US) + ", " + sys.getString("country"),
                        details.getString("description").toUpperCase(Locale.US),
                        String.format(Locale.US, "%.2f", main.getDouble("temp")) + "°",
                        main.getInt("humidity") + "%",
                        main.getInt("pressure") + " hpa",
                        DateFormat.getDateTimeInstance().format(new Date(time)),
                        weatherIcon(details.getInt("id"), time, sunrise, sunset),
                        clock.format(new Date(sunrise)),
                        clock.format(new Date(sunset)),
                        String.valueOf(time)};
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] weather) {
            if (weather != null) {
                delegate.processFinish(weather[0], weather[1], weather[2], weather[3], weather[4],
                        weather[5], weather[6], weather[7], weather[8], weather[9]);
            }
        }
    }
}
