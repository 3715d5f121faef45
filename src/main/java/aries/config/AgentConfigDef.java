package aries.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The configuration keys the agent knows: every option of {@link AgentConfigValueDef} (with those it inherits).
 * The data server receives them with their defaults and may set them.
 */
public class AgentConfigDef {

	public static final Names names = Names.ofFields(AgentConfigValueDef.class);

	private AgentConfigDef() {
	}

	/**
	 * An ordered set of key names.
	 */
	public static final class Names {
		private final List list = new ArrayList();
		private final Set set = new HashSet();

		Names(String[] keys) {
			for (int i = 0; i < keys.length; i++) {
				if (set.add(keys[i]))
					list.add(keys[i]);
			}
		}

		static Names ofFields(Class defs) {
			List keys = new ArrayList();
			Field[] fields = defs.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers()) && !"names".equals(fields[i].getName()))
					keys.add(fields[i].getName());
			}
			return new Names((String[]) keys.toArray(new String[keys.size()]));
		}

		public boolean hasName(String name) {
			return set.contains(name);
		}

		public Object get(int index) {
			return list.get(index);
		}

		public int size() {
			return list.size();
		}
	}
}
