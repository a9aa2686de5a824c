/*
 * Carries the settings of one file-use application as a flat JavaBean: who applied and why, which
 * file it concerns and where it sits, how opening is restricted (passwords, machine binding, time
 * window, use counts) and which actions are allowed. Each field is read and written only through
 * its own getter and setter. These do no checks and derive nothing, so whatever a caller stores is
 * what later readers get. Flags are bytes whose codes are listed beside each field, and toString
 * renders the whole state on one line.
 */
package app.approval.file;

import java.io.Serializable;

/**
 * Uses Java's default serialization, whose computed serial version follows the field set. Adding,
 * removing or retyping a field therefore makes instances serialized before the change fail to
 * deserialize.
 */
public class ApprovalInfoDetail implements Serializable{
	private byte      approvalType;            // 审批类型   1:在线审批;2:自动审批;3:无需审批
	private long      applyId;                 // 申请ID
	private String    applyGuid;               // 申请Guid
	/**
	 * The only field with an initializer, so a new instance reports an empty name here, while
	 * every other String field starts as null.
	 */
	private String    applyUserName = "";      // 申请人姓名
	private String    applyDate;               // 申请日期
	private String    applyReason;             // 申请原因
	private String    fileName;                // 申请文件原名
	private long      fileSize ;              //  申请文件大小
	private byte      onlineCheck;             // 有效期内需要重新验证 0：不需要 1：需要
	private byte      machineCodeCheck;        // 验证机器码 0:不需要 1:需要
	private byte      onlyOneComputer;         // 只允许在一台电脑上打开 0:不需要 1:需要
	private long      useTimes;                // 尝试解密次数 0:不限制 > 0:具体的次数
	private String    useStartTime;            // 开始使用时间
	private String    useEndTime;              // 结束使用时间
	private long      useDays;                 // 有效期内可使用的天数 0:不限制 >0:具体的天数
	private String    openPassword;            // 文件打开密码
	private String    recyclePassword;         // 紧急回收密码
	private String    hint;                    // 提示信息
	private byte      allowEdit;               // 允许编辑、复制、截屏
	private byte      allowPrint;              // 允许打印
	private byte      allowPrintScreen;        // 允许打印屏幕
	private byte      openHintPermission;      // 查阅提示权限标记 0：无需提示 1：必须提示 2：受控软件不提示
	private byte      overTimeAutoDelete;      // 过期自动删除文件
	private byte      userChooseOpen;          // 是否允许用户选择以何种方式打开
	private long	  flowId;                  // 审批流程id
	private long	  curStepId;               // 当前审批id
	private long      dataServerId;            // 当前文件所属服务器id
	private byte	  isDir;                   // 文件还是文件夹 0：文件 1：文件夹
	/**
	 * Values of 2 and up are read as a level, so a level stored here is limited to the byte range
	 * (at most 127), while maxSrcLevel and destLevel hold levels as long.
	 */
	private byte	  fileState;               // 文件状态 0:可移动 1:本机 >=2:最大资源等级
	private long	  maxSrcLevel;             // 最大资源等级
	private long	  destLevel;                // 要移动到的等级 resLevel数值
	private long      approverMaxLevel;       //审批文档最大层级
	private byte      safeSoftware;            // 安全软件 0:无需开启 1:需要
	private byte      useEndTimeRemind;         //到期前提醒 0:无需提醒 1:需要提醒
	private String	  screenWaterId;		   // 屏幕水印id
	private String	  printWaterId;			   // 打印水印id
	private byte 	  byChooseVmopen;		   // 使用智能锁开启 0:不需要 1: 需要
     
