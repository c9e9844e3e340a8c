/*
 * Orders Definitions by last use, most recent first, returning only the sign of the long
 * difference rather than casting it to int.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;

import java.util.Comparator;

class RecencyComparator implements Comparator {
	MainWnd mainWnd;

	RecencyComparator(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public int compareByLastUsed(Definition leftDef, Definition rightDef) {
		// Example: left 100 and right 200 give a diff of 100 and a result of 1, so left sorts
		// after right.
		long diff = rightDef.getLastUsed() - leftDef.getLastUsed();
		int result = 0;
		if (diff > 0) {
			result = 1;
		} else if (diff < 0) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}

	public int compare(Object o1, Object o2) {
		return compareByLastUsed((Definition) o1, (Definition) o2);
	}




}
