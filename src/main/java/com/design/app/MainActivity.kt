/*
 * Hands creation and Back to AppHelper: onCreate builds it, then calls preCreate before created,
 * and the system handles Back only when backPressed returns false.
 */
package com.design.app

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    private lateinit var appHelper: AppHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appHelper = AppHelper(this)
        appHelper.preCreate(savedInstanceState)
        appHelper.created()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!appHelper.backPressed()) super.onBackPressed()
    }
}
