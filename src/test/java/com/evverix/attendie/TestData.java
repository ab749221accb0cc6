package com.evverix.attendie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** For the tests: the database as the operator or another user writes it, sign-in, and the screen. */
public class TestData {
    /** Runs what is due on the main thread, database callbacks and layout included. */
    public static void idle() {
        // 100 ms of main-looper time runs posted work and short delays. Longer delays, like the
        // 1.5 s after saving a product, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    public static DataSnapshot read(String path) {
        // A one-element array lets the listener hand back the snapshot. It stays null if the read
        // is cancelled or has not answered within idle().
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        idle();
        return result[0];
    }

    public static void signIn(ProfileActivity profile, String regNo, String password, String name) {
        ((EditText) profile.findViewById(R.id.profile_reg_no)).setText(regNo);
        ((EditText) profile.findViewById(R.id.profile_password)).setText(password);
        ((EditText) profile.findViewById(R.id.profile_name)).setText(name);
        // The click runs the login listener at once, and it only touches prefs and usrname, so no
        // idle is needed.
        profile.findViewById(R.id.profile_login).performClick();
    }

    public static void signIn(String regNo, String name) {
        // The password is always "secret"; only the number and the name vary.
        signIn(Robolectric.buildActivity(ProfileActivity.class).setup().get(), regNo, "secret", name);
    }

    /** The text of the view with this id in each card that the list shows. */
    public static List<String> texts(RecyclerView list, int id) {
        idle();
        List<String> texts = new ArrayList<>();
        // Only attached children are counted, so this returns the cards that are laid out, not
        // every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Scrolls to the bottom, as a user reaching the end of the list does. */
    public static void scrollToBottom(NestedScrollView scrollView) {
        idle();
        // Scrolling to 0 first makes the next scrollTo a real change. A scroll to the current
        // position fires no scroll callback, so without it a second bottom scroll would load
        // nothing.
        scrollView.scrollTo(0, 0);
        // The bottom offset is the content height minus the viewport height, e.g. 3000 - 1920 =
        // 1080.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight());
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }
}
