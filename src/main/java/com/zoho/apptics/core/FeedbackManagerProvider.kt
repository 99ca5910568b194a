package com.zoho.apptics.core

import com.zoho.apptics.core.di.AppticsCoreGraph
import com.zoho.apptics.core.feedback.IZAFeedbackManager

/**
 * Function object that returns AppticsCoreGraph's feedback manager each time it is invoked.
 */
internal object FeedbackManagerProvider: () -> IZAFeedbackManager {
    override fun invoke() = AppticsCoreGraph.appticsFeedbackManager
}
