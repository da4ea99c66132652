/*
 * Two callbacks, one for each eMMa query: OnGetUserID receives the numeric id and OnGetUserInfo
 * the data object.
 */
package com.solvalio.android;

import org.json.JSONObject;

/**
 * Lo implementa el contexto que pide a eMMa el id interno del usuario o sus datos
 * (eMMa.getUserID / eMMa.getUserInfo).
 */
public interface eMMaUserInfoInterface {

	void OnGetUserID(int id);

	void OnGetUserInfo(JSONObject info);
}
