/*
 * Dialog button handler with an empty body; a click only triggers the dialog's own dismissal.
 */
package hp.jhin.braum;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int which) {
    }
}
