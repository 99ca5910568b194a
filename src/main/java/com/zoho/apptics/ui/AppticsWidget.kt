/*
 * Builds a consent panel that shows and edits how much analytics tracking the user allows,
 * inflated into this layout from a resource. On construction, init reads the stored consent state,
 * module flags and logger state from settingAction and copies them onto the crash, usage and
 * user-id controls. After that, any change to those controls goes through saveState, which
 * rebuilds one AppticsTrackingState from all three and writes it back. The console-logs switch is
 * separate and writes only the logger flag. The public setters only restyle the text views.
 */
package com.zoho.apptics.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zoho.apptics.common.AppticsTrackingState
import com.zoho.apptics.core.AnonymityTypeConsts
import com.zoho.apptics.core.R

class AppticsWidget : ConstraintLayout {
    /**
     * The one source and sink of settings: init, saveState, setUpLogsControl and setUpUserIdSwitch
     * all read from it, and the listeners write to it.
     */
    private val settingAction: SettingAction = AppticsWidgetAction().getInstance()

    constructor(context: Context) : this(context, null) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Unwraps the context chain until it finds an Activity. For example, a ContextThemeWrapper
     * around an Activity returns that Activity. If the chain ends at a context that is not a
     * ContextWrapper before any Activity turns up, it returns null.
     */
    internal fun getActivity(): Activity? {
        var context: Context? = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Inflates the layout into this widget the first time it is read, using the Activity's context
     * when there is one. Because a root is passed, the call returns this widget, so the
     * findViewById lookups below search its new children.
     */
    internal val widgetView by lazy {
        inflate(getActivity() ?: context, R.layout.apptics_widget, this)
    }

    /**
     * Every lazy lookup below reads widgetView first, so the first of them to be touched triggers
     * the inflation.
     */
    private val userIdSwitch by lazy {
        widgetView.findViewById<CheckBox>(R.id.share_email_switch)
    }
    private val crashTrackingSwitch by lazy {
        widgetView.findViewById<SwitchCompat>(R.id.share_crash_switch)
    }
    private val usageTrackingSwitch by lazy {
        widgetView.findViewById<SwitchCompat>(R.id.share_stats_switch)
    }

    private val crashTrackingTitle by lazy {
        widgetView.findViewById<TextView>(R.id.share_crash_title)
    }
    private val crashTrackingDesc by lazy {
        widgetView.findViewById<TextView>(R.id.share_crash_desc)
    }
    private val usageTrackingTitle by lazy {
        widgetView.findViewById<TextView>(R.id.share_stats_title)
    }
    private val usageTrackingDesc by lazy {
        widgetView.findViewById<TextView>(R.id.share_stats_desc)
    }
    private val anonTitle by lazy {
        widgetView.findViewById<TextView>(R.id.share_email_title)
    }
    private val anonDesc by lazy {
        widgetView.findViewById<TextView>(R.id.share_email_desc)
    }
    private val userUIGroup by lazy {
        widgetView.findViewById<Group>(R.id.user_stats_group)
    }
    private val logsUIGroup by lazy {
        widgetView.findViewById<Group>(R.id.logs_group)
    }
    private val crashUIGroup by lazy {
        widgetView.findViewById<Group>(R.id.crash_group)
    }
    private val consoleLogsTitle by lazy {
        widgetView.findViewById<TextView>(R.id.share_logs_title)
    }
    private val consoleLogsDesc by lazy {
        widgetView.findViewById<TextView>(R.id.share_logs_desc)
    }
    private val consoleLogsSwitch by lazy {
        widgetView.findViewById<SwitchCompat>(R.id.share_logs_switch)
    }
    /**
     * Set once in init; setUpLogsControl reads the logs flag again after every save, so the module
     * check is not repeated.
     */
    private var isLogsModuleIntegrated = false
    private var isCrashModuleIntegrated = false

    private fun init() {
        isLogsModuleIntegrated = settingAction.checkLoggerIsPresent()
        isCrashModuleIntegrated = settingAction.checkCrashModuleIsPresent()
        // The stored state sets the crash and usage switches directly, while the PII part goes
        // through setUpUserIdSwitch. NO_TRACKING hides the user row but leaves the checkbox as it
        // is.
        when (settingAction.consentState) {
            AppticsTrackingState.NO_TRACKING -> {
                crashTrackingSwitch.isChecked = false
                usageTrackingSwitch.isChecked = false
                userUIGroup.visibility = GONE
            }
            AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII -> {
                crashTrackingSwitch.isChecked = true
                usageTrackingSwitch.isChecked = true
                setUpUserIdSwitch(true)
            }
            AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitch.isChecked = true
                usageTrackingSwitch.isChecked = true
                setUpUserIdSwitch(false)
            }
            AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII -> {
                crashTrackingSwitch.isChecked = true
                usageTrackingSwitch.isChecked = false
                setUpUserIdSwitch(true)
            }
            AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitch.isChecked = true
                usageTrackingSwitch.isChecked = false
                setUpUserIdSwitch(false)
            }
            AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII -> {
                crashTrackingSwitch.isChecked = false
                usageTrackingSwitch.isChecked = true
                setUpUserIdSwitch(true)
            }
            AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII -> {
                crashTrackingSwitch.isChecked = false
                usageTrackingSwitch.isChecked = true
                setUpUserIdSwitch(false)
            }
            // No state stored yet: nothing to restore, the controls stay as the layout sets them,
            // as on the settings screen.
            AppticsTrackingState.UNKNOWN -> Unit
        }
        // The crash row depends only on whether the crash module is present, not on consent, so it
        // is never hidden again after setup.
        crashUIGroup.visibility = if (isCrashModuleIntegrated) VISIBLE else GONE
        setUpLogsControl()
        // Each of these listeners calls saveState, which works out the whole state again from all
        // three controls rather than from the one that changed. Clicking a title or description
        // stores the current state again without flipping any control.
        userIdSwitch.setOnCheckedChangeListener { _, _ ->
            saveState()
        }
        anonDesc.setOnClickListener {
            saveState()
        }
        anonTitle.setOnClickListener {
            saveState()
        }
        crashTrackingSwitch.setOnCheckedChangeListener { _, _ ->
            saveState()
        }
        crashTrackingDesc.setOnClickListener {
            saveState()
        }
        crashTrackingTitle.setOnClickListener {
            saveState()
        }
        usageTrackingSwitch.setOnCheckedChangeListener { _, _ ->
            saveState()
        }
        usageTrackingDesc.setOnClickListener {
            saveState()
        }
        usageTrackingTitle.setOnClickListener {
            saveState()
        }
        // Writes only the remote-logger flag and skips saveState, so toggling logs never changes
        // the tracking state.
        consoleLogsSwitch.setOnCheckedChangeListener { _, state ->
            settingAction.setRemoteLoggerEnabled(state)
        }
    }

    /**
     * Reads the stored logger state again on each call. Setting isChecked here can fire the
     * listener above, which writes the same value back.
     */
    private fun setUpLogsControl() {
        if (isLogsModuleIntegrated) {
            logsUIGroup.visibility = VISIBLE
            consoleLogsSwitch.isChecked = settingAction.remoteLoggerState
        } else {
            logsUIGroup.visibility = GONE
        }
    }

    /**
     * Also colours the logs title, even when the logs row is hidden.
     */
    fun setTitleTextColor(@ColorInt color: Int) {
        usageTrackingTitle.setTextColor(color)
        crashTrackingTitle.setTextColor(color)
        anonTitle.setTextColor(color)
        consoleLogsTitle.setTextColor(color)
    }

    fun setHintTextColor(@ColorInt color: Int) {
        usageTrackingDesc.setTextColor(color)
        crashTrackingDesc.setTextColor(color)
        anonDesc.setTextColor(color)
        consoleLogsDesc.setTextColor(color)
    }

    /**
     * Applies one typeface to all eight title and description views. The switches and the checkbox
     * keep their own.
     */
    fun setTypeFace(typeface: Typeface) {
        usageTrackingDesc.typeface = typeface
        usageTrackingTitle.typeface = typeface
        crashTrackingDesc.typeface = typeface
        crashTrackingTitle.typeface = typeface
        anonDesc.typeface = typeface
        anonTitle.typeface = typeface
        consoleLogsDesc.typeface = typeface
        consoleLogsTitle.typeface = typeface
    }

    /**
     * The crash and usage switches choose the tracking tier first, and the user-id checkbox then
     * picks the PII variant. For example, crash on, usage off and user id on gives
     * ONLY_CRASH_TRACKING_WITH_PII. Both switches off gives NO_TRACKING whatever the checkbox
     * shows.
     */
    private fun saveState() {
        val state = when {
            crashTrackingSwitch.isChecked.and(usageTrackingSwitch.isChecked) -> {
                if (userIdSwitch.isChecked) {
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
                }
            }
            crashTrackingSwitch.isChecked -> {
                if (userIdSwitch.isChecked) {
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII
                }
            }
            usageTrackingSwitch.isChecked -> {
                if (userIdSwitch.isChecked) {
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII
                } else {
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII
                }
            }
            else -> {
                AppticsTrackingState.NO_TRACKING
            }
        }
        // The state is stored before the logs row is refreshed and the user row's visibility is
        // recomputed.
        settingAction.setTrackingStatus(state)
        setUpLogsControl()
        // The user-id row is shown for any state that tracks something and hidden once both
        // switches are off, or always when the anonymity type is 0, as at setup.
        if (state == AppticsTrackingState.NO_TRACKING || settingAction.anonymityType == AnonymityTypeConsts.NONE) {
            userUIGroup.visibility = GONE
        } else {
            userUIGroup.visibility = VISIBLE
        }
    }

    /**
     * With anonymity type NONE the row is hidden and the checkbox is not touched. Otherwise the
     * row is shown and the checkbox takes the stored PII choice.
     */
    private fun setUpUserIdSwitch(withPII: Boolean) {
        if (settingAction.anonymityType == AnonymityTypeConsts.NONE) {
            userUIGroup.visibility = GONE
        } else {
            userUIGroup.visibility = VISIBLE
            userIdSwitch.isChecked = withPII
        }
    }

}
