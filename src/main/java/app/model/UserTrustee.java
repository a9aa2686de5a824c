/*
 * Records one delegation from a principal to a trustee, for a time span and a process, all set in
 * the constructor; afterwards only the begin and end times and an enabled switch can change.
 */
package app.model;

import java.io.Serializable;

public class UserTrustee implements Serializable {
    /**
     * Not a constructor argument, so each new instance starts disabled until setEnabled(true) is
     * called.
     */
    private boolean enabled;

    private String id;
    private String principalId;
    private String trusteeId;
    /**
     * Begin and end times are kept as raw strings; nothing here parses or orders them, so a begin
     * later than the end is stored as given.
     */
    private String beginTime;

    private String endTime;
    private String sfProcess;
    private String trusteeName;
    private String sfProcessName;

    public UserTrustee(String id, String principalId, String trusteeId, String beginTime, String endTime, String sfProcess, String trusteeName, String sfProcessName) {
        this.id = id;
        this.principalId = principalId;
        this.trusteeId = trusteeId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.sfProcess = sfProcess;
        this.trusteeName = trusteeName;
        this.sfProcessName = sfProcessName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public String getSfProcess() {
        return sfProcess;
    }

    public String getSfProcessName() {
        return sfProcessName;
    }

    public String getTrusteeId() {
        return trusteeId;
    }

    public String getTrusteeName() {
        return trusteeName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // The label reads "UserTrustees" and uses principal_id and trustee_id rather than the
        // field names, and the enabled state is left out.
        return "UserTrustees{" +
                "id='" + id + '\'' +
                ", principal_id='" + principalId + '\'' +
                ", trustee_id='" + trusteeId + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", sfProcess='" + sfProcess + '\'' +
                ", trusteeName='" + trusteeName + '\'' +
                ", sfProcessName='" + sfProcessName + '\'' +
                '}';
    }
}
