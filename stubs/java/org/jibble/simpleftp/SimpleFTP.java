/*
 * Stand-in for the jibble.org SimpleFTP class, which no registry serves: only the members the
 * place-order services call, handing the work on to commons-net's FTPClient. Written for this
 * project from its callers.
 */
package org.jibble.simpleftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleFTP {

    private final FTPClient ftp = new FTPClient();

    public synchronized void connect(String host, int port, String user, String pass) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, pass)) {
            ftp.disconnect();
            throw new IOException("SimpleFTP could not log in to " + host + ": " + ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
    }

    public synchronized boolean bin() throws IOException {
        return ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public synchronized boolean cwd(String dir) throws IOException {
        return ftp.changeWorkingDirectory(dir);
    }

    /**
     * Returns true or throws in this stub; jibble's SimpleFTP returns false when the transfer does
     * not complete.
     */
    public synchronized boolean stor(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            if (!ftp.storeFile(file.getName(), input)) {
                throw new IOException("SimpleFTP could not store " + file.getName() + ": " + ftp.getReplyString());
            }
            return true;
        } finally {
            input.close();
        }
    }

    public synchronized void disconnect() throws IOException {
        try {
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }
}
