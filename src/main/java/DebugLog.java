/*
 * Prints each logged object to standard output and keeps it in a static list, until disableLogging
 * raises the level and silences later calls.
 */
import java.util.Vector;

public final class DebugLog {

    private DebugLog() {
    }

    public static void disableLogging(int level) {
        logLevel = 2;
    }

    public static void logMessage(Object obj) {
        if(logLevel > 0) {
            return;
        } else {
            System.out.println(obj);
            logEntries.addElement(obj);
            return;
        }
    }

    private static int logLevel = 0;
    private static Vector logEntries = new Vector();
}
