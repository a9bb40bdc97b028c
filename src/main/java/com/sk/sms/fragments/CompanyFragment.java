/*
 * Lets the user find a distributor by typing part of its name, tick companies that distributor
 * serves, and open ViewCartActivity with that choice. Each edit of the name field clears the
 * company choice and starts a search: online through GetDataTransfer with the saved region's city
 * code when the network is up, otherwise through DistributorSearch. Results fill arrDistributor,
 * which the list adapter shows, and online results are also handed to a background task that
 * writes them to the local distributor table. Picking a row in onClick sets selectedDistributor,
 * loads its companies into arrCompany and writes its name into the field with the watcher muted
 * for that one change. The company button then opens a multi-choice dialog whose ticks live in
 * arrSelectedCompany.
 */
package com.sk.sms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.activities.ViewCartActivity;
import com.sk.sms.adapter.DistributorListAdapter;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.DistributorSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CompanyFragment extends Fragment implements
		OnItemClickListener, OnClickListener {
	RegionDao selectedRegion = new RegionDao();
	/**
	 * Static, so it holds the field of whichever instance ran init last; the offline search
	 * callback reads it to check that the query is still non-empty.
	 */
	public static EditText atvDistributorName;
	TextView tvNoResultFound;
	Button btnSubmit;
	ProgressBar pbDistributorName;
	/**
	 * When false, the next onTextChanged skips the search and only sets this back to true. onClick
	 * clears it just before filling in the chosen distributor's name, so that setText neither
	 * starts a search nor wipes the company choice.
	 */
	static boolean addDistributorTextWatcher = true;
	ListView lvDistributorResult;
	ArrayList<DistributorDao> arrDistributor;
	DistributorListAdapter distributorAdapter;
	SmsPreferences preferences;

	public static boolean flagProcessOrder = true;

	GetDataTransfer distributorNameDataTransfer;
	DistributorSearch offlineDistributorSearch;
	/**
	 * Latest table-write task; a new online result cancels it if it has not finished before
	 * starting another.
	 */
	CreateOrUpdateDistributorTable createOrUpdateDistributorAsync;

	/**
	 * Null until a row is picked, and set back to null on every edit of the name field.
	 */
	DistributorDao selectedDistributor;
	View CompanyFragmentView;
	private Activity context;

	/**
	 * Companies of selectedDistributor, in the same order as the dialog rows.
	 */
	ArrayList<CompanyDao> arrCompany;
	/**
	 * Companies ticked in the dialog; always a subset of arrCompany after a pick, cleared on any
	 * edit of the name field.
	 */
	ArrayList<CompanyDao> arrSelectedCompany;
	Button btnCompanyShowDialog;
	RelativeLayout rlProductName;

	/**
	 * Dialog labels built by getCompanyNames, index for index with arrCompany, so a dialog index
	 * maps straight to arrCompany.get(which).
	 */
	String[] arrCompanyNames;

	public static CompanyFragment newInstance(String text) {
		CompanyFragment f = new CompanyFragment();

		Bundle b = new Bundle();
		b.putString("msg", text);

		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the fragment manager adds the returned view to the
		// container.
		CompanyFragmentView = inflater.inflate(R.layout.fragment_distributer,
				container, false);

		// init looks up child views in CompanyFragmentView, so it must run after the inflate.
		init();

		return CompanyFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so until here selectedRegion is the empty RegionDao from the
		// field initializer. Each online search reads the region again, so a region saved later is
		// still used.
		preferences = new SmsPreferences(getActivity());
		if (preferences != null) {
			selectedRegion = preferences.getSelectedRegion();
		} else {
			selectedRegion = new RegionDao();
		}
		super.onActivityCreated(savedInstanceState);

	}

	private void init() {
		// Kept so the error callbacks can post their view updates to the UI thread.
		context = getActivity();
		arrDistributor = new ArrayList<DistributorDao>();
		pbDistributorName = (ProgressBar) CompanyFragmentView
				.findViewById(R.id.pbDistributorName);
		atvDistributorName = (EditText) CompanyFragmentView
				.findViewById(R.id.atvDistributorName);
		addOnTextChangeListener(atvDistributorName);

		lvDistributorResult = (ListView) CompanyFragmentView
				.findViewById(R.id.lvDistributorResult);
		lvDistributorResult.setOnItemClickListener(this);
		arrCompany = new ArrayList<CompanyDao>();
		arrSelectedCompany = new ArrayList<CompanyDao>();
		btnCompanyShowDialog = (Button) CompanyFragmentView
				.findViewById(R.id.btnCompanyShowDialog);
		// Company mode: the company picker is shown and the product row is hidden.
		btnCompanyShowDialog.setVisibility(View.VISIBLE);
		btnCompanyShowDialog.setOnClickListener(this);

		rlProductName = (RelativeLayout) CompanyFragmentView
				.findViewById(R.id.rlProductName);
		rlProductName.setVisibility(View.GONE);

		tvNoResultFound = (TextView) CompanyFragmentView
				.findViewById(R.id.tvNoResultFound);

		btnSubmit = (Button) CompanyFragmentView
				.findViewById(R.id.Distributer_fragment_submit_button);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setText("PROCEED ORDER");
		
		// The adapter receives this fragment; onClick below has a case for distributor_list_item
		// views whose tag holds a DistributorDao.
		distributorAdapter = new DistributorListAdapter(getActivity(),
				arrDistributor, this);
		lvDistributorResult.setAdapter(distributorAdapter);
	}

	private void addOnTextChangeListener(final EditText textView) {
		textView.addTextChangedListener(new TextWatcher() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				switch (textView.getId()) {
				case R.id.atvDistributorName:
					if (addDistributorTextWatcher) {
						// Any edit drops the companies of the previously picked distributor and
						// those ticked for it. The picker then shows "Select Company" until a new
						// distributor is chosen.
						arrCompany.clear();
						arrSelectedCompany.clear();
						btnCompanyShowDialog.setText("Select Company");
						arrCompanyNames = new String[arrCompany.size()];
						arrCompany.clear();
						// Non-empty text starts a search; s + "" turns the CharSequence into the
						// String the search methods take.
						if (s.length() > 0) {
							tvNoResultFound.setVisibility(View.GONE);
							selectedDistributor = null;
							// With a network the server is queried; otherwise DistributorSearch
							// runs without it.
							if (Utils
									.isNetworkAvailable(getActivity())) {
								getDistributorDataOnline(s + "");
							} else {
								getDistributorDataOffline(s + "");
							}
						} else {
							// Empty field: the pending online request is cancelled so its reply
							// does not refill the list, and the list is emptied and hidden.
							if (distributorNameDataTransfer != null) {
								distributorNameDataTransfer.cancel();
							}
							pbDistributorName.setVisibility(View.GONE);
							tvNoResultFound.setVisibility(View.GONE);
							lvDistributorResult.setVisibility(View.GONE);
							arrDistributor.clear();
							distributorAdapter.notifyDataSetChanged();

							selectedDistributor = null;
						}
					} else {
						// Skip exactly one change, the one caused by setText in onClick.
						addDistributorTextWatcher = true;
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * Rebuilds the label array at the current length of arrCompany; e.g. three companies give
	 * three names in the same order.
	 */
	private void getCompanyNames() {

		arrCompanyNames = new String[arrCompany.size()];
		for (int i = 0; i < arrCompany.size(); i++) {
			arrCompanyNames[i] = arrCompany.get(i).getCompanyName();
		}
	}

	/**
	 * Needs selectedDistributor to be set; onClick calls this only after reading one from a row
	 * tag.
	 */
	private void getCompanies() {
		arrCompany = new ArrayList<CompanyDao>();
		arrCompany = selectedDistributor.getCompanyDetails();
	}

	private void showSelectCompanyDialog() {

		// Ticks start from arrSelectedCompany, so reopening the dialog shows the earlier choice;
		// contains relies on CompanyDao equality.
		final boolean[] checkedCompany = new boolean[arrCompany.size()];
		int count = arrCompany.size();
		// Labels must exist before setMultiChoiceItems below reads arrCompanyNames.
		getCompanyNames();
		for (int i = 0; i < count; i++) {
			checkedCompany[i] = arrSelectedCompany.contains(arrCompany.get(i));
		}
		DialogInterface.OnMultiChoiceClickListener companyDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				// Ticking appends the company and relabels the button by count, e.g. a third tick
				// gives "3 Companies Selected".
				if (isChecked) {
					arrSelectedCompany.add(arrCompany.get(which));

					if (arrSelectedCompany.size() == 0) {
						btnCompanyShowDialog.setText("Select Company");
					} else if (arrSelectedCompany.size() == 1) {
						btnCompanyShowDialog.setText("1 Company Selected");
					} else if (arrSelectedCompany.size() > 1) {
						btnCompanyShowDialog.setText(arrSelectedCompany.size()
								+ " Companies Selected");
					}
				} else {

					// Unticking removes the first equal company and relabels the button the same
					// way, back to "Select Company" at zero.
					arrSelectedCompany.remove(arrCompany.get(which));

					if (arrSelectedCompany.size() == 0) {
						btnCompanyShowDialog.setText("Select Company");
					} else if (arrSelectedCompany.size() == 1) {
						btnCompanyShowDialog.setText("1 Company Selected");
					} else if (arrSelectedCompany.size() > 1) {
						btnCompanyShowDialog.setText(arrSelectedCompany.size()
								+ " Companies Selected");
					}
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Company");
		builder.setMultiChoiceItems(arrCompanyNames, checkedCompany,
				companyDialogListener);
		builder.setPositiveButton("PROCEED",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// PROCEED opens the cart only with at least one company ticked, and marks
						// the source as company search rather than distributor search.
						if (arrSelectedCompany.size() > 0) {

							Intent intent = new Intent(getActivity(),
									ViewCartActivity.class);
							intent.putExtra("IS_FROM_COMPANY_SEARCH", true);
							intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
							intent.putExtra("SELECTED_COMPANIES",
									arrSelectedCompany);
							intent.putExtra("SELECTED_DISTRIBUTOR",
									selectedDistributor);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(),
									"Please select the Company.",
									Toast.LENGTH_LONG).show();
						}

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Each keystroke cancels the request started by the previous one before starting its own.
	 */
	private void getDistributorDataOnline(String searchString) {
		if (distributorNameDataTransfer != null) {
			distributorNameDataTransfer.cancel();
		}
		if (preferences != null) {
			selectedRegion = preferences.getSelectedRegion();
		} else {
			selectedRegion = new RegionDao();
		}

		// The URL combines the saved region's city code with the typed text.
		distributorNameDataTransfer = new GetDataTransfer(
				Urls.getDistributorUrl(selectedRegion.getCityCode(),
						searchString), new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {
						pbDistributorName.setVisibility(View.GONE);
						tvNoResultFound.setVisibility(View.GONE);
						if (result != null) {
							JSONObject obj = result
									.optJSONObject("GetDistributorResult");
							// The success flag is a string, compared with "true" ignoring case. A
							// reply without this object counts as unsuccessful.
							if (obj != null && obj.optString("bln_Success").equalsIgnoreCase(
									"true")) {
								// The list is replaced only on a successful reply. On a failed one
								// the earlier results stay; e.g. four earlier hits followed by a
								// reply with bln_Success "false" still show four rows.
								JSONArray distributorArray = obj
										.optJSONArray("distributors");
								arrDistributor.clear();
								for (int i = 0; i < distributorArray.length(); i++) {
									DistributorDao distributor = new DistributorDao();

									JSONObject objDistributor = distributorArray
											.optJSONObject(i);
									if (objDistributor.optString("FirmName") != null) {
										distributor.setFirmName(objDistributor
												.optString("FirmName"));
									} else {
										distributor.setFirmName(objDistributor
												.optString("Name"));
									}
									distributor.setDistributorId(objDistributor
											.optString("Id"));
									distributor
											.setDistributorName(objDistributor
													.optString("Name"));
									distributor
											.setDistributorAddress(objDistributor
													.optString("Address"));
									// The area id is the city code the search was made with, not a
									// value from the reply.
									distributor
											.setAreaId(selectedRegion
													.getCityCode());

									/**
									 * Parse the product details from
									 * distributor.
									 */

									JSONArray productArray = objDistributor
											.optJSONArray("products");
									// Products are set only when the reply has a non-empty
									// products array; otherwise the DistributorDao keeps its own
									// default.
									if (productArray != null
											&& productArray.length() > 0) {
										ArrayList<ProductDao> productList = new ArrayList<ProductDao>();

										for (int j = 0; j < productArray
												.length(); j++) {
											ProductDao product = new ProductDao();
											JSONObject objProduct = productArray
													.optJSONObject(j);

											product.setProductId(objProduct
													.optString("Id"));
											product.setProductName(objProduct
													.optString("Name"));
											product.setProductRate(objProduct
													.optString("Rate"));
											if (objProduct.optString("ProdCode") != null) {
												product.setProd_code(objProduct
														.optString("ProdCode"));
											}
											productList.add(product);
										}
										distributor
												.setProductDetails(productList);
									}

									/**
									 * Parse the company details from
									 * distributor.
									 */
									JSONArray companyArray = objDistributor
											.optJSONArray("companies");
									// Same rule for companies: with no companies array, onClick
									// later reports that no company is assigned.
									if (companyArray != null
											&& companyArray.length() > 0) {
										ArrayList<CompanyDao> companyList = new ArrayList<CompanyDao>();

										for (int j = 0; j < companyArray
												.length(); j++) {
											CompanyDao company = new CompanyDao();
											JSONObject objCompany = companyArray
													.optJSONObject(j);

											company.setCompanyCode(objCompany
													.optString("CompCode"));
											// Id is read as an int and turned into text; a missing
											// or non-numeric Id becomes "0".
											company.setCompanyId(objCompany
													.optInt("Id") + "");
											company.setCompanyName(objCompany
													.optString("Name"));

											companyList.add(company);
										}
										distributor
												.setCompanyDetails(companyList);
									}

									arrDistributor.add(distributor);
								}
								// An unfinished write is cancelled before a new task copies the
								// fresh list and writes it.
								if (createOrUpdateDistributorAsync != null
										&& !createOrUpdateDistributorAsync
												.isCancelled()) {
									createOrUpdateDistributorAsync.cancel(true);
								}
								createOrUpdateDistributorAsync = new CreateOrUpdateDistributorTable();
								createOrUpdateDistributorAsync.execute();
							}
						}
						// Decides what shows even when the reply was null or unsuccessful, using
						// whatever arrDistributor holds.
						if (arrDistributor.size() > 0) {
							tvNoResultFound.setVisibility(View.GONE);
							lvDistributorResult.setVisibility(View.VISIBLE);
							distributorAdapter.notifyDataSetChanged();
						} else {
							tvNoResultFound.setVisibility(View.VISIBLE);
							lvDistributorResult.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(final ErrorDao error) {

						// Only the error path moves to the UI thread before touching views. It goes
						// through the activity kept in context, which is still there after the
						// fragment is detached.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pbDistributorName.setVisibility(View.GONE);
								lvDistributorResult.setVisibility(View.GONE);
								tvNoResultFound.setVisibility(View.VISIBLE);
								Toast.makeText(context,
										"Error: " + error.getException(), 5000)
										.show();
							}
						});
					}

					@Override
					public void onCancel() {
						// A cancelled request ends with the progress bar hidden and the no-result
						// text shown.
						pbDistributorName.setVisibility(View.GONE);
						tvNoResultFound.setVisibility(View.VISIBLE);
					}
				});

		// The progress bar is shown after execute; the callbacks above hide it again.
		distributorNameDataTransfer.execute();

		pbDistributorName.setVisibility(View.VISIBLE);
		tvNoResultFound.setVisibility(View.GONE);
	}

	private void getDistributorDataOffline(String searchString) {
		// Only the latest offline search is kept; the previous one is cancelled first.
		if (offlineDistributorSearch != null) {
			offlineDistributorSearch.cancel();
		}
		offlineDistributorSearch = new DistributorSearch(getActivity(),
				searchString, new OfflineDataTransferProgress() {

					@Override
					public void onSuccess(ArrayList<?> result) {
						pbDistributorName.setVisibility(View.GONE);

						arrDistributor.clear();

						// The result is dropped if the field was emptied while the search ran,
						// e.g. the user cleared the text before it finished.
						if (atvDistributorName.getText().toString().trim()
								.length() > 0) {
							// The result list is taken to hold DistributorDao items; the cast is
							// unchecked.
							arrDistributor
									.addAll((Collection<? extends DistributorDao>) result);

							if (arrDistributor.size() > 0) {
								lvDistributorResult.setVisibility(View.VISIBLE);
								tvNoResultFound.setVisibility(View.GONE);
							} else {
								lvDistributorResult.setVisibility(View.GONE);
								tvNoResultFound.setVisibility(View.VISIBLE);
							}

						} else {

							lvDistributorResult.setVisibility(View.GONE);
							tvNoResultFound.setVisibility(View.VISIBLE);
						}
						distributorAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(ErrorDao error) {
						// Unlike the online path, an offline error shows no toast, only the
						// no-result text.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pbDistributorName.setVisibility(View.GONE);
								tvNoResultFound.setVisibility(View.VISIBLE);
								lvDistributorResult.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onCancel() {
						pbDistributorName.setVisibility(View.GONE);
						tvNoResultFound.setVisibility(View.VISIBLE);
						lvDistributorResult.setVisibility(View.GONE);
					}
				}, false);

		pbDistributorName.setVisibility(View.VISIBLE);
		tvNoResultFound.setVisibility(View.GONE);
		offlineDistributorSearch.execute();
	}

	/**
	 * Row picks are handled in onClick through the distributor_list_item case, not here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Distributer_fragment_submit_button:
			// The submit button is blocked only while PlaceOrderService runs; unlike the dialog's
			// PROCEED it does not check that a company is ticked.
			if (!Utils.isServiceRunning(getActivity(),
					PlaceOrderService.class)) {

				Intent intent = new Intent(getActivity(),
						ViewCartActivity.class);
				intent.putExtra("IS_FROM_COMPANY_SEARCH", true);
				intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
				intent.putExtra("SELECTED_COMPANIES", arrSelectedCompany);
				intent.putExtra("SELECTED_DISTRIBUTOR", selectedDistributor);
				startActivity(intent);

			} else {
				Toast.makeText(getActivity(),
						"Please wait.\nYour order is being placed.",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnCompanyShowDialog:
			
			/**
			 * Hide the soft keyboard before showing the dialog.
			 */
			View  view = getActivity().getCurrentFocus();
			if (view != null)
			{  
			    InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			// The dialog opens only once companies are loaded; otherwise the toast tells apart no
			// distributor picked from a distributor with no companies.
			if (arrCompany.size() > 0) {
				showSelectCompanyDialog();
			} else {
				if (selectedDistributor == null) {

					Toast.makeText(getActivity(),
							"Please select appropriate Distributor.",
							Toast.LENGTH_LONG).show();
				} else {

					Toast.makeText(getActivity(),
							"Unable to get Company details.", Toast.LENGTH_LONG)
							.show();
				}
			}

			break;
		case R.id.distributor_list_item:
			if (v.getTag() != null) {

				selectedDistributor = (DistributorDao) v.getTag();
				// A distributor whose id matches the logged-in user's id, ignoring case, cannot be
				// picked.
				if (selectedDistributor.getDistributorId()
						.equalsIgnoreCase(preferences.getUserId())) {

					Toast.makeText(getActivity(),
							"Please select different distributor.",
							Toast.LENGTH_LONG).show();

				} else {
					getCompanies();
					if (arrCompany.size() > 0) {
						// Must be set before setText, which fires onTextChanged at once; without
						// it the pick would be cleared and a new search started.
						addDistributorTextWatcher = false;
						// The field shows the firm name in upper case, or the distributor name
						// when the firm name is empty.
						if (Utils.isEmpty(selectedDistributor.getFirmName())) {
							atvDistributorName.setText(selectedDistributor
									.getDistributorName().toUpperCase());
						} else {
							atvDistributorName.setText(selectedDistributor
									.getFirmName().toUpperCase());
						}

						// The result list is emptied and hidden once a distributor is chosen.
						arrDistributor.clear();
						distributorAdapter.notifyDataSetChanged();
						lvDistributorResult.setVisibility(View.GONE);

					} else {

						Toast.makeText(getActivity(),
								"No Company assigned to selected Distributor.",
								Toast.LENGTH_LONG).show();

					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Writes arrDistributor, as it is when the task is created, to the local table through
	 * DistributorOrm on a background thread. Exceptions are printed and otherwise ignored.
	 */
	class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {
		/**
		 * Copy taken when the task is constructed, so later changes to arrDistributor do not
		 * change what is written.
		 */
		ArrayList<DistributorDao> distributors = new ArrayList<DistributorDao>(arrDistributor);

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new DistributorOrm(getActivity())
						.createOrupdate(distributors);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}
	}

}
