/*
 * Drives the runtime module's lifecycle through the IModuleMain callbacks. start() logs, loads
 * configuration through AgentConfigLoader and fills the static Profile*, ServiceNaming and
 * RuntimeRequestDispatcher holders with hook objects. It then submits recorder tasks to the
 * ExecutorServices pools, loads configured startup classes and registers a JVM shutdown hook that
 * shuts those pools down. stop() sets the holders back to null and shuts the pools down as well.
 * reset(name) reloads or clears one piece of state, chosen by a key name.
 */
package aries.runtime;

import aries.Product;
import aries.base.IModuleMain;
import aries.base.RuntimeRequestDispatcher;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.DebugProxy;
import aries.base.log.Logger;
import aries.base.profile.IProfileException;
import aries.base.profile.IProfileExternalCall;
import aries.base.profile.IProfileHttpServletResponse;
import aries.base.profile.IProfileMethod;
import aries.base.profile.IProfileOSB;
import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.IProfileService;
import aries.base.profile.IProfileSocket;
import aries.base.profile.IProfileThread;
import aries.base.profile.IProfileTopology;
import aries.base.profile.IProfileXMLParser;
import aries.base.profile.IServiceNaming;
import aries.base.profile.ProfileCustomMethod;
import aries.base.profile.ProfileDeploy;
import aries.base.profile.ProfileException;
import aries.base.profile.ProfileExternalCall;
import aries.base.profile.ProfileFile;
import aries.base.profile.ProfileHttpServletResponse;
import aries.base.profile.ProfileHttpURLConnection;
import aries.base.profile.ProfileMethod;
import aries.base.profile.ProfileMethodSampling;
import aries.base.profile.ProfileMongoDB;
import aries.base.profile.ProfileMongoDBConnection;
import aries.base.profile.ProfileOSB;
import aries.base.profile.ProfileRmi;
import aries.base.profile.ProfileSQL;
import aries.base.profile.ProfileService;
import aries.base.profile.ProfileSocket;
import aries.base.profile.ProfileThread;
import aries.base.profile.ProfileTopology;
import aries.base.profile.ProfileXMLParser;
import aries.base.profile.ServiceNaming;
import aries.base.sql.ConnectionObjectTrace;
import aries.base.util.ClassUtility;
import aries.runtime.command.CommandDispatcher;
import aries.runtime.recorder.RecorderScheduler;
import aries.runtime.recorder.db.DataSourcePollingTask;
import aries.runtime.recorder.profiling.ProfilingStarter;
import aries.runtime.recorder.sampling.MethodSamplingScheduler;
import aries.runtime.recorder.stacktrace.AutoStackTraceProcessor;
import aries.runtime.recorder.dump.ActiveServiceDumper;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.db.HttpServletResponseHook;
import aries.runtime.tracer.db.XmlParserHook;
import aries.runtime.tracer.db.ExceptionHook;
import aries.runtime.tracer.db.FileHook;
import aries.runtime.tracer.db.RmiHook;
import aries.runtime.tracer.db.MethodProfiler;
import aries.runtime.tracer.db.AutoMethodProfiler;
import aries.runtime.tracer.db.ServiceNaming2;
import aries.runtime.tracer.db.MongoDBConnectionProfiler;
import aries.runtime.tracer.db.OSBProfiler;
import aries.runtime.tracer.db.TracerProfileService;
import aries.runtime.tracer.db.SherpaMetricsHelper;
import aries.runtime.tracer.db.ExternalCallHook;
import aries.runtime.tracer.db.SocketHook;
import aries.runtime.tracer.db.SqlConnectionHook;
import aries.runtime.tracer.db.JdbcParamTracer;
import aries.runtime.tracer.db.SqlStatementTracer;
import aries.runtime.tracer.db.ThreadProfiler;
import aries.runtime.tracer.db.TopologyProfiler;
import aries.runtime.tracer.db.HttpConnectionProfiler;
import aries.runtime.tracer.db.MongoProfiler;
import aries.runtime.tracer.repetitivecall.RepetitiveCallFilter;
import aries.runtime.tracer.sql.ConnectionObjectTraceImpl;
import aries.runtime.wrap.BootstrapClassLoaderWrapperFactoryImpl;
import aries.runtime.wrap.WrapperFactoryImpl;
import aries.util.SystemProperty;

import java.util.List;

public class ModuleMain implements IModuleMain {

    /**
     * Key for reset() that clears AgentText. It is matched ignoring case, so "reset_text_hash"
     * also triggers it.
     */
    private static final String RESET_TEXT_HASH_KEY = "RESET_TEXT_HASH";

