/*
 * Searches a directory tree for readable files whose last-modified time lies within [fromTime,
 * toTime]. For each file it records the name, directory, time and size as a map. The search stops
 * after maxCount files or 3 seconds. Drive roots and known system directories are refused. The
 * outcome is kept in a static status code shared by all calls: 1 ok, 2 timeout, 3 too many, 4
 * system directory. searchModifiedFiles resets the code before searching and reports it
 * afterwards; searchModifiedFilesInto never resets it.
 */
package aries.control.util;

import aries.lang.BYTE;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.util.StringSet;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;

public class FileSearch {

    /**
     * drivePrefixes is matched exactly against the normalized path, while systemPathPrefixes is
     * matched by prefix.
     */
    private static StringSet drivePrefixes = new StringSet(13, 1.0f);
    private static StringSet systemPathPrefixes = new StringSet(12, 1.0f);
    
    /**
     * Holds a boxed Byte status that is written during the search and read back when the result is
     * built.
     */
    private static AtomicReference searchResultCode = new AtomicReference(Byte.valueOf((byte) 1));
    
    static {
        drivePrefixes.put("/");
        drivePrefixes.put("c:/");
        drivePrefixes.put("d:/");
        drivePrefixes.put("e:/");
        drivePrefixes.put("f:/");
        drivePrefixes.put("g:/");
        drivePrefixes.put("h:/");
        drivePrefixes.put("i:/");
        drivePrefixes.put("j:/");
        drivePrefixes.put("k:/");
        drivePrefixes.put("l:/");
        drivePrefixes.put("m:/");
        drivePrefixes.put("n:/");
        
        systemPathPrefixes.put("/usr/");
        systemPathPrefixes.put("/etc/");
        systemPathPrefixes.put("/var/");
        systemPathPrefixes.put("/tmp/");
        systemPathPrefixes.put("/root/");
        systemPathPrefixes.put("/home/root/");
        systemPathPrefixes.put("c:/winnt");
        systemPathPrefixes.put("d:/winnt");
        systemPathPrefixes.put("/winnt/");
        systemPathPrefixes.put("c:/windows");
        systemPathPrefixes.put("d:/windows");
        systemPathPrefixes.put("/windows");
    }
    
    public static TMAP searchModifiedFiles(long fromTime, long toTime, String dirPath, int maxCount) {
        // Reset first, because the code otherwise keeps the outcome of the previous search.
        searchResultCode.set((byte) 1);
        TMAP retList = new TMAP();
        TLIST fileList = new TLIST();
        searchModifiedFilesInto(fileList, fromTime, toTime, dirPath, maxCount);
        retList.put("count", new INT(fileList.size()));
        retList.put("limitedList", fileList);
        // 1 - ok, 2 - timeout, 3 - too many, 4 - system directory
        retList.put("searchModifiedFileResultCode", new BYTE(((Byte) searchResultCode.get()).byteValue()));
        return retList;
    }
    
