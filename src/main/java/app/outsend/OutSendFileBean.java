/*
 * Holds one outgoing file entry read from the server, with its access rules stored both as the
 * original openRights JSON text and as seven boolean flags. The constructor copies every value and
 * then decodes openRights into the flags. hasOpenRight and setOpenRight read and write those flags
 * by a single bit value: 1, 2, 4, 8, 16, 32 or 64. String getters never return null: null, empty
 * or the text "null" all come back as "". Integer switches such as checkCc have a raw getter and
 * an is-form that is true only for 1, and the counters also have a text form for display.
 */
package app.outsend;

import java.io.Serializable;

import com.google.gson.Gson;

public class OutSendFileBean
implements Serializable {
    /**
     * Flag for bit value 64. It and the six other flags, allowEdit (1), allowPrint (2),
     * allowScreenshot (4), autoDelete (8), openHint (16) and chooseOpenMode (32), are filled only
     * from openRights or setOpenRight, never from a constructor argument.
     */
    private boolean chooseVmOpen;
    private int status;
    private String placeholderOne;
    private String createTime;
    private String updateTime;
    private String placeholderTwo;
    private String productCode;
    /**
     * The check fields are kept as the received ints; their is-getters treat only 1 as on, so 0, 2
     * or -1 all read as off.
     */
    private int checkTrustSoft;
    private String strSignMsg;
    private int checkEndWarn;
    private boolean allowPrint;
    private String depName;
    private String endDate;
    private int openedTimes;
    private String placeholderThree;
    private String beginDate;
    private String id;
    private boolean openHint;
    private String szPassword;
    private boolean chooseOpenMode;
    private int checkCc;
    private boolean allowScreenshot;
    private String computerCode;
    private boolean autoDelete;
    private String createDate;
    private String openRights;
    private int openTimes;
    private String name;
    private String openRightList;
    private String operator;
    private int checkMachineCode;
    private String staffAccount;
    private String uuid;
    private boolean allowEdit;
    private int successOpenedTimes;

    public String getOperator() {
        // The "null" test covers the text org.json's getString gives for a JSON null, which is how
        // the list screen fills these fields. Every string getter here follows the same rule.
        return this.operator == null || this.operator.isEmpty() || this.operator.equals("null") ? "" : this.operator;
    }

    /**
     * Looks up one flag by its single bit value. Combined values are not split, so 3 (edit plus
     * print) returns false, as do 0 and any value outside the seven.
     */
    public boolean hasOpenRight(int right) {
        switch (right) {
            case 1: {
                return this.allowEdit;
            }
            case 2: {
                return this.allowPrint;
            }
            case 4: {
                return this.allowScreenshot;
            }
            case 8: {
                return this.autoDelete;
            }
            case 16: {
                return this.openHint;
            }
            case 32: {
                return this.chooseOpenMode;
            }
            case 64: {
                return this.chooseVmOpen;
            }
        }
        return false;
    }

    public String getPlaceholderOne() {
        return this.placeholderOne == null || this.placeholderOne.isEmpty() || this.placeholderOne.equals("null") ? "" : this.placeholderOne;
    }

    public String getStrSignMsg() {
        return this.strSignMsg == null || this.strSignMsg.isEmpty() || this.strSignMsg.equals("null") ? "" : this.strSignMsg;
    }

    public String getStaffAccount() {
        return this.staffAccount == null || this.staffAccount.isEmpty() || this.staffAccount.equals("null") ? "" : this.staffAccount;
    }

    public String getSzPassword() {
        return this.szPassword == null || this.szPassword.isEmpty() || this.szPassword.equals("null") ? "" : this.szPassword;
    }

    public String getUpdateTime() {
        return this.updateTime == null || this.updateTime.isEmpty() || this.updateTime.equals("null") ? "" : this.updateTime;
    }

    public String getUuid() {
        return this.uuid == null || this.uuid.isEmpty() || this.uuid.equals("null") ? "" : this.uuid;
    }

    /**
     * Mirror of hasOpenRight: sets exactly one flag and ignores any other value, including
     * combined ones such as 6. Only the flag changes; getOpenRights still returns the JSON text
     * given to the constructor.
     */
    public void setOpenRight(int right, boolean enabled) {
        switch (right) {
            case 1: {
                this.allowEdit = enabled;
                break;
            }
            case 2: {
                this.allowPrint = enabled;
                break;
            }
            case 4: {
                this.allowScreenshot = enabled;
                break;
            }
            case 8: {
                this.autoDelete = enabled;
                break;
            }
            case 16: {
                this.openHint = enabled;
                break;
            }
            case 32: {
                this.chooseOpenMode = enabled;
                break;
            }
            case 64: {
                this.chooseVmOpen = enabled;
                break;
            }
        }
    }

    public String getPlaceholderThree() {
        return this.placeholderThree == null || this.placeholderThree.isEmpty() || this.placeholderThree.equals("null") ? "" : this.placeholderThree;
    }

    public String getBeginDate() {
        return this.beginDate == null || this.beginDate.isEmpty() || this.beginDate.equals("null") ? "" : this.beginDate;
    }

    public String getComputerCode() {
        return this.computerCode == null || this.computerCode.isEmpty() || this.computerCode.equals("null") ? "" : this.computerCode;
    }

    public String getPlaceholderTwo() {
        return this.placeholderTwo == null || this.placeholderTwo.isEmpty() || this.placeholderTwo.equals("null") ? "" : this.placeholderTwo;
    }

    public String getCreateTime() {
        return this.createTime == null || this.createTime.isEmpty() || this.createTime.equals("null") ? "" : this.createTime;
    }

    public String getCreateDate() {
        return this.createDate == null || this.createDate.isEmpty() || this.createDate.equals("null") ? "" : this.createDate;
    }

    public String getDepName() {
        return this.depName == null || this.depName.isEmpty() || this.depName.equals("null") ? "" : this.depName;
    }

    public String getEndDate() {
        return this.endDate == null || this.endDate.isEmpty() || this.endDate.equals("null") ? "" : this.endDate;
    }

    public String getName() {
        return this.name == null || this.name.isEmpty() || this.name.equals("null") ? "" : this.name;
    }

    public String getId() {
        return this.id == null || this.id.isEmpty() || this.id.equals("null") ? "" : this.id;
    }

    public String getOpenRightList() {
        return this.openRightList == null || this.openRightList.isEmpty() || this.openRightList.equals("null") ? "" : this.openRightList;
    }

    public String getOpenRights() {
        return this.openRights == null || this.openRights.isEmpty() || this.openRights.equals("null") ? "" : this.openRights;
    }

    /**
     * Decimal text of openedTimes for display, so 3 becomes "3"; getSuccessOpenedTimesText and
     * getOpenTimesText follow the same pattern.
     */
    public String getOpenedTimesText() {
        return Integer.toString(this.openedTimes);
    }

    public int getOpenedTimes() {
        return this.openedTimes;
    }

    /**
     * Only status 1 counts as active; 0, 2 or any other code returns false.
     */
    public boolean isStatusActive() {
        return this.status == 1;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSuccessOpenedTimesText() {
        return Integer.toString(this.successOpenedTimes);
    }

    public int getSuccessOpenedTimes() {
        return this.successOpenedTimes;
    }

    /**
     * True only when checkCc is exactly 1, so a stored 2 reads as off; the other is-getters below
     * use the same test.
     */
    public boolean isCheckCc() {
        return this.checkCc == 1;
    }

    public int getCheckCc() {
        return this.checkCc;
    }

    public boolean isCheckEndWarn() {
        return this.checkEndWarn == 1;
    }

    public int getCheckEndWarn() {
        return this.checkEndWarn;
    }

    public boolean isCheckMachineCode() {
        return this.checkMachineCode == 1;
    }

    public int getCheckMachineCode() {
        return this.checkMachineCode;
    }

    public boolean isCheckTrustSoft() {
        return this.checkTrustSoft == 1;
    }

    public int getCheckTrustSoft() {
        return this.checkTrustSoft;
    }

    public String getProductCode() {
        return this.productCode == null || this.productCode.isEmpty() || this.productCode.equals("null") ? "" : this.productCode;
    }

    /**
     * The text is fixed and carries no field values.
     */
    @Override
    public String toString() {
        return "OutSendFileBean{}";
    }

    public String getOpenTimesText() {
        return Integer.toString(this.openTimes);
    }

    public int getOpenTimes() {
        return this.openTimes;
    }

    /**
     * The arguments come in the order the list screen reads them from JSON, not in field order.
     * Many neighbouring arguments are Strings, so swapping two of them, such as beginDate and
     * endDate, compiles without error. Keep the order in step with OutSendFileFragment2.onFiles.
     */
    public OutSendFileBean(String id, String uuid, String name, String operator, String depName, String openRights, String createDate, String beginDate, String endDate, int openTimes, int checkCc, String computerCode, int openedTimes, int successOpenedTimes, int status, String placeholderOne, String createTime, String updateTime, String placeholderTwo, String productCode, String openRightList, int checkMachineCode, int checkTrustSoft, String szPassword, String placeholderThree, String strSignMsg, int checkEndWarn, String staffAccount) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.operator = operator;
        this.depName = depName;
        this.openRights = openRights;
        this.createDate = createDate;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.openTimes = openTimes;
        this.checkCc = checkCc;
        this.computerCode = computerCode;
        this.openedTimes = openedTimes;
        this.successOpenedTimes = successOpenedTimes;
        this.status = status;
        this.placeholderOne = placeholderOne;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.placeholderTwo = placeholderTwo;
        this.productCode = productCode;
        this.openRightList = openRightList;
        this.checkMachineCode = checkMachineCode;
        this.checkTrustSoft = checkTrustSoft;
        this.szPassword = szPassword;
        this.placeholderThree = placeholderThree;
        this.strSignMsg = strSignMsg;
        this.checkEndWarn = checkEndWarn;
        this.staffAccount = staffAccount;
        // The flags start false, so that only the rights listed in openRights end up true.
        this.allowEdit = false;
        this.allowPrint = false;
        this.allowScreenshot = false;
        this.autoDelete = false;
        this.openHint = false;
        this.chooseOpenMode = false;
        this.chooseVmOpen = false;
        // openRights is a JSON array of right bit values
        if (this.openRights != null) {
            // Gson parses text such as "[1,4,16]" into an int array, and a null result is treated
            // as an empty list below. Text that is not an int array makes Gson throw, and that
            // exception leaves the constructor.
            int[] rights = new Gson().fromJson(this.openRights, int[].class);
            int count = rights == null ? 0 : rights.length;
            int index = 0;
            while (index < count) {
                int right = rights[index];
                // Each element turns on one flag: "[1,4,16]" sets allowEdit, allowScreenshot and
                // openHint and leaves the other four false. An element that is not one of the
                // seven bit values, such as 3, is skipped, and a repeated value only sets the same
                // flag again.
                switch (right) {
                    case 1: {
                        this.allowEdit = true;
                        break;
                    }
                    case 2: {
                        this.allowPrint = true;
                        break;
                    }
                    case 4: {
                        this.allowScreenshot = true;
                        break;
                    }
                    case 8: {
                        this.autoDelete = true;
                        break;
                    }
                    case 16: {
                        this.openHint = true;
                        break;
                    }
                    case 32: {
                        this.chooseOpenMode = true;
                        break;
                    }
                    case 64: {
                        this.chooseVmOpen = true;
                        break;
                    }
                }
                ++index;
            }
        }
    }

}
