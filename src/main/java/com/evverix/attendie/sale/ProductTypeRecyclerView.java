/*
 * Adapter for the horizontal list of product types. It shows each string in a list that the
 * fragment owns and refills, and a tap writes that type into the search box, whose watcher then
 * runs the search.
 */
package com.evverix.attendie.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evverix.attendie.R;

import java.util.ArrayList;

public class ProductTypeRecyclerView extends RecyclerView.Adapter<ProductTypeRecyclerView.ViewHolder> {
    Context context;
    /**
     * The same list object as the fragment's productTypes, so a notifyDataSetChanged call there is
     * enough to refresh this list.
     */
    ArrayList<String> productTypes;
    EditText editText;

    public ProductTypeRecyclerView(Context context, ArrayList<String> productTypes, EditText editText) {
        this.context = context;
        this.productTypes = productTypes;
        this.editText = editText;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_recycler_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        holder.textView.setText(productTypes.get(pos));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the position at bind time. Setting the text fires the fragment's
                // TextWatcher, which searches by the key the spinner currently holds.
                editText.setText(productTypes.get(pos));
            }
        });

    }

    @Override
    public int getItemCount() {
        return productTypes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView34);
        }
    }
}
