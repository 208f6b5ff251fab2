/*
 * A tappable stopwatch that counts whole seconds and shows them as hours:minutes plus a separate
 * :seconds field. While it runs, a main-looper Handler reruns timerTask once a second, and start
 * and pause add or remove that task and switch the state label. The start time, moved back by the
 * seconds already counted, is kept under one preferences key, with -1 meaning paused or never
 * started. A lifecycle callback registered in init rebuilds the count from that time whenever any
 * activity resumes. On touch, the view shrinks while pressed and grows back on release.
 */
package com.quaretix.timestant.views

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quaretix.timestant.R
import com.quaretix.timestant.helpers.CApp
import com.quaretix.timestant.helpers.PreferencesHelper

import org.joda.time.DateTime

class TimerView(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr)
{
    private val textView: TextView
    private val secondsView: TextView
    private val stateView: TextView
    private val container: ConstraintLayout
    private val timerHandler: Handler
    /**
     * Backing count in whole seconds; writes through seconds also refresh both text views, while
     * the formatters read this field directly.
     */
    private var _seconds = 0

    var seconds: Int
        get() = _seconds
        set(v)
        {
            _seconds = v

            textView.text = formatHourMin()
            secondsView.text = formatSeconds()
        }

    /**
     * The getter always returns 0, so the colour can only be written; the setter needs the
     * container background to be a GradientDrawable, or the cast throws.
     */
    var circleColor: Int
        get() = 0
        set(v)
        {
            (container.background as GradientDrawable).setColor(v)
        }

    var running = false
        private set

    private val timerTask: Runnable = object : Runnable
    {
        override fun run()
        {
            // seconds++ goes through the setter, so each tick redraws the text; the task then
            // queues itself again, so it keeps ticking until removeCallbacks removes it.
            seconds++
            timerHandler.postDelayed(this, 1000)
        }
    }

    /**
     * One key for every instance, so a recreated TimerView reads back the stored start time.
     */
    val key = PreferencesHelper.TIMER_VALUE_KEY

    init
    {
        inflate(context, R.layout.timer_view, this)

        textView = findViewById(R.id.timerText)
        secondsView = findViewById(R.id.secondsView)
        stateView = findViewById(R.id.stateView)
        container = findViewById(R.id.timerContainer)

        timerHandler = Handler(Looper.getMainLooper())

        setOnClickListener { toggle() }
        circleColor = resources.getColor(R.color.colorPrimary)

        // Registered on the application, so it hears every activity's events and is unregistered
        // only in onActivityDestroyed.
        CApp.instance!!.registerActivityLifecycleCallbacks(AcListener(this))
    }

    class AcListener(private val timerView: TimerView) : Application.ActivityLifecycleCallbacks
    {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
        {
            // NOP
        }
        override fun onActivityPaused(activity: Activity)
        {
            // NOP
        }
        override fun onActivityResumed(activity: Activity)
        {
            val currentTime = DateTime().millis
            val lastStartTime = PreferencesHelper.getLong(timerView.key, -1)

            // -1 fails this check, so nothing changes when no start time is stored or the timer
            // is paused.
            if (lastStartTime > 0)
            {
                // The count comes from wall-clock time, not ticks: a stored start of 1,000,000 ms
                // and a current time of 1,090,500 ms give 90 seconds, shown as 00:01 and :30.
                timerView.seconds = ((currentTime - lastStartTime) / 1000).toInt()
                // A recreated view goes on counting; a running one is left as it is.
                timerView.start()
            }
        }
        override fun onActivityDestroyed(activity: Activity)
        {
            // Once the timer's own screen is gone, its ticks and this callback let the view go.
            if (activity == timerView.context)
            {
                timerView.timerHandler.removeCallbacks(timerView.timerTask)
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
        {
            // NOP
        }
        override fun onActivityStarted(activity: Activity)
        {
            // NOP
        }
        override fun onActivityStopped(activity: Activity)
        {
            // NOP
        }
    }

    /**
     * Start the timer
     */
    fun start()
    {
        // A second call while running returns here, so the task is never queued twice and the
        // stored start time stays where it is.
        if (running) return

        timerHandler.postDelayed(timerTask, 1000)

        running = true
        stateView.text = resources.getString(R.string.tap_stop)

        // The start is moved back by the seconds already counted, so a resume keeps them.
        // pause() clears it.
        PreferencesHelper.setLong(key, DateTime().millis - seconds * 1000L)
    }

    /**
     * Pause the timer
     */
    fun pause()
    {
        if (!running) return

        timerHandler.removeCallbacks(timerTask)

        running = false
        stateView.text = resources.getString(R.string.tap_start)
        // -1 tells onActivityResumed not to rebuild the count from a start time.
        PreferencesHelper.setLong(key, -1)
    }

    /**
     * Reset the value
     */
    fun reset()
    {
        // pause runs first, so the tick and the stored start are cleared before the display goes
        // to zero; when the timer is already paused, only the count is reset.
        pause()
        seconds = 0
    }

    /**
     * Start/stop the timer
     */
    fun toggle()
    {
        if (running) pause()
        else start()
    }

    /**
     * Format seconds to hour:min
     */
    private fun formatHourMin(): String
    {
        // Example: 3725 seconds gives 62 minutes and 1 hour, which leaves 2 minutes and the text
        // 01:02.
        val minutes = _seconds / 60
        val hours = minutes / 60
        val remainingMinutes = minutes - (hours * 60)

        return prefixValue(hours) + ":" + prefixValue(remainingMinutes)
    }

    /**
     * Format seconds to :sec
     */
    private fun formatSeconds(): String
    {
        val minutes = _seconds / 60
        // Example: 3725 seconds leaves 5 after 62 whole minutes, shown as :05.
        val remainingSeconds = _seconds - (minutes * 60)

        return ":" + prefixValue(remainingSeconds)
    }

    /**
     * Prefix zero value
     */
    private fun prefixValue(v: Int): String
    {
        return (if (v < 10) "0" else "") + v
    }

    private val growAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener
    {
        override fun onAnimationEnd(animation: Animation)
        {
            scaleX = 1f
            scaleY = 1f
        }

        override fun onAnimationRepeat(animation: Animation)
        {
            // NOP
        }

        override fun onAnimationStart(animation: Animation)
        {
            // NOP
        }
    }

    private val shrinkAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener
    {
        override fun onAnimationEnd(animation: Animation)
        {
            // Keeps the view at the pressed size after the shrink animation ends, until a release
            // starts the grow animation.
            scaleX = 0.9f
            scaleY = 0.9f
        }

        override fun onAnimationRepeat(animation: Animation)
        {
            // NOP
        }

        override fun onAnimationStart(animation: Animation)
        {
            // NOP
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        // The base class does click detection, so taps still reach the listener set in init, which
        // calls toggle.
        val handled = super.onTouchEvent(event)
        var gest = false
        var animation: Animation? = null

        if (event != null && event.action == MotionEvent.ACTION_DOWN)
        {
            gest = true
            animation = AnimationUtils.loadAnimation(context, R.anim.shrink)
            animation.setAnimationListener(shrinkAnimationListener)
        }
        else if (event != null && event.action == MotionEvent.ACTION_UP)
        {
            gest = true
            animation = AnimationUtils.loadAnimation(context, R.anim.grow_spring)
            animation.setAnimationListener(growAnimationListener)
        }

        if (animation != null)
        {
            startAnimation(animation)
        }

        // True only when the base class consumed the event and it was a press or a release; any
        // other action returns false.
        return handled && gest
    }
}
