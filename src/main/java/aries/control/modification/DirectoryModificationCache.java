/*
 * Keeps a process-wide map from File to a size total, walks directory trees to fill or compare it,
 * and saves and loads the map by Java serialization. The refresh methods record totals for
 * directories under a root. scanFiles calls a visitor only for directories whose current total
 * differs from the cached one, or for all of them in store-only mode. Totals come from
 * computeSize, which adds the length of an entry and of everything beneath it. System paths are
 * recognized from fixed root and prefix tables so that callers can skip them.
 */
package aries.control.modification;

import aries.base.config.ConfigCache;
import aries.control.util.FileCallback;
import aries.nio.ThreadUtil;
import aries.util.FileUtil;
import aries.util.StringSet;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class DirectoryModificationCache {
    /**
     * Keys are File objects and values are Long totals from computeSize, even though the methods
     * that fill it have time-based names. It is a plain HashMap shared with the processor and with
     * the save and load methods.
     */
    final static Map cachedModifiedTimes = new HashMap();

    private static StringSet systemRoots = new StringSet(13, 1.0F);
    private static StringSet systemDirPrefixes = new StringSet(12, 1.0F);

    static{
        // Roots match a normalized path only exactly, while the prefixes further down match any
        // path that starts with them.
        systemRoots.put("/");
        systemRoots.put("c:/");
        systemRoots.put("d:/");
        systemRoots.put("e:/");
        systemRoots.put("f:/");
        systemRoots.put("g:/");
        systemRoots.put("h:/");
        systemRoots.put("i:/");
        systemRoots.put("j:/");
        systemRoots.put("k:/");
        systemRoots.put("l:/");
        systemRoots.put("m:/");
        systemRoots.put("n:/");
        
        systemRoots.put("/home/");


        systemDirPrefixes.put("/usr/");
        systemDirPrefixes.put("/etc/");
        systemDirPrefixes.put("/var/");
        systemDirPrefixes.put("/tmp/");
        systemDirPrefixes.put("/root/");
        systemDirPrefixes.put("/home/root/");
        
        systemDirPrefixes.put("c:/winnt");
        systemDirPrefixes.put("d:/winnt");
        systemDirPrefixes.put("/winnt/");
        systemDirPrefixes.put("c:/windows");
        systemDirPrefixes.put("d:/windows");
        systemDirPrefixes.put("/windows");
        
        

        systemDirPrefixes.put("/proc/");
        systemDirPrefixes.put("/media/");
        systemDirPrefixes.put("/bin/");
    }

    private DirectoryModificationCache() {
    }

    /**
     * Example: "C:\\Windows\\System32" becomes "c:/windows/system32/", which starts with
     * "c:/windows", so it is a system path. "/home" becomes "/home/" and equals a root, but
     * "/home/app" does not, and "/opt/app" matches nothing.
     */
    static boolean isSystemPath(String path) {
        path = normalizeDirectory(path);
        path = path.toLowerCase();

        if (systemRoots.contains(path)) {
            return true;
        } else {
            for (Enumeration e = systemDirPrefixes.elements(); e.hasMoreElements();) {
                String prefix = (String) e.nextElement();
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static String normalizeDirectory(String path) {
        path = path.replaceAll("\\\\", "/");
        // An empty path stays empty rather than becoming "/", which would match the root table.
        if (path.length() > 0 && !path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    public static String normalizeSeparators(String path) {
        return path.replaceAll("\\\\", "/");
    }

    public static void walkFiles(File dir, FileCallback fileCallback, FileVisitor directoryVisitor, int depthLimit) {
        int startdepth = 1;
        walkFilesLimited(dir, fileCallback, directoryVisitor, startdepth, depthLimit);
    }

    /**
     * Files go to the callback. A subdirectory is offered to the visitor, with its recursive size,
     * only while depth is at most depthLimit, and is entered only if the visitor returns true.
     * With depthLimit 2, directories one and two levels below dir are visited and deeper ones are
     * not, although files at the second level still reach the callback. The root itself is never
     * passed to the visitor.
     */
    public static void walkFilesLimited(File dir, FileCallback fileCallback, FileVisitor directoryVisitor, int depth, int depthLimit) {
        File[] files = dir.listFiles();
        // listFiles gives null for something that is not a directory or on an I/O error, and the
        // walk simply ends there.
        if (files == null)
            return;

        for (File file : files) {
            if (file.isFile()) {
                fileCallback.handle(file);
            } else if (file.isDirectory()) {
                if (depth <= depthLimit && directoryVisitor.visit(file, computeSize(file))) {
                    walkFilesLimited(file, fileCallback, directoryVisitor, depth + 1, depthLimit);
                }
            }
        }
    }

    /**
     * With storeOnly false the total of every directory is overwritten. With true, only
     * directories missing from the map get an entry, so existing baselines are kept.
     */
    public static void refreshDirectory(String path, final boolean storeOnly) {
        File root = new File(path);
        if (shouldScan(root, storeOnly)) {
            putModifiedTime(root, computeSize(root));
        }
        walkFiles(root, NoOpFileListener.getInstance(), new FileVisitor() {
            public boolean visit(File file, long lastModifiedTime) {
                if (shouldScan(file, storeOnly)) {
                    putModifiedTime(file, lastModifiedTime);
                }
                // Always true, so the whole tree down to the depth limit is recorded.
                return true;
            }
        }, ConfigCache.getInt("resource_modification_check_directory_depth_limit"));
    }

    private static boolean shouldScan(File file, boolean storeOnly) {
        boolean result = false;
        if (!storeOnly) {
            result = true;
        } else if (!cachedModifiedTimes.containsKey(file)) {
            result = true;
        }
        return result;
    }

    /**
     * The root goes through the same check as its subdirectories; if the visitor rejects it,
     * nothing below it is walked.
     */
    public static void scanFiles(File root, final FileVisitor visitor, final boolean storeOnly) {
        if (!needsVisit(root, visitor, storeOnly))
            return;
        walkFiles(root, NoOpFileListener.getInstance(), new FileVisitor() {
            public boolean visit(File file, long lastModifiedTime) {
                return needsVisit(file, visitor, storeOnly);
            }
        }, ConfigCache.getInt("resource_modification_check_directory_depth_limit"));
    }

    /**
     * In store-only mode every directory is recorded and passed to the visitor. Otherwise an
     * unchanged directory is not passed to the visitor but still returns true, so the walk goes on
     * beneath it to find changes deeper down.
     */
    private static boolean needsVisit(File file, FileVisitor visitor, boolean storeOnly) {
        if (storeOnly) {
            return visitFile(file, visitor);
        } else if (isModified(file)) {
            return visitFile(file, visitor);
        } else {
            return true;
        }
    }

    private static boolean visitFile(File file, FileVisitor visitor) {
        long newmodifiedTime = computeSize(file);
        putModifiedTime(file, newmodifiedTime);
        return visitor.visit(file, newmodifiedTime);
    }

    /**
     * A directory seen for the first time is recorded and reported as unchanged, so the first pass
     * only builds the baseline. A changed directory is not updated here; visitFile stores its new
     * total.
     */
    private static boolean isModified(File file) {
        if (cachedModifiedTimes.containsKey(file)) {
            if (computeSize(file) != ((Long) cachedModifiedTimes.get(file)))
                return true;
        } else {
            putModifiedTime(file, computeSize(file));
        }
        return false;
    }

    public static long computeSize(File dir) {
        return computeSizeFiltered(dir, Integer.MAX_VALUE, null);
    }

    public static long computeSizeLimited(File dir, int depthLimit) {
        return computeSizeFiltered(dir, depthLimit, null);
    }

    /**
     * The entry's own length is counted, then each accepted child. The 10 ms sleep after every 100
     * children applies per directory level, since the counter is local. depth stays 1, so a
     * subdirectory is recursed into only while depthLimit is above 1, with the limit lowered by
     * one. With limit 2, directories two levels down add only their own length. A null filter
     * accepts everything.
     */
    public static long computeSizeFiltered(File file, int depthLimit, FileFilter filter) {
        long totalCountForSleep = 0;
        long totalSize = file.length();
        int depth = 1;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null)
                return totalSize;
            for (File dir : files) {
                if (filter == null || filter.accept(dir)) {
                    if (++totalCountForSleep % 100 == 0)
                        ThreadUtil.sleep(10L);
                    if (dir.isDirectory() && depth < depthLimit) {
                        totalSize += computeSizeFiltered(dir, depthLimit - 1, filter);
                        continue;
                    }
                    totalSize += dir.length();
                }
            }
        }
        return totalSize;
    }

    public static void putModifiedTime(File file, long lastModifiedTime) {
        cachedModifiedTimes.put(file, Long.valueOf(lastModifiedTime));
    }

    public static Map getCache() {
        return cachedModifiedTimes;
    }

    /**
     * Write failures are caught and ignored, so the caller gets no sign that saving failed.
     */
    public static void saveCache(String path) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(path);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(cachedModifiedTimes);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        } finally {
            FileUtil.close(oos);
            FileUtil.close(fos);
        }

    }

    /**
     * A missing file, an unreadable stream or an unknown class each give the immutable empty map,
     * which callers treat as nothing to load.
     */
    public static Map loadCache(String path) {
        if (!new File(path).exists()) {
            return Collections.EMPTY_MAP;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            Map map = (Map) ois.readObject();
            return map;
        } catch (ClassNotFoundException e) {
            return Collections.EMPTY_MAP;
        } catch (IOException e) {
            return Collections.EMPTY_MAP;
        } finally {
            FileUtil.close(ois);
            FileUtil.close(fis);
        }
    }
}
