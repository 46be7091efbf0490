/*
 * Holds a task that loads a list of favorite deals. release calls cancelTask(true) on it unless
 * the task is null or already cancelled.
 */
package com.cysario.fly.favorite.deal;

import com.cysario.fly.app.network.StatusCodeTask;

import java.util.List;

public class FavoriteDealLoaderImpl implements FavoriteDealLoader{


    private StatusCodeTask<List<FavoriteDeal>, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
