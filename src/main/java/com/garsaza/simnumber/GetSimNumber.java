/*
 * Reports the active SIM subscriptions to a callback as a JSON array, with one object per
 * subscription holding its slot index, ICC ID and carrier name.
 */
package com.garsaza.simnumber;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSimNumber {

	/**
	 * Static, so every instance shares the callback set by the most recent constructor call.
	 */
	public static Function mCallBack;

	Context mContext = KonyMain.getAppContext();

	public GetSimNumber(Function funcCallBack) {
		mCallBack = funcCallBack;
	}


	public void getSimID(){

		try {
			JSONArray jsonArray = new JSONArray();
			SubscriptionManager subscriptionManager =(SubscriptionManager)mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			// Without READ_PHONE_STATE granted, nothing is collected and the callback is never
			// invoked.
			if( KonyMain.getAppContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED ){
				System.out.println("***************** inside PERMISSION_GRANTED");
				List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
				if (subInfoList != null) {
					for (SubscriptionInfo subscriptionInfo : subInfoList) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("slotIndex", subscriptionInfo.getSimSlotIndex());
						jsonObject.put("serialNo",  subscriptionInfo.getIccId());
						jsonObject.put("networkName", subscriptionInfo.getCarrierName());
						jsonArray.put(jsonObject);
					}
				}
				else
					System.out.println("***************** inside null info");
				// Also runs when the subscription list is null, in which case the callback
				// receives an empty array.
				mCallBack.execute(new Object[] { jsonArray });
			}
			else{
				System.out.println("***************** state issue == 0");
			}

		}

		catch(Exception e) {
			// An exception thrown before this point means the callback is never called; nothing is
			// rethrown.
			e.printStackTrace();
		}
	}
	/**
	 * Holds one SIM's slot, serial, network name and an IMEI string; setSimData overwrites all
	 * four at once.
	 */
	class SimData{
		int slotIndex;
		String serialNo;
		String networkName;
		String imeiId;

		public void setSimData(int slotIndex,String serialNo,String networkName,String imeiId) {
			this.slotIndex = slotIndex;
			this.serialNo = serialNo;
			this.networkName = networkName;
			this.imeiId = imeiId;	 
		}
	}
	
}
