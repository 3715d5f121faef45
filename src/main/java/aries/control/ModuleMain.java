/*
 * Runs the control module's lifecycle for the IModuleMain contract. setIniFiles and start feed
 * ConfigController, then start seeds the id generator, registers point cuts and installs the
 * transformer when running as a boot class agent, hands four long-running tasks to
 * ControlExecutors, installs the profile deployer, loads the classes listed under the startup key
 * and registers a JVM shutdown hook. trigger, apply and the two redefine methods pass straight
 * through to ConfigController or ConfigDispatcher. stop clears static references and shuts the
 * control executors down.
 */
package aries.control;

import aries.Product;
import aries.base.AgentDataSenderKeeper;
import aries.base.IModuleMain;
import aries.base.ModuleManager;
import aries.base.WrapperFactory;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileDeploy;
import aries.base.util.BaseModuleExecutors;
import aries.base.util.ClassUtility;
import aries.control.rule.ConfigDispatcher;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.PointCutRegistry;
import aries.control.bci.pointcut.AccessPointCut;
import aries.control.bci.pointcut.ConnectionPointCut;
import aries.control.bci.pointcut.ContextPointCut;
import aries.control.bci.pointcut.CustomMethodPointCut;
import aries.control.bci.pointcut.DBKindPointCut;
import aries.control.bci.pointcut.DeployWarPointCut;
import aries.control.bci.pointcut.ExternalCallNamingParameterPointCut;
import aries.control.bci.pointcut.ExternalCallNamingReturnPointCut;
import aries.control.bci.pointcut.ExternalCallPointCut;
import aries.control.bci.pointcut.HttpServletResponsePointCut;
import aries.control.bci.pointcut.HttpURLConnectionPointCut;
import aries.control.bci.pointcut.JDBCConnectionPointCut;
import aries.control.bci.pointcut.JDBCPointCutDispatcher;
import aries.control.bci.pointcut.MethodParameterPointCut;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.bci.pointcut.MethodReturnPointCut;
import aries.control.bci.pointcut.MethodStackPointCut;
import aries.control.bci.pointcut.MongoDBConnectionPointCut;
import aries.control.bci.pointcut.MongoDBPointCut;
import aries.control.bci.pointcut.RmiAddAbstractSetGuidMethodPointCut;
import aries.control.bci.pointcut.RmiReceiveGuidPointCut;
import aries.control.bci.pointcut.RmiSendGuidPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingParameterPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingPointCut;
import aries.control.bci.pointcut.ServiceAppendNamingReturnPointCut;
import aries.control.bci.pointcut.ServiceGuidParameterPointCut;
import aries.control.bci.pointcut.ServiceGuidReturnPointCut;
import aries.control.bci.pointcut.ServiceGuidUrlConnectionPointCut;
import aries.control.bci.pointcut.ServiceNamingParameterPointCut;
import aries.control.bci.pointcut.ServiceNamingReturnPointCut;
import aries.control.bci.pointcut.ServicePointCut;
import aries.control.bci.pointcut.ServiceUserParameterPointCut;
import aries.control.bci.pointcut.ServiceUserReturnPointCut;
import aries.control.bci.pointcut.TransactionClientIpParameterPointCut;
import aries.control.bci.pointcut.TransactionClientIpReturnPointCut;
import aries.control.bci.pointcut.VendorWrapSuperPointCut;
import aries.control.bci.pointcut.XmlDomParserPointCut;
import aries.control.bci.pointcut.XmlSaxParserPointCut;
import aries.control.config2.DataServerConnector;
import aries.control.modification.DirectoryCheckIntervalWatcher;
import aries.control.modification.DirectoryModificationProcessor;
import aries.control.sender.AgentDataSender;
import aries.control.deploy.ProfileDeployer;
import aries.util.IdGen;
import aries.util.RUNCTR;
import aries.util.SystemProperty;

import java.security.AccessControlException;
import java.util.List;

/**
 * This class is the control module main
 *
 */
public class ModuleMain implements IModuleMain {

	/**
	 * Control module configuration files
	 */
	public void setIniFiles(String[] aFiles) {
		// Stores the paths in the ConfigController singleton, the same instance that start,
		// trigger and apply later use.
		ConfigController.getInstance().setConfigFilePaths(aFiles);
	}

	public void redefine(int profileId, String jobKey) {
		// Forwards the profile id and job key to ConfigDispatcher.dispatch, with the third
		// argument always true.
		ConfigDispatcher.dispatch(profileId, jobKey, true);
	}

	public void redefine(List list, int kind) {
		// Passes the raw list and its kind code to ConfigDispatcher.updateEntries unchanged.
		ConfigDispatcher.updateEntries(list, kind);
	}

