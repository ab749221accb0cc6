/*
 * Robolectric tests of the sale screen's add-product form (tab "3") and of the same form on the
 * product details screen. Helpers from MarketplaceTest sign in, write posts and build
 * MainActivity_Sale. form() clicks the add item and returns the fragment by tag, and fill() writes
 * values into FIELDS in order. The tests follow a post through validation, image upload and the
 * database write, including a failed upload and a later update by the post's owner.
 */
package com.evverix.attendie.sale;

import static com.evverix.attendie.TestData.click;
import static com.evverix.attendie.TestData.idle;
import static com.evverix.attendie.TestData.read;
import static com.evverix.attendie.TestData.write;
import static com.evverix.attendie.sale.MarketplaceTest.post;
import static com.evverix.attendie.sale.MarketplaceTest.sale;
import static com.evverix.attendie.sale.MarketplaceTest.signIn;
import static com.evverix.attendie.sale.MarketplaceTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evverix.attendie.R;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {
    /**
     * Order matters: fill() puts the i-th value into the i-th id, so values go in as name,
     * original price, selling price, description, contact, seller. Passing fewer values leaves the
     * remaining fields untouched.
     */
    static final int[] FIELDS = {R.id.enter_product_name, R.id.enter_product_org_price, R.id.enter_sell_price,
            R.id.enter_product_description, R.id.enter_seller_contact, R.id.enter_seller_name};

    static Fragment form(MainActivity_Sale sale) {
        // Clicking the bottom-navigation item shows the form, which is then found by its tag "3".
        click(sale.findViewById(R.id.add_item));
        return tab(sale, "3");
    }

    static <T extends View> T view(Fragment form, int id) {
        return form.getView().findViewById(id);
    }

    static void fill(Fragment form, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextView) view(form, FIELDS[i])).setText(values[i]);
        }
    }

    /** Picks an image, as the system's picker would answer Choose Image. */
    static void pickImage(Activity activity, Fragment form) {
        click(view(form, R.id.choose_image));
        // The click must start an ACTION_GET_CONTENT request for a result, which the test then
        // answers.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // An 8x8 PNG is encoded in memory and served for a content URI through the shadow
        // ContentResolver, so the app can open the picked image without a real file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        // RESULT_OK with the URI as data is what the form reads as the chosen image.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    static String snackbar(Activity activity) {
        idle();
        // Reads the Material Snackbar's text view by its library id; idle() first lets the
        // snackbar appear.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void theFormIsHiddenFromSignedOutAndBlockedUsers() {
        Fragment signedOut = form(sale());
        // Signed out, the form stays INVISIBLE and the text explains why.
        assertTrue(((TextView) view(signedOut, R.id.is_login_text)).getText().toString().startsWith("You are not logged in"));
        assertEquals(View.INVISIBLE, view(signedOut, R.id.scrollView).getVisibility());

        signIn("1900000001");
        // Blocking another register number must not hide the form; only an entry under the user's
        // own number does.
        write("block_list/1900000009", "true");
        assertEquals(View.VISIBLE, view(form(sale()), R.id.scrollView).getVisibility());
        write("block_list/1900000001", "true");
        Fragment blocked = form(sale());
        assertEquals("You are blocked....please contact us", ((TextView) view(blocked, R.id.is_login_text)).getText().toString());
        assertEquals(View.INVISIBLE, view(blocked, R.id.scrollView).getVisibility());
    }

    @Test
    public void addsAProductWithItsImage() throws Exception {
        signIn("1900000001");
        // Two types are written, so the spinner shows a prompt at position 0 followed by books and
        // kits.
        write("product_type", Map.of("a", "books", "b", "kits"));
        MainActivity_Sale sale = sale();
        Fragment form = form(sale);
        Spinner types = view(form, R.id.product_type_spinner);
        assertEquals(Arrays.asList("Select Product Type", "books", "kits"),
                Arrays.asList(types.getItemAtPosition(0), types.getItemAtPosition(1), types.getItemAtPosition(2)));

        click(view(form, R.id.enter_purchase_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month index 0 is shown as 1, because the field joins day, month + 1 and year with
        // dashes.
        picker.updateDate(2024, 0, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("5-1-2024", ((TextView) view(form, R.id.enter_purchase_date)).getText().toString());

        fill(form, "Math Book", "500", "300", "Class 12 maths", "9876543210", "Ravi Kumar");
        // Submitting without an image is refused first, before any empty-field check.
        click(view(form, R.id.submit_product));
        assertEquals("Please Choose an Image", snackbar(sale));

        pickImage(sale, form);
        assertNotNull(((ImageView) view(form, R.id.product_image)).getDrawable());
        click(view(form, R.id.submit_product));
        // With an image but the spinner still on its prompt, submit reports an empty field.
        // Choosing type 1 while the selling price is blank must fail the same way.
        assertEquals("Some field is empty", snackbar(sale));
        types.setSelection(1);
        ((EditText) view(form, R.id.enter_sell_price)).setText("");
        click(view(form, R.id.submit_product));
        assertEquals("Some field is empty", snackbar(sale));

        ((EditText) view(form, R.id.enter_sell_price)).setText("300");
        // A file where the upload folder goes makes the storage stand-in's upload fail, as a dropped network does.
        File upload = new File(sale.getFilesDir(), "firebase-storage/upload");
        assertTrue(upload.getParentFile().mkdirs() && upload.createNewFile());
        click(view(form, R.id.submit_product));
        // After the failed upload the button is enabled again for a retry, and nothing is written
        // under post.
        assertEquals("Image upload failed", snackbar(sale));
        assertTrue(view(form, R.id.submit_product).isEnabled());
        assertNull(read("post").getValue());
        // Removing the blocking file lets the same click upload the image and save the post.
        assertTrue(upload.delete());
        // The test expects posting_time, in epoch milliseconds, to be at least this value.
        long before = System.currentTimeMillis();
        click(view(form, R.id.submit_product));
        assertEquals("Product Added", snackbar(sale));
        Map<?, ?> posts = (Map<?, ?>) read("post").getValue();
        // Only one post exists, so the first key under post is the new one.
        String key = (String) posts.keySet().iterator().next();
        ProductModel saved = read("post/" + key).getValue(ProductModel.class);
        // Name and seller are saved in lower case, the type as the chosen spinner value, reg_no
        // from the signed-in user, and product_id equal to the database key.
        assertEquals("math book", saved.getProduct_name());
        assertEquals("ravi kumar", saved.getSeller_name());
        assertEquals("books", saved.getProduct_type());
        assertEquals("1900000001", saved.getReg_no());
        assertEquals(key, saved.getProduct_id());
        assertTrue(Long.parseLong(saved.getPosting_time()) >= before);
        // The image must sit at upload/{key}.jpeg, and its saved link must resolve through
        // storage.
        assertTrue(saved.getProduct_image().endsWith("/upload/" + key + ".jpeg"));
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(saved.getProduct_image()).getDownloadUrl().isSuccessful());

        // The app is expected to return to MainActivity_Sale about 1.5 s after saving, so the
        // clock is advanced by that much before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity_Sale.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    static ActivityController<AllDetailedAboutProduct> details(String regNo) {
        signIn(regNo);
        MainActivity_Sale sale = sale();
        // Tab "1" lists all posts. Clicking its first card starts AllDetailedAboutProduct, and the
        // test replays that intent.
        click(((Main_Home_Fragment) tab(sale, "1")).recyclerView.getChildAt(0));
        Intent intent = shadowOf(sale).getNextStartedActivity();
        ActivityController<AllDetailedAboutProduct> details = Robolectric.buildActivity(AllDetailedAboutProduct.class, intent).setup();
        idle();
        return details;
    }

    static Fragment form(ActivityController<AllDetailedAboutProduct> details) {
        // The details screen hosts the product form as a fragment in all_detailed_fragment.
        return details.get().getSupportFragmentManager().findFragmentById(R.id.all_detailed_fragment);
    }

    @Test
    public void othersSeeAPostReadOnly() {
        // An age of 60_000 ms makes the post a minute old. It belongs to 1900000002, while the
        // viewer is 1900000001.
        post("p1", "pen", "asha", "stationery", "1900000002", 60_000);
        Fragment form = form(details("1900000001"));
        assertEquals("pen", ((TextView) view(form, R.id.enter_product_name)).getText().toString());
        // A viewer who does not own the post gets disabled fields and no submit button.
        assertEquals(View.INVISIBLE, view(form, R.id.submit_product).getVisibility());
        assertTrue(!view(form, R.id.enter_product_name).isEnabled() && !view(form, R.id.enter_sell_price).isEnabled());
    }

    @Test
    public void theOwnerUpdatesAPostWithOrWithoutANewImage() {
        post("p1", "pen", "asha", "stationery", "1900000002", 60_000);
        ActivityController<AllDetailedAboutProduct> details = details("1900000002");
        Fragment form = form(details);
        assertEquals("Update", ((TextView) view(form, R.id.submit_product)).getText().toString());
        // The stored type "stationery" shows capitalised in the spinner but is saved back in lower
        // case.
        assertEquals("Stationery", ((Spinner) view(form, R.id.product_type_spinner)).getSelectedItem());
        ((EditText) view(form, R.id.enter_sell_price)).setText("250");
        // Updating without picking an image keeps the old product_image link.
        click(view(form, R.id.submit_product));
        ProductModel saved = read("post/p1").getValue(ProductModel.class);
        assertEquals("250", saved.getProduct_selling_price());
        assertEquals("https://example.com/p1.jpeg", saved.getProduct_image());
        assertEquals("stationery", saved.getProduct_type());
        // The screen turns before the 1.5 s after saving are over.
        details.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Once the delayed step has run, the rebuilt screen must still show the owner's form in
        // Update mode.
        assertEquals("Update", ((TextView) view(form(details), R.id.submit_product)).getText().toString());

        form = form(details("1900000002"));
        // Picking a new image replaces product_image with a new storage link that resolves.
        pickImage(form.getActivity(), form);
        click(view(form, R.id.submit_product));
        String image = read("post/p1").getValue(ProductModel.class).getProduct_image();
        assertNotEquals("https://example.com/p1.jpeg", image);
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl(image).getDownloadUrl().isSuccessful());
    }
}
