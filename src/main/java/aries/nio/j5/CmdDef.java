/*
 * Defines a flat table of numeric command identifiers as public static final constants. Short
 * fields name command groups. Byte fields whose names start with a group's name select one command
 * within that group. The class has no instance state and no methods, so nothing here enforces a
 * call order. A command is identified only by pairing a group value with one of its byte
 * sub-codes. Every field is a compile-time constant, so javac copies the values into each class
 * that reads them, and a change here reaches callers only after they are recompiled.
 */
package aries.nio.j5;

/**
 * The class has only static members and declares no constructor, so Java supplies a public
 * no-argument one, and instances carry nothing. Both group values and sub-codes appear out of
 * numeric order throughout the file. Before adding or changing a code, search the whole class for
 * the number rather than checking neighbouring lines.
 */
public class CmdDef {


	/**
	 * NONE is a byte of zero. No sub-code in this class uses 0x00, and no group value is zero (the
	 * smallest, Session, is 1), so zero never matches a real code here. Keep 0x00 unused when
	 * adding sub-codes so that NONE stays distinguishable.
	 */
	public static final byte NONE = 0x00;

	/**
	 * Group values are shorts because several exceed the byte range of -128..127, for example 500
	 * for ActiveService and 744 for ServiceRate. Every group value in this class is distinct.
	 * Sub-codes, by contrast, repeat across groups: 0x0A appears under AgentControl, AgentList,
	 * DynamicProfile and many others, so a byte alone never identifies a command.
	 */
	public static final short AgentControl = 100;
	/**
	 * In decimal, 0x0A is 10, 0x14 is 20, 0x1E is 30, 0x28 is 40, 0x32 is 50 and 0x3C is 60. This
	 * group steps by ten up to 0x3C and then takes consecutive values 0x3D..0x42. Declaration
	 * order is not numeric: gc (10) comes after verboseGc (40).
	 */
	public static final byte AgentControl_heapdump = 0x14;
	public static final byte AgentControl_threaddump = 0x1E;
	public static final byte AgentControl_verboseGc = 0x28;
	public static final byte AgentControl_gc = 0x0A;
	public static final byte AgentControl_threaddump_jmx = 0x32;
	public static final byte AgentControl_servicedump = 0x3c;
	public static final byte AgentControl_servicedump_list = 0x3d;
	public static final byte AgentControl_servicedump_get = 0x3e;
	public static final byte AgentControl_servicedump_delete = 0x3f;
	/**
	 * These three are declared in descending order, 0x42, 0x41, 0x40. Together with 0x3C..0x3F
	 * they fill 60..66 without a gap, so no free value remains in that range for this group.
	 */
	public static final byte AgentControl_createMemoryDump = 0x42;
	public static final byte AgentControl_restoreAllAutoProfiledClasses = 0x41;
	public static final byte AgentControl_runScript = 0x40;

	public static final short AgentPendingConfig = 105;
	/**
	 * A hex literal up to 0x7F (127) is a constant within byte range, so it can be assigned to a
	 * byte field without a cast. Every uncast sub-code in this class relies on that rule.
	 */
	public static final byte AgentPendingConfig_applyPendingAdvancedAgentOptions = 0x0A;

	public static final short AgentList = 110;
	public static final byte AgentList_setName = 0x0A;
	public static final byte AgentList_sessionList = 0x14;
	public static final byte AgentList_allList = 0x1E;
	/**
	 * After 0x1E, AgentList uses 0x33, 0x34, 0x36, 0x3D and 0x3F, and skips 0x35 and 0x3E. Choose
	 * a new value by checking the listed ones, not by extending a pattern.
	 */
	public static final byte AgentList_listInPeriod = 0x33;
	public static final byte AgentList_shortNames = 0x34;
	public static final byte AgentList_longNames = 0x36;
	public static final byte AgentList_numOfInst = 0x3D;
	public static final byte AgentList_remove = 0x3F;

	public static final short AgentConfig = 120;

	/**
	 * AgentConfig sub-codes start at 0x46 (70) rather than at 0x0A. Further down, 0x69 and 0x6A
	 * are declared after 0x6B.
	 */
	public static final byte AgentConfig_setTargetGuidExtractionSetting = 0x46;
	public static final byte AgentConfig_setApplyPendingTargetGuidExtractionSetting = 0x47;
	public static final byte AgentConfig_setTargetUserIdExtractionSetting = 0x50;
	public static final byte AgentConfig_setApplyPendingTargetUserIdExtractionSetting = 0x51;
	public static final byte AgentConfig_setAdvancedConfig = 0x66;
	public static final byte AgentConfig_setPendingAdvancedAgentOptions = 0x6B;
	public static final byte AgentConfig_getAgentOwnConfig = 0x69;
	public static final byte AgentConfig_getAppliedConfig = 0x6A;

	public static final short AgentSettingCopy = 121;
	public static final byte AgentSettingCopy_importCopySupportingSettings = 0x01;
	public static final byte AgentSettingCopy_exportCopySupportingSettings = 0x02;

