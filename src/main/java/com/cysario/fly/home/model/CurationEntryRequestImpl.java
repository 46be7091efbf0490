/*
 * Releases a curation entry request by cancelling the task it holds.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.dataversion.model.AppConfigDTO;

import java.util.List;

public class CurationEntryRequestImpl implements CurationEntryRequest {

    private StatusCodeTask<List<AppConfigDTO.CurationEntryButtonInfoDTO>, Void> task;

    @Override
    public void release() {
        // The cancel is skipped when no task is held or the task is already cancelled, so release
        // may be called more than once.
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
