/*
 * A generic triple of strings whose meaning depends on the reply it came from. getText and getPid
 * return the same second field, so a caller uses whichever name fits the kind.
 */
package app.model;

/**
 * Three strings from the workflow server: a flow (id, key, name), a user (id, firstName, lastName)
 * or a department (id, parentId, name).
 */
public class AuditableFlow {
    private String id;
    private String text;
    private String name;

    public AuditableFlow(String id, String text, String name) {
        this.id = id;
        this.text = text;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** For a department the second field is its parent id. */
    public String getPid() {
        return text;
    }

    public String getName() {
        return name;
    }
}
