package com.solvalio.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TableRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class of the eMMa SK
 *
 */
public class eMMa {
	
	// Request state
	private static eMMaPendingRequests pendingRequests; //Collection of requests pending of getting a response from the servers. For restartting them in case the app was closed.
	private static ArrayList<eMMaCustomRequest> failedRequests; //Collection of request that failed to be sent.
	private static ArrayList<eMMaCustomRequest> temporalFailedRequests; //Collection of request that failed since last timer check.
	private static Timer timer; //Timer for checking for failed requests every 60 seconds.
	/**
	 * Persisted under kIdRequest so ids keep growing across launches and pending.plist keys stay
	 * unique.
	 */
	private static int idRequest; //An unique ID working as a sequence to have a continuous ID generator
	
	private static final String kLastTimeKey = "eMMa_LastTime_Key"; //SharedPreferences key to save the last time an error was sent
	private static final long keMMaTimerInterval = 60000; //Timer interval for checking failed requests .
	private static final int kSetPushViewed = 11; //Set push viewed
	private static final int kGetGCMProjectID = 12; //Get GCM project ID
	private static final int kTrackEvent = 14; //Track event
	private static final int keMMaErrorJSONInvalid = 1; //Error JSON Invalid
	private static final int keMMaErrorHTTP = 2; //Error HTTP
	static final int kErrorWebservice = 8; //Error Webservice
	private static final int kNewUser = 1; //New user
	private static final int kNewRegister = 2; //New Register user
	private static final int kFirstLogin = 3; //FirstLogin
	private static final int kUpdateUser = 4; //Update user	
	private static final int kWebView = 5; // Promo webview
	private static final int kAddPurchase = 6; //Add purchase
	private static final int kUpdatePurchase = 7; //Update purchase
	private static final int kTabBarView = 9; //Promo tab view
	private static final int kGetLastPush = 10; //Last push
	private static final int kDeleteToken = 13; //Delete token
	
	private static final String keMMaInternalID = "eMMa_Internal_ID"; //Key to save/read from SharedPreferences the internalID of the user within eMMa server.
	private static final String keMMaInternalData = "eMMa_Internal_Data"; //Key to save/read from SharedPreferences the JSON data associated to the user by eMMa.
	private static final String keMMaUUID = "eMMa_UUID"; // Key to save/read from SharedPreferences the UUID.
	private static final String keMMaDeviceID = "eMMa_DeviceID"; // Key to save/read from SharedPreferences the deviceID.
	private static final String keMMaIconNotification = "eMMaNotificationIdIconString"; //Key to save/read from SharedPreferences the resource name of the notification icon.
	private static final String keMMaNotificationMessage = "eMMaNotificationMessage"; //Key to save/read from SharedPreferences the Notification message.
	private static final String keMMaNotificationId = "eMMaNotificationId"; //Key to save/read from SharedPreferences the Notification id.
	private static final String keMMaNotificationUrl = "eMMaNotificationUrl"; //Key to save/read from SharedPreferences the Notification URL.
	private static final String keMMaNotificationRichPictureUrl = "eMMaNotificationRichPictureUrl"; //Key to save/read from SharedPreferences the Notification Rich URL.
	private static final String kIdRequest = "eMMa_idRequest"; //Key to save/read from SharedPreferences the last idRequest used. When loading from sharePreferences, reuses always from nextIdAvailable. This is just to have a continous number of requests, so it's assured the pendingRequests to have always an unique ID when requesting new requests.
	private static final String keMMaError = "error_eMMa"; //Key to find error
	private static final String keMMaNotificationProductId = "eMMaNotificationProductId"; //Key to save/read from SharedPreferences the Product ID
	private static final String keMMaUserMail = "eMMa_User_Mail"; //Key to save/read from SharedPreferences the Mail (used to know when it changes)
	private static final String keMMaUserID = "eMMa_UserID"; //Key to save/read from SharedPreferences the UserID (used to know when it changes)
	private static final String keMMaAlreadyStarted = "eMMa_Already_Started"; //Key to save/read from SharedPreferences the Already_Session_Started value
	private static final String keMMaLastActive = "eMMa_Last_Active"; //Key to save/read from SharedPreferences the last time the session was inactive
	private static final String keMMaActive = "eMMa_Is_Active"; //Key to save/read from SharedPreferences the session active value
	static final String keMMaFilesName = "keMMaFilesName"; // Name of the file saved for eMMa settings
	private static final String keMMaPushTokenRegistered = "eMMa_Push_Token_Registered"; //Key to save/read from SharedPreferences the push token status for eMMa (so that gcmEnabled is sent when status=0}
	private static final String keMMaPushPending = "eMMaPushPending"; //Key to save/read from SharedPreferences if there is a push pending to be served to the user
	private static final String keMMaGCMSenderId = "eMMaGCMSenderId"; //Key to save/read from SharedPreferences the internal GCM Sender Id
	
	private static final String keMMaC2DMStartClassFile = "eMMaC2DMStartClass.cl"; //File to save/read the class of the Activity to open from a notification.
	
	private static final long keMMaTimeBetweenErrors = 3600000; //Time between errors being reports. The whole app check only one error every hour, no matter how much requests fail.
	private static final String keMMaVersion = "1.7"; //SDK Version.
	private static final String keMMaidPushSeen = "eMMa_id_Push_Seen.list"; //File to save/read the ids of the Push shown.
	
	private static final int keMMaBuild = 12; //eMMa Build number.
	
	static final int eMMaJSONResponse = 0; //Type of response as JSON data
	static final int eMMaStatusResponse = 1; //Type of response as String with the error number
	
	static Context context; //Main context where the app is currently running, to keep up to the minute
	
	private static boolean enableLog = false; //Flag for showing/no showing the eMMa SDK log. This flag must be set to true by client code
	
	private static boolean trackLocation = true;  //Flag for tracking/not tracking the user's location
	
	private static boolean askingeMMaData = false; //Flag for checking if eMMa was already asked for the information of the user.
	
	private static boolean pendingUserInfo = false; //If user has asked for UserInfo before first data is fetched from eMMa
	private static boolean pendingUserID = false; //If user has asked for UserID before first data is fetched from eMMa

	/**
	 * Set while a rich push from a notification is displayed. checkForWebview clears it after
	 * sending its request.
	 */
	private static boolean richPushShown = false;

	
	/**
	 * 0 in both latitude and longitude means no fix; requests then omit the coordinates.
	 */
	static double latitude;
	static double longitude;
	/**
	 * city, state and country stay null until known and are sent only when non-null. The promo
	 * COUNTRY and CITY filters never match null.
	 */
	static String city;
	static String state;
	static String country;
	static String geolocation;
	
	/**
	 * 0 means not yet loaded from SharedPreferences.
	 */
	private static long lastTimeError = 0;
	
	private static String apiUser; //eMMaID of the app establish by eMMa.
	private static String apiKey; //Authorization Code. To identify the owner of this app
	private static int eMMaInternalID = 0;  //User ID in eMMa database
	private static String eMMaInternalData = null; //Data of the user saved in eMMa database in JSON format
	private static eMMaNotificationInterface delegate; //This will be used for your custom actions after receving a notification.
	private static eMMaGCMRegistrationInterface gcmRegisterDelegate; //This will be used for your custom actions after the GCM registration.
	private static eMMaUserInfoInterface userInfoDelegate; //This will be used for getting your userData through your custom actions
	private static eMMaPromoFragmentInterface fragmentDelegate; //This will be used for receiving promo tabs for fragments
	private static boolean eMMaActive;
	
	private static eMMaOrder currentOrder; //This is the desired order to track from usual process of customer buyings.
	
	private static boolean adTrackerEnabled = false; //Flag for ad tracking
	
	//Reserved strings. When tagging user from customer app, tag name can't be one of the reserved words listed here.
	private static String[] reservedStrings = {"gcmenabled","emma_referrer_id","emma_device_id","operation","apiUser","apiKey","androidid","email","customerid","token","device","app_version","os_version","mktc","udid","fastdove_id","login","id","created_at","updated_at","registred_at","first_login","last_login","user_extras_id","cupon","price","order_id","orderid","json","estado","userid","userID","userId","user_id","product_name","product_id","quantity","rated","emma_build","longitude","latitude","emma_city","emma_country","emma_state","emma_geolocation","os"};
	
	/**
	 * Starts the eMMa session
	 * 
	 * @param ctx Activity
	 * @param appKey APIKey
	 */
	public static void starteMMaSession(Context ctx, String appKey){
		Log("Starting eMMa session");
		context = ctx;
		
		generateApiKeyAndApiUserFrom(appKey);
		
		// Location runs before any request so the first calls can include coordinates.
		if(trackLocation)
			trackLocation();
		
		//Init general params, and restart failed requests
		if(failedRequests==null)
			failedRequests = new ArrayList<eMMaCustomRequest>();
		if(temporalFailedRequests==null)
			temporalFailedRequests = new ArrayList<eMMaCustomRequest>();
		
		// Loaded from pending.plist once per process. Later session starts reuse the map in
		// memory.
		if(pendingRequests==null){
			pendingRequests = loadPendingRequests();
		}
		
		repeatPendingRequests();
		
		// Each session start schedules a new retry timer with a first run after 1000 ms, in place of
		// the previous one.
		initTimer();
		
		//New session on eMMa Server
		if(isAlreadyStarted(context)){
			updateUser(context,true);
		}
		else{
			newUser(context);
		}
		
		trackEvent(ctx, "emma_start_session");
		
	
	}
	
	public static void disableReportLocation(){
		trackLocation =  false;
	}
	
	private static void trackLocation(){

		//Permissions must be added to the Manifest for FINE
		if(checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)){
			
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			//Get the last know location
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
			// Requests updates every 3600000 ms (one hour) with a 50 m minimum distance. Only the
			// fine-permission path runs reverse geocoding.
			eMMaLocation ll = new eMMaLocation(lm,5000);

			
			if (location!=null){
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				
				ll.setLocation(location);
				ll.reverseGeocoding();
			}
			else{
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location!=null){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					
					ll.setLocation(location);
					ll.reverseGeocoding();
				}
			}
			
