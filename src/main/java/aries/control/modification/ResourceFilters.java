/*
 * Accepts every directory, and any file whose text after the last dot is in the configured
 * extension list, or any dotted file when that list is empty. The list is read again on each call.
 * Example: "a.tar.gz" is checked as "gz", and a name with no dot is rejected.
 */
package aries.control.modification;

import aries.base.config.ConfigCache;
import aries.control.util.ArrayUtil;

import java.io.File;
import java.io.FileFilter;

public class ResourceFilters {
    private ResourceFilters() {
    }

    public final static FileFilter extensionFilter = new FileFilter() {
        public boolean accept(File file) {
            String name = file.getName();
            int lastIndexOf = name.lastIndexOf(".");

            if (file.isDirectory()) {
                return true;
            } else if (lastIndexOf > -1) {
                String extension = name.substring(lastIndexOf + 1);
                String[] values = ConfigCache.getValues("resource_modification_check_file_extension");
                if (values.length == 0 || ArrayUtil.contains(values, extension)) {
                    return true;
                }
            }
            return false;
        }
    };

}
