/*
 * Orders file-list rows, each a map with a numeric "fileType" and a "fileItem" name. A row whose
 * type is 0 sorts before any row with another type, and rows on the same side of that split sort
 * by name with case-sensitive String.compareTo.
 */
package com.jalbero.mobileplatform.filebrowser;

import java.util.Comparator;
import java.util.Map;

class FileItemComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			Map<String, Object> p1, p2;
			p1 = (Map<String, Object>) lhs;
			p2 = (Map<String, Object>) rhs;
			
			int x = Integer.parseInt(p1.get("fileType").toString());
			int y = Integer.parseInt(p2.get("fileType").toString());
			if(x == 0 && y != 0)
				return -1;
			else if(x != 0 && y == 0)
				return 1;
			else {
				return p1.get("fileItem").toString().compareTo(p2.get("fileItem").toString());
			}
		}
	}
