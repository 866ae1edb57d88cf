/*
 * Clicks each of HomeActivity's three menu buttons in turn and checks that the next started intent
 * names the matching screen class. The two arrays are paired by index. Each click's intent is read
 * right after the click, so the queue of started activities stays in step with the buttons.
 */
package com.zenvinex.compassmap.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void menuOpensEachScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.liveTraffic_btn, R.id.savedLocation_btn, R.id.weather_btn};
        Class<?>[] screens = {LiveTrafficMap.class, SavedLocation.class, CurrentWeather.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
