package assessment.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Allows one running instance on this machine: the first registration holds a server socket on
 * the loopback address for the life of the process, and a later one finds the port taken.
 */
public class ApplicationInstanceManager {
    private static final Log log = Logs.get();
    /**
     * The loopback port that marks a running instance.
     */
    public static final int SINGLE_INSTANCE_PORT = 44331;
    private static ServerSocket socket;

    /**
     * @return true for the first running instance, false while another one holds the port
     */
    public static synchronized boolean registerInstance() {
        try {
            socket = new ServerSocket(SINGLE_INSTANCE_PORT, 10, InetAddress.getLoopbackAddress());
            log.info("Listening for application instances on port " + SINGLE_INSTANCE_PORT);
            return true;
        } catch (IOException e) {
            log.info("Port " + SINGLE_INSTANCE_PORT + " is taken: another instance is running.");
            return false;
        }
    }
}
