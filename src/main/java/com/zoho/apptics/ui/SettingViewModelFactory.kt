/*
 * Creates ViewModels by reflectively calling their constructor that takes a single SettingAction.
 * It prefers the INSTANCE of a class looked up by name, as AppticsWidgetAction does, and falls
 * back to the SettingAction passed in when that lookup or cast throws.
 */
package com.zoho.apptics.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.Field

internal class SettingViewModelFactory(private val settingAction: SettingAction) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val settingAction = try {
            val clz: Class<*> = Class.forName("com.zoho.apptics.core.SettingActionFake")
            val clzField: Field = clz.getDeclaredField("INSTANCE")
            clzField.get(null) as SettingAction
        } catch (ex: Exception) {
            this.settingAction
        }

        val modelConstructor = modelClass.getConstructor(SettingAction::class.java)
        return modelConstructor.newInstance(settingAction)
    }
}
