package com.cysario.fly.e7lifepay;

/**
 * The pay wallet's card Retrofit service on the card host (ServiceRegistry.cysaRioPayCardService,
 * built by RetrofitFactory.createServiceWithScheme). No screen calls it yet, so no call is
 * declared here.
 */
public interface CysaRioPayCardApi {
}
