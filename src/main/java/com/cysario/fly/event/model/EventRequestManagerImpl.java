/*
 * Keeps handles to the event screen's network tasks and cancels whichever are still running when
 * release is called; one curation-result task may be held per string key.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.membercash.model.CurationDiscountDTO;

import java.util.HashMap;
import java.util.List;

public class EventRequestManagerImpl implements EventRequestManager {

    private StatusCodeTask<List<EventInfoDTO>, Void> curationListTask;
    private StatusCodeTask<List<EventInfoDTO>, Void> eventListTask;
    private HashMap<String, StatusCodeTask<CurationResultDTO, CurationResultDTO>> curationResultTasks = new HashMap<>();
    private StatusCodeTask<EventInfoDTO, Void> eventInfoTask;
    private StatusCodeTask<ProductListDTO, Void> dealListTask;
    private StatusCodeTask<List<CurationDiscountDTO>, Void> discountListTask;

    @Override
    public void release() {
        // Each task is skipped when absent or already cancelled, so release tolerates tasks that
        // were never created.
        if (eventListTask != null && !eventListTask.isCancelled()) {
            eventListTask.cancel(true);
        }

        if (curationListTask != null && !curationListTask.isCancelled()) {
            curationListTask.cancel(true);
        }

        if (eventInfoTask != null && !eventInfoTask.isCancelled()) {
            eventInfoTask.cancel(true);
        }

        if (dealListTask != null && !dealListTask.isCancelled()) {
            dealListTask.cancel(true);
        }

        if (discountListTask != null && !discountListTask.isCancelled()) {
            discountListTask.cancelTask(true);
        }

        // The map is nulled at the end of release, so a second release stops here after rechecking
        // the single tasks.
        if (curationResultTasks == null) {
            return;
        }

        // Null entries and cancelled tasks are skipped rather than cancelled again.
        for (StatusCodeTask<CurationResultDTO, CurationResultDTO> task : curationResultTasks.values()) {
            if (task == null || task.isCancelled()) {
                continue;
            }

            task.cancelTask(true);
        }

        // After this the map is gone, so code adding curation-result tasks must not run after
        // release.
        curationResultTasks.clear();
        curationResultTasks = null;
    }

}
