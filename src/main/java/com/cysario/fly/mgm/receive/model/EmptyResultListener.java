/*
 * ResultListener implementation with no members of its own, for places that need a listener but no
 * extra behavior.
 */
package com.cysario.fly.mgm.receive.model;

public class EmptyResultListener implements ResultListener {

}
