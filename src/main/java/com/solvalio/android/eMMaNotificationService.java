/*
 * Holds the data for one notification. customIntentNotification fills an instance, show builds and
 * posts it, and the static cancel removes it by the same ID. The picture is fetched inside show
 * before posting, so a slow or failing URL delays the notification. A failure only removes the
 * expanded picture.
 */
package com.solvalio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Notification of an eMMa push. There is one at a time: a new one replaces the previous one.
 */
class eMMaNotificationService {
	
	/**
	 * show and cancel both use this ID. cancel removes exactly what show posted, and each show
	 * replaces the notification already shown.
	 */
	private static final int keMMaNotificationId = 4815; //Id of the eMMa notification in the NotificationManager
	
	private Context context;
	private String ticker;
	private String title;
	private String text;
	private String richPictureUrl;
	private int icon;
	private Intent intent;
	
	/**
	 * Prepares a notification that opens the intent's Activity when touched
	 * 
	 * @param richPictureUrl picture shown in the expanded notification, or null
	 */
	static eMMaNotificationService customIntentNotification(Context c, String ticker, String title, String text, String richPictureUrl, int icon, Intent intent){
		// No checks are made. Null strings go straight to the builder, and a null intent reaches
		// PendingIntent.getActivity in show.
		eMMaNotificationService ns = new eMMaNotificationService();
		ns.context = c;
		ns.ticker = ticker;
		ns.title = title;
		ns.text = text;
		ns.richPictureUrl = richPictureUrl;
		ns.icon = icon;
		ns.intent = intent;
		return ns;
	}
	
	/**
	 * Posts the notification. The rich picture is downloaded on the calling thread; if it does
	 * not load, the notification goes without it.
	 */
	void show(){
		// Request code 0 with FLAG_UPDATE_CURRENT makes every eMMa notification reuse one
		// PendingIntent, whose extras are replaced by those of the newest intent.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(context)
			.setSmallIcon(icon)
			.setTicker(ticker)
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(pi)
			.setAutoCancel(true);
		
		// A null URL skips the download. Any other URL costs a network attempt before posting, and
		// connect and read may each wait up to 10 s.
		if(richPictureUrl!=null){
			Bitmap picture = getBitmapFromURL(richPictureUrl);
			// decodeStream returns null when the data is not an image it can decode. A reachable
			// URL that does not point to an image therefore also gives a plain notification.
			if(picture!=null)
				builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(text));
		}
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(keMMaNotificationId, builder.build());
	}
	
	/**
	 * Removes the eMMa notification
	 */
	static void cancel(Context c){
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(keMMaNotificationId);
	}
	
	/**
	 * @return the picture, or null when it cannot be loaded
	 */
	private static Bitmap getBitmapFromURL(String src){
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			// Every failure ends here: a malformed URL, a timeout or an I/O error. Only the URL is
			// logged.
			eMMa.Log("Rich picture not loaded: "+src);
			return null;
		}
	}
}
