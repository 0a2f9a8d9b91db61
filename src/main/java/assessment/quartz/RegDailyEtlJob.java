/*
 * Quartz job that runs the daily ETL for regional stations over the previous day, pairing
 * StationType.Reg with a RegHourlyTransformer in a DailyEtl.
 */
package assessment.quartz;

import assessment.service.DailyEtl;
import assessment.service.transformation.RegHourlyTransformer;
import assessment.service.transformation.Transformer;
import assessment.utils.StationType;
import assessment.utils.Utils;

import java.util.Calendar;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job class for processing regional daily station data of the previous day
 * 
 *
 */
@DisallowConcurrentExecution
public class RegDailyEtlJob implements Job {
    private static final Log log = Logs.get();
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info(this.toString() + " triggered..");
        Transformer transformer = new RegHourlyTransformer();
        
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries when stepping one day back.
        cal.add(Calendar.DATE, -1);
        
        DailyEtl etl = new DailyEtl(StationType.Reg, transformer);
        // Truncating to the start of the day means the exact firing time does not change which day
        // is processed.
        etl.ETL(Utils.getStartOfDay(cal.getTime()));
    }

}
