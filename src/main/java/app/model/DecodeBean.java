/*
 * Wraps a string-to-string map of decoded fields and exposes each field through a getter that
 * reads one fixed key or a setter that writes it. The constructor keeps the caller's map rather
 * than a copy, so setters change that same map and the caller's own changes show up in the
 * getters. A few getters add defaults or trim the value, and the rest return null for a missing
 * key. A separate boolean flag lives outside the map and is not printed by toString.
 */
package app.model;

import java.io.Serializable;
import java.util.HashMap;

public class DecodeBean implements Serializable {
    /**
     * Keys are case-sensitive and mix styles, such as "FileSize", "taskId" and "Apply_state", so
     * each accessor must use exactly the spelling the map was filled with.
     */
    private HashMap<String, String> data;
    /**
     * Defaults to false and changes only through setFlag.
     */
    private boolean flag;

    /**
     * A null map is accepted here; getProcessInstanceId and getTaskId then return an empty string,
     * but every other accessor dereferences the map and throws NullPointerException.
     */
    public DecodeBean(HashMap<String,String> data) {
        this.data = data;
    }

    /**
     * A missing or null entry reads as "0", so when the map is present this getter never returns
     * null.
     */
    public String getPrintApplyFlag() {
        if(data.get("PrintApplyFlag") == null) {
            return "0";
        }
        return data.get("PrintApplyFlag");
    }

    /**
     * The empty string marks a missing map; a present map without the key still yields null.
     */
    public String getProcessInstanceId(){
        if(data != null){
            return data.get("processInstanceId");
        }
        return "";
    }

    /**
     * Falls back to "startTime" when "createTime" is absent, so the result is null only when both
     * are missing.
     */
    public String getCreateTime() {
        if(data.get("createTime") == null) {
            return data.get("startTime");
        }
        return data.get("createTime");
    }

    /**
     * Cuts the value at the first dot, so "1024.0" becomes "1024" and ".5" becomes an empty
     * string; a value without a dot is returned unchanged.
     */
    public String getFileSize() {
        String size = data.get("FileSize");
        if(size == null) {
            return null;
        }
        if(size.indexOf(".") > -1) {
            return size.substring(0, size.indexOf("."));
        }
        return data.get("FileSize");
    }

