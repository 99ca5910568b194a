package com.zoho.apptics.core.exceptions

import com.zoho.apptics.core.AppticsDB

/**
 * Loads the stored non-fatal rows whose ids are in rowIds; ids with no stored row are simply
 * absent from the result.
 */
internal suspend fun AppticsDB.getNonFatalsByRowIds(rowIds: ArrayList<Int>): List<NonFatalStats>?{
    return this.nonFatalDao.getNonFatals(rowIds)
}