			//Register the listener with the Location Manager to receive location updates
			//Update every hour with a distance filter of 50 meters
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3600000, 50, ll);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3600000, 50, ll);
			
		}
		else{
			//Permissions must be added to the Manifest for COARSE
			if(checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)){
				
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				
				//Get the last know location
				Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				eMMaLocation ll = new eMMaLocation(lm,5000);

				if (location!=null){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					
					ll.setLocation(location);
				}
								
				//Register the listener with the Location Manager to receive location updates
				//Update every hour with a distance filter of 50 meters
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3600000, 50, ll);
			}
		}
	}
	
	/**
	 * Return current eMMa SK version
	 * 
	 * @return eMMa SK version
	 */
	public static String getSDKVersion(){
		return keMMaVersion;
	}
	
	/**
	 * Allow to show eMMa SK messages for debugging purpose
	 * 
	 * @param visible If true, show debbuging Log. If false, hide debbuging log
	 */
	public static void setDebuggerOutput(boolean visible){
		enableLog = visible;
	}
	
	/**
	 * Request to eMMa the user internal id
	 * 
	 * @param ctx context where eMMa is getting the userID. It has to implement eMMaUserInfoInterface
	 */
	public static void getUserID(Context ctx){
		// With an internal id already known, the callback runs right away. Otherwise the request
		// is parked and answered from the updateuser/newuser reply. Only one retrieve is started
		// while askingeMMaData is set.
		if(ctx instanceof eMMaUserInfoInterface){
			userInfoDelegate = (eMMaUserInfoInterface)ctx;
			
			if(loadInternalID(ctx)){
				userInfoDelegate.OnGetUserID(eMMaInternalID);
			}
			else{
				pendingUserID=true;
				
				if(!askingeMMaData)
					updateUser(ctx,true);
			}
		}
		else{
			Log("getUserId: context is not an eMMaUserInfoInterface!");
		}
	}
	
	/**
	 * Request to eMMa the user set of information
	 * 
	 * @param ctx context where eMMa is getting the info. It has to implement eMMaUserInfoInterface
	 */
	public static void getUserInfo(Context ctx){
		if(ctx instanceof eMMaUserInfoInterface){
			userInfoDelegate = (eMMaUserInfoInterface)ctx;
			
			// Both the id and the stored user JSON are needed. If either is missing, the answer
			// waits for the server reply.
			if(loadInternalID(ctx)&&loadInternalUserInfo(ctx)){
				// Convert to JSON and return
				try {
					userInfoDelegate.OnGetUserInfo(new JSONObject(eMMaInternalData));
				} catch (JSONException e) {
					Log("JSON exception: "+eMMaInternalData);
				}
			}
			else{
				pendingUserInfo=true;
				
				if(!askingeMMaData)
					updateUser(ctx,true);
			}
		}
		else{
			Log("getUserInfo: context is not an eMMaUserInfoInterface!");
		}
	}
	
	/**
	 * Send an event to server to be tracked
	 * 
	 * @param c context where eMMa is getting the info
	 * @param event with the name of the event
	 */
	public static void trackEvent(Context c, String event){
		// Empty names are not sent, and longer names are cut to their first 255 characters. A null
		// name throws on length().
		if(event.length()>0){
			if(event.length()>255){
				event = event.substring(0, 255);
				Log("Your event is larger than 255 characters. It will be shortened:"+event);
			}
			
			context =c;
			
			String udid = (eMMa.getUUID(c));		//Get internal ID
			String deviceid = eMMa.getDeviceID(c); //Get Device ID
			String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL); //Get device name
			//Create dictionary to send events
			Map<String, String> dic = new HashMap<String, String>();
			String[] emailAndUser = eMMa.getUserMailAndID(c);			//Get user Mail and ID

			//Add full array
			dic.put("udid", udid);
			dic.put("emma_device_id", deviceid);
			dic.put("device", model);
			dic.put("eventName", event);						//Set that we are tracking the event
			dic.put("emma_timestamp", getTimeStamp());
			
			// 0,0 is treated as no location, so a real position at exactly 0,0 is never sent.
			if(latitude!=0||longitude!=0){
				dic.put("latitude", String.valueOf(latitude));
				dic.put("longitude", String.valueOf(longitude));
			}
			
			if(!emailAndUser[1].equals("Undefined")){
				dic.put("customerid",emailAndUser[1]);
			}
			
			if(city!=null)
				dic.put("emma_city",city);
			if(country!=null)
				dic.put("emma_country",country);
			if(state!=null)
				dic.put("emma_state",state);
			
			// The log is written before emma_geolocation is added, so it does not show that field.
			Log("Tracking event (ID="+kTrackEvent+") withParam:"+dic.toString());
			
			if(geolocation!=null)
				dic.put("emma_geolocation",geolocation);
			
			JSONObject json = new JSONObject(dic);
			
			//switch to new Parameters
			Map<String, String> param = new HashMap<String, String>();
			param.put("apiUser", apiUser);
			param.put("apiKey", apiKey);
			param.put("operation", "trackevent");
			param.put("json",json.toString());
			Map<String, Object> extrasFinal = new HashMap<String, Object>();
			extrasFinal.put("trackevent", "1");
			callURL(param, eMMaStatusResponse, extrasFinal,kTrackEvent);
		}
		else{
			Log("Event Name lenght=0. Not tracking");
		}
	}
	
	/**
	 * Send an login for the user of the app
	 * 
	 * @param c context where eMMa is getting the info
	 * @param userId internal ID of the client's server for the user
	 * @param mail Email adrress
	 * @param extras the extra information about the user to be tracked
	 */
	public static void loginUserID(Context c, String userId, String mail,Map<String, String> extras){
		boolean correctParameters = false;
		
		// Keys are matched exactly and case-sensitively against reservedStrings, so "userId" and
		// "userID" are listed separately. One reserved key cancels the whole call.
		if(extras!=null){
			  // Get a set of the entries
			  Set<String> extraskeys = extras.keySet();
			  // Drop values for the key values that are not valid
			  for (String e : extraskeys) {
				  for(String reserved:eMMa.reservedStrings)
					  if(e.equals(reserved)){
						  Log("Tag "+e+" invalid. Use another key name not reserved by eMMa");
						  return;
					  }
			  }
		}
		
		
	    context =c;
		
	    //Store UUID and Device ID
		String udid = (eMMa.getUUID(c));
		String deviceid = eMMa.getDeviceID(c);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, String> dic = new HashMap<String, String>();
		
		String finalMail = null;
		String finalUserId = null;
		
		//If we receive a real user, we accept the new ID and mail
		if(userId!=null&&mail!=null){

			//We set the parameter ok and we apply the new information over the existing one (allows to do "register-login senquence")
			finalMail = mail;
			finalUserId = userId;
			correctParameters = true;
			
			dic.put("udid", udid);
			dic.put("emma_device_id", deviceid);
			dic.put("device", model);
			dic.put("customerid", userId);
			dic.put("email", mail);
		}
		
		//If not, we just get the existing one
		else{
			String[] emailAndUser = eMMa.getUserMailAndID(c);
			
			if(!emailAndUser[1].equals("Undefined")){
				correctParameters = true;
				finalMail = emailAndUser[0];
				finalUserId = emailAndUser[1];
				
				dic.put("udid", udid);
				dic.put("emma_device_id", deviceid);
				dic.put("device", model);
				dic.put("customerid", finalUserId);
				dic.put("email", finalMail);
			}
			
		}
		
		if(correctParameters){
			
			dic.put("emma_timestamp", getTimeStamp());
			
			if(latitude!=0||longitude!=0){
				dic.put("latitude", String.valueOf(latitude));
				dic.put("longitude", String.valueOf(longitude));
			}
			
			if(city!=null)
				dic.put("emma_city",city);
			if(country!=null)
				dic.put("emma_country",country);
			if(state!=null)
				dic.put("emma_state",state);
			
			
			Log("FirstLogin (ID="+kFirstLogin+") withParam:"+dic.toString());
			
			if(geolocation!=null)
				dic.put("emma_geolocation",geolocation);
			
			JSONObject json = new JSONObject(dic);
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("apiUser", apiUser);
			param.put("apiKey", apiKey);
			param.put("operation", "firstlogin");
			param.put("json",json.toString());
			
			Map<String, Object> extrasFinal = new HashMap<String, Object>();
			extrasFinal.put("userId", finalUserId);
			extrasFinal.put("mail", finalMail);
			// The "login" marker makes the stored mail/id update and the extras upload happen only
			// after the server accepts the login.
			extrasFinal.put("login", "1");
			if(extras!=null)
				extrasFinal.put("extras", extras);
			
			callURL(param, eMMaStatusResponse, extrasFinal,kFirstLogin);
		}
	}
	
	public static void loginUserID(Context c, String userId, String mail){
		loginUserID(c, userId, mail, null);
	}
	
	public static void loginDefault(Context c){
		loginUserID(c, null, null, null);
	}
	
	/**
	 * Send the registration data for the user of the app
	 * 
	 * @param c context where eMMa is getting the info
	 * @param userId internal ID of the client's server for the user
	 * @param mail Email adrress
	 * @param extras the extra information about the user to be tracked
	 */
	public static void registerUserID(Context c, String userId, String mail,Map<String, String> extras){
		
		if(extras!=null){
			  // Get a set of the entries
			  Set<String> extraskeys = extras.keySet();
			  // Drop values for the key values that are not valid
			  for (String e : extraskeys) {
				  for(String reserved:eMMa.reservedStrings)
					  if(e.equals(reserved)){
						  Log("Tag "+e+" invalid. Use another key name not reserved by eMMa");
						  return;
					  }
			  }
		}
		
		
		context =c;
		String udid = (eMMa.getUUID(c));//Store UUID
		String deviceid = eMMa.getDeviceID(c);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, String> dic = new HashMap<String, String>();

		//Add array
		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("customerid", userId);
		dic.put("email", mail);
		dic.put("emma_timestamp", getTimeStamp());
		if(latitude!=0||longitude!=0){
			dic.put("latitude", String.valueOf(latitude));
			dic.put("longitude", String.valueOf(longitude));
		}
		if(city!=null)
			dic.put("emma_city",city);
		if(country!=null)
			dic.put("emma_country",country);
		if(state!=null)
			dic.put("emma_state",state);
		
		Log("Registering User (ID="+kNewRegister+") withParam:"+dic.toString());
		
		if(geolocation!=null)
			dic.put("emma_geolocation",geolocation);
		
		JSONObject json = new JSONObject(dic);
		
		//switch to new Parameters
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "newregister");
		param.put("json",json.toString());
		Map<String, Object> extrasFinal = new HashMap<String, Object>();
		extrasFinal.put("userId", userId);
		extrasFinal.put("mail", mail);
		// The "register" marker makes the mail/id update and the extras upload happen only after
		// success, as for login.
		extrasFinal.put("register", "1");
		if(extras!=null)
			extrasFinal.put("extras", extras);
		
		callURL(param, eMMaStatusResponse, extrasFinal,kNewRegister);
	}
	
	public static void registerUserID(Context c, String userId, String mail){
		registerUserID(c, userId, mail, null);
	}
	
	/**
	 * Send extra information about the user to eMMa
	 * 
	 * @param c context where eMMa is getting the info
	 * @param info to be tracked
	 */
	public static void trackExtraUserInfo(Context c, Map<String, String> info){
		// Extras are checked against reserved keys before anything is sent. A null map logs and
		// sends nothing.
		if(info!=null){
  				  // Get a set of the entries
				  Set<String> extraskeys = info.keySet();
				  // Drop values for the key values that are not valid
				  for (String e : extraskeys) {
					  for(String reserved:eMMa.reservedStrings)
						  if(e.equals(reserved)){
							  Log("Tag "+e+" invalid. Use another key name not reserved by eMMa");
							  return;
						  }
				  }
		}
		
		Log("Tracking extra info");
		context =c;
		if(info!=null){
			// Copied into a Map<String, Object> because updateUserWithExtras takes that type.
			Map<String, Object> map = new HashMap<String, Object>();
			for (Entry<String, String> entry : info.entrySet()) {
				map.put(entry.getKey(),entry.getValue());
			}
			updateUserWithExtras(c,map,false);
		}
	}
	
	/**
	 * Start to track the order
	 * 
	 * @param c context where eMMa is getting the info
	 * @param orderId the id of the order from the client server
	 * @param customerId is the client ID. If null, ID is used from eMMa service
	 * @param totalPrice is the order final Price
	 * @param coupon is the code used at the order - if any
	 * @param extras is the extras information about the order
	 */
	public static void startOrder(Context c, String orderId, String customerId, float totalPrice, String coupon, Map<String, String> extras){
		context =c;
		
		Log("Starting order");
		
		// Starting an order always drops the previous one.
		if(currentOrder!=null){
			Log("Emptying previous order");
			currentOrder = null;
		}
		
		String finalCustomerId = null;
		
		//If we receive a real user, we accept that one
		if(customerId!=null){
			finalCustomerId = customerId;
		}
		
		//If not, we check that user for being sure that that user exists
		else{
			String[] emailAndCustomerId = eMMa.getUserMailAndID(c);			//Get user Mail and ID
			if(!emailAndCustomerId[1].equals("Undefined")){
				finalCustomerId=emailAndCustomerId[1];
			}
		}
		
		// No order is created without a customer id, passed or stored. addProduct then only logs
		// an error.
		if(finalCustomerId!=null){
			Log("Creating order for customerID:"+finalCustomerId);
			currentOrder = new eMMaOrder(orderId,finalCustomerId,totalPrice,coupon,extras);
		}
	}
	
	public static void startOrder(Context c, String orderId, String customerId, float totalPrice, String coupon){
		startOrder(c, orderId, customerId, totalPrice, coupon, null);
	}
	
	public static void startOrder(Context c, String orderId, String customerId, float totalPrice, Map<String, String> extras){
		startOrder(c, orderId, customerId, totalPrice, null, extras);
	}
	
	public static void startOrder(Context c, String orderId, String customerId, float totalPrice){
		startOrder(c, orderId, customerId, totalPrice, null, null);
	}
	
	public static void startOrder(Context c, String orderId, float totalPrice){
		startOrder(c, orderId, null, totalPrice, null, null);
	}
	
	public static void startOrder(Context c, String orderId, float totalPrice, String coupon, Map<String, String> extras){
		startOrder(c, orderId, null, totalPrice, coupon, extras);
	}
	
	public static void startOrder(Context c, String orderId, float totalPrice, String coupon){
		startOrder(c, orderId, null, totalPrice, coupon, null);
	}
	
	public static void startOrder(Context c, String orderId, float totalPrice, Map<String, String> extras){
		startOrder(c, orderId, null, totalPrice, null, extras);
	}

	public static void addProduct(String productId, String name, float qty, float price, Map<String, String> extras){
		if(currentOrder!=null){
			currentOrder.addProduct(productId, name, qty, price, extras);
			Log("Product added. CurrentOrder:"+currentOrder.toMap().toString());
		}
		else {
			Log("Error: Order not started");
		}
	}
	
	public static void addProduct(String productId, String name, float qty, float price){
		addProduct(productId, name, qty, price, null);
	}
	
	public static void trackOrder(Context c){
		context =c;
		String udid = (eMMa.getUUID(c));//Store UUID
		String deviceid = eMMa.getDeviceID(c);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, Object> dic = new HashMap<String, Object>();

		//Add array
		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("emma_timestamp", getTimeStamp());

		// currentOrder is not cleared after sending. The same order stays until the next
		// startOrder.
		Map<String, Object> orderDic = parseOrderToMap();
		if(orderDic!=null)
			dic.putAll(orderDic);
		
		// Consumes the seen-push list: after this call the ids are gone even if the request fails.
		ArrayList<String> pushId = getUserPushId(c);
		
		if(pushId != null)
			if(pushId.size() > 0)
				dic.put("pushId",new JSONArray(pushId));
		
		if(latitude!=0||longitude!=0){
			dic.put("latitude", String.valueOf(latitude));
			dic.put("longitude", String.valueOf(longitude));
		}
		
		if(city!=null)
			dic.put("emma_city",city);
		if(country!=null)
			dic.put("emma_country",country);
		if(state!=null)
			dic.put("emma_state",state);
		
		Log("Add order (ID="+kAddPurchase+") withParam:"+dic.toString());
		
		if(geolocation!=null)
			dic.put("emma_geolocation",geolocation);
		
		JSONObject json = new JSONObject(dic);
		
		//switch to new Parameters
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "addpurchase");
		param.put("json",json.toString());
		
		callURL(param, eMMaStatusResponse, null,kAddPurchase);
	}
	
	public static void cancelOrder(Context c, String orderId){
		context =c;
		String[] emailAndCustomerId = eMMa.getUserMailAndID(c);			//Get user Mail and ID
		// Sent only when a customer id is stored. An "estado" of "1" marks the order as cancelled.
		if(!emailAndCustomerId[1].equals("Undefined")){
			String customerId=emailAndCustomerId[1];
			String udid = (eMMa.getUUID(c));//Store UUID
			String deviceid = eMMa.getDeviceID(c);
			String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
			
			//Create dictionary to send events
			Map<String, String> dic = new HashMap<String, String>();

			//Add array
			dic.put("udid", udid);
			dic.put("emma_device_id", deviceid);
			dic.put("device", model);
			dic.put("orderid", orderId);
			dic.put("customerid", customerId);
			dic.put("estado", "1");
			dic.put("emma_timestamp", getTimeStamp());
			
			JSONObject json = new JSONObject(dic);
			
			//switch to new Parameters
			Map<String, String> param = new HashMap<String, String>();
			param.put("apiUser", apiUser);
			param.put("apiKey", apiKey);
			param.put("operation", "updatepurchase");
			param.put("json",json.toString());
			
			Log("Canceling order (ID="+kUpdatePurchase+") withParam:"+dic.toString());
			
			callURL(param, eMMaStatusResponse, null,kUpdatePurchase);
		}
	}
	
	public static void checkForWebview(Context c){
		checkForWebview(c, null, null, null);
	}
	
	public static void checkForWebview(Context c, Button button){
		checkForWebview(c, button, null, null);
	}
	
	public static void checkForWebview(Context c, String label){
		checkForWebview(c, null, label, null);
	}
	
	public static void checkForWebview(Context c, Map<String,String> params){
		checkForWebview(c, null, null, params);
	}
	
	public static void checkForWebview(Context c, Button button, String label){
		checkForWebview(c, button, label, null);
	}
	
	public static void checkForWebview(Context c, Button button, Map<String,String> params){
		checkForWebview(c, button, null, params);
	}
	
	public static void checkForWebview(Context c, String label, Map<String,String> params){
		checkForWebview(c, null, label, params);
	}
	
	/**
	 * Check for webView goals for the content view of the given Activity
	 * 
	 * @deprecated
	 * @param c Activity whose content view is checked
	 * @param button custom button to be used for closing the webview
	 */
	@Deprecated
	public static void checkForWebviewWithCustomCloseButton(Context c, Button button){
		checkForWebview(c, button, null, null);
	}
	
	/**
	 * Check for webView goals for the content view of the given Activity
	 * 
	 * @param c Activity whose content view is checked
	 * @param button custom button to be used for closing the webview
	 * @param label label of the webview
	 * @param params parameters appended to the webview URL
	 */
	public static void checkForWebview(Context c, Button button, String label, Map<String,String> params){
		// c must be an Activity, since it is cast to find the content view. That view travels in
		// userInfo so the response handler can place the promo over it.
		ViewGroup v = (ViewGroup)((Activity) c).findViewById(android.R.id.content);
		
		Log("Init checking for promo on WebView");
		
		if(v==null){
			Log("Null ViewGroup. Quitting");
			return;
		}
		
		context =c;
		String udid = (eMMa.getUUID(c));//Store UUID
		String deviceid = eMMa.getDeviceID(c);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, String> dic = new HashMap<String, String>();

		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("emma_timestamp", getTimeStamp());
		
		if(label!=null)
			dic.put("emma_webview_label", label);
		
		String[] emailAndCustomerId = eMMa.getUserMailAndID(c);			//Get user Mail and ID
		if(!emailAndCustomerId[1].equals("Undefined")){
			String customerId=emailAndCustomerId[1];
			dic.put("customerid", customerId);
		}
		
		JSONObject json = new JSONObject(dic);
		
		//switch to new Parameters
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "checkwebview");
		param.put("json",json.toString());
		
		Log("CheckingWebView (ID="+kWebView+") withParam:"+dic.toString());
		
		Map<String, Object> extrasFinal = new HashMap<String, Object>();
		if(button!=null)
			extrasFinal.put("customButtonWebView", button);
		extrasFinal.put("viewLayout", v);
		
		// Parameters are joined as key=value pairs with "&", without URL encoding, and the leading
		// "&" is dropped. {a=1, b=2} gives "a=1&b=2" in map iteration order.
		if(params!=null){
			String paramsURL = "";
			for (Entry<String, String> entry : params.entrySet()) {
			    paramsURL+="&"+entry.getKey()+"="+entry.getValue();
			}
			if(paramsURL.length()>0)
				paramsURL = paramsURL.substring(1);
			
			extrasFinal.put("webviewParams", paramsURL);
		}
		
		callURL(param, eMMaJSONResponse, extrasFinal,kWebView);
		
		// Cleared after the request is issued, so an earlier rich push no longer blocks the promo
		// when its reply arrives. A push opened in between still does.
		richPushShown=false;
	}
	
	
	/**
	 * Check for webViews goals to be added as a tab of the given TabHost
	 */

	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost){context =c;checkForPromoOnTabHost(c, mTabHost, null, false, null, null, null);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, Map<String,String> params){context =c;checkForPromoOnTabHost(c, mTabHost, null, false, null, null, params);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, eMMaOnBackInterface onBack){context =c;checkForPromoOnTabHost(c, mTabHost, null, false, onBack, null, null);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, eMMaOnBackInterface onBack, Map<String,String> params){context =c;checkForPromoOnTabHost(c, mTabHost, null, false, onBack, null, params);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, null, null, null);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, Map<String,String> params){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, null, null, params);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, eMMaOnBackInterface onBack){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, onBack, null, null);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, eMMaOnBackInterface onBack, Map<String,String> params){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, onBack, null, params);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, eMMaOnBackInterface onBack, int topBar){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, onBack, topBar, null);}
	public static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, eMMaOnBackInterface onBack, int topBar, Map<String,String> params){context =c;checkForPromoOnTabHost(c, mTabHost, mTabSpec, false, onBack, topBar, params);}


	public static void checkForPromoFragment(eMMaPromoFragmentInterface ctx){
		// The fragment interface object must also be a Context. It becomes both the context and
		// the delegate that receives the tab URL.
		if(ctx instanceof Context){
			context = (Context)ctx;
			fragmentDelegate = ctx;
			checkForPromoOnTabHost(context, null, null, true, null, null, null);
		}
		else{
			Log("checkForPromoFragment: ctx is not a Context class");
		}
	}
	
	public static void checkForPromoFragment(eMMaPromoFragmentInterface ctx, Map<String,String> params){
		if(ctx instanceof Context){
			context = (Context)ctx;
			fragmentDelegate = ctx;
			checkForPromoOnTabHost(context, null, null, true, null, null, params);
		}
		else{
			Log("checkForPromoFragment: ctx is not a Context class");
		}
	}
	
	/**
	 * Check for webViews goals to be added as a tab or sent to a fragment
	 * 
	 * @param c context of the app
	 * @param mTabHost TabHost to append the webview
	 * @param mTabSpec TabSpec to use for the new tab
	 * @param forFragment if true, the promo is sent to the fragment delegate
	 * @param onBack back handler for the tab webview
	 * @param topBar top bar for the tab webview
	 * @param params parameters appended to the webview URL
	 */
	private static void checkForPromoOnTabHost(Context c, TabHost mTabHost, TabSpec mTabSpec, boolean forFragment, eMMaOnBackInterface onBack, Integer topBar, Map<String,String> params){
		Log("Init checking for promo on TabHost");
		
		// A TabHost is required unless the promo goes to a fragment.
		if(!forFragment&&mTabHost==null){
			Log("Null TabHost. Quitting");
			return;
		}
		
		context =c;
		String udid = (eMMa.getUUID(c));//Store UUID
		String deviceid = eMMa.getDeviceID(c);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, String> dic = new HashMap<String, String>();

		//Add array
		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("emma_timestamp", getTimeStamp());
		
		String[] emailAndCustomerId = eMMa.getUserMailAndID(c);			//Get user Mail and ID
		if(!emailAndCustomerId[1].equals("Undefined")){
			String customerId=emailAndCustomerId[1];
			dic.put("customerid", customerId);
		}
		
		JSONObject json = new JSONObject(dic);
		
		//switch to new Parameters
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "checktabbar");
		param.put("json",json.toString());
		
		Log("CheckingTabView (ID="+kTabBarView+") withParam:"+dic.toString());
		
		Map<String, Object> extrasFinal = new HashMap<String, Object>();
		if(mTabHost!=null)
			extrasFinal.put("tabHost", mTabHost);
		extrasFinal.put("forFragment", forFragment);
		if(mTabSpec!=null)
			extrasFinal.put("tabSpec", mTabSpec);
		if(onBack!=null)
			extrasFinal.put("onBack", onBack);
		if(topBar!=null)
			extrasFinal.put("topBar", topBar);
		
		if(params!=null){
			String paramsURL = "";
			for (Entry<String, String> entry : params.entrySet()) {
			    paramsURL+="&"+entry.getKey()+"="+entry.getValue();
			}
			if(paramsURL.length()>0)
				paramsURL = paramsURL.substring(1);
			
			extrasFinal.put("webviewParams", paramsURL);
		}
		
		callURL(param, eMMaJSONResponse, extrasFinal, kTabBarView);

	}
	
	/**
	 * Start the push system for the user for the moment you call it with the icon
	 * of the application
	 * 
	 * @param c Context of the app
	 */
	public static void startPushSystem(Context c){
		startPushSystem(c,c.getApplicationInfo().icon);
	}
	
	/**
	 * Start the push system for the user
	 * 
	 * @param c Context of the app
	 * @param icon is the R.drawable.icon (id) specific to your app to be shown in the notification.
	 */
	public static void startPushSystem(Context c, int icon){
		// Push needs an Activity: its class is saved so a notification can relaunch it, and a
		// context that implements the delegate interfaces becomes the delegate. The setup
		// continues only when the getgcmprojectid reply arrives.
		if(c instanceof Activity){
			context =c;
			
			if(c instanceof eMMaNotificationInterface){
				delegate = (eMMaNotificationInterface)c;
			}
			
			if(c instanceof eMMaGCMRegistrationInterface){
				gcmRegisterDelegate = (eMMaGCMRegistrationInterface)c;
			}
			
			//Push system saving the class file for opening later
			saveObject(c, keMMaC2DMStartClassFile, c.getClass());
			
			Log("Enabling push");
			
			//Store specific elements
			SharedPreferences sp = eMMa.context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			//Save resource name because id can be changed with the new apk 
			editor.putString(keMMaIconNotification, resourceIdToString(c, icon));
			editor.commit();
			
			getGCMProjectID(c);

		}else{
			Log("Push not enabled. Context should be an instance of your main Activity");
		}

	}
	
	/**
	 * Resource ID for Icon is affected after an upgrade in the app, so let's work
	 * with name and Id and only read Id to display notification
	 * 
	 * @param c
	 * @param id
	 * @return
	 */
	private static String resourceIdToString(Context c, int id){
		return c.getResources().getResourceEntryName(id);
	}
	
	private static int resourceStringToId(Context c, String res){
		return c.getResources().getIdentifier(res, "drawable",
				c.getPackageName());
	}
	
	private static void continueStartPushSystem(){
		//Attempt to register the provider ID for system push
		SharedPreferences sp = eMMa.context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		
		// Registration starts only when the device is not yet registered, a network is present and
		// a sender id has been stored by the getgcmprojectid reply. Otherwise nothing happens
		// until the next start.
		if(!isDeviceRegisteredForPush(context)){
			//make sure the internet connection is on
			if(isNetworkAvailable(context)){
				//Valid ID
				String senderId = sp.getString(keMMaGCMSenderId, "");
				if(senderId.length()>0)
					GCMessaging.register(context, senderId);
			}
			
		}else{
			Log("Push already enabled");
			
			//Already registered because of your ID with GCM
			boolean fromNotification = false;
			
			//Get String to know if we need to open the notification
			SharedPreferences.Editor edit = sp.edit();
			if (context instanceof Activity){
				Intent intent = ((Activity)context).getIntent();
				fromNotification = intent.getBooleanExtra("eMMaStartFromNotification", false);
				// The extra is removed so the same launch intent is not handled twice, for example
				// when this runs again on the same Activity.
				intent.removeExtra("eMMaStartFromNotification");
			}
			else{
				Log("Error: continue push Context should be an instance of Activity");
			}

			
			// The pending flag is cleared before the push is handled, so one notification is
			// served at most once.
			boolean pending = sp.getBoolean(keMMaPushPending, false);
			edit.putBoolean(keMMaPushPending,false);
			edit.commit();
			
			if(pending){
				
				eMMaNotificationService.cancel(context);
				
				if(fromNotification){
					String message = sp.getString(keMMaNotificationMessage, "");
					String id = sp.getString(keMMaNotificationId, "");
					String productId = sp.getString(keMMaNotificationProductId, "");
					String url = sp.getString(keMMaNotificationUrl, null);
					String picture = sp.getString(keMMaNotificationRichPictureUrl, null);
					
					//Remove String values
					edit.remove(keMMaNotificationMessage);
					edit.remove(keMMaNotificationId);
					edit.remove(keMMaNotificationProductId);
					edit.remove(keMMaNotificationUrl);
					edit.remove(keMMaNotificationRichPictureUrl);
					edit.commit();
					
					treatPushWithMessage(message, productId, id, url, picture, true);
				}
				else{
					// A pending push with a launch that did not come from the notification is
					// fetched from the server instead of read from the stored fields.
					getLastPushNotifications(context);
				}
			}
		}
	}
	
	/**
	 * This function should be called from your onNewIntent method in your main activity when launchMode is set to singleTop.
	 * This method new eMMa notifications when your Activity is alive
	 * 
	 * @param c Activity
	 * @param intent for source of this intent
	 */
	public static void onNewNotification(Context c, Intent intent){
		// Reads preferences through the static context, so starteMMaSession or another entry point
		// must have run first.
		SharedPreferences sp = eMMa.context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		boolean fromNotification = intent.getBooleanExtra("eMMaStartFromNotification", false);
		intent.removeExtra("eMMaStartFromNotification");
		
		boolean pending = sp.getBoolean(keMMaPushPending, false);
		
		if(pending&&fromNotification){
			SharedPreferences.Editor edit = sp.edit();
			eMMaNotificationService.cancel(c);
			
			edit.putBoolean(keMMaPushPending,false);
			String message = sp.getString(keMMaNotificationMessage, "");
			String id = sp.getString(keMMaNotificationId, "");
			String productId = sp.getString(keMMaNotificationProductId, "");
			String url = sp.getString(keMMaNotificationUrl, null);
			String picture = sp.getString(keMMaNotificationRichPictureUrl, null);
			
			//Remove String values
			edit.remove(keMMaNotificationMessage);
			edit.remove(keMMaNotificationId);
			edit.remove(keMMaNotificationProductId);
			edit.remove(keMMaNotificationUrl);
			edit.remove(keMMaNotificationRichPictureUrl);
			
			edit.commit();
			
			treatPushWithMessage(message, productId, id, url, picture, true);
		}
	}
	
	/**
	 * "Registered" needs both a GCM registration id and the server's acceptance of the token. The
	 * flag is set in setTokenRegisteredIfNecessary when an updateuser call carrying "token"
	 * succeeds.
	 */
	private static boolean isDeviceRegisteredForPush(Context context){
		
		String resultRegistrationId = GCMessaging.getRegistrationId(context);
		
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		boolean registeredeMMa = sp.getBoolean(keMMaPushTokenRegistered, false);

		// getRegistrationId must not return null here.
		return (resultRegistrationId.length() > 0) && registeredeMMa;
	}
	
	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts, connected or not. isOnline also needs
		// isConnectedOrConnecting().
		return activeNetworkInfo != null;
	}
		      
	/**
	 * Called from GCMIntentService when registration is successful
	 */
	static void onDeviceRegistered(Context c, String registrationId){

		//Register the push token of the user
		Map<String, Object> map = new HashMap<String,Object>();
		
		if(gcmRegisterDelegate!=null){
			gcmRegisterDelegate.onGCMRegister(registrationId);
		}
		
		map.put("token", registrationId);
		map.put("gcmenabled", "1");
		
		// The map is both sent and passed on as userInfo. Its "token" key is what marks the token
		// registered once the server accepts it.
		updateUserWithExtras(c,map,false);
	}
	
	/**
	 * Called from GCMIntentService when notification is received
	 */
	static void onMessageReceived(Context c, String message, String id, String productId, String url, String richPictureUrl){
		
		SharedPreferences sp = c.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		
		String res = sp.getString(keMMaIconNotification, null);
		
		int iconNotification = c.getApplicationInfo().icon;
		
		// The icon is looked up by entry name because resource ids can change between builds. If
		// the name no longer exists, getIdentifier returns 0.
		if(res!=null)
			iconNotification = resourceStringToId(c, res);
		
		SharedPreferences.Editor edit = sp.edit();
		
		edit.putBoolean(eMMa.keMMaPushPending,true);
		edit.putString(eMMa.keMMaNotificationMessage, message);
		edit.putString(eMMa.keMMaNotificationId, id);
		edit.putString(eMMa.keMMaNotificationProductId, productId);
		edit.putString(eMMa.keMMaNotificationUrl, url);
		edit.putString(eMMa.keMMaNotificationRichPictureUrl, richPictureUrl);
		
		edit.commit();

		//Load the main class for the app
		Class<?> startClass = (Class<?>) loadObject(c, keMMaC2DMStartClassFile);
		
		if(startClass!=null){
			
			Intent intent = new Intent(c, startClass);
			intent.putExtra("eMMaStartFromNotification", true);
			
			eMMaNotificationService.customIntentNotification(c, message, eMMa.getApplicationLabel(c), message, richPictureUrl, iconNotification, intent).show();
		}

	}
	
	public static void testNotification(Context c){
		
		//Load the main class for the app
		Class<?> startClass = (Class<?>) loadObject(c, keMMaC2DMStartClassFile);
		
		Intent intent = new Intent(c, startClass);
		intent.putExtra("eMMaStartFromNotification", true);
		
		eMMaNotificationService.customIntentNotification(c, "message 1", eMMa.getApplicationLabel(c), "message 2", "http://scm-l3.technorati.com/10/06/07/13637/ghostryders3.jpg", android.R.drawable.ic_notification_overlay, intent).show();
	}
	
	private static boolean checkPermission(String permission){  
	     int res = context.checkCallingOrSelfPermission(permission);  
	     return (res == PackageManager.PERMISSION_GRANTED);  
	} 
	
	/**
	 * Returns null on any failure, including a missing file or a class that no longer
	 * deserializes.
	 */
	private static Object loadObject(Context context, String fileName){
		Object object;
		try (FileInputStream fis = context.openFileInput(fileName);
		     ObjectInputStream is = new ObjectInputStream(fis)) {
		     object = is.readObject();
		     }catch(Exception e){
		    	 object=null;
		     }
		return object;
	}
	
	/**
	 * Write errors are ignored, and the caller is not told.
	 */
	private static void saveObject(Context ctx,  String fileName, Object object){
		try{
			FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE); 
			ObjectOutputStream os = new ObjectOutputStream(fos); 
			os.writeObject(object); 
			os.close(); 
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	private static void removeFile(Context c, String fileName ){
		File file = new File(c.getFilesDir(), fileName);
		file.delete();
	}
	
	/**
	 * Get Application name from the app_name string resource
	 * 
	 * @param context context where app name is located
	 * @return current application name, or an empty string if not found
	 */
	private static String getApplicationLabel(Context context){
		// Returns an empty string when there is no app_name resource.
		String s = "";
		CharSequence text;
		
		try {
			Resources appR = context.getResources();
			text = appR.getText(appR.getIdentifier("app_name", "string", context.getPackageName()));
		} catch (Exception e) {
			return s;
		}
		
		s = text.toString();
		
		return s;
	}

	
	// Track Order module
	
	/**
	 * Transform the current order to be sent
	 *
	 * @return a map with the current order, or null if no order was started
	 */
	private static Map<String, Object> parseOrderToMap(){
		return (currentOrder==null?null:currentOrder.toMap());
	}
	
	/**
	 * Check if eMMa session was already started
	 * 
	 * @return boolean informing on eMMa session status
	 */
	private static boolean isAlreadyStarted(Context context){
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName,Context.MODE_PRIVATE);
		return sp.getBoolean(keMMaAlreadyStarted, false);
	}
	
	/**
	 * Request server to launch the new user registration
	 */
	private static void newUser(Context context){
		
		// The user data saved locally leaves out the timestamp, geolocation, the "-1" referrer and
		// the retrieve flag. Those are added to dic only after saveInternalData.
		String udid = eMMa.getUUID(context);
		String deviceid = eMMa.getDeviceID(context);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		String appVersion = "Undefined";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName; //Get the APP version
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String firmware = String.valueOf(android.os.Build.VERSION.SDK_INT);
		
		// String.valueOf(int) never yields null, so this always gives "Android " plus the SDK
		// level, such as "Android 19". The OS_VERSION promo filter compares against this same
		// format.
		if(firmware==null) firmware="Android undefined"; else firmware = "Android "+firmware;
		
		//Create dictionary to send events
		Map<String, String> dic = new HashMap<String, String>();

		//Add array
		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("app_version", appVersion);
		dic.put("os_version", firmware);
		dic.put("emma_build", String.valueOf(keMMaBuild));
		
		// Marks a retrieve in flight, so getUserID/getUserInfo do not start another until the
		// reply or a failure clears it.
		askingeMMaData=true;
		
		String referrerId = eMMaReferralReceiver.getReferrerId(context);
		// A referrer of "-1" is not stored locally, but it is still sent to the server.
		if(referrerId!=null&&!referrerId.equals("-1")){
			dic.put("emma_referrer_id", referrerId);
			String term = eMMaReferralReceiver.getReferrerTerm(context);
			String content = eMMaReferralReceiver.getReferrerContent(context);
			
			if(term!=null)
				dic.put("emma_utm_term", term);
			if(content!=null)
				dic.put("emma_utm_content", content);
		}
		
		if(latitude!=0||longitude!=0){
			dic.put("latitude", String.valueOf(latitude));
			dic.put("longitude", String.valueOf(longitude));
		}
		
		if(city!=null)
			dic.put("emma_city",city);
		if(country!=null)
			dic.put("emma_country",country);
		if(state!=null)
			dic.put("emma_state",state);
		
		Log("New user (ID="+kNewUser+") withParam:"+dic.toString());
		
		//JSON to save userData
		JSONObject eMMaUserInfo = new JSONObject(dic);
		
		//Save User Data locally as JSON
		saveInternalData(context, eMMaUserInfo);

		if(referrerId!=null&&referrerId.equals("-1"))
			dic.put("emma_referrer_id", referrerId);

		dic.put("emma_timestamp", getTimeStamp());
		
		if(geolocation!=null)
			dic.put("emma_geolocation",geolocation);
		
		//Request parameter from server
		dic.put("emma_retrieve", "yes");
		
		JSONObject json = new JSONObject(dic);
		
		//Create Data
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "newuser");
		param.put("json",json.toString());

		Map<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("newUser", "1");

		// The "newUser" marker is what sets keMMaAlreadyStarted once this call succeeds. Until
		// then, every session start sends newuser again.
		callURL(param,eMMaJSONResponse,userInfo,kNewUser);
	}
	
	/**
	 * Get current time in CET
	 *
	 * @return Current time in CET
	 */
	private static String getTimeStamp(){
		// Formatted in the CET zone as "YYYY-MM-DD HH:MM:SS", whatever the device time zone.
		Time t = new Time("CET");
		t.setToNow();
		
		String timeFormat = "%Y-%m-%d %H:%M:%S";
		
		return t.format(timeFormat);
	}

	/**
	 * Update the user information, optionally retrieving the user data from eMMa
	 *
	 */
	private static void updateUser(Context context, boolean retrieveUserInfo){
		updateUserWithExtras(context, null, retrieveUserInfo);
	}
	/**
	 * Extras are merged first, then customerid, referrer and location overwrite any keys they
	 * share. Values are cast to String, so a non-String extra value throws. The extras map is also
	 * passed as userInfo, and its "token" key triggers the post-success hook.
	 */
	static void updateUserWithExtras(Context c, Map<String, Object> extras, boolean retrieveUserInfo){

		context = c;
		String udid = eMMa.getUUID(context);
		String deviceid = eMMa.getDeviceID(context);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		String appVersion = "Undefined";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName; //Get the APP version
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String firmware = String.valueOf(android.os.Build.VERSION.SDK_INT);
		
	    if(firmware==null) firmware="Android undefined"; else firmware ="Android "+firmware;
		
		//Create dictionary to send events
		Map<String, Object> dic = new HashMap<String, Object>();

		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("app_version", appVersion);
		dic.put("os_version", firmware);
		dic.put("emma_build", String.valueOf(keMMaBuild));
	
		String time = eMMa.getTimeStamp();
		
		
		if(extras!=null){
			for (Entry<String, Object> entry : extras.entrySet()) {
			    String key = entry.getKey();
			    String value = (String)entry.getValue();
			    if(value!=null && value.length()>0){
			    	dic.put(key, value);
			    }
			    else{
			    	Log("Tag "+key+" has an invalid value.");
			    }
			}

		}
		
		String[] emailAndUser = getUserMailAndID(context);
		if(!emailAndUser[1].equals("Undefined")){
			dic.put("customerid", emailAndUser[1]);
		}
		
		String referrerId = eMMaReferralReceiver.getReferrerId(context);
		if(referrerId!=null&&!referrerId.equals("-1")){
			dic.put("emma_referrer_id", referrerId);
			String term = eMMaReferralReceiver.getReferrerTerm(context);
			String content = eMMaReferralReceiver.getReferrerContent(context);
			if(term!=null)
				dic.put("emma_utm_term", term);
			if(content!=null)
				dic.put("emma_utm_content", content);
		}
		
		if(latitude!=0||longitude!=0){
			dic.put("latitude", String.valueOf(latitude));
			dic.put("longitude", String.valueOf(longitude));
		}
		
		if(city!=null)
			dic.put("emma_city",city);
		if(country!=null)
			dic.put("emma_country",country);
		if(state!=null)
			dic.put("emma_state",state);
		
		Log("Updating user (ID="+kUpdateUser+") withParam:"+dic.toString());
		
		//JSON to save userData
		JSONObject eMMaUserInfo = new JSONObject(dic);
		
		//Save User Data locally as JSON
		saveInternalData(context, eMMaUserInfo);

		if(referrerId!=null&&referrerId.equals("-1"))
				dic.put("emma_referrer_id", referrerId);
		
		//Add time
		dic.put("emma_timestamp", time);
		if(geolocation!=null)
			dic.put("emma_geolocation",geolocation);
		
		int responseType = eMMaStatusResponse;
		
		//Check if we need to retrieve data from eMMa
		if(!loadInternalID(context) || retrieveUserInfo){
			askingeMMaData=true;
			dic.put("emma_retrieve", "yes");
			responseType=eMMaJSONResponse;
		}
		
		JSONObject json = new JSONObject(dic);
		
		//Create Data;
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "updateuser");
		param.put("json",json.toString());


		callURL(param,responseType,extras,kUpdateUser);
	}
	
	/**
	 * Get last push from eMMa server for the user
	 *
	 * @param context context of the app
	 */
	private static void getLastPushNotifications(Context context){

		String udid = eMMa.getUUID(context);
		String deviceid = eMMa.getDeviceID(context);
		String model = (android.os.Build.MODEL==null?"Undefined":android.os.Build.MODEL);
		
		//Create dictionary to send events
		Map<String, Object> dic = new HashMap<String, Object>();

		dic.put("udid", udid);
		dic.put("emma_device_id", deviceid);
		dic.put("device", model);
		dic.put("emma_timestamp", getTimeStamp());
		
		String[] emailAndCustomerId = eMMa.getUserMailAndID(context);			//Get user Mail and ID
		if(!emailAndCustomerId[1].equals("Undefined")){
			dic.put("customerid", emailAndCustomerId[1]);
		}
		
		JSONObject json = new JSONObject(dic);
		
		//Create Data
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "getlastpushnotification");
		param.put("json",json.toString());
		
		Log("Getting last push (ID="+kGetLastPush+") withParam:"+dic.toString());

		callURL(param,eMMaJSONResponse,null,kGetLastPush);
	}
	
	/**
	 * Set the push notification as viewed on the servers
	 *
	 * @param idPush id of the push viewed
	 */
	private static void setPushViewed(Context context, String idPush){
		
		//Create dictionary to send events
		Map<String, Object> dic = new HashMap<String, Object>();

		dic.put("pushId", idPush);
		
		JSONObject json = new JSONObject(dic);
		
		//Create Data
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "setviewed");
		param.put("json",json.toString());
		
		Log("Setting push viewed (ID="+kSetPushViewed+") withParam:"+dic.toString());
		
		callURL(param,eMMaStatusResponse,null,kSetPushViewed);

	}
	
	/**
	 * Ask for project ID for GCM
	 *
	 */
	private static void getGCMProjectID(Context context){

		//Create Data
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "getgcmprojectid");
		
		Log("Getting project ID (ID="+kGetGCMProjectID+")");

		callURL(param,eMMaJSONResponse,null,kGetGCMProjectID);
	}
	
	public static void unregisterPushService(Context context){
		GCMessaging.unregister(context);
	}
	
	/**
	 * Unregister the token for the user from eMMa
	 *
	 */
	static void unregistereMMaPush(Context context, String registrationId){
		
		Map<String, Object> dic = new HashMap<String, Object>();

		dic.put("os", "1");
		// GCM has already cleared its stored id when it reports the unregistration
		dic.put("token", registrationId);
		
		JSONObject json = new JSONObject(dic);
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("apiUser", apiUser);
		param.put("apiKey", apiKey);
		param.put("operation", "deletetoken");
		param.put("json",json.toString());

		Log("Deleting GCM registration id (ID="+kDeleteToken+") withParam:"+dic.toString());
		
		callURL(param,eMMaStatusResponse,null,kDeleteToken);

	}
	
	/**
	 * Treats the push notification to show the alert or the rich push and notify the tag name associated to this push
	 *
	 * @param message Message of the notification to send to the user
	 * @param productId name associated to the notification
	 * @param idPush id of the push to check afterwards
	 */
	private static void treatPushWithMessage(String message, String productId, String idPush, String url, String picture, boolean showAlert){
		
		addPushIdSeen(idPush);
		
		if(showAlert && url == null){
			
			String appName = eMMa.getApplicationLabel(context);
			
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(appName);
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {

			    } });
			alertDialog.show();
		}
		
        if(url != null){

        	richPushShown = true;

        	openRichPush(url);
        }
        else{
        	richPushShown = false;
        }

		if(delegate!=null){
			delegate.pushTag(productId);
		}
		
		setPushViewed(context, idPush);
		
	}
	
	private static void openRichPush(String url) {

		// context must be an Activity at this point, or the cast fails.
		final ViewGroup v = (ViewGroup)((Activity) context).findViewById(android.R.id.content);
		
		final RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
		
		final WebView webview = eMMaWebView.getWebView(context, url);
		rl.addView(webview,0);
		
		Button b = new Button(context);
		
		b.setText("X");
		b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Closing hides and empties the overlay and destroys the WebView. The emptied
				// layout stays attached to the content view.
				rl.setVisibility(View.GONE);
				rl.removeAllViews();
				webview.destroy();
	        }
		});
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		rlp.setMargins(0, 5, 5, 0);
		
		b.setLayoutParams(rlp);
		rl.addView(b);
		
		// The overlay is inserted as the first child. bringToFront moves a child to the end of its
		// parent, which in a LinearLayout would push it to the bottom of the layout instead of on
		// top.
		v.addView(rl, 0);
		
		//Bring the layout to the front unless the parent is a LinearLayout
		if (!(v instanceof LinearLayout)){
			rl.bringToFront();
		}
	}
	
	/**
	 * Ids are kept once each in a serialized ArrayList, in the order first seen.
	 */
	private static void addPushIdSeen(String idPush){
		@SuppressWarnings("unchecked")
		ArrayList<String> ids = (ArrayList<String>)loadObject(context, keMMaidPushSeen);
		
		if (ids == null)
			ids = new ArrayList<String>();
		
		if(!ids.contains(idPush))
			ids.add(idPush);
		
		saveObject(context, keMMaidPushSeen, ids);

	}
	
	private static ArrayList<String> getUserPushId(Context context){
		@SuppressWarnings("unchecked")
		ArrayList<String> ids = (ArrayList<String>)loadObject(context, keMMaidPushSeen);
		
		// Read-and-delete: each seen id is sent with at most one order.
		removeFile(context, keMMaidPushSeen);
		
		return ids;
	}
	
	// URL module - connection
	
	
	/**
	 * Calls the eMMa APIs with the specific IDws
	 * @param parameters dictionary to send for the request
	 * @param type 0 if JSON response, 1 if Status response
	 * @param userInfo when need to send extra information for receiving the answer
	 * @param idWebservice id of the webservice to call
	 * 
	 */
	private static void callURL( Map<String, String> parameters, int type, Map<String, Object> userInfo, int idWebservice ){
		
		// The id is taken before anything else, so the persisted entry and the running request
		// share the same key. onRemoteCallComplete removes the entry by that key on success.
		int newIdRequest = getNewIdRequest();
		
		if(eMMa.loadInternalID(context))
			parameters.put("eMMaUserID", String.valueOf(eMMaInternalID));
		
		if(type!=eMMaJSONResponse)
			saveRequestURL(parameters, type, newIdRequest, idWebservice);
		
		//Create Request and execute it
		eMMaCustomRequest ecr = new eMMaCustomRequest(new eMMaRequestDetails(parameters, type, idWebservice, newIdRequest), userInfo);
        ecr.execute();
	}
	
	/**
	 *  Save the requests when creating new requests var
	 *
	 */
	private static void saveRequestURL(Map<String, String> parameters, int type, int idReq, int idWebservice){

		eMMaRequestDetails erd = new eMMaRequestDetails(parameters, type, idWebservice, idReq);
		erd.timestamp = (new Date()).getTime();
		
		if(pendingRequests==null){
			pendingRequests = new eMMaPendingRequests();
		}

		// An existing entry with the same id is kept, not replaced. The whole map is rewritten to
		// the file on every call.
		if(!pendingRequests.containsKey(String.valueOf(idReq))){
			pendingRequests.put(String.valueOf(idReq),erd);
		}
		
		savePending();
	}

	
	/**
	 * Computed once and cached in SharedPreferences under keMMaUUID, so the value stays fixed
	 * after the first call. Each source may fail and stay null; null parts are concatenated as the
	 * text "null" before hashing. Without READ_PHONE_STATE the input starts with "null35…".
	 */
	private static String getUUID(Context context){
		
		//Try to load from the properties
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		
		String uuid = sp.getString(keMMaUUID, "Undefined");
		if(uuid.equals("Undefined"))
		{
			String m_szImei = null; // Requires READ_PHONE_STATE
			String 	m_szDevIDShort = null;
			String m_szAndroidID = null;
			String m_szWLANMAC = null; // Works if Wifi is turned on
			//Add the Permission for <USES-PERMISSION android:name="android.permission.READ_PHONE_STATE"></USES-PERMISSION>
			
			try
			{
			    TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			    m_szImei = TelephonyMgr.getDeviceId(); // Requires READ_PHONE_STATE
			}
			catch(Exception e)
			{}
			
			try
			{
			   	// "35" followed by 13 digits, each one a Build field's length mod 10. A BOARD of 7
			   	// characters adds digit 7, a MODEL of 12 adds 2.
			   	m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
			            (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) +
			            (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
			            (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) +
			            (Build.TYPE.length()%10) + (Build.USER.length()%10) ; // 13 digits
			}
			catch(Exception e)
			{}
			
			try
			{
				m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}
			catch(Exception e)
			{}
			
			try
			{
				 WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				 m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			}
			catch(Exception e)
			{}

			
			String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC;

			// The result is a 32-character uppercase hex MD5 of the combined string.
			uuid = eMMa.md5(m_szLongID);
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(keMMaUUID,uuid);
			editor.commit();

		}
		
		return uuid;
	}
	
    @SuppressLint("DefaultLocale")
	private static String md5(String s) 
    {
        MessageDigest m = null;
        
		try 
		{
			m = MessageDigest.getInstance("MD5");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
        m.update(s.getBytes(),0,s.length());
        byte p_md5Data[] = m.digest();
        
        String m_szUniqueID = new String();
        for (int i=0;i<p_md5Data.length;i++) 
        {
            int b =  (0xFF & p_md5Data[i]); 
            // if it is a single digit, make sure it have 0 in front (proper padding) 
            if (b <= 0xF) m_szUniqueID+="0";
            // add number to string
            m_szUniqueID+=Integer.toHexString(b); 
        }                                     // hex string to uppercase 
                                              
        m_szUniqueID = m_szUniqueID.toUpperCase();
        
        return m_szUniqueID;
    }

    /**
     * Cached under keMMaDeviceID after the first call. ANDROID_ID is preferred. If it is null or
     * equals the listed value, the IMEI is tried, then the generated UUID.
     */
    private static String getDeviceID(Context context){
		
		//Try to load from the properties
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		
		String deviceId = sp.getString(keMMaDeviceID, "Undefined");
		if(deviceId.equals("Undefined"))
		{
	        // The Android ID is used in preference to the IMEI
	        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID );
			
	        //If we don't have any android id, we continue having the UUID ID or a stored one
			if(androidId == null || "9774d56d682e549c".equals(androidId)){
				//Now try the IMEI
			    TelephonyManager tm = (TelephonyManager)(context.getSystemService( Context.TELEPHONY_SERVICE ));
			    deviceId = tm.getDeviceId();
			    
			    //Just to set something in case nothing at all is working, re-use the UUID
			    if(deviceId == null)
			    {
			    	deviceId = getUUID(context);
			    }
			}
			else{
				deviceId = androidId;
			}
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(keMMaDeviceID,deviceId);
			editor.commit();
		}

	    // Use the ids previously computed or stored in the prefs file
	    return deviceId;
	}
	
    
    /**
     * Get user mail and ID from sharedPreferences
     */
    private static String[] getUserMailAndID(Context context){
    	// "Undefined" marks a missing value. Callers test index 1 (the user id) against it before
    	// sending customerid.
    	String[] userMailAndID = new String[2];
    	
    	SharedPreferences sp = context.getSharedPreferences(keMMaFilesName,Context.MODE_PRIVATE);
    	
    	userMailAndID[0] = sp.getString(keMMaUserMail,"Undefined");
    	userMailAndID[1] = sp.getString(keMMaUserID,"Undefined");
    	
    	return userMailAndID;
    }
    
    /**
     * Get eMMa is active from sharedPreferences
     */
	private static boolean getActive(Context context){
		
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName,Context.MODE_PRIVATE);
		
		boolean active = sp.getBoolean(keMMaActive, true);
		
		if(active == false){
			
			long current = System.currentTimeMillis();
			long last = sp.getLong(keMMaLastActive, 0);
			
			if(current - last > -1702967296){
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean(keMMaActive,true);
				ed.commit();
			}
			
			return false;
		}

		return true;
	}
	
	/**
	 * Disable eMMa functionality and register the time it was disabled.
	 */
	@SuppressWarnings("unused")
	private static void disableeMMa(Context context){
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName,Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(keMMaActive,false);
		long time = System.currentTimeMillis();

		ed.putLong(keMMaLastActive, time);
		
		ed.commit();
	}	

	/**
	 * Writes a debug message when logging is enabled
	 * @param str message to log
	 */
	static void Log(String str){
		if(enableLog)
			Log.d("eMMa",str);
	}
	
	/**
	 *  Generates the apiKey and apiUser
	 *  @param appKey to be splitted
	 */
	private static void generateApiKeyAndApiUserFrom(String appKey){
		// The appKey is split so the last 9 characters become apiKey and the rest apiUser.
		// "ABCDEFGHIJKL" gives apiUser "ABC" and apiKey "DEFGHIJKL". Keys shorter than 10
		// characters are rejected, so apiUser has at least one character.
		if(appKey.length()<10){
			Log("AppKey is not valid");
		}
		else{
			
			// Set only once per process: a later session start with another appKey keeps the first
			// values.
			if(apiUser==null)
				apiUser = appKey.substring(0,appKey.length() - 9);
			
			if(apiKey==null)
				apiKey = appKey.substring(appKey.length() - 9);
		}
	}
	/**
	 *  Marks the session as started after a successful new user request.
	 *  @param info when checking for extras
	 */
	private static void setSessionStartedIfNecessary(Map<String, Object> info){
		// Only a newuser request carries the "newUser" marker.
		if(info!=null){
			if(info.containsKey("newUser")){
				SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(keMMaAlreadyStarted,true);
				editor.commit();
			}
		}
	}
	
	/**
	 *  Saves the user mail and ID after a successful login or register request.
	 *  @param info when checking for extras
	 */
	@SuppressWarnings("unchecked")
	private static void setUserAndMailIfNecessary(Map<String, Object> info){
		// The user mail/id are saved only when both are present. Extras go out as a separate
		// updateuser call after the login/register success.
		if(info!=null){
			if(info.containsKey("login")||info.containsKey("register")){
				String mail = (String) info.get("mail");
				String userId = (String) info.get("userId");
				if(mail!=null&&userId!=null){
					SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(keMMaUserMail,mail);
					editor.putString(keMMaUserID,userId);
					editor.commit();
					
					if(info.containsKey("extras"))
						updateUserWithExtras(context, (Map<String, Object>) info.get("extras"), false);
				}
			}
		}
	}
	
	/**
	 *  Marks the push token as registered after a successful request with a token.
	 *  @param info when checking for extras
	 */
	private static void setTokenRegisteredIfNecessary(Map<String, Object> info){
		if(info!=null){
			// Set only when an updateuser call carrying a "token" extra succeeds.
			if(info.containsKey("token")){
					SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean(keMMaPushTokenRegistered,true);
					editor.commit();
			}
		}
	}
	
	/**
	 * Add the instance of the failed request to the collection
	 * @param ecr eMMaCustomRequest failed request
	 */
	private static synchronized void addFailRequest(eMMaCustomRequest ecr){
		
		// Failures of the error-report call itself are never queued, so reporting cannot loop.
		if(ecr.details.idws!=kErrorWebservice){

			if(failedRequests==null){
				failedRequests = new ArrayList<eMMaCustomRequest>();
			}
			
			if(temporalFailedRequests==null){
				temporalFailedRequests = new ArrayList<eMMaCustomRequest>();
			}
				
			//Do not add failed requests twice
			if(!failedRequests.contains(ecr)){
				temporalFailedRequests.add(ecr);
					
			}
			
			// Starts the timer on the first failure after it was stopped.
			checkTimerStatus();
			
			Log("Request failed added with count "+failedRequests.size()+temporalFailedRequests.size());
		}
	}
	
	/**
	 * Gets a new unique ID for the new requests
	 * @return next available request ID
	 */
	private static int getNewIdRequest(){
		// The counter is persisted on every call. On load it is restored only when pending.plist
		// reads back; otherwise it restarts at 0.
		idRequest++;
		
		SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(kIdRequest, idRequest);
		editor.commit();
		
		return idRequest;
	}
	
	/**
	 * Load pending requests from device. Based on plist.
	 * @return eMMaPendingRequest pending requests loaded from device
	 */
	private static eMMaPendingRequests loadPendingRequests(){
		eMMaPendingRequests pending;
		
		try { 
		     FileInputStream fis = context.openFileInput("pending.plist");
		     ObjectInputStream is = new ObjectInputStream(fis);
		     pending = (eMMaPendingRequests) is.readObject();
		     is.close();
		     fis.close();
		     
		     SharedPreferences sp = context.getSharedPreferences(keMMaFilesName,Context.MODE_PRIVATE);
			//Get the last value saved instead of sequence
			idRequest = sp.getInt(kIdRequest, 0);

		}catch(Exception e){
			// A missing or unreadable file resets both the map and the id counter.
			idRequest = 0;
			pending = new eMMaPendingRequests();
		}
		
		if(pending == null){
			idRequest = 0;
			pending = new eMMaPendingRequests();
		}
		
		return pending;
	}
	/**
	 * Save pending requests in device. Based on plist.
	 */
	private static void savePending(){
	      try{
	    	  FileOutputStream fos = context.openFileOutput("pending.plist", Context.MODE_PRIVATE); // this will take care of file creation.
	    	  ObjectOutputStream os = new ObjectOutputStream(fos); 
	    	  os.writeObject(pendingRequests); 
	    	  os.close(); 
	    	  fos.close();
	    	  
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Initialise the timer, and substitute the old one.
	 */
	private static void initTimer(){
		if(timer!=null)
			timer.cancel();
		timer = new Timer();
		// The first retry pass runs 1000 ms after scheduling, then every keMMaTimerInterval (60000
		// ms). It runs on the Timer's own thread, not the UI thread.
		timer.schedule(new timerClass(), 1000, keMMaTimerInterval);
	}
	
	/**
	 * Starts or stops the timer depending on the number of failed requests.
	 */
	private static void checkTimerStatus(){
		// A null timer means no retry cycle is scheduled. The timer is rebuilt as soon as any
		// failure is counted.
		int count = failedRequests.size() + temporalFailedRequests.size();
		
		if(count==0&&timer!=null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		else{
			if(count>0&&timer==null){
				initTimer();
			}
		}
	}
	
	/**
	 * Action made every minute if there is any failed request.
	 */
	private static class timerClass extends TimerTask {

		//Timer method
		public void run() {
			restartFailed();
		}
	}
	
	/**
	 * This function is periodically called after calling the failure method in
	 * one request.
	 */
	private static synchronized void restartFailed(){
		
		// Requests that failed since the last tick are moved into the working list first. Failures
		// reported while this list is being walked go to temporalFailedRequests and wait for the
		// next tick. A retried request that fails again comes back through addFailRequest.
		failedRequests.addAll(temporalFailedRequests);
		temporalFailedRequests.clear();
		Log("Restarting failed:"+failedRequests.toString());
		
		for (eMMaCustomRequest ecr : failedRequests) {
		  repeatRequest(ecr);
		}
		
		// The list is emptied even though retries are still in flight. Only requests that fail
		// again reappear.
		failedRequests.clear();
		
		// Stops the timer once there is nothing left to retry.
		checkTimerStatus();
	}
	
	/**
	 * This functions repeats the connection to the server while the request
	 * failed less than 3 times. Otherwise it logs the error and reports it.
	 */
	private static void repeatRequest(eMMaCustomRequest ecr){
		
		int numError = ecr.details.numError;
		
		// Each failed request is re-executed at most three times, with numError going 1, 2, 3, in
		// a fresh eMMaCustomRequest that shares the same details object. From the fourth failure
		// on, it is no longer retried and may be reported through sendErrorForWS.
		if(numError<3){
			ecr.details.numError=++numError;
			Log("Restarting request failed ("+ecr.details.numError+")");
			eMMaCustomRequest necr = new eMMaCustomRequest(ecr.details, ecr.userInfo);
			necr.execute();
			ecr.cancel(true);
		}
		else{
			if(ecr.details.errorType!=0){
				Log("Request failed with error:"+ecr.details.errorType);
				if(isOnline()){
					sendErrorForWS(ecr.details.idws, ecr.details.errorType);
				}
				
			}
			else{
				Log("Request failed with unspecified error");
				sendErrorForWS(ecr.details.idws, ecr.details.errorType);
			}
		}
	}

	/**
	 * Restart the pending requests saved on the device, except the promo ones
	 */
	private static void repeatPendingRequests(){
		
		ArrayList<eMMaRequestDetails> erds = pendingRequests.requests();
		
		for (eMMaRequestDetails ecd : erds) {

			// A saved request is replayed only if it was saved less than 1800000000 ms ago. Promo
			// calls (kWebView, kTabBarView) are never replayed: the replay passes a null userInfo,
			// and their response handling reads the target views from userInfo.
			if((new Date()).getTime() - ecd.timestamp < 1800000000L && ecd.idws!=kWebView && ecd.idws!=kTabBarView){
				eMMaCustomRequest ecr = new eMMaCustomRequest(ecd,null);
				ecr.execute();
			}
        }
        
		// The whole map is cleared after replay, and replayed requests are not written back. If
		// the app dies again before they finish, they are gone.
		pendingRequests.clear();
	}

	private static boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * At most one error report per keMMaTimeBetweenErrors (3600000 ms, one hour). The last send
	 * time is kept under kLastTimeKey so the limit holds across launches.
	 */
	private static void sendErrorForWS(int idws, int error){

		if(lastTimeError==0)
			lastTimeError = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE).getLong(kLastTimeKey, 0);

		//Send trail error webservice every hour
		if(lastTimeError == 0 || (lastTimeError!=0&&(new Date()).getTime()-lastTimeError>keMMaTimeBetweenErrors)){
			
			//Don't send error again
			if(idws != kErrorWebservice){
				//Create array of errors
				String errorString = idws+"|"+error+"|"+new Date()+"|"+apiUser+apiKey;
				
				Map<String, String> dic = new HashMap<String, String>();

				dic.put("error",errorString);
				
				Log("Sending error (ID="+kErrorWebservice+") for webservice:"+idws+" with error:"+error);
				
				callURL(dic,eMMaStatusResponse,null,kErrorWebservice);	
				
				//Update last time
				
				lastTimeError = (new Date()).getTime();
				SharedPreferences sp = eMMa.context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				e.putLong(kLastTimeKey, lastTimeError);
				e.commit();
			}
		}
	}
	
	/*
	 * Get for checking if adTracker is enabled or disabled.
	 */
	static boolean isAdTrackerEnabled(){
		return adTrackerEnabled;
	}
	
	/**
	 * Called when a request gets a response from the server
	 */
	
	static void onRemoteCallComplete(eMMaCustomRequest ecr){
		
		boolean error;
		JSONObject jSon;
		int reply;
		
		switch (ecr.details.responseType){
		// Status replies are plain numbers. Text that does not parse as an int becomes 0 and
		// counts as a failure, as does any code outside 200–299. "200" succeeds; "0", "404" or
		// "abc" are queued for retry, with errorType set to the parsed code.
		case eMMaStatusResponse:
			Log("Status response:"+ecr.details.response+" forID:"+ecr.details.idws);
			ecr.details.response = ecr.details.response.trim();
			
			reply = 0;
			
			try{
				reply = Integer.parseInt(ecr.details.response);
			}
			catch(Exception e){
				
			}
			
			//Check the status code
			if(eMMa.checkStatus(reply)){
				ecr.details.needToRepeat=true;
				ecr.details.errorType=reply;
			}
			else{
				ecr.details.needToRepeat=false;
			}
			
			break;
			
		case eMMaJSONResponse:
			Log("JSON response:"+ecr.details.response+" forID:"+ecr.details.idws);
			//Transform the response into a JSON
			
			error = false;
			jSon = null;
			try {
				jSon = new JSONObject(ecr.details.response);
			} catch (JSONException e) {
				//Error
				error = true;
			}
			
			// A body that is not valid JSON, or that carries the "error_eMMa" key, is retried with
			// errorType keMMaErrorJSONInvalid (1).
			if(error || (jSon != null && jSon.has(keMMaError))){
				error = true;
			}
			
			if(!error){
				try {
					
					// treatDataResponse returns false only for newuser/updateuser replies whose
					// "error" is not "0". Other handled calls count as done even when the server
					// reports an error, so they are not retried.
					if(eMMa.treatDataResponse(jSon, ecr.details.idws, ecr.userInfo)){
						ecr.details.needToRepeat=false;
					}
					else{
						ecr.details.needToRepeat=true;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without an expected field is retried like an invalid one
					ecr.details.needToRepeat=true;
					ecr.details.errorType=eMMa.keMMaErrorJSONInvalid;
				}
			}
			else{
				ecr.details.needToRepeat=true;
				ecr.details.errorType=eMMa.keMMaErrorJSONInvalid;
			}
			break;
			
		}
		
		if(ecr.details.needToRepeat){
			
			addFailRequest(ecr);
			Log("Request finished with ID:"+ecr.details.idws+" and FAIL flag");
		}
		else{
			// The tag is the request id used as the pending.plist key. The success hooks run only
			// here, so the started flag, stored mail/user id and token flag change only after the
			// server accepted the call.
			pendingRequests.removeKey(String.valueOf(ecr.details.tag));
			savePending();
			
			setSessionStartedIfNecessary(ecr.userInfo);
			setUserAndMailIfNecessary(ecr.userInfo);
			setTokenRegisteredIfNecessary(ecr.userInfo);
			Log("Request finished with ID:"+ecr.details.idws);
		}
	}
	
	
	
	static void onRemoteCallFailed(eMMaCustomRequest ecr){
		
		//Activate repeat flag and error flag on request
		ecr.details.needToRepeat=true;
		// Every transport failure is retried, tagged with keMMaErrorHTTP (2).
		ecr.details.errorType=eMMa.keMMaErrorHTTP;
		
		//If there is a request connection HTTP problem add fail request
		if(ecr.details.needToRepeat){
			addFailRequest(ecr);
		}
		Log("Request failed with ID:"+ecr.details.idws);
		
		//When getting data from connection
    	if(ecr.details.idws==kNewUser||ecr.details.idws==kUpdateUser){
    		
    		// Clears the in-flight flag so the next getUserID/getUserInfo can issue a new retrieve
    		// request, instead of waiting for this one.
    		if(eMMa.pendingUserInfo||eMMa.pendingUserID){
    			eMMa.askingeMMaData=false;
    			Log("No data was available for this user. Next Start Session will retry to get it");
    		}
    	}
	}
	
	/**
	 * Check status response from the server on URL calls
	 * @param value status code
	 * @return boolean informing on status code failure
	 */
	private static boolean checkStatus(int value){		
		// Returns true on failure. Only codes 200 to 299 count as success.
		return (value == 0 || (value < 200 || value >= 300));
	}
	
	/**
	 * Downloads the tab image in the background and then adds the tab on the UI thread. A failed
	 * download leaves the tab without an icon.
	 */
	private static void addTabWithImage(final TabHost mTabHost, final TabSpec spec, final String name, final String urlImage, final Intent intent){
		new AsyncTask<Void, Void, Drawable>(){
			@Override
			protected Drawable doInBackground(Void... params) {
				return getDrawableFromURL(urlImage);
			}
			
			@Override
			protected void onPostExecute(Drawable dr) {
				spec.setIndicator(name, dr);
				spec.setContent(intent);
				mTabHost.addTab(spec);
			}
		}.execute();
	}
	
	/**
	 * Runs the download on the calling thread and returns null on any failure.
	 */
	private static Drawable getDrawableFromURL(String src) {
		BitmapDrawable drawable = null;
		
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
			InputStream input = connection.getInputStream();
			
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        
	        if(myBitmap!=null)
	        	drawable = new BitmapDrawable(context.getResources(), myBitmap);
	    } catch (Exception e) {
	        // Just return null without crashing
	    }
	    
	    return drawable;
	}
	
	/**
	 * Treats the data from the JSON response of the server
	 * 
	 * @param info with the data coming from eMMa
	 * @param idws idwebservice for the call
	 * @param userInfo with the dictionary used to get the object
	 * @return success flag.
	 * @throws JSONException 
	 */
	private static boolean treatDataResponse(JSONObject info, int idws, Map<String, Object> userInfo) throws JSONException{
		boolean ret = true;
		
		switch (idws) {
			case kWebView:
				// The content view captured in checkForWebview is the parent of the overlay.
				ViewGroup v = (ViewGroup) userInfo.get("viewLayout");
				//Error
				String error = info.getString("error");
				
				// getString throws JSONException when "error" is missing. onRemoteCallComplete
				// catches and logs it.
				if(error!=null && error.equals("0")){
					JSONObject response = info.getJSONObject("response");
					
					String url = response.getString("URL");
					
					if(userInfo.containsKey("webviewParams")){
						String webviewParams = (String) userInfo.get("webviewParams");
						
						// Caller parameters are appended with "?" or "&" depending on whether the
						// URL already has a query.
						if(url.contains("?"))
							url +="&"+webviewParams;
						else
							url +="?"+webviewParams;
					}
					
					int canClose = response.getInt("canClose");
					
					String idPromo;
					
					if(response.has("id"))
						idPromo = response.getString("id");
					else
						idPromo = "0";
					
					String timesString;
					
					if(response.has("times"))
						timesString = response.getString("times");
					else
						timesString = "0";
					
					// A times value of 0 means no cap: the promo is shown on every matching
					// response. Any other value caps how often this promo id is shown, counted in
					// SharedPreferences under "eMMa_promoview_"+id. With times=3, the first three
					// responses store 1, 2 and 3 and show the promo; the fourth finds 3<3 false
					// and shows nothing.
					int times = Integer.valueOf(timesString);
					
					boolean isPromoToBeShown = true;
					
					JSONObject filterInfo = info.optJSONObject("FILTER_INFO");

					//Filters are only checked when no rich push is shown
					if(!richPushShown && filterInfo!=null){
						boolean andFilter = filterInfo.optBoolean("AND",true);
						
						boolean continueChecking = true;
						
						JSONArray osVersions = filterInfo.optJSONArray("OS_VERSION");

						if(osVersions != null){
							isPromoToBeShown = false;
							
							String firmware = String.valueOf(android.os.Build.VERSION.SDK_INT);
							
						    if(firmware==null) firmware="Android undefined"; else firmware ="Android "+firmware;
						    
							for(int i=0; i<osVersions.length()&&!isPromoToBeShown; i++){
								if(osVersions.optString(i).equals(firmware)) {
									isPromoToBeShown = true;
								}
							}
							
							if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
								continueChecking=true;
							else
								continueChecking=false;
						}
						
						if(continueChecking){
							JSONArray appVersions = filterInfo.optJSONArray("APP_VERSION");

							if(appVersions != null){
								isPromoToBeShown = false;
								
								String appVersion = "Undefined";
								try {
									appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName; //Get the APP version
								} catch (Exception e) {
								}

								for(int i=0; i<appVersions.length()&&!isPromoToBeShown; i++){
									if(appVersions.optString(i).equals(appVersion)) {
										isPromoToBeShown = true;
									}
								}
								
								if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
									continueChecking=true;
								else
									continueChecking=false;
							}
						}
						
						if(continueChecking){
							JSONObject countryObject = filterInfo.optJSONObject("COUNTRY");

							if(countryObject != null){
								String countryName = countryObject.optString("NAME");
								
								isPromoToBeShown = false;
								
								if(countryName.equals(country))
									isPromoToBeShown = true;
								
								if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
									continueChecking=true;
								else
									continueChecking=false;
							}
						}
						
						if(continueChecking){
							JSONObject cityObject = filterInfo.optJSONObject("CITY");

							if(cityObject != null){
								String cityName = cityObject.optString("NAME");
								
								isPromoToBeShown = false;
								
								if(cityName.equals(city))
									isPromoToBeShown = true;
								
							}
						}
					}
					
					// A rich push shown since the last checkForWebview suppresses this promo
					// entirely.
					if(isPromoToBeShown && !richPushShown){
						
						if(times==0){
							//Just depend on the webview closing event
							Log("Showing webView with url:"+url);
							
							final RelativeLayout rl = new RelativeLayout(context);
							rl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
							
							final WebView webview = eMMaWebView.getWebView(context, url);
							
							rl.addView(webview,0);
							
							// Only canClose == 1 adds a close button. Without it the overlay has
							// no close control.
							if(canClose==1){
								
								Button b;
								
								// A caller-supplied button is reused and gets this click listener.
								if(userInfo.containsKey("customButtonWebView"))
									b = (Button) userInfo.get("customButtonWebView"); 
								else{
									b = new Button(context);
									b.setText("X");
								}
								
								b.setOnClickListener(new View.OnClickListener() {
							        public void onClick(View v) {
										rl.setVisibility(View.GONE);
										rl.removeAllViews();
										webview.destroy();
							        }
								});
								
								RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
								rlp.setMargins(0, 5, 5, 0);
								
								b.setLayoutParams(rlp);
								rl.addView(b);
							}
							v.addView(rl, 0);

							if (!(v instanceof LinearLayout))
								rl.bringToFront();
						}
						else{
							boolean forDisplaying = false;
							
							SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
							
							int timesSaved;
							
							String idPromoTreated = "eMMa_promoview_"+idPromo;
							
							if(sp.contains(idPromoTreated)){
								
								timesSaved = sp.getInt(idPromoTreated, 0);
								
								if(timesSaved<times){
									forDisplaying = true;
									timesSaved++;
								}
							}
							else{
								forDisplaying = true;
								timesSaved = 1;
							}
							
							if(forDisplaying){
								SharedPreferences.Editor e = sp.edit();
								e.putInt(idPromoTreated, timesSaved);
								e.commit();
								
								Log("Showing webView with url:"+url);
								
								final RelativeLayout rl = new RelativeLayout(context);
								rl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
								
								final WebView webview = eMMaWebView.getWebView(context, url);
								
								rl.addView(webview,0);
								
								if(canClose==1){
									
									Button b;
									
									if(userInfo.containsKey("customButtonWebView"))
										b = (Button) userInfo.get("customButtonWebView");
									else{
										b = new Button(context);
										b.setText("X");
									}
									
									b.setOnClickListener(new View.OnClickListener() {
								        public void onClick(View v) {
											rl.setVisibility(View.GONE);
											rl.removeAllViews();
											webview.destroy();
								        }
									});
									
									RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
									rlp.setMargins(0, 5, 5, 0);
									
									b.setLayoutParams(rlp);
									rl.addView(b);
								}
								
								v.addView(rl, 0);

								if (!(v instanceof LinearLayout))
									rl.bringToFront();
							}
						}
					}
				}	
				break;
				
			case kTabBarView:
				TabHost mTabHost = null;
				
				// Always present, since checkForPromoOnTabHost stores it unconditionally.
				boolean forFragment = (Boolean) userInfo.get("forFragment");
				
				if(userInfo.containsKey("tabHost"))
					mTabHost =  (TabHost) userInfo.get("tabHost");
				
				String errorTab = info.getString("error");
				
				if(errorTab!=null && errorTab.equals("0")){
					JSONObject response = info.getJSONObject("response");
					
					String url = response.getString("URL");
					
					if(userInfo.containsKey("webviewParams")){
						String webviewParams = (String) userInfo.get("webviewParams");
						
						if(url.contains("?"))
							url +="&"+webviewParams;
						else
							url +="?"+webviewParams;
					}
					
					String name;
					
					if(response.has("tab_name"))
						name = response.getString("tab_name");
					else
						name = null;
					
					// Empty tab names and image URLs count as absent.
					if(name!=null&&name.length()<=0)
						name=null;
					
					String urlImage;
					
					if(response.has("tab_image"))
						urlImage = response.getString("tab_image");
					else
						urlImage = null;
					
					if(urlImage!=null&&urlImage.length()<=0)
						urlImage=null;
					
					String idPromo;
					
					if(response.has("id"))
						idPromo = response.getString("id");
					else
						idPromo = "0";
					
					String timesString;
					
					if(response.has("times"))
						timesString = response.getString("times");
					else
						timesString = "0";
					
					int times = Integer.valueOf(timesString);

					boolean isPromoToBeShown = true;
					
					JSONObject filterInfo = info.optJSONObject("FILTER_INFO");
					
					// Same filter chain as the webview promo: OS_VERSION, APP_VERSION, COUNTRY,
					// CITY, stopping early as AND/OR dictates. Unlike the webview case, a rich
					// push that is on screen does not skip these checks or the tab.
					if(filterInfo!=null){
						boolean andFilter = filterInfo.optBoolean("AND",true);
						
						boolean continueChecking = true;
						
						JSONArray osVersions = filterInfo.optJSONArray("OS_VERSION");

						if(osVersions != null){
							isPromoToBeShown = false;
							
							String firmware = String.valueOf(android.os.Build.VERSION.SDK_INT);
							
						    if(firmware==null) firmware="Android undefined"; else firmware ="Android "+firmware;
						    
							for(int i=0; i<osVersions.length()&&!isPromoToBeShown; i++){
								if(osVersions.optString(i).equals(firmware)) {
									isPromoToBeShown = true;
								}
							}

							if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
								continueChecking=true;
							else
								continueChecking=false;
						}
						
						if(continueChecking){
							JSONArray appVersions = filterInfo.optJSONArray("APP_VERSION");

							if(appVersions != null){
								isPromoToBeShown = false;
								
								String appVersion = "Undefined";
								try {
									appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName; //Get the APP version
								} catch (Exception e) {
								}

								for(int i=0; i<appVersions.length()&&!isPromoToBeShown; i++){
									if(appVersions.optString(i).equals(appVersion)) {
										isPromoToBeShown = true;
									}
								}
								
								if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
									continueChecking=true;
								else
									continueChecking=false;
							}
						}
						
						if(continueChecking){
							JSONObject countryObject = filterInfo.optJSONObject("COUNTRY");

							if(countryObject != null){
								String countryName = countryObject.optString("NAME");
								
								isPromoToBeShown = false;
								
								if(countryName.equals(country))
									isPromoToBeShown = true;
								
								if((andFilter&&isPromoToBeShown)||(!andFilter&&!isPromoToBeShown))
									continueChecking=true;
								else
									continueChecking=false;
							}
						}
						
						if(continueChecking){
							JSONObject cityObject = filterInfo.optJSONObject("CITY");

							if(cityObject != null){
								String cityName = cityObject.optString("NAME");
								
								isPromoToBeShown = false;
								
								if(cityName.equals(city))
									isPromoToBeShown = true;								
							}
						}
					}
					
					if(isPromoToBeShown){
					
						if(times==0){

							if(forFragment){
								Log("Sending webview for fragment with url:"+url);
								// In fragment mode no TabHost is touched: the URL, name and image
								// go to the fragment delegate.
								fragmentDelegate.onAddeMMaTab(url, name, urlImage);
							}
							else{
								Log("Showing TabHostWebView with url:"+url);
								
								Intent intent = new Intent(context,eMMaTabWebView.class);
								intent.putExtra("url",url);
								
								// onBack travels in the Intent, so the object passed must be
								// Serializable at runtime.
								if(userInfo.containsKey("onBack"))
									intent.putExtra("onBack",(Serializable) userInfo.get("onBack"));
								
								if(userInfo.containsKey("topBar"))
									intent.putExtra("topBar",(Serializable) userInfo.get("topBar"));
								
								TabSpec spec = null;
								
								if(userInfo.containsKey("tabSpec"))
									spec = (TabSpec) userInfo.get("tabSpec");
								
								// With neither name nor image, a caller-supplied TabSpec is used
								// with its own indicator. Otherwise a tab tagged "TAG_PROMO_EMMA"
								// labeled "PROMO" is made.
								if(name==null&&urlImage==null){
									if(spec==null){
										spec = mTabHost.newTabSpec("TAG_PROMO_EMMA");
										spec.setIndicator("PROMO", null);
									}
								}
								else{
									
									if(spec==null)
										spec = mTabHost.newTabSpec("TAG_PROMO_EMMA");

									// With an image, the tab is added once the image is downloaded
									// off the UI thread.
									if(urlImage!=null){
										addTabWithImage(mTabHost, spec, name, urlImage, intent);
										break;
									}
									
									spec.setIndicator(name, null);
								}
								
								spec.setContent(intent);
								mTabHost.addTab(spec);
							}
						}
						else{
							boolean forDisplaying = false;
							int timesSaved;
							
							SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
							
							
							// This counter is separate from the webview one ("eMMa_promoview_"),
							// so the same promo id is capped independently as a tab and as a
							// webview.
							String idPromoTreated = "eMMa_promoTabview_"+idPromo;
							
							if(sp.contains(idPromoTreated)){
								
								timesSaved = sp.getInt(idPromoTreated, 1);
								
								if(timesSaved<times){
									forDisplaying = true;
									timesSaved++;
								}
							}
							else{
								forDisplaying = true;
								timesSaved = 1;
							}
							
							if(forDisplaying){
								SharedPreferences.Editor e = sp.edit();
								e.putInt(idPromoTreated, timesSaved);
								e.commit();
								
								if(forFragment){
									Log("Sending webview for fragment with url:"+url);
									fragmentDelegate.onAddeMMaTab(url, name, urlImage);
								}
								else{
									Log("Showing TabHostWebView with url:"+url);
									
									Intent intent = new Intent(context,eMMaTabWebView.class);
									intent.putExtra("url",url);
									
									if(userInfo.containsKey("onBack"))
										intent.putExtra("onBack",(Serializable) userInfo.get("onBack"));
									
									if(userInfo.containsKey("topBar"))
										intent.putExtra("topBar",(Serializable) userInfo.get("topBar"));
									
									TabSpec spec = null;
									
									if(userInfo.containsKey("tabSpec"))
										spec = (TabSpec) userInfo.get("tabSpec");
									
									if(name==null&&urlImage==null){
										if(spec==null){
											spec = mTabHost.newTabSpec("TAG_PROMO_EMMA");
											spec.setIndicator("PROMO", null);
										}
									}
									else{
										
										if(spec==null)
											spec = mTabHost.newTabSpec("TAG_PROMO_EMMA");

										if(urlImage!=null){
											addTabWithImage(mTabHost, spec, name, urlImage, intent);
											break;
										}
										
										spec.setIndicator(name, null);
									}
									
									spec.setContent(intent);
									mTabHost.addTab(spec);
								}
							}
						}
					}
				}		
				break;
				
			
			case kUpdateUser:
			case kNewUser:
				//Error
				String errorn = info.getString("error");
				
				// An "error" of "0" means success. "info" is merged into the local data, so
				// OnGetUserInfo receives the merged local JSON, not only the server's part.
				if(errorn!=null && errorn.equals("0")){

					JSONObject response = info.getJSONObject("response");
					JSONObject jsonInfo =  response.getJSONObject("info");
					int userId = response.getInt("ideMMaUser");
					
					saveInternalID(context,userId);
					saveInternalData(context,jsonInfo);
					
					askingeMMaData=false;
					
					if(userInfoDelegate!=null){
						
						if(pendingUserInfo){
							pendingUserInfo=false;
						
							userInfoDelegate.OnGetUserInfo(new JSONObject(eMMaInternalData));
						}
						
						if(pendingUserID){
							pendingUserID=false;
							userInfoDelegate.OnGetUserID(userId);
						}
					}
				}
				else{	
					// The only false return: the caller retries this user request.
					ret=false;
				}
				break;
			case kGetLastPush:
				String errorp = info.getString("error");
				
				if(errorp!=null && errorp.equals("0")){
					JSONObject response = info.getJSONObject("response");
					
					String productId = response.getString("productId");
					String idPush = response.getString("id");
					String message = response.getString("text");
					
					String url = null;
					String picture = null;
					
					if(response.has("url"))
						url = response.optString("url",null);
					
					if(response.has("richPicture"))
						picture = response.optString("richPicture",null);
					
					treatPushWithMessage(message, productId, idPush, url, picture, true);
				}
				break;
				
			// The "response" string is the GCM sender id. When it changes, the old registration is
			// dropped and the registered flag reset, so continueStartPushSystem registers again
			// with the new id.
			case kGetGCMProjectID:
				String errorc = info.getString("error");
				
				if(errorc!=null&&errorc.equals("0")){
					String projectId = info.getString("response");
					
					SharedPreferences sp = context.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
					String senderId = sp.getString(keMMaGCMSenderId, "");
					
					//If is different, we save the new one
					if(!senderId.equals(projectId)){
						
						//It must change. We remove the old one
						if(senderId.length()>0){
							Log("Unregistering previous id");
							GCMessaging.unregister(context);
						}
						
						Log("Registering new project ID: "+projectId);
						
						//We save the setting of push token registered as false
						SharedPreferences.Editor edit = sp.edit();
						edit.putBoolean(keMMaPushTokenRegistered, false);
						edit.putString(keMMaGCMSenderId, projectId);
						edit.commit();
					}
					
					//We continue the startPush
					continueStartPushSystem();
				}
				else{
					//Not able to get from server, you need to force it with the code
					if(errorc!=null &&errorc.equals("1")){
						Log("You need to provide to eMMa your Project ID for the GCM servers.");
					}
				}
				
				break;
			default:
				break;
			
		}
		
		return ret;
	}
	
	/**
	 * Internal user ID and data stored on the device
	 */
	
	private static boolean loadInternalID(Context ctx){
		
		// An id of 0 means unknown. Once a non-zero id is loaded, it is cached for the process.
		if(eMMaInternalID==0){
			
			//Try to load from the properties

			SharedPreferences sp = ctx.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
			
			eMMaInternalID = sp.getInt(keMMaInternalID, 0);
			
			if(eMMaInternalID == 0){
				return false;
			}
		}

	    return true;
	}
	
	private static void saveInternalID(Context ctx, int ID){
		eMMaInternalID = ID;
		
		SharedPreferences sp = ctx.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(keMMaInternalID, ID);
		ed.commit();
	}
	
	/**
	 * Loaded once per process. Later writes go through saveInternalData, which updates the cached
	 * copy too.
	 */
	private static boolean loadInternalUserInfo(Context ctx){
		
		//Try to load from the properties
		if(eMMaInternalData==null){
			
			SharedPreferences sp = ctx.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
			
			eMMaInternalData = sp.getString(keMMaInternalData, null);
			
			if(eMMaInternalData == null) return false;
		}

	    return true;

	}
	
	/**
	 * Merges into the stored JSON rather than replacing it: new keys override, absent ones stay.
	 * Stored {a:1,b:2} plus {b:3,c:4} gives {a:1,b:3,c:4}. putOpt skips null values.
	 */
	private static void saveInternalData(Context ctx, JSONObject userInfo){
		
		if (userInfo != null){
			
			SharedPreferences sp = ctx.getSharedPreferences(keMMaFilesName, Context.MODE_PRIVATE);
			
			SharedPreferences.Editor ed = sp.edit();
			
			String jsonString = sp.getString(keMMaInternalData, null);
			
			JSONObject json;
			
			try {
				if(jsonString!=null)
					json = new JSONObject(jsonString);
				else
					json = new JSONObject();
				
				Iterator<String> keys = userInfo.keys();
				
				while(keys.hasNext()) {
					String key = keys.next();
					json.putOpt(key, userInfo.opt(key));
				}
					
				eMMaInternalData =json.toString();
				
				ed.putString(keMMaInternalData, eMMaInternalData);
				ed.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
//Encryption class
	private static class Encryption {
		
	    private static String toHexadecimal(byte[] digest){
			String hash = "";
			
			
			// Pads bytes below 0x10 so 0x05 becomes "05", not "5".
			for(byte aux : digest) {
				int b = aux & 0xff;
				if (Integer.toHexString(b).length() == 1) hash += "0";
				hash += Integer.toHexString(b);
			}
			return hash;
		}
	    
	    /**
	     * The digest is given as lowercase hex, two characters per byte.
	     */
	    public static String getStringMessageDigest(String message, String algorithm){
			byte[] digest = null;
			byte[] buffer = message.getBytes();
			
			try {
				MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
				messageDigest.reset();
				messageDigest.update(buffer);
				digest = messageDigest.digest();
			} catch (NoSuchAlgorithmException ex) {
				System.out.println("Error creando Digest");
			}
			return toHexadecimal(digest);
		}
	}
	
}
