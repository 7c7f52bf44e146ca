/*
 * Checks the keep-alive pieces that the app's delayed start-up schedules: a foreground service
 * whose alarm brings it back through a receiver, and a job that schedules itself again when it
 * runs. Before each test the main looper is run 600 ms of its clock so the delayed set-up fires,
 * then the default uncaught-exception handler it replaced is put back. Tests read the started
 * service, the scheduled alarm and the pending job from Robolectric's shadows.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.AlarmManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Looper
import java.time.Duration
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.net.BackendTest.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The keep-alive service and job that the app's delayed set-up starts. */
@RunWith(AppTestRunner::class)
class AlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the handler found before the delayed set-up runs, so the set-up's own handler can be
     * swapped out again.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    @Before
    fun runDelayedSetUp() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Without this idle the set-up would not have run, and no service, alarm or job would be
        // there to check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The set-up also installs the crash handler, which would end the test JVM on any later
        // uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    @Test
    fun alarmServiceRunsInTheForegroundAndSetsTheAlarmThatRestartsIt() {
        val started = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, started.component!!.className)
        // Builds the service from the very intent the app started, then drives create and one
        // start command with flags 0 and start id 1.
        val service = Robolectric.buildService(AlarmService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The first toast is polled for since it may show after startCommand returns; the second
        // is checked only once the first is seen.
        waitUntil { ShadowToast.showedToast("Hello Alarm") }
        assertTrue(ShadowToast.showedToast("start alarm111111"))

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The alarm's PendingIntent is unwrapped to the intent it would deliver, and the receiver
        // is called with it directly, so no clock has to reach the alarm time.
        val fired = shadowOf(alarm.operation).savedIntent
        AlarmReceiver().onReceive(app, fired)
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun theJobReschedulesItself() {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        assertEquals(AlarmJobSchedule::class.java.name, scheduler.getPendingJob(123)!!.service.className)
        val job = Robolectric.buildService(AlarmJobSchedule::class.java).create().get()
        // JobParameters has no public constructor: the hidden one, with empty values.
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        // Reflection cannot pass null for primitive parameters, so each gets its zero value;
        // object parameters get null.
        val params = constructor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        assertTrue(job.onStartJob(constructor.newInstance(*params.toTypedArray()) as JobParameters))
        // onStartJob schedules the job again under the same id, now with a 5000 ms minimum
        // latency.
        assertEquals(5000L, scheduler.getPendingJob(123)!!.minLatencyMillis)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.showedToast("Alarm JobSchedule start"))
    }
}
