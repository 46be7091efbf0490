/*
 * Looks up string resources by id through the Android Context it holds.
 */
package com.cysario.fly.common2

import android.content.Context

class ResourceProvider(private val context: Context) {
    fun getString(resId: Int): String = context.getString(resId)
}
