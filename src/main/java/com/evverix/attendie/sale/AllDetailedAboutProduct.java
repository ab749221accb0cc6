/*
 * Hosts Add_Product_Details for the post passed in the intent's "model" extra, using mode 0, so
 * owners can edit it and others view it read-only, without the login gate that mode 2 applies.
 */
package com.evverix.attendie.sale;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evverix.attendie.R;

public class AllDetailedAboutProduct extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_detailed_about_product);
        ProductModel productModel = (ProductModel) getIntent().getSerializableExtra("model");
        getSupportFragmentManager().beginTransaction().replace(R.id.all_detailed_fragment,new Add_Product_Details(productModel,0)).commit();
    }
}
