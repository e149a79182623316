/*
 * Launches MainActivity inside a test and waits until the home list and the banner have loaded. It
 * then prints every visible non-blank text and draws the whole window into a PNG file.
 */
package com.welnolio.cgw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.welnolio.cgw.ui.main.MainActivity
import com.youth.banner.Banner
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test): Robolectric is the host here. Through AppTest it starts the stand-in
 * server and points the app's server_url setting at it; it opens the launcher activity
 * MainActivity, prints the texts the screen shows and writes its screenshot to
 * target/screenshot.png. Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        // The decor view is the root of the window, so the screenshot covers every view in it.
        val screen = launch(MainActivity::class.java).window.decorView
        waitUntil("home list and banner") {
            // More than one item means a list has loaded beyond a single row.
            screen.all(RecyclerView::class.java).any { it.adapter!!.itemCount > 1 } &&
                    // every page the banner's pager holds, the one on screen among them, has its picture
                    screen.all(Banner::class.java).single().all(ImageView::class.java)
                            .let { pages -> pages.isNotEmpty() && pages.all { it.drawable is BitmapDrawable } }
        }
        // isShown together with a visible rectangle keeps only the texts that are actually on
        // screen.
        screen.all(TextView::class.java).filter { it.isShown && it.getGlobalVisibleRect(Rect()) && it.text.isNotBlank() }.forEach { println(it.text) }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // Creates the target folder if it does not exist yet.
        File("target").mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
