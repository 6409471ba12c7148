/*
 * Closes the PrefActivity it was built with when the clicked view is tapped.
 */
package hp.jhin.braum;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private PrefActivity activity;

    FinishClickListener(PrefActivity activity) {
        this.activity = activity;

    }

    public final void onClick(View view) {
        activity.finish();
    }
}
