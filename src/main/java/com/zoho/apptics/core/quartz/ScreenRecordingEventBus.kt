/*
 * Broadcasts screen-recording lifecycle events (init, restored pending session, completion,
 * session start, error) to collectors through a single shared flow. Each post method wraps its
 * argument in a ZAQEvents subtype and emits it without suspending. Recording results travel inside
 * a Bundle under RECORDING_RESULT, and the event's getRecordingResult reads them back. Because the
 * flow replays one event, a collector that subscribes late still receives the most recent event.
 */
package com.zoho.apptics.core.quartz

import android.app.Activity
import android.os.Bundle
import com.zoho.quartz.core.interfaces.RecordingErrorCode
import com.zoho.quartz.core.model.RecordingResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class ScreenRecordingEventBus {

    /**
     * replay = 1 keeps the last emitted event so a new collector gets it at once. With no
     * collectors, each tryEmit replaces that stored event, so only the latest one survives.
     */
    private val _eventBus = MutableSharedFlow<ZAQEvents>(replay = 1)
    val eventBus = _eventBus as SharedFlow<ZAQEvents>

    var activity: Activity? = null

    fun postInitEvent(zaqData: ZAQData) {
        this._eventBus.tryEmit(ZAQEvents.InitScreenRecording(zaqData))
    }

    fun postRestorePendingSessionEvent(recordingResult: RecordingResult) {
        // The result is stored under RECORDING_RESULT, the same key that getRecordingResult reads
        // back.
        this._eventBus.tryEmit(ZAQEvents.RestorePendingSession(Bundle().apply {
            putParcelable(
                RECORDING_RESULT,
                recordingResult
            )
        }))
    }

    fun postRecordingCompletedEvent(recordingResult: RecordingResult) {
        this._eventBus.tryEmit(ZAQEvents.RecordingCompleted(Bundle().apply {
            putParcelable(
                RECORDING_RESULT,
                recordingResult
            )
        }))
    }

    fun postRecordingSessionStartedEvent() {
        this._eventBus.tryEmit(ZAQEvents.RecordingSessionStarted)
    }

    fun postRecordingErrorEvent(recordingErrorCode: RecordingErrorCode) {
        this._eventBus.tryEmit(ZAQEvents.RecodingError(recordingErrorCode))
    }

    sealed interface ZAQEvents {
        //Init Part
        data class InitScreenRecording(val zaqData: ZAQData) : ZAQEvents

        data class RestorePendingSession internal constructor(val resultBundle: Bundle) :
            ZAQEvents {
            fun getRecordingResult(): RecordingResult? =
                resultBundle.getParcelable<RecordingResult>(RECORDING_RESULT)
        }

        //Recording Callback
        data class RecordingCompleted internal constructor(val resultBundle: Bundle) :
            ZAQEvents {
            fun getRecordingResult(): RecordingResult? =
                resultBundle.getParcelable<RecordingResult>(RECORDING_RESULT)
        }

        object RecordingSessionStarted : ZAQEvents
        data class RecodingError(val recordingErrorCode: RecordingErrorCode) : ZAQEvents
    }

    companion object {
        internal const val RECORDING_RESULT = "recordingResult"
    }

}
