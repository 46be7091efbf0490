/*
 * Declares a single no-argument reload hook for implementers to provide.
 */
package com.cysario.fly.membercenter.model.user;

public interface Reloadable {
    void reload() ;
}
