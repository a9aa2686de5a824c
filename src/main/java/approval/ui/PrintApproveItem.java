/*
 * One row of a print limit list: the same name and detail fields back the file, app and printer
 * getter pairs, so the list type decides which pair a caller uses.
 */
package approval.ui;

/**
 * One entry of a print limit list of the task: a file ("PrintFileMD5List"), a print application
 * ("PrintAppList") or a printer ("PrinterList"); selected is "true" / "false".
 */
public class PrintApproveItem {
    private String listType;
    private String name;
    private String detail;
    /**
     * Kept as the text "true" or "false" and starts unselected; setSelected stores any string
     * exactly as given.
     */
    private String selected = "false";

    public PrintApproveItem(String listType, String name, String detail) {
        this.listType = listType;
        this.name = name;
        this.detail = detail;
    }

    public String getListType() {
        return listType;
    }

    public String getFileName() {
        return name;
    }

    public String getFileDetail() {
        return detail;
    }

    public String getAppName() {
        return name;
    }

    public String getAppDetail() {
        return detail;
    }

    public String getPrinterName() {
        return name;
    }

    public String getPrinterType() {
        return detail;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
