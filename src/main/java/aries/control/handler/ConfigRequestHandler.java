/*
 * Dispatches configuration commands by their second-level key: applying a received option map,
 * staging pending values, registering service GUID and user extraction methods, and returning
 * config-file or applied settings. Each request body is decoded with TypeUtil.next from offset 0
 * into a TMAP or TLIST. applyConfig runs each option through needsRestart and then
 * applyRedefinition. It then calls ModuleManager.apply and one ConfigKeyAction per key, and
 * returns the collected restart keys. The setService*Methods paths fill the shared descriptor
 * lists in updateMethodRegistry, store them in ConfigCache from a commit callback, then prune keys
 * no longer listed and request class redefinition for them.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigRedefineDef;
import aries.config.AgentConfigRestartDef;
import aries.control.config.PendingOptions;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.ConfigDispatcher;
import aries.lang.BYTE;
import aries.lang.INTS;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.util.SimpleProperties;
import aries.util.StringKeyHashtable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * プロファイル設定変更を管理する。
 */
public class ConfigRequestHandler implements IRequestHandler {
  /**
   * Keys registered by earlier setService*Methods calls; pruneUnused compares them with the latest
   * descriptors to find methods that are no longer listed. Only key presence matters, since each
   * put stores null as the value.
   */
  private final StringKeyHashtable
    // 登録済みのメソッド記述（不要になったものの再定義判定用）
    guidParamKeys            = new StringKeyHashtable()
  , guidReturnKeys           = new StringKeyHashtable()
  , userParamKeys            = new StringKeyHashtable()
  , userReturnKeys           = new StringKeyHashtable()
  ;
  /**
   * Scratch lists reused across calls: pendingValues and keptValues by applyRedefinition, the
   * descriptor lists by updateMethodRegistry and its commit callbacks, removedKeys by pruneUnused.
   * Each user clears them before returning normally, so the next request starts with them empty.
   */
  private final List
    pendingValues = new ArrayList()
  , keptValues    = new ArrayList()
  , paramDescriptors  = new ArrayList()
  , returnDescriptors = new ArrayList()
  , removedKeys    = new ArrayList()
  ;
  public ConfigRequestHandler() {

  }

  @Override
  public short getKey() { return 0x078; }

  @Override
  public byte[] process( final CommandRequest rq) throws NotAvailableCommandException
  {
    // An unknown level2Key raises NotAvailableCommandException instead of producing a reply.
    switch( rq.level2Key) {
      case 0x066: return applyConfig( rq.body);
      case 0x06b: return setConfigValues( rq.body);
      case 0x046: return setServiceGuidMethods( rq.body);
      case 0x050: return setServiceUserMethods( rq.body);

      case 0x047: return handleServiceGuid( rq.body);
      case 0x051: return handleServiceUser( rq.body);

      case 0x069: return getConfigFileEntries();
      case 0x06a: return getAppliedConfig();
      default: throw new NotAvailableCommandException();
    }
  }

  /**
   * Names of options whose change needs a restart. The list lives across applyConfig calls, and
   * needsRestart removes a name once a later change no longer needs a restart.
   */
  private final TLIST restartKeys = new TLIST();


  /**
   * 受信データをそのまま保存し、メソッド定義を保留設定に登録する.
   */
  private byte[]
  handleServiceGuid( final byte[] body)
  {
    // The raw body is staged before parsing, so it is stored even when the method list yields no
    // extraction entries.
    PendingOptions.setBytes("service_guid_raw", body);
    applyServiceMethods( body, "service_guid_param", "service_guid_return");
    return new BYTE( true).toBytes();
  }

  private byte[]
  handleServiceUser( final byte[] body)
  {
    PendingOptions.setBytes("service_user_raw", body);
    applyServiceMethods( body, "service_user_param", "service_user_return");
    return new BYTE( true).toBytes();
  }

  /**
   * key1 receives the parameter descriptors and key2 the return descriptors; a list that stays
   * empty is not written to PendingOptions.
   */
  private void
  applyServiceMethods( final byte[] body, final String key1, final String key2)
  {
    final List paramList  = new ArrayList(), returnList = new ArrayList();
    collectMethods( body, paramList, returnList);
    applyExtractionParams( key1, paramList);
    applyExtractionParams( key2, returnList);
  }

