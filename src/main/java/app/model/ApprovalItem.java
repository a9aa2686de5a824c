/*
 * An immutable holder whose constructor takes every task field positionally, in the order the
 * reply is read; only a few getters expose them. All arguments but the last are Strings, so
 * swapping two of them still compiles.
 */
package app.model;

/**
 * A runtime task of the workflow server, as WorkflowApi.getRuntimeTasks reads it.
 */
public class ApprovalItem {
    private String id;
    private String url;
    private String owner;
    private String assignee;
    private String name;
    private String createTime;
    private String description;
    private String dueDate;
    private String suspended;
    private String taskDefinitionKey;
    private String executionId;
    private String executionUrl;
    private String processInstanceId;
    private String processInstanceUrl;
    private String processDefinitionId;
    private String processDefinitionUrl;
    private String starter;
    private String starterName;
    private Object extra;

    /**
     * Stores every value as given, with no null or format checks; dates and the suspended flag
     * stay text.
     */
    public ApprovalItem(String id, String url, String owner, String assignee, String name, String createTime,
                        String description, String dueDate, String suspended, String taskDefinitionKey,
                        String executionId, String executionUrl, String processInstanceId, String processInstanceUrl,
                        String processDefinitionId, String processDefinitionUrl, String starter, String starterName,
                        Object extra) {
        this.id = id;
        this.url = url;
        this.owner = owner;
        this.assignee = assignee;
        this.name = name;
        this.createTime = createTime;
        this.description = description;
        this.dueDate = dueDate;
        this.suspended = suspended;
        this.taskDefinitionKey = taskDefinitionKey;
        this.executionId = executionId;
        this.executionUrl = executionUrl;
        this.processInstanceId = processInstanceId;
        this.processInstanceUrl = processInstanceUrl;
        this.processDefinitionId = processDefinitionId;
        this.processDefinitionUrl = processDefinitionUrl;
        this.starter = starter;
        this.starterName = starterName;
        this.extra = extra;
    }

    /**
     * Returns the task's own id, which is distinct from processInstanceId.
     */
    public String getTaskId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    /** The process definition id ("key:version:n") names the operation. */
    public String getOperationId() {
        return processDefinitionId;
    }

    public String getStarterName() {
        return starterName;
    }
}
