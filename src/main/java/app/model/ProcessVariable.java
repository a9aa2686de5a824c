/*
 * Holds one variable's descriptive strings plus a map of values; only the map and a debug string
 * are exposed.
 */
package app.model;

import java.util.HashMap;

/**
 * One process variable; value is the map of all variables read so far for its task.
 */
public class ProcessVariable {
    private String id;
    private String name;
    private String type;
    private String text;
    private String scope;
    private HashMap<String, String> value;

    public ProcessVariable(String id, String name, String type, String text, String scope, HashMap<String, String> value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.text = text;
        this.scope = scope;
        // The map is kept by reference, not copied, so later changes made through the caller's map
        // show through getValue.
        this.value = value;
    }

    public HashMap<String, String> getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The "value" label prints the text field, not the map returned by getValue.
        return "ProcessVariable{id='" + id + "', name='" + name + "', type='" + type + "', value='" + text
                + "', scope='" + scope + "'}";
    }
}
