/*
 * Creates a new DebugViewImpl with no dependencies on every call.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.DebugViewImpl

internal object DebugViewFactory : () -> DebugViewImpl {
    override fun invoke(): DebugViewImpl {
        return DebugViewImpl()
    }
}
