/*
 * Stands in for the Apptics analytics module (a separate artifact, not in this repository), which
 * Apptics.init registers by class name and reads through its INSTANCE field. It carries only what
 * the core uses: the module name, the three lifecycle listeners (none here) and onInit, so that
 * registerModuleWithName -> AppticsModule.initModule runs its real path.
 */
package com.zoho.apptics.analytics

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.lifecycle.ActivityLifeCycleListener
import com.zoho.apptics.core.lifecycle.AppLifeCycleListener
import com.zoho.apptics.core.lifecycle.FragmentLifeCycleListener

object AnalyticsModuleImpl : AppticsModule() {

    override val moduleName: Modules = Modules.ANALYTICS

    override val moduleAppLifeCycle: AppLifeCycleListener? = null

    override val moduleActivityLifeCycle: ActivityLifeCycleListener? = null

    override val moduleFragmentLifeCycle: FragmentLifeCycleListener? = null

    override fun onInit() {
        DebugLogger.debug("AnalyticsModuleImpl - initialised for ${context.packageName}")
    }
}
