/*
 * The rating prompt's later button: dismisses the dialog and leaves the stored prompt flags alone,
 * so the prompt can return at a later launch count.
 */
package hp.jhin.braum;

import android.content.DialogInterface;

final class RateLaterListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            dialogInterface.dismiss();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

    }
}
