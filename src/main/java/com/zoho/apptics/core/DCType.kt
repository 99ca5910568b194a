package com.zoho.apptics.core

interface DCType {
    val DC: String
}
