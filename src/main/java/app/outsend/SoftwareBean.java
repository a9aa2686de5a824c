/*
 * Holds one software entry that can be serialized, such as through an Intent extra. Its string
 * getters turn missing text into "", so callers can test text.trim().equals("") without null
 * checks. Only the selected flag can change after construction; the other fields are fixed by the
 * constructor.
 */
package app.outsend;

import java.io.Serializable;

public class SoftwareBean implements Serializable {

    private String recordId;
    private String uuid;
    /**
     * Not set by the constructor, so it starts false; the adapter toggles it to mirror its
     * selection map.
     */
    private boolean selected;
    private String description;
    private String displayName;
    private String version;
    private String companyName;
    private String path;
    private int type;
    private int level;
    private int size;

    /**
     * The argument order differs from the field order: type, level and size come before the four
     * text fields.
     */
    public SoftwareBean(String recordId, String uuid, int type, int level, int size, String displayName, String description, String companyName, String version, String path) {
        this.recordId = recordId;
        this.uuid = uuid;
        this.type = type;
        this.level = level;
        this.size = size;
        this.displayName =displayName;
        this.description = description;
        this.companyName = companyName;
        this.version = version;
        this.path = path;
    }

    /**
     * null, empty and the literal text "null" all come back as "". getRecordId, getDescription,
     * getCompanyName and getUuid follow the same three checks.
     */
    public String getDisplayName() {
        if (this.displayName == null) {
            return "";
        }
        if (this.displayName.isEmpty()) {
            return "";
        }
        if (this.displayName.equals("null")) {
            return "";
        }
        return this.displayName;
    }

    public String getRecordId() {
        if (this.recordId == null) {
            return "";
        }
        if (this.recordId.isEmpty()) {
            return "";
        }
        if (this.recordId.equals("null")) {
            return "";
        }
        return this.recordId;
    }

    /**
     * Only null and empty become ""; unlike the other getters, the literal text "null" is returned
     * as is.
     */
    public String getVersion() {
        if (this.version == null) {
            return "";
        }
        if (this.version.isEmpty()) {
            return "";
        }
        return this.version;
    }

    public String getDescription() {
        if (this.description == null) {
            return "";
        }
        if (this.description.isEmpty()) {
            return "";
        }
        if (this.description.equals("null")) {
            return "";
        }
        return this.description;
    }

    public String getCompanyName() {
        if (this.companyName == null) {
            return "";
        }
        if (this.companyName.isEmpty()) {
            return "";
        }
        if (this.companyName.equals("null")) {
            return "";
        }
        return this.companyName;
    }
    public int getSize() {
        return this.size;
    }
    public int getType() {
        return this.type;
    }
    public int getLevel() {
        return this.level;
    }
    public String getUuid() {
        if (this.uuid == null) {
            return "";
        }
        if (this.uuid.isEmpty()) {
            return "";
        }
        if (this.uuid.equals("null")) {
            return "";
        }
        return this.uuid;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns fixed text with no field values, so log output cannot tell two beans apart.
     */
    @Override
    public String toString() {
        return "SoftWareBean{}";
    }
}
