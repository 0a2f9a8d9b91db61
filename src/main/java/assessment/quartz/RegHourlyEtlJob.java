/*
 * Quartz job that moves regional hourly station records from rrwst_ele_99 on dao_rdb through a
 * RegHourlyTransformer into ASSESS_REG_STA_HOUR on dao_test as StationAssessmentResult beans.
 * TimeStampEtl drives each run, with C_IYMDHM as the source time column for the $start and $end
 * window and C_IYMDHMS as the destination's time column.
 */
package assessment.quartz;

import assessment.bean.StationAssessmentResult;
import assessment.db.Source;
import assessment.db.TimeStampDestination;
import assessment.service.Etl;
import assessment.service.TimeStampEtl;
import assessment.service.transformation.RegHourlyTransformer;
import assessment.service.transformation.Transformer;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job class for processing regional hourly station data indicated by <code>start</code> and <code>end</code>
 * 
 *
 */
@DisallowConcurrentExecution
public class RegHourlyEtlJob implements Job {
    private static final Log log = Logs.get();
    /**
     * Records inserted less than one minute ago (1/(24*60) of a day) are skipped, and only
     * on-the-hour records pass, because the minute of C_DATATIME must be 00.
     */
    private static final String QUERY_SQL = "SELECT * FROM rdb_insert.rrwst_ele_99 where C_IYMDHM > $start and C_IYMDHM < $end and C_IYMDHM < sysdate - 1/(24*60) and to_char(C_DATATIME, 'MI') = '00' order by C_IYMDHM";
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("triggered..");
        Transformer transformer = new RegHourlyTransformer();
        Etl etl = new TimeStampEtl(new Source("dao_rdb", QUERY_SQL, "C_IYMDHM"), transformer, new TimeStampDestination("dao_test", "ASSESS_REG_STA_HOUR", "C_IYMDHMS"));
        etl.process(StationAssessmentResult.class);
    }

}
