/*
 * Orders files by their bare names with String.compareTo, so directories are ignored and uppercase
 * sorts before lowercase.
 */
package pl.meltatix.hudclock.helpers;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {

	@Override
	public int compare(File first, File second) {
		return first.getName().compareTo(second.getName());
	}
}
