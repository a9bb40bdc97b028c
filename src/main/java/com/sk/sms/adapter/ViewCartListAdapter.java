/*
 * Shows the cart as list rows, each with a quantity field, minus, plus and delete buttons and a
 * line total, and writes every quantity change straight to storage through CartOrm. The caller's
 * cart list is kept and changed in place, and the list container and empty-state views passed in
 * are toggled on delete. Each quantity edit sets the quantity and total on its CartDao, saves it
 * through updateCart and then calls IUpdateCart.onQuantityUpdated so the host can refresh. In
 * company-search mode each company's first row gets a header with its name, minus can reach zero,
 * and delete sets the quantity to zero instead of removing the row.
 */
package com.sk.sms.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.interfaces.IUpdateCart;
import com.sk.sms.model.CartDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ViewCartListAdapter extends BaseAdapter{

    private Context context;
	private ArrayList<CartDao> cartDetails = new ArrayList<>();
	private ListView lvCartList;
	private RelativeLayout rlCartView;
	private TextView tvNoItems;
	IUpdateCart iUpdateCart;
	SmsPreferences preferences;
	/**
	 * When true, rows get company headers, minus may go down to 0, and delete zeroes the quantity
	 * but keeps the row.
	 */
	boolean isFromCompanySearch;
	/**
	 * When true, each row shows the cart's distributor name.
	 */
	boolean isFromProductSearch;
    /**
     * Parallel to arrCompanyPosition: entry k is a company name and arrCompanyPosition entry k is
     * the row of its first occurrence. Both are filled only at construction, so later list changes
     * do not update them.
     */
    ArrayList<String> arrCompanyNames;
    ArrayList<Integer> arrCompanyPosition;



    public ViewCartListAdapter(Context context, ArrayList<CartDao> cartDetails,
							   ListView lvCartList, RelativeLayout rlCartView,
							   TextView tvNoItems,IUpdateCart iUpdateCart, boolean isFromCompanySearch, boolean isFromProductSearch) {
		this.context = context;
		this.cartDetails = cartDetails;
		this.lvCartList = lvCartList;
		this.rlCartView = rlCartView;
		this.tvNoItems = tvNoItems;
		this.iUpdateCart = iUpdateCart;
		this.isFromCompanySearch = isFromCompanySearch;
		this.isFromProductSearch = isFromProductSearch;
		preferences = new SmsPreferences(context);
		// The host is notified once here, before any row is drawn or edited.
		iUpdateCart.onQuantityUpdated();
        arrCompanyNames = new ArrayList<>();
        arrCompanyPosition = new ArrayList<>();
        if(isFromCompanySearch){
            getCompanyDetails();
        }
	}

    /**
     * Walks the rows in order and records the first index of each distinct, non-empty company
     * name. For names A, A, B, A this gives names [A, B] and positions [0, 2], so the A at row 3
     * gets no header of its own.
     */
    private void getCompanyDetails(){

        for(int i=0;i<cartDetails.size();i++){

            if(!Utils.isEmpty(cartDetails.get(i).getCompanyName())
                    && !arrCompanyNames.contains(cartDetails.get(i).getCompanyName())){
                arrCompanyNames.add(cartDetails.get(i).getCompanyName());
                arrCompanyPosition.add(i);
            }
        }
    }

	@Override
	public int getCount() {
		return cartDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return cartDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// No stable ids: every row reports 0.
		return 0;
	}

	// Every row has its own view type, so rows are never recycled into other positions
	@Override
	public int getViewTypeCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		PlaceHolder holder = null;
		final CartDao cart = cartDetails.get(position);
		// Listeners are attached only when a row is inflated, so a row view is kept only while its
		// position still holds the cart it was inflated for. After a delete shifts the rows, the
		// position is inflated anew for its new cart.
		if (listItem == null || ((PlaceHolder) listItem.getTag()).cart != cart) {
			// Rows are inflated with a null parent, so the layout's root parameters are not
			// applied from the ListView.
			listItem = LayoutInflater.from(context).inflate(R.layout.cart_list_item, null);

			holder = new PlaceHolder();
			holder.cart = cart;
            holder.tvHeader = (TextView) listItem.findViewById(R.id.tvHeader);
			holder.qtyEditText = (EditText) listItem.findViewById(R.id.etQuantity);
			holder.delete = (ImageView) listItem.findViewById(R.id.ivDelete);
			holder.productName = (TextView) listItem.findViewById(R.id.tvProductName);
			holder.tvPrice = (TextView) listItem.findViewById(R.id.tvPrice);
			holder.tvTotal = (TextView) listItem.findViewById(R.id.tvTotal);
			holder.ibtnMinus = (ImageButton) listItem.findViewById(R.id.ibtnMinus);
			holder.ibtnPlus = (ImageButton) listItem.findViewById(R.id.ibtnPlus);
			holder.tvCompanyName = (TextView) listItem.findViewById(R.id.tvCompanyName);
			// The stored quantity is set before the TextWatcher is attached, so filling the field
			// does not trigger a save.
			holder.qtyEditText.setText(cart.getQuantity());

            // A final copy, so the anonymous listeners below can capture the holder.
            final PlaceHolder holder1 = holder;
			holder.qtyEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					int qty;
					String strQty = s.toString();


					if (Utils.isEmpty(s.toString())) {

                        qty = Integer.valueOf("0");
						cart.setQuantity(qty+"");
						String total = updateAmount(holder1.qtyEditText.getText().toString(), cart.getRate())+"";
						cart.setTotal(total);
                        updateCart(cart);
                        holder1.tvTotal.setText(total);
					}
					else {
                        qty = Integer.valueOf(strQty);
						cart.setQuantity(qty+"");
						String total =  updateAmount(holder1.qtyEditText.getText().toString(), cart.getRate()) + "";
						cart.setTotal(total);
						updateCart(cart);
						holder1.tvTotal.setText(total + "");
					}
					// The host hears of every change only after the new total has been saved.
					iUpdateCart.onQuantityUpdated();

					//For Updating the cursor
					int length = holder1.qtyEditText
							.getText().toString().length();
					holder1.qtyEditText.setSelection(length,length);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			holder.ibtnMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Empty text is first replaced by "0", which itself fires the watcher and
					// saves quantity 0.
					if (holder1.qtyEditText.getText().toString()
							.equalsIgnoreCase("")) {
						holder1.qtyEditText.setText("0");
					}
					int qty = Integer.parseInt(holder1.qtyEditText.getText()
							.toString());

					// In company search the floor is 0. Otherwise it is 1, and at 1 the same text
					// is set again, which still fires the watcher and saves again.
					if (isFromCompanySearch) {
						if (qty > 0) {
							qty = qty - 1;
							holder1.qtyEditText.setText(qty + "");
						}
					} else {
						if (qty == 1) {
							holder1.qtyEditText.setText(qty + "");
						} else if (qty > 0) {
							qty = qty - 1;
							holder1.qtyEditText.setText(qty + "");
						}
					}


					// for automatically keeping cursor to end
					int length = holder1.qtyEditText
							.getText().toString().length();
					holder1.qtyEditText.setSelection(length,length);

				}
			});

			holder.ibtnPlus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (holder1.qtyEditText.getText().toString()
							.equalsIgnoreCase("")) {
						holder1.qtyEditText.setText("0");
					}

					int qty = Integer.parseInt(holder1.qtyEditText.getText()
							.toString());

					// The quantity is capped at 9999. At the cap the same text is set again.
					if (qty < 9999) {
						qty = qty + 1;
						holder1.qtyEditText.setText(qty + "");
					} else {
						holder1.qtyEditText.setText(qty + "");
					}

					// for automatically keeping cursor to end
					int length = holder1.qtyEditText
							.getText().toString().length();
					holder1.qtyEditText.setSelection(length, length);

				}
			});

			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In company search the row stays: setting "0" fires the watcher, which saves
					// quantity 0, and the list is redrawn.
					if (isFromCompanySearch) {
						holder1.qtyEditText.setText("0");
						cartDetails.get(position).setQuantity("0");
						cart.setQuantity("0");
						notifyDataSetChanged();
						iUpdateCart.onQuantityUpdated();

					} else  {
						// Otherwise the cart is deleted from storage, removed by index from the
						// shared list, and the empty-state view replaces the list once nothing is
						// left.
						deleteFromCart(cart);
						cartDetails.remove(position);
                        if (cartDetails.size() == 0) {
                            rlCartView.setVisibility(View.GONE);
                            tvNoItems.setVisibility(View.VISIBLE);
                        } else {
                            rlCartView.setVisibility(View.VISIBLE);
                            tvNoItems.setVisibility(View.GONE);
                        }

						notifyDataSetChanged();
						iUpdateCart.onQuantityUpdated();
					}

				}

			});

			// The tag keeps the cart as well as the views, so the reuse check in getView can
			// compare carts.
			listItem.setTag(holder);

		} else {
			holder = (PlaceHolder) listItem.getTag();
		}
		// The name and packet are joined with no separator.
		holder.productName.setText(cart.getProductName() + cart.getPacket());
        if(isFromCompanySearch) {
            // A header appears only on the row recorded as its company's first occurrence.
            if(arrCompanyPosition.contains(position)){
                int pos = arrCompanyPosition.indexOf(position);
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(arrCompanyNames.get(pos));
            } else {
                holder.tvHeader.setVisibility(View.GONE);
            }
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }

		// The price is shown before an empty rate is replaced by "0", so an empty rate leaves the
		// price blank.
		holder.tvPrice.setText(cart.getRate());

        float totalAmount = 0;
		if(Utils.isEmpty(cart.getRate())){
            cart.setRate("0");
        }
        try {
            totalAmount = Float.valueOf(cart.getRate());
        } finally {
            holder.tvTotal.setText(totalAmount + "");
        }

		// The final total is quantity times rate, taken from the field text, which replaces the
		// plain rate written just above.
		holder.tvTotal.setText("" + updateAmount(holder.qtyEditText.getText().toString(), cart.getRate()));
		if(isFromProductSearch) {
			holder.tvCompanyName.setVisibility(View.VISIBLE);
			holder.tvCompanyName.setText("Distributor: " + cart.getDistributorName());
		} else {
			holder.tvCompanyName.setVisibility(View.GONE);
		}

		return listItem;
	}

    /**
     * Holds one row's views plus the cart the row was inflated for.
     */
    public class PlaceHolder {

        CartDao cart;
        TextView tvHeader;
        EditText qtyEditText;
        TextView productName;
        TextView tvPrice;
        TextView tvTotal;
        TextView tvCompanyName;
        ImageView delete;
        ImageButton ibtnMinus;
        ImageButton ibtnPlus;

    }

    /**
     * Deletes by cart type and id. A failure is only printed, so the caller still removes the row
     * from the list.
     */
    public void deleteFromCart(CartDao cartItem) {
        try {
            new CartOrm(context).deleteByTypeAndId(cartItem.getCartType(),cartItem.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The quantity defaults to 1 and the rate to 0, and a parse failure returns 0. For "3" and
     * "12.5" the result is 3 × 12.5 = 37.5, rounded to two places.
     */
    private float updateAmount(String strQty, String strRate) {

        float grand_total = 0;
        int qty = 1;
        float rate = 0;
        try {
            if (!Utils.isEmpty(strQty)) {
                qty = Integer.valueOf(strQty);
            }
            if (!Utils.isEmpty(strQty)) {
                rate = Float.valueOf(strRate);
            }
        } catch (Exception ex) {
            return grand_total;
        }
        grand_total = qty * rate;
        grand_total = round(grand_total, 2);
        return grand_total;
    }

	/**
	 * Stamps the current user id on the cart before the create-or-update. A failure is only
	 * printed.
	 */
	private void updateCart(CartDao cartDao) {
		try {
			cartDao.setUserId(preferences.getUserId());
			new CartOrm(context).createOrupdate(cartDao);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds half up to decimalPlace digits. The float is widened to double first, so a value that
	 * a float cannot hold exactly is rounded from its nearest binary value.
	 */
	private float round(float d, int decimalPlace) {
		BigDecimal bd = BigDecimal.valueOf(d);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
}
