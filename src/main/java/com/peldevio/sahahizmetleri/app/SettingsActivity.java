/*
 * Settings screen for the monochrome switch on document photos and for the brightness and contrast
 * applied to them, all kept in the user preferences from Prefs. Its static getters are how other
 * screens, such as PhotoGalleryActivity, read these values without opening this screen. Brightness
 * is stored as a signed value but shown on a seek bar shifted up by 255, and setBrightness and
 * getBrightness(true) convert between the two forms. Contrast is stored as the raw bar position.
 * Widgets take their starting values before their listeners are attached, and after that every
 * slider change is saved at once.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;

public class SettingsActivity extends Activity {

    ToggleButton toggleMonochrome;
    TextView textMonochrome;
    SeekBar seekBarBrightness;
    SeekBar seekBarContrast;
    LinearLayout layoutBrightnessContrast;
    TextView textBrightnessValue;
    TextView textContrastValue;
    Button resetSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toggleMonochrome = (ToggleButton) findViewById(R.id.toggleMonochrome);
        textMonochrome = (TextView) findViewById(R.id.textMonochrome);
        seekBarBrightness = (SeekBar) findViewById(R.id.seekBarBrightness);
        seekBarContrast = (SeekBar) findViewById(R.id.seekBarContrast);
        layoutBrightnessContrast = (LinearLayout) findViewById(R.id.layoutBrightnessContrast);
        textBrightnessValue = (TextView) findViewById(R.id.textBrightnessValue);
        textContrastValue = (TextView) findViewById(R.id.textContrastValue);
        resetSettings = (Button) findViewById(R.id.buttonResetSettings);

        // The value read is written straight back, so the key is stored explicitly from the first
        // visit onward.
        if (Prefs.getUserPrefs().getBoolean(Const.SETTINGS_MONOCHROME, true)) {
            textMonochrome.setText("Evrak Resimlerinde Monochrome Özelliği Açık");
            Prefs.getUserPrefs().edit().putBoolean(Const.SETTINGS_MONOCHROME, true).apply();
            layoutBrightnessContrast.setVisibility(View.VISIBLE);
            seekBarBrightness.setProgress((int) getBrightness(true));
            seekBarContrast.setProgress((int) getContrast());
        } else {
            textMonochrome.setText("Evrak Resimlerinde Monochrome Özelliği Kapalı");
            Prefs.getUserPrefs().edit().putBoolean(Const.SETTINGS_MONOCHROME, false).apply();
            layoutBrightnessContrast.setVisibility(View.GONE);
        }

        // The starting state is set before the listener is attached, so it does not trigger a
        // second write.
        toggleMonochrome.setChecked(Prefs.getUserPrefs().getBoolean(Const.SETTINGS_MONOCHROME, true));
        toggleMonochrome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textMonochrome.setText("Evrak Resimlerinde Monochrome Özelliği Açık");
                    Prefs.getUserPrefs().edit().putBoolean(Const.SETTINGS_MONOCHROME, true).apply();
                    layoutBrightnessContrast.setVisibility(View.VISIBLE);
                } else {
                    textMonochrome.setText("Evrak Resimlerinde Monochrome Özelliği Kapalı");
                    Prefs.getUserPrefs().edit().putBoolean(Const.SETTINGS_MONOCHROME, false).apply();
                    layoutBrightnessContrast.setVisibility(View.GONE);
                }
            }
        });

        textContrastValue.setText(Float.toString(getContrast()));
        textBrightnessValue.setText(Float.toString(getBrightness(false)));
        // Both bars are set before their listeners exist, so opening the screen does not write
        // values back to storage.
        seekBarContrast.setProgress((int) getContrast());
        seekBarBrightness.setProgress((int) getBrightness(true));


        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called on every change, including programmatic setProgress calls made after this
                // point, such as those in resetSettings.
                setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setContrast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        resetSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSettings();
            }
        });
    }

    /**
     * Stores the bar position itself; for example, bar 120 saves contrast 120.0.
     */
    private void setContrast(float contrast) {
        textContrastValue.setText(Float.toString(contrast));
        Prefs.getUserPrefs().edit().putFloat(Const.SETTINGS_CONTRAST, contrast).apply();
    }

    private void setBrightness(float brightness) {
        // seek bar position is the stored brightness shifted up by 255
        brightness += -255;
        textBrightnessValue.setText(Float.toString(brightness));
        Prefs.getUserPrefs().edit().putFloat(Const.SETTINGS_BRIGHTNESS, brightness).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static float getBrightness(boolean isSeekBarValue) {
        // Returns the stored signed value, or with true that value plus 255 for the bar, falling
        // back to Const.START_BRIGHTNESS when nothing is stored.
        return isSeekBarValue ? Prefs.getUserPrefs().getFloat(Const.SETTINGS_BRIGHTNESS, Const.START_BRIGHTNESS) + 255.0f : Prefs.getUserPrefs().getFloat(Const.SETTINGS_BRIGHTNESS, Const.START_BRIGHTNESS);
    }

    public static float getContrast() {
        return Prefs.getUserPrefs().getFloat(Const.SETTINGS_CONTRAST, Const.START_CONTRAST);
    }

    public static boolean isMonochrome() {
        // Reads the same key as the toggle, with false as the fallback when nothing is stored.
        return Prefs.getUserPrefs().getBoolean(Const.SETTINGS_MONOCHROME, false);
    }

    private void resetSettings() {
        textMonochrome.setText("Evrak Resimlerinde Monochrome Özelliği Açık");
        Prefs.getUserPrefs().edit().putBoolean(Const.SETTINGS_MONOCHROME, true).apply();
        layoutBrightnessContrast.setVisibility(View.VISIBLE);

        // Brightness is written directly here, without setBrightness, because the stored value is
        // already in signed form.
        textBrightnessValue.setText(Float.toString(Const.START_BRIGHTNESS));
        Prefs.getUserPrefs().edit().putFloat(Const.SETTINGS_BRIGHTNESS, Const.START_BRIGHTNESS).apply();

        setContrast(Const.START_CONTRAST);
        // These listeners are attached, so each setProgress passes back through setBrightness and
        // setContrast and saves again. The brightness round trip, start plus 255 then minus 255,
        // gives the start value back when it is a whole number.
        seekBarBrightness.setProgress((int) getBrightness(true));
        seekBarContrast.setProgress((int) getContrast());

        // The toggle listener runs if the checked state changes and writes the same monochrome
        // value again.
        toggleMonochrome.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_before_check_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Logs out, then starts the login screen on a cleared task so the back button cannot
            // return to earlier screens.
            LoginManager.logOut();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        // Returns true for every item, including ones this method does nothing with.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
