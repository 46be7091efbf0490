/*
 * Presenter that holds a view callback and a slot for an AsyncTask that loads the product list;
 * onAttach cancels a task that is still running and asks it to interrupt.
 */
package com.cysario.fly.deal.channel.model;

import android.os.AsyncTask;

import com.cysario.fly.deal.product.model.ProductListDTO;

public class ProductListPresenter implements ProductListLoader {

    private ProductListCallback listener;
    /**
     * Null until a task is assigned; onAttach cancels it only if it is present and not already
     * cancelled.
     */
    private ProductListTask task;

    @Override
    public void onAttach() {
        if (this.task != null)
            if (!this.task.isCancelled())
                this.task.cancel(true);
    }

    @Override
    public void bindView(ProductListCallback callback) {
        this.listener = callback;
    }

    private class ProductListTask extends AsyncTask<Void, Void, ProductListDTO> {

        @Override
        protected ProductListDTO doInBackground(Void... params) {

            return null;
        }
    }
}
