/*
 * Turns a click in the level screen's drawer list into one action, chosen by row position. Rows 0
 * to 3 open web pages, 4 offers a share text through a chooser, 5 opens the settings screen and 6
 * starts a feedback email. Every branch ends by closing the drawer. An unknown position does
 * nothing else.
 */
package hp.jhin.braum;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import jhin.braum.R;

/**
 * Runs the drawer row at the clicked position, in the order SmartLevel builds them, then closes
 * the drawer.
 */
final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    private SmartLevel activity;

    DrawerItemClickListener(SmartLevel activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read once per click, though only the share row and the feedback row use it.
        String appName = activity.getString(R.string.app_name);
        switch (position) {
            case 0:
                openPage(activity.getString(R.string.url_video));
                break;
            case 1:
                openPage(activity.getString(R.string.url_home));
                break;
            case 2:
                openPage(activity.getString(R.string.url_pro));
                break;
            case 3:
                openPage(activity.getString(R.string.url_more_apps));
                break;
            case 4:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The text is the app name, a space and the store link. For package jhin.braum the
                // link ends in details?id=jhin.braum.
                share.putExtra(Intent.EXTRA_TEXT, appName
                        + " https://play.google.com/store/apps/details?id="
                        + activity.getPackageName());
                // The chooser, titled with menu_share, makes the user pick the target app each
                // time instead of going to a remembered default.
                activity.startActivity(Intent.createChooser(share,
                        activity.getString(R.string.menu_share)));
                break;
            case 5:
                activity.startActivity(new Intent(activity, PrefActivity.class));
                break;
            case 6:
                // The version is left out of the subject when the package lookup fails.
                String version = "";
                try {
                    version = " " + activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // SENDTO with a mailto: address limits the targets to mail apps. The subject
                // becomes the app name followed by the space-prefixed version, as in a name
                // followed by " 1.0".
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                        + activity.getString(R.string.feedback_address)));
                email.putExtra(Intent.EXTRA_SUBJECT, appName + version);
                activity.startActivity(email);
                break;
            default:
                break;
        }
        // Runs after every branch, so the drawer also closes for a position outside 0 to 6.
        activity.drawerLayout.closeDrawer(activity.drawerInclude);
    }

    /**
     * Hands the address to whichever app can view it; the address is parsed exactly as given.
     */
    private void openPage(String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
