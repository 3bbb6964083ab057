/*
 * An error page window: onCreate reads the servlet error message and exception from the request
 * and replaces database errors with a generic text. It then logs under a logger chosen from the
 * combined stack trace, fills the labels and drains pending events. afterCompose must run first so
 * that msgLbl, timeLbl and btn are wired by convention.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.dao.DAOException;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.Labels;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.mesg.Messages;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.impl.AbstractExecution;
import org.zkoss.zk.ui.util.ConventionWires;
import org.zkoss.zul.mesg.MZul;

public class ErrorMessageWindow extends org.zkoss.zul.Window implements AfterCompose {
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is only used inside a
	 * synchronized block.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Label msgLbl;
	private Label timeLbl;
	private Button btn;

	public ErrorMessageWindow() {
		super.setWidth("auto");
		super.setHeight("auto");
		super.setSizable(true);
	}
	
	public void afterCompose() {
		ConventionWires.wireVariables(this, this);
		ConventionWires.addForwards(this, this);
	}
	
	public void onCreate() {
		handleError();
	}
	
	private void handleError() {
		setTitle(ErrorHandler.getErrMsgBoxTitle());

		HttpServletRequest request = (HttpServletRequest) Executions.getCurrent().getNativeRequest();
		String msg = (String) request.getAttribute("javax.servlet.error.message");
		// The exception attribute must be present, since e is dereferenced without a null check.
		Throwable e = (Throwable) request.getAttribute("javax.servlet.error.exception");

		// database errors may be wrapped anywhere in the cause chain
		boolean isDBEx = e instanceof DAOException || e instanceof SQLException;
		if (!isDBEx) {
			Throwable ex = e.getCause();
			while (ex != null) {
				isDBEx = ex instanceof DAOException || ex instanceof SQLException;
				if (isDBEx) {
					break;
				}
				ex = ex.getCause();
			}
		}
		
		if (isDBEx) {
			// Database failures show only a generic message; the full exception is still logged
			// below.
			msg = "Error occured when access database.";
		} else {
			if (StringUtils.isBlank(msg))
				msg = e.toString();
		}

		String wrappedMsg = ErrorHandler.wrapMsg(msg);
		StackTraceElement[] stackTraceArr = e.getStackTrace();
		List<StackTraceElement> stes = CollectionUtils.newArrayList(stackTraceArr);
		// Frames of the exception come first, followed by those of each cause in chain order.
		Throwable cause = e.getCause();
		while (cause != null) {
			for (StackTraceElement s : cause.getStackTrace())
				stes.add(s);
			cause = cause.getCause();
		}
		
		if (stes.size() > 0) {
			// log under the first application class, falling back to the last framework class
			StackTraceElement ste = null;
			StackTraceElement steBase = null;
			// Skips this class and sun., jdk., java., javax. and org. frames; the first other frame
			// outside com.ixvito.base wins, otherwise the last base frame seen is used.
			for (int i=0; i<stes.size(); i++) {
				StackTraceElement steBuf = stes.get(i);
				if (getClass().getName().equals(steBuf.getClassName()))
					continue;
				if (StringUtils.startsWithAny(steBuf.getClassName(), "sun.", "jdk.", "java.", "javax.", "org."))
					continue;
				// For example, frames [java.lang.X, com.ixvito.base.A, com.app.B] pick com.app.B.
				// Frames [com.ixvito.base.A, com.ixvito.base.C] fall back to C.
				if (!steBuf.getClassName().startsWith("com.ixvito.base.")) {
					ste = steBuf;
					break;
				}
				steBase = steBuf;
			}
			if (ste == null) {
				ste = steBase;
			}
			if (ste != null)
				LoggerFactory.getLogger(ste.getClassName()).error(e, wrappedMsg);
			else
				ErrorHandler.logError(e, wrappedMsg);
		} else {
			ErrorHandler.logError(e, wrappedMsg);
		}
		
		// The chosen message is inserted as the label's argument.
		msg = Labels.getLabel("base.msg.defaultErrorMsg", msg);
		msgLbl.setValue(msg);
		btn.setLabel(Messages.get(MZul.OK));
		synchronized (sdf) {
			timeLbl.setValue(new StringBuilder("@").append(sdf.format(new Date())).toString());
		}
		
		// drain pending events
		AbstractExecution execution = (AbstractExecution) Executions.getCurrent();
		while (execution.getNextEvent() != null);
	}
}
