/*
 * Runs the level screen. On creation it picks portrait or landscape from a stored device width,
 * probing the device once with DeviceChecker when none is stored, and stops early if the screen
 * still has to rotate. Otherwise it counts launches for an occasional rating prompt, builds the
 * navigation drawer and banner ad, starts the tracker and may show an expiry notice. Each onResume
 * reloads display settings into static fields and wires a fresh OrientationSensor to rulerView,
 * and onPause stops it. Static saveRoll and savePitch persist calibration offsets through the
 * shared editor and sensor.
 */
package hp.jhin.braum;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.zzatp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jhin.braum.R;

public class SmartLevel extends ActionBarActivity {

    protected static float deviceWidth = 0;
    protected static boolean isSensor30 = false;
    protected static int textSize = 8;
    protected static int textColor;
    protected static int backColor;
    protected static int tiltUnit = 0;
    protected static boolean calibrateText = true;
    protected static boolean magneticEnabled = true;
    protected static float savedRoll = 0;
    protected static float savedPitch = 0;
    protected static boolean soundOn = false;

    /**
     * Replaced by a new OrientationSensor on every onResume. saveRoll and savePitch use it
     * together with the static prefEditor, so they need onCreate and onResume to have run.
     */
    private static OrientationSensor orientationSensor;
    /**
     * LevelListener bound to this activity: started in onCreate, handed to rulerView in onResume,
     * and stopped off the UI thread in onDestroy.
     */
    private LevelListener tracker = new LevelListener(this);
    private static Menu optionsMenu;
    /**
     * Passed to OrientationSensor.setMagneticEnabled; loaded from "isorient" on each resume and
     * forced false when "ismagnetic" is false.
     */
    private boolean isOrient = true;

    private boolean alarmEnabled = true;
    private static SharedPreferences.Editor prefEditor;
    private SharedPreferences prefs;
    /**
     * True on an instance that had to request a different orientation. Such an instance skips
     * setup, and its lifecycle methods skip sensor, tracker and monitoring work.
     */
    private boolean orientationFixed = false;
    private int smartCount = 0;

    RulerView rulerView;
    DrawerLayout drawerLayout;
    FrameLayout drawerInclude;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerItem[] drawerItems;

    AdView adView = null;

    /**
     * Builds one map per drawer entry, keyed "icon" and "item" for the SimpleAdapter in onCreate;
     * list order is display order. It also fills drawerItems.
     */
    private List buildDrawerItems() {
        List items = new ArrayList();

        String lang = Locale.getDefault().toString();
        String email = getString(R.string.send_email) + " / " + getString(R.string.send_feedback);
        // When the combined label is longer than 22 characters, or the locale is ja_JP, the two
        // parts are joined with a line break instead; for example, a 26-character label goes onto
        // two lines.
        if (email.length() > 22 || lang.equals("ja_JP")) {
            email = getString(R.string.send_email) + " /\n" + getString(R.string.send_feedback);
        }
        drawerItems = new DrawerItem[7];
        drawerItems[0] = new DrawerItem(getString(R.string.visit_youtube),
                R.drawable.drawer_youtube);
        drawerItems[1] = new DrawerItem(getString(R.string.visit_homepage),
                R.drawable.drawer_blog);
        drawerItems[2] = new DrawerItem(getString(R.string.menu_getpro),
                R.drawable.drawer_getpro);
        drawerItems[3] = new DrawerItem(getString(R.string.more_apps),
                R.drawable.drawer_moreapps);
        drawerItems[4] = new DrawerItem(getString(R.string.menu_share),
                R.drawable.drawer_share);
        drawerItems[5] = new DrawerItem(getString(R.string.menu_settings),
                R.drawable.drawer_settings);
        drawerItems[6] = new DrawerItem(email,
                R.drawable.drawer_email);
        for (int i = 0; i < drawerItems.length; i++) {
            Map temp = new HashMap();
            temp.put("icon", drawerItems[i].iconRes);
            temp.put("item", drawerItems[i].title);
            items.add(temp);
        }

        return items;
    }

    /**
     * Updates the static copy, the live sensor and the "roll0" string preference, in that order;
     * onResume parses the value back with Float.valueOf. savePitch does the same under "pitch0".
     */
    protected static void saveRoll(float offset) {
        savedRoll = offset;
        orientationSensor.setRollOffset(savedRoll);
        prefEditor.putString("roll0", "" + savedRoll);
        prefEditor.commit();
    }

