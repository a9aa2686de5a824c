/*
 * An immutable pair that stores both strings as given, with no checks; callers compare the flag
 * text themselves.
 */
package app.filetype;

/** A file type choice: its name and whether it is checked ("1"). */
public class FileType {
    private String name;
    private String checkedFlag;

    public FileType(String name, String checkedFlag) {
        this.name = name;
        this.checkedFlag = checkedFlag;
    }

    public String getName() {
        return name;
    }

    public String getCheckedFlag() {
        return checkedFlag;
    }
}
