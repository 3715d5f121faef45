/*
 * Turns SQL text into a normalized template for tracing and locates its bind placeholders. parse
 * checks a configuration switch and two static caches keyed by the caller's hash, then buildSql
 * runs toTemplate and collectPlaceholders. toTemplate blanks string literals to '$' and numeric
 * literals to '#', copying the literal text into a comma-separated buffer. collectPlaceholders
 * records the offsets of ':' and '?' found outside strings and comments. The template's hash
 * decides whether the result is interned in the shared queue or returned directly, while
 * setBoundParameterIndexByColonKey separately gives numbered colon parameters their start and end
 * offsets.
 */
package aries.runtime.tracer.sql;

import aries.base.config.ConfigCache;
import aries.lang.profile.BoundParameter;
import aries.util.HashUtil;
import aries.util.IntSet;

import java.util.ArrayList;
import java.util.List;

public final class SQLParser
{
	/*
	 * ',' inside a string literal is written as '_j5_c_' in the literal text, so that it is not
	 * taken as a separator between literals; numeric literals outside strings are replaced by '#'
	 * in the template.
	 */
	static final String COMMA = "_j5_c_";
	/**
	 * Shared by every caller: parse reads it by hash, and buildSql fills it through intern when
	 * the template hash differs from the given hash.
	 */
	private static CachedSQLHashQueue sqlHashQueue = new CachedSQLHashQueue(1003);
	/**
	 * Holds hashes whose template hash equalled the input hash; parse asks it first and uses a
	 * nonzero getFast result as a second key into sqlHashQueue.
	 */
	private static IntSet directHashes = new IntSet(1003, 1.0F);

	private SQLParser()
	{
	}

	private static SQL getCached(int hash)
	{
		return sqlHashQueue.get(hash);
	}

	/**
	 * Null text gives an empty SQL, and a disabled enable_parse_sql gives an unparsed SQL, so the
	 * caches are touched only while parsing is on; a cache hit avoids rescanning the text.
	 */
	public static SQL parse(int hash, String sql)
	{
		if (sql == null)
			return new SQL();
		if (!ConfigCache.getBoolean("enable_parse_sql"))
			return new SQL(hash, sql);
		int h2 = directHashes.getFast(hash);
		if (h2 != 0)
		{
			SQL dup = getCached(h2);
			if (dup != null)
				return dup;
		}
		SQL cached = getCached(hash);
		if (cached != null)
			return cached;
		return buildSql(hash, sql);
	}

	/**
	 * Example: "where id in (1,23)" yields template "where id in (#,#)" and literal text "1,23"
	 * once the trailing comma is trimmed. When the template hashes to the given hash, the original
	 * text is kept, the hash is remembered in directHashes and nothing is interned.
	 */
	private static SQL buildSql(int hash, String sql)
	{
		StringBuilder sb = new StringBuilder();
		List<Integer> markIndexes = new ArrayList<>();
		List<Integer> params = new ArrayList<>();
		// toTemplate must run first because collectPlaceholders scans its output, so the offsets
		// in params refer to the final template.
		String template = collectPlaceholders(toTemplate(sql, sb, markIndexes, ConfigCache.getBoolean("enable_parse_sql_tablename")), params);
		String simpSql = trimTrailingComma(sb);
		int templateHash = HashUtil.hash(template);
		if (hash == templateHash)
		{
			directHashes.put(hash);
			return new SQL(hash, sql, hash, simpSql, sb.toString(), markIndexes, params);
		}
		return sqlHashQueue.intern(hash, templateHash, template, simpSql, sb.toString(), markIndexes, params);
	}

	/**
	 * Drops the single trailing ',' left after the last literal, e.g. "1,abc," becomes "1,abc"; a
	 * buffer of length 0 or 1 is returned whole.
	 */
	private static String trimTrailingComma(StringBuilder sb)
	{
		int len = sb.length() - 1;
		if (sb.length() <= 1 || sb.charAt(len) != ',')
			return sb.toString();
		return sb.substring(0, len);
	}

