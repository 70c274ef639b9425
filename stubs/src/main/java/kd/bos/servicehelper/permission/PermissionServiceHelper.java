// Stand-in for the host platform's permission service: its caches of permissions read.
package kd.bos.servicehelper.permission;

import kd.bos.stub.Caches;

public class PermissionServiceHelper {
    /** Drops every cached permission, so the next check reads the permission tables again. */
    public static void clearAllCache() {
        Caches.region("permission").clear();
    }
}
