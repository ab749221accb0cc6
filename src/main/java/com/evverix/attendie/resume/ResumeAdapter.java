/*
 * Feeds a RecyclerView with one row per ResumeModel from a list it holds by reference, so the
 * caller changes the list and then notifies the adapter. Each bound row loads the profile picture
 * with Glide and shows the name and description. Tapping the picture opens BrowseActivity with the
 * picture URL, and tapping the row body opens it with the resume URL, both under the "url" extra.
 */
package com.evverix.attendie.resume;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evverix.attendie.BrowseActivity;
import com.evverix.attendie.R;

import java.util.ArrayList;

public class ResumeAdapter extends RecyclerView.Adapter<ResumeAdapter.ViewHolder> {

    Context context;
    /**
     * The same list instance Resume_Home clears and refills, so getItemCount always reflects its
     * current size.
     */
    ArrayList<ResumeModel> arrayList;

    public ResumeAdapter(Context context,ArrayList<ResumeModel> arrayList){
        this.context=context;
        this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view=LayoutInflater.from(context).inflate(R.layout.resume_adapter_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResumeModel model=arrayList.get(position);
        // The placeholder icon shows while the image loads.
        Glide.with(context).load(model.getPic_url()).placeholder(R.drawable.ic_baseline_account_circle_24).into(holder.resume_pic);
        holder.resume_name.setText(model.getName());
        holder.resume_description.setText(model.getDescription());

        // Listeners are set on every bind, so a recycled holder always opens the URLs of the row
        // it currently shows.
        holder.resume_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,BrowseActivity.class);
                i.putExtra("url",model.getPic_url());
                context.startActivity(i);
            }
        });
        holder.resume_actual_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, BrowseActivity.class);
                i.putExtra("url",model.getResume_url());
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once per holder so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView resume_pic;
        TextView resume_name,resume_description;
        LinearLayout resume_actual_click;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            resume_pic=itemView.findViewById(R.id.resume_pic);
            resume_name=itemView.findViewById(R.id.resume_name);
            resume_description=itemView.findViewById(R.id.resume_description);
            resume_actual_click=itemView.findViewById(R.id.resume_actual_click);
        }
    }
}
