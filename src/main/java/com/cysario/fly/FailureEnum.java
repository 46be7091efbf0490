/*
 * Three failure kinds as plain enum constants with no values attached.
 */
package com.cysario.fly;

public enum FailureEnum {
    Failed,Unauthorized,NetworkUnavailable;
}
