/*
 * Robolectric tests of the resume board (Resume_Home), the add/edit screen (Add_Resume) and
 * BrowseActivity, with records written straight under resumeData/{reg_no} as another user would
 * write them. Resume_Home keeps its page size and last sizes in static fields, so clear() puts
 * limit back to 10 and both sizes to 0 before each test, along with usrname. Each helper builds a
 * screen and idles the main looper, so database callbacks and layout have run before the
 * assertions read the list.
 */
package com.evverix.attendie.resume;

import static com.evverix.attendie.TestData.click;
import static com.evverix.attendie.TestData.idle;
import static com.evverix.attendie.TestData.read;
import static com.evverix.attendie.TestData.scrollToBottom;
import static com.evverix.attendie.TestData.texts;
import static com.evverix.attendie.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evverix.attendie.BrowseActivity;
import com.evverix.attendie.ProfileActivity;
import com.evverix.attendie.R;
import com.evverix.attendie.Splash_Screen;
import com.evverix.attendie.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResumeBoardTest {
    @Before
    public void clear() {
        Resume_Home.limit = 10;
        Resume_Home.next_size = Resume_Home.prev_size = 0;
        ProfileActivity.usrname = null;
    }

    /**
     * The picture and portfolio links are derived from the register number, so a test can check
     * which URL a click opens.
     */
    static void resume(String regNo, String name) {
        write("resumeData/" + regNo, Map.of("name", name, "reg_no", regNo, "pic_url", "https://example.com/" + regNo + ".png",
                "resume_url", "https://example.com/" + regNo, "description", "About " + name));
    }

    static Resume_Home home() {
        Resume_Home home = Robolectric.buildActivity(Resume_Home.class).setup().get();
        // Idling after setup lets the first database read arrive and the RecyclerView lay out
        // before the caller counts rows.
        idle();
        return home;
    }

    static List<String> names(Resume_Home home) {
        // Reads resume_name from each card that is currently a child of the RecyclerView, so only
        // cards that have been laid out are counted.
        return texts(home.findViewById(R.id.resume_recycleView), R.id.resume_name);
    }

    static Add_Resume addResume() {
        Add_Resume add = Robolectric.buildActivity(Add_Resume.class).setup().get();
        idle();
        return add;
    }

    /**
     * Sets the picture, portfolio and description inputs, then clicks save and idles so the write
     * and its toast have happened before the caller checks.
     */
    static void fill(Add_Resume add, String pic, String portfolio, String description) {
        ((TextView) add.findViewById(R.id.resume_dp)).setText(pic);
        ((TextView) add.findViewById(R.id.resume_portfolio)).setText(portfolio);
        ((TextView) add.findViewById(R.id.resume_short_description)).setText(description);
        click(add.findViewById(R.id.save_resume));
    }

    @Test
    public void listsTheFirstPageWithThePinnedEntriesFirstAndPagesUntilNothingNew() {
        // "18000000" + (10 + i) gives 1800000011 for i = 1 and 1800000020 for i = 10, so all ten
        // students sort before the two 1900… entries.
        for (int i = 1; i <= 10; i++) {
            resume("18000000" + (10 + i), "STUDENT " + i);
        }
        resume("1900000001", "PINNED ONE");
        resume("1900000002", "PINNED TWO");
        Resume_Home home = home();
        List<String> names = names(home);
        // The first page holds ten of the twelve records and begins with the students, so neither
        // 1900… entry is in it yet.
        assertEquals(Arrays.asList("STUDENT 1", "STUDENT 2", "STUDENT 3"), names.subList(0, 3));
        assertEquals(10, names.size());
        assertEquals("About STUDENT 1", texts(home.findViewById(R.id.resume_recycleView), R.id.resume_description).get(0));

        NestedScrollView scrollView = home.findViewById(R.id.resume_nestedscrollview);
        scrollToBottom(scrollView);
        // After one scroll to the bottom, all twelve records show and the two 1900… entries now
        // lead the list, ahead of STUDENT 1.
        assertEquals(Arrays.asList("PINNED ONE", "PINNED TWO", "STUDENT 1"), names(home).subList(0, 3));
        assertEquals(12, names(home).size());
        scrollToBottom(scrollView);
        // After the second scroll the static limit is 20. A third scroll finds nothing new, so
        // limit must stay 20 and the progress bar must be gone.
        assertEquals(20, Resume_Home.limit);
        scrollToBottom(scrollView);
        assertEquals("the last load brought nothing new", 20, Resume_Home.limit);
        assertEquals(View.GONE, home.findViewById(R.id.progressBar11).getVisibility());
    }

    @Test
    public void searchesByNamePrefixAndKeepsTheResultAfterALaterWrite() {
        resume("1800000011", "ASHA RAO");
        resume("1800000012", "ARUN DAS");
        resume("1800000013", "ASHWIN K");
        Resume_Home home = home();
        TextView search = home.findViewById(R.id.resume_search);
        // "as" matches ASHA RAO and ASHWIN K but not ARUN DAS, although "DAS" contains those
        // letters. This shows the match is a case-insensitive prefix match on the name.
        search.setText("as");
        assertEquals(Arrays.asList("ASHA RAO", "ASHWIN K"), names(home));

        // A record written while the search is active must not replace the filtered list. Clearing
        // the search then shows all four records.
        resume("1800000014", "BINA P");
        assertEquals(Arrays.asList("ASHA RAO", "ASHWIN K"), names(home));

        search.setText("");
        assertEquals(4, names(home).size());
    }

    @Test
    public void addsAndChangesOnesOwnResume() {
        // Signing in through ProfileActivity sets usrname to the upper-cased name, which the saved
        // record must carry under the signed-in register number.
        TestData.signIn("1900000042", "Asha Rao");
        Add_Resume add = addResume();
        // No record exists yet, so delete is hidden. After saving, a second open loads the record
        // and shows delete.
        assertEquals(View.GONE, add.findViewById(R.id.delete_resume).getVisibility());
        fill(add, "https://example.com/me.png", "https://example.com/me", "Java developer");
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        ResumeModel saved = read("resumeData/1900000042").getValue(ResumeModel.class);
        assertEquals("ASHA RAO", saved.getName());
        assertEquals("1900000042", saved.getReg_no());
        assertEquals("https://example.com/me", saved.getResume_url());

        Add_Resume again = addResume();
        assertEquals("Java developer", ((TextView) again.findViewById(R.id.resume_short_description)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.delete_resume).getVisibility());
        // An empty description is refused with a toast, and the stored description stays as it
        // was.
        fill(again, "https://example.com/me.png", "https://example.com/me", "");
        assertEquals("Please fill all the field", ShadowToast.getTextOfLatestToast());
        assertEquals("Java developer", read("resumeData/1900000042").getValue(ResumeModel.class).getDescription());
    }

    @Test
    public void deletesOnesOwnResume() {
        TestData.signIn("1900000042", "Asha Rao");
        // The record is written after sign-in, so Add_Resume finds it under the user's register
        // number and offers delete.
        resume("1900000042", "ASHA RAO");
        Add_Resume add = addResume();
        click(add.findViewById(R.id.delete_resume));
        assertFalse(read("resumeData/1900000042").exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void addResumeNeedsASignInAndALoadedProfile() {
        // With nothing signed in and usrname null, Add_Resume shows a toast and closes.
        Add_Resume add = addResume();
        assertEquals("You are not login", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        TestData.signIn("1900000042", "Asha Rao");
        // The preferences now hold a sign-in but usrname is null. In this state Add_Resume must
        // start Splash_Screen, which reloads usrname.
        ProfileActivity.usrname = null;
        Intent next = shadowOf(addResume()).getNextStartedActivity();
        assertEquals(Splash_Screen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void opensAResumesPictureAndPortfolio() {
        resume("1800000011", "ASHA RAO");
        Resume_Home home = home();
        RecyclerView list = home.findViewById(R.id.resume_recycleView);
        // Called only to idle and let the card lay out before it is clicked.
        texts(list, R.id.resume_name);
        // The picture opens pic_url in BrowseActivity; a click on the card itself opens
        // resume_url.
        click(list.getChildAt(0).findViewById(R.id.resume_pic));
        Intent picture = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("https://example.com/1800000011.png", picture.getStringExtra("url"));
        click(list.getChildAt(0));
        Intent portfolio = shadowOf(home).getNextStartedActivity();
        assertEquals("https://example.com/1800000011", portfolio.getStringExtra("url"));

        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, portfolio).setup().get();
        // BrowseActivity sets the WebView as its content view, so it is the first child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) browse.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/1800000011", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void addButtonOpensAddResumeAndUpClosesTheBoard() {
        Resume_Home home = home();
        click(home.findViewById(R.id.add_resume_button));
        assertEquals(Add_Resume.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The null check confirms that one click started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // android.R.id.home is the action bar's Up item, and the board must finish on it.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.isFinishing());
    }
}