  private void
  applyExtractionParams( final String key, final List list)
  {
    if( !list.isEmpty())
      PendingOptions.setValues( key, (String[])list.toArray( new String[list.size()]));
  }

  private void
  collectMethods( final byte[] body, final List paramList, final List returnList)
  {
    // The body holds a TLIST of TMAP method entries at offset 0.
    final TLIST methods = (TLIST)TypeUtil.next( body, 0);
    for( int i = 0; i < methods.size(); ++i)
      collectMethod( (TMAP)methods.get( i), paramList, returnList);
  }

  private void
  collectMethod( final TMAP info, final List paramList, final List returnList)
  {
    final byte language = info.byteValue("languageType");
    final String fullMethod = info.stringValue("fullMethodDescription");
    final String className  = getClassName( fullMethod);
    final String methodName = getMethodName( fullMethod);
    final boolean useReturn = info.boolValue("useReturnForExtraction");
    final INTS params = (INTS)info.get("parameterIndexForExtraction");
    // Only entries with languageType 1 produce descriptors; all others are skipped.
    if( language == 1) {
      // For fullMethodDescription "a.b.C.run" this builds "a.b.C run"; with parameter indexes
      // {0,2} the parameter descriptor becomes "a.b.C run 1,3".
      final String method = className + " " + methodName;
      if( params.length() > 0)
        paramList.add( method + formatIndexes( params));
      if( useReturn)
        returnList.add( method);
    }
  }

  /**
   * 設定ファイル記載・無視対象の値を省いて、保留設定に登録する.
   * ただし trace_collection と trace_throwable は常に対象とする.
   */
  private byte[]
  setConfigValues( final byte[] body)
  {
    final TMAP arvs = (TMAP)TypeUtil.next( body, 0);
    for( Enumeration keys = arvs.keys(); keys.hasMoreElements();) {
      final String name = (String)keys.nextElement();
      // Ignored keys and keys defined in the config file are skipped, except trace_collection and
      // trace_throwable, which are staged whenever their value is STRINGS.
      if( AgentConfigIgnoreDef.names.hasName( name) || ConfigCache.containsKeyFromConfigFile( name))
        if(!("trace_collection".equals( name) || "trace_throwable".equals( name)))
          continue;
      TYPE entry = arvs.get( name);
      // Values of any other type are dropped without error.
      if( entry instanceof STRINGS)
        PendingOptions.setStrings( name, (STRINGS)entry);
    }
    // The reply byte carries the result of applying all staged values at once.
    return new BYTE( PendingOptions.applyPending()).toBytes();
  }

  /**
   * 保存対象に無くなったキーを除去し、再定義を要求する.
   */
  private void
  pruneUnused( final StringKeyHashtable table, final List saved, final int request)
  {
    // Every key absent from saved is removed from the table and collected. The collected names go
    // to redefinition in one call with the given request code, and that call is made even when
    // nothing was removed.
    for( Enumeration keys = table.keys(); keys.hasMoreElements();) {
      final String key = (String)keys.nextElement();
      if( !saved.contains( key)) {
        removedKeys.add( key);
        table.remove( key);
      }
    }
    ClassRedefineUtil.redefineNamedClasses(
      (String[])removedKeys.toArray( new String[ removedKeys.size()]), request);
    removedKeys.clear();
  }

  /**
   * 新しい設定を適用し（設定ファイル項目を除く）、リスタートが必要なキーの一覧を返す.
   */
  private byte[]
  applyConfig( final byte[] body)
  {
    // Ignored keys and keys owned by the config file are left unchanged; only the remaining values
    // reach applyOption.
    final TMAP entries = (TMAP)TypeUtil.next( body, 0);
    for( Enumeration keys = entries.keys(); keys.hasMoreElements();) {
      final String name = (String)keys.nextElement();
      if( AgentConfigIgnoreDef.names.hasName( name))
        continue;
      else if( ConfigCache.containsKeyFromConfigFile( name))
        continue;
      TYPE val = entries.get( name);
      applyOption( val, name);
    }
    // Marking the cache modified and applying modules happen once, after every option is written,
    // so modules see the complete new set.
    ConfigCache.setModified( true);
    ModuleManager.apply();
    // This walks every received key, including the ones skipped above.
    reloadModules( entries);
    return restartKeys.toBytes();
  }