	public static final short DynamicProfile = 130;
	public static final byte DynamicProfile_addMethodStack = 0x0A;
	public static final byte DynamicProfile_getMethodStack = 0x0B;
	public static final byte DynamicProfile_newMethodStack = 0x0C;
	public static final byte DynamicProfile_removeMethodStack = 0x0D;
	public static final byte DynamicProfile_removeMethodStackTrace = 0x0E;
	public static final byte DynamicProfile_removeAllMethodStackTrace = 0x0F;
	/**
	 * The file codes (0x32, 0x3C) and socket codes (0x46, 0x50) continue the ten-step pattern. The
	 * collection codes 0x1E and 0x28 are declared last, yet numerically they sit between the stack
	 * codes 0x0A..0x0F and fileOn.
	 */
	public static final byte DynamicProfile_fileOn = 0x32;
	public static final byte DynamicProfile_fileOff = 0x3C;
	public static final byte DynamicProfile_socketOn = 0x46;
	public static final byte DynamicProfile_socketOff = 0x50;
	public static final byte DynamicProfile_statList = 0x6E;
	public static final byte DynamicProfile_collectionOn = 0x1E;
	public static final byte DynamicProfile_collectionOff = 0x28;

	public static final short AgentModule = 140;
	public static final byte AgentModule_upload = 0x1E;

	public static final short AgentCheck = 150;
	public static final byte AgentCheck_jar = 0x0A;
	public static final byte AgentCheck_env = 0x14;

	public static final short AgentNowStat = 160;
	public static final byte AgentNowStat_files = 0x0A;
	public static final byte AgentNowStat_sockets = 0x14;
	/**
	 * The socket run covers 0x14..0x19 and the collection run covers 0x1E..0x24, but the names are
	 * ordered differently within each run. stackClear is 0x14+3 for sockets but 0x1E+4 for
	 * collections, and newStackAll is +5 versus +3. So the two runs cannot be mapped onto each
	 * other by a shared offset.
	 */
	public static final byte AgentNowStat_sockets_single = 0x15;
	public static final byte AgentNowStat_sockets_newStack = 0x16;
	public static final byte AgentNowStat_sockets_stackClear = 0x17;
	public static final byte AgentNowStat_sockets_setCtrValue = 0x18;
	public static final byte AgentNowStat_sockets_newStackAll = 0x19;
	public static final byte AgentNowStat_collections = 0x1E;
	public static final byte AgentNowStat_collections_single = 0x1F;
	public static final byte AgentNowStat_collections_newStack = 0x20;
	public static final byte AgentNowStat_collections_newStackAll = 0x21;
	public static final byte AgentNowStat_collections_stackClear = 0x22;
	public static final byte AgentNowStat_collections_setCtrValue = 0x23;
	public static final byte AgentNowStat_collections_setCtrValueInMemory = 0x24;
	public static final byte AgentNowStat_loadClasses = 0x28;
	public static final byte AgentNowStat_class_types = 0x32;
	public static final byte AgentNowStat_disassembled_class = 0x3C;
	public static final byte AgentNowStat_decompile_class = 0x3D;
	/**
	 * These two values continue the ten-step spacing, 0x46 (70) and 0x50 (80), after the adjacent
	 * pair 0x3C and 0x3D above.
	 */
	public static final byte AgentNowStat_download_class = 0x46;
	public static final byte AgentNowStat_invalid_resource_modification_check_directories = 0x50;

	public static final short AgentInfo = 170;

	/**
	 * AgentInfo declares 0x15, 0x16, 0x1D, 0x17 and 0x18 first, then 0x0A, 0x14 and 0x19..0x1F.
	 * Together these fill every value from 0x14 to 0x1F, so a new AgentInfo code has to fall
	 * outside that range.
	 */
	public static final byte AgentInfo_getPendingUpgradeInfo = 0x15;

	public static final byte AgentInfo_getLogList = 0x16;
	public static final byte AgentInfo_getLogListByPeriod = 0x1D;
	public static final byte AgentInfo_getLog = 0x17;
	public static final byte AgentInfo_removeLog = 0x18;

	public static final byte AgentInfo_loaded_classes = 0x0A;
	public static final byte AgentInfo_version = 0x14;
	public static final byte AgentInfo_searchLoadedClassAsList = 0x19;
	public static final byte AgentInfo_searchChildLoadedClassNodes = 0x1A;
	public static final byte AgentInfo_searchClassFromDirectoryOrFile = 0x1B;
	public static final byte AgentInfo_searchModifiedFile = 0x1C;
	public static final byte AgentInfo_isPendingAdvancedAgentOptions = 0x1E;
	public static final byte AgentInfo_getDiskUsageByFileSystem = 0x1F;

	public static final short ServerInfo = 175;
	/**
	 * ServerInfo uses three consecutive values, 0x0A..0x0C. The group value 175 is declared
	 * between 170 and 180.
	 */
	public static final byte ServerInfo_getDataServerVersion = 0x0A;
	public static final byte ServerInfo_getBackupPath= 0x0B;
	public static final byte ServerInfo_getDBPath = 0x0C;


	public static final short ServletFilter = 180;
	public static final byte ServletFilter_list = 0x0A;


