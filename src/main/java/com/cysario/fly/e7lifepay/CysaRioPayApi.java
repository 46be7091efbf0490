package com.cysario.fly.e7lifepay;

/**
 * The pay wallet's Retrofit service on the app's host (ServiceRegistry.cysaRioPayService). The
 * wallet screens reach the server through their own clients, so no call is declared here yet.
 */
public interface CysaRioPayApi {
}
