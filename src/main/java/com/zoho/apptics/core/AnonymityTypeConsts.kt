/*
 * Integer codes for anonymity types: none 0, pseudonymous 1, truly anonymous 2.
 */
package com.zoho.apptics.core

object AnonymityTypeConsts {
    const val PSEUDONYMOUS = 1
    const val TRULY_ANONYMOUS = 2
    const val NONE = 0
}
