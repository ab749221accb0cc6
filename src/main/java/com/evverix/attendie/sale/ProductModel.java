/*
 * Holds one post's fields, all as strings, including prices and the posting time. In
 * Main_Home_Fragment, Firebase's getValue fills it through the no-argument constructor and the
 * setters, matching child keys to the property names. It is Serializable so that SaleAdapter can
 * pass a whole post as an Intent extra.
 */
package com.evverix.attendie.sale;

import java.io.Serializable;

/**
 * we will store the data in the firebase realtime database that is
 * why we have to create model class of this data
 * this data is realtime and stored as json type
 */

public class ProductModel implements Serializable {
    String product_name;
    String product_id;
    /**
     * Prices are text, so SaleAdapter shows them as stored after the rupee sign, with no number
     * formatting.
     */
    String product_original_price;
    String product_selling_price;
    String product_description;
    String product_image;
    String seller_contact;
    String seller_name;
    String product_purchase_year;
    /**
     * Epoch milliseconds as text. SaleAdapter parses it with Long.parseLong, so the value must be
     * a plain integer.
     */
    String posting_time;
    /**
     * Matched with equalTo against the fragment's id to list one user's posts.
     */
    String reg_no;
    /**
     * Also one of the search keys; its values are what the product type list offers.
     */
    String product_type;

    /**
     * The parameter order differs from the field order: seller_contact and seller_name come before
     * product_image, so callers must pass arguments in this order.
     */
    public ProductModel(String product_name, String product_id, String product_original_price, String product_selling_price, String product_description, String seller_contact, String seller_name, String product_image, String product_purchase_year, String posting_time, String reg_no, String product_type) {
        this.product_name = product_name;
        this.product_id = product_id;
        this.product_original_price = product_original_price;
        this.product_selling_price = product_selling_price;
        this.product_description = product_description;
        this.seller_contact = seller_contact;
        this.seller_name = seller_name;
        this.product_image = product_image;
        this.product_purchase_year = product_purchase_year;
        this.posting_time = posting_time;
        this.reg_no = reg_no;
        this.product_type = product_type;

    }

    /**
     * Needed by Firebase's getValue, which creates the object first and then sets its properties.
     */
    public ProductModel() {
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getReg_no() {
        return reg_no;
    }

    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getPosting_time() {
        return posting_time;
    }

    public void setPosting_time(String posting_time) {
        this.posting_time = posting_time;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_original_price() {
        return product_original_price;
    }

    public void setProduct_original_price(String product_original_price) {
        this.product_original_price = product_original_price;
    }

    public String getProduct_selling_price() {
        return product_selling_price;
    }

    public void setProduct_selling_price(String product_selling_price) {
        this.product_selling_price = product_selling_price;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getSeller_contact() {
        return seller_contact;
    }

    public void setSeller_contact(String seller_contact) {
        this.seller_contact = seller_contact;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_purchase_year() {
        return product_purchase_year;
    }

    public void setProduct_purchase_year(String product_purchase_year) {
        this.product_purchase_year = product_purchase_year;
    }
}
