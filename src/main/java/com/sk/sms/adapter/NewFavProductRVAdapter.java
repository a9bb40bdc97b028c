/*
 * Shows a list of favourite products in a RecyclerView, where each row has an add-to-cart button
 * and, unless flag is 1, a remove icon. Add-to-cart opens one product-detail dialog that the
 * adapter builds once in its constructor and refills on every tap. The dialog's add button checks
 * the quantity and calls addToCart, which writes a cart row through CartOrm unless the item's
 * distributor is the user or the item is already in that cart type. Removing asks for
 * confirmation, deletes the favourite through DatabaseHandler and makes the hosting
 * NewFavProductActivity reload its data.
 */
package com.sk.sms.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.activities.NewFavProductActivity;
import com.sk.sms.database.DatabaseHandler;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class NewFavProductRVAdapter extends RecyclerView.Adapter<NewFavProductRVAdapter.FavProdViewHolder> {

    private ArrayList<NewProductSearchModel> data;
    private Activity context;
    private SmsPreferences preferences;
    private DatabaseHandler databaseHandler;
    /**
     * Mode switch set by the constructors: 0 puts added items in the PRODUCT cart and keeps the
     * remove icon, 1 hides the remove icon, and any non-zero value uses the DISTRIBUTOR cart.
     */
    int flag = 0;

    /**
     * One detail dialog is shared by every row; the fields below are its child views, looked up
     * once in initDialogView and rewritten by initDialogValues before each show.
     */
    Dialog mProductDetailDialog;
    TextView prodNameTV;
    TextView prodSchemeTV;
    TextView prodRateTV;
    TextView prodMrpTV;
    TextView prodGSTTV;
    ImageView closeBtnIV;
    Button addToCartBtn;
    TextView prodStockTV;
    EditText prodQtyEdt;

    /**
     * Defaults flag to 0; the dialog is built here, so context must be an Activity able to host a
     * window.
     */
    public NewFavProductRVAdapter(Activity context, ArrayList<NewProductSearchModel> data) {
        this.context = context;
        this.data = data;
        preferences = new SmsPreferences(context);
        databaseHandler = new DatabaseHandler(context);
        this.flag = 0;
        initDialogView();
    }

    /**
     * Same setup as the two-argument constructor but with a caller-chosen flag, e.g. 1 to hide the
     * remove icon and use the DISTRIBUTOR cart.
     */
    public NewFavProductRVAdapter(Activity context, ArrayList<NewProductSearchModel> data, int flag) {
        this.context = context;
        this.data = data;
        preferences = new SmsPreferences(context);
        databaseHandler = new DatabaseHandler(context);
        this.flag = flag;
        initDialogView();
    }

    @Override
    public FavProdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_fav_prod, parent, false);

        return new FavProdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavProdViewHolder holder, int position) {

        // The final model is captured by both click listeners, so each tap acts on the item bound
        // to this row when it was last bound.
        final NewProductSearchModel model = data.get(position);
        holder.prodName.setText(model.getProductName() + "-" + model.getPack());
        holder.distName.setText("Distributor: " + model.getDistributorName());
        holder.prodScheme.setText("Scheme: " + model.getScheme());
        holder.prodStock.setText("Stock: " + model.getStock());
        holder.prodMrp.setText("MRP: " + model.getMrp());
        holder.prodGST.setText("GST: " + model.getGst());
        holder.prodRate.setText("Rate: " + model.getRate());

        holder.addTocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refills the shared dialog and rebinds its buttons to this model before showing
                // it, so the dialog acts on the row just tapped and not on an earlier one.
                initDialogValues(model);
                mProductDetailDialog.show();
            }
        });

        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveItemMessage(model);
            }
        });

        // Only flag 1 changes the icon's visibility; for other flags this code sets none.
        if(flag == 1){
            holder.closeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
       // A null list counts as empty rather than throwing.
       return data != null ? data.size() : 0;
    }

    /**
     * Swaps in the caller's list reference and redraws every row.
     */
    public void dataChange(ArrayList<NewProductSearchModel> dataSet) {
        this.data = dataSet;
        notifyDataSetChanged();
    }

    private void initDialogView() {

        mProductDetailDialog = new Dialog(context);
        mProductDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Must run before setContentView, because Android refuses window feature requests once
        // content has been set.
        mProductDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProductDetailDialog.setContentView(R.layout.dialog_product_detail);
        mProductDetailDialog.setCanceledOnTouchOutside(true);
        // setCancelable(false) stops the back key from closing the dialog; the close icon and a
        // successful add call dismiss themselves.
        mProductDetailDialog.setCancelable(false);
        // Shows the soft keyboard when the dialog gains focus, so the quantity can be typed
        // straight away.
        mProductDetailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        prodNameTV = (TextView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_text_product_name);
        prodSchemeTV = (TextView) mProductDetailDialog.findViewById(R.id.text_view_scheme_product);
        prodRateTV = (TextView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_tv_rate);
        prodMrpTV = (TextView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_tv_mrp);
        prodGSTTV = (TextView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_tv_gst);
        closeBtnIV = (ImageView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_close_button);
        addToCartBtn = (Button) mProductDetailDialog.findViewById(R.id.dialog_product_details_buttton_add_to_cart);
        prodStockTV = (TextView) mProductDetailDialog.findViewById(R.id.dialog_product_detail_text_in_stock);
        prodQtyEdt = (EditText) mProductDetailDialog.findViewById(R.id.dialog_tv_product_quantity);
    }

    private void initDialogValues(final NewProductSearchModel model) {
        prodNameTV.setText(model.getProductName() + "-" + model.getPack());
        prodMrpTV.setText("MRP: "  + model.getMrp());
        prodRateTV.setText("Rate: " + model.getRate());
        prodGSTTV.setText("GST: " + model.getGst());
        prodSchemeTV.setText("Scheme: " + model.getScheme());
        prodStockTV.setText("Stock: " + model.getStock());
        // Quantity resets to 1 on every open and is fully selected, so typing replaces it rather
        // than appending, e.g. typing 5 gives 5, not 15.
        prodQtyEdt.setText("1");
        prodQtyEdt.setSelectAllOnFocus(true);
        prodQtyEdt.selectAll();

        closeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProductDetailDialog.dismiss();
            }
        });

        // Listeners are replaced on each call, so they always hold the model passed to the latest
        // initDialogValues.
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qty = prodQtyEdt.getText().toString().trim();
                // Exact string tests only: "0" and "" are refused with a toast and the dialog
                // stays open; any other text, e.g. "3", goes to addToCart and the dialog closes.
                if (qty.equals("0")) {
                    Toast.makeText(context, "Quantity Should not be 0", Toast.LENGTH_SHORT).show();
                } else if (qty.equals("")) {
                    Toast.makeText(context, "Quantity Should not be empty", Toast.LENGTH_SHORT).show();
                } else {
                    addToCart(model, qty);
                    mProductDetailDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds one product to the cart table with the cart type chosen by flag. The item is refused
     * when its distributor ID equals the logged-in user ID, ignoring case, or when this user's
     * cart of that type already holds a row with the same product code and distributor.
     */
    private void addToCart(NewProductSearchModel model, String qty) {
        String cartType;

        if (model.getDistributorID().equalsIgnoreCase(preferences.getUserId())) {
            Toast.makeText(context, "Please select different distributor.", Toast.LENGTH_LONG).show();
        } else {
            if(flag==0) {
                cartType = CartDao.CartType.PRODUCT.toString();
            }
            else{
                cartType = CartDao.CartType.DISTRIBUTOR.toString();
            }

            ArrayList<CartDao> arrDuplicateCartValue = new ArrayList<CartDao>();
            boolean productAlreadyPresesnt = false;

            try {
                // Loads this user's rows for the chosen cart type; if the lookup throws, the stack
                // trace is printed and the add goes ahead without the duplicate check.
                arrDuplicateCartValue = (ArrayList<CartDao>) new CartOrm(context).getCartByType(cartType, preferences.getUserId());
                if (arrDuplicateCartValue != null) {
                    for (CartDao cartDao : arrDuplicateCartValue) {
                        // Null codes and IDs become empty strings so the case-insensitive
                        // comparison below can be called on them.
                        if (cartDao.getProd_code() == null) {
                            cartDao.setProd_code("");
                        }
                        if (cartDao.getDistributorId() == null) {
                            cartDao.setDistributorId("");
                        }

                        // A match needs both product code and distributor ID equal, ignoring case;
                        // the same product from a different distributor is still added.
                        if (cartDao.getProd_code().equalsIgnoreCase(model.getProdCode()) && cartDao.getDistributorId().equalsIgnoreCase(model.getDistributorID())) {
                            productAlreadyPresesnt = true;
                            break;
                        }
                    }
                }

                if (productAlreadyPresesnt == true) {
                    Toast.makeText(context, "Product already present in cart. Please change quantity from cart.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CartDao cartDao = new CartDao();
            cartDao.setProd_no(model.getProdNumber());
            cartDao.setProd_code(model.getProdCode());
            // Double quotes in the name become spaces, e.g. 10" Tape is stored as 10  Tape.
            cartDao.setProductName(model.getProductName().replace('"', ' '));
            cartDao.setCompanyName(model.getCompCode());
            cartDao.setCartType(cartType);
            cartDao.setDistributorName(model.getDistributorName());
            cartDao.setRate(model.getRate());
            cartDao.setVat(model.getGst());
            cartDao.setDistributorId(model.getDistributorID());
            cartDao.setQuantity(qty);
            cartDao.setUserId(preferences.getUserId());

            // Any exception thrown while writing through CartOrm shows the failure toast instead
            // of the success toast.
            try {
                if (model.getDistributorID().equalsIgnoreCase(preferences.getUserId())) {
                    Toast.makeText(context, "Please select different distributor.", Toast.LENGTH_LONG).show();
                } else {
                    if (cartDao.getDistributorId().equalsIgnoreCase(model.getDistributorID())) {
                        new CartOrm(context).createOrupdate(cartDao);
                    } else {
                        new CartOrm(context).create(cartDao);
                    }

                    Toast.makeText(context, "Added to Cart." , Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Failed while adding product to cart.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Yes removes the favourite by product code, redraws and asks the host activity to reload; No
     * leaves everything unchanged.
     */
    public void showRemoveItemMessage(final NewProductSearchModel model) {
        new AlertDialog.Builder(context)
                .setTitle("Remove Item")
                .setMessage("Are You Sure Remove This Item From Favourite List?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        databaseHandler.removeFavProd(model.getProdCode()+"");
                        // The adapter's list is not edited here, so this redraw uses the same
                        // data; fresh contents come from the activity's getData call.
                        notifyDataSetChanged();
                        // Requires the adapter to be created with a NewFavProductActivity; any
                        // other Activity makes this cast throw ClassCastException when Yes is
                        // tapped.
                        NewFavProductActivity newFavProductActivity = (NewFavProductActivity) context;
                        newFavProductActivity.getData();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })

                .show();
    }


    /**
     * Caches one favourite row's child views so that binding repeats no findViewById lookups.
     */
    class FavProdViewHolder extends RecyclerView.ViewHolder {
        TextView prodName;
        TextView distName;
        TextView prodScheme;
        TextView prodStock;
        TextView prodMrp;
        TextView prodGST;
        TextView prodRate;
        Button addTocart;
        Button addtoFav;
        ImageView closeBtn;

        public FavProdViewHolder(View itemView) {
            super(itemView);

            prodName = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_prod_name);
            distName = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_dist_name);
            prodMrp = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_mrp);
            prodRate = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_rate);
            prodGST = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_gst);
            prodStock = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_stock);
            prodScheme = (TextView) itemView.findViewById(R.id.rv_item_fav_prod_tv_scheme);

            addTocart = (Button) itemView.findViewById(R.id.rv_item_fav_prod_btn_add_to_cart);
            closeBtn = (ImageView) itemView.findViewById(R.id.rv_item_fav_prod_iv_close_button);
        }
    }
}
