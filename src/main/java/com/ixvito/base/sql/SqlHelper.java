/*
 * Static helpers that prepare SQL text for JDBC and describe it in errors and logs. getRealSql
 * turns named parameters such as :id into ? placeholders and returns the rewritten SQL with the
 * ordered parameter names; getLogMsg and getException use that list to look up values in a
 * parameter map and build a readable report, with formatSQL splitting single-line SQL before its
 * main clauses. isCall tells stored-procedure calls from other statements.
 */
package com.ixvito.base.sql;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SqlHelper {
	private static final Logger log = LoggerFactory.getLogger(SqlHelper.class);
	
	private SqlHelper() {}

	/**
	 * Throws SQLException when StringUtils.trimToNull yields null, so callers only ever receive
	 * non-null text.
	 */
	static String trimSQL(String sql) throws SQLException {
		sql = StringUtils.trimToNull(sql);
		if (sql == null)
			throw new SQLException("SQL cannot be null or empty when trimed.");
		return sql;
	}

	/**
	 * Expects trimmed, non-empty text, since charAt(0) fails on an empty string; true for escape
	 * syntax starting with { or text starting with call and a space, in any letter case.
	 */
	static boolean isCall(String sql) {
		if (sql.charAt(0) == '{')
			return true;
		else if (sql.length() > 4) {
			String sql2 = sql.substring(0, 5);
			return "call ".equalsIgnoreCase(sql2);
		}else
			return false;
	}

	/**
	 * Returns a two-element array: the SQL with each :name replaced by ?, and a List<String>
	 * naming each placeholder in order, where a plain ? is recorded as its 1-based position.
	 * Example: where a=:x and b=? gives where a=? and b=? with list [x, 2].
	 */
	static Object[] getRealSql(String sql) throws SQLException {
		sql = trimSQL(sql);
		List<String> paramIndex = new ArrayList<String>();
		StringBuilder realSqlB = new StringBuilder(sql.length());
		StringBuilder param = new StringBuilder();
		boolean inParam = false;
		boolean inString = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == ':' && !inString) {
				inParam = true;
				realSqlB.append('?');
			} else if (c == '?' && !inString) {
				realSqlB.append(c);
				paramIndex.add(String.valueOf(paramIndex.size() + 1));
			} else if (c == '\'') {
				realSqlB.append(c);
				// A doubled quote inside a literal is an escaped quote, so both are copied and the
				// literal stays open.
				if (inString && i < sql.length() - 1 && sql.charAt(i+1) == '\'')
				{
					realSqlB.append(c);
					i++;
				} else
					inString = !inString;
			} else if (c == ' '
					|| c == '='
					|| c == ')'
					|| c == ','
					|| c == '|'
					|| c == '+'
					|| c == '-'
					|| c == '*'
					|| c == '/'
					|| c == '>'
					|| c == '<'
					|| c == '!'
					|| c == '\t'
					|| c == '\r'
					|| c == '\n') {
				// Any of these characters ends a parameter name and is itself kept in the SQL.
				realSqlB.append(c);
				if (inParam) {
					inParam = false;
					paramIndex.add(param.toString());
					param = new StringBuilder();
				}
			} else {
				// Characters after a colon build the parameter name and are left out of the SQL.
				if (inParam)
					param.append(c);
				else
					realSqlB.append(c);
			}
		}
		// Catches a parameter name that runs to the end of the SQL, where no delimiter closes it.
		if (param.length() > 0) paramIndex.add(param.toString());
		return new Object[]{realSqlB.toString(), paramIndex};
	}

	/**
	 * Builds a new SQLException whose message is the original message followed by the getLogMsg
	 * report, and copies the original stack trace; a null original message appears as the text
	 * null.
	 */
	static SQLException getException(Throwable e,
			String action,
			String realSql, String sql, List<String> paramIndex,
			Map parameters) {
		String msg = getLogMsg(action, realSql, sql, paramIndex, parameters);
		String oldMsg = e.getLocalizedMessage();
		if (oldMsg != null && oldMsg.endsWith("\n"))
			msg = new StringBuilder(String.valueOf(oldMsg)).append(msg).toString();
		else
			msg = new StringBuilder(String.valueOf(oldMsg)).append("\r\n").append(msg).toString();
		SQLException ex = new SQLException(msg);
		ex.setStackTrace(e.getStackTrace());
		return ex;
	}
	/**
	 * Reports the action, the rewritten and the original SQL, then each distinct parameter with
	 * its value on its own line, or none.
	 */
	static String getLogMsg(String action,
			String realSql, String sql, List<String> paramIndex,
			Map parameters) {

		realSql = formatSQL(realSql);
		sql  = formatSQL(sql);

		StringBuilder sb = new StringBuilder();

		sb.append("Action:").append(action).append("\r\n")
				.append("Real SQL:\r\n").append(realSql).append("\r\n")
				.append("Action SQL:\r\n").append(sql).append("\r\n")
				.append("Parameters:");
		if (paramIndex != null && !paramIndex.isEmpty()) {
			Set<String> set = new HashSet<String>();
			for (String param: paramIndex) {
				// 重覆參數以第一個為準
				if (set.contains(param)) continue;
				set.add(param);

				Object key;
				// getRealSql stores positions such as 2 as strings, while the map may key them as
				// Integer; the Integer key is tried only when the string key is absent, so param 2
				// with map {2=5} under an Integer key prints 2:5.
				if (param != null 
						&& !parameters.containsKey(param)
						&& param.matches("^\\d+$"))
					key = Integer.valueOf(param);
				else
					key = param;
				Object value = parameters.get(key);

				sb.append("\r\n\t").append(param).append(':').append(value);
			}
		} else
			sb.append("none");
		
		return sb.toString();
	}
	
	/**
	 * Returns N/A for null and leaves text alone when it has a newline after the first character;
	 * otherwise prefixes a tab and breaks lines before clause keywords, copying quoted literals
	 * unchanged.
	 */
	private static String formatSQL(String sql) {
		if (sql == null)
			return "N/A";
		else if (sql.indexOf('\n') > 0)
			return sql;
		
		StringBuilder formattedSQL = new StringBuilder(sql.length());

		formattedSQL.append('\t');
		boolean inString = false;
		boolean nextBeWord = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				formattedSQL.append(c);
				if (inString && i < sql.length() - 1 && sql.charAt(i+1) == '\'')
				{
					formattedSQL.append(c);
					i++;
				} else
					inString = !inString;
			} else if (inString) {
				formattedSQL.append(c);
			} else if (c == ' '
					|| c == '\n'
					|| c == '\t'
					|| c == ')') {
				// A tab following a non-tab opens a new line, so each run of input tabs starts one
				// line indented by the run's length plus one.
				if (c == '\t' && i > 0 && formattedSQL.charAt(formattedSQL.length() - 1) != c)
					formattedSQL.append("\r\n\t") ;
				// Whitespace and ) mark that the next character may begin a clause keyword.
				nextBeWord = true;
				formattedSQL.append(c);
			} else {
				if (nextBeWord) {
					// Only the start of the word is compared, case-insensitively, so a word such
					// as settings after a space also counts as set.
					if (match(sql, i, "from") ||
							match(sql, i, "where") ||
							match(sql, i, "group") ||
							match(sql, i, "having") ||
							match(sql, i, "order") ||
							match(sql, i, "values") ||
							match(sql, i, "set") ||
							match(sql, i, "inner join") ||
							match(sql, i, "left outer join")) {
						// Skips the break when the current line holds only tabs, as right after a
						// tab run already opened a line; with no earlier break the first clause
						// always breaks.
						int pos = formattedSQL.lastIndexOf("\r\n\t");
						boolean isEmptyLine = true;
						if (pos > 0) {
							for (int j = pos + 3; j < formattedSQL.length(); j++) {
								char cc = formattedSQL.charAt(j);
								if (cc != '\t') {
									isEmptyLine = false;
									break;
								}
							}
						} else
							isEmptyLine = false;
						if (!isEmptyLine)
							formattedSQL.append("\r\n\t");
						
						// When the keyword follows a space rather than a tab, the new line copies
						// the extra tabs of the previous line so nested clauses keep their indent.
						char cc = sql.charAt(i - 1);
						if (cc != '\t') {
							pos = formattedSQL.lastIndexOf("\r\n\t", formattedSQL.length() - 4);
							if (pos > 0) {
								for (int j = pos + 3; j < formattedSQL.length(); j++) {
									cc = formattedSQL.charAt(j);
									if (cc == '\t')
										formattedSQL.append('\t');
									else
										break;
								}	
							}
						}
					}
					nextBeWord = false;
				}
				formattedSQL.append(c);
			}
		}
		// Removes one trailing tab, such as the indent left by a final line break.
		int lastIndex = formattedSQL.length() - 1;
		if (formattedSQL.charAt(lastIndex) == '\t')
			formattedSQL.deleteCharAt(lastIndex);
		return formattedSQL.toString();
	}
	/**
	 * Returns false rather than throwing when the keyword would run past the end of the SQL.
	 */
	private static boolean match(String sql, int i, String match) {
		int end = i + match.length();
		if (end > sql .length())
			return false;

		String sub = sql.substring(i, i + match.length());
		return match.equalsIgnoreCase(sub);
	}

	/**
	 * Prints a sample query formatted by formatSQL, with tab-separated nested conditions showing
	 * the indentation rules.
	 */
	public static void main(String[] args) {
		String sql = "select distinct m.*,vc.visit_count from fwcore.eip_sys_menu m inner join fwcore.eip_user_visit_count vc on m.sys_menu_id=vc.sys_menu_id left outer join fwcore.eip_role_menu rm on rm.sys_menu_id=m.sys_menu_id left outer join fwcore.eip_role r on r.role_id=rm.role_id left outer join fwcore.eip_role_user ru on ru.role_id=r.role_id where m.sys_id=:sys_id and vc.user_id=:user_id and m.is_disabled='N' and m.url is not null and length(m.url)>0 and r.is_disabled<>'Y' and (\tm.is_public='Y'\tor ru.user_id=:user_id\tor exists (\t\tselect * from fwcore.eip_role r2\t\tinner join fwcore.eip_role_user ru2 on r2.role_id=ru2.role_id\t\twhere r2.is_disabled='N' and ru2.user_id=:user_id\t\tand r2.role_id='SysAdm' and ru2.adm_sys_id=:sys_id\t)\tor :super_manager='Y' ) order by vc.visit_count,m.seq";
		System.out.println(formatSQL(sql));
	}
}
