/*
 * Handles method-stack commands: updating the configured stack class lists, reading, creating and
 * removing stacks in the MethodStackCache singleton, and switching collection on or off. Bodies
 * are decoded from offset 0 into a TMAP, and stack ids come from its "keys" entry as a single
 * NUMBER or a NUMBERA. When a class list shrinks, the dropped names are sent for redefinition. The
 * remaining profile_method_stack_class list is then redefined again.
 */
package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.MethodStackCache;
import aries.base.vm.TraceInfoMethodStack;
import aries.control.ConfigController;
import aries.control.bci.pointcut.BootClassPointCut;
import aries.control.rule.ClassRedefineUtil;
import aries.lang.NUMBER;
import aries.lang.NUMBERA;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.util.LongEnumeration;
import aries.util.LongSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * サーバからのメソッド呼び出し設定に関する要求を管理する.
 */
public class MethodStackRequestHandler implements IRequestHandler {
  /**
   * Scratch lists for splitting cached class names into dropped and kept; each update clears them
   * after a normal run.
   */
  private final List
    pendingStackClasses             = new ArrayList()
  , keptStackClasses                = new ArrayList()
  ;

  public MethodStackRequestHandler() {

  }

  @Override
  public short getKey() { return 0x082; }

  @Override
  public byte[] process( final CommandRequest rq) throws NotAvailableCommandException {
    // Unmatched keys fall through to the exception after the switch.
    switch( rq.level2Key) {
      case 0x00a: return setTraceOptions( rq.body);

      case 0x00b: return getStacks( rq.body);
      case 0x00c: return createStack( rq.body);
      case 0x00d: return removeStackEntries( rq.body);
      case 0x00e: return removeStack2( rq.body);
      case 0x00f: return removeAllStacks( rq.body);

      case 0x01e: return setCollection( true);
      case 0x028: return setCollection( false);
    }
    throw new NotAvailableCommandException();
  }

  ///////////////////////////////////////////////////////////////////
  // 0xa

  private byte[]
  setTraceOptions( final byte[] body)
  {
    // Every STRINGS option is applied, other value types are skipped, and modules are reapplied
    // once after all options.
    final TMAP arvs = (TMAP)TypeUtil.next( body, 0);
    for( Enumeration keys = arvs.keys(); keys.hasMoreElements();) {
      final String name = (String)keys.nextElement();
      TYPE entry = arvs.get( name);
      if( entry instanceof STRINGS)
        updateStackClasses( name, (STRINGS)entry);
    }
    ConfigCache.setModified( true);
    ModuleManager.apply();
    return aries.net.packet.ResponsePacket.OK;
  }

  private void
  updateStackClasses( final String name, final STRINGS values)
  {
    try {
      // If the key already has cached values, names dropped from the new set are redefined with
      // request code 55. For cached [A,B] and new [B,C], A is redefined, B is kept, C is appended,
      // and [B,C] is stored.
      if( ConfigCache.containsKey( name) && ConfigCache.getValues( name).length > 0) {
        for( String value : ConfigCache.getValues( name)) {
          if( value == null)
            ;
          else if(!values.containValue( value))
            pendingStackClasses.add( value); // 書き換え値
          else
            this.keptStackClasses.add( value);
        }
        ConfigCache.remove( name);
        ClassRedefineUtil.redefineNamedClasses( (String[])pendingStackClasses.toArray( new String[pendingStackClasses.size()])
          , 55);
      }
      // いずれにしろサーバからの設定反映.
      for( String value : values.value) {
        // This also removes duplicates within the incoming list, since a name already kept is not
        // added again.
        if(!keptStackClasses.contains( value))
          keptStackClasses.add( value);
        // Each configured name also gets a MethodStackCache entry if it has none yet.
        if(!MethodStackCache.getInstance().contain( value)) {
          MethodStackCache.getInstance().put( value);
        }
      }
      ConfigCache.put( name, new STRINGS( (String[])keptStackClasses.toArray( new String[keptStackClasses.size()])));
      applyStackClasses();
      pendingStackClasses.clear();
      keptStackClasses.clear();
    }
    catch( Exception t) {
      Logger.info( "I001", t);
    }
  }

