/*
 * Lists class files found in one jar, zip or directory tree, tagging each with whether its name
 * appears in a given set of class names. scan calls listClasses, which picks scanJar for archives
 * or scanDirectory for folders. Both filter entries by the target mode and stop once the list
 * holds size entries. Each hit becomes a map built by addEntry, and scan returns that list with
 * its count.
 */
package aries.control.util;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.logger.CommonLogger;

import java.io.File;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassScanner {

    public static TMAP scan(SortedSet classes, byte target, String path, int size) {
        TMAP map = new TMAP();

        // The count is the length of the limited list, not the number of classes on disk, since
        // scanning stops at size.
        TLIST list = listClasses(classes, path, target, size);
        map.put("count", new INT(list.size()));
        map.put("limitedList", list);
        return map;
    }

    private static TLIST listClasses(SortedSet classes, String directory, int target, int size) {
        TLIST list = new TLIST();
        File dir = new File(directory);
        if (isReadable(dir)) {
            // An unreadable or missing path, or one that is neither an archive name nor a
            // directory, yields an empty list.
            if (isArchive(directory)) {
                scanJar(list, classes, directory, target, size);
            } else if (dir.isDirectory()) {
                scanDirectory(list, classes, "", directory, target, size);
            }
        }

        return list;
    }

    // target: 1 = unused classes only, 2 = used classes only, 3 = all classes
    private static void scanJar(TLIST list, SortedSet classes, String archive, int target, int size) {
        JarFile jf = null;

        try {
            File file = new File(archive);
            jf = new JarFile(archive);
            Enumeration e = jf.entries();
            // The limit is checked before each entry, so at most size maps are added; a size of
            // zero or less adds none.
            while (e.hasMoreElements() && list.size() < size) {
                JarEntry je = (JarEntry) e.nextElement();
                String classname = je.getName();
                if (classname.endsWith("." + "class")) {
                    // Jar entry names use slashes, e.g. a/b/C.class becomes a.b.C before the set
                    // lookup.
                    classname = toClassName(classname);
                    boolean contained = classes.contains(classname);
                    switch (target) {
                        case 1: {
                            if (contained == false) {
                                // For archives the entry file and the archive are both the jar
                                // itself, so lastModified is the jar's time and jarFileName is its
                                // name.
                                addEntry(list, classname, file, archive, file, contained);
                            }
                            break;
                        }
                        case 2: {
                            if (contained == true) {
                                addEntry(list, classname, file, archive, file, contained);
                            }
                            break;
                        }
                        case 3: {
                            addEntry(list, classname, file, archive, file, contained);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failing jar is logged, and any entries added before the failure stay in the list.
            CommonLogger.error(e);
        } finally {
            if (jf != null) {
                try {
                    jf.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    private static void scanDirectory(final TLIST list, final SortedSet classes, String parent, String rootpath, int target, int size) {
        // parent is the relative path so far with a trailing slash, so files sit under
        // rootpath/parent and class names come from parent plus the file name.
        File dir = new File(rootpath + "/" + parent);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        int len = files.length;
        for (int i = 0; i < len && list.size() < size; i++) {
            if (files[i].isFile() && files[i].canRead() && files[i].getName().endsWith("." + "class")) {
                String classname = toClassName(parent + files[i].getName());
                boolean contained = classes.contains(classname);

                switch (target) {
                    case 1: {
                        if (contained == false) {
                            addEntry(list, classname, files[i], rootpath + "/" + parent, null, contained);
                        }
                        break;
                    }
                    case 2: {
                        if (contained == true) {
                            addEntry(list, classname, files[i], rootpath + "/" + parent, null, contained);
                        }
                        break;
                    }
                    case 3: {
                        addEntry(list, classname, files[i], rootpath + "/" + parent, null, contained);
                        break;
                    }
                }
            }
        }

        // Subdirectories are walked after all files of this level, depth first, sharing one list
        // so the size limit holds across the whole tree.
        for (int i = 0; i < len && list.size() < size; i++) {
            if (files[i].isDirectory() && files[i].canRead()) {
                scanDirectory(list, classes, parent + files[i].getName() + "/", rootpath, target, size);
            }
        }
    }

    private static void addEntry(TLIST list, String classname, File entry, String path, File archive, boolean used) {
        TMAP map = new TMAP();
        map.put("className", new STRING(classname));
        map.put("lastModified", new LONG(entry.lastModified()));
        map.put("jarFileName", new STRING(archive == null ? "" : archive.getName()));
        map.put("directory", new STRING(path));
        map.put("used", new BOOL(used));

        list.add(map);
    }

    private static String toClassName(String input) {
        // Cuts at the last .class and swaps slashes for dots, e.g. x/Y.class gives x.Y.
        return input.substring(0, input.lastIndexOf(".class")).replace('/', '.');
    }

    public static boolean isArchive(String filename) {
        // Case-insensitive suffix test on the path text only.
        return filename.toLowerCase().endsWith(".jar") || filename.toLowerCase().endsWith(".zip");
    }

    public static boolean isReadable(File fn) {
        return fn.canRead() && fn.exists();
    }
}
