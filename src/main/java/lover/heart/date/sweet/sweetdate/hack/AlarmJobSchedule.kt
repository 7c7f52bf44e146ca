/*
 * Runs as a job that schedules a fresh copy of itself every time it starts. Each start queues a
 * job with id 123 for this same service, to run 5 to 10 seconds later with any network. It also
 * shows a toast, so while the chain continues a toast appears every few seconds.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import lover.heart.date.sweet.sweetdate.utils.MessageUtils

class AlarmJobSchedule : JobService() {
    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val componentName = ComponentName(this, AlarmJobSchedule::class.java)
        // JobScheduler replaces a pending job that has the same id, so at most one job with id 123
        // waits at a time.
        val builder = JobInfo.Builder(123, componentName)
            .setMinimumLatency((5 * 1000).toLong())  // 5 seconds
            .setOverrideDeadline((10 * 1000).toLong()) // 10 seconds
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setRequiresCharging(false) // default
            .setRequiresDeviceIdle(false) // default
            .setPersisted(false)// default, don't run job when device is restarted.
            .setBackoffCriteria(
                (3 * 1000).toLong(),
                JobInfo.BACKOFF_POLICY_LINEAR
            )

        val jobInfo = builder.build()
        jobScheduler.schedule(jobInfo)

        MessageUtils.showToast("Alarm JobSchedule start")
        // Returning true tells the system the job's work is still running after this method
        // returns.
        return true
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false asks the system not to reschedule this run if it is stopped early.
        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // This only takes effect if the service is started with startService, and asks the system
        // to recreate it after it is killed.
        return Service.START_STICKY
    }

    companion object {
        private const val TAG = "AlarmJobSchedule"
    }
}
