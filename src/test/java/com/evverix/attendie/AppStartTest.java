/*
 * Robolectric tests of start-up: the launcher activity hands off to ProfileActivity, and the
 * sign-in form saves into "mypref" and usrname. clear() resets usrname before each test, because a
 * static field keeps its value across activities, and it fetches the same preferences file the app
 * uses. start() drives both activities the way a launch would, and TestData.signIn fills the form
 * and clicks login.
 */
package com.evverix.attendie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    SharedPreferences prefs;

    @Before
    public void clear() {
        ProfileActivity.usrname = null;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    /** The launcher loads the saved profile and opens the profile screen, which shows it. */
    static ProfileActivity start() {
        // setup() runs create, start and resume. The splash starts ProfileActivity and finishes
        // inside onCreate, so the started intent is already recorded.
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The recorded intent is passed on, so ProfileActivity is built from exactly what the
        // splash started.
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    @Test
    public void signInIsSavedAndKeptForTheNextStart() {
        TestData.signIn(start(), "1900000042", "secret", "Asha Rao");
        assertEquals("1900000042", prefs.getString("username", null));
        assertEquals("secret", prefs.getString("password", null));
        assertEquals("ASHA RAO", ProfileActivity.usrname);

        // Clearing usrname before the second start proves that the value comes back from the
        // preferences through Splash_Screen, not from the first run.
        ProfileActivity.usrname = null;
        ProfileActivity again = start();
        assertEquals("ASHA RAO", ProfileActivity.usrname);
        assertEquals("1900000042", ((EditText) again.findViewById(R.id.profile_reg_no)).getText().toString());
        assertEquals("Asha Rao", ((EditText) again.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void anEmptyFieldSavesNothing() {
        // The empty password makes the click show only a toast, so username stays absent and
        // usrname stays null as clear() left it.
        TestData.signIn(start(), "1900000042", "", "Asha Rao");
        assertEquals("Please fill all the field", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("username", null));
        assertNull(ProfileActivity.usrname);
    }
}
