package com.valnovex.localnotification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

/**
 * The meal reminder on API 26+: MainActivity.scheduleJob schedules this job with the extras "msg"
 * and "id", and it posts the reminder notification.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        // Missing extras give id 0 and a null message.
        AlarmReceiver.showNotification(this, extras.getInt("id"), extras.getString("msg"));
        // false: the work ended on this thread, so the job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not rescheduled.
        return false;
    }
}
