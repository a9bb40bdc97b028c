/*
 * STAND-IN, NOT THE REAL SERVER. An FTP server (Apache FtpServer) standing in for the app's FTP hosts,
 * written for the tests and the start command. StandIns starts it on loopback port 21 with the
 * accounts the client code names, all sharing one root folder (a fresh copy under target/ of
 * stubs/data/ftp):
 *   web/                                  receives the order CSV files the app uploads (cwd("web"), STOR <order no>)
 *   httpdocs/whbills/newprod_<party>.csv  the distributors' price lists ManualSync downloads, in
 *                                         FTPDownloader's nine-column order; the client asks for
 *                                         "httpdocs\whbills\newprod_<party>.csv" with backslashes,
 *                                         which FtpServer's native file system maps to "/".
 * FtpServer answers every command on a single line, as the app's SimpleFTP client needs.
 */
package stubs;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;
import java.util.List;

final class FtpStandIn {

    /** user, password, may write: the literals in the client code. */
    static final String[][] ACCOUNTS = {
            {"FTP_USERNAME", "FTP_PASSWORD", "write"},        // ftp.orders.example: PlaceOrderService, DistributorWisePlaceOrderService
            {"YOUR_FTP_USER", "YOUR_FTP_PASSWORD", "write"},  // ftp.example: ProductWisePlaceOrderService
            {"FTP_USER", "FTP_PASSWORD", "read"},             // pharma-sync.example: ManualSync (FTPDownloader)
    };

    private FtpStandIn() {
    }

    static FtpServer start(File root, String host, int port, String passivePorts) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts(passivePorts);
        data.setPassiveAddress(host);
        data.setPassiveExternalAddress(host); // the address sent in the 227 reply, which SimpleFTP connects to
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());

        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(false);
        serverFactory.setConnectionConfig(connections.createConnectionConfig());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory(); // no file: kept in memory
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        for (String[] account : ACCOUNTS) {
            BaseUser user = new BaseUser();
            user.setName(account[0]);
            user.setPassword(account[1]);
            user.setHomeDirectory(root.getAbsolutePath());
            List<Authority> authorities = "write".equals(account[2])
                    ? Collections.<Authority>singletonList(new WritePermission()) : Collections.<Authority>emptyList();
            user.setAuthorities(authorities);
            userManager.save(user);
        }
        serverFactory.setUserManager(userManager);

        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }
}
