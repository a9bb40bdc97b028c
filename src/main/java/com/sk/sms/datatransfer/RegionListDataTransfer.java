/*
 * Fetches areas and roles from the fixed region-list URL and replaces the local copies of both.
 * The GetDataTransfer callback reads the "GetRoleAreaResult" object, writes areas through
 * RegionOrm and roles through RolesOrm, and only logs errors.
 */
package com.sk.sms.datatransfer;

import android.content.Context;
import android.util.Log;

import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.model.RolesDao;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.orm.RolesOrm;
import com.sk.sms.utility.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionListDataTransfer {

	Context context;
	GetDataTransfer dataTransfer;

	public RegionListDataTransfer(Context con) {
		this.context = con;
	}

	public void execute() {
		if (dataTransfer != null) {
			dataTransfer.cancel();
		}
		dataTransfer = new GetDataTransfer(
				Urls.REGION_LIST_URL,
				new DataTransferProgress() {
					@Override
					public void onSuccess(JSONObject result) {
						// result cannot be null here because the GET executor calls onSuccess only
						// with a parsed object.
						JSONObject roleAreaObj = result.optJSONObject("GetRoleAreaResult");
						if (roleAreaObj != null) {
							
							JSONArray areasArray = roleAreaObj.optJSONArray("areas");
							if (areasArray != null) {
								// Replace all stored regions with the received ones
								try {
									// Deletion happens only when an areas array arrived, so a
									// reply without one keeps the stored regions.
									new RegionOrm(context).deleteAll();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								for (int i = 0; i < areasArray.length(); i++) {
									JSONObject areaObj = areasArray.optJSONObject(i);
									RegionDao region = new RegionDao();
									region.setCityCode(areaObj.optString("AreaId"));
									region.setCityName(areaObj.optString("AreaName"));
									try {
										// Each area is saved on its own and failures are caught
										// per item, so one bad record does not stop the rest.
										new RegionOrm(context).createOrupdate(region);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							JSONArray rolesArray = roleAreaObj.optJSONArray("roles");
							if (rolesArray != null) {
								ArrayList<RolesDao> arrRoles = new ArrayList<RolesDao>();
								for (int i = 0; i < rolesArray.length(); i++) {
									JSONObject roleObj = rolesArray.optJSONObject(i);
									RolesDao role = new RolesDao();
									role.setRoleId(roleObj.optString("RoleId"));
									role.setRoleName(roleObj.optString("RoleName"));
									arrRoles.add(role);
								}
								try {
									// Roles are collected first and replaced in one
									// deleteAndCreate call, unlike areas, which are written one at
									// a time.
									new RolesOrm(context).deleteAndCreate(arrRoles);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}	
						}
					}

					@Override
					public void onError(ErrorDao error) {
						Log.d("Exception", "" + error.getException());
					}

					@Override
					public void onCancel() {
					}
				});
		dataTransfer.execute();
	}

}
