/*
 * Shows the Apptics settings screen, where a checkbox and switches for user id, crash, usage and
 * log sharing mirror state held in a SettingViewModel. onCreate picks the theme before
 * super.onCreate, builds the view model from settingAction through a factory, then wires LiveData
 * observers that push state into views and listeners that send user toggles back. Locale is
 * applied twice: by wrapping the base context and by overriding the configuration's locale.
 */
package com.zoho.apptics.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.color.DynamicColors
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.LocaleContextWrapper
import com.zoho.apptics.core.R
import com.zoho.apptics.core.isDarkModeEnabled

internal class AppticsAnalyticsSettingsActivity : AppCompatActivity() {
    /**
     * Resolved lazily on first use, which in onCreate comes after setContentView, so the lookup
     * finds the inflated layout.
     */
    private val userIdSwitch by lazy { findViewById<AppCompatCheckBox>(R.id.share_email_switch) }
    private val crashTrackingSwitch by lazy { findViewById<SwitchCompat>(R.id.share_crash_switch) }
    private val usageTrackingSwitch by lazy { findViewById<SwitchCompat>(R.id.share_stats_switch) }
    private val crashUIGroup by lazy { findViewById<Group>(R.id.crash_group) }
    private val userUIGroup by lazy { findViewById<Group>(R.id.user_stats_group) }
    private val logsSwitch by lazy { findViewById<SwitchCompat>(R.id.share_logs_switch) }
    private val logsUIGroup by lazy { findViewById<Group>(R.id.logs_group) }

    lateinit var viewModel: SettingViewModel
    /**
     * Read only when the factory builds the view model, so replacing it takes effect only before
     * onCreate reaches ViewModelProvider.
     */
    var settingAction: SettingAction = SettingActionImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (AppticsModule.themeRes != 0) {
            setTheme(AppticsModule.themeRes)
            if (AppticsModule.dynamicTheming) {
                DynamicColors.applyToActivityIfAvailable(this)
            }
        } else {
            setTheme(R.style.AppticsSettingsTheme)
            AppticsSettings.setStatusBarAppearance(false)
        }

        // The theme is set before super.onCreate so it is already in place when the layout
        // inflates.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_apptics_analytics_settings)

        // If a SettingViewModel survives a configuration change, ViewModelProvider returns it, and
        // the factory is not used again.
        viewModel = ViewModelProvider(
            this,
            SettingViewModelFactory(settingAction)
        ).get(SettingViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarBackAction = findViewById<ImageView>(R.id.toolbar_back_action)
        val rootView = findViewById<View>(R.id.root_view)

        AppticsSettings.getThemeDarkModeListener()?.onDarkModeChanged(this.isDarkModeEnabled())

        // True gives dark status bar icons, because the flag marks the status bar background as
        // light.
        WindowCompat.getInsetsController(window, rootView).isAppearanceLightStatusBars =
            AppticsModule.statusBarAppearance

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above, this stops the system drawing a contrast scrim behind the
            // navigation bar in edge-to-edge mode.
            window.isNavigationBarContrastEnforced = false
        }

        // In edge-to-edge mode, the root pads itself by the navigation bar insets on the bottom,
        // left and right. It returns the insets unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
            val systemBarInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.updatePadding(
                bottom = systemBarInset.bottom,
                right = systemBarInset.right,
                left = systemBarInset.left
            )
            windowInsets
        }

        // The toolbar takes the status bar height as top padding so its content sits below the
        // status bar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, windowInsets ->
            val statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.updatePadding(top = statusInsets.top)
            windowInsets
        }

        toolbarBackAction.setOnClickListener {
            finish()
        }

        setSupportActionBar(toolbar)
        // The assertion holds because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The activity is the lifecycle owner, so updates arrive only while it is started and stop
        // once it is destroyed.
        viewModel.crashUIGroupVisibility.observe(this) {
            crashUIGroup.visibility = it
        }
        viewModel.userUIGroupVisibility.observe(this) {
            userUIGroup.visibility = it
        }
        viewModel.logsUIGroupVisibility.observe(this) {
            logsUIGroup.visibility = it
        }
        viewModel.userIdSwitchState.observe(this) {
            userIdSwitch.isChecked = it
        }
        viewModel.crashTrackingSwitchState.observe(this) {
            crashTrackingSwitch.isChecked = it
        }
        viewModel.usageTrackingSwitchState.observe(this) {
            usageTrackingSwitch.isChecked = it
        }
        viewModel.logsSwitchState.observe(this) {
            logsSwitch.isChecked = it
        }
        // When an observer changes isChecked, these listeners fire as well and pass that value
        // back to the view model.
        userIdSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateUserIdSwitchState(isChecked)
        }
        crashTrackingSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateCrashTrackingSwitchState(isChecked)
        }
        usageTrackingSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateTrackingState(isChecked)
        }
        logsSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setRemoteLoggerEnabled(isChecked)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // The configuration's locale is replaced only when AppticsModule.locale is set. Otherwise
        // the configuration passes through unchanged.
        if (AppticsModule.locale != null) {
            overrideConfiguration.locale = AppticsModule.locale
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