	private static String toTemplate(String sql, StringBuilder tBuf, List<Integer> markIndex,
			boolean isContainsNumTableName)
	{
		if (sql == null)
			return "";
		StringBuilder dBuf = new StringBuilder(sql.length());
		boolean inS = false;
		boolean isLastCommaOrNum = false;
		boolean inWord = false;
		boolean inNoteS = false;
		for (int i = 0, len = sql.length(); i < len; ++i)
		{
			char c = sql.charAt(i);
			switch (c)
			{
				case '\'':
				{
					if (inNoteS)
					{
						dBuf.append(c);
						break;
					}
					// Closing quote: "name='a,b'" becomes "name='$'" in the template, offset 6 of
					// the '$' is recorded and tBuf gets "a_j5_c_b,".
					if (inS)
					{
						dBuf.append('$').append('\'');
						markIndex.add(dBuf.length() - 2);
						tBuf.append(',');
					} else
					{
						dBuf.append('\'');
					}
					inS = !inS;
					if (inWord)
						inWord = false;
					break;
				}
				case '/':
				{
					if (inS)
					{
						tBuf.append(c);
					} else
					{
						// The '*' of an opening marker is consumed here, so the '*' case never
						// sees it.
						if (nextCharIs(i, sql, '*'))
						{
							dBuf.append("/*");
							inNoteS = true;
							++i;
						} else
						{
							dBuf.append(c);
						}
						if (inWord)
							inWord = false;
						// Any separator outside a literal ends a numeric run by writing ',' after
						// its digits in tBuf.
						if (isLastCommaOrNum)
						{
							tBuf.append(',');
							isLastCommaOrNum = false;
						}
					}
					break;
				}
				case '*':
				{
					if (inS)
					{
						tBuf.append(c);
					} else
					{
						if (appendCommentOrChar(i, sql, '/', "*/", c, dBuf))
						{
							inNoteS = false;
							++i;
						}
						if (inWord)
							inWord = false;
						if (isLastCommaOrNum)
						{
							tBuf.append(',');
							isLastCommaOrNum = false;
						}
					}
					break;
				}
				case '-':
				{
					if (inNoteS)
					{
						dBuf.append(c);
					} else if (inS || isLastCommaOrNum)
					{
						tBuf.append(c);
					} else
					{
						// A line comment is copied through its newline, and i is set to the
						// newline's index so the loop increment moves past it; without a newline,
						// the rest of the text is copied and the loop ends.
						if (nextCharIs(i, sql, '-'))
						{
							int end = sql.indexOf('\n', i);
							if (end > -1)
							{
								dBuf.append(sql.substring(i, end + 1));
								i += end - i;
							} else
							{
								dBuf.append(sql.substring(i));
								i = sql.length();
							}
						} else
						{
							dBuf.append(c);
						}
						if (inWord)
							inWord = false;
					}
					break;
				}
				// Trace of "1E-4": '1' starts a run, then 'E', '-' and '4' all go to tBuf, giving
				// template "#" and literal "1E-4".
				case 'E':
				case '.':
				{
					if (inNoteS)
					{
						dBuf.append(c);
					} else if (inS || isLastCommaOrNum)
					{
						tBuf.append(c);
					} else
					{
						// 1E-4, 1.2E-4
						dBuf.append(c);
						// Outside a literal, 'E' and '.' count as word characters, so digits right
						// after them are kept as written.
						if (!inWord)
							inWord = true;
					}
					break;
				}
				case '?':
				{
					// a '?' inside a string literal is kept in the literal text
					if (!inNoteS && inS)
					{
						tBuf.append(c);
						break;
					}
					// Outside strings a '?' stays in the template so that collectPlaceholders can
					// find it.
					dBuf.append(c);
					break;
				}
				case '\n':
				case '\r':
				{
					if (!inS)
					{
						dBuf.append(c);
					} else
					{
						tBuf.append(c);
					}
					if (inWord)
					{
						inWord = false;
					}
					if (isLastCommaOrNum)
					{
						tBuf.append(',');
						isLastCommaOrNum = false;
					}
					break;
				}
				case ' ':
				case '\t':
				{
					if (inNoteS)
					{
						dBuf.append(c);
					} else if (inS)
					{
						tBuf.append(c);
					} else
					{
						dBuf.append(c);
						if (isLastCommaOrNum)
						{
							tBuf.append(',');
							isLastCommaOrNum = false;
						}
						if (inWord)
							inWord = false;
					}
					break;
				}
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				{
					if (inNoteS)
					{
						dBuf.append(c);
					} else if (inS)
					{
						tBuf.append(c);
					} else
					{
						// With enable_parse_sql_tablename on, digits are replaced even inside
						// identifiers, so "column1" becomes "column#" with literal "1"; with it
						// off, inWord keeps "column1" unchanged.
						if (isContainsNumTableName)
						{
							// select * from column1 ta where #
							if (!isLastCommaOrNum)
							{
								dBuf.append('#');
								markIndex.add(dBuf.length() - 1);
								isLastCommaOrNum = true;
							}
							tBuf.append(c);
						} else if (!isLastCommaOrNum && !inWord)
						{
							dBuf.append('#');
							markIndex.add(dBuf.length() - 1);
							isLastCommaOrNum = true;
							tBuf.append(c);
						} else if (inWord)
						{
							dBuf.append(c);
						} else
						{
							// Further digits of a run go only to tBuf, so "123" yields a single
							// '#'.
							tBuf.append(c);
						}
					}
					break;
				}
				default:
				{
					if (inNoteS)
					{
						dBuf.append(c);
					} else if (inS)
					{
						// Commas inside strings are encoded so they cannot be mistaken for the
						// separators between literals.
						if (c == ',')
						{
							tBuf.append(COMMA);
						} else
						{
							tBuf.append(c);
						}
					} else
					{
						// A following character such as ',' or ')' closes the numeric run.
						if (isLastCommaOrNum)
						{
							dBuf.append(c);
							isLastCommaOrNum = false;
							tBuf.append(',');
						} else
						{
							dBuf.append(c);
						}
						// Digits leave inWord unchanged, so a name like "a1b2" keeps all its
						// digits.
						inWord = 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || c == '_';
					}
					break;
				}
			}
		}
		return dBuf.toString();
	}