  private void
  applyOption( TYPE val, final String name)
  {
    // Non-STRINGS values are ignored by both the restart check and the redefinition.
    if( val instanceof STRINGS) {
      final STRINGS values = (STRINGS)val;
      // The restart check must run first, because applyRedefinition replaces the cached values
      // that needsRestart compares against.
      if( needsRestart( name, values))
        restartKeys.add( new STRING( name));
      applyRedefinition( name, values);
    }
  }

  /**
   * 各キーに対応する処理を実行する.
   */
  private void
  reloadModules( final TMAP entries)
  {
    for( Enumeration keys = entries.keys(); keys.hasMoreElements();) {
      // Each received key has its ConfigKeyAction run once, after ModuleManager.apply has taken
      // the new values.
      ConfigKeyAction.forKey( (String)keys.nextElement()).apply();
    }
  }

  private byte[]
  getConfigFileEntries()
  {
    final TMAP result = new TMAP();
    final SimpleProperties config = ConfigCache.getConfigFile();
    for( Enumeration names = config.propertyNames(); names.hasMoreElements();) {
      final String name = (String)names.nextElement();
      // Only properties that are known agent options and not on the ignore list are returned, each
      // as its list of values.
      if(!AgentConfigDef.names.hasName( name) || AgentConfigIgnoreDef.names.hasName( name))
        continue;
      result.put( name, new STRINGS( config.getPropertyList( name)));
    }
    return result.toBytes();
  }

  private byte[]
  getAppliedConfig()
  {
    final Map config = ConfigCache.getCurrentAppliedConfig();
    // Each applied value is cast to TYPE, so a value of any other type would raise
    // ClassCastException here.
    final String[] args = (String[])config.keySet().toArray( new String[ 0]);
    final TMAP arvs = new TMAP();
    String key;
    for( int i = 0; i < args.length; ++i)
      arvs.put( args[i], (TYPE)config.get( key = args[i]));
    return arvs.toBytes();
  }

  /**
   * 設定変更にリスタートが必要か判定する.
   */
  private boolean
  needsRestart( final String name, final STRINGS values)
  {
    // A restart is reported only for non-empty incoming values on restart-defined keys that are
    // already cached. Cached [a,b] with incoming [a,c] has the same length but lacks b, so the
    // result is true. Cached [a,b] with incoming [b,a] returns false, since order is ignored. A
    // cached empty list with any incoming value returns true.
    if( values.length() > 0 && AgentConfigRestartDef.names.hasName( name))  {
      if( ConfigCache.containsKey( name) && ConfigCache.getValues( name).length > 0) {
        if( values.length() != ConfigCache.getValues( name).length)
          return true;
        else {
          for( String value : ConfigCache.getValues( name))
            if( value != null && !values.containValue( value))
              return true; // values が変更された時に restartが発生する
        }
      }
      if( ConfigCache.containsKey( name) && ConfigCache.getValues( name).length == 0)
        return true; // 既存の値が無い時に restartが発生する
    }
    // リスタート不要になったキーは一覧から除く
    if(restartKeys.contains( new STRING( name)))
      restartKeys.remove( restartKeys.indexOf( new STRING( name)));
    return false;
  }

