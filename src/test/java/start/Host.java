package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * What the device does for the app here: the stand-in server, memory figures, and running the
 * services and queued jobs (JobIntentService work) that the app starts.
 */
public final class Host {

    private Host() {
    }

    /**
     * Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, so it can be run.
     * Registered like UpShadow in robolectric.properties.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (WORK) {
                WORK.add(new Object[] {job.getService().getClassName(), work.getIntent()});
            }
            return JobScheduler.RESULT_SUCCESS;
        }
    }

    /**
     * Activity.navigateUpTo as on a device (the modules' Home button): the up intent is started and
     * the activity finishes. Robolectric's own Activity does nothing there. Registered for every test and
     * the start driver in robolectric.properties.
     */
    @Implements(android.app.Activity.class)
    public static class UpShadow extends org.robolectric.shadows.ShadowActivity {
        @org.robolectric.annotation.RealObject
        private android.app.Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.startActivity(upIntent);
            activity.finish();
            return true;
        }
    }

    public static void start() {
        stubserver.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L * 1024 * 1024;
        info.totalMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Runs the main looper, then every started service and queued job until none is left. */
    @SuppressWarnings("unchecked")
    public static boolean runPendingWork() throws Exception {
        boolean ran = false;
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] work = null;
            synchronized (JobShadow.WORK) {
                if (!JobShadow.WORK.isEmpty()) work = JobShadow.WORK.remove(0);
            }
            Intent started = work == null ? shadowOf(app).getNextStartedService() : null;
            if (work != null) {
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName((String) work[0])).create().get();
                Method handle = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, work[1]);
                service.onDestroy();
            } else if (started != null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } else {
                return ran;
            }
            ran = true;
        }
    }
}
