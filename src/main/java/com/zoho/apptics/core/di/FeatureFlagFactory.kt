/*
 * Creates a new FeatureFlagsImpl on every call; it takes no graph dependencies.
 */
package com.zoho.apptics.core.di

import com.zoho.apptics.core.featureFlags.FeatureFlagsImpl

internal object FeatureFlagFactory : () -> FeatureFlagsImpl {
    override fun invoke(): FeatureFlagsImpl {
        return FeatureFlagsImpl()
    }
}
