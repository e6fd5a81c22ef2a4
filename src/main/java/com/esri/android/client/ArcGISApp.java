/*
 * Keeps the process-wide login state and three sets of favorite map items: local, per-user
 * credentialed and mobile-server. Each set lives both in a static in-memory collection and in its
 * own SharedPreferences file. onCreate opens the files, reads the stored user name and encrypted
 * password, decrypts the password and hands both to FindMapService. A FindMapResultReceiver marks
 * the user logged in and reloads favorites when the service replies with code 5, then passes that
 * code to every registered receiver. storeFavorite writes favorites and loadFavoritesFromDisk
 * rereads them, so onCreate must have set the static prefs fields before any static favorite
 * method runs.
 */
package com.esri.android.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.esri.android.client.crypto.CredentialCipher;
import com.esri.android.client.webmap.CatalogContentProvider;
import com.esri.android.client.webmap.FindMapService;
import com.esri.android.client.webmap.MobileServer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ArcGISApp extends Application {
	private static boolean syncing = false;
	
	private static String username;
	private static String password;
	
	/**
	 * Hex MD5 digest of the user name, or the plain user name if digesting failed; it forms the
	 * credentialed favorites file name and is stored as the value of each credentialed entry.
	 */
	private static String encryptedUsername;
	
	/**
	 * Package-private so the nested receiver can set it; set true by a code-5 reply or a login
	 * whose encrypt and commit did not throw, and set false by logout.
	 */
	static boolean loggedIn = false;
	
	// list of favorite web map items
	private static ArrayList favorites = new ArrayList();
	// list of credentialed favorite web map items
	private static ArrayList credentialedFavorites = new ArrayList();
	// mapping for favorite mobile map servers items
	private static Map mobileServerFavorites = new ConcurrentHashMap();
	
	// on-disk storage for favorite web map items
	private static SharedPreferences favoritesPrefs;
	// on-disk storage for credentialed favorite web map items
	private static SharedPreferences credentialedPrefs;
	// on-disk storage for favorite mobile map servers
	private static SharedPreferences mobileServerPrefs;
	
	/**
	 * Never below zero: adjustPendingCount clamps it after each decrement.
	 */
	private static int pendingCount = 0;

	/**
	 * Receivers registered through addResultReceiver; each is sent code 5 with an empty bundle
	 * when a service login reply arrives, and the list only grows.
	 */
	ArrayList resultReceivers = new ArrayList();
	/**
	 * Non-static inner class holding the app instance so it can reach the instance list of result
	 * receivers.
	 */
	private class FindMapResultReceiver extends ResultReceiver{
		private ArcGISApp app;
		
		public FindMapResultReceiver(ArcGISApp app, Handler handler){
			super(handler);
			this.app = app;
		}
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Only code 5 is acted on, as a successful login reply; every other code is ignored.
			if (resultCode == 5){
				loggedIn = true;
				ArcGISApp.loadFavoritesFromDisk();
				
				for(ResultReceiver receiver : (ArrayList<ResultReceiver>) app.resultReceivers) {
					receiver.send(5, Bundle.EMPTY);
				}
			}
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The local and mobile-server files are opened on every start, while credentialedPrefs is
		// opened only when credentials are stored or on login.
		favoritesPrefs = ArcGISApp.this.getSharedPreferences("ArcGISApp_Favorites", MODE_PRIVATE);
		mobileServerPrefs = ArcGISApp.this.getSharedPreferences("ArcGISApp_Favorites_MobileServer", MODE_PRIVATE);
		
		SharedPreferences prefs = ArcGISApp.this.getSharedPreferences("ArcGISApp", MODE_PRIVATE);
		username = prefs.getString("USER","");
		password = prefs.getString("PASSWORD","");
		// getString defaults to "", so a missing key for either value skips decryption and the
		// credentialed service start.
		if( (username.length() > 0) && (password.length() > 0) ){
			CredentialCipher cipher = new CredentialCipher();
			try {
				// If decrypt throws, the service is not started, credentialedPrefs stays unset,
				// the password is cleared and the exception is logged.
				password = cipher.decrypt(password);
				// The decrypted password is passed in the intent; new Handler() binds to the main
				// looper because onCreate runs on the main thread, so replies arrive there.
				Intent intent = new Intent(this, FindMapService.class);
				intent.putExtra("USERNAME", username);
				intent.putExtra("PASSWORD", password);
				intent.putExtra("RESULTRECEIVER", new FindMapResultReceiver(this, new Handler()));
				startService(intent);
				// Uses the static username read above, so it must follow the prefs read; it opens
				// the per-user file that the next load fills from.
				initCredentialedFavorites();
			} catch (Exception e) {
				password = "";
				Log.e("ArcGISApp", "Unable to decrypt stored password", e);
			}
		}
		// Fills the in-memory lists from disk, including credentialed favorites when the branch
		// above opened credentialedPrefs.
		loadFavoritesFromDisk();
		ArcGISApp.loadFavoritesFromDisk();
		
		// Action 9 is sent whether or not credentials were stored; a code-5 reply still sets
		// loggedIn and reloads favorites.
		Intent findMapIntent = new Intent(ArcGISApp.this, FindMapService.class);
		findMapIntent.putExtra("ACTION", 9);
		findMapIntent.putExtra("RESULTRECEIVER", new FindMapResultReceiver(this, new Handler()));
		startService(findMapIntent);
	}
	
	final public void addResultReceiver(ResultReceiver resultReceiver){
		resultReceivers.add(resultReceiver);
	}
	
	/**
	 * Stores the user name and the encrypted password, then keeps the plain password in memory for
	 * getPassword. loggedIn becomes true only when encrypt and commit did not throw. The in-memory
	 * credentials and the credentialed file are set either way.
	 */
	public final void login(String username, String password) {
		SharedPreferences prefs = ArcGISApp.this.getSharedPreferences("ArcGISApp",MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putString("USER", username);
		CredentialCipher cipher = new CredentialCipher();
		try {
			prefsEditor.putString("PASSWORD", cipher.encrypt(password));
			prefsEditor.commit();
			loggedIn = true;
		} catch (Exception e) {
			// Unable to encrypt!
			e.getMessage();
		}
		// The parameters shadow the static fields, so the qualified names are needed to assign
		// them.
		this.username = username;
		this.password = password;
		
		// Opens the per-user file before the load so its keys enter credentialedFavorites.
		initCredentialedFavorites();
		
		loadFavoritesFromDisk();
	}
	
	/**
	 * Removes the stored credentials, deletes catalog rows in group 1 and prunes each credentialed
	 * favorite from the service. It then drops credentialedPrefs without deleting the per-user
	 * file, so a later login with the same name finds its favorites again.
	 */
	public final void logout() {
		SharedPreferences prefs = ArcGISApp.this.getSharedPreferences("ArcGISApp",MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove("USER");
		prefsEditor.remove("PASSWORD");
		prefsEditor.commit();
		
		loggedIn = false;
		
		getContentResolver().delete(CatalogContentProvider.CONTENT_URI, "groupid = 1", null);
		for(Object key : credentialedFavorites){
			FindMapService.pruneFromMyFavorites2((String) key);
		}
		// With credentialedPrefs null, loadFavoritesFromDisk skips the credentialed block, so the
		// list cleared next stays empty.
		credentialedPrefs = null;
		credentialedFavorites.clear();
		loadFavoritesFromDisk();
	}
	
	
	private void initCredentialedFavorites(){
		if(username != null) {
			try {
				MessageDigest digest = java.security.MessageDigest
						.getInstance("MD5");
				digest.update(username.getBytes("UTF-8"));
				byte messageDigest[] = digest.digest();
	
				// Create Hex String
				BigInteger bi = new BigInteger(1, messageDigest);
				encryptedUsername = bi.toString(16);
			} catch (NoSuchAlgorithmException e) {
				// couldn't create a digest of the username
				Log.e("ArcGISApp", "NoSuchAlgorithmException", e);
			} catch (UnsupportedEncodingException e) {
				// couldn't create a digest of the username
				Log.e("ArcGISApp", "UnsupportedEncodingException", e);
			}
	
			// Falls back to the raw name only when no digest was ever produced.
			if(encryptedUsername == null){
				encryptedUsername = username;
			}
	
			// The suffix gives each user a separate file, distinct from the shared local file
			// "ArcGISApp_Favorites".
			credentialedPrefs = ArcGISApp.this.getSharedPreferences("ArcGISApp_Favorites_" + encryptedUsername, MODE_PRIVATE);
		}		
	}

	/**
	 * The local list and the mobile map are always cleared and refilled; the credentialed list is
	 * refilled only while credentialedPrefs is set. It throws NullPointerException if onCreate has
	 * not yet opened favoritesPrefs and mobileServerPrefs.
	 */
	public static void loadFavoritesFromDisk() {
		favorites.clear();
		for (String key : favoritesPrefs.getAll().keySet()) {
			favorites.add(key);
		}
		
		mobileServerFavorites.clear();
		Map all = mobileServerPrefs.getAll();
		// Values are cast to String, matching storeFavorite, which writes only strings into this
		// file.
		for (Map.Entry entry : (Set<Map.Entry>)all.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			mobileServerFavorites.put(key, value);
		}
		
		if( credentialedPrefs != null ){
			credentialedFavorites.clear();
			for (String key : credentialedPrefs.getAll().keySet()) {
				credentialedFavorites.add(key);
			}
		}
	}

	/**
	 * Chooses the store by argument. A non-null address stores name to URL text in the mobile
	 * file. Otherwise a non-null value marks a credentialed favorite, whose own value is ignored
	 * in favour of encryptedUsername and which needs credentialedPrefs open. Otherwise the key is
	 * stored as its own value, for example abc=abc. An existing key rewrites the same prefs entry,
	 * but another copy is appended to the list until the next load.
	 */
	private static void storeFavorite(String key, String value, URL address) {
		SharedPreferences.Editor prefsEditor = null;
		if(address != null) {
			value = address.toString();
			prefsEditor = mobileServerPrefs.edit();
			prefsEditor.putString(key, value);
			mobileServerFavorites.put(key, value);
		} else if(value != null){	// credentialed favorite
			prefsEditor = credentialedPrefs.edit();
			prefsEditor.putString(key, ArcGISApp.encryptedUsername);
			credentialedFavorites.add(key);
		} else {	// local favorite
			prefsEditor = favoritesPrefs.edit();
			prefsEditor.putString(key, key);
			ArcGISApp.favorites.add(key);
		}
		// commit writes synchronously before returning.
		prefsEditor.commit();
	}

	public static void addFavorite(String key, String value) {
		storeFavorite(key, value, null);
	}

	public static void addFavorite2(String itemid) {	
		storeFavorite(itemid, null, null);
	}

	/**
	 * Removes the id from each store that holds it, deleting its prefs entry and asking
	 * FindMapService to prune it once per store. ArrayList.remove drops only the first copy of a
	 * repeated id.
	 */
	public static void removeFavorite2(String itemid) {
		if(mobileServerFavorites.containsKey(itemid)){
			String value = (String) mobileServerFavorites.remove(itemid);
			if(value != null){
				SharedPreferences.Editor prefsEditor = mobileServerPrefs.edit();
				prefsEditor.remove(itemid);
				prefsEditor.commit();
				FindMapService.pruneFromMyFavorites2(itemid);
			} else {
				Log.e("ArcGISApp", "removeFavorite() - Could not remove " + itemid + " from mobile server favorites.");
			}
		}
		if(favorites.contains(itemid)) {
			if (favorites.remove(itemid)) {
				SharedPreferences.Editor prefsEditor = favoritesPrefs.edit();
				prefsEditor.remove(itemid);
				prefsEditor.commit();
				FindMapService.pruneFromMyFavorites2(itemid);
			} else {
				Log.e("ArcGISApp", "removeFavorite() - Could not remove " + itemid + " from favorites.");
			}
		}
		if(credentialedFavorites.contains(itemid)) {
			if (credentialedFavorites.remove(itemid)) {
				SharedPreferences.Editor prefsEditor = credentialedPrefs.edit();
				prefsEditor.remove(itemid);
				prefsEditor.commit();
				FindMapService.pruneFromMyFavorites2(itemid);
			} else {
				Log.e("ArcGISApp", "removeFavorite() - Could not remove " + itemid + " from credentialed favorites.");
			}
		}
	}

	/**
	 * A null name returns false without touching the collections.
	 */
	public static boolean isFavorite(String name) {
		boolean result = false;

		if (name != null) {
			result = favorites.contains(name)
					|| credentialedFavorites.contains(name) 
					|| mobileServerFavorites.containsKey(name);
		}

		return result;
	}

	public static void addMobileServerFavorite(String mapName, URL serverAddress) {
		storeFavorite(mapName, null, serverAddress);
	}

	/**
	 * Removes every mobile-server favorite whose address equals the server's address and clears
	 * the saved MAPID when that id contains the address. It then refreshes the favorites screen,
	 * which also happens when the prefs or the address were null.
	 */
	public static void removeMobileServerFavorites2(MobileServer server, Context context) {
		if(server == null){
			return;
		}
		String targetAddress = server.getAddress();
		if(mobileServerPrefs != null && targetAddress != null) {
			SharedPreferences.Editor prefsEditor = mobileServerPrefs.edit();
			Set<Map.Entry<String, String>> entries = mobileServerFavorites.entrySet();
			// ConcurrentHashMap iterators tolerate the removals made inside this loop.
			for(Map.Entry entry : entries){
				String address = (String) entry.getValue();
				if(address.equals(targetAddress)){
					String itemid = (String) entry.getKey();
					prefsEditor.remove(itemid);
					FindMapService.pruneFromMyFavorites2(itemid);
					mobileServerFavorites.remove(itemid);
				}
			}
			prefsEditor.commit();
			SharedPreferences appPrefs = context.getSharedPreferences("ArcGISApp", MODE_PRIVATE);
			String mapId = appPrefs.getString("MAPID", "");
			// Substring test: any saved map id that includes the address text is cleared.
			if(mapId.contains(targetAddress)){
				SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
				appPrefsEditor.remove("MAPID");
				appPrefsEditor.commit();
			}
		}
		MyFavoritesActivity.refreshFavorites();
	}

	static public boolean isLoggedIn(){
		return loggedIn;
	}
	
	static public void setSyncing(boolean flag){
		syncing = flag;
	}
	
	static public boolean isSyncing(){
		return syncing;
	}
	
	/**
	 * Decrementing from 0 yields -1, which the check below resets to 0.
	 */
	static public void adjustPendingCount(boolean increment){
		if(increment){
			ArcGISApp.pendingCount++;
		} else {
			ArcGISApp.pendingCount--;
		}
		if(ArcGISApp.pendingCount < 0){
			ArcGISApp.pendingCount = 0;
		}
	}
	
	/**
	 * When logged in, returns a new list of local then credentialed ids; otherwise it returns the
	 * live favorites list itself, so a caller's changes alter app state.
	 */
	static public ArrayList getFavoritesAsList2() {
		ArrayList list = null;
		if(loggedIn) {
			list = new ArrayList(ArcGISApp.favorites.size() + ArcGISApp.credentialedFavorites.size());
			list.addAll(ArcGISApp.favorites);
			list.addAll(ArcGISApp.credentialedFavorites);
		} else {
			list = ArcGISApp.favorites;
		}
		return list;
	}
	
	// returns a flat list of itemid, server address pairs
	static public ArrayList getMobileServerFavoritesAsList(){
		ArrayList list = new ArrayList(ArcGISApp.mobileServerFavorites.size() * 2);
		Set<Map.Entry<String, String>> entries = mobileServerFavorites.entrySet();
		for(Map.Entry entry : entries){
			list.add(entry.getKey());
			list.add(entry.getValue());
		}
		return list;
	}

	public static String getUsername(){
		return username;
	}
	
	/**
	 * Returns the decrypted in-memory password, "" when decryption failed or none was stored, and
	 * null before onCreate runs.
	 */
	public static String getPassword(){
		return password;
	}
	
}
