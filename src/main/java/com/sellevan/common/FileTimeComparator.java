/*
 * Sorts files by last-modified time, oldest first, putting null before any file and treating two
 * nulls as equal.
 */
package com.sellevan.common;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        if (first == null && second == null) {
            return 0;
        } else if (first == null) {
            return -1;
        } else if (second == null) {
            return 1;
        }

        // The long timestamps are compared directly so that no subtraction can overflow an int
        // result.
        if (first.lastModified() < second.lastModified()) {
            return -1;
        } else if (first.lastModified() > second.lastModified()) {
            return 1;
        } else {
            return 0;
        }
    }

}
