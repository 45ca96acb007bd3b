package com.galtara.vanta.edge

import android.view.MotionEvent
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class Held : ViewModel() {
    var cleared = false
    override fun onCleared() { cleared = true }
}

@RunWith(RobolectricTestRunner::class)
class WindowsTest {
    private fun HandleView.at(action: Int, x: Float) = onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    @Test
    fun handleOpensOncePerGestureOnlyPastTheSlopInward() {
        var opens = 0
        // Robolectric's density is 1, so the slop is 18px.
        HandleView(RuntimeEnvironment.getApplication(), true) { opens++ }.apply {
            at(MotionEvent.ACTION_DOWN, 300f); at(MotionEvent.ACTION_MOVE, 282f)
            assertEquals(0, opens)
            at(MotionEvent.ACTION_MOVE, 281f); at(MotionEvent.ACTION_MOVE, 200f); at(MotionEvent.ACTION_UP, 200f)
            assertEquals(1, opens)
            at(MotionEvent.ACTION_DOWN, 300f); at(MotionEvent.ACTION_MOVE, 250f)
            assertEquals(2, opens)
        }
        HandleView(RuntimeEnvironment.getApplication(), false) { opens++ }.apply {
            at(MotionEvent.ACTION_DOWN, 0f); at(MotionEvent.ACTION_MOVE, -50f)
            assertEquals(2, opens)
            at(MotionEvent.ACTION_MOVE, 19f)
            assertEquals(3, opens)
        }
    }

    @Test
    fun dismissNowRemovesThePanelAndRunsOnGoneOnce() {
        val edge = Running()
        var gone = 0
        val panel = PanelWindow(edge.service, edge.wm, true) { gone++ }
        panel.dismissNow()
        assertEquals(0, gone)
        panel.show()
        assertEquals(1, edge.panels.size)
        panel.dismissNow(); panel.dismissNow()
        assertEquals(0, edge.panels.size)
        assertEquals(1, gone)
        idle()
    }

    @Test
    fun ownerTearsDownFromEachStateOnce() {
        fun teardown(resumed: Boolean): List<Event> {
            val owner = WindowOwner()
            if (resumed) owner.resume()
            val held = ViewModelProvider(owner)[Held::class.java]
            val events = mutableListOf<Event>()
            owner.lifecycle.addObserver(LifecycleEventObserver { _, e -> events += e })
            events.clear()
            owner.destroy(); owner.destroy()
            assertTrue(held.cleared)
            return events
        }
        assertEquals(listOf(Event.ON_DESTROY), teardown(false))
        assertEquals(listOf(Event.ON_PAUSE, Event.ON_STOP, Event.ON_DESTROY), teardown(true))
    }
}
