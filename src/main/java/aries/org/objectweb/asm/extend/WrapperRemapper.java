/*
 * Supplies ASM remapping of method and field names from a lookup map, and keeps the original name
 * whenever no entry exists.
 */
package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.commons.Remapper;

import java.util.Collections;
import java.util.Map;

public class WrapperRemapper extends Remapper{
	private final Map mappings;
	public WrapperRemapper(final Map mappings) {
		this.mappings = mappings;
	}
	public WrapperRemapper(String traget, String wapper){
		this.mappings = Collections.singletonMap(traget, wapper);
	}

	@Override
	public String mapMethodName(final String owner, final String name, final String desc) {
		// Method keys include the descriptor: owner "a/B", name "run" and desc "()V" give
		// "a/B.run()V". Field keys leave it out, as in "a/B.count".
		String s = map(owner + '.' + name + desc);
		return s == null ? name : s;
	}

	public String mapFieldName(final String owner, final String name, final String desc) {
		String s = map(owner + '.' + name);
		return s == null ? name : s;
	}

	public String map(final String key) {
		return (String)mappings.get(key);
	}	
	
}
