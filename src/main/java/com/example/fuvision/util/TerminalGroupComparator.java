/*
 * Orders devices by their status parsed as an integer, highest first, with null devices placed
 * after non-null ones.
 */
package com.example.fuvision.util;

import com.example.fuvision.entity.DevInfo;

import java.util.Comparator;

/**
 * 终端组的比较器
 * 
 */
public final class TerminalGroupComparator implements Comparator<DevInfo> {

	@Override
	public int compare(DevInfo object1, DevInfo object2) {
		int result = 0;

		if (object1 == null && object2 != null) {

			result = 1;
		} else if (object1 != null && object2 == null)
			result = -1;
		else if (object1 != null && object2 != null)
			try {
				int group1 = Integer.parseInt(object1.getStatus());
				int group2 = Integer.parseInt(object2.getStatus());
				// For example, status 3 against 1 gives -1, so 3 sorts first; a null or
				// non-numeric status leaves both devices equal.
				if (group1 < group2)
					result = 1;
				else if (group1 > group2)
					result = -1;

			} catch (NullPointerException | NumberFormatException e) {

			}
		return result;
	}

}
