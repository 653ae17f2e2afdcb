/*
 * Orders files so that every directory comes before every plain file, and within each group by
 * name using case-sensitive String comparison, so a name starting with B sorts before one starting
 * with a.
 */
package ru.obvador.foreman_free.other.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    public int compare(File file1, File file2) {
        if (file1.isDirectory()) {
            if (file2.isDirectory()) {
                return file1.getName().compareTo(file2.getName());
            } else {
                return -1;
            }
        } else {
            if (file2.isDirectory()) {
                return 1;
            } else {
                return file1.getName().compareTo(file2.getName());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

}
