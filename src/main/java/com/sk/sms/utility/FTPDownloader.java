/*
 * Opens an FTP session, copies one remote CSV file to local storage and turns its rows into
 * product records for a distributor. The constructor connects and logs in; if either step fails,
 * it disconnects and throws. After that, `ftp` is the one shared session for every other method.
 * `downloadFile` writes the remote bytes to a local path and hands that file to `CopyDataToDb`,
 * which parses it, saves the products through `ProductOrm`, replaces the distributor's product
 * list and deletes the file. Callers construct, optionally call `checkFileExists`, then
 * `downloadFile`, and finish with `disconnect`.
 */
package com.sk.sms.utility;

import android.content.Context;

import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.orm.ProductOrm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPDownloader {
	
	/**
	 * Single client shared by all methods; after construction it is connected, logged in, in
	 * binary mode and passive.
	 */
	FTPClient ftp = null;
	Context context;

	public FTPDownloader(Context con, String host, String user, String pwd) throws Exception {
		this.context=con;
		ftp = new FTPClient();
		ftp.addProtocolCommandListener(new PrintCommandListener(
				new PrintWriter(System.out), true));
		ftp.connect(host);
		
		// The reply code from `connect` tells whether the server accepted the connection; a
		// non-2xx code ends the session before any login is tried.
		int reply = ftp.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftp.disconnect();
			throw new Exception("Exception in connecting to FTP Server");
		}

		if (!ftp.login(user, pwd)) {
			ftp.disconnect();
			throw new Exception("Exception in logging in to FTP Server");
		}
		// Binary type stores the file's bytes unchanged, and passive mode makes the client open
		// each data connection to the server.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		ftp.enterLocalPassiveMode();
	}

	public void downloadFile(String remoteFilePath, String localFilePath, DistributorDao distributor) throws Exception {
		
		
			FileOutputStream fos = new FileOutputStream(localFilePath);
			try {
				ftp.retrieveFile(remoteFilePath, fos);
			} finally {
				// The stream is closed before parsing so every retrieved byte is written out when
				// `CopyDataToDb` opens the same path.
				fos.close();
			}
			CopyDataToDb(localFilePath, distributor);
		
		
	}
	

	/**
	 * Treats a null retrieve stream or a 550 reply as "missing". On success it closes the stream
	 * and calls `completePendingCommand` to finish the transfer, so the control connection is
	 * ready for the next command.
	 */
	public boolean checkFileExists(String filePath) throws IOException {
		InputStream inputStream = ftp.retrieveFileStream(filePath);
		int returnCode = ftp.getReplyCode();
		if (inputStream == null || returnCode == FTPReply.FILE_UNAVAILABLE) {
			return false;
		}
		inputStream.close();
		ftp.completePendingCommand();
		return true;
	}

	public void disconnect() {
		// Does nothing if the client is not connected; an `IOException` from logout or disconnect
		// is swallowed, so the method never throws.
		if (this.ftp.isConnected()) {
			try {
				this.ftp.logout();
				this.ftp.disconnect();
			} catch (IOException f) {
			}
		}
	}
	
	/**
	 * Each line is split on commas and mapped by position. Column 0 goes to category, company code
	 * and company id; 1 to name; 2 to packet and packet count; 3 to VAT; 4 to MRP; 5 to rate; 6 to
	 * stock; 7 to scheme; 8 to product id, number and code. For example,
	 * `"A1","Syrup","10","5",12.5,10.0,"40","","P7"` gives product id `P7` and MRP `12.5`. Double
	 * quotes are stripped from every column except 4 and 5.
	 */
	private void CopyDataToDb(String filePath, DistributorDao distributor) throws Exception {
		File f=new File(filePath);
		if(f.exists()){
			InputStream targetStream=new FileInputStream(f);
			BufferedReader br = new BufferedReader(new InputStreamReader(targetStream));
			try {
				String[] rowData;
				String csvLine;

				ArrayList<ProductDao> arrProduct=new ArrayList<ProductDao>();

				while ((csvLine = br.readLine()) != null) {
					rowData = csvLine.split(",");
					// Lines with fewer than nine fields are skipped; fields after index 8 are
					// ignored.
					if(rowData.length>=9){

						ProductDao product = new ProductDao();
						product.setCompanyName("");
						product.setDrugCode("");
						product.setCatCd(rowData[0].replace("\"", ""));
						product.setCompanyCode(rowData[0].replace("\"", ""));
						product.setCompanyId(rowData[0].replace("\"", ""));
						product.setProductName(rowData[1].replace("\"", ""));
						product.setPacket(rowData[2].replace("\"", ""));
						product.setPacketCount(rowData[2].replace("\"", ""));
						product.setVat(rowData[3].replace("\"", ""));
						product.setMrp(rowData[4]);
						System.out.println("MRP::"+" "+rowData[4]+"  "+"RATE::"+" "+ rowData[5]);
						product.setProductRate(rowData[5]);
						product.setStock(rowData[6].replace("\"", ""));
						product.setProductScheme(rowData[7].replace("\"", ""));
						product.setProductId(rowData[8].replace("\"", ""));
						product.setProd_no(rowData[8].replace("\"", ""));
						product.setProd_code(rowData[8].replace("\"", ""));
						product.setProductForDistributor(true);
						product.setDistributorId(distributor.getDistributorId());
						arrProduct.add(product);

						// Drop the distributor's existing entries that this row replaces
						Iterator<ProductDao> productIterator = distributor.getProductDetails().iterator();
						while(productIterator.hasNext()){
							ProductDao distProd = productIterator.next();
							// An entry matches on either product id or product code, compared
							// without case; removing through the iterator avoids a
							// `ConcurrentModificationException`.
							if(distProd.getProductId().equalsIgnoreCase(product.getProductId())
									||distProd.getProd_code().equalsIgnoreCase(product.getProd_code())){
								productIterator.remove();
							}
						}
					}
				}
				// All parsed rows are saved in one call, after the whole file has been read.
				new ProductOrm(context).createOrupdate(arrProduct);

				// From here the distributor's list holds exactly the rows parsed from this file.
				distributor.setProductDetails(arrProduct);
				System.out.println("Data adding in db ");
			} catch (IOException ex) {
				throw new RuntimeException("Error in reading CSV file: " + ex);
			} finally {
				try {
					targetStream.close();
					// Runs in `finally`, so the local file is deleted whether or not parsing
					// succeeded, unless closing the stream throws first.
					f.delete();
				} catch (IOException e) {
					throw new RuntimeException("Error while closing input stream: "
							+ e);
				}
			}

		}else{
			// With no local file, nothing is saved and the distributor is left unchanged.
			System.out.println("File doesnt exists");
		}
		
		
		
	}
	
	

}
