/*
 * Holds static settings that AgentConfigLoader.load assigns; before that they keep the defaults
 * from AgentConfigValueDef or empty values.
 */
package aries.runtime;

import aries.config.AgentConfigValueDef;
import aries.util.ObjectList;
import aries.util.StarPatternMatch;
import aries.util.StringKeyHashtable;

import java.util.List;

public class RuntimeSettings {
    private RuntimeSettings() {

    }

    public static String[] urlAdditionalRequestKeys = AgentConfigValueDef.url_additional_request_keys;
    public static int[] urlAdditionalRequestValues = null;
    /**
     * Stays null until a load finds at least one valid dump target.
     */
    public static ObjectList staticCollectionDumpTargets = null;
    public static StarPatternMatch[] clientTimeUrlPatterns = null;

    static final int FLAG_DISABLED = 0;
    static final int FLAG_ENABLED = 1;

    public static List highPriorityUrlGroups = AgentConfigValueDef.high_priority_url_for_plc_group;
    public static List lowPriorityUrlGroups = AgentConfigValueDef.low_priority_url_for_plc_group;

    public static StringKeyHashtable dbSessionSql = new StringKeyHashtable(1, 1.0f);

    /**
     * Starts at FLAG_DISABLED (0), but each load sets it to 0 or 1 from request_reject_type.
     */
    public static int requestRejectType = FLAG_DISABLED;
}
