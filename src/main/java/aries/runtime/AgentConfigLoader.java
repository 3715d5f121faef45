/*
 * Reads the agent's configuration from ConfigCache and turns it into ready-to-use structures: hash
 * sets of ignored service and SQL names, URL pattern matchers, priority URL groups,
 * static-collection dump targets, additional request keys and DB session SQL. The singleton's
 * constructor registers the value definitions with ConfigCache. initOnce then runs load, which
 * writes most results into the public static fields of RuntimeSettings and keeps the rest in its
 * own fields for the getters. The steps in load run in a fixed order and end with object-counter
 * settings and profile adapter registration.
 */
package aries.runtime;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.config.AgentConfigValueDef;
import aries.runtime.tracer.ServiceGroupLimiter;
import aries.util.HashUtil;
import aries.util.IntSet;
import aries.util.ObjectList;
import aries.util.SortUtil;
import aries.util.StarPatternMatch;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;
import aries.util.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class AgentConfigLoader {
    /**
     * Created eagerly, so the value definitions are registered with ConfigCache when the class is
     * first touched, before any load.
     */
    private final static AgentConfigLoader instance = new AgentConfigLoader();

    /**
     * Becomes true only after load returns, so initOnce does the work once after a successful run.
     */
    private boolean initialized;
    /**
     * Alternating entries: a compiled Pattern at each even index and its replacement string at the
     * next odd index.
     */
    private List replaceUrlPatterns;
    /**
     * Holds hashes of configured names, so a lookup is an int test rather than a string compare;
     * each load replaces the whole set.
     */
    private IntSet ignoreSqlTraceServices;
    private IntSet ignoreProfileSqls;

    private AgentConfigLoader(){
        initialized = false;

        replaceUrlPatterns = new CopyOnWriteArrayList();
        ignoreSqlTraceServices = new IntSet();
        ignoreProfileSqls = new IntSet();
        ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
    }

    public static AgentConfigLoader getInstance(){
        return instance;
    }

    public void initOnce(){
        if(!initialized){
            // If load throws, initialized stays false and the next initOnce call tries again.
            initialized = load();
        }
    }

    /**
     * Returns true whenever it completes; an exception from any step leaves the steps after it
     * unrun.
     */
    boolean load() {
        ignoreSqlTraceServices = buildHashSet(ConfigCache.getValues("ignore_sql_trace_service"));
        ignoreProfileSqls = buildHashSet(ConfigCache.getValues("ignore_profile_sql"));

        RuntimeSettings.clientTimeUrlPatterns = buildClientTimePatterns();
        loadReplaceUrlRegex();
        loadAdditionalRequestKeys();
        applyPlcConfig();

        loadStaticCollectionTargets();
        loadDbSessionSql();

        PlatformObjectCounter.applyConfigValue();

        ProfileAdapterRegistry.getInstance().registerAdapters();
        return true;
    }

    /**
     * Hashes each value with HashUtil.hash into an IntSet. Null or empty input gives an empty set,
     * and a value whose hashing throws is logged at debug level and skipped, so one bad entry does
     * not drop the others.
     */
    private IntSet buildHashSet(String[] values) {
        if(values == null || values.length == 0){
            return new IntSet();
        }
        IntSet intSet = new IntSet(31, 1.0f);

        for (String value : values) {
            try{
                intSet.put(HashUtil.hash(value));
            } catch (Exception e) {
                Logger.debug("I001", value);
                Logger.debug("I001", e);
            }
        }
        return intSet;
    }

    /**
     * Builds one StarPatternMatch per clienttime_url_patterns entry, index for index; returns
     * null, not an empty array, when nothing is configured.
     */
    private StarPatternMatch[] buildClientTimePatterns() {
        final String[] clientTimeUrlPatterns = ConfigCache.getValues("clienttime_url_patterns");
        if(clientTimeUrlPatterns == null || clientTimeUrlPatterns.length == 0){
            return null;
        }

        final StarPatternMatch[] starPatternMatches = new StarPatternMatch[clientTimeUrlPatterns.length];
        final int max = starPatternMatches.length;
        for(int i = 0; i < max; i++){
            starPatternMatches[i] = new StarPatternMatch(clientTimeUrlPatterns[i]);
        }
        return starPatternMatches;
    }

    private List buildPriorityGroups(final String key){
        final List priorityGroups = new CopyOnWriteArrayList();
        final String[] lines = ConfigCache.getValues(key, new String[0]);
        // Starts at index 1, so the first line is never read as a group header.
        for(int i = 1; i < lines.length; i++){
            final String[] groupinfo = StringUtils.token(lines[i], " ");
            // A line with fewer than two tokens is passed over and is not counted as a pattern
            // line.
            if(groupinfo != null && groupinfo.length > 1){
                final int urlCount = Integer.parseInt(groupinfo[1]);
                final StarPatternMatch[] patterns = new StarPatternMatch[urlCount];
                for(int j = 0; j < urlCount; j++){
                    patterns[j] = new StarPatternMatch(lines[i+j+1]);
                }
                priorityGroups.add(new ServiceGroupLimiter(Integer.parseInt(groupinfo[0]), patterns));
                // Skips the pattern lines just consumed; with the loop's i++ the next pass lands
                // on the following header, e.g. i 1 becomes 3, then 4.
                i += urlCount;
            }
        }
        return priorityGroups;
    }

    /**
     * MESSAGE or 0 selects type 0, and REDIRECT or 1 selects type 1; the words are matched
     * case-insensitively. Any other value, including null, also ends as 1.
     */
    private void applyPlcConfig() {
        RuntimeSettings.highPriorityUrlGroups = buildPriorityGroups("high_priority_url_for_plc_group");
        RuntimeSettings.lowPriorityUrlGroups = buildPriorityGroups("low_priority_url_for_plc_group");
        String requestRejectType = ConfigCache.getValue("request_reject_type");
        if("MESSAGE".equalsIgnoreCase(requestRejectType) || "0".equals(requestRejectType)){
            RuntimeSettings.requestRejectType = 0;
        }else if("REDIRECT".equalsIgnoreCase(requestRejectType) || "1".equals(requestRejectType)){
            RuntimeSettings.requestRejectType = 1;
        }else{
            RuntimeSettings.requestRejectType = 1;
        }
    }

    /**
     * Entries have the form class.field or class.field->key, e.g. "a.B.map->k" gives class "a.B",
     * field "map" and key "k". With no usable entries it returns early and leaves
     * RuntimeSettings.staticCollectionDumpTargets as it was.
     */
    private void loadStaticCollectionTargets(){
        StringSet collections = new StringSet(11, 1);
        final String[] lines = ConfigCache.getValues("static_collection_dump_target");
        if(lines != null && lines.length > 0) {
            for (String line : lines) {
                // Trimmed before the dot check, so leading spaces cannot hide a dot at position
                // zero.
                line = line.trim();

                int startPos = line.indexOf('.');
                // Drops lines with no dot or with a dot first; the StringSet also collapses
                // duplicates.
                if (startPos > 0) {
                    collections.put(line);
                }
            }

            if (collections.isEmpty()) {
                return;
            }
        }else{
            return;
        }

        ObjectList targets = new ObjectList();
        //sort
        final String[] elements = collections.toStrings();
        // Sorted so the targets are published in a stable order.
        final String[] sortedElements = SortUtil.sort(elements, collections.size());

        for (String collection : sortedElements) {
            String className;
            String field;
            String keyRef = null;

            int lastDotIndex = collection.lastIndexOf('.');
            // Holds the first "->", so the class and field are split on the last dot before it.
            int lastArrowIndex = collection.indexOf("->");

            try {
                if (lastArrowIndex < 0) {
                    className = collection.substring(0, lastDotIndex);
                    field = collection.substring(lastDotIndex + 1);
                }
                else {
                    className = collection.substring(0, lastDotIndex);
                    field = collection.substring(lastDotIndex + 1, lastArrowIndex);
                    keyRef = collection.substring(lastArrowIndex + 2);
                }
            }
            catch (Exception ex) {
                className = "err";
                field = collection;
            }

            className = className.trim();
            field = field.trim();
            if(keyRef != null) {
                keyRef = keyRef.trim();
            }

            StringKeyHashtable target = new StringKeyHashtable();
            target.put("class_name", className);
            target.put("field_name", field);
            // Stays null when the entry has no "->" part.
            target.put("field_name2", keyRef);
            targets.add(target);
        }
        RuntimeSettings.staticCollectionDumpTargets = targets;
    }

    /**
     * Splits each "name:len" entry at its last colon, so "a:b:5" gives key "a:b" and value 5. Null
     * entries and entries without a colon keep their text with value 0, and a non-numeric length
     * is logged and also gives 0. The entries of the array received are rewritten and that same
     * array is published.
     */
    private void loadAdditionalRequestKeys() {
        int[] values = null;
        final String[] urlAdditionalRequestKeys = ConfigCache.getValues("url_additional_request_keys");
        if(urlAdditionalRequestKeys != null && urlAdditionalRequestKeys.length > 0){
            values = new int[urlAdditionalRequestKeys.length];

            for(int i = 0; i < urlAdditionalRequestKeys.length; i++){
                if(urlAdditionalRequestKeys[i] == null || urlAdditionalRequestKeys[i].lastIndexOf(':') < 0){
                    continue;
                }
                int index = urlAdditionalRequestKeys[i].lastIndexOf(':');
                int len = 0;
                try{
                    len = Integer.parseInt(urlAdditionalRequestKeys[i].substring(index + 1));
                }catch(Exception e){
                    Logger.debug("I001", e);
                }
                urlAdditionalRequestKeys[i] = urlAdditionalRequestKeys[i].substring(0, index);
                values[i] = len;
            }
        }
        // With nothing configured, values stays null and the keys get whatever ConfigCache
        // returned.
        RuntimeSettings.urlAdditionalRequestKeys = urlAdditionalRequestKeys;
        RuntimeSettings.urlAdditionalRequestValues = values;
    }

    /**
     * Reads space-separated regex and replacement pairs, e.g. "/user/[0-9]+ /user/{id}". An odd
     * token count leaves the list empty, and a bad regex throws PatternSyntaxException after
     * earlier pairs were added.
     */
    private void loadReplaceUrlRegex() {
        // Cleared first so that a reload with an empty or odd value leaves no stale pairs.
        replaceUrlPatterns.clear();
        final String regex = ConfigCache.getValue("replace_url_regex");
        if(regex.length() == 0){
            return;
        }
        final String[] patterns = StringUtils.token(regex, " ");
        if(patterns == null || patterns.length % 2 != 0){
            return;
        }
        final int max = patterns.length;
        for(int i = 0; i < max; i++){
            replaceUrlPatterns.add(isEvenIndex(i) ? (Object)Pattern.compile(patterns[i]) : (Object)patterns[i]);
        }
    }

    /**
     * Maps the lowercased, trimmed text before the first colon to the trimmed rest, so the SQL
     * itself may contain colons. Lines without a colon are ignored, and empty config keeps the
     * previous map.
     */
    private void loadDbSessionSql() {
        String[] db_session_sql_temp = ConfigCache.getValues("db_session_sql");
        if (db_session_sql_temp.length == 0) {
            return;
        }
        StringKeyHashtable dbSessionSql = new StringKeyHashtable(27, 1);

        for(String aLine : db_session_sql_temp) {
            aLine = aLine.trim();
            try {
                int sep = aLine.indexOf(':');
                if(sep > -1){
                    dbSessionSql.put(aLine.substring(0, sep).trim().toLowerCase(), aLine.substring(sep + 1).trim());
                }
            }
            catch(Exception e) {
                Logger.debug("I001", e);
            }
        }
        RuntimeSettings.dbSessionSql =  dbSessionSql;
    }

    /**
     * Tests the lowest bit, e.g. 4 (binary 100) gives true and 5 gives false.
     */
    private boolean isEvenIndex(int index){
        return (index & 0x01) == 0;
    }

    /**
     * Returns the live list that each load clears and refills.
     */
    public List getReplaceUrlPatterns(){
        return replaceUrlPatterns;
    }

    public IntSet getIgnoreSqlTraceServices(){
        return ignoreSqlTraceServices;
    }

    IntSet getIgnoreProfileSqls(){
        return ignoreProfileSqls;
    }
}
