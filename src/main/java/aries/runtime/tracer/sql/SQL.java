/*
 * Holds one statement's parsed text and hashes, plus its inline parameter values joined by commas
 * and the positions of inline and bound parameters. getInlineParameter splits the joined values
 * and pairs each with its position; getBoundParameter gives bound parameters their positions from
 * boundParameterIndexes. linkNext and hashNext are package-private links used to chain instances.
 */
package aries.runtime.tracer.sql;

import aries.base.log.Logger;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StringUtils;

import java.util.List;

public final class SQL {

	public int hash;

	public int parsedSqlHash;

	public String parsedSql;
	private String parameter;
	private String originalSql;
	private List inlineParameterIndexes;
	private List boundParameterIndexes;

	/**
	 * Package-private; nothing in this class reads or sets these links.
	 */
	SQL linkNext;
	SQL hashNext;

	public SQL() {
	}

	public SQL(int hash, String parsedSql) {
		this.hash = hash;
		this.parsedSql = parsedSql;
	}

	public SQL(int hash, String parsedSql, int parsedSqlHash, String parameter, List inlineParameterIndexes,
			List boundParameterIndexes) {
		this.hash = hash;
		this.parsedSql = parsedSql;
		this.parsedSqlHash = parsedSqlHash;
		this.parameter = parameter;
		this.inlineParameterIndexes = inlineParameterIndexes;
		this.boundParameterIndexes = boundParameterIndexes;
	}

	public SQL(int hash, String parsedSql, int parsedSqlHash, String parameter, String originalSql,
			List inlineParameterIndexes, List boundParameterIndexes) {
		this.hash = hash;
		this.parsedSql = parsedSql;
		this.parsedSqlHash = parsedSqlHash;
		this.parameter = parameter;
		this.originalSql = originalSql;
		this.inlineParameterIndexes = inlineParameterIndexes;
		this.boundParameterIndexes = boundParameterIndexes;
	}

	public String getParameter() {
		return this.parameter;
	}

	public List getInlineParameterIndex() {
		return this.inlineParameterIndexes;
	}

	public List getBoundParameterIndex() {
		return this.boundParameterIndexes;
	}

	public InlineParameter[] getInlineParameter() {
		if (this.parameter == null || this.parameter.length() == 0) {
			return new InlineParameter[0];
		}
		if (this.inlineParameterIndexes == null || this.inlineParameterIndexes.isEmpty()) {
			return new InlineParameter[0];
		}

		// The number of values must equal the number of indexes, or both are trace-logged and an
		// empty array is returned; for example, "10,abc_j5_c_def" with indexes [4, 9] gives "10"
		// at 4 and "abc,def" at 9.
		String[] tokenedParameter = StringUtils.stringToArray(this.parameter, ",");

		if ((tokenedParameter == null) || tokenedParameter.length != inlineParameterIndexes.size()) {
			Logger.trace(
					"B018",
					"inlineParameterIndex.size = " + ((this.inlineParameterIndexes != null) ? this.inlineParameterIndexes.size() : "")
							+ ", parameter = " + this.parameter + ", original = " + this.originalSql);
			Logger.trace("B018", "Parsed SQL = " + this.parsedSql);

			return new InlineParameter[0];
		}

		InlineParameter[] inlineParameter = new InlineParameter[tokenedParameter.length];
		for (int i = 0, size = inlineParameter.length; i < size; i++) {
			// "_j5_c_" stands for an escaped comma inside a single parameter value
			inlineParameter[i] = new InlineParameter(tokenedParameter[i].replace("_j5_c_", ","),
					((Integer)this.inlineParameterIndexes.get(i)).intValue());
		}

		return inlineParameter;
	}

	/**
	 * Rewrites the given array in place and returns it. With no bound indexes the input comes back
	 * untouched, even if it is null.
	 */
	public BoundParameter[] getBoundParameter(BoundParameter[] boundParameters) {
		if ((this.boundParameterIndexes == null) || this.boundParameterIndexes.isEmpty()) {
			return boundParameters;
		}
		if ((boundParameters == null) || (boundParameters.length == 0)) {
			return new BoundParameter[0];
		}

		for (int index = 0, size = boundParameters.length; index < size; ++index) {
			BoundParameter p = boundParameters[index];
			// Keys are 1-based numbers, so key "2" reads entry 1; a stored position of 17 becomes
			// start 17 and end 18. A non-numeric key or one past the list throws.
			int valueSetterIndex = ((Integer)boundParameterIndexes.get(Integer.parseInt(p.key) - 1)).intValue();
			boundParameters[index] = new BoundParameter(p.key, p.value, p.type, valueSetterIndex,
					valueSetterIndex + 1);
		}
		return boundParameters;
	}

}
