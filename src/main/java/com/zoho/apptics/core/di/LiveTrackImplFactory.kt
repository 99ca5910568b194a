/*
 * Creates a new LiveTrackImpl with no dependencies on every call.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.LiveTrackImpl

internal object LiveTrackImplFactory : () -> LiveTrackImpl {
    override fun invoke(): LiveTrackImpl {
        return LiveTrackImpl()
    }
}
