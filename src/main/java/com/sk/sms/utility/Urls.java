/*
 * Builds request addresses and JSON request bodies for the order web service. Each URL getter
 * starts from GET_BASE_URL, appends one endpoint name from the private constants as a path
 * segment, and adds query parameters through Uri.Builder, which percent-encodes each key and
 * value. The public full-address constants are separate literals and are not built from the base.
 * The params methods fill an org.json JSONObject and return its text. They catch any exception, so
 * a failure yields whatever fields were set so far rather than throwing. Nothing here holds state
 * between calls.
 */
package com.sk.sms.utility;

import android.net.Uri;
import android.util.Log;

import com.sk.sms.model.CartDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Urls {
    private static final String TAG = "Urls";
    /**
     * Base for every query-built URL below; appendPath adds the endpoint name after its trailing
     * slash. Changing the host here does not change the full-address constants further down, which
     * repeat it.
     */
    public static final String GET_BASE_URL = "http://webservice.orderdesk.example/Service1.svc/";
    public static final String IMAGE_URL = "http://admin.orderdesk.example";
    /**
     * Endpoint names are appended as path segments, so each must keep the exact spelling and case
     * the server uses.
     */
    private static final String GET_TOKEN = "GetToken";
      private static final String PRODUCT = "GetProducts";
      private static final String PRODUCTWH = "GetWhProducts";
    private static final String PRODUCT_BY_COMPANY = "GetProductsByCompany";
    private static final String DISTRIBUTOR = "GetDistributor";
    private static final String ALL_DISTRIBUTOR = "GetAllDistributor";
    private static final String GET_DISTRIBUTOR_BY_REGION = "GetDistributorByRegion";
    private static final String SUBSTITUTE_PRODUCT_SEARCH = "GetSubstituteProducts";
    private static final String GET_DISTRIBUTOR_PRODUCT_LIST = "getdistprodlist";
    private static final String DRUG_SEARCH = "GetSearchedDrug";

    /**
     * Complete addresses used as they stand, not built from GET_BASE_URL. MANUAL_SYNC_PRODUCT_URL
     * ends in an empty search_string= and LOGIN_URL in a bare '?', so text concatenated onto them
     * is not encoded by this class.
     */
    public static final String MANUAL_SYNC_PRODUCT_URL = "http://webservice.orderdesk.example/Service1.svc/GetProducts?search_string=";
    public static final String LOGIN_URL = "http://webservice.orderdesk.example/Service1.svc/CheckLogin?";
    public static final String REGISTRATION_URL = "http://webservice.orderdesk.example/Service1.svc/SaveRegistration";
    public static final String REGION_LIST_URL = "http://webservice.orderdesk.example/Service1.svc/GetRoleArea";
    public static final String PLACE_ORDER = "http://webservice.orderdesk.example/Service1.svc/PlaceOrder";
    public static final String PLACE_WH_ORDER = "http://webservice.orderdesk.example/Service1.svc/WhPlaceOrder";
    public static final String REPORT_ERROR_URL = "http://webservice.orderdesk.example/Service1.svc/SaveReportError";
    public static final String FORGOT_PASSWORD_URL = "http://webservice.orderdesk.example/Service1.svc/ForgotPassword";
    public static final String REPLICATE_PLACEORDER_URL = "http://webservice.orderdesk.example/Service1.svc/PlaceOrder";
    private static final String DISTRIBUTOR_PROMOTED = "GetPromotionalDistributorsbyProduct";
    private static final String DISTRIBUTOR_BY_PRODUCT = "GetDistributorsbyProduct";
    private static final String GET_ADVERTISEMENT = "GetAdvertisement";
    private static final String COMPANY_SEARCH = "GetSearchedCompany";

    /**
     * Example: location "12" and search "para cet" give GET_BASE_URL followed by
     * GetDistributor?location=12&search_string=para%20cet, with the space encoded by Uri.Builder.
     */
    public static String getDistributorUrl(String locationCode, String searchString) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(DISTRIBUTOR)
                .appendQueryParameter("location", locationCode)
                .appendQueryParameter("search_string", searchString).build();
        return builtUri.toString();
    }

    public static String getDistributorProductList(String searchString) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(GET_DISTRIBUTOR_PRODUCT_LIST)
                .appendQueryParameter("search_string", searchString).build();
        return builtUri.toString();
    }

    /**
     * Same endpoint as the one-argument overload, with an extra areaid parameter after
     * search_string.
     */
    public static String getDistributorProductList(String searchString, String areaid) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(GET_DISTRIBUTOR_PRODUCT_LIST)
                .appendQueryParameter("search_string", searchString)
                .appendQueryParameter("areaid", areaid).build();
        return builtUri.toString();
    }

    public static String getAllDistributorUrl(String locationCode, String searchString) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(ALL_DISTRIBUTOR)
                .appendQueryParameter("location", locationCode)
                .appendQueryParameter("search_string", searchString).build();
        return builtUri.toString();
    }

    public static String getDistributorByRegionUrl(String cityId) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(GET_DISTRIBUTOR_BY_REGION)
                .appendQueryParameter("cityId", cityId).build();
        return builtUri.toString();
    }

    /**
     * expdate is filled from Utils.getCurrentDate() at call time, so the URL for the same area
     * changes when the date does; its format is whatever that helper returns.
     */
    public static String getAdvertisementUrl(String areaId) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(GET_ADVERTISEMENT)
                .appendQueryParameter("Area_Id", areaId)
                .appendQueryParameter("expdate", Utils.getCurrentDate()).build();
        return builtUri.toString();
    }

    /**
     * The cityCode argument travels under the key areaId. Key spelling differs between endpoints
     * in this class (areaId, areaid, Area_Id) and is sent exactly as written.
     */
    public static String getDistributorByProduct(String productId, String cityCode) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(DISTRIBUTOR_BY_PRODUCT)
                .appendQueryParameter("productId", productId)
                .appendQueryParameter("areaId", cityCode).build();
        return builtUri.toString();

    }

    /**
     * comp is sent as an empty value here, unlike getProductsByCompany, which fills it with the
     * joined company codes.
     */
    public static String getProductsUrl(String locationCode, String searchString, String dist_code) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(PRODUCT)
                .appendQueryParameter("location", "")
                .appendQueryParameter("search_string", searchString)
                .appendQueryParameter("distributor_code", dist_code)
                .appendQueryParameter("comp", "").build();
        return builtUri.toString();
    }

    /**
     * This two-argument overload targets the PRODUCTWH endpoint instead of PRODUCT and sends only
     * search_string and distributor_code.
     */
    public static String getProductsUrl(String searchString, String dist_code) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(PRODUCTWH)
                .appendQueryParameter("search_string", searchString)
                .appendQueryParameter("distributor_code", dist_code).build();
        return builtUri.toString();
    }

    public static String getSubstituteProductsUrl(String productId) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(SUBSTITUTE_PRODUCT_SEARCH)
                .appendQueryParameter("productId", productId).build();
        return builtUri.toString();

    }

    /**
     * The date is passed through unchanged, giving GET_BASE_URL followed by GetToken?update_date=
     * and the encoded date.
     */
    public static String getTokenUrl(String date) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(GET_TOKEN)
                .appendQueryParameter("update_date", date).build();

        return builtUri.toString();
    }

    public static String getProductsByCompany(String locationCode, String searchString, String dist_code, ArrayList<String> comp_codes) {
        // company codes are sent as one '|'-separated value
        String comp = "";
        // The first code seeds the string so that the loop from index 1 can prefix each later code
        // with '|'. Example: [A1, B2, C3] gives A1|B2|C3, a single code gives A1 alone, and an
        // empty list leaves comp empty. A null list throws.
        if (comp_codes.size() > 0) {
            comp = comp_codes.get(0);
        }
        for (int i = 1; i < comp_codes.size(); i++) {
            comp += "|" + comp_codes.get(i);
        }
        // Uri.Builder percent-encodes the '|' separators in the final string.
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(PRODUCT)
                .appendQueryParameter("location", locationCode)
                .appendQueryParameter("search_string", searchString)
                .appendQueryParameter("distributor_code", dist_code)
                .appendQueryParameter("comp", comp).build();
        return builtUri.toString();
    }

    /**
     * The body holds username, password and currdate, the last taken from Utils.getCurrentDate()
     * at call time. With String values put does not throw, and org.json drops a key whose value is
     * null, so a null argument leaves that field out of the body.
     */
    public static String getLoginParams(String userName, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("username", userName);
            object.put("password", password);
            object.put("currdate", Utils.getCurrentDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * Some fields are renamed for the server: firmName goes out as compname, drugLic as drugLicNo,
     * imei as IMEI and partyCode as pcode. roleId is lower-cased to roleid, and the rest keep
     * their argument names.
     */
    public static String getRegistrationParams(String name, String firmName, String address, String contact,
                                               String email, String roleId, String drugLic, String imei, String areaId, String partyCode) {
        JSONObject registrationParams = new JSONObject();
        try {
            registrationParams.put("name", name);
            registrationParams.put("compname", firmName);
            registrationParams.put("address", address);
            registrationParams.put("contact", contact);
            registrationParams.put("email", email);
            registrationParams.put("roleid", roleId);
            registrationParams.put("drugLicNo", drugLic);
            registrationParams.put("IMEI", imei);
            registrationParams.put("areaId", areaId);
            registrationParams.put("pcode", partyCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return registrationParams.toString();
    }

    /**
     * Same query as getDistributorByProduct, but sent to the DISTRIBUTOR_PROMOTED endpoint.
     */
    public static String getDistributorPromotionalList(String productId, String cityCode) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(DISTRIBUTOR_PROMOTED)
                .appendQueryParameter("productId", productId)
                .appendQueryParameter("areaId", cityCode).build();
        return builtUri.toString();
    }

    public static String getDrugSearchUrl(String locationCode, String searchString) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(DRUG_SEARCH)
                .appendQueryParameter("areaid", locationCode)
                .appendQueryParameter("search_string", searchString).build();
        return builtUri.toString();
    }

    /**
     * This endpoint takes the capitalised keys Area_Id and Search_String, unlike
     * getDrugSearchUrl's areaid and search_string.
     */
    public static String getCompanySearchUrl(String locationCode, String searchString) {
        Uri builtUri = Uri.parse(GET_BASE_URL).buildUpon()
                .appendPath(COMPANY_SEARCH)
                .appendQueryParameter("Area_Id", locationCode)
                .appendQueryParameter("Search_String", searchString).build();
        return builtUri.toString();
    }

    /**
     * The email argument is sent under the key username.
     */
    public static String getForgotPasswordParams(String email) {
        JSONObject forgotPasswordParams = new JSONObject();
        try {
            forgotPasswordParams.put("username", email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forgotPasswordParams.toString();
    }

    /**
     * The body has two keys, report_desc and usrid; the same null rule as in getLoginParams drops
     * either one if its argument is null.
     */
    public static String getReportErrorParams(String userId, String desc) {
        JSONObject reportErrorParams = new JSONObject();
        try {
            reportErrorParams.put("report_desc", desc);
            reportErrorParams.put("usrid", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportErrorParams.toString();
    }


    /**
     * Builds {"orders":[...]} with one element per cart entry, in list order. The order-level
     * values userId, orderDate and grandTotal are copied into every element, so two cart entries
     * produce two elements with the same GrandTotal. An empty list yields {"orders":[]}. If
     * anything throws inside the loop, including a null list, orders is never attached and the
     * result is {}.
     */
    public static String replicatePlaceOrderParams(ArrayList<CartDao> cartList, String userId, String grandTotal, String orderDate) {
        JSONObject headObject = new JSONObject();
        try {
            JSONArray ordersArray = new JSONArray();
            for (int i = 0; i < cartList.size(); i++) {
                CartDao cart = cartList.get(i);
                JSONObject childObj = new JSONObject();
                childObj.put("WholesalerId", cart.getDistributorId());
                childObj.put("RetailerId", userId);
                childObj.put("OrderDate", orderDate);
                childObj.put("GrandTotal", grandTotal);
                childObj.put("ProductId", cart.getProd_no());
                childObj.put("quantity", cart.getQuantity());
                childObj.put("total", cart.getTotal());
                childObj.put("Productcode", cart.getProd_code());
                ordersArray.put(childObj);
            }
            headObject.put("orders", ordersArray);
            Log.e("Replicate", "Req params getorderno:: " + headObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headObject.toString();
    }

    /**
     * Same shape and failure behaviour as replicatePlaceOrderParams, except that ProductId is
     * always 0, leaving Productcode as the only product field.
     */
    public static String replicateWHPlaceOrderParams(ArrayList<CartDao> cartList, String userId, String grandTotal, String orderDate) {
        JSONObject headObject = new JSONObject();

        try {
            JSONArray ordersArray = new JSONArray();
            for (int i = 0; i < cartList.size(); i++) {
                CartDao cart = cartList.get(i);
                JSONObject childObj = new JSONObject();
                childObj.put("WholesalerId", cart.getDistributorId());
                childObj.put("RetailerId", userId);
                childObj.put("OrderDate", orderDate);
                childObj.put("GrandTotal", grandTotal);
                childObj.put("ProductId", 0);
                childObj.put("quantity", cart.getQuantity());
                childObj.put("total", cart.getTotal());

                childObj.put("Productcode", cart.getProd_code());
                ordersArray.put(childObj);
            }
            headObject.put("orders", ordersArray);
            Log.e("Order", "Req params getorderno:: " + headObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headObject.toString();
    }

}