  /**
   * Synchronized on the handler so concurrent calls do not mix entries in the shared pendingValues
   * and keptValues lists.
   */
  private synchronized void
  applyRedefinition( final String name, final STRINGS values)
  {
    try {
      final Integer method = (Integer)AgentConfigRedefineDef.names.get( name);
      if( method == null || method.intValue() <= 0) { // 再定義対象キーじゃない.
        applyTable( name, values);
        return;
      }
      // 既存設定値がある場合は、必要な設定以外を除去しておく.
      if( ConfigCache.containsKey( name) && ConfigCache.getValues( name).length > 0)  {
        // Splits the cached values: those missing from the new set go through clearOptionList, and
        // those still present are kept. For example, cached [a,b] with new [b,c] clears a and
        // keeps b.
        for( String value : ConfigCache.getValues( name)) {
          if( value == null)
            ;
          else if(!values.containValue( value))
            pendingValues.add( value); // 書き換え値
          else
            this.keptValues.add( value);
        }
        ConfigCache.remove( name);
        ConfigDispatcher.clearOptionList(
          this.pendingValues, method.intValue(), name);
        this.pendingValues.clear();
      }
      // いずれにしろサーバからの設定反映.
      for( String value : values.value)
        if(!this.keptValues.contains( value))
          this.pendingValues.add( value);
      // Only values not kept, c in the example, reach setOptionList, so unchanged entries are not
      // added again. With nothing cached, every new value is passed.
      applyTable( name, values);
      ConfigDispatcher.setOptionList( this.pendingValues, method, name);
      this.pendingValues.clear();
      this.keptValues.clear();
    }
    catch( Exception t) {
      // Failures are logged rather than thrown, so applyConfig goes on with the next key.
      Logger.info( "I001", t);
    }
  }

  private void
  applyTable( final String name, final STRINGS values)
  {
    String[] oldValues = null;
    // Config-file keys are never overwritten; during initialization a non-empty file value is only
    // logged. Otherwise the new values are cached. If a previous dot-config value existed during
    // initialization, the change is logged and written back to the dot-config file.
    if( ConfigCache.containsKeyFromConfigFile( name)) {
      final String[] arvs = ConfigCache.getValues( name);
      if( arvs.length > 0 && ConfigCache.isInitialize()) {
        Logger.info("I023", "Agent own advanced option is found : " + name + " = " + Arrays.toString( arvs));
      }
    }
    else {
      if( ConfigCache.containsKeyFromDotConfig( name))
        oldValues = ConfigCache.getValues( name);
      ConfigCache.put( name, values);
      if( oldValues != null && oldValues.length > 0
          && ConfigCache.isInitialize()
      ) {
        logValueChange( name, oldValues, ConfigCache.getValues( name));
        ConfigCache.getDotConfigFile().put( name, ConfigCache.getValues( name));
      }
    }
  }

  private void
  logValueChange( final String name, final String[] oldValues, final String[] newValues)
  {
    final String oldStringValue = Arrays.toString( oldValues);
    final String newStringValue = Arrays.toString( newValues);
    // Logs only when the printed forms differ: [a,b] to [a,b] is silent, while [a,b] to [b,a] is
    // logged because order counts.
    if( oldValues.length == newValues.length
        && oldStringValue.equals( newStringValue))
      ;
    else {
      Logger.info("I022"
      , "changed advanced option value : " + name +
        ", before = " + oldStringValue +
        ", after = " + newStringValue);
    }
  }

  /**
   * Lets both service kinds share one parsing loop while each records keys in its own tables and
   * commits to its own ConfigCache entries.
   */
  private interface ExtractionCallback {
    void addParameter(String method, INTS indexes);
    void addReturn(String method);
    void commit();
  }

  /**
   * Each languageType 1 entry is added to the shared descriptor lists and also reported to the
   * callback, then commit runs and the modules are reapplied.
   */
  private void
  updateMethodRegistry( final byte[] body, final ExtractionCallback callback)
  {
    final TLIST methods = (TLIST)TypeUtil.next( body, 0);
    for( int i = 0; i < methods.size(); ++i) {
      final TMAP info = (TMAP)methods.get( i);
      final byte language = info.byteValue("languageType");
      final String fullMethod = info.stringValue("fullMethodDescription");
      final String className  = getClassName( fullMethod);
      final String methodName = getMethodName( fullMethod);
      final boolean useReturn = info.boolValue("useReturnForExtraction");
      final INTS params = (INTS)info.get("parameterIndexForExtraction");
      if( language == 1) {
        final String method = className + " " + methodName;
        if( params.length() > 0) {
          this.paramDescriptors.add( method + formatIndexes( params));
          callback.addParameter( method, params);
        }
        if( useReturn) {
          this.returnDescriptors.add( method);
          callback.addReturn( method);
        }
      }
    }
    // commit must come before the clears, because both callbacks read paramDescriptors and
    // returnDescriptors.
    callback.commit();
    this.paramDescriptors.clear();
    this.returnDescriptors.clear();
    ConfigCache.setModified( true);
    ModuleManager.apply();
  }

