/*
 * Registers seven Quartz jobs on the default scheduler and then starts it. Two housekeeping jobs,
 * cache clearing and partition maintenance, have fixed cron times just after midnight, while the
 * five ETL jobs read their cron expressions from the config properties under keys equal to their
 * job names. Every job and trigger sits in group1, so each identity has to stay unique within that
 * group.
 */
package assessment.quartz;

import assessment.Assessment;

import java.util.Date;

import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Main schedule class. Reading configuration from properties file to schedule job instances
 * 
 *
 */
public class Schedule {
    private static final Log log = Logs.get();

    /**
     * Any SchedulerException aborts the rest of the setup and is only logged, so in that case this
     * method never starts the scheduler.
     */
    public void start() {
        // The same empty JobDataMap is attached to every job, and none of the jobs in this package
        // reads anything from its execution context.
        JobDataMap map = new JobDataMap();
        // Every trigger uses this instant as its start time, so no trigger fires for a time
        // earlier than this.
        Date runTime = new Date();
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            
            // station info remove job
            JobDetail stationInfoRemoveJob = JobBuilder.newJob(StationInfoRemoveJob.class)
                    .withIdentity("StationInfoRemoveJob", "group1")
                    .usingJobData(map).build();
            Trigger stationInfoRemoveTrigger = TriggerBuilder.newTrigger().withIdentity("StationInfoRemoveJobTrigger", "group1")
                    .startAt(runTime)
                    .withSchedule(CronScheduleBuilder.cronSchedule("0 0 0 * * ?"))
                    .build();
            scheduler.scheduleJob(stationInfoRemoveJob, stationInfoRemoveTrigger);
            
            // partition manage job
            JobDetail partitionMaintainJob = JobBuilder.newJob(PartitionMaintainJob.class)
                    .withIdentity("PartitionMaintainJob", "group1")
                    .usingJobData(map).build();
            Trigger partitionMaintainTrigger = TriggerBuilder.newTrigger().withIdentity("partitionMaintainTrigger", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule("35 0 0 * * ?"))
                   .build();
            scheduler.scheduleJob(partitionMaintainJob, partitionMaintainTrigger);

            // Properties come from the IoC container under the name config, and each ETL trigger
            // below reads its cron expression by the job's own name.
            PropertiesProxy properties = Assessment.getIoc().get(PropertiesProxy.class, "config");
            
            // abnormal job
            JobDetail job = JobBuilder.newJob(AbnormalEtlJob.class)
                    .withIdentity("AbnormalEtlJob", "group1")
                    .usingJobData(map).build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("trigger", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule(properties.get("AbnormalEtlJob")))
                   .build();
            
            // national hour ETL job
            JobDetail job1 = JobBuilder.newJob(NatHourlyEtlJob.class)
                    .withIdentity("NatHourlyEtlJob", "group1")
                    .usingJobData(map).build();
            Trigger trigger1 = TriggerBuilder.newTrigger().withIdentity("trigger1", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule(properties.get("NatHourlyEtlJob")))
                   .build();
            
            // regional hourly ETL job
            JobDetail job2 = JobBuilder.newJob(RegHourlyEtlJob.class)
                    .withIdentity("RegHourlyEtlJob", "group1")
                    .usingJobData(map).build();
            Trigger trigger2 = TriggerBuilder.newTrigger().withIdentity("trigger2", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule(properties.get("RegHourlyEtlJob")))
                   .build();
            
            // regional daily ETL job
            JobDetail job3 = JobBuilder.newJob(RegDailyEtlJob.class)
                    .withIdentity("RegDailyEtlJob", "group1")
                    .usingJobData(map).build();
            Trigger trigger3 = TriggerBuilder.newTrigger().withIdentity("trigger3", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule(properties.get("RegDailyEtlJob")))
                   .build();
            
            // national daily ETL job
            JobDetail job4 = JobBuilder.newJob(NatDailyEtlJob.class)
                    .withIdentity("NatDailyEtlJob", "group1")
                    .usingJobData(map).build();
            Trigger trigger4 = TriggerBuilder.newTrigger().withIdentity("trigger4", "group1")
                   .startAt(runTime)
                   .withSchedule(CronScheduleBuilder.cronSchedule(properties.get("NatDailyEtlJob")))
                   .build();
            
            // The ETL jobs are added only after all five triggers are built, so a bad cron
            // property stops any of them from being scheduled.
            scheduler.scheduleJob(job, trigger);
            scheduler.scheduleJob(job1, trigger1);
            scheduler.scheduleJob(job2, trigger2);
            scheduler.scheduleJob(job3, trigger3);
            scheduler.scheduleJob(job4, trigger4);
            // Jobs begin firing only once the scheduler is started, after all seven registrations.
            scheduler.start();
        } catch (SchedulerException e) {
            log.error("Scheduler start failed.", e);
        }
    }
}
