package the.flashlight.plus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: sound_on, vibration_on and led_on_start, read by SuperTorciaActivity from
 * the default shared preferences.
 */
public class PreferenzeActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in this XML must be the ones SuperTorciaActivity reads.
        addPreferencesFromResource(R.xml.preferenze);
    }
}
