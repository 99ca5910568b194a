/*
 * Returns a SettingAction: the static INSTANCE field of a class looked up by name if it loads and
 * casts, otherwise a new SettingActionImpl.
 */
package com.zoho.apptics.ui

import java.lang.reflect.Field

internal class AppticsWidgetAction {

    fun getInstance(): SettingAction {
        return try {
            val clz: Class<*> = Class.forName("com.zoho.apptics.core.SettingActionFake")
            val clzField: Field = clz.getDeclaredField("INSTANCE")
            clzField.get(null) as SettingAction
        } catch (ex: Exception) {
            SettingActionImpl()
        }
    }

}
