/*
 * Copies the saved name, upper-cased, into ProfileActivity.usrname, starts ProfileActivity and
 * finishes itself so Back does not return here.
 */
package com.evverix.attendie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: loads the saved profile, then opens the profile screen.
 */
public class Splash_Screen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("name", null);
        // A missing name leaves usrname null instead of calling toUpperCase on null.
        ProfileActivity.usrname = name == null ? null : name.toUpperCase();
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
    }
}
