package com.cysario.fly.deal.intimatedetail.model;

/** The card group page (IntimateDetailFragment); it asks nothing of its own of the view. */
public interface IntimateDetailView {
}
