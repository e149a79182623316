package com.welnolio.cgw

import android.support.v7.widget.RecyclerView
import com.welnolio.cgw.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnHomeWithProjectsFromServer() {
        val activity = launch(MainActivity::class.java)
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        waitUntil("home projects") { list.adapter!!.itemCount > 0 }
    }
}
