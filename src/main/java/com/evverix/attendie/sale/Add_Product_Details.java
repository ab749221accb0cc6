/*
 * Builds the screen that both creates a sale post and shows an existing one, driven by two
 * arguments: a model to show (null for a new post) and a mode. The owner of a shown post can edit
 * and resave it, while other users get a read-only view. Submitting gathers the form fields,
 * optionally compresses and uploads a picked image to Firebase Storage, then writes the post under
 * the "post" node of the Realtime Database and returns to MainActivity_Sale. A live listener on
 * the user's "block_list" entry hides the form when that entry exists, and onDestroyView detaches
 * it.
 */
package com.evverix.attendie.sale;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evverix.attendie.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class Add_Product_Details extends Fragment {
    Button choose_image;
    EditText enter_product_name,enter_product_org_price,enter_sell_price,enter_product_description,enter_seller_contact,enter_seller_name;
    TextView enter_purchase_date;
    Spinner spinner;
    /**
     * Placeholder that a new post's spinner starts on; the submit check rejects it as a chosen
     * type.
     */
    String selectPrompt = "Select Product Type";
    /**
     * Overwritten from the arguments in onCreateView; MainActivity_Sale passes 2 for its add tab,
     * which hides the form when nobody is logged in, and AllDetailedAboutProduct passes 0.
     */
    int mode = 2;
    ArrayAdapter typeAdapter;
    Button product_submit;
    CoordinatorLayout add_prod_coordlayout;
    /**
     * Backing list of typeAdapter: getProductType clears and refills this same list in place, so
     * the adapter only needs notifyDataSetChanged to show the new entries.
     */
    ArrayList<String> product_type = new ArrayList<>();
    ScrollView scrollView;
    /**
     * Post being shown or edited, or null when creating a new post; most branches below choose
     * between create and update by this null check.
     */
    ProductModel getProductModel;
    TextView is_login_text,textView45;
    /**
     * Stored username from the "mypref" preferences; it becomes the saved post's reg_no and
     * decides who owns a shown post.
     */
    String user_reg;
    ActivityResultLauncher<String> imgPick;
    /**
     * Set only after the user picks an image; non-null means submit uploads a new image instead of
     * reusing the post's stored image URL.
     */
    Uri image_uri;
    ImageView product_image;
    ProgressBar progressBar10;
    /**
     * Kept so onDestroyView can detach this exact listener from the same block_list path.
     */
    ValueEventListener blockListener;
    /** For the fragment manager, which recreates the fragment with its arguments. */
    public Add_Product_Details() {
        // Seeds the spinner so it has an entry before the types arrive from the database.
        product_type.add(selectPrompt);
    }
    /**
     * Puts the model and mode into the arguments bundle so a fragment recreated through the
     * no-argument constructor still gets them; this() seeds the spinner placeholder first.
     */
    public Add_Product_Details(ProductModel getProductModel,int mode){
        this();
        Bundle arguments = new Bundle();
        arguments.putSerializable("model", getProductModel);
        arguments.putInt("mode", mode);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an arguments bundle, as set by the two-argument constructor; the model inside
        // it may be null, the bundle itself may not.
        getProductModel = (ProductModel) getArguments().getSerializable("model");
        mode = getArguments().getInt("mode");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add__product__details, container, false);
        choose_image = view.findViewById(R.id.choose_image);
        spinner = view.findViewById(R.id.product_type_spinner);
        typeAdapter = new ArrayAdapter(getContext(),android.R.layout.simple_spinner_item,product_type);
        spinner.setAdapter(typeAdapter);
        progressBar10 = view.findViewById(R.id.progressBar10);
        textView45 = view.findViewById(R.id.textView45);
        add_prod_coordlayout = view.findViewById(R.id.add_prod_coordlayout);
        scrollView = view.findViewById(R.id.scrollView);
        is_login_text = view.findViewById(R.id.is_login_text);
        SharedPreferences sp = getContext().getSharedPreferences("mypref",Context.MODE_PRIVATE);
        user_reg = sp.getString("username",null);
        // In add mode with no stored username the form is hidden behind a message; in other modes
        // a guest can still view a post.
        if(mode == 2 && (user_reg == null || user_reg.isEmpty())){
            //means dont allow him user to create data
            is_login_text.setText("You are not logged in.please login once then come back and if you are not from college and want to sell item.contact me telegram id @sale_helper");
            is_login_text.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }
        try{
            if (user_reg != null){
                // Listens continuously, so a block added while the screen is open hides the form
                // at once; when the entry is absent the screen is left as it is, and nothing here
                // shows the form again.
                blockListener = FirebaseDatabase.getInstance().getReference().child("block_list").child(user_reg).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            //he is blocked...
                            is_login_text.setText("You are blocked....please contact us");
                            is_login_text.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.INVISIBLE);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }
        }catch (Exception e){

        }
        enter_product_name = view.findViewById(R.id.enter_product_name);
        enter_product_org_price = view.findViewById(R.id.enter_product_org_price);
        enter_sell_price = view.findViewById(R.id.enter_sell_price);
        enter_product_description = view.findViewById(R.id.enter_product_description);
        enter_seller_contact = view.findViewById(R.id.enter_seller_contact);
        enter_seller_name = view.findViewById(R.id.enter_seller_name);
        enter_purchase_date = view.findViewById(R.id.enter_purchase_date);
        enter_purchase_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog opens on today's date.
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, hence month+1: day 5 of month
                            // index 2 shows as "5-3-" followed by the year, and this text is saved
                            // as the purchase year field.
                            enter_purchase_date.setText(dayOfMonth+"-"+(month+1)+"-"+year);
                        }
                    }, year, month, day);
                    datePickerDialog.show();
                }catch (Exception e){}
            }
        });
        product_submit = view.findViewById(R.id.submit_product);
        product_image = view.findViewById(R.id.product_image);
        // when when mode comes user want to change or wants to add
        if(getProductModel != null){
            // set data into that item
            enter_product_name.setText(getProductModel.getProduct_name());
            enter_product_org_price.setText(getProductModel.getProduct_original_price());
            enter_sell_price.setText(getProductModel.getProduct_selling_price());
            enter_product_description.setText(getProductModel.getProduct_description());
            enter_seller_contact.setText(getProductModel.getSeller_contact());
            enter_seller_name.setText(getProductModel.getSeller_name());
            enter_purchase_date.setText(getProductModel.getProduct_purchase_year());
            choose_image.setText("Change Image");
            // Only the owner, matched by the stored username against the post's reg_no, keeps an
            // editable form and an Update button; everyone else gets disabled fields and no
            // visible submit button.
            if(user_reg != null && user_reg.equals(getProductModel.getReg_no())){
                //enable all ting to change
                textView45.setText("Tap to change Image(All is editable)");
                product_submit.setText("Update");
            }
            else{
                product_submit.setVisibility(View.INVISIBLE);
                product_image.setEnabled(false);
                choose_image.setVisibility(View.GONE);
                textView45.setVisibility(View.GONE);
                enter_purchase_date.setEnabled(false);
                enter_seller_name.setEnabled(false);
                enter_seller_contact.setEnabled(false);
                enter_product_description.setEnabled(false);
                enter_sell_price.setEnabled(false);
                enter_product_name.setEnabled(false);
                spinner.setEnabled(false);
                /* disable all thing*/
            }
            // Glide loads the stored image URL asynchronously into the image view.
            Glide.with(getContext()).load(getProductModel.getProduct_image()).into(product_image);
        }
        // Three paths: a newly picked image is uploaded with the post; a new post without an image
        // is refused; an edit without a new image keeps the post's stored image URL, signalled by
        // the non-null last argument of submitData.
        product_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prod_name = enter_product_name.getText().toString();
                String prod_or_price = enter_product_org_price.getText().toString();
                String prod_sale_price = enter_sell_price.getText().toString();
                String prod_desc = enter_product_description.getText().toString();
                String seller_contact = enter_seller_contact.getText().toString();
                String seller_name = enter_seller_name.getText().toString();
                String prod_pur_year = enter_purchase_date.getText().toString();
                // Every text field must be non-empty and the spinner must not be on the
                // placeholder; in edit mode the placeholder is not in the list, so only the fields
                // matter.
                boolean filled = !spinner.getSelectedItem().equals(selectPrompt) && spinner.getSelectedItem().toString() != null && !prod_name.isEmpty() && !prod_or_price.isEmpty() && !prod_sale_price.isEmpty() && !prod_desc.isEmpty() && !seller_contact.isEmpty() && !seller_name.isEmpty() && !prod_pur_year.isEmpty();
                if(image_uri != null){
                    if (filled) {
                        // Disabled during the upload so a second tap cannot start a second save;
                        // submitFailed turns it back on.
                        product_submit.setEnabled(false);
                        progressBar10.setVisibility(View.VISIBLE);
                        submitData(prod_name,prod_or_price,prod_sale_price,prod_desc,seller_contact,seller_name,prod_pur_year,null);
                    } else {
                        Snackbar.make(add_prod_coordlayout, "Some field is empty", Snackbar.LENGTH_SHORT).show();
                    }
                }
                else if (getProductModel == null){
                    Snackbar.make(add_prod_coordlayout, "Please Choose an Image", Snackbar.LENGTH_SHORT).show();
                }
                else if (filled) {
                    // Reuses the stored image URL, so nothing is uploaded and the button and
                    // progress bar are left as they are.
                    submitData(prod_name,prod_or_price,prod_sale_price,prod_desc,seller_contact,seller_name,prod_pur_year,"image");
                }
                else {
                    Snackbar.make(add_prod_coordlayout, "Some field is empty", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // code for picking image
        imgPick = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri result) {
                // A cancelled pick returns null, which clears image_uri, so a later submit falls
                // back to the stored image or to the missing-image message.
                image_uri = result;
                product_image.setImageURI(image_uri);
            }
        });
        // Opens the system content picker limited to image MIME types; the launcher was registered
        // above while the fragment is still being created, which the activity result API requires.
        choose_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPick.launch("image/*");
            }
        });
        // Type loading starts last, so the adapter already exists when the result arrives.
        getProductType();
        return view;
    }
    /**
     * Reads the "product_type" node once. For an edit, the post's own type comes first with its
     * first letter capitalised, so the spinner selects it by default, e.g. "books" becomes
     * "Books"; a new post starts with the placeholder instead. Each child value is then appended
     * unless the list already holds it, compared case-sensitively.
     */
    private void getProductType() {
        FirebaseDatabase.getInstance().getReference().child("product_type").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                product_type.clear();
                if(getProductModel != null){
                    String p_type = getProductModel.getProduct_type().substring(0,1).toUpperCase()+getProductModel.getProduct_type().substring(1);
                    product_type.add(p_type);
                }
                if(getProductModel == null) {
                    product_type.add(selectPrompt);
                }
                if(snapshot.exists()){
                    for (DataSnapshot i:snapshot.getChildren()) {
                        if(!product_type.contains(i.getValue().toString())){
                            product_type.add(i.getValue().toString());
                        }
                    }
                    // The adapter is told of the change only when the node exists.
                    typeAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds a fresh ProductModel from the form and writes the whole post node with setValue, so
     * an edit replaces every field. A new post gets its key from push(); an edit reuses the post's
     * id, so the same node and the same "upload/<key>.jpeg" image path are written again. Non-null
     * image_already keeps the existing image URL; null means image_uri is compressed and uploaded
     * first.
     */
    private void submitData(String prod_name, String prod_or_price, String prod_sale_price, String prod_desc, String seller_contact, String seller_name, String prod_pur_year,String image_already) {
        product_submit.setText("uploading....");
        FirebaseDatabase firebase_collect_data = FirebaseDatabase.getInstance();
        DatabaseReference reference;
        if(getProductModel == null){
            reference = firebase_collect_data.getReference().child("post").push();
        }
        else{
            reference = firebase_collect_data.getReference().child("post").child(getProductModel.getProduct_id());
        }
        final String key = reference.getKey();
        final ProductModel productModel = new ProductModel();
        productModel.setProduct_id(key);
        // Name and seller name are stored lowercased, as is the type below, which getProductType
        // capitalises again for display.
        productModel.setProduct_name(prod_name.toLowerCase());
        productModel.setProduct_original_price(prod_or_price);
        productModel.setProduct_selling_price(prod_sale_price);
        productModel.setProduct_description(prod_desc);
        productModel.setSeller_contact(seller_contact);
        productModel.setSeller_name(seller_name.toLowerCase());
        productModel.setProduct_purchase_year(prod_pur_year);
        // Posting time is reset to the current epoch milliseconds on every save, edits included.
        String time = ""+System.currentTimeMillis();
        productModel.setPosting_time(time);
        // The owner is set to the current user; the edit screen shows the submit button only when
        // that user already matches the post's reg_no.
        productModel.setReg_no(user_reg);
        productModel.setProduct_type(spinner.getSelectedItem().toString().toLowerCase());
        // we dont get image url all the time other then than is required
        // mean some time we have all the image and weant to upload sme data not image so we wont get image we will put as it is .
        if (image_already != null){
            productModel.setProduct_image(getProductModel.getProduct_image());
            reference.setValue(productModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        submitFailed("Product not added");
                        return;
                    }
                    Snackbar.make(add_prod_coordlayout,"Product Added",Snackbar.LENGTH_SHORT).show();
                    // Waits 1500 ms, during which the snackbar stays visible, then returns to
                    // MainActivity_Sale; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to
                    // the front and finishes the activities above it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The user has left the screen: there is nothing to send away.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getContext(),MainActivity_Sale.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                    },1500);
                }
            });
        }
        else {
            try {
                // Decodes the full picked image and re-encodes it as JPEG at quality 60 in memory;
                // any read or decode failure lands in the catch below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), image_uri);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, /*quality*/60, byteArrayOutputStream);
                byte[] img = byteArrayOutputStream.toByteArray();
                // getting the reference of upload node
                final StorageReference imageReference = FirebaseStorage.getInstance().getReference().child("upload").child(key + ".jpeg");
                imageReference.putBytes(img)
                        .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                // Rethrowing a failed upload makes the chained task fail, so the
                                // next listener handles both upload and URL failures through one
                                // isSuccessful check; the download URL is only requested after a
                                // successful upload.
                                task.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                        if (!task.isSuccessful()) {
                                            throw task.getException();
                                        }
                                        // Continue with the task to get the download URL
                                        return imageReference.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (!task.isSuccessful()) {
                                            submitFailed("Image upload failed");
                                            return;
                                        }
                                        // The download URL is what gets stored; FragmentDialogBox
                                        // later turns it back into a storage reference to delete
                                        // the image.
                                        productModel.setProduct_image(task.getResult().toString());
                                        reference.setValue(productModel).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (!task.isSuccessful()) {
                                                    submitFailed("Product not added");
                                                    return;
                                                }
                                                Snackbar.make(add_prod_coordlayout, "Product Added", Snackbar.LENGTH_SHORT).show();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getActivity() == null) {
                                                            return;
                                                        }
                                                        Intent intent = new Intent(getContext(), MainActivity_Sale.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        getActivity().startActivity(intent);
                                                        // This path also finishes the hosting activity after
                                                        // starting MainActivity_Sale.
                                                        getActivity().finish();
                                                    }
                                                }, 1500);
                                            }
                                        });
                                        //data added
                                    }
                                });
                            }
                        });
            }
            catch (Exception e) {
                e.printStackTrace();
                submitFailed("Image could not be read");
            }
        }
    }

    /** Tells the user that nothing was saved, and lets them submit again. */
    private void submitFailed(String message) {
        Snackbar.make(add_prod_coordlayout, message, Snackbar.LENGTH_SHORT).show();
        // Restores the label that matches the screen: Submit for a new post, Update for an edit.
        product_submit.setText(getProductModel == null ? "Submit" : "Update");
        product_submit.setEnabled(true);
        progressBar10.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (blockListener != null) {
            // Same path as the one registered in onCreateView; user_reg is non-null whenever
            // blockListener was set.
            FirebaseDatabase.getInstance().getReference().child("block_list").child(user_reg).removeEventListener(blockListener);
            blockListener = null;
        }
    }

}
