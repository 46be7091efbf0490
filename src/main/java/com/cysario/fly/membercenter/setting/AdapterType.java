/*
 * Names three list modes: Management, Choose and E7PayChoose.
 */
package com.cysario.fly.membercenter.setting;

public enum AdapterType {
    Management,
    Choose,
    E7PayChoose
}
