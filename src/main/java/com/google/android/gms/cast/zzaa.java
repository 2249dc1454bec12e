/*
 * Handles completion of the task that stops the remote display on a CastRemoteDisplayLocalService.
 * The outcome is logged through the service, and a failure is also reported to the service's
 * callbacks as an error Status.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzepo;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzepo = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            this.zzepo.zzdv("remote display stopped");
        } else {
            this.zzepo.zzdv("Unable to stop the remote display, result unsuccessful");
            // The callbacks holder can yield null, so the error is reported only when a callbacks
            // object is present.
            if (this.zzepo.zzepa.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzepo.zzepa.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // Runs after both branches, passing null to the service whether or not the stop succeeded.
        CastRemoteDisplayLocalService.access$8200(this.zzepo, null);
    }
}
