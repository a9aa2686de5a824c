/*
 * Holds one application record with its file, applicant and status details, built in a single
 * constructor call and read through getters. Most string getters turn null, empty or the text
 * "null" into "", so callers such as the list adapter can show the values directly. getApprovalId
 * is the exception and returns the stored value as is.
 */
package app.outsend;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 申请记录
 */
public class OutSendRecordBean implements Serializable{

	private HashMap<String, String> extraFields;
	private String id;			//		申请记录 ID
	private String uuid;
	private String fileCode;	//		申请文件编号
	private String depName;		//		部门名称
	private String applyDate;	//		申请时间
	private String applyTitle;	//		申请标题
	private String applyOperator;//		申请人
	private String applyDepName;//		申请人所在部门
	private int fileType;		//		文件类型
	private int recordStatus;	//		申请记录状态
	private String remarkOne;
	private String remarkTwo;
	private String remarkThree;
	private String remarkFour;
	private String remarkFive;
	private String fileName;
	private String applyUserName;//		申请人名
	/**
	 * fileRights and applyUserNameAlias are package-private, so other classes in app.outsend can
	 * read and change them directly without going through the getters.
	 */
	String fileRights;
	private String applyStatus;	//		申请单状态
	private String approvalId;

	public OutSendRecordBean(String id, String uuid, String fileCode, String depName, String applyDate, String applyTitle,
			String applyOperator, String applyDepName, int fileType, int recordStatus, String remarkOne, String remarkTwo,
			String remarkThree, String remarkFour, String remarkFive, String fileName, String applyUserName,
			String fileRights, String applyStatus, String approvalId) {
		super();
		this.id = id;
		this.uuid = uuid;
		this.fileCode = fileCode;
		this.depName = depName;
		this.applyDate = applyDate;
		this.applyTitle = applyTitle;
		this.applyOperator = applyOperator;
		this.applyDepName = applyDepName;
		this.fileType = fileType;
		this.recordStatus = recordStatus;
		this.remarkOne = remarkOne;
		this.remarkTwo = remarkTwo;
		this.remarkThree = remarkThree;
		this.remarkFour = remarkFour;
		this.remarkFive = remarkFive;
		this.fileName = fileName;
		this.applyUserName = applyUserName;
		// The alias starts as the same applicant name but is a separate field, so later changes to
		// one do not reach the other; getApplyUserName reads only applyUserName.
		this.applyUserNameAlias = applyUserName;
		this.fileRights = fileRights;

		this.applyStatus = applyStatus;
		this.approvalId = approvalId;
	}

	String applyUserNameAlias;

	public String getApplyTitle() {
		return applyTitle == null || applyTitle.isEmpty() || applyTitle.equals("null") ? "" : applyTitle;
	}

	public String getFileRights() {
		return fileRights == null || fileRights.isEmpty() || fileRights.equals("null") ? "" : fileRights;
	}

	public String getFileName() {
		return fileName == null || fileName.isEmpty() || fileName.equals("null") ? "" : fileName;
	}

	public String getApplyOperator() {
		return applyOperator == null || applyOperator.isEmpty() || applyOperator.equals("null") ? "" : applyOperator;
	}

	public String getApplyDepName() {
		return applyDepName == null || applyDepName.isEmpty() || applyDepName.equals("null") ? "" : applyDepName;
	}

	public String getApplyUserName() {
		return applyUserName == null || applyUserName.isEmpty() || applyUserName.equals("null") ? "" : applyUserName;
	}

	public String getDepName() {
		return depName == null || depName.isEmpty() || depName.equals("null") ? "" : depName;
	}

	public String getFileCode() {
		return fileCode == null || fileCode.isEmpty() || fileCode.equals("null") ? "" : fileCode;
	}

	public String getApplyDate() {
		return applyDate == null || applyDate.isEmpty() || applyDate.equals("null") ? "" : applyDate;
	}

	public String getApplyStatus() {
		return applyStatus == null || applyStatus.isEmpty() || applyStatus.equals("null") ? "" : applyStatus;
	}

	/**
	 * Unlike the other getters, this returns null when no approval id was given, and returns the
	 * text "null" unchanged.
	 */
	public String getApprovalId() { return approvalId; }

	@Override
	public String toString() {
		// Prints only extraFields inside braces and none of the other fields. String.valueOf shows
		// a null map as "null", giving "OutSendRecordBean{null}".
		return "OutSendRecordBean{" + String.valueOf(extraFields) + "" +
				'}';
	}
}