    public String getTaskId(){
        if(data != null){
            return data.get("taskId");
        }
        return "";
    }
    public String getLossType() {
        return data.get("LossType");
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Reads the key held in ApiConstants.machineCodeListKey rather than a literal, so this getter
     * follows any change to that constant.
     */
    public String getMachineCodeList() {
        return data.get(ApiConstants.machineCodeListKey);
    }

    /**
     * Setters overwrite any earlier value for the key and accept null, which a HashMap stores and
     * reads back as null.
     */
    public void setCtrlCode(String ctrlCode) {
        data.put("CtrlCode", ctrlCode);
    }

    public String getOfflineBeginTime() {
        return data.get("OfflineBeginTime");
    }

    public void setDstEncryptGroupId(String dstEncryptGroupId) {
        data.put("DstEncryptGroupId", dstEncryptGroupId);
    }

    public String getOfflineEndTime() {
        return data.get("OfflineEndTime");
    }

    public void setFileNoLimit(String fileNoLimit) {
        data.put("FileNoLimit", fileNoLimit);
    }

    public String getIsMyApproval() {
        return data.get("isMyApproval");
    }

    public void setHasAllUserRights(String hasAllUserRights) {
        data.put("HasAllUserRights", hasAllUserRights);
    }

    public String getPrintAppList() {
        return data.get("PrintAppList");
    }

    public void setLossType(String lossType) {
        data.put("LossType", lossType);
    }

    public void setPrintAppList(String printAppList) {
        data.put("PrintAppList", printAppList);
    }

    /**
     * After setPrintApplyFlag(null) the getter still returns "0", because it treats a null entry
     * like a missing one.
     */
    public void setPrintApplyFlag(String printApplyFlag) {
        data.put("PrintApplyFlag", printApplyFlag);
    }

    public void setPrintBeginTime(String printBeginTime) {
        data.put("PrintBeginTime", printBeginTime);
    }

    public void setPrintEndTime(String printEndTime) {
        data.put("PrintEndTime", printEndTime);
    }

    public String getPrintBeginTime() {
        return data.get("PrintBeginTime");
    }

    public void setPrintMinutes(String printMinutes) {
        data.put("PrintMinutes", printMinutes);
    }

    public void setPrintPages(String printPages) {
        data.put("PrintPages", printPages);
    }

    public void setPrintTimes(String printTimes) {
        data.put("PrintTimes", printTimes);
    }

    public String getPrintEndTime() {
        return data.get("PrintEndTime");
    }

    public void setPrinterList(String printerList) {
        data.put("PrinterList", printerList);
    }

    public String getPrintFileMD5List() {
        return data.get("PrintFileMD5List");
    }

    public void setReadBeginTime(String readBeginTime) {
        data.put("ReadBeginTime", readBeginTime);
    }

    public String getPrintMinutes() {
        return data.get("PrintMinutes");
    }

    public void setReadEndTime(String readEndTime) {
        data.put("ReadEndTime", readEndTime);
    }

    public void setReadPassword(String readPassword) {
        data.put("ReadPassword", readPassword);
    }

    public void setReadTimes(String readTimes) {
        data.put("ReadTimes", readTimes);
    }

    public void setRightsCode(String rightsCode) {
        data.put("RightsCode", rightsCode);
    }

    public void setSendBeginTime(String sendBeginTime) {
        data.put("SendBeginTime", sendBeginTime);
    }

    public String getPrintPages() {
        return data.get("PrintPages");
    }

    public void setSendEndTime(String sendEndTime) {
        data.put("SendEndTime", sendEndTime);
    }

    public String getPrintTimes() {
        return data.get("PrintTimes");
    }

    public void setSendTimes(String sendTimes) {
        data.put("SendTimes", sendTimes);
    }

    public String getPrinterList() {
        return data.get("PrinterList");
    }

    public void setSignMsg(String signMsg) {
        data.put("SignMsg", signMsg);
    }

    public String getProcessDefinitionId() {
        return data.get("processDefinitionId");
    }

    public String getApplyFileList() {
        return data.get("ApplyFileList");
    }

    public String getApplyState() {
        // The key is "Apply_state", with an underscore and a lower-case s, unlike the keys around
        // it.
        return data.get("Apply_state");
    }

    public String getReadBeginTime() {
        return data.get("ReadBeginTime");
    }

    public String getAuditPass() {
        return data.get("auditPass");
    }

    public String getReadEndTime() {
        return data.get("ReadEndTime");
    }

    public String getAutoDecrypt() {
        return data.get("AutoDecrypt");
    }

    public String getReadPassword() {
        return data.get("ReadPassword");
    }

    public String getBackPassword() {
        return data.get("BackPassword");
    }

    public String getReadTimes() {
        return data.get("ReadTimes");
    }

    public String getCancelWMBeginTime() {
        return data.get("CancelWMBeginTime");
    }

    public String getReqMsg() {
        return data.get("ReqMsg");
    }

    public String getCancelWMEndTime() {
        return data.get("CancelWMEndTime");
    }

    public String getRightsCode() {
        return data.get("RightsCode");
    }

    public String getCancelWMMinutes() {
        return data.get("CancelWMMinutes");
    }

    public String getStarterName() {
        return data.get("starterName");
    }

    public String getExtendList() {
        return data.get("extendList");
    }

    public String getCheckRuleType() {
        return data.get("CheckRuleType");
    }

    public String getSavePath() {
        return data.get("SavePath");
    }

    public String getSendBeginTime() {
        return data.get("SendBeginTime");
    }

    public String getCtrlCode() {
        return data.get("CtrlCode");
    }

    public String getSendEndTime() {
        return data.get("SendEndTime");
    }

    public String getSendTimes() {
        return data.get("SendTimes");
    }

    public String getDstEncryptGroupId() {
        return data.get("DstEncryptGroupId");
    }

    public String getSignMsg() {
        return data.get("SignMsg");
    }

    public String getDstLevel() {
        return data.get("DstLevel");
    }

    public String getSoftwareList() {
        return data.get(ApiConstants.softwareListKey);
    }

    /**
     * "endTime" and "startTime" are lower-case keys, distinct from the capitalised time keys such
     * as "PrintEndTime".
     */
    public String getEndTime() {
        return data.get("endTime");
    }

    public String getSrcEncryptGroupId() {
        return data.get("SrcEncryptGroupId");
    }

    public String getFileName() {
        return data.get("FileName");
    }

    public String getMaxSrcLevel() {
        return data.get("MaxSrcLevel");
    }

    public String getFileNoLimit() {
        return data.get("FileNoLimit");
    }

    public String getSrcPath() {
        return data.get("SrcPath");
    }

    public String getStartTime() {
        return data.get("startTime");
    }

    public String getFileState() {
        return data.get("FileState");
    }

    /**
     * The flag is independent of the map; none of the setters touch it.
     */
    public boolean isFlag() {
        return flag;
    }

    @Override
    public String toString() {
        // Prints every map entry, including values stored by setReadPassword and setBackPassword,
        // but not flag.
        return "DecodeBean{" + data.toString() + '}';
    }

    public String getFlowMaxLevel() {
        return data.get("FlowMaxLevel");
    }

    public void setApplyFileList(String applyFileList) {
        data.put("ApplyFileList", applyFileList);
    }

    /**
     * The key is spelled "FtpID" with an upper-case D, although the method name uses "Id";
     * getInfoId reads "InfoID" in the same form.
     */
    public String getFtpId() {
        return data.get("FtpID");
    }

    public void setAutoDecrypt(String autoDecrypt) {
        data.put("AutoDecrypt", autoDecrypt);
    }

    public String getHasAllUserRights() {
        return data.get("HasAllUserRights");
    }

    public void setBackPassword(String backPassword) {
        data.put("BackPassword", backPassword);
    }

    public String getStartUserName() {
        return data.get("startUserName");
    }

    public void setCancelWMBeginTime(String cancelWMBeginTime) {
        data.put("CancelWMBeginTime", cancelWMBeginTime);
    }

    public String getInfoId() {
        return data.get("InfoID");
    }

    public void setCancelWMEndTime(String cancelWMEndTime) {
        data.put("CancelWMEndTime", cancelWMEndTime);
    }

    public String getIsDir() {
        return data.get("IsDir");
    }

    public void setCancelWMMinutes(String cancelWMMinutes) {
        data.put("CancelWMMinutes", cancelWMMinutes);
    }
}