    @Override
    public void setIniFiles(String[] args) {
    }

    @Override
    public void redefine(int index, String name) {
    }

    @Override
    public void redefine(List list, int transactionId) {
    }

    @Override
    public void start() {
        // Read once and reused for the log suffix and for every DebugProxy wrapper below. When it
        // is true, the first log reads "Runtime Module initialized.(debug mode)".
        boolean isDebugMode = StrictAssociateBaseConfigValueValidation.enableDebugMode();

        // 1.1 시작 로그 남기기
        Logger.info("I001", "Runtime Module initialized" + (isDebugMode ? ".(debug mode)" : ""), true);

        // 1.2 설정 로딩
        apply();

        // 1.3 프로파일 초기화 및 설정
        initProfiles();
        // Each hook from here on goes through DebugProxy.newInstance with the same flags and is
        // cast back to its profile interface. The returned object must implement that interface,
        // or the cast throws ClassCastException.
        ProfileException.set((IProfileException) DebugProxy.newInstance(new ExceptionHook(), true, isDebugMode));
        ProfileThread.set((IProfileThread) DebugProxy.newInstance(new ThreadProfiler(), true, isDebugMode));
        ProfileSocket.set((IProfileSocket) DebugProxy.newInstance(new SocketHook(), true, isDebugMode));
        // Only the statement tracer is wrapped by DebugProxy; the JDBC parameter tracer and the
        // connection hook go into ProfileSQL as they are.
        ProfileSQL.set((IProfileSQLStatement) DebugProxy.newInstance(new SqlStatementTracer(new SherpaMetricsHelper()), true, isDebugMode),
        		       new JdbcParamTracer(), 
        		       new SqlConnectionHook());
        ProfileOSB.set((IProfileOSB) DebugProxy.newInstance(new OSBProfiler(), true, isDebugMode));
        ProfileMethod.set((IProfileMethod) DebugProxy.newInstance(new MethodProfiler(), true, isDebugMode));
        ProfileMethodSampling.set((IProfileMethod) DebugProxy.newInstance(new AutoMethodProfiler(), true, isDebugMode));
        ServiceNaming.set((IServiceNaming) DebugProxy.newInstance(new ServiceNaming2(), true, isDebugMode));
        ProfileExternalCall.set((IProfileExternalCall) DebugProxy.newInstance(new ExternalCallHook(), true, isDebugMode));
        ProfileTopology.set((IProfileTopology) DebugProxy.newInstance(new TopologyProfiler(), true, isDebugMode));
        ProfileXMLParser.set((IProfileXMLParser)DebugProxy.newInstance(new XmlParserHook(), true, isDebugMode));
        ProfileHttpServletResponse.set((IProfileHttpServletResponse)DebugProxy.newInstance(new HttpServletResponseHook(), true, isDebugMode));
        ProfileService.set((IProfileService) DebugProxy.newInstance(new TracerProfileService(), true, isDebugMode));
        // Routes runtime requests to the CommandDispatcher singleton; stop() puts null back here.
        RuntimeRequestDispatcher.set(CommandDispatcher.getInstance());
        // 1.4 Recorder 등록
        registerRecorders();

        // 1.5 Java 17 미만에서는 여기서 파일 프로파일 설정
        if ( !SystemProperty.isJava17Plus) ProfileFile.set(new FileHook());

        // 1.6 종료 Hook 등록
        addShutdownHook3();
        Logger.info("I001", "Runtime Module loading complete... ", true);
    }

    /**
     * Installs hooks without DebugProxy wrapping. In start() it runs after apply(), so the
     * ConfigCache flag below is read after configuration loading.
     */
    private void initProfiles() {
        ConnectionObjectTrace.set(new ConnectionObjectTraceImpl());
        // Exactly one WrapperFactory is installed: the bootstrap class loader variant when the
        // flag is true, the default one otherwise. stop() does not reset WrapperFactory or
        // ConnectionObjectTrace.
        if (ConfigCache.getBoolean("enable_jdbc_bootstrap_wrapper_factory")) {
        	WrapperFactory.set(new BootstrapClassLoaderWrapperFactoryImpl());
            Logger.info("I001", "Profile BootstrapClassLoaderWrapperFactoryImpl implements WrapperFactory");
        } else {
        	WrapperFactory.set(new WrapperFactoryImpl());
        	Logger.info("I001", "Profile WrapperFactoryImpl implements WrapperFactory");
        }
        ProfileCustomMethod.set(ProfileAdapter.getCustomMethod());
        ProfileHttpURLConnection.set(new HttpConnectionProfiler());
        ProfileRmi.set(new RmiHook());
        ProfileMongoDBConnection.set(new MongoDBConnectionProfiler());
        ProfileMongoDB.set(new MongoProfiler());
        // On Java 17 and later FileHook is installed here, before the DebugProxy hooks and the
        // recorders. On older versions start() installs it only after registerRecorders(), so
        // exactly one of the two calls runs per start.
        if ( SystemProperty.isJava17Plus ) ProfileFile.set(new FileHook());
    }

