/*
 * Records, per class name and class loader, whether a class was hooked, in one static concurrent
 * map used through the singleton. Keys join the class name, a space and the loader's class name
 * with its hash in hex. The same class under two loaders therefore gets two entries. removeHook
 * deletes the entries of every loader for a name, and toBytes2 serializes all entries as a list of
 * maps.
 */
package aries.control.util;

import aries.base.log.Logger;
import aries.lang.BOOL;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.util.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HookRegistry {

    private final static Map hooks = new ConcurrentHashMap();

    private static HookRegistry instance = new HookRegistry();

    public static HookRegistry getInstance() {
        return instance;
    }

    private String loaderKey(String className, ClassLoader classLoader) {
        StringBuilder sb = new StringBuilder();
        // 나중에 클래스명만 분리하기 위해서 사용
        sb.append(className).append(" ");
        // A null loader stands for the bootstrap loader, e.g. key "a.B BootstrapClassLoader".
        if (classLoader != null) {
            sb.append(classLoader.getClass().getName()).append("@").append(Integer.toHexString(classLoader.hashCode()));
        } else {
            sb.append("BootstrapClassLoader");
        }
        return sb.toString();
    }

    public boolean isHooked(String className, ClassLoader classLoader) {
        // Tests key presence only, so an entry set to false still returns true here.
        return hooks.containsKey(loaderKey(className, classLoader));
    }

    public void setHook(String className, ClassLoader classLoader, boolean isHooked) {
        hooks.put(loaderKey(className, classLoader), isHooked);
    }

    public void removeHook(String className) {
        for (Iterator itr = hooks.keySet().iterator(); itr.hasNext();) {
            // The trailing space keeps a.B from matching a.BC entries.
            if (((String) itr.next()).startsWith(className + " ")) {
                itr.remove();
            }
        }
    }

    public void clearHooks() {
        hooks.clear();
    }

    public byte[] toBytes2() {
        return buildTList().toBytes();
    }

    private TLIST buildTList() {
        if (hooks.isEmpty()) {
            return new TLIST();
        }

        TLIST pack = new TLIST();
        for (Iterator itr = hooks.keySet().iterator(); itr.hasNext();) {
            try {
                String key = (String) itr.next();
                // Splitting on the space recovers the class name and the loader text for separate
                // map fields.
                String[] split = StringUtils.token(key, " ");
                TMAP mapValue = new TMAP();
                mapValue.put("clazz", new STRING(split[0]));
                mapValue.put("loader", new STRING(split[1]));
                mapValue.put("isHook", new BOOL(((Boolean) hooks.get(key)).booleanValue()));
                pack.add(mapValue);
            } catch (Exception e) {
                Logger.info("I001", e);
            }
        }

        return pack;
    }
}
