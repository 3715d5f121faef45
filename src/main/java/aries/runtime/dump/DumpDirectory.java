package aries.runtime.dump;

import aries.base.config.ConfigCache;
import aries.runtime.ExecutorServices;

import java.io.File;

public class DumpDirectory {

	private File getDumpDir(){
		return new File(ConfigCache.getValue("service_dump_dir"));
	}
	
	public String getDumpDirPath(){
		return getDumpDir().getAbsolutePath();
	}

	/**
	 * Lists the dump files; returns an empty array when the directory is missing or unreadable.
	 */
	public File[] listDumpFiles(){
		try {
			File d = getDumpDir();
			if(!d.isDirectory()){
				return new File[0];
			}
			File[] files = d.listFiles(new DumpFileFilter());
			if(files != null){
				return files;
			}
		} catch(SecurityException e){
		}
		return new File[0];
	}

	/**
	 * Starts the cleanup of dump files, only for a retention between 1 and 365 days.
	 */
	void submitDumpCleanup(String filePrefix, int days){
		if(days < 1 || days > 365){
			return;
		}
		ExecutorServices.activeServiceDumpExecutor.execute(new DumpFileCleaner(filePrefix, days, listDumpFiles()));
	}
}
