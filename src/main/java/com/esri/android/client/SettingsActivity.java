/*
 * Settings screen built from preferences. onCreate loads the preferences, enables the
 * clear-search-history item only when the suggestions database holds rows, and attaches listeners
 * to that item and the about item. onCreateDialog builds dialog 0, a no-title-bar about dialog
 * with the app version and info texts whose links can be clicked. isSearchHistoryEmpty reads the
 * context field, which onCreate sets, so the check works only after that.
 */
package com.esri.android.client;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
  
  private Preference aboutPreference;
  
  Preference clearHistoryPreference;
  
  Context context;
  
  /**
   * Counts the rows of the suggestions table in suggestions.db, opened read-only. A missing file
   * counts as empty, and so does a SQLiteException, since the count stays 0.
   */
  final boolean isSearchHistoryEmpty(){
	  int count = 0;
	  boolean isEmpty;
	  File databasePath = context.getDatabasePath("suggestions.db");
	  if (databasePath.exists()) {
		  try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cur = db.rawQuery("SELECT count(*) FROM suggestions", null);
			if (cur.moveToFirst()) {
			    // After moveToFirst the position is 0, so this reads the single count(*) column.
			    count = cur.getInt(cur.getPosition());
			} 
			cur.close();
			db.close();
		} catch (SQLiteException e) {
			// ignored; the count found so far is used
		}
	  }
	  String msg = "Number of search history entries: " +  count;
	  // With 4 stored searches, for example, the count is 4 and this returns false, so onCreate
	  // enables the clear item.
	  isEmpty = count == 0;
	  return isEmpty;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings_preferences);
    
    // Must be set before isSearchHistoryEmpty runs, because that method uses it to find the
    // database path.
    context = SettingsActivity.this;
    clearHistoryPreference = (Preference)this.getPreferenceScreen().findPreference(
    			"clear_search_history");
    
    clearHistoryPreference.setEnabled(!isSearchHistoryEmpty());
    clearHistoryPreference.setOnPreferenceClickListener(new ClearHistoryPreferenceListener(this));

    aboutPreference = (Preference)this.getPreferenceScreen().findPreference("about");
    aboutPreference.setOnPreferenceClickListener(new ShowDialogPreferenceListener(this));
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    
    switch (id) {    
    // Only id 0 builds a dialog; any other id returns null.
    case 0:
      final Resources r = getResources();
      dialog = new Dialog(SettingsActivity.this, android.R.style.Theme_NoTitleBar);
      
      LayoutInflater factory = getLayoutInflater();
      View view = factory.inflate(R.layout.about, null);
      dialog.setContentView(view);
      
      // The button label is the about string and the arcgis_for_android string joined by a space.
      String arcgis_android = r.getString(R.string.about) + " " + r.getString(R.string.arcgis_for_android);
      Button ArcGISButton = (Button)view.findViewById(R.id.ArcGIS_button);
      ArcGISButton.setText(arcgis_android);
      
      int appVersionCode;
      String appVersionName;
      try {
        // Flags 0 ask for basic package info, which carries the versionName and versionCode used
        // as the version string's two format arguments.
        PackageInfo packageinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        appVersionCode = packageinfo.versionCode;
        appVersionName = packageinfo.versionName;
        
        TextView appVersion = (TextView) view.findViewById(R.id.appVersion);
        appVersion.setText(r.getString(R.string.version, appVersionName, appVersionCode));
      } catch (PackageManager.NameNotFoundException e) {
        // no version data; the version line is left as it is
      } 
      
      TextView androidAPIView = (TextView) view.findViewById(R.id.androidAPIInfo);
      // LinkMovementMethod lets the links inside this text be clicked; the same is done for all
      // four info views.
      androidAPIView.setMovementMethod(LinkMovementMethod.getInstance());

      TextView aboutESRIView = (TextView) view.findViewById(R.id.aboutESRIInfo);
      aboutESRIView.setMovementMethod(LinkMovementMethod.getInstance());
      
      TextView sendFeedbackView = (TextView) view.findViewById(R.id.sendFeedbackInfo);
      sendFeedbackView.setMovementMethod(LinkMovementMethod.getInstance());
      
      TextView licenseAgreementView = (TextView) view.findViewById(R.id.licenseAgreementInfo);
      licenseAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
      
      // The ArcGIS button gets a DialogDismissListener bound to this dialog.
      view.findViewById(R.id.ArcGIS_button).setOnClickListener(new DialogDismissListener(dialog));
      
      break;
    default:
      dialog = null;
    }
    
    return dialog;
  }
  
}