	public byte getOpenHintPermission ()
	{
		return openHintPermission;
	}
	public void setRecyclePassword ( String recyclePassword )
	{
		this.recyclePassword = recyclePassword;
	}
	public String getOpenPassword ()
	{
		return openPassword;
	}
	public void setSafeSoftware ( byte safeSoftware )
	{
		this.safeSoftware = safeSoftware;
	}
	public byte getOverTimeAutoDelete ()
	{
		return overTimeAutoDelete;
	}
	public void setScreenWaterId ( String screenWaterID )
	{
		this.screenWaterId = screenWaterID;
	}
	public String getPrintWaterId ()
	{
		return printWaterId;
	}
	/**
	 * A negative count is not rejected; it is stored as given, and only the reader of this object
	 * decides how to treat it.
	 */
	public void setUseDays ( long useDays )
	{
		this.useDays = useDays;
	}
	public String getRecyclePassword ()
	{
		return recyclePassword;
	}
	public void setUseEndTime ( String useEndTime )
	{
		this.useEndTime = useEndTime;
	}
	public byte getSafeSoftware ( )
	{
		return safeSoftware;
	}
	public void setUseEndTimeRemind ( byte useEndTimeRemind )
	{
		this.useEndTimeRemind = useEndTimeRemind;
	}
	public void setUseStartTime ( String useStartTime )
	{
		this.useStartTime = useStartTime;
	}
	public void setUseTimes ( long useTimes )
	{
		this.useTimes = useTimes;
	}
	public void setUserChooseOpen ( byte userChooseOpen )
	{
		this.userChooseOpen = userChooseOpen;
	}
	public String getScreenWaterId ()
	{
		return screenWaterId;
	}
	public long getUseDays ( )
	{
		return useDays;
	}
	public String getUseEndTime ()
	{
		return useEndTime;
	}
	public byte getUseEndTimeRemind ()
	{
		return useEndTimeRemind;
	}
	public String getUseStartTime ( )
	{
		return useStartTime;
	}
	public long getUseTimes ( )
	{
		return useTimes;
	}
	public byte getUserChooseOpen ()
	{
		return userChooseOpen;
	}
	public byte getAllowEdit() {
		return allowEdit;
	}
	/**
	 * Like every byte setter in this class, it accepts any value from -128 to 127; only the codes
	 * listed on the field carry meaning for readers of this object.
	 */
	public void setAllowEdit ( byte allowEdit )
	{
		this.allowEdit = allowEdit;
	}
	public void setAllowPrint ( byte allowPrint )
	{
		this.allowPrint = allowPrint;
	}
	public byte getApprovalType() {
		return approvalType;
	}
	public void setAllowPrintScreen(byte allowPrintScreen) {
		this.allowPrintScreen = allowPrintScreen;
	}
	public byte getAllowPrint() {
		return allowPrint;
	}
	public byte getAllowPrintScreen() {
		return allowPrintScreen;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	public String getApplyGuid() {
		return applyGuid;
	}
	public void setApplyGuid(String applyGuid) {
		this.applyGuid = applyGuid;
	}
	public void setApplyId(long applyId) {
		this.applyId = applyId;
	}
	public String getApplyReason() {
		return applyReason;
	}
	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}
	public long getApplyId() {
		return applyId;
	}
	/**
	 * Passing null replaces the empty default with null, and toString then prints
	 * applyUserName='null'.
	 */
	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
	public String getApplyUserName() {
		return applyUserName;
	}
	/**
	 * A fresh instance holds 0, which matches none of the listed approval codes until this setter
	 * is called.
	 */
	public void setApprovalType(byte approvalType) {
		this.approvalType = approvalType;
	}
	public void setApproverMaxLevel(long approverMaxLevel) {
		this.approverMaxLevel = approverMaxLevel;
	}
	public byte getOnlineCheck() {
		return onlineCheck;
	}
	public void setByChooseVmopen(byte byChooseVmopen) {
		this.byChooseVmopen = byChooseVmopen;
	}
	public long getApproverMaxLevel() {
		return approverMaxLevel;
	}
	public void setCurStepId(long curStepId) {
		this.curStepId = curStepId;
	}
	public byte getByChooseVmopen() {
		return byChooseVmopen;
	}
	public void setDataServerId(long dataServerId) {
		this.dataServerId = dataServerId;
	}
	public void setDestLevel(long destLevel) {
		this.destLevel = destLevel;
	}
	public long getCurStepId() {
		return curStepId;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getDataServerId() {
		return dataServerId;
	}
	/**
	 * Held as a long here, while the packet classes in this package carry a file size in a 4-byte
	 * slot.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getDestLevel() {
		return destLevel;
	}
	public void setFileState(byte fileState) {
		this.fileState = fileState;
	}
	public String getFileName() {
		return fileName;
	}
	
	public void setFlowId(long flowId) {
		this.flowId = flowId;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public byte getFileState() {
		return fileState;
	}
	public long getFlowId() {
		return flowId;
	}
	public String getHint() {
		return hint;
	}
	/**
	 * A new instance holds 0, so it is treated as a file unless this is set to 1.
	 */
	public void setIsDir(byte isDir) {
		this.isDir = isDir;
	}
	public byte getIsDir() {
		return isDir;
	}
	public void setMachineCodeCheck(byte machineCodeCheck) {
		this.machineCodeCheck = machineCodeCheck;
	}
	public void setMaxSrcLevel(long maxSrcLevel) {
		this.maxSrcLevel = maxSrcLevel;
	}
	public void setOnlineCheck(byte onlineCheck) {
		this.onlineCheck = onlineCheck;
	}
	public void setOnlyOneComputer(byte onlyOneComputer) {
		this.onlyOneComputer = onlyOneComputer;
	}
	public void setOpenHintPermission(byte openHintPermission) {
		this.openHintPermission = openHintPermission;
	}
	public void setOpenPassword(String openPassword) {
		this.openPassword = openPassword;
	}
	public void setOverTimeAutoDelete(byte overTimeAutoDelete) {
		this.overTimeAutoDelete = overTimeAutoDelete;
	}
	public void setPrintWaterId(String printWaterID) {
		this.printWaterId = printWaterID;
	}
	
	/**
	 * Lists the fields as name=value pairs, quoting String values and printing null ones as null.
	 * Some keys are spelled differently from the fields (applyID, byChoose_vmopen, flowID,
	 * curStepID, dataServerID, screenWaterID, printWaterID), so log searches must use these
	 * spellings. byChoose_vmopen also appears right after userChooseOpen rather than last.
	 */
	@Override
	public String toString() {
		return "ApprovalInfoDetail{" +
				"approvalType=" + approvalType +
				", applyID=" + applyId +
				", applyGuid='" + applyGuid + '\'' +
				", applyUserName='" + applyUserName + '\'' +
				", applyDate='" + applyDate + '\'' +
				", applyReason='" + applyReason + '\'' +
				", fileName='" + fileName + '\'' +
				", fileSize=" + fileSize +
				", onlineCheck=" + onlineCheck +
				", machineCodeCheck=" + machineCodeCheck +
				", onlyOneComputer=" + onlyOneComputer +
				", useTimes=" + useTimes +
				", useStartTime='" + useStartTime + '\'' +
				", useEndTime='" + useEndTime + '\'' +
				", useDays=" + useDays +
				", openPassword='" + openPassword + '\'' +
				", recyclePassword='" + recyclePassword + '\'' +
				", hint='" + hint + '\'' +
				", allowEdit=" + allowEdit +
				", allowPrint=" + allowPrint +
				", allowPrintScreen=" + allowPrintScreen +
				", openHintPermission=" + openHintPermission +
				", overTimeAutoDelete=" + overTimeAutoDelete +
				", userChooseOpen=" + userChooseOpen +
				", byChoose_vmopen=" + byChooseVmopen +
				", flowID=" + flowId +
				", curStepID=" + curStepId +
				", dataServerID=" + dataServerId +
				", isDir=" + isDir +
				", fileState=" + fileState +
				", maxSrcLevel=" + maxSrcLevel +
				", destLevel=" + destLevel +
				", approverMaxLevel=" + approverMaxLevel +
				", safeSoftware=" + safeSoftware +
				", useEndTimeRemind=" + useEndTimeRemind +
				", screenWaterID='" + screenWaterId + '\'' +
				", printWaterID='" + printWaterId + '\'' +
				'}';
	}
	public long getMaxSrcLevel()
	{
		return maxSrcLevel;
	}
	public byte getMachineCodeCheck()
	{
		return machineCodeCheck;
	}
	public byte getOnlyOneComputer()
	{
		return onlyOneComputer;
	}
	/**
	 * Returns the same onlineCheck field as getOnlineCheck, so the two always agree.
	 */
	public byte getOnlineCheck2()
	{
		return onlineCheck;
	}
}
