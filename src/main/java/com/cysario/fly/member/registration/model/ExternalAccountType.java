/*
 * External account kinds; buildRequest picks Facebook or Payeasy from it.
 */
package com.cysario.fly.member.registration.model;

public enum ExternalAccountType {
	Facebook,
	Payeasy,
}