	/**
	 * Rescans the template while tracking strings and comments, and records the offset of each ':'
	 * and '?' found outside them; for "a=? and b=:x", params gets 2 and 10. String contents are
	 * not copied, but the closing "$'" is re-emitted, so the template's '$' markers survive.
	 */
	private static String collectPlaceholders(String sql, List<Integer> params)
	{
		if (sql == null)
			return "";
		StringBuilder sb = new StringBuilder(sql.length());
		boolean inS = false;
		boolean inNoteS = false;
		for (int i = 0, len = sql.length(); i < len; ++i)
		{
			char c = sql.charAt(i);
			switch (c)
			{
				case '\'':
				{
					if (inNoteS)
					{
						sb.append(c);
						break;
					}
					if (inS)
					{
						sb.append('$').append('\'');
					} else
					{
						sb.append('\'');
					}
					inS = !inS;
					break;
				}
				case '/':
				{
					if (inS)
						break;
					if (appendCommentOrChar(i, sql, '*', "/*", c, sb))
					{
						inNoteS = true;
						++i;
					}
					break;
				}
				case '*':
				{
					if (inS)
						break;
					if (appendCommentOrChar(i, sql, '/', "*/", c, sb))
					{
						inNoteS = false;
						++i;
					}
					break;
				}
				case ':':
				{
					sb.append(c);
					if (!inNoteS && !inS)
					{
						params.add(sb.length() - 1);
					}
					break;
				}
				case '?':
				{
					sb.append(c);
					if (!inNoteS && !inS)
					{
						params.add(sb.length() - 1);
					}
					break;
				}
				case '-':
				{
					if (inNoteS)
					{
						sb.append(c);
					} else if (!inS)
					{
						if (nextCharIs(i, sql, '-'))
						{
							int end = sql.indexOf('\n', i);
							if (end > -1)
							{
								sb.append(sql.substring(i, end + 1));
								i += end - i;
							} else
							{
								sb.append(sql.substring(i));
								i = sql.length();
							}
						} else
						{
							sb.append(c);
						}
					}
					break;
				}
				case 'E':
				case '.':
				{
					if (inNoteS)
					{
						sb.append(c);
					} else if (!inS)
					{
						sb.append(c);
					}
					break;
				}
				case '\n':
				case '\r':
				{
					if (!inS)
					{
						sb.append(c);
					}
					break;
				}
				case ' ':
				case '\t':
				{
					if (inNoteS)
					{
						sb.append(c);
					} else if (!inS)
					{
						sb.append(c);
					}
					break;
				}
				default:
				{
					if (!inNoteS && !inS)
					{
						sb.append(c);
					} else if (inNoteS)
					{
						sb.append(c);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Bounds-checked lookahead that returns false at the last character.
	 */
	private static boolean nextCharIs(int idx, String s, char c)
	{
		return idx + 1 < s.length() && s.charAt(idx + 1) == c;
	}

	/**
	 * When the next character completes the two-character marker, appends the marker and returns
	 * true so the caller skips that character; otherwise appends only the current character.
	 */
	private static boolean appendCommentOrChar(int idx, String s, char next, String multiChar, char orSingle, StringBuilder dBuf)
	{
		if (nextCharIs(idx, s, next))
		{
			dBuf.append(multiChar);
			return true;
		}
		dBuf.append(orSingle);
		return false;
	}

	/**
	 * Null or empty input returns the same array reference; otherwise a new array is built.
	 */
	public static BoundParameter[] setBoundParameterIndexByColonKey(String sql, BoundParameter[] params)
	{
		if (sql == null || params == null || params.length == 0)
			return params;

		return bindParameterIndexes(sql, params);
	}

	/**
	 * Counts ':' and '?' placeholders outside strings and comments, in order. At each ':', the
	 * first parameter whose key equals the running count as a decimal string gets the ':' offset
	 * as its start; the next space, tab, newline or comma gives its end. Example: "a=? and b=:2 "
	 * with key "2": '?' counts 1, ':' at 10 counts 2 and matches, and the space at 12 sets the
	 * end.
	 */
	private static BoundParameter[] bindParameterIndexes(String sql, BoundParameter[] params)
	{
		boolean inS = false;
		boolean inNoteS = false;
		boolean inParam = false;
		int paramCount = 0;
		int wkCount = -1;
		MutableBoundParameter[] wkParams = toMutable(params);

		for (int i = 0, len = sql.length(); i < len; i++)
		{
			char c = sql.charAt(i);
			switch (c)
			{
				case '\'':
				{
					if (!inNoteS)
						inS = !inS;
					break;
				}
				case '/':
				{
					if (inS)
						break;
					if (nextCharIs(i, sql, '*'))
					{
						inNoteS = true;
						++i;
					}
					break;
				}
				case '*':
				{
					if (inS)
						break;
					if (nextCharIs(i, sql, '/'))
					{
						inNoteS = false;
						++i;
					}
					break;
				}
				case ':':
				{
					if (!inNoteS && !inS)
					{
						inParam = true;
						++paramCount;
						for (int j = 0, lj = wkParams.length; j < lj; ++j)
						{
							if (wkParams[j].key.equals(String.valueOf(paramCount)))
							{
								wkParams[j].startCharIndexOrN1 = i;
								wkCount = j;
								break;
							}
						}
					}
					break;
				}
				case '?':
				{
					if (!inNoteS && !inS)
					{
						++paramCount;
					}
					break;
				}
				case '-':
				{
					if (!inNoteS && !inS && nextCharIs(i, sql, '-'))
					{
						int end = sql.indexOf('\n', i);
						if (end > -1)
						{
							// i lands on the newline and the loop increment skips it, so that
							// newline does not end an open parameter range.
							i += end - i;
						} else
						{
							i = sql.length();
						}
					}
					break;
				}
				case '\n':
				case '\r':
				{
					inParam = endParameterRange(inParam, wkCount, wkParams, i);
					if (!inParam)
					{
						wkCount = -1;
					}
					break;
				}
				case ' ':
				case '\t':
				{
					inParam = endParameterRange(inParam, wkCount, wkParams, i);
					if (!inParam)
					{
						wkCount = -1;
					}
					break;
				}
				case ',':
				{
					inParam = endParameterRange(inParam, wkCount, wkParams, i);
					if (!inParam)
					{
						wkCount = -1;
					}
					break;
				}
				default:
					break;
			}
		}

		return toBound(wkParams);
	}

	/**
	 * Always returns false so callers close the range; the end offset is written only when a ':'
	 * has matched a parameter.
	 */
	private static boolean endParameterRange(boolean inParam, int index, MutableBoundParameter[] params, int end)
	{
		if (inParam && index > -1)
		{
			params[index].endCharIndexOrN1 = end;
		}
		return false;
	}

	/**
	 * Works on copies so the input array's slots are never written; toBound converts them back
	 * into a new array.
	 */
	private static MutableBoundParameter[] toMutable(BoundParameter[] params)
	{
		MutableBoundParameter[] wk = new MutableBoundParameter[params.length];
		for (int i = 0, len = params.length; i < len; i++)
		{
			wk[i] = new MutableBoundParameter(params[i]);
		}
		return wk;
	}

	private static BoundParameter[] toBound(MutableBoundParameter[] params)
	{
		BoundParameter[] wk = new BoundParameter[params.length];
		for (int i = 0, len = params.length; i < len; i++)
		{
			wk[i] = params[i].toBoundParameter();
		}
		return wk;
	}
}
