// Stand-in for com.zoho.quartz.core.interfaces.RecordingErrorCode.
package com.zoho.quartz.core.interfaces

enum class RecordingErrorCode { PERMISSION_DENIED, RECORDING_FAILED, UNKNOWN }
