package DalveVo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Identifies the machine the driver runs on.
 */
final class NodeInfo {
    private NodeInfo() {
    }

    /** A stable id derived from the host name. */
    static String getNodeId() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = MapUtil.getSystemProperty("user.name", "");
        }
        // Name-based UUID, so the same host name always gives the same upper-case id.
        return UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }
}