    /**
     * A null path, or a path that is missing, not a directory or unreadable, returns with the list
     * unchanged; only a system path sets a status code.
     */
    public static void searchModifiedFilesInto(TLIST outFileList, long fromTime, long toTime, String dirPath, int maxCount) {
        if (dirPath == null) {
            return;
        } else {
            if (isSystemPath(dirPath)) {
                searchResultCode.set((byte) 4);
                return;
            }
        }
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory() && dir.canRead()) 
            collectFiles(outFileList, dir, maxCount, new ModifiedTimeFilter(fromTime, toTime, maxCount), System.currentTimeMillis());
    }
    
    // Returns true when the search has to stop (timeout or too many files)
    private static boolean collectFiles(TLIST retList, File dir, int maxCount, FileFilter eachFilter, long sTime) {
        // sTime is taken once for the whole search, so the 3000 ms budget covers every recursion
        // level together.
        if (System.currentTimeMillis() - sTime >= 3000) {
            searchResultCode.set((byte) 2);
            return true;
        }
        // One filter instance is shared by the whole tree, so its match count accumulates across
        // directories.
        File[] files = dir.listFiles(eachFilter);
        if (files == null) {
            // A directory that cannot be listed counts as empty and does not stop the search.
            return false;
        }
        for (File retained : files) {
            if (System.currentTimeMillis() - sTime >= 3000) {
                searchResultCode.set((byte) 2);
                return true;
            } 
            else if (retList.size() >= maxCount) {
                searchResultCode.set((byte) 3);
                return true;
            }
            TMAP fd = new TMAP();
            String path = retained.getPath();
            fd.put("fileName", new STRING(retained.getName()));
            // The directory is the path with the name cut off, so it keeps the trailing separator:
            // "/data/logs/a.txt" gives "/data/logs/".
            fd.put("directory", new STRING(path.substring(0, path.length() - retained.getName().length())));
            fd.put("lastModified", new LONG(retained.lastModified()));
            fd.put("size", new LONG(retained.length()));
            retList.add(fd);
        }
        // Subdirectories are visited only when the list is under the cap and no timeout or
        // too-many code is set; the filter can also set code 3.
        if (retList.size() < maxCount && (((Byte) searchResultCode.get()).byteValue()) != 2 && (((Byte) searchResultCode.get()).byteValue()) != 3) {
            File[] dirs = dir.listFiles(new DirectoryFilter());
            if (dirs == null) {
                return false;
            }
            // The empty loop body is intentional: iteration stops at the first child search that
            // returns true.
            for (int i = 0, N = dirs.length; i < N && !collectFiles(retList, dirs[i], maxCount, eachFilter, sTime); i++)
                ;
        } else {
            return false;
        }
        return false;
    }

    /**
     * The path is normalized and lower-cased before matching. For example, "D:\" becomes "d:/" and
     * equals a drive entry, and "C:\Windows\Temp" becomes "c:/windows/temp/", which starts with
     * "c:/windows". Both return true.
     */
    private static boolean isSystemPath(String dirPath) {
        String newDirPath = normalizeDirPath(dirPath);
        newDirPath = newDirPath.toLowerCase();
        boolean isSystemPath = false;
        if(drivePrefixes.contains(newDirPath)){
            isSystemPath = true;
        }
        for(Enumeration e = systemPathPrefixes.elements(); e.hasMoreElements();){
            if(newDirPath.startsWith((String) e.nextElement())){
                isSystemPath = true;
                break;
            }
        }
        return isSystemPath;
    }
    
    private static String normalizeDirPath(String dirPath) {
        // The regex "\\\\" matches one backslash, so Windows separators become "/".
        dirPath = dirPath.replaceAll("\\\\", "/");
        // An empty path stays empty and matches no entry in either set.
        if((dirPath.length() > 0) && (!dirPath.endsWith("/"))) {
            dirPath = dirPath + "/";
        }
        return dirPath;
    }
    
    private static class ModifiedTimeFilter implements FileFilter {

        long fromTime = 0;
        long toTime = 0;
        int maxCount = 0;
        int matchedCount = 0;

        public ModifiedTimeFilter(long fTime, long tTime, int maxCount) {
            fromTime = fTime;
            toTime = tTime;
            this.maxCount = maxCount;
        }

        /**
         * Once maxCount files have been accepted, every later file is rejected and code 3 is
         * recorded.
         */
        public boolean accept(File pathname) {
            if(matchedCount >= maxCount) {
                searchResultCode.set((byte) 3);
                return false;
            }
            // Both time bounds are inclusive; directories fail isFile and are handled by
            // DirectoryFilter.
            boolean res = pathname.canRead() && pathname.isFile() && pathname.lastModified() >= fromTime && pathname.lastModified() <= toTime;
            matchedCount = res ? matchedCount + 1 : matchedCount;
            return res;
        }

    }
    
    private static class DirectoryFilter implements FileFilter {

        public boolean accept(File pathname) {
            // Picks the subdirectories to recurse into; unreadable ones are skipped.
            return pathname.isDirectory() && pathname.canRead();
        }

    }
    
}
