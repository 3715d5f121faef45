/*
 * Holds, in static fields, the live implementation of each of eight profile adapter interfaces
 * together with a fixed default for each, and lets configuration swap the live one by class name.
 * setAdapter receives a key naming an interface and content naming an implementing class. The
 * matching slot is reloaded by reflection only when its current class name differs from content.
 * It falls back to that slot's default when StringUtils.isNotNone rejects content or the class
 * cannot be instantiated. The getters return whatever a slot holds at the time of the call, so
 * callers see a swap on their next lookup.
 */
package aries.runtime.tracer.adapter;

import aries.base.log.Logger;
import aries.base.profile.IAdapterCustomMethod;
import aries.runtime.IAdapterExternalCall;
import aries.runtime.IAdapterGuid;
import aries.runtime.IAdapterHttpService;
import aries.runtime.IAdapterMethod;
import aries.runtime.IAdapterService;
import aries.runtime.IAdapterServiceName;
import aries.runtime.IAdapterUser;
import aries.util.StringUtils;

/**
 * 各プロファイルアダプターの現在の実装と既定の実装を保持する。
 */
public class ProfileAdapter {
	
	
	/**
	 * Live adapters returned by the getters; each starts as its own new instance of the default
	 * class, separate from the matching default field, and only setAdapter replaces it.
	 */
	private static IAdapterHttpService http = new DefaultHttpService();
	private static IAdapterService service = new DefaultService();
	private static IAdapterServiceName serviceName = new DefaultServiceName();
	private static IAdapterMethod method = new DefaultMethod();
	private static IAdapterExternalCall externalCall = new DefaultExternalCall();
	private static IAdapterGuid guid = new DefaultGuid();
	private static IAdapterUser user = new DefaultUser();
	private static IAdapterCustomMethod customMethod = new DefaultCustomMethod();
	/**
	 * Fallback instances handed back by loadOrDefault; nothing in this class reassigns them, so
	 * reverting a slot reuses one shared default object.
	 */
	private static IAdapterHttpService defaultHttp = new DefaultHttpService();
	private static IAdapterService defaultService = new DefaultService();
	private static IAdapterServiceName defaultServiceName = new DefaultServiceName();
	private static IAdapterMethod defaultMethod = new DefaultMethod();
	private static IAdapterExternalCall defaultExternalCall = new DefaultExternalCall();
	private static IAdapterGuid defaultGuid = new DefaultGuid();
	private static IAdapterUser defaultUser = new DefaultUser();
	private static IAdapterCustomMethod defaultCustomMethod = new DefaultCustomMethod();
	
	/**Adapter的呼び出しコンストラクタ。　public呼び出しはできない、*/
	private ProfileAdapter(){}
	
	/**Profileアダプター。
	 * adapterに変更があれば変更するsetter。
	 */
	public static void setAdapter(String key, String content){

		// Each branch compares key with one interface's fully qualified name, so only the slot for
		// that interface can change. Example: key aries.runtime.IAdapterUser with content
		// aries.runtime.tracer.adapter.UserAdapterForQADImpl replaces DefaultUser, and repeating
		// the call finds the names equal and reloads nothing. Content must name a class
		// implementing that interface, since the cast here is the only type check on the loaded
		// object.
		if(shouldReplace(IAdapterHttpService.class, key, ProfileAdapter.http.getClass(), content)){
			ProfileAdapter.http = (IAdapterHttpService)loadOrDefault(content, ProfileAdapter.defaultHttp);
		}else
		if(shouldReplace(IAdapterService.class, key, ProfileAdapter.service.getClass(), content)){
			ProfileAdapter.service = (IAdapterService)loadOrDefault(content, ProfileAdapter.defaultService);
		}else
		if(shouldReplace(IAdapterServiceName.class, key, ProfileAdapter.serviceName.getClass(), content)){
			ProfileAdapter.serviceName = (IAdapterServiceName)loadOrDefault(content, ProfileAdapter.defaultServiceName);
		}else
		if(shouldReplace(IAdapterMethod.class, key, ProfileAdapter.method.getClass(), content)){
			ProfileAdapter.method = (IAdapterMethod)loadOrDefault(content, ProfileAdapter.defaultMethod);
		}else
		if(shouldReplace(IAdapterExternalCall.class, key, ProfileAdapter.externalCall.getClass(), content)){
			ProfileAdapter.externalCall = (IAdapterExternalCall)loadOrDefault(content, ProfileAdapter.defaultExternalCall);
		}else
		if(shouldReplace(IAdapterGuid.class, key, ProfileAdapter.guid.getClass(), content)){
			ProfileAdapter.guid = (IAdapterGuid)loadOrDefault(content, ProfileAdapter.defaultGuid);
		}else
		if(shouldReplace(IAdapterUser.class, key, ProfileAdapter.user.getClass(),content)) {
			ProfileAdapter.user = (IAdapterUser)loadOrDefault(content, ProfileAdapter.defaultUser);
		}else
		if(shouldReplace(IAdapterCustomMethod.class, key, ProfileAdapter.customMethod.getClass(),content)){
			ProfileAdapter.customMethod = (IAdapterCustomMethod)loadOrDefault(content, ProfileAdapter.defaultCustomMethod);
		}
	}
	
	/**
	 * True only when key names this slot's interface and the current implementation is not already
	 * the class named by content; a null content always counts as different.
	 */
	private static boolean shouldReplace(Class key, String name, Class current, String content){
		return matchesName(key, name) && !hasName(current, content);
	}
	
	private static boolean matchesName(Class key, String name){
		return key != null && key.getName().equals(name);
	}
	
	private static boolean hasName(Class current, String content){
		return current.getName().equals(content);
	}
	
	/**
	 * Instantiates the named class through its no-argument constructor and logs the name on
	 * success; any exception during lookup or construction is logged at debug level and yields
	 * defaultValue instead.
	 */
	private static Object loadOrDefault(String content, Object defaultValue){
		Object value = null;
		try{
			if(StringUtils.isNotNone(content)){
				value = Class.forName(content).newInstance();
				Logger.info("I001", new StringBuilder().append("load to adapter class : ").append(content).toString());
			}else{
				value = defaultValue;
			}
		}catch(Exception e){
			value = defaultValue;
			Logger.debug("I001", e);
		}
		return value;
	}
	
	/** IAdapterHttpService をゲットします*/
	public static IAdapterHttpService getHttp(){
		return ProfileAdapter.http;
	}

	/** IAdapterService をゲットします*/
	public static IAdapterService getService(){
		return ProfileAdapter.service;
	}

	/** IAdapterServiceName をゲットします*/
	public static IAdapterServiceName getServiceName(){
		return ProfileAdapter.serviceName;
	}

	/** IAdapterMethod をゲットします*/
	public static IAdapterMethod getMethod(){
		return ProfileAdapter.method;
	}

	/** IAdapterExternalCall をゲットします*/
	public static IAdapterExternalCall getExternalCall(){
		return ProfileAdapter.externalCall;
	}

	/** IAdapterGuid をゲットします*/
	public static IAdapterGuid getGuid(){
		return ProfileAdapter.guid;
	}

	/** IAdapterUser をゲットします*/
	public static IAdapterUser getUser(){
		return ProfileAdapter.user;
	}

	/** IAdapterCustomMethod をゲットします*/
	public static IAdapterCustomMethod getCustomMethod(){
		return ProfileAdapter.customMethod;
	}

}
