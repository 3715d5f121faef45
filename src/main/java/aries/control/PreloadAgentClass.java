/*
 * Forces the agent's control, instrumentation, networking and configuration classes, plus a
 * bundled copy of the ASM bytecode library, into the JVM ahead of first use. It does this by
 * naming each one to Class.forName, so loading, linking and static initialization all happen
 * during one call to load(). The class keeps no state and cannot be instantiated, and load() is
 * its only entry point. The calls run strictly top to bottom, and the first one that throws ends
 * the sequence, leaving every later name unloaded. The outcome is reported only through Logger.
 */
package aries.control;

import aries.base.log.Logger;

/**
 * 에이전트 제어 모듈의 클래스를 최대한 미리 로딩 한다.
 */
public class PreloadAgentClass {
  /**
   * Private and empty, so no instance can be made from outside; all work goes through the static
   * load(), which needs no instance and reads or writes no fields.
   */
  private PreloadAgentClass() {
  }

  /**
   * Walks a fixed list of 997 binary class names in order and returns nothing. Every Throwable is
   * caught inside and never rethrown, so the caller learns whether all classes loaded only from
   * the message logged at the end. A run can stop partway. Classes named before the failing entry
   * stay loaded and initialized for as long as their class loader lives. A later call starts again
   * from the first name, and entries already loaded by then cost only a lookup.
   */
  public static void load() {
    // One try block covers every call, so a single bad entry stops all the names after it. The
    // success message sits inside the same block, which means it is logged only when none of the
    // 997 calls threw.
    try {
      // Class.forName(String) resolves the name through the defining class loader of
      // PreloadAgentClass. It then links the class and runs its static initializers before
      // returning, because the one-argument form always requests initialization. The returned
      // Class object is discarded, since only that side effect matters. The strings must be binary
      // names, which is why nested classes appear with a dollar sign instead of a dot.
      Class.forName("aries.b.a");
      // If this loader has already loaded a name, the call returns the cached Class without
      // running any initializer again. Entries whose classes were already pulled in by an earlier
      // entry therefore cost only a lookup and do no harm.
      Class.forName("aries.b.b");
      // The aries.core names follow, and each one is initialized in the order listed. Initializing
      // a class first initializes its superclasses. So when an entry's parent class appears later
      // in the list, that later call finds the parent already initialized and only looks it up.
      Class.forName("aries.core.DeployResourceTypeDef");
      Class.forName("aries.core.LoadedClassListSearchTypeDef");
      Class.forName("aries.core.DBMessageDef");
      Class.forName("aries.core.BootClassDef");
      Class.forName("aries.core.DotNetSupportedDeployResourceFileNameExtension");
      Class.forName("aries.core.OTypeDef");
      // Each aries.core.field class is requested one at a time. Class.forName on one fully
      // qualified name never pulls in other classes of the same package, so every class of a
      // package that should be loaded in advance needs its own entry, as here.
      Class.forName("aries.core.field.ThreadMonDetailFields");
      Class.forName("aries.core.field.SocketsFields");
      Class.forName("aries.core.field.ParameterFields");
      Class.forName("aries.core.field.EnvFields");
      Class.forName("aries.core.field.CollectionsFields");
      Class.forName("aries.core.field.ClassFields");
      Class.forName("aries.core.field.ThreadDetailFields");
      Class.forName("aries.core.field.ThreadListFields");
      Class.forName("aries.core.field.AgentLogInfoFields");
      Class.forName("aries.core.field.ServiceDumpListFields");
      Class.forName("aries.core.field.ThreadMonListFields");
      Class.forName("aries.core.field.FileFields");
      Class.forName("aries.core.LoadedClassTreeNodeTypeDef");
      // Names are not checked for existence in advance. Each string is checked only when its own
      // call runs, so a bad name deep in the list still lets every entry above it finish.
      Class.forName("aries.core.BizOidFactory");
      Class.forName("aries.core.RepetitiveCallRejectTypeDef");
      Class.forName("aries.core.DeployEventTypeDef");
      Class.forName("aries.core.ActiveServiceStatusCodeDef");
      Class.forName("aries.core.RemoteCallTypeDef");
      Class.forName("aries.core.AgentUpgradeResultCode");
      Class.forName("aries.core.ClassFromDirectoryOrFileSearchTypeDef");
      Class.forName("aries.core.JavaSupportedDeployResourceFileNameExtension");
      // When the loader cannot find a name, that call throws ClassNotFoundException and control
      // jumps straight to the catch block. For example, a missing
      // aries.core.StackTraceCollectionUnit would leave every name after it unloaded, down through
      // aries.nio.ByteStreamClient$1.
      Class.forName("aries.core.StackTraceCollectionUnit");
      Class.forName("aries.core.ReleasePhaseDef");
      Class.forName("aries.core.SqlExDef");
      Class.forName("aries.core.CalcTypeDef");
      Class.forName("aries.core.TextTypeDef");
      // Classes in aries.c are used here only as names. Nothing in this method depends on what
      // they contain, only on each name resolving through this loader and each initializer
      // finishing without throwing.
      Class.forName("aries.c.m");
      Class.forName("aries.c.k");
      Class.forName("aries.c.a");
      // aries.c.o$1 is requested before aries.c.o, whose name it extends with a dollar sign.
      // Loading or initializing a nested class never initializes the class that encloses it, so
      // this order works. aries.c.o gets its own initialization two entries later, and aries.c.o$a
      // needs a separate entry of its own.
      Class.forName("aries.c.o$1");
      Class.forName("aries.c.n");
      Class.forName("aries.c.o");
      Class.forName("aries.c.b");
      Class.forName("aries.c.f");
      Class.forName("aries.c.e");
      Class.forName("aries.c.d");
      Class.forName("aries.c.i");
      Class.forName("aries.c.j");
      Class.forName("aries.c.h");
      Class.forName("aries.c.p");
      Class.forName("aries.c.o$a");
      Class.forName("aries.c.c");
      Class.forName("aries.c.g");
      Class.forName("aries.c.l");
      // aries.self.ThreadMon is the only entry from aries.self. Like every entry here, its static
      // initializer, if it has one, runs on the thread that called load(), not on whichever thread
      // would otherwise have touched the class first.
      Class.forName("aries.self.ThreadMon");
      // The aries.util block starts here and is the largest single package in the list. The JVM
      // keeps a lock per class for initialization. If another thread is initializing the same
      // class right now, this call waits for that initializer to finish and then returns the
      // initialized class.
      Class.forName("aries.util.MapUtil");
      // IntKeyHashedBoundQueue$Entry is listed apart from IntKeyHashedBoundQueue. Loading an outer
      // class does not load the classes nested in it, so a nested class loads only when something
      // names it, as this call does.
      Class.forName("aries.util.IntKeyHashedBoundQueue$Entry");
      Class.forName("aries.util.ObjectBoundSet");
      Class.forName("aries.util.ByteArrayListMarshaller");
      Class.forName("aries.util.ImmutableListMarshaller");
      Class.forName("aries.util.AllIterator");
      Class.forName("aries.util.ManagedScheduler$FinishJobStatus");
      Class.forName("aries.util.DotNetParser$1");
      Class.forName("aries.util.ClassListSearchBySuperClassName");
      Class.forName("aries.util.PhpParser$1");
      Class.forName("aries.util.ThreadKeyHashtable$EmptyEnumerator");
      Class.forName("aries.util.ClassListSearcher$1");
      Class.forName("aries.util.ImmutableListUsingArray$1");
      Class.forName("aries.util.BinaryOperator");
      Class.forName("aries.util.ManagedScheduler$1");
      Class.forName("aries.util.PrettyString");
      Class.forName("aries.util.IntIntHashtable$IntEnumerator");
      Class.forName("aries.util.ObjectLinkedList");
      Class.forName("aries.util.NullableMarshaller");
      Class.forName("aries.util.Consumer");
      Class.forName("aries.util.ArrayAsListAdjustedFieldValueList");
      Class.forName("aries.util.BoundQueue");
      Class.forName("aries.util.ElapsedTimeCalculator$1");
      // Two dollar signs mark a class nested two levels deep. LongKeyHashedBoundQueueIterable$1$1
      // is resolved by that full binary name and loads nothing above it. That is why
      // LongKeyHashedBoundQueueIterable$1 and LongKeyHashedBoundQueueIterable each have their own
      // entry further down.
      Class.forName("aries.util.LongKeyHashedBoundQueueIterable$1$1");
      Class.forName("aries.util.MergedImmutableByteArray$1");
      Class.forName("aries.util.JavaClassValidator");
      Class.forName("aries.util.ManagedScheduler$7");
      Class.forName("aries.util.ManagedScheduler$2");
      Class.forName("aries.util.SingleElementImmutableByteArray$1");
      Class.forName("aries.util.LongKeyHashBox");
      Class.forName("aries.util.Marshaller");
      Class.forName("aries.util.BytesFromImmutableByteArray");
      Class.forName("aries.util.FullMethodDescriptionParser");
      // Entries within aries.util are not sorted by name or by nesting. Apart from the rule that a
      // failure skips everything after it, the position of an entry decides only when its static
      // initializer runs relative to the others.
      Class.forName("aries.util.RootRawDataType");
      Class.forName("aries.util.ManagedScheduler$4");
      Class.forName("aries.util.HashedLinkList$Entry");
      Class.forName("aries.util.ImmutableListUsingArray");
      Class.forName("aries.util.DoubleLinkedList$Enumerator");
      Class.forName("aries.util.Long32");
      Class.forName("aries.util.ImmutableByteArrayFromBytes");
      Class.forName("aries.util.ElapsedTimeCalculator$2");
      Class.forName("aries.util.ClassTreeNodeSearcher");
      Class.forName("aries.util.IntKeyHashedBoundQueue");
      Class.forName("aries.util.ShrankInt64Marshaller");
      Class.forName("aries.util.ClassListSearchByIndexOfClassName");
      Class.forName("aries.util.TimeLimitedRecentStatisticCollector");
      Class.forName("aries.util.ImmutableByteArrayFromBytes$1");
      Class.forName("aries.util.ClassListSearchByInterfaceClassName$1");
      Class.forName("aries.util.ClassListSearchAcceptor");
      Class.forName("aries.util.ThreadKeyHashtable");
      Class.forName("aries.util.LongKeyHashedBoundQueueIterable");
      Class.forName("aries.util.IntStack");
      Class.forName("aries.util.ClassListSearchByIndexOfClassName$1");
      // This Base64 is the class in aries.util and is resolved by its full name. Loading it has no
      // effect on any Base64 class of the same simple name in the platform library, and the
      // reverse holds too.
      Class.forName("aries.util.Base64");
      Class.forName("aries.util.ImmutableListUsingList");
      Class.forName("aries.util.JavaMethodParameterValidator");
      Class.forName("aries.util.Int16Marshaller");
      Class.forName("aries.util.JavaClassUtils");
      Class.forName("aries.util.BytesMarshaller");
      Class.forName("aries.util.ImmutableByteArrayUtil");
      Class.forName("aries.util.CommonRawDataMarshaller");
      Class.forName("aries.util.UniformImmutableByteArray");
      Class.forName("aries.util.ShrankInt16Marshaller");
      Class.forName("aries.util.BigEndianIntMarshaller");
      Class.forName("aries.util.JavaMethodParameterValidator$1");
      Class.forName("aries.util.ShrankInt32Marshaller$1");
      Class.forName("aries.util.ObjectToStringV2");
      Class.forName("aries.util.ObjectKeyMap$Enumerator");
      Class.forName("aries.util.JavaClassValidator$1");
      Class.forName("aries.util.VarargsToString");
      Class.forName("aries.util.DescriptionValidator");
      Class.forName("aries.util.ObjectToString");
      Class.forName("aries.util.Pair");
      Class.forName("aries.util.JavaMethodValidator$1");
      Class.forName("aries.util.EmptyRunnable");
      Class.forName("aries.util.ClassListSearchAcceptor$1");
      Class.forName("aries.util.ClassListSearch");
      // Several names here end in ImmutableByteArray and are scattered across the block. If one of
      // them extends another, whichever is named first triggers the parent's initialization. The
      // parent's own entry then becomes a plain lookup.
      Class.forName("aries.util.ImmutableByteArray");
      Class.forName("aries.util.ObjectKeyMap$EmptyEnumerator");
      Class.forName("aries.util.JavaClassUtils$1");
      Class.forName("aries.util.ImmutableByteArrayToString");
      Class.forName("aries.util.ManagedScheduler$5");
      Class.forName("aries.util.ImmutableList");
      Class.forName("aries.util.LongKeyHashedBoundQueue");
      Class.forName("aries.util.ShrankBooleanMarshaller");
      Class.forName("aries.util.LanguageTypeFromXType");
      Class.forName("aries.util.ObjectIntHashtable$Entry");
      Class.forName("aries.util.JavaDescriptionValidatorUtil");
      Class.forName("aries.util.ByteMarshaller");
      Class.forName("aries.util.IntIntBoundTable");
      Class.forName("aries.util.ImmutableListUsingList$1");
      Class.forName("aries.util.JavaMethodValidator");
      Class.forName("aries.util.ClassListSearchCommon");
      Class.forName("aries.util.StringCompare");
      Class.forName("aries.util.StringMarshaller$1");
      Class.forName("aries.util.ObjectBoundSet$Entry");
      Class.forName("aries.util.ByteArrayVisitor");
      Class.forName("aries.util.ImmutableListToString");
      Class.forName("aries.util.ClassListSearchAcceptor$2");
      Class.forName("aries.util.ByteMarshaller$1");
      Class.forName("aries.util.SubImmutableByteArray$1");
      Class.forName("aries.util.SmallValueCachedBigEndianIntMarshaller");
      Class.forName("aries.util.UniformImmutableByteArray$1");
      Class.forName("aries.util.BytesMarshaller$1");
      // Nothing here reads a field or calls a method on the loaded classes. Apart from their
      // static initializers, no code of the listed classes runs during load().
      Class.forName("aries.util.Check");
      Class.forName("aries.util.ObjectIntHashtable");
      Class.forName("aries.util.JavaParser");
      Class.forName("aries.util.ManagedScheduler$6");
      Class.forName("aries.util.ElapsedTimeCalculator");
      Class.forName("aries.util.IntBoundSet");
      Class.forName("aries.util.IntIntHashtable$Entry");
      Class.forName("aries.util.StopWatch");
      Class.forName("aries.util.BytesFromImmutableByteArray$1");
      Class.forName("aries.util.ObjectIntHashtable$Enumerator");
      Class.forName("aries.util.JavaMethodReturnValidator$1");
      Class.forName("aries.util.MergedImmutableByteArray");
      Class.forName("aries.util.Supplier");
      Class.forName("aries.util.LongKeyHashBox$Entry");
      Class.forName("aries.util.EmptyImmutableByteArray$1");
      Class.forName("aries.util.MergedImmutableByteArray$2");
      Class.forName("aries.util.IntTreeMap");
      Class.forName("aries.util.PhpParser");
      Class.forName("aries.util.JavaDescriptionValidator");
      Class.forName("aries.util.SingleElementImmutableByteArray");
      Class.forName("aries.util.IntBoundSet$Entry");
      Class.forName("aries.util.Int64Marshaller");
      Class.forName("aries.util.ImmutableListMarshaller$1");
      Class.forName("aries.util.ManagedScheduler$3");
      Class.forName("aries.util.DoubleLinkedList");
      Class.forName("aries.util.ObjectKeyMap$Entry");
      Class.forName("aries.util.BiFunction");
      Class.forName("aries.util.IntTreeMap$Entry");
      Class.forName("aries.util.DotNetParser");
      // ManagedScheduler comes after every nested class of it that the list names, from
      // ManagedScheduler$FinishJobStatus through ManagedScheduler$7. Initializing those nested
      // classes never forces the outer class, so ManagedScheduler's own static initializer runs at
      // this entry, unless one of them already referred to it.
      Class.forName("aries.util.ManagedScheduler");
      Class.forName("aries.util.BigEndianIntMarshaller$1");
      Class.forName("aries.util.ObjectLinkedList$Entry");
      Class.forName("aries.util.LongKeyHashedBoundQueueIterable$1");
      Class.forName("aries.util.Int32Marshaller");
      Class.forName("aries.util.JavaMethodReturnValidator");
      Class.forName("aries.util.Float32Marshaller");
      Class.forName("aries.util.Mark");
      Class.forName("aries.util.ObjectKeyMap");
      Class.forName("aries.util.CollectingAction");
      Class.forName("aries.util.ObjectToStringV2$1");
      Class.forName("aries.util.EmptyRunnable$1");
      Class.forName("aries.util.StrictMap");
      Class.forName("aries.util.ArrayAsListAdjuster$1");
      Class.forName("aries.util.ThreadKeyHashtable$Entry");
      Class.forName("aries.util.TimeLimitedRecentStatisticCollectorV2");
      // Exception types such as EmptyException are only loaded and initialized here. No instance
      // is created and nothing is thrown, because Class.forName never runs constructors.
      Class.forName("aries.util.EmptyException");
      Class.forName("aries.util.JavaParser$1");
      Class.forName("aries.util.IntIntBoundTable$Entry");
      Class.forName("aries.util.ObjectIntHashtable$EmptyEnumerator");
      Class.forName("aries.util.ClassInfoProvidable");
      Class.forName("aries.util.ThreadKeyHashtable$Enumerator");
      Class.forName("aries.util.IntTreeMap$TreeEnumeration");
      Class.forName("aries.util.DoubleLinkedList$Entry");
      Class.forName("aries.util.EmptyImmutableByteArray");
      Class.forName("aries.util.LongKeyHashedBoundQueue$Entry");
      Class.forName("aries.util.ShrankInt32Marshaller");
      Class.forName("aries.util.ConditionalRepeatJob");
      Class.forName("aries.util.FullMethodDescriptionParserFactory");
      Class.forName("aries.util.SubImmutableByteArray");
      Class.forName("aries.util.ShrankByteMarshaller");
      Class.forName("aries.util.IntIntHashtable$EmptyIntEnumerator");
      Class.forName("aries.util.ClassListSearcher");
      Class.forName("aries.util.ArrayAsListAdjustedFieldValueList$1");
      Class.forName("aries.util.JMXManagementFactory");
      Class.forName("aries.util.Int32Marshaller$1");
      Class.forName("aries.util.StringMarshaller");
      Class.forName("aries.util.IntIntHashtable");
      Class.forName("aries.util.ArrayAsListAdjuster");
      Class.forName("aries.util.Int16Marshaller$1");
      Class.forName("aries.util.ClassListSearchBySuperClassName$1");
      Class.forName("aries.util.HashedLinkList");
      Class.forName("aries.util.ClassListSearchByInterfaceClassName");
      // aries.Product is the only entry from the root aries package. It follows the same rules as
      // the rest: it is found through this class's loader and fails the whole remaining run if it
      // cannot be found or initialized.
      Class.forName("aries.Product");
      // aries.a.a and aries.a.b exist here only as string literals. Renaming or moving such a
      // class without updating the literal is not caught when the code is built. It shows up only
      // at run time, as ClassNotFoundException at that entry.
      Class.forName("aries.a.a");
      Class.forName("aries.a.b");
      // The aries.control.h entries start here. Classes directly in aries.control.h are
      // interleaved with those in aries.control.h.a and aries.control.h.b.
      Class.forName("aries.control.h.m");
      Class.forName("aries.control.h.k");
      Class.forName("aries.control.h.a");
      // aries.control.h.b.a belongs to package aries.control.h.b, while aries.control.h.b,
      // requested a few entries later, is a class in package aries.control.h. Class.forName
      // matches the complete string, so these name different classes and each needs its own entry.
      Class.forName("aries.control.h.b.a");
      Class.forName("aries.control.h.b.b");
      Class.forName("aries.control.h.b.e");
      Class.forName("aries.control.h.b.d");
      Class.forName("aries.control.h.b.c");
      // aries.control.h.e$2 comes before aries.control.h.e$1, aries.control.h.e$3 and
      // aries.control.h.e itself. No entry relies on an earlier nested or outer entry having run,
      // so this ordering needs no particular sequence to succeed.
      Class.forName("aries.control.h.e$2");
      Class.forName("aries.control.h.d$1");
      Class.forName("aries.control.h.n");
      Class.forName("aries.control.h.o");
      Class.forName("aries.control.h.b");
      Class.forName("aries.control.h.a.a");
      Class.forName("aries.control.h.q");
      Class.forName("aries.control.h.f");
      Class.forName("aries.control.h.e");
      Class.forName("aries.control.h.i$1");
      Class.forName("aries.control.h.e$1");
      Class.forName("aries.control.h.p$1");
      Class.forName("aries.control.h.d");
      Class.forName("aries.control.h.i");
      Class.forName("aries.control.h.p$2");
      Class.forName("aries.control.h.p$a");
      Class.forName("aries.control.h.e$3");
      Class.forName("aries.control.h.j");
      Class.forName("aries.control.h.h");
      Class.forName("aries.control.h.p");
      Class.forName("aries.control.h.c");
      Class.forName("aries.control.h.r");
      Class.forName("aries.control.h.g");
      Class.forName("aries.control.h.l");
      // aries.control.a lives in the same package as PreloadAgentClass, yet it is still looked up
      // by its full binary name through the loader, exactly like classes in other packages.
      Class.forName("aries.control.a");
      // Loading includes verifying each class's bytecode. A class that fails verification makes
      // its call throw VerifyError, an Error rather than an Exception, and the Throwable handler
      // below catches it too.
      Class.forName("aries.control.b.a");
      Class.forName("aries.control.b.b");
      Class.forName("aries.control.b.f");
      Class.forName("aries.control.b.e");
      Class.forName("aries.control.b.d");
      Class.forName("aries.control.b.i");
      Class.forName("aries.control.b.h");
      Class.forName("aries.control.b.c");
      Class.forName("aries.control.b.g");
      // aries.control.c.f has nested classes one level down (f$1 to f$7) and two levels down
      // (f$2$1, f$2$2), interleaved with it here. Each level is named separately because loading
      // one never loads another.
      Class.forName("aries.control.c.f$4");
      Class.forName("aries.control.c.f$5");
      Class.forName("aries.control.c.a");
      Class.forName("aries.control.c.f$2");
      Class.forName("aries.control.c.d$1");
      Class.forName("aries.control.c.c$1$1");
      Class.forName("aries.control.c.f$3");
      Class.forName("aries.control.c.b");
      Class.forName("aries.control.c.f$2$2");
      Class.forName("aries.control.c.f$1");
      Class.forName("aries.control.c.c$1");
      Class.forName("aries.control.c.f");
      Class.forName("aries.control.c.e");
      Class.forName("aries.control.c.j$1");
      Class.forName("aries.control.c.i$1");
      Class.forName("aries.control.c.d");
      Class.forName("aries.control.c.i");
      Class.forName("aries.control.c.f$2$1");
      Class.forName("aries.control.c.b$1");
      Class.forName("aries.control.c.h$1");
      Class.forName("aries.control.c.f$7");
      Class.forName("aries.control.c.j");
      Class.forName("aries.control.c.h");
      Class.forName("aries.control.c.c");
      Class.forName("aries.control.c.f$6");
      Class.forName("aries.control.c.g");
      // A class loaded here cannot be unloaded while its defining loader stays reachable.
      // Everything in this list therefore stays in memory for that loader's lifetime, whether or
      // not the agent later uses it.
      Class.forName("aries.control.f$2");
      // The aries.control.util entries mix single-letter classes, their nested classes (a$a, a$b,
      // a$1, c$a, c$b, c$c, f$1) and LWSTUtil. Every one of them is resolved by exact binary name.
      Class.forName("aries.control.util.k");
      Class.forName("aries.control.util.a");
      Class.forName("aries.control.util.c$c");
      Class.forName("aries.control.util.b");
      Class.forName("aries.control.util.a$a");
      Class.forName("aries.control.util.f$1");
      Class.forName("aries.control.util.f");
      Class.forName("aries.control.util.e");
      Class.forName("aries.control.util.c$a");
      Class.forName("aries.control.util.d");
      Class.forName("aries.control.util.i");
      Class.forName("aries.control.util.a$b");
      Class.forName("aries.control.util.j");
      Class.forName("aries.control.util.h");
      Class.forName("aries.control.util.c");
      Class.forName("aries.control.util.c$b");
      Class.forName("aries.control.util.a$1");
      Class.forName("aries.control.util.LWSTUtil");
      Class.forName("aries.control.util.g");
      Class.forName("aries.control.util.l");
      // If a static initializer throws, Class.forName wraps the error in
      // ExceptionInInitializerError and the run ends in the catch block. The JVM leaves that class
      // in an erroneous state, so later attempts to use it in this loader throw
      // NoClassDefFoundError instead of retrying the initializer.
      Class.forName("aries.control.d.a");
      Class.forName("aries.control.d.f$2");
      Class.forName("aries.control.d.b");
      Class.forName("aries.control.d.b$2");
      Class.forName("aries.control.d.f$1");
      Class.forName("aries.control.d.f");
      Class.forName("aries.control.d.e");
      Class.forName("aries.control.d.d");
      Class.forName("aries.control.d.g$1");
      Class.forName("aries.control.d.b$1");
      Class.forName("aries.control.d.b$3");
      Class.forName("aries.control.d.c");
      Class.forName("aries.control.d.a$1");
      Class.forName("aries.control.d.g");
      // aries.control.b is a class in aries.control, separate from the aries.control.b.* classes
      // loaded above. It is initialized only by this entry, not by any of theirs.
      Class.forName("aries.control.b");
      Class.forName("aries.control.a.a");
      Class.forName("aries.control.a.b");
      Class.forName("aries.control.f$1");
      // Class.forName initializes interfaces as well as classes. Any static field initializers of
      // a type such as IPointCut run here, even though nothing has created an implementation of it
      // yet.
      Class.forName("aries.control.IPointCut");
      Class.forName("aries.control.c$1");
      Class.forName("aries.control.f");
      Class.forName("aries.control.e");
      Class.forName("aries.control.d");
      Class.forName("aries.control.i");
      // The aries.control.jni group follows. Any Error raised while these load or initialize,
      // including every LinkageError subclass, is caught by the Throwable handler below and does
      // not escape load().
      Class.forName("aries.control.jni.NativeUtil");
      Class.forName("aries.control.jni.JvmTiJni");
      Class.forName("aries.control.jni.SysJniImpl");
      Class.forName("aries.control.jni.JNIWrapper");
      Class.forName("aries.control.jni.SysJni");
      Class.forName("aries.control.jni.SysJniCpuTime");
      // aries.control.e.a is requested before its nested classes a$2, a$3 and a$1. Initializing an
      // outer class does not reach its nested classes, so those three load only through their own
      // entries.
      Class.forName("aries.control.e.a");
      Class.forName("aries.control.e.a$2");
      Class.forName("aries.control.e.a$3");
      Class.forName("aries.control.e.a$1");
      // aries.control.f.a.a is a class, and the same string is also the package prefix of
      // aries.control.f.a.a.m and its neighbours. aries.control.f.a.a$1 near the end of this run
      // is nested in the class, as its dollar sign shows, not a member of that package.
      Class.forName("aries.control.f.a.a");
      Class.forName("aries.control.f.a.a.m");
      Class.forName("aries.control.f.a.a.k");
      Class.forName("aries.control.f.a.a.a");
      Class.forName("aries.control.f.a.a.r$1$1");
      Class.forName("aries.control.f.a.a.n");
      Class.forName("aries.control.f.a.a.o");
      Class.forName("aries.control.f.a.a.b");
      Class.forName("aries.control.f.a.a.q");
      Class.forName("aries.control.f.a.a.r$1");
      Class.forName("aries.control.f.a.a.f");
      Class.forName("aries.control.f.a.a.r$2");
      Class.forName("aries.control.f.a.a.m$1");
      Class.forName("aries.control.f.a.a.e");
      Class.forName("aries.control.f.a.a.s");
      Class.forName("aries.control.f.a.a.p$1");
      Class.forName("aries.control.f.a.a.d");
      Class.forName("aries.control.f.a.a.i");
      Class.forName("aries.control.f.a.a.h$1");
      Class.forName("aries.control.f.a.a.j");
      Class.forName("aries.control.f.a.a.h");
      Class.forName("aries.control.f.a.a.p");
      Class.forName("aries.control.f.a.a.c");
      Class.forName("aries.control.f.a.a.r");
      Class.forName("aries.control.f.a.a.g");
      Class.forName("aries.control.f.a.a.l");
      Class.forName("aries.control.f.a.a$1");
      // aries.control.h is a class in aries.control, separate from the aries.control.h.* classes
      // loaded earlier. Those entries did not initialize it, so its initializer runs here.
      Class.forName("aries.control.h");
      Class.forName("aries.control.c$2");
      Class.forName("aries.control.c");
      // The aries.control.bci group begins here. Entries from its subpackages filter, async,
      // asm.util and pointcut are spliced into the middle of it, and the group ends with
      // aries.control.bci.ASMHttpServiceProfile$1.
      Class.forName("aries.control.bci.ASMJdbcObjectOpen$Builder");
      Class.forName("aries.control.bci.CommonPointCutUtil");
      // Numbered nested classes of BCI_TYPE$Type are listed one by one and out of numeric order.
      // Both BCI_TYPE$Type and BCI_TYPE come later, each with its own entry. A class left out of
      // this list still loads normally on first use; leaving it out changes only when it loads.
      Class.forName("aries.control.bci.BCI_TYPE$Type$40");
      Class.forName("aries.control.bci.ASMMongoDBCursor");
      Class.forName("aries.control.bci.BCI_TYPE$Type$6");
      Class.forName("aries.control.bci.ASMJdbcResultSetNext");
      Class.forName("aries.control.bci.ASMServiceProfile$2");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementSet");
      // Class.forName never creates an instance. Abstract types such as AbstractPatch are loaded
      // and initialized just like concrete ones, and no constructor of any listed class runs.
      Class.forName("aries.control.bci.AbstractPatch");
      Class.forName("aries.control.bci.ASMMongoDBConnection$1$1");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementExec$2");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementOpen$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$25");
      Class.forName("aries.control.bci.BCI_TYPE$Type$45");
      Class.forName("aries.control.bci.ASMJdbcObjectOpen$1");
      Class.forName("aries.control.bci.ASMException$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$22");
      Class.forName("aries.control.bci.ASMDBKind");
      Class.forName("aries.control.bci.ASMAbstractServiceProfile");
      Class.forName("aries.control.bci.BCI_TYPE$Type$31");
      Class.forName("aries.control.bci.ASMHttpServletResponse");
      Class.forName("aries.control.bci.ASMMongoDBConnection$6");
      Class.forName("aries.control.bci.ASMMongoDBConnection$4");
      Class.forName("aries.control.bci.ASMMethodProfile$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$15");
      Class.forName("aries.control.bci.ASMSqlStatementExec$1");
      Class.forName("aries.control.bci.ASMMongoDBConnection$5$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$54");
      Class.forName("aries.control.bci.BCIFactory$1");
      Class.forName("aries.control.bci.ASMConstructJDBC$Builder");
      Class.forName("aries.control.bci.BCI_TYPE$Type$19");
      Class.forName("aries.control.bci.ASMMongoDBConnection$4$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$10");
      Class.forName("aries.control.bci.ASMRmiReceiveGuid$1");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementExec$1");
      Class.forName("aries.control.bci.ASMCaptureReturn$1");
      Class.forName("aries.control.bci.ASMPublic");
      Class.forName("aries.control.bci.ASMMongoDBConnection$2$2");
      Class.forName("aries.control.bci.ASMServiceProfile$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$8");
      Class.forName("aries.control.bci.ASMCloseConnection$1");
      Class.forName("aries.control.bci.ASMMongoDBConnection$5");
      // BCIFactory$1 was requested earlier than BCIFactory. That earlier entry did not initialize
      // BCIFactory, so BCIFactory's static initializer runs at this entry.
      Class.forName("aries.control.bci.BCIFactory");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementExec");
      Class.forName("aries.control.bci.ASMCaptureArgs");
      Class.forName("aries.control.bci.ASMCloseConnection$Builder");
      Class.forName("aries.control.bci.ASMMongoDBConnection$3$1");
      Class.forName("aries.control.bci.ASMNativeSQL$Builder");
      Class.forName("aries.control.bci.ASMHttpServiceProfile$Builder");
      Class.forName("aries.control.bci.BCI_TYPE$Type$18");
      Class.forName("aries.control.bci.ASMRmiSendGuid");
      Class.forName("aries.control.bci.ASMRmiAddAbstractSetGuidMethod$1");
      Class.forName("aries.control.bci.ASMNativeSQL");
      Class.forName("aries.control.bci.BCI_TYPE$Type$29");
      Class.forName("aries.control.bci.ASMExternalCall$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$1");
      Class.forName("aries.control.bci.ASMMongoDBConnection$8");
      Class.forName("aries.control.bci.ASMJdbcObjectOpen");
      Class.forName("aries.control.bci.ASMMethodProfile$1");
      Class.forName("aries.control.bci.ASMCloseJDBC$1");
      Class.forName("aries.control.bci.ASMOracleESB");
      Class.forName("aries.control.bci.ASMMongoDBConnection$7$1");
      Class.forName("aries.control.bci.ASMMongoDBConnection$6$1");
      Class.forName("aries.control.bci.ASMCaptureReturn$Builder");
      Class.forName("aries.control.bci.ASMVendorWrapSuper");
      Class.forName("aries.control.bci.ASMXmlParser");
      // load() takes as long as all the listed static initializers together, and they run one
      // after another on the calling thread. An initializer that blocks or runs long delays every
      // entry after it and the caller itself.
      Class.forName("aries.control.bci.PatchExecutor");
      Class.forName("aries.control.bci.ASMMongoDBConnection$8$1");
      Class.forName("aries.control.bci.IBuilder");
      Class.forName("aries.control.bci.ASMMethodProfile");
      Class.forName("aries.control.bci.ASMMongoDBConnection$6$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$44");
      Class.forName("aries.control.bci.ASMMongoDBCollection$Builder");
      // BCI_TYPE$Type is requested here, after many of its numbered nested classes have already
      // loaded. Its own initializer runs at this entry unless one of those nested classes had
      // already caused it to run.
      Class.forName("aries.control.bci.BCI_TYPE$Type");
      Class.forName("aries.control.bci.Patch");
      Class.forName("aries.control.bci.ASMRmiReceiveGuid$Builder");
      Class.forName("aries.control.bci.ASMHttpURLConnection$Builder");
      Class.forName("aries.control.bci.ASMDeployWar$Builder");
      Class.forName("aries.control.bci.ASMStackTrace");
      Class.forName("aries.control.bci.BCI_TYPE$Type$7");
      Class.forName("aries.control.bci.BCI_TYPE$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$48");
      Class.forName("aries.control.bci.ASMExternalCall");
      Class.forName("aries.control.bci.ASMExternalCall$Builder");
      Class.forName("aries.control.bci.Weaver");
      Class.forName("aries.control.bci.BCI_TYPE$Type$33");
      Class.forName("aries.control.bci.BCI_TYPE$Type$32");
      Class.forName("aries.control.bci.ASMMethodProfile$Builder");
      Class.forName("aries.control.bci.ASMMongoDBConnection$1");
      Class.forName("aries.control.bci.ASMMongoDBCollection$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$41");
      Class.forName("aries.control.bci.BCI_TYPE$Type$5");
      Class.forName("aries.control.bci.ASMHttpServletResponse$1");
      Class.forName("aries.control.bci.ASMServiceProfile");
      Class.forName("aries.control.bci.ASMServiceProfile$Builder");
      Class.forName("aries.control.bci.ASMMongoDBCollection");
      Class.forName("aries.control.bci.BCI_TYPE$Type$30");
      Class.forName("aries.control.bci.ASMHttpServiceProfile$2");
      Class.forName("aries.control.bci.ASMException");
      Class.forName("aries.control.bci.ASMExternalCall$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$2");
      Class.forName("aries.control.bci.ASMMongoDBConnection$InjectionMongoDBConnection");
      Class.forName("aries.control.bci.BCI_TYPE$Type$43");
      Class.forName("aries.control.bci.ASMRmiAddAbstractSetGuidMethod");
      Class.forName("aries.control.bci.ASMCloseJDBC$Builder");
      Class.forName("aries.control.bci.ASMMongoDBCursor$Builder");
      Class.forName("aries.control.bci.ASMOracleESB$Builder");
      Class.forName("aries.control.bci.PieceInCode");
      Class.forName("aries.control.bci.ASMMongoDBConnection$Builder");
      Class.forName("aries.control.bci.ASMJdbcObjectClose");
      Class.forName("aries.control.bci.ASMMongoDBConnection");
      Class.forName("aries.control.bci.ASMHttpServletResponse$Builder");
      Class.forName("aries.control.bci.ASMCaptureString$Builder");
      Class.forName("aries.control.bci.ASMDeployWar$2");
      Class.forName("aries.control.bci.ASMVendorWrapSuper$Builder");
      Class.forName("aries.control.bci.BCI_TYPE$Type$12");
      Class.forName("aries.control.bci.ASMCaptureString");
      Class.forName("aries.control.bci.ASMVendorWrapSuper$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$47");
      Class.forName("aries.control.bci.BCI_TYPE$Type$39");
      Class.forName("aries.control.bci.BCI_TYPE$Type$9");
      Class.forName("aries.control.bci.ASMJdbcObjectClose$1");
      Class.forName("aries.control.bci.ASMSqlPreparedStatementOpen");
      Class.forName("aries.control.bci.ASMHttpServiceProfile");
      Class.forName("aries.control.bci.BCI_TYPE$Type$23");
      Class.forName("aries.control.bci.ASMCaptureArgs$1");
      Class.forName("aries.control.bci.ASMMongoDBConnection$7");
      Class.forName("aries.control.bci.ASMRmiAddAbstractSetGuidMethod$Builder");
      Class.forName("aries.control.bci.ASMGetConnection$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$37");
      Class.forName("aries.control.bci.ASMCaptureReturn");
      Class.forName("aries.control.bci.BCI_TYPE$Type$51");
      Class.forName("aries.control.bci.ASMSqlClearParameters");
      Class.forName("aries.control.bci.BCI_TYPE$Type$21");
      Class.forName("aries.control.bci.BCI_TYPE$Type$28");
      Class.forName("aries.control.bci.ASMXmlParser$1");
      Class.forName("aries.control.bci.ASMRmiSendGuid$Builder");
      Class.forName("aries.control.bci.ASMDeployWar");
      Class.forName("aries.control.bci.ASMGetConnection");
      Class.forName("aries.control.bci.ASMXmlParser$Builder");
      Class.forName("aries.control.bci.ASMCloseConnection");
      Class.forName("aries.control.bci.ASMMongoDBConnection$2$1");
      Class.forName("aries.control.bci.ASMConstructJDBC");
      Class.forName("aries.control.bci.ASMMongoDBCollection$1");
      // The filter subpackage is spliced in here. Its names, such as AbstractFilter and
      // DummyFilter, are loaded in the same way as the rest.
      Class.forName("aries.control.bci.filter.ExternalCallNamingReturnFilter");
      Class.forName("aries.control.bci.filter.DeployWarFilter");
      Class.forName("aries.control.bci.filter.PublicFilter");
      Class.forName("aries.control.bci.filter.MongoDBConnectionFilter");
      Class.forName("aries.control.bci.filter.ServicePointCutFilter");
      Class.forName("aries.control.bci.filter.HttpServletResponseFilter");
      Class.forName("aries.control.bci.filter.AbstractFilter");
      Class.forName("aries.control.bci.filter.VendorWrapSuperFilter");
      Class.forName("aries.control.bci.filter.RmiAddAbstractSetGuidMethodFilter");
      Class.forName("aries.control.bci.filter.DummyFilter");
      Class.forName("aries.control.bci.filter.ServiceAppendNamingFilter");
      Class.forName("aries.control.bci.filter.AbstractRmiFilter");
      Class.forName("aries.control.bci.filter.RmiReceiveGuidFilter");
      Class.forName("aries.control.bci.filter.ServiceNamingParameterFilter");
      Class.forName("aries.control.bci.filter.MethodParameterFilter");
      Class.forName("aries.control.bci.filter.EJB3Filter");
      Class.forName("aries.control.bci.filter.MethodReturnFilter");
      Class.forName("aries.control.bci.filter.MethodPointCutFilter");
      Class.forName("aries.control.bci.filter.ConnectionFilter");
      Class.forName("aries.control.bci.filter.ServletFilter");
      Class.forName("aries.control.bci.filter.CustomMethodPointCutFilter");
      Class.forName("aries.control.bci.filter.ExternalCallPointCutFilter");
      Class.forName("aries.control.bci.filter.MongoDBFilter");
      Class.forName("aries.control.bci.filter.ServiceNamingReturnFilter");
      Class.forName("aries.control.bci.filter.RmiSendGuidFilter");
      Class.forName("aries.control.bci.filter.ExternalCallNamingParameterFilter");
      Class.forName("aries.control.bci.ASMCaptureArgs$Builder");
      Class.forName("aries.control.bci.ASMConstructJDBC$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$38");
      Class.forName("aries.control.bci.BCI_TYPE$Type$35");
      Class.forName("aries.control.bci.ASMGetConnection$2");
      Class.forName("aries.control.bci.BCI_TYPE$Type$34");
      Class.forName("aries.control.bci.ASMPointCutUtil");
      Class.forName("aries.control.bci.PatchCallback");
      Class.forName("aries.control.bci.BCI_TYPE$Type$16");
      Class.forName("aries.control.bci.BCI_TYPE$Type$11");
      Class.forName("aries.control.bci.BCI_TYPE$Type$49");
      Class.forName("aries.control.bci.BCI_TYPE$Type$24");
      Class.forName("aries.control.bci.BCI_TYPE$Type$13");
      Class.forName("aries.control.bci.ASMDBKind$Builder");
      Class.forName("aries.control.bci.BCI_TYPE$Type$14");
      Class.forName("aries.control.bci.ASMMongoDBConnection$3");
      Class.forName("aries.control.bci.ASMSqlStatementExec");
      Class.forName("aries.control.bci.ASMGetConnection$Builder");
      Class.forName("aries.control.bci.ASMException$1");
      Class.forName("aries.control.bci.ASMSqlStatementExec$2");
      Class.forName("aries.control.bci.ASMStackTrace$Builder");
      // The aries.control.bci.async entries follow. Each one, including the nested $1 and $Builder
      // classes, is requested independently and loaded without regard to its outer class.
      Class.forName("aries.control.bci.async.ASMCollection");
      Class.forName("aries.control.bci.async.ASMOutOfMemory");
      Class.forName("aries.control.bci.async.ASMCollection$1");
      Class.forName("aries.control.bci.async.ASMThread");
      Class.forName("aries.control.bci.async.ASMOutOfMemory$Builder");
      Class.forName("aries.control.bci.async.ASMMap");
      Class.forName("aries.control.bci.async.ASMThread$Builder");
      Class.forName("aries.control.bci.async.ASMFileOpen");
      Class.forName("aries.control.bci.async.ASMOutOfMemory$1");
      Class.forName("aries.control.bci.async.ASMThread$1");
      Class.forName("aries.control.bci.async.ASMFileClose");
      Class.forName("aries.control.bci.async.ASMCollection$Builder");
      Class.forName("aries.control.bci.async.ASMSocketStream");
      Class.forName("aries.control.bci.async.ASMMap$1");
      Class.forName("aries.control.bci.async.ASMIbmThread$Builder");
      Class.forName("aries.control.bci.async.ASMThrowable");
      Class.forName("aries.control.bci.async.ASMIbmThread");
      Class.forName("aries.control.bci.async.ASMIbmThread$1");
      Class.forName("aries.control.bci.async.ASMMap$Builder");
      // BCI_TYPE is requested after BCI_TYPE$Type and its numbered classes. None of those are
      // guaranteed to initialize the class they are nested in, so this entry makes sure BCI_TYPE
      // itself is initialized.
      Class.forName("aries.control.bci.BCI_TYPE");
      Class.forName("aries.control.bci.ASMMongoDBConnection$8$2");
      Class.forName("aries.control.bci.ASMMongoDBConnection$2");
      Class.forName("aries.control.bci.ASMHttpURLConnection");
      Class.forName("aries.control.bci.BCI_TYPE$Type$20");
      Class.forName("aries.control.bci.BCI_TYPE$Type$17");
      Class.forName("aries.control.bci.ASMJdbcObjectClose$Builder");
      Class.forName("aries.control.bci.ASMDBKind$1");
      Class.forName("aries.control.bci.ASMRmiReceiveGuid");
      Class.forName("aries.control.bci.ASMHttpURLConnection$1");
      Class.forName("aries.control.bci.PointCutTargetJudgement");
      Class.forName("aries.control.bci.ASMRmiSendGuid$1");
      Class.forName("aries.control.bci.ASMXmlParser$2");
      // The aries.control.bci.asm.util classes come next. ASMUtil$1 precedes ASMUtil, which is
      // harmless for the same nested-class reason as elsewhere in the list.
      Class.forName("aries.control.bci.asm.util.TryCatchWrapper");
      Class.forName("aries.control.bci.asm.util.CatchBlockInstructionFactory");
      Class.forName("aries.control.bci.asm.util.InstructionFactory");
      Class.forName("aries.control.bci.asm.util.InliningTryCatchWrapper");
      Class.forName("aries.control.bci.asm.util.HookingUtil");
      Class.forName("aries.control.bci.asm.util.JsrRetTryCatchWrapper");
      Class.forName("aries.control.bci.asm.util.BCISqlUtil");
      Class.forName("aries.control.bci.asm.util.ASMUtil$1");
      Class.forName("aries.control.bci.asm.util.ASMUtil");
      Class.forName("aries.control.bci.ASMCloseJDBC");
      Class.forName("aries.control.bci.BCI_TYPE$Type$52");
      Class.forName("aries.control.bci.BCI_TYPE$Type$26");
      Class.forName("aries.control.bci.ASMCommon");
      Class.forName("aries.control.bci.BCI_TYPE$Type$46");
      Class.forName("aries.control.bci.BCI_TYPE$Type$4");
      Class.forName("aries.control.bci.BCI_TYPE$Type$53");
      // The pointcut subpackage begins, and nested entries such as SqlPointCut$4 and
      // MongoDBPointCut$3 come before their outer classes. Each outer class still gets
      // initialized, at its own entry further down.
      Class.forName("aries.control.bci.pointcut.PostgreSQLPointCut");
      Class.forName("aries.control.bci.pointcut.ExternalCallNamingReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.MongoDBPointCut$3");
      Class.forName("aries.control.bci.pointcut.SqlPointCut");
      Class.forName("aries.control.bci.pointcut.MariaSQLPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceGuidReturnPointCut");
      Class.forName("aries.control.bci.pointcut.XmlDomParserPointCut");
      Class.forName("aries.control.bci.pointcut.GhostSQLPointCut$3");
      Class.forName("aries.control.bci.pointcut.TransactionClientIpParameterPointCut");
      Class.forName("aries.control.bci.pointcut.VendorWrapSuperPointCut$1");
      Class.forName("aries.control.bci.pointcut.TransactionClientIpReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.ConnectionPointCut$2");
      Class.forName("aries.control.bci.pointcut.OracleSQLPointCut");
      Class.forName("aries.control.bci.pointcut.RmiReceiveGuidPointCut$1");
      Class.forName("aries.control.bci.pointcut.DBKindPointCut$1");
      Class.forName("aries.control.bci.pointcut.JDBCConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.ExternalCallPointCut$1");
      Class.forName("aries.control.bci.pointcut.TiberoSQLPointCut");
      Class.forName("aries.control.bci.pointcut.CustomMethodPointCut$1");
      Class.forName("aries.control.bci.pointcut.MethodPointCut$1");
      Class.forName("aries.control.bci.pointcut.SqlPointCut$4");
      Class.forName("aries.control.bci.pointcut.JDBCPointCutDispatcher");
      Class.forName("aries.control.bci.pointcut.GhostSQLPointCut");
      Class.forName("aries.control.bci.pointcut.TryCatchWrapperSelector");
      Class.forName("aries.control.bci.pointcut.ExternalCallNamingParameterPointCut");
      Class.forName("aries.control.bci.pointcut.ServicePointCut");
      Class.forName("aries.control.bci.pointcut.DBKindPointCut$2");
      Class.forName("aries.control.bci.pointcut.MethodParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.ExternalCallPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingPointCut");
      Class.forName("aries.control.bci.pointcut.ServicePointCut$2");
      Class.forName("aries.control.bci.pointcut.MethodPointCut");
      Class.forName("aries.control.bci.pointcut.OracleOSBPointCut");
      Class.forName("aries.control.bci.pointcut.DBKindPointCut");
      Class.forName("aries.control.bci.pointcut.BootClassPointCut");
      Class.forName("aries.control.bci.pointcut.TransactionClientIpReturnPointCut");
      // If any concrete pointcut listed earlier extends AbstractPointCut or one of the other
      // Abstract* classes below, that parent was already initialized as part of the subclass's
      // entry. This call then only returns the existing Class.
      Class.forName("aries.control.bci.pointcut.AbstractPointCut");
      Class.forName("aries.control.bci.pointcut.AbstractProfileSqlPointCut");
      Class.forName("aries.control.bci.pointcut.RmiAddAbstractSetGuidMethodPointCut");
      Class.forName("aries.control.bci.pointcut.VendorWrapSuperPointCut");
      Class.forName("aries.control.bci.pointcut.ConnectionPointCut$3");
      Class.forName("aries.control.bci.pointcut.GhostSQLPointCut$1");
      Class.forName("aries.control.bci.pointcut.AbstractDBKindPointCut");
      Class.forName("aries.control.bci.pointcut.XmlSaxParserPointCut");
      Class.forName("aries.control.bci.pointcut.MongoDBConnectionPointCut$1");
      Class.forName("aries.control.bci.pointcut.MethodStackPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceGuidUrlConnectionPointCut$1");
      Class.forName("aries.control.bci.pointcut.AccessPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceUserParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceNamingParameterPointCut");
      Class.forName("aries.control.bci.pointcut.TransactionClientIpParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.GhostSQLPointCut$2");
      Class.forName("aries.control.bci.pointcut.DeployWarPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceGuidParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.SqlPointCut$2");
      Class.forName("aries.control.bci.pointcut.ServiceUserParameterPointCut");
      Class.forName("aries.control.bci.pointcut.AbstractSqlPointCut");
      Class.forName("aries.control.bci.pointcut.RmiReceiveGuidPointCut");
      Class.forName("aries.control.bci.pointcut.XmlSaxParserPointCut$1");
      Class.forName("aries.control.bci.pointcut.ExternalCallNamingReturnPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceUserReturnPointCut");
      Class.forName("aries.control.bci.pointcut.HttpServletResponsePointCut$1");
      Class.forName("aries.control.bci.pointcut.ExternalCallNamingParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.MongoDBPointCut$2");
      Class.forName("aries.control.bci.pointcut.MongoDBConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.HttpURLConnectionPointCut$1");
      Class.forName("aries.control.bci.pointcut.RmiSendGuidPointCut");
      Class.forName("aries.control.bci.pointcut.ServicePointCut$1");
      Class.forName("aries.control.bci.pointcut.RmiSendGuidPointCut$1");
      Class.forName("aries.control.bci.pointcut.CustomMethodPointCut");
      Class.forName("aries.control.bci.pointcut.OracleOSBPointCut$1");
      Class.forName("aries.control.bci.pointcut.ExceptionPointCut");
      Class.forName("aries.control.bci.pointcut.MethodReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.RmiAddAbstractSetGuidMethodPointCut$1");
      Class.forName("aries.control.bci.pointcut.AccessPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.MethodReturnPointCut");
      Class.forName("aries.control.bci.pointcut.ConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.AbstractConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceNamingReturnPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceUserReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceGuidUrlConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.GhostSQLPointCut$4");
      Class.forName("aries.control.bci.pointcut.MethodStackPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceGuidParameterPointCut");
      Class.forName("aries.control.bci.pointcut.SqlPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceGuidReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.DB2SQLPointCut");
      Class.forName("aries.control.bci.pointcut.DeployWarPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceNamingParameterPointCut$1");
      Class.forName("aries.control.bci.pointcut.HttpURLConnectionPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingParameterPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingPointCut$1");
      Class.forName("aries.control.bci.pointcut.MethodParameterPointCut");
      Class.forName("aries.control.bci.pointcut.MongoDBPointCut");
      Class.forName("aries.control.bci.pointcut.CubridSQLPointCut");
      Class.forName("aries.control.bci.pointcut.ServiceNamingReturnPointCut$1");
      Class.forName("aries.control.bci.pointcut.ConnectionPointCut$1");
      Class.forName("aries.control.bci.pointcut.MongoDBPointCut$1");
      Class.forName("aries.control.bci.pointcut.ServiceAppendNamingReturnPointCut");
      Class.forName("aries.control.bci.pointcut.XmlDomParserPointCut$1");
      Class.forName("aries.control.bci.pointcut.HttpServletResponsePointCut");
      Class.forName("aries.control.bci.pointcut.SqlPointCut$3");
      Class.forName("aries.control.bci.BCI_TYPE$Type$3");
      Class.forName("aries.control.bci.ASMCaptureString$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$42");
      Class.forName("aries.control.bci.ASMAddField");
      Class.forName("aries.control.bci.BCI_TYPE$Type$27");
      Class.forName("aries.control.bci.ASMMongoDBCursor$1");
      Class.forName("aries.control.bci.ASMDeployWar$1");
      Class.forName("aries.control.bci.BCI_TYPE$Type$36");
      Class.forName("aries.control.bci.BCI_TYPE$Type$50");
      Class.forName("aries.control.bci.ASMHttpServiceProfile$1");
      // The aries.control.g group, with its subpackages a, b and c, follows the same pattern as
      // the other control groups: classes are listed by exact name and loaded one at a time.
      Class.forName("aries.control.g.a");
      Class.forName("aries.control.g.b.a");
      Class.forName("aries.control.g.b.b");
      Class.forName("aries.control.g.b.e");
      Class.forName("aries.control.g.b.d");
      Class.forName("aries.control.g.b.e$a");
      Class.forName("aries.control.g.b.d$a");
      Class.forName("aries.control.g.b.c");
      Class.forName("aries.control.g.c.a");
      Class.forName("aries.control.g.c.b");
      Class.forName("aries.control.g.c.f");
      Class.forName("aries.control.g.c.e");
      Class.forName("aries.control.g.c.d");
      Class.forName("aries.control.g.c.i");
      Class.forName("aries.control.g.c.h");
      Class.forName("aries.control.g.c.c");
      Class.forName("aries.control.g.c.g");
      Class.forName("aries.control.g.b");
      Class.forName("aries.control.g.a.a");
      Class.forName("aries.control.g.a.b");
      // aries.control.g is the class whose name is also the prefix of the aries.control.g.*
      // entries above. Those entries did not initialize it, so it has its own entry here.
      Class.forName("aries.control.g");
      // The aries.config classes come after the whole control module. Any aries.config class not
      // listed here still loads lazily on first use.
      Class.forName("aries.config.AgentConfigRestartDef");
      Class.forName("aries.config.AgentConfigDef");
      Class.forName("aries.config.AgentConfigValueDef");
      Class.forName("aries.config.AgentConfigRedefineDef");
      Class.forName("aries.config.AgentConfigIgnoreDef");
      // The bundled ASM packages under aries.org.objectweb.asm start here. Java's rules let the
      // JVM resolve symbolic references lazily, so loading a class such as AdviceAdapter does not
      // guarantee that every class it refers to is loaded too.
      Class.forName("aries.org.objectweb.asm.commons.AdviceAdapter");
      Class.forName("aries.org.objectweb.asm.commons.ClassRemapper");
      Class.forName("aries.org.objectweb.asm.commons.RemappingAnnotationAdapter");
      Class.forName("aries.org.objectweb.asm.commons.MethodRemapper");
      Class.forName("aries.org.objectweb.asm.commons.AnalyzerAdapter");
      Class.forName("aries.org.objectweb.asm.commons.RemappingMethodAdapter");
      Class.forName("aries.org.objectweb.asm.commons.LocalVariablesSorter");
      Class.forName("aries.org.objectweb.asm.commons.SerialVersionUIDAdder");
      Class.forName("aries.org.objectweb.asm.commons.Remapper");
      Class.forName("aries.org.objectweb.asm.commons.RemappingSignatureAdapter");
      Class.forName("aries.org.objectweb.asm.commons.StaticInitMerger");
      Class.forName("aries.org.objectweb.asm.commons.InstructionAdapter");
      Class.forName("aries.org.objectweb.asm.commons.RemappingClassAdapter");
      Class.forName("aries.org.objectweb.asm.commons.GeneratorAdapter");
      Class.forName("aries.org.objectweb.asm.commons.FieldRemapper");
      Class.forName("aries.org.objectweb.asm.commons.CodeSizeEvaluator");
      Class.forName("aries.org.objectweb.asm.commons.TryCatchBlockSorter");
      Class.forName("aries.org.objectweb.asm.commons.TableSwitchGenerator");
      Class.forName("aries.org.objectweb.asm.commons.SignatureRemapper");
      Class.forName("aries.org.objectweb.asm.commons.AnnotationRemapper");
      Class.forName("aries.org.objectweb.asm.commons.Method");
      Class.forName("aries.org.objectweb.asm.commons.SimpleRemapper");
      Class.forName("aries.org.objectweb.asm.commons.TryCatchBlockSorter$1");
      Class.forName("aries.org.objectweb.asm.commons.JSRInlinerAdapter");
      Class.forName("aries.org.objectweb.asm.commons.RemappingFieldAdapter");
      Class.forName("aries.org.objectweb.asm.commons.JSRInlinerAdapter$Instantiation");
      // The aries.org.objectweb.asm.xml classes follow. Processor and each of its nested classes
      // ($EntryElement, $SAXWriter and the others) are named separately, since none of them loads
      // the others.
      Class.forName("aries.org.objectweb.asm.xml.Processor");
      Class.forName("aries.org.objectweb.asm.xml.SAXFieldAdapter");
      Class.forName("aries.org.objectweb.asm.xml.SAXClassAdapter");
      Class.forName("aries.org.objectweb.asm.xml.Processor$EntryElement");
      Class.forName("aries.org.objectweb.asm.xml.Processor$ProtectedInputStream");
      Class.forName("aries.org.objectweb.asm.xml.SAXCodeAdapter");
      Class.forName("aries.org.objectweb.asm.xml.SAXAdapter");
      Class.forName("aries.org.objectweb.asm.xml.SAXAnnotationAdapter");
      Class.forName("aries.org.objectweb.asm.xml.Processor$SingleDocElement");
      Class.forName("aries.org.objectweb.asm.xml.Processor$SAXWriterFactory");
      Class.forName("aries.org.objectweb.asm.xml.Processor$SAXWriter");
      Class.forName("aries.org.objectweb.asm.xml.Processor$ZipEntryElement");
      // Opcodes comes well after commons classes that are requested earlier. The order shows no
      // dependency between the two, and none is needed, because a class can be loaded whenever
      // another class first refers to it.
      Class.forName("aries.org.objectweb.asm.Opcodes");
      // The bootstrap.extend classes here have the same simple names as the
      // aries.org.objectweb.asm.extend classes further down. They are different classes in
      // different packages, so both sets are listed and both get loaded.
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.MethodWrapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.ClassWrapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.ClassReaderWrapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.WrapperRemapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.TypeHierarchyUtil$TypeHierarchy");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.ClassWriterWrapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.RemappingClassWrapper");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.ASMUtility");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.TypeHierarchyUtil");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.ASMUtility$1");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.MergeAdapter");
      Class.forName("aries.org.objectweb.asm.bootstrap.extend.RemappingMethodWrapper");
      // ByteVector and FieldVisitor come from the core ASM package, and its entries are spread
      // across the rest of this ASM section rather than grouped together.
      Class.forName("aries.org.objectweb.asm.ByteVector");
      Class.forName("aries.org.objectweb.asm.FieldVisitor");
      // The aries.org.objectweb.asm.util classes come next. CheckMethodAdapter$1 is requested
      // before CheckMethodAdapter, which again is allowed because nested-class loading is
      // independent of the enclosing class.
      Class.forName("aries.org.objectweb.asm.util.TraceMethodVisitor");
      Class.forName("aries.org.objectweb.asm.util.Printer");
      Class.forName("aries.org.objectweb.asm.util.CheckMethodAdapter$1");
      Class.forName("aries.org.objectweb.asm.util.ASMifiable");
      Class.forName("aries.org.objectweb.asm.util.CheckSignatureAdapter");
      Class.forName("aries.org.objectweb.asm.util.Textifier");
      Class.forName("aries.org.objectweb.asm.util.TraceAnnotationVisitor");
      Class.forName("aries.org.objectweb.asm.util.CheckAnnotationAdapter");
      Class.forName("aries.org.objectweb.asm.util.ASMifier");
      Class.forName("aries.org.objectweb.asm.util.Textifiable");
      Class.forName("aries.org.objectweb.asm.util.TraceFieldVisitor");
      Class.forName("aries.org.objectweb.asm.util.CheckClassAdapter");
      Class.forName("aries.org.objectweb.asm.util.TraceSignatureVisitor");
      Class.forName("aries.org.objectweb.asm.util.TraceClassVisitor");
      Class.forName("aries.org.objectweb.asm.util.CheckFieldAdapter");
      Class.forName("aries.org.objectweb.asm.util.CheckMethodAdapter");
      Class.forName("aries.org.objectweb.asm.Handle");
      Class.forName("aries.org.objectweb.asm.MethodVisitor");
      Class.forName("aries.org.objectweb.asm.ClassVisitor");
      Class.forName("aries.org.objectweb.asm.Type");
      // The tree classes follow. InsnList$InsnListIterator and MethodNode$1 each have their own
      // entry, separate from InsnList and MethodNode.
      Class.forName("aries.org.objectweb.asm.tree.TypeInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.InnerClassNode");
      Class.forName("aries.org.objectweb.asm.tree.LocalVariableAnnotationNode");
      Class.forName("aries.org.objectweb.asm.tree.FieldNode");
      Class.forName("aries.org.objectweb.asm.tree.LookupSwitchInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.MethodNode$1");
      Class.forName("aries.org.objectweb.asm.tree.InsnList");
      Class.forName("aries.org.objectweb.asm.tree.LdcInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.LocalVariableNode");
      Class.forName("aries.org.objectweb.asm.tree.FieldInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.ParameterNode");
      Class.forName("aries.org.objectweb.asm.tree.AnnotationNode");
      Class.forName("aries.org.objectweb.asm.tree.MultiANewArrayInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.MethodNode");
      Class.forName("aries.org.objectweb.asm.tree.TryCatchBlockNode");
      Class.forName("aries.org.objectweb.asm.tree.MethodInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.TypeAnnotationNode");
      Class.forName("aries.org.objectweb.asm.tree.VarInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.AbstractInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.InsnNode");
      Class.forName("aries.org.objectweb.asm.tree.IntInsnNode");
      // The tree.analysis subpackage is listed in the middle of the tree entries. Whether this
      // position comes before or after the plain tree classes makes no difference to the result.
      Class.forName("aries.org.objectweb.asm.tree.analysis.Analyzer");
      Class.forName("aries.org.objectweb.asm.tree.analysis.SourceInterpreter");
      Class.forName("aries.org.objectweb.asm.tree.analysis.AnalyzerException");
      Class.forName("aries.org.objectweb.asm.tree.analysis.Value");
      Class.forName("aries.org.objectweb.asm.tree.analysis.SimpleVerifier");
      Class.forName("aries.org.objectweb.asm.tree.analysis.BasicVerifier");
      Class.forName("aries.org.objectweb.asm.tree.analysis.SourceValue");
      Class.forName("aries.org.objectweb.asm.tree.analysis.BasicInterpreter");
      Class.forName("aries.org.objectweb.asm.tree.analysis.Interpreter");
      Class.forName("aries.org.objectweb.asm.tree.analysis.BasicValue");
      Class.forName("aries.org.objectweb.asm.tree.JumpInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.LineNumberNode");
      Class.forName("aries.org.objectweb.asm.tree.LabelNode");
      Class.forName("aries.org.objectweb.asm.tree.TableSwitchInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.ClassNode");
      Class.forName("aries.org.objectweb.asm.tree.InvokeDynamicInsnNode");
      Class.forName("aries.org.objectweb.asm.tree.InsnList$InsnListIterator");
      Class.forName("aries.org.objectweb.asm.tree.IincInsnNode");
      // The signature reader, visitor and writer are loaded here, between tree classes and core
      // classes. Their order among themselves also makes no difference.
      Class.forName("aries.org.objectweb.asm.signature.SignatureReader");
      Class.forName("aries.org.objectweb.asm.signature.SignatureVisitor");
      Class.forName("aries.org.objectweb.asm.signature.SignatureWriter");
      Class.forName("aries.org.objectweb.asm.Label");
      Class.forName("aries.org.objectweb.asm.AnnotationVisitor");
      Class.forName("aries.org.objectweb.asm.ClassWriter");
      Class.forName("aries.org.objectweb.asm.Attribute");
      Class.forName("aries.org.objectweb.asm.TypePath");
      // These names match the bootstrap.extend entries above apart from the package. ASMUtility
      // and ASMUtility$1, however, appear only in bootstrap.extend, so nothing here loads them.
      Class.forName("aries.org.objectweb.asm.extend.MethodWrapper");
      Class.forName("aries.org.objectweb.asm.extend.ClassWrapper");
      Class.forName("aries.org.objectweb.asm.extend.ClassReaderWrapper");
      Class.forName("aries.org.objectweb.asm.extend.WrapperRemapper");
      Class.forName("aries.org.objectweb.asm.extend.TypeHierarchyUtil$TypeHierarchy");
      Class.forName("aries.org.objectweb.asm.extend.ClassWriterWrapper");
      Class.forName("aries.org.objectweb.asm.extend.RemappingClassWrapper");
      Class.forName("aries.org.objectweb.asm.extend.TypeHierarchyUtil");
      Class.forName("aries.org.objectweb.asm.extend.MergeAdapter");
      Class.forName("aries.org.objectweb.asm.extend.RemappingMethodWrapper");
      Class.forName("aries.org.objectweb.asm.TypeReference");
      Class.forName("aries.org.objectweb.asm.ClassReader");
      // The optimizer classes close the ASM section. Each nested class, down to
      // JarOptimizer$ClassVerifier$1, needs its own name, just as elsewhere.
      Class.forName("aries.org.objectweb.asm.optimizer.JarOptimizer$ClassVerifier");
      Class.forName("aries.org.objectweb.asm.optimizer.JarOptimizer$ClassDump");
      Class.forName("aries.org.objectweb.asm.optimizer.ClassOptimizer");
      Class.forName("aries.org.objectweb.asm.optimizer.JarOptimizer");
      Class.forName("aries.org.objectweb.asm.optimizer.ClassOptimizer$1");
      Class.forName("aries.org.objectweb.asm.optimizer.MethodOptimizer");
      Class.forName("aries.org.objectweb.asm.optimizer.NameMapping");
      Class.forName("aries.org.objectweb.asm.optimizer.JarOptimizer$ClassVerifier$1");
      Class.forName("aries.org.objectweb.asm.optimizer.Shrinker");
      Class.forName("aries.org.objectweb.asm.optimizer.Shrinker$1");
      // The aries.nio group is the last section of the list. Many of its entries are nested two to
      // four levels deep, for example ByteArrayRespondingToExchangingAdapter$1$1$1$1, and every
      // level has its own entry.
      Class.forName("aries.nio.SendingReserveTarget");
      Class.forName("aries.nio.KeepAliveSignallingDecorator");
      Class.forName("aries.nio.BigEndianShort");
      Class.forName("aries.nio.FaceExchangingDecorator$1$1");
      Class.forName("aries.nio.FaceExchangingDecorator$1");
      Class.forName("aries.nio.BigEndianInteger");
      Class.forName("aries.nio.KeepAliveSignallingDecorator$1$1");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter");
      Class.forName("aries.nio.ByteArrayExchangingProtocolUsingSendQueue");
      Class.forName("aries.nio.ByteArrayToStreamAdapter$2");
      Class.forName("aries.nio.BlockingRequestUtil$2");
      Class.forName("aries.nio.SequenceAndPart");
      Class.forName("aries.nio.ByteArrayToStreamAdapter$1");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$1$1");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$1");
      Class.forName("aries.nio.ByteStreamServer");
      Class.forName("aries.nio.ForceDisconnectingDecorator$1$2");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$2");
      Class.forName("aries.nio.ArrayPartitioningAdapterWithManagingSendQueue$1$2");
      Class.forName("aries.nio.CommandProtocol");
      Class.forName("aries.nio.BlockingRequestUtil$3");
      Class.forName("aries.nio.CommandResponseFuture");
      Class.forName("aries.nio.CommandFailureSendTarget");
      Class.forName("aries.nio.BlockingRequestUtil$1");
      Class.forName("aries.nio.BigEndianInteger$1");
      Class.forName("aries.nio.ByteArrayResponseSendTarget");
      Class.forName("aries.nio.CommandResponseSendTarget");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter");
      Class.forName("aries.nio.ByteArrayToStreamAdapter");
      Class.forName("aries.nio.BlockingRequestUtil");
      Class.forName("aries.nio.FairDistributeSendQueueManagerFactory$1");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1$2$1");
      Class.forName("aries.nio.InternalErrorException");
      Class.forName("aries.nio.ConnectionHandle");
      Class.forName("aries.nio.Stopper");
      Class.forName("aries.nio.ByteStreamReadWriteRunner$4");
      Class.forName("aries.nio.StopperV3");
      Class.forName("aries.nio.CommandRequestSendTarget");
      Class.forName("aries.nio.SendQueueManagerFactory");
      Class.forName("aries.nio.ByteStreamProtocol");
      Class.forName("aries.nio.ForceDisconnectingDecorator$1");
      Class.forName("aries.nio.InvalidSessionStatusException");
      Class.forName("aries.nio.StopperWithReason");
      Class.forName("aries.nio.BlockingRequestUtil$4");
      Class.forName("aries.nio.SendQueueManager");
      Class.forName("aries.nio.ArrayPartitioningAdapterWithManagingSendQueue");
      Class.forName("aries.nio.ByteStreamReadWriteRunner");
      Class.forName("aries.nio.FaceExchangingDecorator");
      Class.forName("aries.nio.ByteStreamReadWriteRunner$5");
      Class.forName("aries.nio.FairDistributeSendQueueManagerFactory$1$1");
      Class.forName("aries.nio.EmptySelectorEventListener");
      Class.forName("aries.nio.ByteArrayToStreamAdapter$1$1");
      Class.forName("aries.nio.ByteStreamReadWriteRunner$1");
      Class.forName("aries.nio.EmptySelectorEventListener$1");
      Class.forName("aries.nio.ForceDisconnectingDecorator$1$1");
      Class.forName("aries.nio.ByteStreamReadWriteRunner$2");
      Class.forName("aries.nio.ByteArrayRequestSendTarget");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$2$1");
      Class.forName("aries.nio.AssertReceivedArraySize");
      Class.forName("aries.nio.ConnectionInfo");
      Class.forName("aries.nio.ByteArrayExchangingProtocol");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$1$1$1");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1");
      Class.forName("aries.nio.KeepAliveSignallingDecorator$1$2");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1");
      Class.forName("aries.nio.ByteStreamClient");
      Class.forName("aries.nio.SelectorEventListener");
      // aries.nio.j5 is the only subpackage of aries.nio listed. Its two classes are spliced into
      // the middle of the aries.nio run.
      Class.forName("aries.nio.j5.CommonProtocol");
      Class.forName("aries.nio.j5.CmdDef");
      Class.forName("aries.nio.ByteArrayRespondingProtocol");
      Class.forName("aries.nio.CriticalProtocolException");
      Class.forName("aries.nio.ByteArraySendTarget");
      Class.forName("aries.nio.FlattenImmutableByteArray");
      Class.forName("aries.nio.ArrayPartitioningAdapterWithManagingSendQueue$1");
      Class.forName("aries.nio.TimeoutProvider");
      Class.forName("aries.nio.BigEndianShort$1");
      Class.forName("aries.nio.ByteArrayRespondingToExchangingAdapter$1$1$1$2");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1$1");
      Class.forName("aries.nio.FairPriority");
      Class.forName("aries.nio.ByteStreamReadWriteRunner$3");
      Class.forName("aries.nio.KeepAliveSignallingDecorator$1");
      Class.forName("aries.nio.ConnectFailException");
      Class.forName("aries.nio.ForceDisconnectingDecorator");
      Class.forName("aries.nio.ArrayPartitioningAdapterWithManagingSendQueue$1$1");
      Class.forName("aries.nio.ThreadUtil");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1$2$2");
      Class.forName("aries.nio.ResponseTimeOutException");
      Class.forName("aries.nio.FairDistributeSendQueueManagerFactory");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1$1$1");
      Class.forName("aries.nio.CommandToByteArrayRespondingAdapter$1$2");
      // This is the last of the 997 calls. Reaching the next statement means every name was found
      // and every static initializer finished without throwing.
      Class.forName("aries.nio.ByteStreamClient$1");

      // Logged only after all calls succeed. The same "I001" identifier is passed with all three
      // messages in this method, so only the text tells success from failure.
      Logger.info("I001", "Agent Control module preloaded success.");
    } catch (Throwable t) {
      // Hands the Throwable itself to Logger.debug, so its type and cause reach the agent log
      // alongside the plain-text failure message logged after it.
      Logger.debug("I001", t);
      // printStackTrace writes to System.err independently of Logger, so the stack trace appears
      // on standard error whatever Logger does with the debug call above.
      t.printStackTrace();
      // Reports failure but does not say which entry failed. That name is found only in the
      // Throwable recorded by the two calls above.
      Logger.info("I001", "Agent Control module preloaded fail.");
    }
  }
}
