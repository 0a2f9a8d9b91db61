/*
 * Quartz job that clears the StationInfo singleton's cache and logs it; Schedule fires it every
 * day at midnight, 35 seconds before partition maintenance.
 */
package assessment.quartz;

import assessment.db.StationInfo;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job class for clearing station info's cache
 * 
 *
 */
public class StationInfoRemoveJob implements Job {
    private static final Log log = Logs.get();
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        StationInfo.getInstance().clear();
        log.info("All station infos has been cleared");
    }
}