  private void
  applyStackClasses()
  {
    // This always reads profile_method_stack_class, whichever option name was just updated.
    ClassRedefineUtil.redefineNames( ConfigCache.getValues("profile_method_stack_class")
    , 55);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 0xb

  private byte[]
  getStacks( final byte[] body)
  {
    // The request body is not used; the whole cache is serialized.
    return MethodStackCache.getInstance().toBytes();
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 0xc

  private byte[]
  createStack( final byte[] body)
  {
    final TMAP arvs = (TMAP)TypeUtil.next( body, 0);
    final TYPE input = arvs.get("keys");
    try {
      // toLongSet throws for a missing or non-numeric "keys" entry, and the catch turns that, like
      // any runtime failure in the cache, into FAIL.
      MethodStackCache.getInstance().newStack( toLongSet( input));
      return aries.net.packet.ResponsePacket.OK;
    }
    catch( RuntimeException e) {
      Logger.debug( "I001", e.getMessage());
      return aries.net.packet.ResponsePacket.FAIL;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 0xd

  private byte[]
  removeStackEntries( final byte[] body)
  {
    final TMAP arvs = (TMAP)TypeUtil.next( body, 0);
    final TYPE input = arvs.get("keys");
    try {
      final LongSet keys = toLongSet( input);
      // Classes are removed from the config before the cache entries, because removeClasses looks
      // up each stack by id to read its class name.
      removeClasses( keys);
      MethodStackCache.getInstance().remove( keys);
      return aries.net.packet.ResponsePacket.OK;
    }
    catch( RuntimeException e) {
      Logger.debug( "I001", e.getMessage());
      return aries.net.packet.ResponsePacket.FAIL;
    }
  }

  private void
  removeClasses( final LongSet keys)
  {
    try {
      // For each id with a stack, the stack's name is split out of profile_method_stack_class.
      // Matches are redefined and dropped, and the rest are written back and redefined. List [A,B]
      // with a stack named A leaves [B]. Unknown ids and an empty list change nothing.
      for( LongEnumeration e = keys.elements(); e.hasMoreLong();) {
        TraceInfoMethodStack stack =
          MethodStackCache.getInstance().get( e.nextLong());
        if( stack == null)
          continue;
        final String[] values =
          ConfigCache.getValues("profile_method_stack_class");
        final String name = stack.getName();
        if( values.length > 0) {
          for( String value : values) {
            if( value != null && value.equals( name))
              pendingStackClasses.add( value); // 除去予定
            else
              this.keptStackClasses.add( value);
          }
          ConfigCache.remove("profile_method_stack_class");
          ClassRedefineUtil.redefineNamedClasses( (String[])pendingStackClasses.toArray( new String[pendingStackClasses.size()])
            , 55);
          ConfigCache.put("profile_method_stack_class", new STRINGS( (String[])keptStackClasses.toArray( new String[keptStackClasses.size()])));
          applyStackClasses();
          pendingStackClasses.clear();
          keptStackClasses.clear();
        }
      }
    }
    catch( Exception t) {
      Logger.info( "I001", t);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 0xe

  private byte[]
  removeStack2( final byte[] body)
  {
    final TMAP arvs = (TMAP)TypeUtil.next( body, 0);
    final TYPE input = arvs.get("keys");
    try {
      MethodStackCache.getInstance().removeStack( toLongSet( input));
      return aries.net.packet.ResponsePacket.OK;
    }
    catch( RuntimeException e) {
      Logger.debug( "I001", e.getMessage());
      return aries.net.packet.ResponsePacket.FAIL;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 0xf

  private byte[]
  removeAllStacks( final byte[] body)
  {
    // The request body is not used.
    MethodStackCache.getInstance().removeAllStack();
    return aries.net.packet.ResponsePacket.OK;
  }

  ///////////////////////////////////////////////////////////////////////

  private byte[]
  setCollection( final boolean yesOrNo)
  {
    // The pointcut flag, the cached trace_collection value and the modified mark are all updated
    // before the controller's state check; that check's result is not used.
    BootClassPointCut.turnOnCollection( yesOrNo);
    ConfigCache.put("trace_collection", yesOrNo);
    ConfigCache.setModified( true);
    ConfigController.getInstance().isStateValid();
    return aries.net.packet.ResponsePacket.OK;
  }

  private LongSet
  toLongSet( final TYPE input)
  {
    final LongSet result = new LongSet( 100, 1f);
    // A single NUMBER gives one id, and NUMBERA adds each element. Anything else, including null
    // from a missing key, throws.
    if( input instanceof NUMBER)
      result.put( ((NUMBER)input).longValue());
    else if( input instanceof NUMBERA) {
      final NUMBERA arvs = (NUMBERA)input;
      for( int i = 0; i < arvs.length(); ++i)
        result.put( arvs.longValue( i));
    }
    else
      throw new RuntimeException();
    return result;
  }
}
