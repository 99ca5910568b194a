/*
 * Contract for asking whether a FeatureFlagsImpl.Features entry is enabled.
 */
package com.zoho.apptics.core.featureFlags

interface FeatureFlags {
    fun isFeatureEnabled(feature: FeatureFlagsImpl.Features):Boolean
}