	public static final short ActiveService = 500;
	/**
	 * getList uses 0x0B (11) rather than 0x0A, and getProfiles uses 0x33 next to profile's 0x32.
	 * The other ActiveService codes step by ten from 0x14 to 0x5A (90).
	 */
	public static final byte ActiveService_getList = 0x0B;
	public static final byte ActiveService_detail = 0x14;
	public static final byte ActiveService_threadkill = 0x1E;
	public static final byte ActiveService_dbkill = 0x28;
	public static final byte ActiveService_profile = 0x32;
	public static final byte ActiveService_getProfiles = 0x33;
	public static final byte ActiveService_interrupt = 0x3C;
	public static final byte ActiveService_priority_change = 0x46;
	public static final byte ActiveService_suspend = 0x50;
	public static final byte ActiveService_resume = 0x5A;

	public static final short EventData = 510;
	/**
	 * EventData's four sub-codes are declared in the order 0x29, 0x2D, 0x2B, 0x2E, not
	 * numerically. 0x2A and 0x2C are not used in this group.
	 */
	public static final byte EventData_getBeingIconizedEvents = 0x29;
	public static final byte EventData_getAlertListOrderByTimeV2 = 0x2D;
	public static final byte EventData_getEventListSnapshotId = 0x2B;
	public static final byte EventData_getEventListAfterSnapshotId = 0x2E;

	public static final short Analysis = 511;
	/**
	 * 0x1 and 0x3 are written without a leading zero but equal 0x01 and 0x03.
	 * AgentInfo_searchLoadedClassAsList shares this name suffix with a different byte, 0x19, so a
	 * shared suffix does not imply a shared value.
	 */
	public static final byte Analysis_getChildLoadedClassTreeNodes = 0x1;
	public static final byte Analysis_searchLoadedClassAsList = 0x3;

	public static final short RealtimeData = 520;
	public static final byte RealtimeData_getRawData = 0x0A;
	public static final byte RealtimeData_last4mx = 0x14;
	public static final byte RealtimeData_last4storekey = 0x1E;
	public static final byte RealtimeData_last4multiStorekey = 0x28;
	public static final byte RealtimeData_searchRecentAndGetSnapshotId = 0x46;

	public static final short VisitUserData = 530;

	public static final short StandardDB = 550;
	/**
	 * The first three codes are ten-step values, and 5min (0x1E) is numerically above 1hour
	 * (0x14). The rest form a consecutive run from 0x3C to 0x41.
	 */
	public static final byte StandardDB_1min = 0x0A;
	public static final byte StandardDB_1hour = 0x14;
	public static final byte StandardDB_5min = 0x1E;
	public static final byte StandardDB_multiQuery = 0x3C;
	public static final byte StandardDB_getMergedDataGroupByInterval = 0x3D;
	public static final byte StandardDB_getObjectRankListOrderByMergedData = 0x3E;
	public static final byte StandardDB_searchForSummary = 0x3F;
	public static final byte StandardDB_getByRawQuery = 0x40;
	public static final byte StandardDB_getOneDayStatistic = 0x41;

	public static final short TextData = 570;
	public static final byte TextData_searchV2 = 0x51;

	public static final short XViewData = 600;
	/**
	 * profileV4 is declared first but is the highest XViewData code (0x20, 32). The group's values
	 * are 0x0F..0x12 and 0x17..0x20, leaving 0x13..0x16 unused here.
	 */
	public static final byte XViewData_profileV4 = 0x20;
	public static final byte XViewData_searchByTxidAndTimeRange = 0x0F;
	public static final byte XViewData_searchByTxidAndApproximateTime = 0x12; //18
	public static final byte XViewData_searchReceiverByRemoteCallKey = 0x10;
	public static final byte XViewData_searchCallerByRemoteCallKey = 0x17;
	public static final byte XViewData_searchListByTxids = 0x11;
	public static final byte XViewData_searchListByGuidAndApproximateTime = 0x18;
	public static final byte XViewData_searchListByGuidAndTimeRange = 0x19;
	public static final byte XViewData_searchListByTimeRange = 0x1D;
	public static final byte XViewData_createXViewSearchSession = 0x1A;
	public static final byte XViewData_createXViewSearchSessionV2 = 0x1F;
	public static final byte XViewData_searchXViewBySession = 0x1B;
	public static final byte XViewData_searchXViewBySessionV2 = 0x1E;
	public static final byte XViewData_expireXViewBySessionIfExist = 0x1C;

	public static final short FrontEndMeasure = 601;
	public static final byte FrontEndMeasure_searchByTxId = 0x0A;

	public static final short EventRule = 621;
	/**
	 * EventRule uses 0x01..0x06 for the V2 metric codes. The error and compare codes fill
	 * 0x19..0x20 without a gap.
	 */
	public static final byte EventRule_getCommonMetricEventRuleListV2 = 0x01;
	public static final byte EventRule_setCommonMetricEventRuleV2 = 0x02;
	public static final byte EventRule_removeCommonMetricEventRuleV2 = 0x03;

	public static final byte EventRule_getIndividualMetricEventRuleListV2 = 0x04;
	public static final byte EventRule_setIndividualMetricEventRuleV2 = 0x05;
	public static final byte EventRule_removeIndividualMetricEventRuleV2 = 0x06;

	public static final byte EventRule_getCommonErrorEventRuleList = 0x19;
	public static final byte EventRule_setCommonErrorEventRule = 0x1A;

