/*
 * Robolectric tests of MainActivity_Sale. They cover the version gate read from the database, the
 * four bottom-navigation tabs kept as fragments tagged "1" to "4", paging and search in the post
 * list, relative posting times, and the per-post action dialog. Main_Home_Fragment keeps its page
 * size and last sizes in static fields, so clear() resets them before each test. post() writes a
 * ProductModel under post/{id} with a posting time age milliseconds before now, and sale() writes
 * the accepted version first so the tabs appear.
 */
package com.evverix.attendie.sale;

import static com.evverix.attendie.TestData.click;
import static com.evverix.attendie.TestData.idle;
import static com.evverix.attendie.TestData.read;
import static com.evverix.attendie.TestData.scrollToBottom;
import static com.evverix.attendie.TestData.texts;
import static com.evverix.attendie.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evverix.attendie.R;
import com.evverix.attendie.TestData;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {
    /**
     * DAY is computed as 1440 * MINUTE = 86,400,000 ms. The multiplication is done in long because
     * MINUTE is a long.
     */
    static final long MINUTE = 60_000, DAY = 24 * 60 * MINUTE;

    @Before
    public void clear() {
        Main_Home_Fragment.limit = 10;
        Main_Home_Fragment.next_size = Main_Home_Fragment.prev_size = 0;
    }

    static void signIn(String regNo) {
        TestData.signIn(regNo, "Student " + regNo);
    }

    static void post(String id, String name, String seller, String type, String regNo, long age) {
        // posting_time is a string of epoch milliseconds, now minus age, so age 5 * MINUTE reads
        // as five minutes old.
        write("post/" + id, new ProductModel(name, id, "500", "300", "About " + name, "9876543210", seller,
                "https://example.com/" + id + ".jpeg", "1-1-2024", "" + (System.currentTimeMillis() - age), regNo, type));
    }

    static MainActivity_Sale sale() {
        // Without an accepted value under version the screen shows a notice instead of tabs, as
        // versionCheckPassesOnlyTheOperatorsVersion shows.
        write("version", "1.3");
        MainActivity_Sale sale = Robolectric.buildActivity(MainActivity_Sale.class).setup().get();
        idle();
        return sale;
    }

    static Fragment tab(MainActivity_Sale sale, String tag) {
        // Tags follow the navigation items: "1" home, "2" my posts, "3" add form, "4" demand.
        return sale.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static List<String> cards(Fragment fragment, int id) {
        return texts(((Main_Home_Fragment) fragment).recyclerView, id);
    }

    @Test
    public void versionCheckPassesOnlyTheOperatorsVersion() {
        MainActivity_Sale sale = Robolectric.buildActivity(MainActivity_Sale.class).setup().get();
        idle();
        TextView notice = sale.findViewById(R.id.update_noti_text);
        // With nothing under version the notice reads "Data not available". Version 1.2 is refused
        // and creates no tab, while 1.3 hides the notice and shows tab 1.
        assertEquals("Data not available", notice.getText().toString());
        write("version", "1.2");
        assertEquals("This version not available...Please update your apk", notice.getText().toString());
        assertNull(tab(sale, "1"));
        write("version", "1.3");
        assertEquals(View.INVISIBLE, notice.getVisibility());
        assertFalse(tab(sale, "1").isHidden());
    }

    @Test
    public void eachTabShowsItsOwnFragmentAlsoAfterTheScreenTurns() {
        post("p1", "pen", "asha", "stationery", "1900000002", MINUTE);
        write("version", "1.3");
        ActivityController<MainActivity_Sale> controller = Robolectric.buildActivity(MainActivity_Sale.class).setup();
        idle();
        MainActivity_Sale sale = controller.get();
        int[] items = {R.id.home_nav, R.id.cart_nav, R.id.add_item, R.id.demand_nav};
        // Each navigation click must leave exactly one of the four tags visible, so the inner loop
        // checks i == shown for all four.
        for (int shown = 0; shown < 4; shown++) {
            click(sale.findViewById(items[shown]));
            for (int i = 0; i < 4; i++) {
                assertEquals(i == shown, !tab(sale, "" + (i + 1)).isHidden());
            }
        }
        assertTrue(tab(sale, "4") instanceof Demand_Fragment);
        assertEquals("Demand", ((TextView) tab(sale, "4").getView()).getText().toString());

        click(sale.findViewById(R.id.home_nav));
        // Signed out, this opens the dialog titled "login once", and the check after recreate
        // reads the latest dialog.
        actions(tab(sale, "1"));
        controller.recreate();
        idle();
        sale = controller.get();
        // Exactly four fragments must sit in sale_framelayout after recreate, so restoring the
        // screen must not add a second set.
        assertEquals(4, sale.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.sale_framelayout).count());
        assertEquals("login once", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        click(sale.findViewById(R.id.cart_nav));
        assertTrue(tab(sale, "1").isHidden() && !tab(sale, "2").isHidden());
        // The my-posts tab is also a Main_Home_Fragment, and it asks a signed-out user to sign in.
        assertTrue(((Main_Home_Fragment) tab(sale, "2")).is_user_login.getText().toString().startsWith("You are not logged in"));
    }

    @Test
    public void allPostsShowsTheNewestPageAndPagesOnAtTheBottom() {
        MainActivity_Sale empty = sale();
        // With no posts, the home tab reads "no data available".
        assertEquals("no data available", ((Main_Home_Fragment) tab(empty, "1")).is_user_login.getText().toString());
        for (int i = 10; i < 22; i++) {
            post("p" + i, "book " + i, "ravi", "books", "1900000001", MINUTE);
        }
        Fragment home = tab(sale(), "1");
        EditText search = home.getView().findViewById(R.id.searchitem);
        // "book 1" matches book 10 to book 19, ten posts, which show with Book 19 first and Book
        // 10 last; names are shown capitalised.
        search.setText("book 1");
        scrollToBottom(((Main_Home_Fragment) home).nestedScrollView);
        List<String> found = cards(home, R.id.productName);
        assertEquals(10, found.size());
        assertEquals(Arrays.asList("Book 19", "Book 10"), Arrays.asList(found.get(0), found.get(9)));
        // Clearing the search brings back ten cards, Book 21 and Book 20 first. A later scroll to
        // the bottom loads the remaining two, for twelve.
        search.setText("");
        List<String> names = cards(home, R.id.productName);
        assertEquals(10, names.size());
        assertEquals(Arrays.asList("Book 21", "Book 20"), names.subList(0, 2));
        // The card shows the seller as "By " plus the capitalised name, and the selling price
        // after a rupee sign.
        assertEquals("By Ravi", cards(home, R.id.shop_price).get(0));
        assertEquals("\u20B9300", cards(home, R.id.avail_price).get(0));
        assertEquals("About book 21", cards(home, R.id.product_desc).get(0));
        scrollToBottom(((Main_Home_Fragment) home).nestedScrollView);
        assertEquals(12, cards(home, R.id.productName).size());
    }

    @Test
    public void postingTimeIsShownAsRelativeText() {
        // The ages cover each unit: 30 s, 5 min, 3 h, 2 days, then 10 and 400 days, which switch
        // to a date.
        long[] ages = {30_000, 5 * MINUTE, 3 * 60 * MINUTE, 2 * DAY, 10 * DAY, 400 * DAY};
        for (int i = 0; i < ages.length; i++) {
            // Ids run from p9 down to p4 as the age grows, so the list keeps the ages in this
            // order.
            post("p" + (9 - i), "pen", "ravi", "stationery", "1900000001", ages[i]);
        }
        List<String> times = cards(tab(sale(), "1"), R.id.posted_time);
        assertEquals(Arrays.asList("30 sec ago", "5 min ago", "3 hour ago", "2 day ago"), times.subList(0, 4));
        // Older posts show a date from date(), with the year only when it differs from the current
        // one. 400 days always crosses into an earlier year.
        assertEquals(date(10 * DAY), times.get(4));
        assertEquals(date(400 * DAY), times.get(5));
    }

    /** A date with no year in this calendar year, with the year otherwise. */
    static String date(long age) {
        Calendar then = Calendar.getInstance(), now = Calendar.getInstance();
        then.setTimeInMillis(now.getTimeInMillis() - age);
        // Day of month, a space, then the full month name from the default locale's
        // DateFormatSymbols.
        String date = then.get(Calendar.DATE) + " " + new DateFormatSymbols().getMonths()[then.get(Calendar.MONTH)];
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? date : date + " " + then.get(Calendar.YEAR);
    }

    @Test
    public void searchesByTheChosenKeyAndKeepsTheResultAfterALaterWrite() {
        post("p1", "math book", "ravi", "books", "1900000001", MINUTE);
        post("p2", "maths kit", "asha", "kits", "1900000002", MINUTE);
        post("p3", "pen", "mani", "stationery", "1900000003", MINUTE);
        write("product_type", Map.of("a", "stationery", "b", "books", "c", "kits"));
        Fragment home = tab(sale(), "1");
        EditText search = home.getView().findViewById(R.id.searchitem);
        // "MA" matches math book and maths kit regardless of case but not pen; Maths kit is listed
        // first.
        search.setText("MA");
        idle();
        assertEquals(Arrays.asList("Maths kit", "Math book"), cards(home, R.id.productName));
        // A post written during a search must not disturb the filtered cards.
        post("p4", "pencil", "mani", "stationery", "1900000003", MINUTE);
        assertEquals(Arrays.asList("Maths kit", "Math book"), cards(home, R.id.productName));

        ((Spinner) home.getView().findViewById(R.id.spinner)).setSelection(1);
        idle();
        RecyclerView chips = home.getView().findViewById(R.id.product_type_recycleview);
        assertEquals(Arrays.asList("books", "kits", "stationery"), texts(chips, R.id.textView34));
        // The third chip, stationery, lists Pencil and Pen even though the text "MA" is still
        // entered, so the name filter is not applied in this mode.
        click(chips.getChildAt(2));
        assertEquals(Arrays.asList("Pencil", "Pen"), cards(home, R.id.productName));
        // Deleting product_type empties the chip list.
        write("product_type", null);
        assertEquals(0, texts(chips, R.id.textView34).size());

        // Clearing the search shows all four posts.
        search.setText("");
        idle();
        assertEquals(4, cards(home, R.id.productName).size());
    }

    @Test
    public void myPostsShowsOnlyTheUsersPostsOrAsksToSignIn() {
        post("p1", "math book", "ravi", "books", "1900000001", MINUTE);
        post("p2", "pen", "asha", "stationery", "1900000002", MINUTE);
        // Signed out, tab 2 shows a sign-in message and no cards.
        MainActivity_Sale signedOut = sale();
        click(signedOut.findViewById(R.id.cart_nav));
        Main_Home_Fragment mine = (Main_Home_Fragment) tab(signedOut, "2");
        assertTrue(mine.is_user_login.getText().toString().startsWith("You are not logged in"));
        assertEquals(0, cards(mine, R.id.productName).size());

        signIn("1900000002");
        MainActivity_Sale sale = sale();
        click(sale.findViewById(R.id.cart_nav));
        // Signed in as 1900000002, the user sees only their own post p2.
        assertEquals(Arrays.asList("Pen"), cards(tab(sale, "2"), R.id.productName));
    }

    static AlertDialog actions(Fragment home) {
        // Each card's delete_post_button opens the actions dialog, which is then taken as the
        // latest dialog.
        click(((Main_Home_Fragment) home).recyclerView.getChildAt(0).findViewById(R.id.delete_post_button));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // Collects the labels of the dialog's list items so a test can compare the offered
        // actions.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void theOwnerDeletesAPostAndItsImageOthersReport() throws Exception {
        // An 8x8 JPEG is uploaded to upload/p1.jpeg and its download link is put into the post, so
        // the card loads a real image.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
        FirebaseStorage.getInstance().getReference().child("upload/p1.jpeg").putBytes(jpeg.toByteArray());
        idle();
        String url = FirebaseStorage.getInstance().getReference().child("upload/p1.jpeg").getDownloadUrl().getResult().toString();
        post("p1", "pen", "asha", "stationery", "1900000002", MINUTE);
        write("post/p1/product_image", url);

        Fragment home = tab(sale(), "1");
        ImageView image = ((Main_Home_Fragment) home).recyclerView.getChildAt(0).findViewById(R.id.cart_home_image);
        // The card's image may arrive later, so the test waits up to 50 rounds of 100 ms, idling
        // between rounds, until the drawable is set.
        for (int wait = 0; wait < 50 && image.getDrawable() == null; wait++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the card shows the post's image", image.getDrawable());
        // Signed out, the actions dialog is the one titled "login once".
        assertEquals("login once", shadowOf(actions(home)).getTitle().toString());

        signIn("1900000001");
        home = tab(sale(), "1");
        AlertDialog other = actions(home);
        // A user who does not own the post is offered only Report, which shows a thank-you toast.
        assertEquals(Arrays.asList("Report"), items(other));
        shadowOf(other).clickOnItem(0);
        assertEquals("Thanks.We will look it.", ShadowToast.getTextOfLatestToast());

        signIn("1900000002");
        home = tab(sale(), "1");
        AlertDialog owner = actions(home);
        // The owner gets Delete before Report. Delete removes post/p1 and the stored image, and
        // the list empties.
        assertEquals(Arrays.asList("Delete", "Report"), items(owner));
        shadowOf(owner).clickOnItem(0);
        idle();
        assertFalse(read("post/p1").exists());
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(url).getDownloadUrl().isSuccessful());
        assertEquals(0, cards(home, R.id.productName).size());
    }
}
