/*
 * Concrete SettingOption that adds no members of its own.
 */
package com.cysario.fly.membercenter.setting.option;

public class DefaultSettingOption implements SettingOption {
}
