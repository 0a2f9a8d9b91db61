package assessment.utils;

import assessment.Assessment;

import org.hsqldb.server.Server;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * The HSQLDB server that holds the in-memory database "dao_mem" connects to. The first call of
 * getInstance starts it on the loopback port "hsqldb_port"; where that port is already taken, the
 * server that runs there is used.
 */
public class HsqldbServer {
    private static final Log log = Logs.get();
    public static final String DATABASE_NAME = "assessment";
    private static volatile HsqldbServer instance;
    private Server server;

    private HsqldbServer() {
        int port = Assessment.getIoc().get(PropertiesProxy.class, "config").getInt("hsqldb_port");
        if (Utils.isPortAvailable(port)) {
            server = new Server();
            server.setSilent(true);
            server.setLogWriter(null);
            server.setAddress("127.0.0.1");
            server.setPort(port);
            server.setDatabaseName(0, DATABASE_NAME);
            server.setDatabasePath(0, "mem:" + DATABASE_NAME);
            server.setNoSystemExit(true);
            server.start();
            log.info("hsqldb server started on port " + port);
        } else {
            log.info("hsqldb server already runs on port " + port);
        }
    }

    public static HsqldbServer getInstance() {
        if (instance == null) {
            synchronized (HsqldbServer.class) {
                if (instance == null) {
                    instance = new HsqldbServer();
                }
            }
        }
        return instance;
    }
}
