package com.cysario.fly;

/** Result of a change the older screens ask for (a favourite added, removed or updated). */
public interface ProductStateListener {
    void onSuccess();

    void onFailure(FailureEnum failure);
}
