package stub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the publisher's server, in this process. It signs devices in, keeping one sdkUid a
 * device, and hands out a role's service switches from the system properties eyou.isFbShow,
 * eyou.isMorePayShow, eyou.isFbEffectShow and eyou.isEvalShow (false when unset).
 */
public class EyouServer {
    private static final Map<String, String> uidByDevice = new HashMap<>();

    /** Returns the device's sdkUid; throws with the reason when the device has no id. */
    public static synchronized String signIn(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            throw new IllegalArgumentException("no device id");
        }
        return uidByDevice.computeIfAbsent(deviceId, id -> String.valueOf(10000001 + uidByDevice.size()));
    }

    /** isFbShow, isMorePayShow, isFbEffectShow, isEvalShow, in that order. */
    public static boolean[] serviceInfo(String serverId, String roleId, String sdkUid) {
        return new boolean[] {Boolean.getBoolean("eyou.isFbShow"), Boolean.getBoolean("eyou.isMorePayShow"),
                Boolean.getBoolean("eyou.isFbEffectShow"), Boolean.getBoolean("eyou.isEvalShow")};
    }
}
