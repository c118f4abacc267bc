package ru.norvilio.norvilio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartWritesSettingsWithNewBodyAndShowsMap() {
        MainActivity activity = Host.start();

        User stored = new User().getFromBase(activity);
        assertNotNull(stored.getBody());
        assertEquals(36, stored.getBody().length());
        assertEquals(activity.userInfo.getBody(), stored.getBody());
        assertTrue(Host.shows(activity, "map"));
    }
}
