/*
 * A plain holder of long counters with getters and setters and no logic of its own. Every field
 * starts at zero and keeps that value until a setter runs. ApprovalCalls.count fills the total and
 * five per-kind counts from one reply and hands the object to PlatformApp.
 */
package app.approval.file;

/**
 * Pending-approval counters of the logged-in approver, filled by CloudServerClient.queryApprovalCount:
 * the total (shown on the badge, lowered by the screens after each decision) and one count per kind.
 */
public class ApprovalCount {
	private long userId;
	private long pendingCount;
	private long decryptionCount;
	private long printOutCount;
	private long offlineCount;
	private long outCount;
	private long denseCount;

	public void setUserId(long userId) { this.userId = userId; }
	/**
	 * The total is set from the reply's own total field and is not added up from the per-kind
	 * fields below.
	 */
	public long getPendingCount() { return pendingCount; }
	public void setPendingCount(long pendingCount) { this.pendingCount = pendingCount; }
	public long getDecryptionCount() { return decryptionCount; }
	public void setDecryptionCount(long count) { decryptionCount = count; }
	public long getPrintOutCount() { return printOutCount; }
	public void setPrintOutCount(long count) { printOutCount = count; }
	public long getOfflineCount() { return offlineCount; }
	public void setOfflineCount(long count) { offlineCount = count; }
	public long getOutCount() { return outCount; }
	public void setOutCount(long count) { outCount = count; }
	public long getDenseCount() { return denseCount; }
	public void setDenseCount(long count) { denseCount = count; }
}
