/*
 * Inflates fragment_demand and returns it unattached, because the fragment manager adds the view
 * to the container itself. The tests expect its root to be a TextView reading "Demand".
 */
package com.evverix.attendie.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evverix.attendie.R;

/**
 * The Demand tab of MainActivity_Sale.
 */
public class Demand_Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demand, container, false);
    }
}
