package com.example.host

import com.zoho.apptics.core.AppticsResourceProcessor
import com.zoho.apptics.core.DCType

/**
 * The host's data centres, named as in AppticsResourceProcessorRegistry, for Apptics.setDC.
 */
enum class HostDC(override val dc: String) : DCType {
    /**
     * Each dc string must be a key of the registry's allProcessors, so both use the processor's
     * constants.
     */
    US(AppticsResourceProcessor.DEFAULT_DC),
    EU(AppticsResourceProcessor.SECOND_DC),
}
