/*
 * An immutable holder of one comment: the constructor takes nine strings positionally and three
 * getters expose them under different names.
 */
package app.model;

/**
 * A reply written on a process instance, as WorkflowApi.getTaskComments reads it.
 */
public class TaskComment {
    private String id;
    private String taskUrl;
    private String processInstanceUrl;
    private String message;
    private String author;
    private String time;
    private String taskId;
    private String processInstanceId;
    private String authorName;

    public TaskComment(String id, String taskUrl, String processInstanceUrl, String message, String author,
                       String time, String taskId, String processInstanceId, String authorName) {
        this.id = id;
        this.taskUrl = taskUrl;
        this.processInstanceUrl = processInstanceUrl;
        this.message = message;
        this.author = author;
        this.time = time;
        this.taskId = taskId;
        this.processInstanceId = processInstanceId;
        this.authorName = authorName;
    }

    /**
     * Returns authorName, the display name, not the author field.
     */
    public String getAuditor() {
        return authorName;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the message text unchanged.
     */
    public String getContent() {
        return message;
    }
}
