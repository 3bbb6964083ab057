/*
 * Extends the log4j SMTP appender to hold back repeated error mails and to fill placeholders in
 * the subject. With batch mail on, an event's key is its message without the user suffix, plus its
 * stack trace. The first occurrence of a key is mailed at once. Later occurrences inside the batch
 * window are only recorded with their time and user. The first occurrence after the window is
 * mailed, its body lists the recorded times, and the record is then cleared. The keys and the
 * records are kept in static maps, shared by every instance.
 */
package com.ixvito.base.log;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class SMTPAppender extends org.apache.log4j.net.SMTPAppender {
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.S");
	// 對于每个错误消息，最后一次發送邮件的时间
	private static final Map<String, Long> lastMailTime = new ConcurrentHashMap<String, Long>();
	private static final Map<String, List<LogInfo>> ignoredMails = new ConcurrentHashMap<String, List<LogInfo>>();
	/**
	 * The batch window in milliseconds; for example, a batch-hour setting of 2 gives 7,200,000.
	 */
	private long batchMsec = BaseConf.getBatchHour() * 60 * 60 * 1000;

	protected String formatBody() {
		// get(i) reads without removing, so this copy is taken before the loop below drains the
		// buffer with get().
		List<LoggingEvent> events = new ArrayList<LoggingEvent>(cb.length());
		for (int i = 0; i < cb.length(); i++) {
			events.add(cb.get(i));
		}

		StringBuilder sbuf = new StringBuilder();

		// For HTML layouts the list of repeats goes after the header, so it ends up inside the
		// page; for other layouts it goes before the header.
		if (!(layout instanceof HTMLLayout)) {
			addIgnoredInfo(sbuf, events);
		}

		String t = layout.getHeader();
		if (t != null) {
			sbuf.append(t);
		}

		if (layout instanceof HTMLLayout) {
			HTMLLayout htmlLayout = (HTMLLayout) layout;
			addIgnoredInfo(sbuf, events);
			sbuf.append(htmlLayout.getTableHeader());
		}

		int len = cb.length();
		for (int i = 0; i < len; i++) {
			LoggingEvent event = cb.get();
			sbuf.append(layout.format(event));
			// When the layout leaves throwables out, their stack lines are appended here, one line
			// each.
			if (layout.ignoresThrowable()) {
				String[] s = event.getThrowableStrRep();
				if (s != null) {
					int len2 = s.length;
					for (int j = 0; j < len2; j++) {
						sbuf.append(s[j]);
						sbuf.append(Layout.LINE_SEP);
					}
				}
			}
		}

		t = layout.getFooter();
		if (t != null) {
			sbuf.append(t);
		}

		return sbuf.toString();
	}

	private void addIgnoredInfo(StringBuilder sb, List<LoggingEvent> events) {
		if (!BaseConf.isBatchLogMail()) {
			return;
		}
		if (events.size() > 0) {
			LoggingEvent event = events.get(events.size() - 1);
			String msgKey = getMsgKey(event);
			List<LogInfo> ignored = ignoredMails.get(msgKey);
			// sendBuffer has already added the event being mailed at the front of this list, so a
			// list of one holds only that event and nothing is printed. Entries are listed newest
			// first.
			if (ignored != null && ignored.size() > 1) {
				sb.append("The same messages are logged at the following time after last mail:");
				newLine(sb);

				for (LogInfo info : ignored) {
					// sdf is static and shared by every instance, so each use of it is
					// synchronized.
					synchronized (sdf) {
						sb.append("at ").append(sdf.format(new Date(info.time)));
					}
					if (info.user != null) {
						sb.append(" (user=").append(info.user).append(')');
					}
					newLine(sb);
				}

				newLine(sb);
				return;
			}
		}

	}

	private void newLine(StringBuilder sb) {
		// HTML layouts also get a BR tag, so the line break shows when the page is rendered.
		if (layout instanceof org.apache.log4j.HTMLLayout) {
			sb.append("<BR/>");
		}
		sb.append(System.lineSeparator());
	}

	@Override
	protected void sendBuffer() {
		if (!BaseConf.isBatchLogMail()) {
			sendBufferReal();
		} else {
			// Only the newest event decides the key. Example with a 2-hour window: on the first
			// occurrence lastSent is null, so the mail goes at once. An occurrence one hour later
			// is recorded and not mailed. An occurrence after three hours is mailed with the list
			// of repeats, and the list is then cleared.
			LoggingEvent event = cb.get(cb.length() - 1);
			String msgKey = getMsgKey(event);
			Long lastSent = lastMailTime.get(msgKey);
			if (lastSent == null) {
				lastMailTime.put(msgKey, System.currentTimeMillis());
				sendBufferReal();
			} else {
				List<LogInfo> ignored = ignoredMails.get(msgKey);
				if (ignored == null) {
					ignored = new Vector<LogInfo>();
					ignoredMails.put(msgKey, ignored);
				}

				ignored.add(0, new LogInfo(event));

				if (System.currentTimeMillis() - lastSent > batchMsec) {
					lastMailTime.put(msgKey, System.currentTimeMillis());
					sendBufferReal();
					if (ignored != null) {
						ignored.clear();
					}
				} else {
					// get() removes the oldest event from the buffer while this mail is held back.
					cb.get();
				}
			}
		}
	}

	private void sendBufferReal() {
		// 切換Subject。
		String subject = super.getSubject();

		String serverIP = NetUtils.getServerIP();

		LoggingEvent event = cb.get(cb.length() - 1);
		// The logger name is used as a replaceAll replacement, where $ means a group reference, so
		// each $ is escaped first; for example "Outer$Inner" becomes "Outer\$Inner", which the
		// replacement turns back into "Outer$Inner".
		String className = event.getLoggerName().replaceAll("\\$", "\\\\\\$");
		String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
		String exMsg = (String) event.getMessage();

		// Line breaks become spaces, and messages longer than 250 characters are cut to 250 plus "
		// ...", so the subject stays on one line.
		if (exMsg != null && exMsg.indexOf("\n") >= 0) {
			exMsg = exMsg.replaceAll("\\\r*\\\n", " ");
		}

		if (exMsg != null && exMsg.length() > 250) {
			exMsg = exMsg.substring(0, 250) + " ...";
		}

		// The message is passed through quoteReplacement because it may contain $ or backslashes.
		String newSubject = subject.replaceAll("%ip", serverIP == null ? "" : serverIP).replaceAll("%cn", className)
				.replaceAll("%csn", classSimpleName).replaceAll("%ex", exMsg == null ? "" : Matcher.quoteReplacement(exMsg));
		try {
			super.msg.setSubject(newSubject);
		} catch (MessagingException e) {
			LogLog.error("Could not set subject.", e);
		}
		// The parent's sendBuffer builds the body through formatBody and sends msg with the
		// subject just set.
		super.sendBuffer();
	}

	/**
	 * For example, "save failed[#user=u1]" with no throwable gives "save failed" plus "null",
	 * because Arrays.toString of a null array is "null". Messages that differ only in the user
	 * therefore share one key.
	 */
	private static String getMsgKey(LoggingEvent event) {
		// 去掉消息末尾的用户信息，再加上异常堆棧作为键
		String msg = event.getRenderedMessage();
		int index = msg.indexOf("[#user=");
		if (index >= 0) {
			msg = msg.substring(0, index);
		}

		String[] stacks = event.getThrowableStrRep();
		String stack = Arrays.toString(stacks);

		return msg + stack;
	}

	private static String getLoginId() {
		MapBean user = Slf4jLog4jLoggerAdapter.getUserInSession();
		if (user == null) {
			return null;
		}
		return (String) user.get("login_id");
	}

	/**
	 * Records when a held-back event happened and who caused it. The user is the session's login
	 * id, or else the text between "[#user=" (7 characters) and a closing "]" at the end of the
	 * message, so "x[#user=u1]" gives "u1". An empty id becomes null.
	 */
	private static class LogInfo {
		private long time;
		private String user;

		public LogInfo(LoggingEvent event) {
			this.time = event.getTimeStamp();
			this.user = SMTPAppender.getLoginId();
			if (this.user == null) {
				String msg = event.getRenderedMessage();
				int index = msg.indexOf("[#user=");
				if (index < 0 || !msg.endsWith("]")) {
					return;
				}
				this.user = msg.substring(index + 7, msg.length() - 1);
				if (this.user.length() == 0) {
					this.user = null;
				}
			}
		}
	}

}
