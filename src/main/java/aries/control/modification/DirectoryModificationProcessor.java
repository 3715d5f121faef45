/*
 * Scans the configured directories for size changes on a schedule. Each changed directory is
 * reported as a deploy event, followed by its matching files as resources. A tick first needs a
 * data-server session and the unit-trace flag. It then splits the configured paths into scanned
 * and skipped lists, builds the size cache from the saved file or a fresh walk on the first tick,
 * walks the scanned roots and saves the cache. Sending and per-file collection run on a separate
 * sender executor, so a scan only queues that work. After the first tick, scanning repeats only
 * while hot deploy is enabled.
 */
package aries.control.modification;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.ControlExecutors;
import aries.control.ControlScheduler;
import aries.control.appserver.DeployRecordSender;
import aries.control.appserver.DeployTraceUtil;
import aries.control.config2.SessionManager;
import aries.control.util.ArrayUtil;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.nio.ThreadUtil;
import aries.util.FileUtil;
import aries.util.IdGen;
import aries.util.Pair;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryModificationProcessor implements Runnable {

	/**
	 * Created during class initialization; its constructor assigns the two static lists, so they
	 * exist before run is first called.
	 */
	public final static DirectoryModificationProcessor instance = new DirectoryModificationProcessor();

	/**
	 * Copy-on-write lists, so an iteration never sees them change partway through; both are
	 * cleared and rebuilt on every scan.
	 */
	public static List changedDirectories;

	public static List skippedDirectories;

	/**
	 * Stays true for the life of the singleton, so restarting the processor on a new executor does
	 * not load the cache again.
	 */
	public boolean cacheLoaded = false;

	private DirectoryModificationProcessor() {
		changedDirectories = new CopyOnWriteArrayList();
		skippedDirectories = new CopyOnWriteArrayList();
	}

	public void scanDirectories() {
		String[] values = ConfigCache.getValues("resource_modification_check_directory");
		changedDirectories.clear();
		skippedDirectories.clear();

		for (String path : values) {
			File file = new File(path);
			// A path is skipped if it is missing, is not a directory, is a system path, or is
			// listed for exclusion.
			if (!file.exists() || !file.isDirectory() || !isNotSystemDirectory(path) || isExcluded(file)) {
				skippedDirectories.add(path);
			} else {
				changedDirectories.add(path);
			}
		}
	}

	private boolean isNotSystemDirectory(String path) {
		return !DirectoryModificationCache.isSystemPath(path);
	}

	/**
	 * Only an exact match of the absolute path, with backslashes turned into slashes, counts; a
	 * child of an excluded directory does not match this test by itself.
	 */
	private boolean isExcluded(File file) {
		String normalizedPath = DirectoryModificationCache.normalizeSeparators(file.getAbsolutePath());
		String[] values = ConfigCache.getValues("resource_modification_check_exclude_directory");
		for (String excludedDir : values) {
			if (DirectoryModificationCache.normalizeSeparators(excludedDir).equals(normalizedPath))
				return true;
		}
		return false;
	}

	private boolean pathExists(String path) {
		return new File(FileUtil.replaceWindowsSeparator(path)).exists();
	}

	/**
	 * An empty result, which includes a missing or unreadable file, leaves the current cache as it
	 * is. Otherwise the cache is replaced by the loaded entries, except those whose absolute path
	 * is in the not-stored list.
	 */
	private void loadCache(String cacheFile) {
		Map loadedCache = DirectoryModificationCache.loadCache(cacheFile);
		if (!loadedCache.isEmpty()) {
			DirectoryModificationCache.getCache().clear();
			for (Iterator it = loadedCache.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (!isNotStoredDirectory(((File) entry.getKey()).getAbsolutePath())) {
					DirectoryModificationCache.putModifiedTime((File) entry.getKey(), ((Long) entry.getValue()).longValue());
				}
			}
			Logger.info("I027", "cache for directory modification is loaded (" + cacheFile + "), stored=" + loadedCache.size() + " loaded=" + DirectoryModificationCache.getCache().size());
		}
	}

	private void refreshDirectoryCache(List directories, boolean storeOnly) {
		for (Iterator it = directories.iterator(); it.hasNext();) {
			String path = (String) it.next();
			if (!isNotStoredDirectory(path)) {
				DirectoryModificationCache.refreshDirectory(path, storeOnly);
			}
		}
	}

	/**
	 * True when the path is listed, by exact string match, in the not-stored configuration.
	 */
	private boolean isNotStoredDirectory(String path) {
		return ArrayUtil.contains(ConfigCache.getValues("not_stored_modification_check_directory"), path);
	}

	public void run() {
		Logger.info("I027", Product.NAME + "-DirectoryModificationProcessor start");
		ControlScheduler.scheduleRepeatedly(0, ConfigCache.getLong("resource_modification_directory_check_interval"),ControlExecutors.directoryModificationExecutor,new Runnable(){
			public void run() {
				if(!isCollectingEnabled()){
					return;
				}
				// Runs when the cache is not yet loaded or hot deploy is enabled, so the first
				// collecting tick always scans.
				if (!(cacheLoaded && !isHotDeployEnabled())){
					scanDirectories();
					if(!cacheLoaded){
						initCache(ConfigCache.getValue("resource_modification_check_directory_cache_file"));
						cacheLoaded = true;
					}
					if(ConfigCache.isModified()){
						Logger.info("Update directory last size caused modification of config cache.");
						// Because storeOnly is true, a config change records totals only for
						// directories not yet in the cache.
						refreshDirectoryCache(changedDirectories,true);
					}
					// The returned pair is not used here.
					collectChanges();					
					saveCache();					
				}
			}
		});
		
		
	}

	private void saveCache() {
		DirectoryModificationCache.saveCache(ConfigCache.getValue("resource_modification_check_directory_cache_file"));
	}

	private boolean isHotDeployEnabled() {
		return ConfigCache.getBoolean("enable_resource_modification_directory_by_hotdeploy");
	}

	/**
	 * Both a current session and the unit-trace flag are needed. The debug message is written only
	 * when the flag is on but there is no session yet.
	 */
	private boolean isCollectingEnabled() {
		boolean unitTrace = ConfigCache.getBoolean("enable_resource_modification_directory_unit_trace");
		
		if (SessionManager.currentSession.get() == null) {
			if (unitTrace)
				Logger.debug("I027", "Do not collecting directory modification until connected to data server.", 60);
			return false;
		}

		if (!unitTrace) {
			return false;
		}
		return true;
	}


	/**
	 * Without a saved file, the baseline is built from the scanned roots in store-only mode,
	 * leaving out not-stored ones.
	 */
	private void initCache(String cacheFile) {
		if (pathExists(cacheFile)) {
			loadCache(cacheFile);
		} else {
			refreshDirectoryCache(changedDirectories,true);
		}
	}

	protected Pair collectChanges() {
		final AtomicLong changedCount = new AtomicLong(0);

		final AtomicBoolean anyChanged = new AtomicBoolean(false);
		for (Iterator it = changedDirectories.iterator(); it.hasNext();) {
			String path = (String) it.next();
			final File dir = new File(path);
			boolean storeOnly = isNotStoredDirectory(path);
			// One counter per root, shared by the visitor and the queued collection tasks, so
			// throttling counts both.
			final AtomicInteger counter = new AtomicInteger(0);

			// Not-stored roots are never written by loadCache or refreshDirectoryCache. On their
			// first scan in a process, firstCall is therefore true and every directory below them
			// is reported, while later scans report only size changes. For other roots the cache
			// holds a baseline, so only totals that differ are reported.
			boolean firstCall = DirectoryModificationCache.cachedModifiedTimes.get(dir) == null;
			DirectoryModificationCache.scanFiles(dir, new FileVisitor() {
				public boolean visit(File file, long lastSize) {
					throttle(counter,100);
					// Returning false stops the walk below an excluded directory.
					if (isExcluded(file)) {
						return false;
					}
					submitDeployEvent(file,counter, lastSize);
					changedCount.incrementAndGet();
					anyChanged.set(true);
					return true;
				}
			}, storeOnly && firstCall);
		}

		return Pair.create(anyChanged.get(), changedCount.get());
	}

	private void submitDeployEvent(final File file,final AtomicInteger counter, long lastSize) {
		// The event is built on the scanning thread with the size the walk computed. The sender
		// executor then sends it and collects the directory's files under the same event key, so
		// resources follow their event.
		final DeployEvent event = createDeployEvent(file, lastSize);
		ControlExecutors.directoryModificationSender.submit(new Runnable(){
			public void run(){
				DeployRecordSender.getInstance().sendEvent(event);
				collectDirectory(event.key, file,counter);
			}
		});
		
	}

	private DeployEvent createDeployEvent(File file, long lastSize) {
		long currentTime = System.currentTimeMillis();
		// The key comes from IdGen and is reused as the key of every resource collected for this
		// event.
		return new DeployEvent(IdGen.nextLong(), currentTime, currentTime, file.getAbsolutePath(), lastSize, file.lastModified(), (byte) 2);
	}

	private void collectDirectory(long key, File dir,AtomicInteger counter) {
		long startTime = System.currentTimeMillis();
		// Only direct children are listed. Subdirectories pass the extension filter and are handed
		// to collectResource as well.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (ResourceFilters.extensionFilter.accept(file)) {
				collectResource(key, file);
			}
			// Example: counter values 0, 10 and 20 cause a sleep, 200 ms if the entry's detected
			// type is 1 and 100 ms otherwise.
			if(DeployTraceUtil.detectResourceType(file.getAbsolutePath()) == 1){
				throttle(counter,200);
			}else{
				throttle(counter,100);
			}
		}
		Logger.info("I027", "finish collecting directory modification(" + dir.getAbsolutePath() + ") " + (System.currentTimeMillis() - startTime) + " ms");
	}

	// sleeps on every tenth call to spread the I/O load
	private void throttle(AtomicInteger counter,long sleepTime){
		if(counter.getAndIncrement() % 10 == 0){
			ThreadUtil.sleep(sleepTime);
		}
	}
	private void collectResource(long key, File file) {
		byte resourceType = DeployTraceUtil.detectResourceType(file.getAbsolutePath());
		byte[] binaryResourceTypeOfClassOrNull = DeployTraceUtil.readFileBytes(file.getAbsolutePath(), resourceType);
		String text = DeployTraceUtil.toResourceText(resourceType, binaryResourceTypeOfClassOrNull);
		// Nothing is sent when no text could be produced for the file.
		if (text != null) {
			sendResource(text, key, file, resourceType, binaryResourceTypeOfClassOrNull);
		}
	}

	private void sendResource(String text, long key, File file, byte type, byte[] binaryResourceTypeOfClassOrNull) {
		long lastSize = file.length();
		// For type 6 the size is the recursive total from computeSize instead of the plain file
		// length.
		if(type == 6){
			lastSize = DirectoryModificationCache.computeSize(file);
		}
		DeployResource resource = new DeployResource(key, file.getAbsolutePath(), text, file.lastModified(), type, lastSize);
		// The raw bytes go with the resource only for type 1.
		if (type == 1) {
			resource.binaryResourceTypeOfClassOrNull = binaryResourceTypeOfClassOrNull;
		}
		DeployRecordSender.getInstance().sendResource(resource);
	}
}