    protected static void savePitch(float offset) {
        savedPitch = offset;
        orientationSensor.setPitchOffset(savedPitch);
        prefEditor.putString("pitch0", "" + savedPitch);
        prefEditor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        zzatp.zzbu(this).zzLx$4d3fc4f0$483e282();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEditor = prefs.edit();
        // These values come from an earlier probe. deviceWidth is stored as a string such as
        // "160.0", and the default "0" means no probe has run.
        isSensor30 = prefs.getBoolean("issensor30", false);
        deviceWidth = Float.valueOf(prefs.getString("devicewidth", "0"));

        Configuration configuration = getResources().getConfiguration();
        // Landscape is chosen when the width exceeds 170, or, with isSensor30, when it exceeds 150
        // or is negative. For example, 160 with isSensor30 gives landscape, 160 without gives
        // portrait, and the unprobed 0 gives portrait.
        if (deviceWidth > 170 || (isSensor30 && (deviceWidth > 150 || deviceWidth < 0))) {
            // Configuration.orientation is 1 for portrait and 2 for landscape, so %2 == 1 means
            // the screen is portrait while landscape is requested; in the portrait branch, %2 == 0
            // catches the opposite case.
            if (configuration.orientation % 2 == 1) {
                orientationFixed = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if (configuration.orientation % 2 == 0) {
                orientationFixed = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Setup continues only when the screen already matches. A stored width of 0 triggers the
        // one-time DeviceChecker probe; its results are saved so later launches skip it, and a
        // landscape verdict ends this instance early.
        if (!orientationFixed) {
            if (deviceWidth == 0) {
                DeviceChecker deviceChecker = new DeviceChecker(this);
                deviceWidth = deviceChecker.getDeviceWidth();
                isSensor30 = deviceChecker.hasSensor30();
                magneticEnabled = deviceChecker.hasMagnetic();

                if (deviceWidth > 170 || (isSensor30 && (deviceWidth > 150 || deviceWidth < 0))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationFixed = true;
                }
                // A probe result of 0 is saved as "0.0", which reads back as 0, so the probe would
                // run again on the next launch.
                prefEditor.putString("devicewidth", "" + deviceWidth);
                prefEditor.putBoolean("issensor30", isSensor30);
                prefEditor.putBoolean("ismagnetic", magneticEnabled);
                prefEditor.commit();
            }
            if (orientationFixed) {
                return;
            }

            smartCount = prefs.getInt("smartcount", 0);
            boolean smartComment = prefs.getBoolean("smartcomment", true);
            // Only fresh launches are counted; a recreation with saved state, such as after a
            // rotation, does not increment the count.
            if (savedInstanceState == null) {
                smartCount++;
                prefEditor.putInt("smartcount", smartCount);
                prefEditor.commit();
            }
            // The prompt shows at counts 5, 9, 13 and 17 (21 fails the <= 20 test). It needs a
            // network, and smartcomment must still be true; the no-thanks button clears that flag.
            if (smartComment && ViewUtils.isNetworkAvailable(this) &&
                    smartCount >= 5 && ((smartCount - 5) % 4 == 0) && smartCount <= 20) {
                // The light theme is set while the rating dialog is built, and GREY is set
                // afterwards, before setContentView inflates the layout.
                setTheme(R.style.MyTheme_Light);

                new AdsHolder();
                SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(
                        this).edit();

                AlertDialog.Builder smartRate = new AlertDialog.Builder(this);
                smartRate.setTitle(R.string.rate_title);
                smartRate.setIcon(R.drawable.icon_star);
                smartRate.setMessage(getString(R.string.rate_msg));
                smartRate.setCancelable(true);

                smartRate.setPositiveButton(R.string.ok, new RateOkListener(this, mEditor));
                smartRate.setNegativeButton(R.string.rate_later, new RateLaterListener());
                smartRate.setNeutralButton(R.string.rate_nothanks, new RateNoThanksListener(mEditor));

                AlertDialog smartDialog = smartRate.create();
                smartDialog.show();

                setTheme(R.style.MyTheme_GREY);
            }

            setContentView(R.layout.level);

            rulerView = (RulerView) findViewById(R.id.custom_view);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerInclude = (FrameLayout) findViewById(R.id.drawer_include);
            drawerList = (ListView) findViewById(R.id.drawer_list);

            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                TextView textViewVersion = (TextView) findViewById(R.id.drawer_text);
                textViewVersion.setText("ver " + pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The from/to arrays map each map's "icon" and "item" keys onto R.id.drawer_icon and
            // R.id.drawer_item, so these keys must match buildDrawerItems.
            SimpleAdapter adapter = new SimpleAdapter(this, buildDrawerItems(),
                    R.layout.drawer_list_item, new String[]{"icon", "item"},
                    new int[]{R.id.drawer_icon, R.id.drawer_item});
            drawerList.setAdapter(adapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

            drawerList.setDivider(new ColorDrawable(0xffcccccc));
            drawerList.setDividerHeight(2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // drawerToggle stays null on instances that returned early, which is why
            // onConfigurationChanged, onPostCreate and onOptionsItemSelected check it.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    R.string.app_name, R.string.app_name);

            drawerLayout.setDrawerListener(drawerToggle);
            // Ads load only on API level GINGERBREAD or later. Any exception here is printed and
            // the screen carries on without an ad; AdOpenedListener destroys the ad one second
            // after it opens.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    adView = (AdView) this.findViewById(R.id.adview);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdOpenedListener(this));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            tracker.start();

            Calendar expiryCal = ViewUtils.expiryDate;
            long x = expiryCal.getTimeInMillis();
            long today = System.currentTimeMillis();
            // The first factor is cast to long so the product, 31,536,000,000 ms (365 days), does
            // not overflow int, whose maximum is 2,147,483,647. The notice shows once that much
            // time has passed after ViewUtils.expiryDate.
            if (today > x + (long) 365 * 24 * 60 * 60 * 1000) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle("Notification");
                mBuilder.setIcon(R.drawable.icon);
                mBuilder.setMessage(R.string.expire_error);
                mBuilder.setPositiveButton(R.string.ok, new ExpireOkListener(this));
                // The later button only closes the dialog, so the notice is shown again on the
                // next creation.
                mBuilder.setNegativeButton(R.string.rate_later, new NoOpClickListener());
                mBuilder.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the sound toggle as item id 1, always shown in the action bar, visible only when
        // the alarm setting is on, and with an icon that matches soundOn.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_alarm)
                .setIcon(soundOn ? R.drawable.action_sound2_on
                        : R.drawable.action_sound2_off).setVisible(
                        alarmEnabled), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Kept static so onResume and onOptionsItemSelected can update it; both address the toggle
        // as index 0 because it is the first item added here.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The ad, if any, is destroyed. The tracker is stopped on a new thread, and only by an
        // instance that started it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        if (!orientationFixed && tracker != null) {
            new Thread(new TrackerStopRunnable(tracker)).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case 1:
                // The tracker's sound and soundOn flip together, and the action icon is refreshed
                // to match.
                tracker.toggleSound();
                soundOn = !soundOn;
                if (optionsMenu != null) {
                    optionsMenu.getItem(0).setIcon(
                            soundOn ? R.drawable.action_sound2_on
                                    : R.drawable.action_sound2_off);
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // Only instances that ran full setup started monitoring and a sensor, so only they stop
        // them.
        if (!orientationFixed) {
            ViewUtils.stopMonitoring();
            orientationSensor.stopListening();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are re-read on every resume so preference changes take effect. Integer.valueOf
        // throws NumberFormatException if a stored value is not a decimal integer.
        if (!orientationFixed) {
            if (adView != null) {
                adView.resume();
            }
            textSize = Integer.valueOf(prefs.getString("maintextsize", "8"));
            textColor = Integer.valueOf(prefs.getString("textcolor", "-16777216"));
            backColor = Integer.valueOf(prefs.getString("backcolor", "-328966"));
            calibrateText = prefs.getBoolean("iscalibratetext", true);
            tiltUnit = Integer.valueOf(prefs.getString("tiltunit", "0"));
            isOrient = prefs.getBoolean("isorient", false);

            if (optionsMenu != null) {
                // This runs before alarmEnabled is overwritten. When the stored alarm setting
                // differs from the old field, the item's visibility switches to the new setting;
                // for example, an old true and a stored false hides it.
                if (alarmEnabled != prefs.getBoolean("alarm_level", true)) {
                    optionsMenu.getItem(0).setVisible(!alarmEnabled);
                    optionsMenu.getItem(0).setIcon(
                            soundOn ? R.drawable.action_sound2_on
                                    : R.drawable.action_sound2_off);
                }
            }

            alarmEnabled = prefs.getBoolean("alarm_level", true);
            // Turning the alarm setting off also clears soundOn, with the tracker kept in step.
            if (!alarmEnabled && soundOn) {
                tracker.toggleSound();
                soundOn = false;
            }
            // Without a magnetic sensor, orientation mode is forced off whatever "isorient" says.
            magneticEnabled = prefs.getBoolean("ismagnetic", true);
            if (!magneticEnabled) {
                isOrient = false;
            }
            savedRoll = Float.valueOf(prefs.getString("roll0", "0.0"));
            savedPitch = Float.valueOf(prefs.getString("pitch0", "0.0"));
            // A new sensor on each resume starts with fresh listener state and filters. setRuler
            // must come before startListening because events redraw rulerView, and the offsets
            // come from "roll0" and "pitch0" as written by saveRoll and savePitch.
            orientationSensor = new OrientationSensor(getApplicationContext());
            orientationSensor.setRuler(rulerView);
            orientationSensor.setMagneticEnabled(isOrient);
            orientationSensor.setRollOffset(savedRoll);
            orientationSensor.setPitchOffset(savedPitch);
            orientationSensor.startListening();
            // rulerView gets the tracker as its listener, and ViewUtils monitoring starts here;
            // onPause stops it.
            rulerView.setListener(tracker);
            ViewUtils.startMonitoring(this);

        }
    }
}
