/*
 * Lets the logged-in user create, update or delete their own resume, stored in Firebase at
 * resumeData/<username>. onCreate binds the views, hides the delete button, then calls checkLogin,
 * which reads the saved credentials from the "mypref" preferences and sets reg_no. checkData then
 * uses reg_no to attach a live listener that fills the fields and reveals delete when a record
 * exists. Save checks that all three fields are filled and passes them to submitAllData, which
 * writes a ResumeModel under the same key. onDestroy detaches the listener through the same path.
 */
package com.evverix.attendie.resume;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evverix.attendie.ProfileActivity;
import com.evverix.attendie.R;
import com.evverix.attendie.Splash_Screen;

public class Add_Resume extends AppCompatActivity {
    /**
     * Input fields for picture URL, portfolio/resume URL and description; checkData fills them
     * from the stored record.
     */
    TextView resume_dp, resume_portfolio, resume_short_description;
    Button save_resume, delete_resume;
    FirebaseDatabase database;
    String reg_no;
    /**
     * Kept so onDestroy can detach the exact listener checkData attached.
     */
    ValueEventListener resumeListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_resume);

        resume_dp=findViewById(R.id.resume_dp);
        resume_portfolio=findViewById(R.id.resume_portfolio);
        resume_short_description=findViewById(R.id.resume_short_description);
        save_resume=findViewById(R.id.save_resume);
        delete_resume=findViewById(R.id.delete_resume);
        // Stays hidden until checkData finds an existing record, since there is nothing to delete
        // before that.
        delete_resume.setVisibility(View.GONE);
        database= FirebaseDatabase.getInstance();
        // checkLogin must run before checkData because it sets reg_no, which checkData uses as the
        // database key.
        checkLogin();
        checkData();
        save_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dp=resume_dp.getText().toString(),portfolio=resume_portfolio.getText().toString(),description=resume_short_description.getText().toString();
                // Text is not trimmed, so a field holding only spaces counts as filled.
                if(!dp.isEmpty() && !portfolio.isEmpty() && !description.isEmpty()){
                    submitAllData(dp,portfolio,description);
                }
                else{
                    Toast.makeText(Add_Resume.this, "Please fill all the field", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    private void checkLogin() {
        SharedPreferences sharedPreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", null);
        String password = sharedPreferences.getString("password", null);
        // The stored username doubles as the registration number and as the child key under
        // resumeData.
        reg_no = username;
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "You are not login", Toast.LENGTH_SHORT).show();
            // finish() only schedules closing, so onCreate still goes on to checkData, which then
            // does nothing because reg_no is null or empty.
            finish();
        } else {
            // Profile not loaded yet: restart from the splash screen
            if (ProfileActivity.usrname == null || ProfileActivity.usrname.isEmpty()) {
                startActivity(new Intent(this, Splash_Screen.class));
                // finishAffinity also closes the activities below this one in the task, so the app
                // restarts from the splash screen alone.
                finishAffinity();
            }
        }
    }
    /**
     * setValue replaces the whole node at resumeData/<username>, so saving again overwrites the
     * earlier resume instead of adding a second one.
     */
    private void submitAllData(String dp, String portfolio, String description) {
        ResumeModel resumeModel=new ResumeModel();
        resumeModel.setDescription(description);
        resumeModel.setPic_url(dp);
        resumeModel.setResume_url(portfolio);
        DatabaseReference databaseReference= database.getReference();
        String username = getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("username", null);
        // The display name comes from the static ProfileActivity.usrname, which checkLogin has
        // already checked is non-empty.
        resumeModel.setName(ProfileActivity.usrname);
        resumeModel.setReg_no(username);
        if(!username.isEmpty() ){
            databaseReference.child("resumeData").child(username)
                    .setValue(resumeModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On failure the screen stays open with the fields intact so the user
                            // can retry.
                            if (!task.isSuccessful()) {
                                Toast.makeText(Add_Resume.this, "Not added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(Add_Resume.this, "Added", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }
    private void checkData() {
        try {
            if (reg_no != null && !reg_no.isEmpty()) {
                // addValueEventListener fires once with the current data and again on every
                // change, so the fields track the latest stored resume.
                resumeListener = database.getReference().child("resumeData")
                        .child(reg_no).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // With no stored record the fields stay empty and delete stays
                                // hidden.
                                if(snapshot.exists()){
                                    ResumeModel resumeModel=snapshot.getValue(ResumeModel.class);
                                    resume_dp.setText(resumeModel.getPic_url());
                                    resume_portfolio.setText(resumeModel.getResume_url());
                                    resume_short_description.setText(resumeModel.getDescription());
                                    delete_resume.setVisibility(View.VISIBLE);
                                    // The click listener is reassigned on every data change; only
                                    // the most recent one is active.
                                    delete_resume.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // removeValue deletes the whole resume node for this
                                            // user; on success the screen closes.
                                            database.getReference().child("resumeData")
                                                    .child(reg_no).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (!task.isSuccessful()) {
                                                                Toast.makeText(Add_Resume.this, "Not deleted", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            Toast.makeText(Add_Resume.this, "Deleted", Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
            }
        }
        catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resumeListener is only set when checkData attached it with a non-empty reg_no, so the
        // same path is rebuilt to detach it.
        if (resumeListener != null) {
            database.getReference().child("resumeData").child(reg_no).removeEventListener(resumeListener);
        }
    }

}
