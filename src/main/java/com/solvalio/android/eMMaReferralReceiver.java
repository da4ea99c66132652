/*
 * onReceive parses the referrer once per broadcast and overwrites all three stored values. The
 * static getters read them back from the shared eMMa preferences file, which is the only link
 * between this receiver and eMMa. A later broadcast replaces earlier values.
 */
package com.solvalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Recibe el aviso de Google Play con el referrer de la instalación
 * (com.android.vending.INSTALL_REFERRER, extra "referrer": "utm_source=...&utm_campaign=...") y
 * guarda su id (utm_campaign), término (utm_term) y contenido (utm_content) para que eMMa los envíe
 * con newuser/updateuser. Una instalación sin campaña (orgánica) queda con id "-1"; sin aviso, los
 * tres son null.
 */
public class eMMaReferralReceiver extends BroadcastReceiver {

	private static final String keMMaReferrerId = "eMMa_Referrer_Id";
	private static final String keMMaReferrerTerm = "eMMa_Referrer_Term";
	private static final String keMMaReferrerContent = "eMMa_Referrer_Content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// Without the extra nothing is written, so values from an earlier broadcast stay.
		if (referrer == null)
			return;
		// The extra arrives URL-encoded. It is decoded once and prefixed with "?" so that Uri
		// parses it as a query. "utm_source%3Dplay%26utm_campaign%3Dspring" becomes
		// "?utm_source=play&utm_campaign=spring", and utm_campaign reads "spring".
		Uri datos = Uri.parse("?" + Uri.decode(referrer));
		String id = datos.getQueryParameter("utm_campaign");

		SharedPreferences.Editor editor = context.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE).edit();
		editor.putString(keMMaReferrerId, id != null && id.length() > 0 ? id : "-1");
		// putString with a null value removes the key. A missing utm_term or utm_content therefore
		// clears any earlier value, and the getters return null.
		editor.putString(keMMaReferrerTerm, datos.getQueryParameter("utm_term"));
		editor.putString(keMMaReferrerContent, datos.getQueryParameter("utm_content"));
		// commit writes synchronously before onReceive returns.
		editor.commit();
		eMMa.Log("Referrer received: " + referrer);
	}

	static String getReferrerId(Context context) {
		return context.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE).getString(keMMaReferrerId, null);
	}

	static String getReferrerTerm(Context context) {
		return context.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE).getString(keMMaReferrerTerm, null);
	}

	static String getReferrerContent(Context context) {
		return context.getSharedPreferences(eMMa.keMMaFilesName, Context.MODE_PRIVATE).getString(keMMaReferrerContent, null);
	}
}