	public static final byte EventRule_setIndividualErrorEventRule = 0x1B;
	public static final byte EventRule_removeIndividualErrorEventRule = 0x1C;
	public static final byte EventRule_getIndividualErrorEventRuleList = 0x1D;

	public static final byte EventRule_getCommonMetricCompareEventRules = 0x1E;
	public static final byte EventRule_setCommonMetricCompareEventRule = 0x1F;
	public static final byte EventRule_removeCommonMetricCompareEventRule = 0x20;

	public static final short BadResponseRule = 623;
	/**
	 * BadResponseRule uses four consecutive values starting at 0x0B.
	 */
	public static final byte BadResponseRule_list = 0x0B;
	public static final byte BadResponseRule_save = 0x0C;
	public static final byte BadResponseRule_delete = 0x0D;
	public static final byte BadResponseRule_saveConfig = 0x0E;

	public static final short BizGroup = 624;

	/**
	 * BizGroup's values are 0x0C, 0x0F, 0x10, 0x12 and 0x15, so the numbers between them are
	 * unused in this group.
	 */
	public static final byte BizGroup_getTreeTable = 0x0C;
	public static final byte BizGroup_names = 0x0F;
	public static final byte BizGroup_shortNames = 0x10;
	public static final byte BizGroup_level1Oids = 0x12;

	public static final byte BizGroup_setTreeTable = 0x15;

	/**
	 * ServerConfig has by far the most sub-codes in the class. Its values run from 0x01 to 0x7C,
	 * plus cast values from 0xEE to 0xFF. Related codes are not kept together numerically, so
	 * check the whole group before reusing a number.
	 */
	public static final short ServerConfig = 630;
	public static final byte ServerConfig_get= 0x0A;
	public static final byte ServerConfig_set= 0x14;
	public static final byte ServerConfig_getDynamicProfileSetting= 0x3C;
	public static final byte ServerConfig_getDynamicProfileSettingList= 0x3D;
	public static final byte ServerConfig_setDynamicProfileSetting= 0x3E;
	public static final byte ServerConfig_removeDynamicProfileSetting= 0x3F;
	public static final byte ServerConfig_getTargetGuidExtractionSetting= 0x18;
	public static final byte ServerConfig_setTargetGuidExtractionSetting= 0x19;
	public static final byte ServerConfig_removeTargetGuidExtractionSetting= 0x1A;
	public static final byte ServerConfig_getTargetUserIdExtractionSetting= 0x1B;
	public static final byte ServerConfig_setTargetUserIdExtractionSetting= 0x1C;
	public static final byte ServerConfig_removeTargetUserIdExtractionSetting= 0x1D;
	public static final byte ServerConfig_getTargetExternalCallNamingSetting= 0x1E;
	/**
	 * The list-returning codes 0x26, 0x27 and 0x28 are contiguous numerically, yet they are
	 * declared in three separate places in this group.
	 */
	public static final byte ServerConfig_getTargetExternalCallNamingSettingList= 0x27;
	public static final byte ServerConfig_setTargetExternalCallNamingSetting= 0x1F;
	public static final byte ServerConfig_removeTargetExternalCallNamingSetting= 0x20;
	public static final byte ServerConfig_getFrontEndReturnUrlSetting= 0x21;
	public static final byte ServerConfig_setFrontEndReturnUrlSetting= 0x22;
	public static final byte ServerConfig_getFrontEndMonitoringUrlSettingList= 0x23;
	public static final byte ServerConfig_setFrontEndMonitoringUrlSetting= 0x24;
	public static final byte ServerConfig_removeFrontEndMonitoringUrlSetting= 0x25;
	public static final byte ServerConfig_getTargetGuidExtractionSettingList= 0x26;
	public static final byte ServerConfig_getTargetUserIdExtractionSettingList= 0x28;
	public static final byte ServerConfig_getBaseExternalCallNamingRuleSetting= 0x29;
	public static final byte ServerConfig_setBaseExternalCallNamingRuleSetting= 0x2A;

	public static final byte ServerConfig_getApiSettingList= 0x2B;
	public static final byte ServerConfig_setApiSetting= 0x2C;
	public static final byte ServerConfig_removeApiSetting= 0x2D;

	public static final byte ServerConfig_getDataManagingSetting= 0x2F;
	public static final byte ServerConfig_setDataManagingSetting= 0x30;
	public static final byte ServerConfig_getDiskUsageByOneDomain= 0x31;
	/**
	 * The session codes 0x79..0x7C are declared next to their non-session counterparts 0x31 and
	 * 0x32, with 0x7B and 0x7C ahead of 0x79 and 0x7A.
	 */
	public static final byte ServerConfig_createGetDiskUsageByOneDomainSession= 0x7B;
	public static final byte ServerConfig_getDiskUsageByOneDomainBySession= 0x7C;
	public static final byte ServerConfig_getDailyDataStatus= 0x32;
	public static final byte ServerConfig_createGetDailyDataStatusSession= 0x79;
	public static final byte ServerConfig_getDailyDataStatusBySession= 0x7A;

