package com.cysario.ceres.utility.network;

/**
 * The old screens' handle on the app's server. They only create one; every request they send goes
 * through ServiceRegistry.
 */
public class ApiClient {
}
