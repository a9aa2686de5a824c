/*
 * An immutable holder of one historic process instance: the constructor stores fourteen strings
 * positionally and the getters expose part of them unchanged. Everything stays text, including
 * durationInMillis, applyState and isMyApproval, so callers parse or compare it themselves.
 */
package app.model;

/**
 * A historic process instance, as WorkflowApi.queryHistoricProcesses reads it.
 */
public class HistoricProcess {
    private String id;
    private String url;
    private String processDefinitionId;
    private String processDefinitionUrl;
    private String startTime;
    private String endTime;
    private String durationInMillis;
    private String startUserId;
    private String startActivityId;
    private String endActivityId;
    private String deleteReason;
    private String startUserName;
    private String applyState;
    private String isMyApproval;

    /**
     * No field is checked or converted; null or empty text is stored as is.
     */
    public HistoricProcess(String id, String url, String processDefinitionId, String processDefinitionUrl,
                           String startTime, String endTime, String durationInMillis, String startUserId,
                           String startActivityId, String endActivityId, String deleteReason, String startUserName,
                           String applyState, String isMyApproval) {
        this.id = id;
        this.url = url;
        this.processDefinitionId = processDefinitionId;
        this.processDefinitionUrl = processDefinitionUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.durationInMillis = durationInMillis;
        this.startUserId = startUserId;
        this.startActivityId = startActivityId;
        this.endActivityId = endActivityId;
        this.deleteReason = deleteReason;
        this.startUserName = startUserName;
        this.applyState = applyState;
        this.isMyApproval = isMyApproval;
    }

    /** The process instance id. */
    public String getTaskId() {
        return id;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartUserId() {
        return startUserId;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public String getApplyState() {
        return applyState;
    }

    /**
     * Returns the raw string; no boolean is derived here.
     */
    public String getIsMyApproval() {
        return isMyApproval;
    }
}
