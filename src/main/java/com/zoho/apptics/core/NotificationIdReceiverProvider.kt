package com.zoho.apptics.core

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.pns.ZANotificationIdReceiver

/**
 * Function object that returns AppticsCoreGraph's push manager, typed as the notification ID
 * receiver, on each call.
 */
internal object NotificationIdReceiverProvider : () -> ZANotificationIdReceiver {
    override fun invoke() = AppticsCoreGraph.appticsPushManager
}
