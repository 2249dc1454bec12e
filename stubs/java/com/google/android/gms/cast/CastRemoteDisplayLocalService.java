/*
 * Stand-in for the cast display service: just the members that zzaa.java uses, so that file
 * compiles as it is.
 */
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService {
    WeakReference<Callbacks> zzepa = new WeakReference<>(null);

    void zzdv(String message) {
        Log.d("CastRemoteDisplay", message);
    }

    static void access$8200(CastRemoteDisplayLocalService service, Object value) {
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }
}
