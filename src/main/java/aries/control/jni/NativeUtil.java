/*
 * Finds the native library in the agent's "libs" directory. It keeps only files whose lower-cased
 * name starts with the given prefix and ends with the platform's extension. Of those, it returns
 * the absolute path of the one that sorts last ignoring case, or null when the directory is
 * missing or nothing matches.
 */
package aries.control.jni;

import aries.base.util.BaseConfigureUtils;
import aries.util.SystemProperty;

import java.io.File;

public class NativeUtil {
    
    public static String findLibrary(String prefix) {
        boolean isRisc = SystemProperty.os_arch.contains("RISC");
        boolean isWindow = SystemProperty.os_name.toLowerCase().contains("win");
        File dir = new File(BaseConfigureUtils.getAgentLibraryPath("libs"));
        if(!dir.exists()) {
            return null;
        }
        String extension;
        // Windows is checked before RISC, so a Windows name always gets ".dll".
        if(isWindow) {
            extension = ".dll";
        }
        else if(isRisc) {
            extension = ".sl";
        }
        else {
            extension = ".so";
        }
        File tmp = null;
        File[] files = dir.listFiles();
        if(files != null) {
            for(File file : files) {
                if(file.isDirectory()) {
                    continue;
                }
                String fileName = file.getName().toLowerCase();
                // Only the file name is lower-cased, so the prefix must be lower case to match;
                // for example "sys-" matches "SYS-2.so".
                if(!fileName.startsWith(prefix)) {
                    continue;
                }
                if(!fileName.endsWith(extension)) {
                    continue;
                }
                if(tmp == null) {
                    tmp = file;
                }
                else if(tmp.getName().compareToIgnoreCase(file.getName()) < 0) {
                    tmp = file;
                }
            }
        }
        if(tmp == null) {
            return null;
        }
        return tmp.getAbsolutePath();
    }
    
}
