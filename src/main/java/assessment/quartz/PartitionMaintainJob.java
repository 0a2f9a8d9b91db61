/*
 * Quartz job that asks TablePartitionService to maintain partitions of the two hourly tables
 * filled by NatHourlyEtlJob and RegHourlyEtlJob, through the dao_test Dao from the IoC container.
 */
package assessment.quartz;

import assessment.Assessment;
import assessment.service.TablePartitionService;

import org.nutz.dao.Dao;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job class for maintaining partitions of the hourly assessment tables.
 *
 */
public class PartitionMaintainJob implements Job {
    private static final Log log = Logs.get();
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("Partition maintain start");
        Dao dao = Assessment.getIoc().get(Dao.class, "dao_test");
        TablePartitionService tps = new TablePartitionService();
        // The two calls run in sequence, so an exception from the first skips the second table and
        // the end log line.
        tps.maintainPartition(dao, "ASSESS_NAT_STA_HOUR", 5, 40);
        tps.maintainPartition(dao, "ASSESS_REG_STA_HOUR", 5, 40);
        log.info("Partition maintain end");
    }
}
