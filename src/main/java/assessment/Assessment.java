/*
 * Entry point that exits if another copy of the program is already registered, adds a
 * BigDecimal-to-String converter to Nutz Castors, and then starts the Schedule. It also builds, on
 * first use, the shared NutIoc container from the JSON config "ioc/config.js", which other classes
 * use to look up named Dao objects.
 */
package assessment;

import assessment.quartz.Schedule;
import assessment.utils.ApplicationInstanceManager;
import assessment.utils.BigDecimal2String;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nutz.castor.Castors;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.json.JsonLoader;

public class Assessment {
    private static final Log log = LogFactory.getLog(Assessment.class);
    private static NutIoc ioc;

    /**
     * Returns the shared container and creates it on the first call, so the JSON config is loaded
     * once and later callers get the same instance.
     */
    public static NutIoc getIoc() {
        if (ioc == null) {
            ioc = new NutIoc(new JsonLoader("ioc/config.js"));
        }
        return ioc;
    }

    public static void main(String[] args) {
        if (!ApplicationInstanceManager.registerInstance()) {
            //instance already running.
            System.out.println("Another instance of this application is already running.  Exiting.");
            log.fatal("Another instance of this application is already running.  Exiting.");
            // Exits with status 0, so a duplicate start does not count as a failure.
            System.exit(0);
        }

        // Registered before the schedule starts, so the conversion is in place for every scheduled
        // job.
        Castors.me().addCastor(BigDecimal2String.class);

        Schedule s = new Schedule();
        s.start();
    }


}
