/*
 * Keeps a register number, password and name in the private preferences file "mypref" and copies
 * the name, upper-cased, into the static usrname. onCreate fills the three fields from the saved
 * values, so a returning user sees them again. The login button saves only when all three are
 * non-empty; otherwise it shows a toast and leaves both the preferences and usrname unchanged. The
 * other two buttons open the resume board and the sale screen.
 */
package com.evverix.attendie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evverix.attendie.resume.Resume_Home;
import com.evverix.attendie.sale.MainActivity_Sale;

/**
 * The app's home. Stand-in for the college sign-in service, which is not part of this project: the
 * register number, password and name typed here are taken as they are and saved in "mypref".
 */
public class ProfileActivity extends AppCompatActivity {
    /** The signed-in user's name, in upper case. */
    public static String usrname;
    EditText profile_reg_no, profile_password, profile_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profile_reg_no = findViewById(R.id.profile_reg_no);
        profile_password = findViewById(R.id.profile_password);
        profile_name = findViewById(R.id.profile_name);
        // Missing keys read as empty strings, so on a first start the fields are blank.
        SharedPreferences sp = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        profile_reg_no.setText(sp.getString("username", ""));
        profile_password.setText(sp.getString("password", ""));
        profile_name.setText(sp.getString("name", ""));
        findViewById(R.id.profile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reg_no = profile_reg_no.getText().toString(), password = profile_password.getText().toString(), name = profile_name.getText().toString();
                if (reg_no.isEmpty() || password.isEmpty() || name.isEmpty()) {
                    Toast.makeText(ProfileActivity.this, "Please fill all the field", Toast.LENGTH_LONG).show();
                } else {
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so a later getString in the same process sees the new
                    // values.
                    sp.edit().putString("username", reg_no).putString("password", password).putString("name", name).apply();
                    // usrname changes only after a successful save, and only in upper case: "ab c"
                    // becomes "AB C".
                    usrname = name.toUpperCase();
                }
            }
        });
        findViewById(R.id.profile_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, Resume_Home.class));
            }
        });
        findViewById(R.id.profile_sale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MainActivity_Sale.class));
            }
        });
    }
}
