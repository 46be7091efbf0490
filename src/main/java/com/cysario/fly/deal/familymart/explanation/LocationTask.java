package com.cysario.fly.deal.familymart.explanation;

import android.location.Location;

/** Work ExplanationActivity.withLocation runs once a position is known. */
public interface LocationTask {
    void run(Location location);
}
