/*
 * Shows posts from the Firebase Realtime Database "post" node in a RecyclerView, with a text
 * search over one of three child keys chosen in a spinner, and a longer list each time the user
 * scrolls to the bottom. onCreateView reads the id and loginType arguments and wires the spinner,
 * search box, scroll view and SaleAdapter. It then calls fetchData, unless the login check shows a
 * message instead. fetchData swaps the single live query listener and refills the shared
 * arrayList, which the adapter reads directly. Choosing product_type in the spinner loads the
 * product_type node into a horizontal list, and a tap on a type writes it into the search box,
 * which runs a search.
 */
package com.evverix.attendie.sale;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evverix.attendie.R;

import java.util.ArrayList;
import java.util.Collections;

public class Main_Home_Fragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. When it is non-null, the unsearched list shows only
     * posts whose reg_no equals it.
     */
    String id;
    /**
     * The value 1 with a null id shows the not-logged-in message, and no posts are loaded.
     */
    int loginType;

    /**
     * Shared with saleAdapter by reference: each listener clears and refills this list and then
     * notifies the adapter, so the list must not be replaced once the adapter is built.
     */
    ArrayList<ProductModel> arrayList;

    TextView is_user_login;

    SaleAdapter saleAdapter;
    RecyclerView recyclerView;

    /**
     * How many of the last posts the unsearched, no-id query asks for. It is static, so it
     * outlives a fragment instance, and each page load raises it by 5, e.g. 10, 15, 20.
     */
    public static int limit = 10;
    ProductTypeRecyclerView productTypeRecyclerViewAdapter;

    Spinner spinner;
    ArrayList<String> productTypes = new ArrayList<>();
    RecyclerView product_type_recycleview;
    /**
     * next_size is the count from the latest unsearched, no-id load, and prev_size is that count
     * when the last page was requested. Equal values mean the last load brought no new posts,
     * which stops paging. Both are static like limit.
     */
    static int next_size, prev_size;

    ProgressBar progressBar9;

    EditText searchItem;

    NestedScrollView nestedScrollView;

    /**
     * The one live post query and its listener, kept so fetchData can detach them before it
     * attaches the next.
     */
    Query query;
    ValueEventListener listener;
    /**
     * Listener on the product_type node, kept so a later selection can detach it before attaching
     * a new one.
     */
    ValueEventListener typeListener;

    /**
     * Child keys offered in the spinner. The selected one goes straight into orderByChild, so each
     * must be a child key of the posts.
     */
    String[] searchKey = {"product_name", "product_type", "seller_name"};

    /** For the fragment manager, which recreates the fragment with its arguments. */
    public Main_Home_Fragment() {
    }

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * fragment is rebuilt through the no-argument constructor.
     */
    public Main_Home_Fragment(String id, int loginType) {
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putInt("loginType", loginType);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** Displaying data
         *  or showing the product in the view**/
        id = getArguments().getString("id");
        loginType = getArguments().getInt("loginType");

        View view = inflater.inflate(R.layout.fragment_main__home_, container, false);
        searchItem = view.findViewById(R.id.searchitem);

        product_type_recycleview = view.findViewById(R.id.product_type_recycleview);
        product_type_recycleview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        productTypeRecyclerViewAdapter = new ProductTypeRecyclerView(getContext(), productTypes, searchItem);
        product_type_recycleview.setAdapter(productTypeRecyclerViewAdapter);

        spinner = view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the product_type key has a set of known values to pick from, so the type
                // list is shown and loaded only for that key.
                if (spinner.getSelectedItem().equals("product_type")) {
                    product_type_recycleview.setVisibility(View.VISIBLE);
                    getProductType();
                } else {
                    product_type_recycleview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The spinner shows the raw key strings, so getSelectedItem returns a key that the query
        // can use as it is.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, searchKey);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        searchItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box returns to the unsearched list. Otherwise the text is
                // lowercased and trimmed, so it matches only stored values that start with that
                // lowercase text.
                if (editable.toString().isEmpty() || editable.toString().length() == 0) {
                    fetchData(null, null);
                } else {
                    fetchData(spinner.getSelectedItem().toString(), editable.toString().toLowerCase().trim());
                }
            }
        });

        nestedScrollView = view.findViewById(R.id.nestedScrollView);

        progressBar9 = view.findViewById(R.id.progressBar9);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // if scrollY == to bottom of child -> next page is loaded
                if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {
                    // Sets prev_size before fetching, so repeated scroll events at the same bottom
                    // do not keep raising limit until a load changes next_size. Search results are
                    // not paged, so a search stays on the screen.
                    if (next_size != prev_size && searchItem.getText().toString().isEmpty()) {
                        limit += 5;
                        progressBar9.setVisibility(View.VISIBLE);
                        prev_size = next_size;
                        fetchData(null, null);
                    } else {
                        progressBar9.setVisibility(View.GONE);
                    }
                }
            }
        });


        arrayList = new ArrayList<>();

        is_user_login = view.findViewById(R.id.is_user_login);

        recyclerView = view.findViewById(R.id.main_home_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        saleAdapter = new SaleAdapter(getContext(), arrayList, getChildFragmentManager());
        recyclerView.setAdapter(saleAdapter);

        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(100);

        // For type 1 without an id, the message replaces the list, the progress bar is hidden and
        // no listener is attached.
        if (loginType == 1 && id == null) {
            is_user_login.setVisibility(View.VISIBLE);
            is_user_login.setText("You are not logged in...please login once then come back and if you are not from college and want to sell item.contact me telegram id @sample_market_helper");
            progressBar9.setVisibility(View.INVISIBLE);
        } else {

            is_user_login.setVisibility(View.INVISIBLE);
            fetchData(null, null);

        }


        return view;
    }

    /**
     * Each call replaces the listener of the call before, so only the latest query writes into
     * arrayList. key is the child key to order by, and prefix is the text to match. A null
     * prefix ignores key.
     */
    public void fetchData(String key, String prefix) {
        // Any exception from showing the progress bar is swallowed, so the query is still
        // attached.
        try {
            progressBar9.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

        /** Calling the firebase and show the data in the app in recyclerview **/


        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Detaching first stops an older query from overwriting the list after a newer one has
        // been attached.
        if (query != null) {
            query.removeEventListener(listener);
        }
        if (prefix == null) {
            if (id == null){
                // limitToLast takes the last limit children in key order, and the reverse below
                // puts those last children first.
                query = firebaseDatabase.getReference().child("post").limitToLast(limit);
                listener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        arrayList.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            ProductModel post = dataSnapshot.getValue(ProductModel.class);
                            arrayList.add(post);
                        }
                        Collections.reverse(arrayList);
                        // Only this branch records next_size, so paging follows the unfiltered
                        // list alone.
                        next_size = arrayList.size();
                        saleAdapter.notifyDataSetChanged();
                        progressBar9.setVisibility(View.GONE);

                        if (arrayList.isEmpty()) {
                            is_user_login.setVisibility(View.VISIBLE);
                            is_user_login.setText("no data available");
                        } else {
                            is_user_login.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }else{
                // With an id, every post whose reg_no equals it is loaded with no limit, so
                // scrolling adds nothing here.
                query = firebaseDatabase.getReference().child("post").orderByChild("reg_no").equalTo(id);
                listener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        arrayList.clear();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            ProductModel post = dataSnapshot.getValue(ProductModel.class);
                            arrayList.add(post);
                        }
                        Collections.reverse(arrayList);
                        saleAdapter.notifyDataSetChanged();
                        progressBar9.setVisibility(View.INVISIBLE);

                        if (arrayList.isEmpty()) {
                            is_user_login.setVisibility(View.VISIBLE);
                            is_user_login.setText("no data available");
                        } else {
                            is_user_login.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

        } else {
            // The range runs from prefix to prefix plus a character that sorts after ordinary
            // text, so it covers every value that begins with prefix: "lap" matches "laptop" but
            // not "lamp". The query has no limit, so search results are not paged.
            query = firebaseDatabase.getReference().child("post").orderByChild(key).startAt(prefix)
                    .endAt(prefix + "\uf8ff");
            listener = query.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            arrayList.clear();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                ProductModel post = dataSnapshot.getValue(ProductModel.class);
                                arrayList.add(post);
                            }
                            Collections.reverse(arrayList);
                            saleAdapter.notifyDataSetChanged();
                            progressBar9.setVisibility(View.INVISIBLE);
                            if (arrayList.isEmpty()) {
                                is_user_login.setVisibility(View.VISIBLE);
                                is_user_login.setText("no data available");
                            } else {
                                is_user_login.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        }


    }


    private void getProductType() {
        // Loads the product_type node and keeps the list updated while the listener stays
        // attached, in place of the one that an earlier selection attached. The values are sorted
        // before display.
        if (typeListener != null) {
            FirebaseDatabase.getInstance().getReference().child("product_type").removeEventListener(typeListener);
        }
        typeListener = FirebaseDatabase.getInstance().getReference().child("product_type").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Cleared first because the listener fires again on every change and the adapter
                // holds this same list.
                productTypes.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Each child's value is shown by its string form, and that same text is
                        // written into the search box when tapped.
                        productTypes.add(dataSnapshot.getValue().toString());
                    }
                    Collections.sort(productTypes);
                }
                productTypeRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
