/*
 * Reuses EduHelpListActivity's screen with category "2". The field is set before super.onCreate,
 * so the inherited setup already sees it.
 */
package com.welnolio.cgw.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class MedicalHelpListActivity : EduHelpListActivity() {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, MedicalHelpListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        category = "2"
        super.onCreate(savedInstanceState)
    }
}
