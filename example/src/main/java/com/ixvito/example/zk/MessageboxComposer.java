/*
 * Message box page. Each button opens one kind of box with a fixed text, and no database is
 * touched. The confirm box's callback writes the name of the event it receives into the answer
 * label. The last two handlers throw instead of showing a box, leaving the exception to ZK's own
 * handling.
 */
package com.ixvito.example.zk;

import com.ixvito.base.dao.DAOException;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.Messagebox;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The message box page: each button shows one kind of box; the confirm box's answer is shown beside them.
 */
public class MessageboxComposer extends SelectorComposer<Component> {

	private static final Logger log = LoggerFactory.getLogger(MessageboxComposer.class);

	@Wire
	private Label answer;

	@Listen("onClick = #info")
	public void info() {
		Messagebox.info("3 orders found");
	}

	@Listen("onClick = #warn")
	public void warn() {
		Messagebox.warn("Order SO-0002 has no remark");
	}

	@Listen("onClick = #error")
	public void error() {
		Messagebox.error("ORA-00942: table or view does not exist, SQL: select * from ORD_MASTERS");
	}

	@Listen("onClick = #dbError")
	public void dbError() {
		// This overload also takes the class logger, alongside a DAOException built here rather
		// than one raised by a query.
		Messagebox.error(log, new DAOException("could not execute query: select o.ID from ORD_MASTERS o"));
	}

	@Listen("onClick = #confirm")
	public void confirm() {
		Messagebox.confirm("Send order SO-0003 again?", new EventListener<Event>() {
			@Override
			public void onEvent(Event event) {
				// Runs later, when the user answers, not during confirm(); answer must stay wired
				// for this callback to set it.
				answer.setValue(event.getName());
			}
		});
	}

	@Listen("onClick = #fail")
	public void fail() {
		throw new IllegalStateException("Order SO-0003 is locked by bob");
	}

	@Listen("onClick = #failInDatabase")
	public void failInDatabase() throws DAOException {
		// The DAOException carries an SQLException as its cause, so whatever handles it sees both
		// exceptions.
		throw new DAOException("update failed", new java.sql.SQLException("ORA-00054: resource busy, update ORD_MASTER"));
	}
}
