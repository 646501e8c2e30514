/*
 * Hosts the preference screen in the activity's content view, and saves the chosen UI colour under
 * ui_colorkey as an int parsed from the list's colour string.
 */
package es.quadador.pixplayer.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import es.quadador.pixplayer.R;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace rather than add, so a recreated activity swaps the restored fragment for a new
        // one instead of stacking two.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The list offers colours as strings and stores nothing itself; the colour is saved
            // as an int, which is how MainActivity and the adapters read ui_colorkey.
            findPreference("ui_colorkey").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putInt("ui_colorkey", Color.parseColor((String) newValue))
                            .apply();
                    return true;
                }
            });
        }
    }
}