	public static final byte ServerConfig_requestBackup= 0x33;
	/**
	 * The int literal 0xFF is 255, which is outside byte range, so the assignment needs the cast.
	 * The cast keeps the low 8 bits and stores -1; likewise 0xFD becomes -3. A byte read from a
	 * stream compares equal to this field directly. If a reader masks it with & 0xFF, it gets 255,
	 * which no longer equals -1 unless the field is masked too.
	 */
	public static final byte ServerConfig_requestDatabaseBackup = (byte) 0xFF;
	public static final byte ServerConfig_cancelDatabaseBackup = (byte) 0xFD;

	public static final byte ServerConfig_requestRestore= 0x34;
	/**
	 * 0xFC is stored as -4 and 0xFA as -6. The backup and restore cast codes interleave (0xFF,
	 * 0xFD, 0xFC, 0xFA), and 0xF2 below is stored as -14.
	 */
	public static final byte ServerConfig_requestDatabaseRestore = (byte) 0xFC;
	public static final byte ServerConfig_cancelDatabaseRestore = (byte) 0xFA;

	public static final byte ServerConfig_getDailyDatabaseJobStatus= (byte) 0xF2;

	public static final byte ServerConfig_deleteStatisticData= 0x35;
	public static final byte ServerConfig_deleteRealtimeData= 0x36;
	public static final byte ServerConfig_deleteBackup= 0x37;

	public static final byte ServerConfig_getAllAdvancedAgentOptionSettingsV2= 0x39;
	public static final byte ServerConfig_setAdvancedAgentOptionSettingsV2= 0x4E;

	public static final byte ServerConfig_getServiceStartPointSetting= 0x40;
	public static final byte ServerConfig_getServiceStartPointSettingList= 0x41;
	public static final byte ServerConfig_setServiceStartPointSetting= 0x42;
	public static final byte ServerConfig_removeServiceStartPointSetting= 0x43;

	public static final byte ServerConfig_getInitialServiceStartPointNamingSetting= 0x44;
	public static final byte ServerConfig_setInitialServiceStartPointNamingSetting= 0x45;

	public static final byte ServerConfig_getServiceNamingSetting= 0x46;
	public static final byte ServerConfig_setServiceNamingSetting= 0x47;
	public static final byte ServerConfig_getServiceNamingSettingList= 0x48;
	public static final byte ServerConfig_removeServiceNamingSetting= 0x49;

	public static final byte ServerConfig_setBaseServiceAppendNamingSetting= 0x4A;
	public static final byte ServerConfig_getBaseServiceAppendNamingSetting= 0x4B;

	public static final byte ServerConfig_getCollectionMonitoring= 0x4C;
	public static final byte ServerConfig_setCollectionMonitoring= 0x4D;

	public static final byte ServerConfig_getJMXSettingList = 0x4F;
	public static final byte ServerConfig_setJMXSetting = 0x50;

	public static final byte ServerConfig_addUrlConvertingSetting = 0x55;
	public static final byte ServerConfig_updateUrlConvertingSetting= 0x56;
	public static final byte ServerConfig_removeUrlConvertingSetting= 0x57;
	public static final byte ServerConfig_getUrlConvertingSettingList= 0x58;

	public static final byte ServerConfig_putAgentUpgradePackage = 0x59;

	public static final byte ServerConfig_getProfileSaveTimeSettingList = 0x5C;
	public static final byte ServerConfig_addProfileSaveTimeSetting = 0x5D;
	public static final byte ServerConfig_updateProfileSaveTimeSetting = 0x5E;
	public static final byte ServerConfig_removeProfileSaveTimeSetting = 0x5F;
	/**
	 * 0xF1 is stored as -15 and 0xF0 as -16. In signed terms, get sorts above set here, the
	 * reverse of their unsigned order.
	 */
	public static final byte ServerConfig_getDomainScopeProfileSaveTimeSetting = (byte) 0xF1;
	public static final byte ServerConfig_setDomainScopeProfileSaveTimeSetting = (byte) 0xF0;

	public static final byte ServerConfig_getBasicDomainPolicy = 0x60;
	public static final byte ServerConfig_setBasicDomainPolicy = 0x61;
	/**
	 * The V2 domain-policy codes use the cast values 0xEF (-17) and 0xEE (-18), while the first
	 * version uses the ordinary values 0x60 and 0x61.
	 */
	public static final byte ServerConfig_getBasicDomainPolicyV2 = (byte) 0xEF;
	public static final byte ServerConfig_setBasicDomainPolicyV2 = (byte) 0xEE;

	public static final byte ServerConfig_getPLCSettingListV2 = 0x62;
	public static final byte ServerConfig_addPLCSettingV2 = 0x63;
	public static final byte ServerConfig_updatePLCSettingV2 = 0x64;
	public static final byte ServerConfig_removePLCSettingV2 = 0x65;

	public static final byte ServerConfig_getAutoStackTraceSettingV2 = 0x71;
	public static final byte ServerConfig_setAutoStackTraceSettingV2 = 0x72;
	public static final byte ServerConfig_removeAutoStackTraceSettingV2 = 0x73;
	public static final byte ServerConfig_listAutoStackTraceSettingV2 = 0x74;
	public static final byte ServerConfig_setDomainScopeAutoStackTraceSettingV2 = 0x75;
	public static final byte ServerConfig_getDomainScopeAutoStackTraceSettingV2 = 0x76;
	public static final byte ServerConfig_removeDomainScopeAutoStackTraceSettingV2 = 0x77;

