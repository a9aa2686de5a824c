/*
 * Holds shared constants: request path names, single-bit flag and right values, map keys that
 * DecodeBean reads, version strings, paging limits and operation names. Every field is public
 * static and not final, so any class can reassign one and every later read sees the change.
 */
package app.model;

public class ApiConstants {
    /**
     * These path names are plain strings; nothing in this class sends or checks them.
     */
    public static String dlpLoginPath = "http_DLPLogin";
    public static String heartLivePath = "http_HeartLive";
    public static String getCheckCodePath = "http_GetCheckCode";
    public static String checkCodePath = "http_CheckCode";
    public static String addMachineCodePath = "http_AddMachineCode";
    public static String modifyMachineCodePath = "http_ModifyMachineCode";
    public static String modifyOutSendFilePath = "http_ModifyOutSendFile";
    public static String modifySoftWarePath = "http_ModifySoftWare";
    public static String addSoftWarePath = "http_AddSoftWare";
    public static String outSendPowerPath = "http_OutSendPower";
    public static String changePwdPath = "http_ChangePwd";

    /**
     * Each flag is a single bit from 1 to 16, so flags combine with | and test with &. For
     * example, machineCodeCheck | endTimeRemind = 10.
     */
    public static int onlineCheckFlag = 1;
    public static int machineCodeCheckFlag = 2;
    public static int oneComputerOnlyFlag = 4;
    public static int endTimeRemindFlag = 8;
    public static int approverFlag = 16;


    /**
     * Each right is a single bit from 1 to 64. For example, allowEdit | allowPrint | allowScreenshot = 7.
     */
    public static int allowEditRight = 1;
    public static int allowPrintRight = 2;
    public static int allowScreenshotRight = 4;
    public static int autoDeleteRight = 8;
    public static int openHintRight = 16;
    public static int chooseOpenModeRight = 32;
    public static int chooseVmOpenRight = 64;

    /**
     * DecodeBean.getSoftwareList and getMachineCodeList read these two keys, so changing a value
     * here changes which map entry those getters return.
     */
    public static String softwareListKey = "SoftwareList";
    public static String machineCodeListKey = "MachineCodeList";

    /**
     * Version values are opaque strings, and this class defines no ordering between them.
     */
    public static String version520 = "5.52.180418.SC";
    public static String version555 = "5.55.190124.SC";
    public static String version600a = "6.00.190909.SC";
    public static String version600b = "6.00.191212.SC";
    public static String version600c = "6.00.200527.SC";

    public static String version300a = "3.00.201112";
    public static String version300b = "3.00.201230";
    public static String version302a = "3.02.210701";
    public static String version302b = "3.02.210913";
    public static String version302c = "3.02.211130";
    public static String version303 = "3.03.220209";

    /**
     * Both limits are 30 but are separate fields, so changing one leaves the other as it is.
     */
    public static int pageSize = 30;
    public static int maxSelection = 30;

    /**
     * The flags above are bits of an out-send control code; none of them belongs to one of
     * these operations.
     */
    public static String fileDecryptOp = "fileDecrypt";
    public static String offlineOp = "offline";
    public static String printOutsendOp = "printOutsend";
    public static String outSendOp = "outSend";
    public static String changeFileLevelOp = "changeFileLevel";
    public static String filePrintOp = "filePrint";
    /**
     * The field name and its value differ here: fileRelieveOp holds "fileRelieveJurisdiction",
     * just as sensitiveOutSendOp holds "sensitiveFileOutSend".
     */
    public static String fileRelieveOp = "fileRelieveJurisdiction";
    public static String cancelWatermarkOp = "cancelWatermark";
    public static String sensitiveOutSendOp = "sensitiveFileOutSend";

    /**
     * These lower-case path names form a second set, apart from the capitalised ones at the top of
     * the class.
     */
    public static String loginPath = "http_login";
    public static String policyPath = "http_policy";
    public static String policyJsonPath = "http_policy_json";
    public static String devicePath = "http_device";
}
