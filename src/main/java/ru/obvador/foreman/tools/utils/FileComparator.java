/*
 * Orders files with every directory before every plain file, and sorts within each group by name
 * using case-sensitive `String.compareTo`.
 */
package ru.obvador.foreman.tools.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File arg0, File arg1) {
        // For example, two directories "b" and "a" compare by name, giving a positive result,
        // while a directory compared with a file always returns -1.
        if (arg0.isDirectory()) {
            if (arg1.isDirectory()) {
                return arg0.getName().compareTo(arg1.getName());
            } else return -1;
        } else if (arg1.isDirectory()) {
            return 1;
        } else
            return arg0.getName().compareTo(arg1.getName());
    }

    @Override
    public boolean equals(Object arg0) {
        // This returns false for every argument, including the comparator itself.
        return false;
    }
}
