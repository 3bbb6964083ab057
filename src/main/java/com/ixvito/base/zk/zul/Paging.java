/*
 * Pager whose page size follows a per-session user setting and which handles the client's
 * page-size change itself. Any setPageSize call is overridden by the session value when one is
 * stored. The client's onPageSize request sets the size directly and posts a PageSizeEvent.
 * Changing the total size redraws the whole widget.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;
import java.util.Map;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.au.AuRequests;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.event.PageSizeEvent;

class Paging extends org.zkoss.zul.Paging implements Paginal {
	private static final Logger log = LoggerFactory.getLogger(Paging.class);
	
	/** 儲存使用者單次自訂的每頁顯示筆數的session屬性名稱。*/
	public static final String USER_PAGESIZE_SETTING = "pcck0base_user_pagesize_setting";

	/** The event name sent by the client when the page size is changed.
	 */
	public static final String ON_PAGE_SIZE = "onPageSize";

	static {
		// Registering onPageSize as an important client event makes the client send it to the
		// server, where service handles it.
		addClientEvent(Paging.class, ON_PAGE_SIZE, CE_IMPORTANT);
	}

	
	public Paging(){
		super();
		setDetailed(true);
		// Re-applies the default size through the overriding setPageSize, so a size stored in the
		// session takes effect from construction.
		setPageSize(this.getPageSize());
		setWidgetClass("pcc.base.zul.Paging");
	}

	/** Constructor
	 * 
	 * @param totalsz
	 *            the total size
	 * @param pagesz
	 *            the page size
	 */
	public Paging(int totalsz, int pagesz) {
		this();
		
		setTotalSize(totalsz);
		setPageSize(pagesz);

		setWidgetClass("pcc.base.zul.Paging");
	}
	
	public void setTotalSize(int size) throws WrongValueException {
		super.setTotalSize(size);
		invalidate();
	}
	
	private Integer getUserPageSize() {
		Session session = Executions.getCurrent().getSession();
		return (Integer) session.getAttribute(USER_PAGESIZE_SETTING);
	}
	
	public void setPageSize(int size) throws WrongValueException {
		Integer userPageSize = getUserPageSize();
		// A stored session size beats the argument: with 20 stored, setPageSize(50) still gives
		// 20.
		if (userPageSize != null) {
			super.setPageSize(userPageSize);
		} else {
			super.setPageSize(size);
		}
	}
	
	public List getChildren() {
        return super.getChildren();
    }
	
	public void service(AuRequest request, boolean everError) {
		final String name = request.getCommand();

		if (name.equals("onPageSize")) {
			final Component comp = request.getComponent();
			final Map data = request.getData();
			// The size is read from the request data under the empty key and defaults to 0 when
			// absent; negatives are clamped, so -5 becomes 0.
			int size = AuRequests.getInt(data, "", 0);
			
			if(size < 0)
				size = 0;
		
			// Calling the superclass directly skips the session override, so the client's choice
			// applies even when a session size is stored.
			super.setPageSize(size);
			log.debug("service onPageSize : {}",this.getPageSize());
			// only post the event when there is data
			if (getTotalSize() > 0) {
				PageSizeEvent evt = new PageSizeEvent(name, comp, size);
				Events.postEvent(evt);
			}
		} else{			
			super.service(request, everError);
		}
	}
}
