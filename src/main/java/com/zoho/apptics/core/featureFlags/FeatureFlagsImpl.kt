/*
 * Answers flag queries from constants fixed in the enum; every listed feature returns true.
 */
package com.zoho.apptics.core.featureFlags

class FeatureFlagsImpl: FeatureFlags {

  override fun isFeatureEnabled(feature: Features): Boolean = feature.isEnabled

  enum class Features(val isEnabled:Boolean){
    WITH_RETROFIT(true),
    CRASH_UNIFICATION(true),
    EVENTS_REVAMP(true)
  }
}
