/*
 * Dismisses the clicked dialog; an IllegalArgumentException from dismiss is printed and swallowed
 * so the click cannot crash the app.
 */
package hp.jhin.braum;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            dialogInterface.dismiss();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }
}
