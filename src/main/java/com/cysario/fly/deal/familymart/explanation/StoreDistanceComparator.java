package com.cysario.fly.deal.familymart.explanation;

import android.content.Context;

import com.cysario.fly.deal.familymart.model.FamilyMartStoreDTO;

import java.util.Comparator;

/** Nearest store first, by the distance each store last recorded. */
public class StoreDistanceComparator implements Comparator<FamilyMartStoreDTO> {
    public StoreDistanceComparator(Context context) {
    }

    @Override
    public int compare(FamilyMartStoreDTO a, FamilyMartStoreDTO b) {
        return Double.compare(a.getDistance(), b.getDistance());
    }
}
