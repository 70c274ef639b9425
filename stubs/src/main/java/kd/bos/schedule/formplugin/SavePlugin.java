// Stand-in for the host platform's schedule form: the address of the host a schedule runs on.
package kd.bos.schedule.formplugin;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SavePlugin {
    public static String getHostIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
