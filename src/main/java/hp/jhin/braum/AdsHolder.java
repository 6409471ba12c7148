/*
 * Holds no state: one constructor does nothing, the other hands its argument to zzac.zzw.
 */
package hp.jhin.braum;

import com.google.android.gms.common.internal.zzac;
import com.google.android.gms.internal.zzatp;

public class AdsHolder {

    public AdsHolder() {

    }

    public AdsHolder(zzatp obj) {
        zzac.zzw(obj);
    }

}