	/**
	 * Start control module
	 */
	public void start() {
		// Config is reloaded first because the very next line reads agent_id from ConfigCache, and
		// loadStartupClasses later reads the startup key from it.
		ConfigController.getInstance().reloadConfig(false);

		// The seed XORs wall-clock time, the hash code of a fresh object and the agent id, so
		// agents started in the same millisecond still get different seeds when their agent ids
		// differ.
		long seed = System.currentTimeMillis() ^ new Object().hashCode() ^ ConfigCache.getInt("agent_id");
		IdGen.initSeed(seed);
		// The first id is drawn from the generator right after seeding and printed with the init
		// message.
		Logger.info("I001", "Control Module initialized(" + IdGen.nextLong() + ")", true);

		PreloadAgentClass.load();

		// Setup utility
		AgentDataSenderKeeper.set(AgentDataSender.getInstance());

		// Point cuts are registered, and the transformer handed to ModuleManager, only for a boot
		// class agent; otherwise start skips both.
		if (SystemProperty.isBootClassAgent) {
			registerPointCuts();
		}

		// MaintenanceTask and the two directory tasks are shared singletons, while a new
		// DataServerConnector is built on each call to start, each on its own executor.
		ControlExecutors.controlModuleExecutor.execute(
				MaintenanceTask.getInstance());
		ControlExecutors.dataServerConnectingExecutor.execute(
				new DataServerConnector());
		ControlExecutors.directoryStartStopExecutor.execute(
				DirectoryCheckIntervalWatcher.instance);
		ControlExecutors.directoryModificationExecutor.execute(
				DirectoryModificationProcessor.instance);

		// Installs a fresh ProfileDeployer as the global ProfileDeploy target.
		initProfile();

		// Runs after registerPointCuts, so for a boot class agent the transformer is already set
		// in ModuleManager when these classes load.
		loadStartupClasses();

		// Registered last, once the executors it shuts down already have work.
		addShutdownHook2();

		Logger.info("I001", "Control Module loading complete.", true);
	}

	private void initProfile() {
		ProfileDeploy.set(new ProfileDeployer());
	}

	/**
	 * The hook shuts down the base module executors with shutdownNowAll before the control
	 * executors. It is a daemon thread named after the product.
	 */
	private void addShutdownHook2() {
		Thread hook = new Thread(new Runnable() {

			public void run() {
				BaseModuleExecutors.shutdownNowAll();
				ControlExecutors.shutdownAll();
			}
		});
		hook.setName(Product.NAME + "-ShutdownHook");
		hook.setDaemon(true);
		addShutdownHookWithRetry(hook);
	}

	/**
	 * If the security manager refuses registration, a daemon retry thread tries again once per
	 * second and stops after the first success. It keeps retrying as long as the refusal lasts,
	 * and each refusal is traced with code D013.
	 */
	private void addShutdownHookWithRetry(final Thread hook) {
		try {
			Runtime.getRuntime().addShutdownHook(hook);
		} catch (AccessControlException ace) {
			Logger.trace("D013", ace.getMessage());
			Thread retry = new Thread(new Runnable() {

				public void run() {
					while (true) {
						RUNCTR.sleep(1000);
						try {
							Runtime.getRuntime().addShutdownHook(hook);
							return;
						} catch (AccessControlException e) {
							Logger.trace("D013", e.getMessage());
						}
					}
				}
			});
			retry.setName(Product.NAME + "-ShutdownHookRetry");
			retry.setDaemon(true);
			retry.start();
		}
	}

