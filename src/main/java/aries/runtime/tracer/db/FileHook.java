/*
 * Records file opens. Every open is counted through PlatformObjectCounter. When the thread has an
 * active object, a PiFile entry is also added to its profile, unless the file's extension is in
 * ignore_profile_for_file_extension. closeFile does nothing.
 */
package aries.runtime.tracer.db;

import aries.base.PlatformObjectCounter;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.profile.IProfileFile;
import aries.lang.profile.PiFile;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHook implements IProfileFile {
    private ActiveObjectMeter meter;

    public FileHook() {
        this.meter = ActiveObjectMeter.getInstance();
    }

    @Override
    public void openFile(Object object, Object filename) {
        // 静默，任何地方打开文件均记录计数
        ActiveObject ao = meter.get();
        // The count runs before the active-object check, so opens outside any traced request are
        // still counted, under the service name "Unknown".
        PlatformObjectCounter.openFile(object, filename, (ao == null) ? "Unknown" : ao.serviceName);
        if (ao == null) {
            return;
        }

        PiFile piFile = new PiFile((filename == null) ? "Unknown" : filename.toString());
        piFile.count++;
        if (object instanceof FileInputStream) {
            // 1 marks input streams and 2 output streams; other openers keep the default xtype.
            piFile.xtype = 1;
        } else if (object instanceof FileOutputStream) {
            piFile.xtype = 2;
        }
        piFile.stime = ProfileUtil.calculateStartTime(ao.startTime);
        piFile.scpu = ProfileUtil.calculateProfileMethodCpuTime(ao.startCpu);

        // The set is matched against the text from the last dot onward, so entries need the dot,
        // for example ".log" for "app.log".
        if (ConfigCache.getStringSet("ignore_profile_for_file_extension")
            .contains(getFileExtension(piFile))) {
            return;
        }

        ProfileUtil.addProfile(ao, piFile);
        // When enabled, five frames of the request thread's stack are added after the file entry.
        if(ConfigCache.getBoolean("_use_profile_stack_for_file"))
            ProfileUtil.addProfile(ThreadStack.getStackTraceToString(ao.thread, 5));

    }

    @Override
    public void closeFile(Object object) {
    }

    /**
     * With no dot, lastIndexOf gives -1 and substring throws, so the whole name is returned and
     * "README" is matched as is.
     */
    private String getFileExtension(PiFile piFile) {
        try {
            return piFile.name.substring(piFile.name.lastIndexOf("."));
        }catch (Exception e){
            return piFile.name;
        }
    }
}
