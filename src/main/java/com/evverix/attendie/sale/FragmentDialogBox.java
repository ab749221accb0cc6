/*
 * Shows a per-post action dialog. The constructor captures the post and the stored username into
 * arguments; onCreateDialog builds the item list from the first two entries of the post_action
 * array, dropping the first for anyone who does not own the post, while a logged-out user gets
 * only a title. Choosing the entry whose text is Delete removes the post from the database and
 * then its image from storage; any other entry only shows a thank-you toast.
 */
package com.evverix.attendie.sale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.evverix.attendie.R;

import java.util.ArrayList;

public class FragmentDialogBox extends DialogFragment {
    ProductModel productModel;
    String user_reg;
    /** For the fragment manager, which recreates the dialog with its arguments. */
    public FragmentDialogBox() {
    }
    /**
     * Reads the username at construction, so a recreated dialog gets it back from its arguments
     * rather than from preferences.
     */
    public FragmentDialogBox(Context context,ProductModel productModel){
        SharedPreferences sp = context.getSharedPreferences("mypref",Context.MODE_PRIVATE);
        Bundle arguments = new Bundle();
        arguments.putSerializable("model", productModel);
        arguments.putString("user_reg", sp.getString("username",null));
        setArguments(arguments);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        productModel = (ProductModel) getArguments().getSerializable("model");
        user_reg = getArguments().getString("user_reg");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Action");
        if(user_reg != null){
            final String[] action = getActivity().getResources().getStringArray(R.array.post_action);
            ArrayList<String> new_action = new ArrayList<>();
            new_action.add(action[0]);
            new_action.add(action[1]);
            // Ownership means the username matches the post's reg_no; for anyone else the list
            // holds only the second entry.
            if (!user_reg.equals(productModel.getReg_no())){
                new_action.remove(0);
            }
            String[] new_array_action = new String[new_action.size()];
            for(int i = 0;i<new_action.size();i++){
                new_array_action[i] = new_action.get(i);
            }
            builder.setItems(new_array_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Matches by text, not position, because each entry's position shifts when the
                    // first one is dropped.
                    if (new_array_action[which].equals("Delete")){
                        DeleteData();
                    }
                    else{
                        try{
                            Toast.makeText(getContext(), "Thanks.We will look it.", Toast.LENGTH_LONG).show();
                        }catch (Exception e){}
                    }
                }
            });
        }
        else{
            builder.setTitle("login once");
        }
        return builder.create();
    }

    /**
     * Deletes the database node first and the stored image only after that succeeds, so a failed
     * delete leaves the post and its image together. The image is located from its download URL,
     * and the result of the image delete is not checked.
     */
    private void DeleteData() {
        // The dialog is gone when the removal completes, so its activity tells the user.
        final Context context = getActivity();
        FirebaseDatabase.getInstance().getReference().child("post").child(productModel.getProduct_id()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(context, "Not deleted", Toast.LENGTH_LONG).show();
                    return;
                }
                FirebaseStorage.getInstance().getReferenceFromUrl(productModel.getProduct_image()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            }
        });
    }
}