	/**
	 * Fills PointCutTransformer's registry with every point cut, each keyed by a numeric id and
	 * wrapped by ClassRedefineUtil.toPointCut. The transformer is handed to ModuleManager only
	 * after all of them are in.
	 */
	private void registerPointCuts() {
		PointCutRegistry pointCuts = PointCutTransformer.getInstance().getPointCuts();
		pointCuts.putPointCut(89, //
				ClassRedefineUtil.toPointCut(new DeployWarPointCut()));
		pointCuts.putPointCut(66, //
				ClassRedefineUtil.toPointCut(new MongoDBConnectionPointCut()));
		pointCuts.putPointCut(63, //
				ClassRedefineUtil.toPointCut(new MongoDBPointCut()));
		// Id 96 must stay registered: PointCutTransformer.matchesFilter looks it up to decide
		// whether an interface is instrumented at all.
		pointCuts.putPointCut(96, //
				ClassRedefineUtil.toPointCut(new RmiAddAbstractSetGuidMethodPointCut()));
		pointCuts.putPointCut(98, //
				ClassRedefineUtil.toPointCut(new RmiReceiveGuidPointCut()));
		pointCuts.putPointCut(97, //
				ClassRedefineUtil.toPointCut(new RmiSendGuidPointCut()));
		pointCuts.putPointCut(95, //
				ClassRedefineUtil.toPointCut(new XmlSaxParserPointCut()));
		pointCuts.putPointCut(94, //
				ClassRedefineUtil.toPointCut(new XmlDomParserPointCut()));
		pointCuts.putPointCut(93, //
				ClassRedefineUtil.toPointCut(new HttpURLConnectionPointCut()));
		pointCuts.putPointCut(60, //
				ClassRedefineUtil.toPointCut(new CustomMethodPointCut()));
		pointCuts.putPointCut(81, //
				ClassRedefineUtil.toPointCut(new AccessPointCut()));
		pointCuts.putPointCut(55, //
				ClassRedefineUtil.toPointCut(new MethodStackPointCut()));
		pointCuts.putPointCut(83, //
				ClassRedefineUtil.toPointCut(new JDBCPointCutDispatcher()));
		pointCuts.putPointCut(87, //
				ClassRedefineUtil.toPointCut(new ConnectionPointCut()));
		pointCuts.putPointCut(82, //
				ClassRedefineUtil.toPointCut(new JDBCConnectionPointCut()));
		pointCuts.putPointCut(92, //
				ClassRedefineUtil.toPointCut(new VendorWrapSuperPointCut()));
		pointCuts.putPointCut(88, //
				ClassRedefineUtil.toPointCut(new ContextPointCut()));
		pointCuts.putPointCut(91, //
				ClassRedefineUtil.toPointCut(new DBKindPointCut()));

		pointCuts.putPointCut(14, //
				ClassRedefineUtil.toPointCut(new MethodParameterPointCut()));
		pointCuts.putPointCut(15, //
				ClassRedefineUtil.toPointCut(new MethodReturnPointCut()));
		pointCuts.putPointCut(11, //
				ClassRedefineUtil.toPointCut(new MethodPointCut()));

		pointCuts.putPointCut(58, //
				ClassRedefineUtil.toPointCut(new ServiceAppendNamingParameterPointCut()));
		pointCuts.putPointCut(59, //
				ClassRedefineUtil.toPointCut(new ServiceAppendNamingReturnPointCut()));
		pointCuts.putPointCut(56, //
				ClassRedefineUtil.toPointCut(new ServiceAppendNamingPointCut()));

		pointCuts.putPointCut(53, //
				ClassRedefineUtil.toPointCut(new ExternalCallNamingParameterPointCut()));
		pointCuts.putPointCut(54, //
				ClassRedefineUtil.toPointCut(new ExternalCallNamingReturnPointCut()));
		pointCuts.putPointCut(51, //
				ClassRedefineUtil.toPointCut(new ExternalCallPointCut()));

		pointCuts.putPointCut(29, //
				ClassRedefineUtil.toPointCut(new ServiceNamingParameterPointCut()));
		pointCuts.putPointCut(30, //
				ClassRedefineUtil.toPointCut(new ServiceNamingReturnPointCut()));

		pointCuts.putPointCut(24, //
				ClassRedefineUtil.toPointCut(new HttpServletResponsePointCut()));

		pointCuts.putPointCut(31, //
				ClassRedefineUtil.toPointCut(new TransactionClientIpParameterPointCut()));
		pointCuts.putPointCut(32, //
				ClassRedefineUtil.toPointCut(new TransactionClientIpReturnPointCut()));

		pointCuts.putPointCut(19, //
				ClassRedefineUtil.toPointCut(new ServiceGuidUrlConnectionPointCut()));
		pointCuts.putPointCut(18, //
				ClassRedefineUtil.toPointCut(new ServiceGuidParameterPointCut()));
		pointCuts.putPointCut(17, //
				ClassRedefineUtil.toPointCut(new ServiceGuidReturnPointCut()));

		pointCuts.putPointCut(21, //
				ClassRedefineUtil.toPointCut(new ServiceUserParameterPointCut()));
		pointCuts.putPointCut(22, //
				ClassRedefineUtil.toPointCut(new ServiceUserReturnPointCut()));

		pointCuts.putPointCut(23, //
				ClassRedefineUtil.toPointCut(new ServicePointCut()));

		// Done last, so ModuleManager gets the transformer only once the registry is complete.
		ModuleManager.setRealTransformer(PointCutTransformer.getInstance());
	}

	/**
	 * Load classes in startup config key.
	 */
	private void loadStartupClasses() {
		// Falls back to the empty array passed as default, in which case the loop does nothing.
		final String[] preLoadClasses = ConfigCache.getValues("startup",
				new String[0]);
		for (String className : preLoadClasses) {
			// The return value is discarded; the call is made only so that the class gets loaded.
			ClassUtility.forNameOrNullIfOccurException(className);
		}
	}

	/**
	 * Control Module triggering method.
	 */
	public void trigger() {
		// Delegates the periodic trigger to ConfigController.refreshConfig.
		ConfigController.getInstance().refreshConfig();
	}

	/**
	 * Control Module apply method.
	 */
	public void apply() {
		// Delegates to ConfigController.initAfterConfig.
		ConfigController.getInstance().initAfterConfig();
	}

	/**
	 * Release static variables on Control Module
	 */
	public void stop() {
		// Clears the transformer, wrapper factory and logger statics before the executors are shut
		// down.
		ModuleManager.setRealTransformer(null);
		WrapperFactory.set(null);
		Logger.set(null);

		ControlExecutors.shutdownAll();
	}

	public void reset(String resetKey) {
		// Nothing to reset for this module.
	}

}