	public static final byte ServerConfig_getSqlParameterCollection = 0x6D;
	public static final byte ServerConfig_setSqlParameterCollection = 0x6E;

	public static final byte ServerConfig_getPartialProfileCollectionSetting = 0x6F;
	public static final byte ServerConfig_setPartialProfileCollectionSetting = 0x70;

	public static final byte ServerConfig_setInstanceInitialNameByRuleSetting = 0x78;

	/**
	 * These are ServerConfig's lowest values, 0x01..0x04, though they are declared near the end of
	 * the group.
	 */
	public static final byte ServerConfig_getRepetitiveCallObservationSettingList = 0x01;
	public static final byte ServerConfig_getRepetitiveCallObservationSetting = 0x02;
	public static final byte ServerConfig_setRepetitiveCallObservationSetting = 0x03;
	public static final byte ServerConfig_removeRepetitiveCallObservationSetting = 0x04;

	/**
	 * Together, ServerConfig's cast values cover 0xEE..0xF6 without a gap, plus 0xFA, 0xFC, 0xFD
	 * and 0xFF. As signed bytes these are -18..-10, -6, -4, -3 and -1. Sorted as signed bytes, all
	 * of them come before 0x01.
	 */
	public static final byte ServerConfig_getTopologySettings = (byte) 0xF6;
	public static final byte ServerConfig_addTopologySetting = (byte) 0xF5;
	public static final byte ServerConfig_updateTopologySetting = (byte) 0xF4;
	public static final byte ServerConfig_removeTopologySetting = (byte) 0xF3;


	public static final short AgentHeap = 631;
	/**
	 * AgentHeap uses the ten-step values 0x0A, 0x14 and 0x1E.
	 */
	public static final byte AgentHeap_gcInfo= 0x0A;
	public static final byte AgentHeap_memPool= 0x14;
	public static final byte AgentHeap_data= 0x1E;


	public static final short AgentThread = 632;
	public static final byte AgentThread_list= 0x0A;
	public static final byte AgentThread_detail= 0x14;
	public static final byte AgentThread_detailList= 0x1E;
	/**
	 * listV2 takes 0x0B, directly after list's 0x0A, and is declared after the ten-step codes.
	 */
	public static final byte AgentThread_listV2 = 0x0B;


	public static final short JvmTiJni = 633;
	/**
	 * JvmTiJni steps by ten from 0x0A to 0x32.
	 */
	public static final byte JvmTiJni_topLoadedClasses= 0x0A;
	public static final byte JvmTiJni_topLoadedObjects= 0x14;
	public static final byte JvmTiJni_topLoadedObjectsLimit= 0x1E;
	public static final byte JvmTiJni_dumpHeap= 0x28;
	public static final byte JvmTiJni_loadRealtimeDumpData= 0x32;

	public static final short ServerThread = 640;
	/**
	 * ServerThread reuses the bytes 0x0A, 0x14 and 0x1E that AgentThread uses. The group values
	 * differ (640 versus 632), so the commands stay distinct.
	 */
	public static final byte ServerThread_list= 0x0A;
	public static final byte ServerThead_detail= 0x14;
	public static final byte ServerThread_detailList= 0x1E;

	public static final short ServerMonDB = 641;

	public static final short Statistics = 650;
	/**
	 * Statistics uses 0x0B and 0x0C, then the consecutive run 0x15..0x1D. It continues with 0x28
	 * and 0x29, 0x2B..0x2E, 0x30, 0x32..0x37 and 0x39..0x3D. The unused values inside these ranges
	 * are 0x2A, 0x2F, 0x31 and 0x38.
	 */
	public static final byte Statistics_hitDay= 0x0B;
	public static final byte Statistics_visitDay= 0x0C;
	public static final byte Statistics_appls= 0x15;
	public static final byte Statistics_sqls= 0x16;
	public static final byte Statistics_externalCalls= 0x17;
	public static final byte Statistics_applHour= 0x18;
	public static final byte Statistics_applDay= 0x19;
	public static final byte Statistics_sqlHour= 0x1A;
	public static final byte Statistics_sqlDay= 0x1B;
	public static final byte Statistics_externalCallHour= 0x1C;
	public static final byte Statistics_externalCallDay= 0x1D;

	public static final byte Statistics_serviceNameSearch= 0x28;
	public static final byte Statistics_serviceDBSearch= 0x29;

	public static final byte Statistics_getErrorCountGroupByInterval= 0x2B;
	public static final byte Statistics_getErrorCountGroupByObject= 0x2C;
	public static final byte Statistics_getErrorCountGroupByErrorType= 0x2D;
	public static final byte Statistics_getErrorCountGroupByObjectAndErrorTypeOrderByCount= 0x2E;

	public static final byte Statistics_getEventCountGroupByInterval= 0x30;
	public static final byte Statistics_getEventCountGroupByObject= 0x32;
	public static final byte Statistics_getEventCountGroupByType= 0x33;
	public static final byte Statistics_getEventCountGroupByLevel= 0x34;
	public static final byte Statistics_getEventCountOrderByCount= 0x35;
	public static final byte Statistics_getMergedServiceRecordGroupByNameOrderByField= 0x36;
	public static final byte Statistics_getMetricProgressForPerformanceBrowser= 0x37;

