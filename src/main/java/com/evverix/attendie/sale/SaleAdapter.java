/*
 * Binds each post in the fragment's shared list to a cart_item_home row: the image loaded with
 * Glide, the capitalized name and seller, the rupee price, the description and a relative posting
 * time. A tap on the row opens AllDetailedAboutProduct with the post as a Serializable extra. The
 * row's button shows a FragmentDialogBox for that post through the given fragment manager.
 * formatTime turns the stored millisecond timestamp into seconds, minutes, hours, days or a
 * calendar date.
 */
package com.evverix.attendie.sale;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evverix.attendie.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SaleAdapter extends RecyclerView.Adapter<SaleAdapter.ViewHolder> {
    Context context;
    /**
     * The fragment's arrayList itself, so rows follow that list's refills once the fragment calls
     * notifyDataSetChanged.
     */
    ArrayList<ProductModel> products;
    FragmentManager fragmentManager;

    public SaleAdapter(Context context, ArrayList<ProductModel> products, FragmentManager fragmentManager) {
        this.context = context;
        this.products = products;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cart_item_home, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ProductModel productModel = products.get(position);

        Glide.with(context).load(productModel.getProduct_image()).into(holder.productImage);

        holder.product_desc.setText(productModel.getProduct_description());
        // Upper-cases only the first character, e.g. "laptop" becomes "Laptop". The name must be
        // non-empty, because substring(0, 1) throws on an empty string.
        holder.productName.setText(productModel.getProduct_name().substring(0, 1).toUpperCase() + productModel.getProduct_name().substring(1));
        holder.shop_price.setText("By " + productModel.getSeller_name().substring(0, 1).toUpperCase() + productModel.getSeller_name().substring(1));
        // The rupee sign is placed before the stored price text as it is.
        holder.avail_price.setText("\u20B9" + productModel.getProduct_selling_price());

        holder.posted_time.setText(formatTime(productModel.getPosting_time()));

        holder.delete_post_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is given the post bound to this row, captured when the row was bound.
                FragmentDialogBox fragmentDialogBox = new FragmentDialogBox(context, productModel);
                fragmentDialogBox.show(fragmentManager, "Choose Action");

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context.getApplicationContext(), AllDetailedAboutProduct.class);
                // Works because ProductModel is Serializable, which lets the whole post travel in
                // the Intent.
                intent.putExtra("model", productModel);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName, avail_price, shop_price, posted_time;
        ImageView delete_post_button;
        TextView product_desc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.cart_home_image);
            productName = itemView.findViewById(R.id.productName);
            avail_price = itemView.findViewById(R.id.avail_price);
            shop_price = itemView.findViewById(R.id.shop_price);
            posted_time = itemView.findViewById(R.id.posted_time);
            delete_post_button = itemView.findViewById(R.id.delete_post_button);
            product_desc = itemView.findViewById(R.id.product_desc);

        }
    }

    /**
     * Counts whole seconds elapsed, e.g. 90 s gives "1 min ago", 7200 s gives "2 hour ago" and 3
     * days give "3 day ago". Up to 60 seconds the value stays in seconds. From six days on, it
     * shows the day and month name, adding the year only when the post is from an earlier calendar
     * year.
     */
    private String formatTime(String postingTime) {
        String get_time = "";
        // Throws NumberFormatException if posting_time is not a plain integer, and that exception
        // ends the bind.
        long time_posted = Long.parseLong(postingTime);
        long currentTime = System.currentTimeMillis();

        // Integer division rounds down here, and again in each unit below.
        long act_time = (currentTime - time_posted) / 1000;

        get_time = act_time + " sec ago";

        // for minute
        if (act_time > 60 && act_time < 60 * 60) {

            get_time = (act_time) / 60 + " min ago";
        }
        //for hour
        else if (act_time >= 60 * 60 && act_time < 60 * 60 * 24) {
            get_time = (act_time / (60 * 60)) + " hour ago";
        }
        //for day
        else if (act_time >= 60 * 60 * 24 && act_time < 60 * 60 * 24 * 6) {
            get_time = (act_time / (60 * 60 * 24)) + " day ago";
        }

        //for date
        else if (act_time >= (60 * 60 * 24 * 6)) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTimeInMillis(time_posted);
            int month_index = gregorianCalendar.get(GregorianCalendar.MONTH);

            int day = gregorianCalendar.get(GregorianCalendar.DATE);

            int year = gregorianCalendar.get(GregorianCalendar.YEAR);

            String month = "";
            try {

                // Month names come from the default locale. MONTH is zero-based, which matches the
                // array index.
                month = new DateFormatSymbols().getMonths()[month_index];

            } catch (Exception e) {

            }

            GregorianCalendar currentCalendar = new GregorianCalendar();
            currentCalendar.setTimeInMillis(currentTime);

            int current_year = currentCalendar.get(GregorianCalendar.YEAR);

            // Compares calendar years, not elapsed time, so a post from late last year shows its
            // year even when it is only a week old.
            int diff = current_year - year;

            if (diff > 0) {

                get_time = "" + day + " " + month + " " + year;
            } else {
                get_time = "" + day + " " + month;
            }
        }
        return get_time;
    }
}
