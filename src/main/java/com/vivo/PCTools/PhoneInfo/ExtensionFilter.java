/*
 * Filters directory listings to names whose extension is in a given set, compared
 * case-insensitively, and keeps every directory.
 */
package com.vivo.PCTools.PhoneInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class ExtensionFilter implements FilenameFilter {
    private HashSet<String> extensions = new HashSet<String>();

    public ExtensionFilter(String[] extensions) {
        if (extensions != null) {
            this.extensions.addAll(Arrays.asList(extensions));
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        File file = new File(dir + File.separator + name);
        // Directories are accepted whatever their name.
        if (file.isDirectory()) {
            return true;
        }

        // Only the text after the last dot counts, so "song.MP3.bak" gives "bak"; a name with no
        // dot is rejected, and a trailing dot gives an empty extension.
        int index = name.lastIndexOf('.');
        if (index != -1) {
            String prefix = (String) name.subSequence(index + 1, name.length());
            return contains(prefix.toLowerCase());
        } else {
            return false;
        }
    }

    public boolean contains(String str) {
        // Only the lookup is lowercased; entries are stored as passed in, so they must be
        // lowercase to match.
        return this.extensions.contains(str.toLowerCase());
    }
}
