/*
 * Lists all stored resumes with paged loading and a name-prefix search. getAllData keeps a single
 * active query and listener: without search text it loads the first limit children of resumeData,
 * and with text it queries by name prefix. Scrolling to the bottom raises limit by 5 and reloads,
 * but only if the previous unfiltered load returned more items than the one before. Clearing the
 * search box resets the paging state. The paging fields are static, so they are shared by every
 * instance of this screen in the process.
 */
package com.evverix.attendie.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evverix.attendie.R;

import java.util.ArrayList;

public class Resume_Home extends AppCompatActivity {
    FloatingActionButton add_resume_button;
    NestedScrollView nestedScrollView;
    ProgressBar progressBar11;
    /**
     * Number of resumes fetched by the unfiltered query; starts at 10 and grows by 5 per page.
     */
    public static int limit = 10;
    /**
     * next_size is the list size after the last unfiltered load, and prev_size is that size when
     * the last page was requested; equal values mean the last page brought nothing new.
     */
    static int next_size, prev_size;
    TextView resume_search;
    FirebaseDatabase database;
    ArrayList<ResumeModel> arrayList;
    ResumeAdapter resumeAdapter;
    Query query;
    ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_home);
        add_resume_button = findViewById(R.id.add_resume_button);
        nestedScrollView = findViewById(R.id.resume_nestedscrollview);
        resume_search = findViewById(R.id.resume_search);
        resume_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty() || s.toString().length() == 0) {
                    // Resetting here makes the cleared search show the first 10 items again
                    // instead of keeping the enlarged page.
                    next_size = prev_size = 0;
                    limit = 10;
                    getAllData(null);
                } else {
                    getAllData(s.toString().toLowerCase().trim());
                }
            }
        });
        add_resume_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Resume_Home.this, Add_Resume.class));
            }
        });

        database = FirebaseDatabase.getInstance();
        arrayList = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resumeAdapter = new ResumeAdapter(this, arrayList);
        RecyclerView recyclerView = findViewById(R.id.resume_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(resumeAdapter);
        // The first load runs before any typing or scrolling, using the current limit.
        getAllData(null);

        progressBar11 = findViewById(R.id.progressBar11);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reached the bottom: load more if the last load brought new items
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // Example: limit 10 loads 10 items, so next_size is 10 and prev_size is 0;
                    // they differ, so limit becomes 15 and prev_size 10. If only 10 come back
                    // again, the two stay equal and further scrolling just hides the progress bar.
                    if (next_size != prev_size) {
                        limit += 5;
                        progressBar11.setVisibility(View.VISIBLE);
                        prev_size = next_size;
                        getAllData(null);
                    } else {
                        progressBar11.setVisibility(View.GONE);
                    }
                }
            }
        });


    }

    private void getAllData(String s) {
        // One listener at a time: the previous one would refill the list over this one's data
        if (query != null) {
            // listener is always the one attached to query, since both are assigned together
            // below.
            query.removeEventListener(listener);
        }
        if(s!=null && !s.isEmpty()){
            // Prefix search on the name
            query = database.getReference().child("resumeData")
                    .orderByChild("name").startAt(s.toUpperCase()).endAt(s.toUpperCase()+"\uf8ff");
            // Search results ignore limit and do not update next_size, so paging counts only
            // unfiltered loads.
            listener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Clearing before refilling makes each event replace the list rather than
                    // append to it.
                    arrayList.clear();
                    for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                        ResumeModel m=dataSnapshot.getValue(ResumeModel.class);
                        arrayList.add(m);
                    }
                    resumeAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
        else {
            query = database.getReference().child("resumeData")
                    .limitToFirst(limit);
            listener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // With no resumes stored, the list is left unchanged and the progress bar is
                    // not hidden.
                    if (snapshot.exists()) {
                        arrayList.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            ResumeModel resumeModel = dataSnapshot.getValue(ResumeModel.class);
                            // Two specific entries are pinned near the top of the list
                            if (arrayList.size() != 0 && resumeModel.getReg_no().equals("1900000001")) {
                                // The first pinned number moves to index 0 only when the list
                                // already holds an item, and the second moves to index 1 only when
                                // it holds at least two; otherwise the entry keeps its key order
                                // at the end. For example, keys A, B, then the first pinned entry
                                // give that entry first, then A, B.
                                arrayList.add(0, resumeModel);
                            } else if (arrayList.size() > 1 && resumeModel.getReg_no().equals("1900000002")) {
                                arrayList.add(1, resumeModel);
                            } else {
                                arrayList.add(resumeModel);
                            }
                        }
                        resumeAdapter.notifyDataSetChanged();
                        progressBar11.setVisibility(View.GONE);
                        // Recorded for the scroll listener's comparison with prev_size.
                        next_size = arrayList.size();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen and returns to the previous one.
        finish();
        return super.onSupportNavigateUp();
    }
}
