/*
 * Signs in the second technician, opens ProfileActivity with the intent that sign-in returns, and
 * checks the shown name. Then it taps each home button in turn and builds the started screen from
 * its intent. The buttons and screens arrays are paired by index, so a new button needs its screen
 * at the same position.
 */
package com.peldevio.sahahizmetleri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.app.DocumentationListActivity;
import com.peldevio.sahahizmetleri.app.MessagesActivity;
import com.peldevio.sahahizmetleri.app.ProfileActivity;
import com.peldevio.sahahizmetleri.app.SettingsActivity;
import com.peldevio.sahahizmetleri.app.ShowCompletedMeetingsActivity;
import com.peldevio.sahahizmetleri.app.ShowMeetingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Home (ProfileActivity): the user's name and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void homeShowsTheNameAndOpensEachScreen() throws Exception {
        Intent next = Backend.signIn("teknisyen2@example.com", "sifre456");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        assertEquals("Ayşe Demir", ((TextView) profile.findViewById(R.id.textName)).getText().toString());

        int[] buttons = {R.id.buttonTasks, R.id.buttonCompletedTasks, R.id.buttonMessages,
                R.id.buttonDocuments, R.id.buttonSettings};
        Class<?>[] screens = {ShowMeetingsActivity.class, ShowCompletedMeetingsActivity.class,
                MessagesActivity.class, DocumentationListActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            profile.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start caused by its own button.
            Intent opened = Shadows.shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], opened).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
