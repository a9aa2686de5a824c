/*
 * Bundles a process instance's identifiers with its ProcessVariable; only the variables have a
 * getter, while the ids appear only in toString.
 */
package app.model;

public class HisVariables {
    private String id;
    private String processInstanceId;
    private String processInstanceUrl;
    private String taskId;
    private ProcessVariable variables;

    public HisVariables(String id, String processInstanceId, String processInstanceUrl, String taskId, ProcessVariable variables) {
        this.id = id;
        this.processInstanceId = processInstanceId;
        this.processInstanceUrl = processInstanceUrl;
        this.taskId = taskId;
        this.variables = variables;
    }

    public ProcessVariable getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        // Each id is quoted, but variables is not, so its own toString output appears as is.
        return "HisVariables{" +
                "id='" + id + '\'' +
                ", processInstanceId='" + processInstanceId + '\'' +
                ", processInstanceUrl='" + processInstanceUrl + '\'' +
                ", taskId='" + taskId + '\'' +
                ", variables=" + variables +
                '}';
    }
}