    private void registerRecorders() {
        // Each task singleton goes to its own executor from ExecutorServices. Method sampling then
        // starts through its own scheduler, and startup classes load last, after every task has
        // been submitted.
        ExecutorServices.performanceRecorderExecutor.execute(RecorderScheduler.getInstance());

        ExecutorServices.activeServiceSummaryExecutor.execute(ActiveServiceDumper.getInstance());
        ExecutorServices.jmxDataSourceRecorderExecutor.execute(DataSourcePollingTask.getInstance());

        ExecutorServices.threadAutoKillExecutor.execute(aries.runtime.dump.LongRunningThreadKiller.getInstance());
        ExecutorServices.autoMethodProfilerExecutor.execute(ProfilingStarter.INSTANCE);
    	ExecutorServices.stackTraceTargetSelectorExecutor.execute(AutoStackTraceProcessor.INSTANCE);
        MethodSamplingScheduler.start();

        loadStartupClasses();
    }

    /**
     * The hook thread is only created, named Product.NAME plus "-ShutdownHook", marked daemon and
     * registered here. The JVM starts it at shutdown, where it calls
     * ExecutorServices.shutdownAll().
     */
    private void addShutdownHook3() {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                ExecutorServices.shutdownAll();
            }
        });

        thread.setName(Product.NAME + "-ShutdownHook");
        thread.setDaemon(true);
        Runtime.getRuntime().addShutdownHook(thread);
    }

    private void loadStartupClasses() {
        // With no "startup" entry the default empty array means nothing is loaded. Each listed
        // name goes through ClassUtility and the returned value is discarded.
        String[] values = ConfigCache.getValues("startup", new String[0]);
        for (String classname : values) {
            ClassUtility.forNameOrNullIfOccurException(classname);
        }
    }

    @Override
    public void trigger() {
        // Delegates to AgentConfigLoader.initOnce(), while apply() calls load(); start() itself
        // goes through apply().
        AgentConfigLoader.getInstance().initOnce();
    }

    @Override
    public void apply() {
        AgentConfigLoader.getInstance().load();
    }

    @Override
    public void stop() {
        Logger.info("I001", "Runtime module stop...");
        // Clears each holder that start() sets, plus ProfileDeploy, which start() never sets.
        // ProfileSQL takes null for all three of its parts.
        ProfileDeploy.set(null);
        ProfileMongoDBConnection.set(null);
        ProfileMongoDB.set(null);
        ProfileRmi.set(null);
        ProfileXMLParser.set(null);
        ProfileException.set(null);
        ProfileThread.set(null);
        ProfileFile.set(null);
        ProfileSocket.set(null);
        ProfileCustomMethod.set(null);
        ProfileSQL.set(null,null,null);
        ProfileOSB.set(null);
        ProfileMethod.set(null);
        ProfileMethodSampling.set(null);
        ServiceNaming.set(null);
        ProfileExternalCall.set(null);
        ProfileTopology.set(null);
        ProfileHttpURLConnection.set(null);
        ProfileHttpServletResponse.set(null);
        ProfileService.set(null);
        RuntimeRequestDispatcher.set(null);

        // Executors are shut down after the holders are cleared. The shutdown hook registered in
        // start() calls shutdownAll() again at JVM exit.
        ExecutorServices.shutdownAll();
    }

    @Override
    public void reset(String name) {
        // Only the text-hash key is matched ignoring case; the three repetitive-call keys must
        // match exactly. Any other name, or null, does nothing, so
        // "ENABLE_REPETITIVE_CALL_OBSERVATION" is ignored.
        if (RESET_TEXT_HASH_KEY.equalsIgnoreCase(name)) {
            AgentText.reset();
        } else if("repetitive_call_allowed_ip_address".equals(name)) {
        	RepetitiveCallFilter.getInstance().loadAllowedIps();
        } else if("repetitive_call_blocked_ip_address".equals(name)) {
        	RepetitiveCallFilter.getInstance().loadBlockedIps();
        } else if("enable_repetitive_call_observation".equals(name)) {
        	RepetitiveCallFilter.getInstance().resetCallRecordsIfDisabled();
        }
    }
}
