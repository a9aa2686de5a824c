/*
 * Pairs a list of FileList items with a total count, both set from outside; the list is kept as
 * passed, not copied.
 */
package app.approval.file;

import java.util.List;

public class FileRecordList {
	private List<FileList> items ;
	private long totalCount ;
	
	public List<FileList> getItems() {
		return items;
	}
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	public void setItems(List<FileList> items) {
		this.items = items;
	}
	
}
