// Stand-in for RxPermissions' Permission result (JitPack only): whether the permission is granted, and whether it was denied with a rationale.
package permission;

public class PermissionResult {
    public final boolean granted;
    public final boolean denied;

    public PermissionResult(boolean granted, boolean denied) {
        this.granted = granted;
        this.denied = denied;
    }
}
