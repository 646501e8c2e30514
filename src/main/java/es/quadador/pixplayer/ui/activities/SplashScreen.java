/*
 * Sends the user to the welcome screen on first launch and to MainActivity afterwards, then
 * finishes itself. Before leaving, it writes the shown flag and a Facebook access token with its
 * expiry time into the default shared preferences.
 */
package es.quadador.pixplayer.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;

public class SplashScreen extends AppCompatActivity {

	SharedPreferences mPrefs;
	final String welcomeScreenShownPref = "welcomeScreenShown";
	final String fbAccess_TokenPref = "fbaccesstoken";
	final String fbAccess_Expire = "fbaccessexpire";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);
		String access_token = mPrefs.getString(fbAccess_TokenPref, null);
		long expires = mPrefs.getLong(fbAccess_Expire, 0);

		Intent mainIntent;

		// Only the very first launch reads false here, because the flag is written as true below
		// before the next activity starts.
		if (!welcomeScreenShown) {
			mainIntent = new Intent(this, WelcomeScreen.class);
		} else {
			mainIntent = new Intent(this, MainActivity.class);
		}

		// The SDK's current token is used only when none was stored before; expires becomes
		// milliseconds from Date.getTime().
		if (access_token == null) {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {
				access_token = AccessToken.getCurrentAccessToken().getToken();
				expires = AccessToken.getCurrentAccessToken().getExpires()
						.getTime();

			}
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(welcomeScreenShownPref, true);
		editor.putString(fbAccess_TokenPref, access_token);
		editor.putLong(fbAccess_Expire, expires);
		editor.commit();

		// Calling finish removes the splash from the back stack, so Back does not return to it.
		startActivity(mainIntent);
		finish();
	}
}
