/*
 * UserStatusModel implementation that declares no members.
 */
package com.cysario.fly.myqrcode.model;

public class UserStatusModelImpl implements UserStatusModel {
}
