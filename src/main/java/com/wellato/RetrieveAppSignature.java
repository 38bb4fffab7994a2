/*
 * The constructor does all the work. It reads this package's own signing signatures and, for each
 * one, turns its hashCode into a decimal string, encrypts that with ed.e under the given key, and
 * passes the result to AIN.cas. Each hash and its native result are appended as a pair to
 * strValue, and the loop stops at the first result of 0. getSignature returns that vector, which
 * stays empty if the package lookup fails.
 */
package com.wellato;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.util.Vector;

public class RetrieveAppSignature {

	String appsign = "";
	Vector<String> strValue = new Vector<String>();
	public RetrieveAppSignature(Context context, String key) {

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);

			Signature[] signatures = pInfo.signatures;

			for (Signature signature : signatures) {

				// For example, a hashCode of -12345 becomes the string "-12345", which is both
				// encrypted and recorded.
				String cerCode = Integer.toString(signature.hashCode());
				String encrCode = ed.e(cerCode, key);

				AIN nativeMethod = new AIN();
				int retVal = nativeMethod.cas(encrCode);

				// A result of 0 ends the loop, so the last pair in the vector is the hash with
				// "0". When no signature gives 0, every signature adds a pair.
				if ( retVal == 0 ) {

					Log.e("Integritypassed", "something");
					strValue.add(cerCode);
					strValue.add(String.valueOf(retVal));
					break;
				} else {
					strValue.add(cerCode);
					strValue.add(String.valueOf(retVal));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("exception:::::::::::::::",e.getMessage());
		}
	}

	public Vector<String> getSignature() {
		return strValue;
	}
	
	public boolean checkAppModified() {
	
		return false;
	}
}
