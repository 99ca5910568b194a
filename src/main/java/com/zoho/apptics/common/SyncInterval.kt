package com.zoho.apptics.common

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * How often live tracking flushes while the app is in front; 20 seconds unless another duration is
 * given.
 */
class SyncInterval(val duration: Duration = 20.toDuration(DurationUnit.SECONDS))
