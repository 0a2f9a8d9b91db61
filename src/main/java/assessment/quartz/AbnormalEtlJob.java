/*
 * Quartz job that, on each firing, wires a TimeStampEtl that reads RAWSR_RCD_99 over dao_rdb,
 * transforms the rows with an AbnormalTransformer and writes StationAbnomal beans into
 * ASSESS_STA_abnormal over dao_test. C_ITIME is the source time column that bounds the $start and
 * $end window in the query.
 */
package assessment.quartz;

import assessment.bean.StationAbnomal;
import assessment.db.Source;
import assessment.db.TimeStampDestination;
import assessment.service.Etl;
import assessment.service.TimeStampEtl;
import assessment.service.transformation.AbnormalTransformer;
import assessment.service.transformation.Transformer;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job class for loading abnormal station data from <code>QUERY_SQL</code> and hand it over to {@link Etl#process(Class)}
 * 
 *
 */
@DisallowConcurrentExecution
public class AbnormalEtlJob implements Job {
    private static final Log log = Logs.get();
    /**
     * The sysdate - 1/(24*60) clause subtracts one minute in Oracle day arithmetic, so rows newer
     * than a minute are left for a later run.
     */
    private static final String QUERY_SQL = "select * from rdb_qc.RAWSR_RCD_99 where C_ITIME > $start and C_ITIME < $end and C_ITIME < sysdate - 1/(24*60) order by C_ITIME";
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("triggered..");
        Transformer transformer = new AbnormalTransformer();
        Etl etl = new TimeStampEtl(new Source("dao_rdb", QUERY_SQL, "C_ITIME"), transformer, new TimeStampDestination("dao_test", "ASSESS_STA_abnormal", "C_IYMDHMS"));
        etl.process(StationAbnomal.class);
    }
}
