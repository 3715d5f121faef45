/*
 * Writes class bytes to disk for inspection when the dump_mode setting is on. dump hands the work
 * to an executor, and the task writes either every class or only the one named by dump_class.
 * writeDump builds a base directory from dump_dir, the domain id and an instance name. It then
 * saves the original bytes under an original subfolder, and the transformed bytes, when present,
 * in the matching package path beside it.
 */
package aries.control.util;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.control.ControlExecutors;
import aries.util.FileUtil;
import aries.util.StringUtils;

import java.io.File;
import java.security.AccessControlException;

public class ClassDumpUtil {

    private ClassDumpUtil() {

    }

    public static void dump(final String className, final byte[] originalBytes, final byte[] transformedBytes) {

        if (!ConfigCache.getBoolean("dump_mode")) {
            return;
        }

        // The task may run later and reads the arrays only then, so callers should not change them
        // after this call.
        ControlExecutors.heavyProcessExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (ConfigCache.getBoolean("dump_class_all")) {
                    writeDump(className, transformedBytes, originalBytes);
                } else {
                    String saveClass = ConfigCache.getValue("dump_class");
                    if (StringUtils.isEquals(saveClass, className)) {
                        writeDump(className, transformedBytes, originalBytes);
                    } else {
                        return;
                    }
                }
            }
        });
    }

    private static void writeDump(String className, byte[] transformedBytes, byte[] originalBytes) {
        try {
            StringBuilder buff = new StringBuilder(ConfigCache.getValue("dump_dir"));
            buff.append("_").append(ConfigCache.getShort("domain_id")).append("_");
            // The agent instance id text is used when non-empty; otherwise the numeric inst_id
            // setting names the folder, e.g. dump_dir /tmp/d, domain 3 and inst 12 give
            // /tmp/d_3_12 plus a separator.
            String instName = !"".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT)
                    ? AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT
                    : String.valueOf(ConfigCache.getShort("inst_id"));
            
            buff.append(instName);
            buff.append(File.separator);

            int lastIndex = className.lastIndexOf('.');
            String packageName = "";
            String simpleName = "";

            if (lastIndex > -1) {
                packageName = className.substring(0, lastIndex).replace('.', '/');
                simpleName = className.substring(lastIndex + 1);
                FileUtil.ensureDirectoryExist(buff.toString() + packageName);// package directory가 없는 경우 만든다. 
            } else {
                // A class with no dot lands directly in the base folder and the original folder.
                packageName = "";
                simpleName = className;
            }

            String originDir = buff.toString() + "original" + File.separator + packageName;
            FileUtil.ensureDirectoryExist(originDir); // 원본이 저장될 디렉토리

            // 원본 기록
            FileUtil.save(buff.toString() + "original" + File.separator + packageName + File.separator + simpleName + ".class", originalBytes);

            // transform이 일어났을 경우에만 rewrite class 존재
            if (transformedBytes != null) {
                FileUtil.save(buff.toString() + packageName + File.separator + simpleName + ".class", transformedBytes);
            }
        } catch (AccessControlException e1) {
            Logger.trace("D013", e1.getMessage());
        } catch (Exception e) {
            Logger.info("I001", "ClassDumpUtil.dump = " + e.getMessage());
            Logger.debug("I001", e);
        }
    }
}
