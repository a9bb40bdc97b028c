/*
 * Lists the ORMLite entity classes the app stores and, when run as a standalone program, writes
 * their table config to ormlite_config.txt.
 */
package com.sk.sms.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ImagesDao;
import com.sk.sms.model.OrderDao;
import com.sk.sms.model.OrderSerialDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.model.RolesDao;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * DataHelper.onCreate creates a table for each class here, so an entity added to this array
     * also needs the config file regenerated.
     */
    public static final Class<?>[] classes = new Class[]{
            ProductDao.class,
            DistributorDao.class,
            CompanyDao.class,
            CartDao.class,
            RegionDao.class,
            RolesDao.class,
            OrderDao.class,
            DrugsDao.class,
            OrderSerialDao.class,
            ImagesDao.class
    };

    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt", classes);
    }
}
