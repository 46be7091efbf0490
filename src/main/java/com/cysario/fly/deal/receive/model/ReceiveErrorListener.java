/*
 * Receives the message of a failed card apply or consent call.
 */
package com.cysario.fly.deal.receive.model;

public interface ReceiveErrorListener {
    void onFailure(String message);
}
