/*
 * Checks that only one instance can register and that the scheduler starts with seven jobs whose
 * cron expressions match the config. ApplicationInstanceManager keeps its socket open for the rest
 * of the JVM, so the registration test works inside one JVM. The schedule test reads the default
 * Quartz scheduler that Schedule.start fills, and shuts it down so no scheduler keeps running
 * after the test.
 */
package assessment;

import static org.junit.Assert.*;

import assessment.quartz.Schedule;
import assessment.utils.ApplicationInstanceManager;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.nutz.ioc.impl.PropertiesProxy;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class AssessmentTest {

    @Test
    public void onlyTheFirstInstanceRegisters() {
        // The first call binds the loopback port and keeps the socket in a static field.
        assertTrue(ApplicationInstanceManager.registerInstance());
        // Within the same JVM the port is still held, so the second bind fails and returns false.
        assertFalse(ApplicationInstanceManager.registerInstance());
    }

    @Test
    public void scheduleRegistersTheSevenJobsWithTheShippedCrons() throws Exception {
        new Schedule().start();
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        try {
            assertTrue(scheduler.isStarted());
            PropertiesProxy config = Assessment.getIoc().get(PropertiesProxy.class, "config");
            Set<String> jobs = new TreeSet<>();
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals("group1"))) {
                jobs.add(key.getName());
                CronTrigger trigger = (CronTrigger) scheduler.getTriggersOfJob(key).get(0);
                // A job with no config key of its own name is checked by name only. get(0) expects
                // each job to have at least one trigger, and that trigger to be a CronTrigger.
                if (config.has(key.getName())) {
                    assertEquals(config.get(key.getName()), trigger.getCronExpression());
                }
            }
            // The TreeSet sorts the names, so this string does not depend on the order in which
            // Quartz returns the keys.
            assertEquals("[AbnormalEtlJob, NatDailyEtlJob, NatHourlyEtlJob, PartitionMaintainJob, RegDailyEtlJob, "
                    + "RegHourlyEtlJob, StationInfoRemoveJob]", jobs.toString());
        } finally {
            // Runs even when an assertion fails, so a started scheduler does not outlive the test.
            scheduler.shutdown();
        }
    }
}