	public static final byte Statistics_getErrorListV2= 0x39;
	public static final byte Statistics_getErrorCountV2= 0x3A;
	public static final byte Statistics_getEventCountV2= 0x3B;
	public static final byte Statistics_getEventListV2= 0x3C;
	public static final byte Statistics_getErrorListByTxIdOrderByTime= 0x3D;


	public static final short LicenseKey = 701;
	/**
	 * listV2 uses 0x0B, while save, delete and apply continue the ten-step pattern 0x14, 0x1E and
	 * 0x28.
	 */
	public static final byte LicenseKey_listV2= 0x0B;
	public static final byte LicenseKey_save= 0x14;
	public static final byte LicenseKey_delete= 0x1E;
	public static final byte LicenseKey_apply = 0x28;

	public static final short Topology = 710;

	public static final byte Topology_getRemoteCallExistenceInLastAmountOfTime= 0x1E;


	public static final short ServerUpgrade = 711;
	public static final byte ServerUpgrade_upgrade = 0x0A;

	/**
	 * Session has the smallest group value, 1, even though it is declared near the end of the
	 * class among values above 700.
	 */
	public static final short Session = 1;

	/**
	 * The byte 0x01 here equals the first sub-code of many other groups, so only the Session group
	 * value tells these two codes apart from those commands.
	 */
	public static final byte Session_CreateAgentSession = 0x01;
	public static final byte Session_CreateViewSession = 0x02;

	public static final short AgentTextControl = 721;

	public static final byte AgentTextControl_reset = 0x01;

	public static final short AgentDataPut = 722;
	public static final byte AgentDataPut_putRecord= 0x01;
	public static final byte AgentDataPut_putRawData= 0x02;

	public static final short VolatileData = 723;
	/**
	 * VolatileData's four codes are consecutive from 0x01.
	 */
	public static final byte VolatileData_getCurrentConnectionPoolInfo= 0x01;
	public static final byte VolatileData_getCurrentCpuUsage= 0x02;
	public static final byte VolatileData_getRecentDetailHeapUsage= 0x03;
	public static final byte VolatileData_getRecentGcTimeDiffByMemoryArea= 0x04;

	public static final short DBConnectionPoolStatisticDB = 724;
	public static final byte DBConnectionPoolStatisticDB_getAlivePoolNames = 0x01;
	public static final byte DBConnectionPoolStatisticDB_getIndividualMetrics = 0x02;
	public static final byte DBConnectionPoolStatisticDB_getMergedMetrics = 0x03;

	public static final short DataServerManaging = 725;
	public static final byte DataServerManaging_getStatusText= 0x01;
	public static final byte DataServerManaging_doGarbageCollection= 0x02;
	public static final byte DataServerManaging_getWarningStatus= 0x03;
	/**
	 * getWarningStatusV2 (0x08) is declared among 0x01..0x03. The group as a whole fills
	 * 0x01..0x08 without a gap.
	 */
	public static final byte DataServerManaging_getWarningStatusV2= 0x08;

	public static final byte DataServerManaging_getLogListExcludeContents= 0x04;
	public static final byte DataServerManaging_getLogContentsByFileName= 0x05;

	public static final byte DataServerManaging_getEnvironmentVariables= 0x06;
	public static final byte DataServerManaging_getConfig= 0x07;

	public static final short ServiceDB = 726;
	public static final byte ServiceDB_searchAsCrudContinuously= 0x01;

	public static final short Deploy= 727;
	public static final byte Deploy_searchEventByTimeRangeAndKey= 0x01;
	public static final byte Deploy_searchEventByTimeRangeAndFileName= 0x02;
	public static final byte Deploy_searchModifiedResourcesByKey= 0x03;

	public static final byte Deploy_searchMonthlyEvent= 0x04;

	public static final byte Deploy_createSearchModifiedResourcesContinuouslySession= 0x05;
	public static final byte Deploy_searchModifiedResourcesContinuously= 0x06;

	public static final short ErrorDB = 728;
	public static final byte ErrorDB_createGetListSession= 0x01;
	public static final byte ErrorDB_getListBySession= 0x02;

	/**
	 * 0x05 is declared between 0x02 and 0x03, so ErrorDB's declaration order is not numeric
	 * either.
	 */
	public static final byte ErrorDB_getListByTransactionIdOrderByTime= 0x05;

	public static final byte ErrorDB_createGetCountSession= 0x03;
	public static final byte ErrorDB_getCountBySession= 0x04;

	public static final short EventDB = 730;
	public static final byte EventDB_createGetListSession= 0x01;
	public static final byte EventDB_getListBySession= 0x02;
	public static final byte EventDB_createGetCountSession= 0x03;
	public static final byte EventDB_getCountBySession= 0x04;
	public static final byte EventDB_createGetCountAndLimitedLatestEventsGroupByLevelSession= 0x05;
	public static final byte EventDB_getCountAndLimitedLatestEventsGroupByLevelBySession= 0x06;

