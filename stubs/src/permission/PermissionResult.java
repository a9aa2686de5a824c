// Stand-in for RxPermissions' Permission result (JitPack only): the permission name, whether it is granted, and whether it was denied with a rationale.
package permission;

public class PermissionResult {
    public final String name;
    public final boolean granted;
    public final boolean denied;

    public PermissionResult(String name, boolean granted, boolean denied) {
        this.name = name;
        this.granted = granted;
        this.denied = denied;
    }
}
