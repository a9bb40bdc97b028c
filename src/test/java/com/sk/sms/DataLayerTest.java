/*
 * Exercises the storage layer directly on a fresh database for each test. It covers each table in
 * DatabaseConfigUtil.classes, the cart and order-serial queries, the offline search tasks, the
 * preferences round trip, and Utils' amount and emptiness rules. The search tasks report through a
 * listener that stores their list in found. collect() clears found first, so AppDriver.waitFor can
 * tell when the next answer has arrived.
 */
package com.sk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;
import com.sk.sms.database.DataHelper;
import com.sk.sms.database.DatabaseConfigUtil;
import com.sk.sms.datatransfer.offline.CompanySearch;
import com.sk.sms.datatransfer.offline.DistributorSearch;
import com.sk.sms.datatransfer.offline.DrugSearch;
import com.sk.sms.datatransfer.offline.ProductSearch;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.LoginDetails;
import com.sk.sms.model.OrderDao;
import com.sk.sms.model.OrderSerialDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.CompanyOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.DrugOrm;
import com.sk.sms.orm.OrderSerialOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * One application context, shared by every ORM and the preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Dropping the cached helper gives each test an empty database.
        AppDriver.freshDatabase();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dataHelperOpensAllTenTablesFromTheGeneratedConfig() throws Exception {
        InputStream config = context.getResources().openRawResource(R.raw.ormlite_config);
        // The \A delimiter makes the scanner return the whole stream as one token.
        String text = new Scanner(config).useDelimiter("\\A").next();
        DataHelper helper = new DataHelper(context);
        for (Class<?> table : DatabaseConfigUtil.classes) {
            // The trailing newline stops a class name from matching as the prefix of a longer one.
            assertTrue(table.getName(), text.contains("dataClass=" + table.getName() + "\n"));
            BaseDaoImpl<Object, Object> dao = (BaseDaoImpl<Object, Object>) helper.getDao(table);
            Object row = table.newInstance();
            FieldType id = dao.getTableInfo().getIdField();
            // Tables whose id is not generated get the key "K1" assigned so the insert has a key;
            // generated ids are filled in by the insert.
            if (!id.isGeneratedId()) {
                id.assignField(row, "K1", false, null);
            }
            dao.create(row);
            // Exactly one row per table shows that the table started empty and the insert worked.
            assertEquals(table.getName(), 1, dao.queryForAll().size());
        }
        // The count is fixed, so adding a table to classes needs this number changed.
        assertEquals(10, DatabaseConfigUtil.classes.length);
    }

    /**
     * The order number is "N-" plus the serial, so the later deleteByType on "N-s2" targets the s2
     * cart.
     */
    private CartDao cart(String type, String user, String status, String serial) {
        CartDao cart = new CartDao();
        cart.setCartType(type);
        cart.setUserId(user);
        cart.setOrderStatus(status);
        cart.setSerialNumber(serial);
        cart.setOrderNumber("N-" + serial);
        return cart;
    }

    @Test
    public void cartQueriesAndDeletes() throws Exception {
        CartOrm orm = new CartOrm(context);
        String distributor = CartDao.CartType.DISTRIBUTOR.toString();
        String offline = OrderDao.Field.OFFLINE.toString();
        // Four carts: three distributor carts (u1/s1 with empty status, u1/s2 offline, u2/s3) and
        // one company cart, u1/s1.
        orm.create(new ArrayList<>(Arrays.asList(cart(distributor, "u1", "", "s1"), cart(distributor, "u1", offline, "s2"),
                cart(distributor, "u2", "", "s3"), cart(CartDao.CartType.COMPANY.toString(), "u1", "", "s1"))));

        assertEquals(1, orm.getCartByType(distributor, "u1", "", "s1").size());
        // An empty serial applies no serial filter: empty status for u1 still finds only s1,
        // giving 1.
        assertEquals(1, orm.getCartByType(distributor, "u1", "", "").size());
        // s2 has offline status, so an empty-status query finds nothing for it.
        assertEquals(0, orm.getCartByType(distributor, "u1", "", "s2").size());
        assertEquals(1, orm.getPendingCartDetails("u1", offline, distributor).size());
        // The serial query spans cart types: u1's distributor and company carts under s1 give 2.
        assertEquals(2, orm.getCartBySerialNumber("u1", "", "s1").size());

        orm.deleteByType(distributor, "N-s2");
        assertEquals(0, orm.getPendingCartDetails("u1", offline, distributor).size());
        // Removes both s1 carts, whatever their type, which empties u1's company carts.
        orm.deleteBySerialNumber("s1");
        assertEquals(0, orm.getCartByType(CartDao.CartType.COMPANY.toString(), "u1").size());
        CartDao left = orm.getCartByType(distributor, "u2").iterator().next();
        // An id match with the wrong type deletes nothing, so u2 still has 1 cart.
        orm.deleteByTypeAndId(CartDao.CartType.PRODUCT.toString(), left.getId());
        assertEquals(1, orm.getCartDetails("u2").size());
        orm.deleteByTypeAndId(distributor, left.getId());
        assertEquals(0, orm.getCartDetails("u2").size());
    }

    @Test
    public void orderSerialKeepsOneRowPerSerial() throws Exception {
        OrderSerialOrm orm = new OrderSerialOrm(context);
        // "100" is written twice, but createOrupdate keeps one row per serial, so 2 rows result.
        for (String serial : new String[]{"100", "100", "200"}) {
            OrderSerialDao row = new OrderSerialDao();
            row.setSerialNumber(serial);
            orm.createOrupdate(row);
        }
        List<OrderSerialDao> serials = orm.getAllSerialNumbers();
        assertEquals(2, serials.size());
        orm.deleteBySerialNumber("100");
        assertEquals("200", orm.getAllSerialNumbers().get(0).getSerialNumber());
    }

    private ArrayList<?> found;

    private OfflineDataTransferProgress collect() {
        found = null;
        return new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {
                found = result;
            }

            @Override
            public void onError(ErrorDao error) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Test
    public void offlineSearchesFindWhatWasStored() throws Exception {
        // Region 19 matches the areaId of the distributor and the company; the searches filter by
        // the selected region.
        new SmsPreferences(context).setSelectedCity("19", "Central");
        ProductDao product = new ProductDao();
        product.setProd_no("P1");
        product.setProductName("Paracetamol 500");
        product.setProductForDistributor(false);
        ProductDao whProduct = new ProductDao();
        whProduct.setProd_no("P2");
        whProduct.setProductName("Paracip");
        whProduct.setDistributorId("D1");
        whProduct.setProductForDistributor(true);
        new ProductOrm(context).createOrupdate(new ArrayList<>(Arrays.asList(product, whProduct)));
        DistributorDao distributor = new DistributorDao();
        distributor.setDistributorId("D1");
        distributor.setFirmName("Sun Pharma Agency");
        distributor.setAreaId("19");
        new DistributorOrm(context).createOrupdate(distributor);
        CompanyDao company = new CompanyDao();
        company.setCompanyId("C1");
        company.setCompanyName("Cipla");
        company.setAreaId("19");
        new CompanyOrm(context).createOrupdate(company);
        DrugsDao drug = new DrugsDao();
        drug.setDrugId("G1");
        drug.setDrugName("Paracetamol");
        new DrugOrm(context).createOrupdate(drug);

        // "Para" matches both products, but the plain search returns only the product not tied to
        // a distributor, P1.
        new ProductSearch(context, "Para", collect()).execute();
        AppDriver.waitFor(() -> found != null);
        assertEquals("P1", ((ProductDao) found.get(0)).getProd_no());
        assertEquals(1, found.size());
        // Given the distributor id D1, the search returns that distributor's product P2 instead.
        new ProductSearch(context, "Para", "D1", collect()).execute();
        AppDriver.waitFor(() -> found != null);
        assertEquals("P2", ((ProductDao) found.get(0)).getProd_no());
        new DistributorSearch(context, "Sun", collect(), false).execute();
        AppDriver.waitFor(() -> found != null);
        assertEquals("D1", ((DistributorDao) found.get(0)).getDistributorId());
        // Under region 20 the distributor in area 19 is no longer found; the company search below
        // is empty for the same reason.
        new SmsPreferences(context).setSelectedCity("20", "North");
        new DistributorSearch(context, "Sun", collect(), false).execute();
        AppDriver.waitFor(() -> found != null);
        assertTrue(found.isEmpty());
        new CompanySearch(context, "Cip", collect()).execute();
        AppDriver.waitFor(() -> found != null);
        assertTrue(found.isEmpty());
        new SmsPreferences(context).setSelectedCity("19", "Central");
        new CompanySearch(context, "Cip", collect()).execute();
        AppDriver.waitFor(() -> found != null);
        assertEquals("C1", ((CompanyDao) found.get(0)).getCompanyId());
        // "xyz" matches nothing, yet G1 is still found through the second word, "Parac".
        new DrugSearch(context, "xyz Parac", collect()).execute();
        AppDriver.waitFor(() -> found != null);
        assertEquals("G1", ((DrugsDao) found.get(0)).getDrugId());
    }

    @Test
    public void preferencesKeepLoginDetailsAndRegion() {
        SmsPreferences preferences = new SmsPreferences(context);
        preferences.setLoginDetails(new LoginDetails("a@b.c", "Asha", "Retailer", "19", "U7", "asha", "|Place Order|",
                true, false, "Asha Medicals", "MG Road", "DL-1"));
        preferences.setSelectedCity("19", "Central");
        LoginDetails details = preferences.getLoginDetails();
        assertEquals("U7", details.getUserId());
        assertEquals("|Place Order|", details.getScreenIds());
        assertEquals("DL-1", details.getDrugLicNumber());
        assertTrue(details.getFlag());
        assertFalse(details.isChange());
        // getUserId returns the id stored with the login details.
        assertEquals("U7", preferences.getUserId());
        assertEquals("Central", preferences.getSelectedRegion().getCityName());
        assertEquals("19", preferences.getSelectedRegion().getCityCode());
    }

    @Test
    public void amountAndEmptinessRules() {
        // 3 × 12.50 = 37.5.
        assertEquals(37.5f, Utils.updateAmount("3", "12.50"), 0.001);
        // 2 × 0.333 = 0.666, which rounds half up to 0.67.
        assertEquals(0.67f, Utils.updateAmount("2", "0.333"), 0.001);
        // An empty quantity skips parsing, so the rate stays 0 and 1 × 0 = 0.
        assertEquals(0f, Utils.updateAmount("", "12.50"), 0.001);
        // "abc" fails to parse as a float, and the catch returns 0.
        assertEquals(0f, Utils.updateAmount("2", "abc"), 0.001);
        assertTrue(Utils.isEmpty(null));
        assertTrue(Utils.isEmpty(""));
        assertTrue(Utils.isEmpty("null"));
        // "0" is not empty; only null, blank text and "null" count as empty.
        assertFalse(Utils.isEmpty("0"));
    }
}
