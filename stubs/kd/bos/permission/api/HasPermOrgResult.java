// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.permission.api;

import java.util.List;

/** The orgs a user may use: all of them, or those listed. */
public class HasPermOrgResult {

    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The ids of the permitted orgs (every org when hasAllOrgPerm). */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