  private byte[]
  setServiceGuidMethods( final byte[] body)
  {
    updateMethodRegistry( body, new ExtractionCallback() {
      public void addParameter( final String method, final INTS indexes) {
        // The key is built exactly like the descriptor entry, so saved.contains in pruneUnused
        // matches it.
        guidParamKeys.put( method + formatIndexes( indexes), null);
      }
      public void addReturn( final String method) {
        guidReturnKeys.put( method, null);
      }
      // Order: store the descriptors, initialise both options, prune stale keys so their classes
      // are redefined, then apply both options.
      public void commit() {
        ConfigCache.put("service_guid_param"
        , (String[])paramDescriptors.toArray(
            new String[paramDescriptors.size()]));
        ConfigCache.put("service_guid_return"
        , (String[])returnDescriptors.toArray(
            new String[returnDescriptors.size()]));
        ConfigDispatcher.initServiceGuid( 18);
        ConfigDispatcher.initServiceGuid( 17);
        pruneUnused( guidParamKeys, paramDescriptors,
          18);
        pruneUnused( guidReturnKeys, returnDescriptors,
          17);
        ConfigDispatcher.applyGuidOption( 18, true);
        ConfigDispatcher.applyGuidOption( 17, true);
      }
    });
    return new BYTE( true).toBytes();
  }

  private byte[]
  setServiceUserMethods( final byte[] body)
  {
    updateMethodRegistry( body, new ExtractionCallback() {
      public void addParameter( final String method, final INTS indexes) {
        userParamKeys.put( method + formatIndexes( indexes), null);
      }
      public void addReturn( final String method) {
        userReturnKeys.put( method, null);
      }
      // Same order as the GUID commit, applied to the user tables and option codes.
      public void commit() {
        ConfigCache.put("service_user_param"
        , (String[])paramDescriptors.toArray(
            new String[paramDescriptors.size()]));
        ConfigCache.put("service_user_return"
        , (String[])returnDescriptors.toArray(
            new String[returnDescriptors.size()]));
        ConfigDispatcher.initServiceUser(
          21);
        ConfigDispatcher.initServiceUser(
          22);
        pruneUnused( userParamKeys, paramDescriptors,
          21);
        pruneUnused( userReturnKeys, returnDescriptors,
          22);
        ConfigDispatcher.applyUserOption( 21, true);
        ConfigDispatcher.applyUserOption( 22, true);
      }
    });
    return new BYTE( true).toBytes();
  }

  private String
  getMethodName( final String fullMethodName)
  {
    // Splits at the last dot: "a.b.C.run" gives method "run" and class "a.b.C". With no dot, the
    // whole string is the method name and the class name is empty.
    final int p = fullMethodName.lastIndexOf( '.');
    if( p != -1)
      return fullMethodName.substring( p + 1);
    else
      return fullMethodName;
  }

  private String
  getClassName( final String fullMethodName)
  {
    final int p = fullMethodName.lastIndexOf( '.');
    if( p != -1)
      return fullMethodName.substring( 0, p);
    else
      return "";
  }

  private String
  formatIndexes( final INTS indexes)
  {
    // Indexes are printed one-based after a leading space, so {0,2} gives " 1,3". Callers only
    // pass non-empty index lists.
    final StringBuilder sb = new StringBuilder( " ");
    for( int i = 0; i < indexes.length(); ++i) {
      if( i > 0)
        sb.append( ",");
      sb.append( Integer.toString( indexes.get( i) + 1));
    }
    return sb.toString();
  }
}