	public static final byte EventDB_recoveryEventsByOTypeAndOid= 0x07;
	/**
	 * 0x0a is written in lowercase but equals 0x0A (10). EventDB fills 0x01..0x0A without a gap,
	 * with 0x08 and 0x09 declared after 0x0A.
	 */
	public static final byte EventDB_recoveryEventsByEventKey= 0x0a;

	public static final byte EventDB_getAliveEventsOnCache= 0x08;
	public static final byte EventDB_getAliveEventCountByLevelOnCache= 0x09;

	/**
	 * StackTrace (729) is declared after EventDB (730), so group values do not follow declaration
	 * order.
	 */
	public static final short StackTrace = 729;
	public static final byte StackTrace_searchByTimeRangeAndTransactionId = 0x01;
	public static final byte StackTrace_getStackTraceSummaryByTimeRangeAndTransactionId = 0x02;
	public static final byte StackTrace_getStackTraceSampleCountByTimeRangeAndTransactionId = 0x03;
	public static final byte StackTrace_createGetStackTraceSampleCountContinuouslySession = 0x04;
	public static final byte StackTrace_getStackTraceSampleCountContinuouslyBySession = 0x05;

	public static final short UserAgentSummary = 731;
	public static final byte UserAgentSummary_createGetSummarySession = 0x01;
	public static final byte UserAgentSummary_getSummaryBySession = 0x02;

	public static final short ResourceModificationByDirectory = 732;
	/**
	 * ResourceModificationByDirectory uses three consecutive values from 0x01.
	 */
	public static final byte ResourceModificationByDirectory_getAllSettings = 0x01;
	public static final byte ResourceModificationByDirectory_updateSetting = 0x02;
	public static final byte ResourceModificationByDirectory_removeSetting = 0x03;

	public static final short ApplicationErrorCombinationStatisticDB = 733;

	/**
	 * ApplicationErrorCombinationStatisticDB fills 0x01..0x0A without a gap. Its createGetSession
	 * is 0x09, unlike the 0x01 that other groups give that name.
	 */
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountForOneApplicationSession = 0x01;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountForOneApplicationBySession = 0x02;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountGroupByTypeSession = 0x03;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupByTypeBySession = 0x04;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountForOneTypeSession = 0x05;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupForOneTypeBySession= 0x06;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession = 0x07;
	public static final byte ApplicationErrorCombinationStatisticDB_getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession = 0x08;
	public static final byte ApplicationErrorCombinationStatisticDB_createGetSession = 0x09;
	public static final byte ApplicationErrorCombinationStatisticDB_getBySession = 0x0A;

	public static final short AutoProfile = 734;
	/**
	 * AutoProfile uses four consecutive values from 0x01.
	 */
	public static final byte AutoProfile_getAllSettings = 0x01;
	public static final byte AutoProfile_getSetting = 0x02;
	public static final byte AutoProfile_putSetting = 0x03;
	public static final byte AutoProfile_removeSetting = 0x04;

	public static final short ActiveServiceCount = 735;
	public static final byte ActiveServiceCount_getAsInstanceBunchAndDomainSummaryUsingElapsedTimeSecondSection = 0x01;
	public static final byte ActiveServiceCount_getAsBusinessBunchUsingElapsedTimeSecondSection = 0x02;

	public static final short ActiveSqlCount = 736;
	public static final byte ActiveSqlCount_getAsInstanceBunchAndDomainSummaryUsingRunningTimeSecondSection = 0x01;

	public static final short RepetitiveCallObservation = 738;
	public static final byte RepetitiveCallObservation_getSummary = 0x01;

	public static final short ApplicationStatisticDB = 739;
	/**
	 * The five groups ApplicationStatisticDB through ApplicationExternalCallCombinationStatistic
	 * (739..743) each declare only createGetSession = 0x01 and getBySession = 0x02. The byte pair
	 * is identical across all five, so only the group value separates them.
	 */
	public static final byte ApplicationStatisticDB_createGetSession = 0x01;
	public static final byte ApplicationStatisticDB_getBySession = 0x02;

	public static final short SqlStatisticDB = 740;
	public static final byte SqlStatisticDB_createGetSession = 0x01;
	public static final byte SqlStatisticDB_getBySession = 0x02;

	public static final short ExternalCallStatisticDB = 741;
	public static final byte ExternalCallStatisticDB_createGetSession = 0x01;
	public static final byte ExternalCallStatisticDB_getBySession = 0x02;

	public static final short ApplicationSqlCombinationStatistic = 742;
	public static final byte ApplicationSqlCombinationStatistic_createGetSession = 0x01;
	public static final byte ApplicationSqlCombinationStatistic_getBySession = 0x02;

	public static final short ApplicationExternalCallCombinationStatistic = 743;
	public static final byte ApplicationExternalCallCombinationStatistic_createGetSession = 0x01;
	public static final byte ApplicationExternalCallCombinationStatistic_getBySession = 0x02;

	public static final short ServiceRate = 744;
	/**
	 * ServiceRate's 744 is the highest group value in the class, still well within short range (up
	 * to 32767).
	 */
	public static final byte ServiceRate_getBySecondsByInstanceAndDomainSummary = 0x01;
}
