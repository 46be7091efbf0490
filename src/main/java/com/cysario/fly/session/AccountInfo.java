/*
 * Read-only view of one member's identity and profile. AccountInfoImpl adds the setters and reset
 * that fill it.
 */
package com.cysario.fly.session;

public interface AccountInfo {

    String getAccount();

    String getFbId();

    String getFirstName();

    Integer getId();

    String getLastName();

    String getMobile();

    String getMobileAuthNumber();

    String getPayeasyId();

    String getProfileImagePath();

    String getUserEmail();

    boolean isMobileAuthed();
}
