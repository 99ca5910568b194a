// Stand-in for com.zoho.quartz.core.model.RecordingResult: a recorded file and its length, Parcelable so it can travel in a Bundle.
package com.zoho.quartz.core.model

import android.os.Parcel
import android.os.Parcelable

data class RecordingResult(val filePath: String, val durationMillis: Long) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeLong(durationMillis)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecordingResult> {
            override fun createFromParcel(source: Parcel) = RecordingResult(source.readString()!!, source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<RecordingResult>(size)
        }
    }
}
