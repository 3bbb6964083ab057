/*
 * Base ZK window for application pages. Each constructor sizes the window to fill its parent and
 * copies user data from the session and operating context from the current execution into final
 * fields. It then calls constructAction, which may fetch a per-user permission map for the request
 * URL and share it on the desktop, and which links onCreate to a later onAfterCreate hook.
 * Permission queries read that map by limitNo and action key. Modal mode is refused unless the
 * window is a ModalWindow. Rendering sends enterToTab and a main-window flag to the client widget.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.common.bean.User;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.servlets.BaseFilter;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.fn.CommonFns;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.util.EipUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.zkoss.web.fn.ServletFns;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.ConventionWires;
import org.zkoss.zul.Html;

public class Window extends org.zkoss.zul.Window implements AfterCompose {
	private static final Logger log = LoggerFactory.getLogger(Window.class);
	protected final Session session;
	@Deprecated
	protected final User user;
	protected final MapBean userMB;
	protected final boolean isSuperManager;
	/**
	 * Keyed first by limitNo, then by action key such as add, modify, delete, toPdf or toXls. It
	 * stays null when permissions are not loaded, and then every permission query answers true.
	 */
	private Map<String, Map<String, Boolean>> limitMap;
	/**
	 * Null means not set here, so rendering falls back to BaseConf.isEnterToTab().
	 */
	private Boolean enterToTab;
	private Boolean mainControlWindow;
	protected final String opCompNo;
	protected final String opFactNo;
	/**
	 * Built as EipUtils.getEipURL() followed by the dUrl execution attribute, or null when that
	 * attribute is absent.
	 */
	protected final String directAccessURL;
	private final String menuId;

	/**
	 * Must run while an execution is current, since Executions.getCurrent() is used directly. The
	 * four constructors differ only in title and border and in the two flags passed to
	 * constructAction; this one loads permissions and asks for image preloading.
	 */
	public Window() {
		super.setBorder("none");
		setWidth("100%");
		setHeight("100%");

		session = Executions.getCurrent().getSession();
		user = (User) session.getAttribute("user");
		userMB = (MapBean) session.getAttribute("userMB");
		final Boolean isSMr = (Boolean) session.getAttribute("isSuperManager");
		// A missing session attribute counts as not a super manager.
		isSuperManager = isSMr == null ? false : isSMr;
		final Execution exec = Executions.getCurrent();
		opCompNo = (String) exec.getAttribute("op_comp");
		opFactNo = (String) exec.getAttribute("op_fact");
		menuId = (String) exec.getAttribute("menuId");
		final String dUrl = (String) exec.getAttribute("dUrl");
		if (dUrl != null) {
			directAccessURL = EipUtils.getEipURL() + dUrl;
		} else {
			directAccessURL = null;
		}
		constructAction(true, true);
	}

	/**
	 * Passing false skips the permission lookup, leaving limitMap null so every getPermission call
	 * returns true.
	 */
	public Window(boolean loadButtonPermission) {
		super.setBorder("none");
		setWidth("100%");
		setHeight("100%");

		session = Executions.getCurrent().getSession();
		user = (User) session.getAttribute("user");
		userMB = (MapBean) session.getAttribute("userMB");
		final Boolean isSMr = (Boolean) session.getAttribute("isSuperManager");
		isSuperManager = isSMr == null ? false : isSMr;
		final Execution exec = Executions.getCurrent();
		opCompNo = (String) exec.getAttribute("op_comp");
		opFactNo = (String) exec.getAttribute("op_fact");
		menuId = (String) exec.getAttribute("menuId");
		final String dUrl = (String) exec.getAttribute("dUrl");
		if (dUrl != null) {
			directAccessURL = EipUtils.getEipURL() + dUrl;
		} else {
			directAccessURL = null;
		}
		constructAction(loadButtonPermission, true);
	}

	public Window(boolean loadButtonPermission, boolean preloadImg) {
		super.setBorder("none");
		setWidth("100%");
		setHeight("100%");

		session = Executions.getCurrent().getSession();
		user = (User) session.getAttribute("user");
		userMB = (MapBean) session.getAttribute("userMB");
		final Boolean isSMr = (Boolean) session.getAttribute("isSuperManager");
		isSuperManager = isSMr == null ? false : isSMr;
		final Execution exec = Executions.getCurrent();
		opCompNo = (String) exec.getAttribute("op_comp");
		opFactNo = (String) exec.getAttribute("op_fact");
		menuId = (String) exec.getAttribute("menuId");
		final String dUrl = (String) exec.getAttribute("dUrl");
		if (dUrl != null) {
			directAccessURL = EipUtils.getEipURL() + dUrl;
		} else {
			directAccessURL = null;
		}
		constructAction(loadButtonPermission, preloadImg);
	}

	/**
	 * Keeps the given title, border and closable setting instead of forcing the border to none.
	 */
	public Window(String title, String border, boolean closable) {
		super(title, border, closable);
		setWidth("100%");
		setHeight("100%");

		session = Executions.getCurrent().getSession();
		user = (User) session.getAttribute("user");
		userMB = (MapBean) session.getAttribute("userMB");
		final Boolean isSMr = (Boolean) session.getAttribute("isSuperManager");
		isSuperManager = isSMr == null ? false : isSMr;
		final Execution exec = Executions.getCurrent();
		opCompNo = (String) exec.getAttribute("op_comp");
		opFactNo = (String) exec.getAttribute("op_fact");
		menuId = (String) exec.getAttribute("menuId");
		final String dUrl = (String) exec.getAttribute("dUrl");
		if (dUrl != null) {
			directAccessURL = EipUtils.getEipURL() + dUrl;
		} else {
			directAccessURL = null;
		}
		constructAction(true, true);
	}

	/**
	 * Permissions load only when all five conditions hold: the flag is set, userMB exists with a
	 * user_id, the window is not a ModalWindow, and BaseFilter does not exempt the request.
	 */
	private void constructAction(boolean loadButtonPermission, boolean preloadImg) {
		final HttpServletRequest request = Executions.getCurrentHttpServletRequest();
		log.debug("sessions={}", session.getAttributes());

		if (loadButtonPermission && userMB != null && userMB.get("user_id") != null && !(this instanceof ModalWindow) && !BaseFilter.isIgnorePermissionCheck(request)) {
			// The lookup URL includes the query string, for example a request to /app/a.zul with
			// query x=1 looks up /app/a.zul?x=1.
			final StringBuffer url = request.getRequestURL();
			if (request.getQueryString() != null) {
				url.append('?').append(request.getQueryString());
			}
			// When the execution carries a menuId, the lookup uses the overload that also takes
			// the menu id.
			if (menuId != null) {
				limitMap = EipUtils.getPermission((String) userMB.getExisting("user_id"), menuId, url.toString());
			} else {
				limitMap = EipUtils.getPermission((String) userMB.getExisting("user_id"), url.toString());
			}
			final Desktop desktop = Executions.getCurrent().getDesktop();
			// The map is shared on the desktop only when a desktop exists and the lookup returned
			// a map.
			if (desktop != null && limitMap != null) {
				desktop.setAttribute("limitMap", limitMap);
			}
		}

		// Both listeners are stateless singletons that cast the event target to Window. onCreate
		// posts onAfterCreate, so _onAfterCreate runs as a later, separate event after creation
		// handling finishes.
		addEventListener("onCreate", OnCreateListener.INSTANCE);
		addEventListener("onAfterCreate", OnAfterCreateListener.INSTANCE);

		// image preloading is currently switched off
		final boolean shouldPreloadImg = false;
		// When enabled, this adds a hidden Html child of img tags so the browser fetches these
		// images early; any failure is only logged.
		if (shouldPreloadImg && !(this instanceof ModalWindow) && preloadImg) {
			try {
				final StringBuilder content = new StringBuilder();
				content.append("<img src='").append(request.getContextPath()).append("/zkau/web/js/pcc/base/zul/img/1pxTransparent.gif'/>");

				final String[] imgs = new String[] {"~./js/pcc/base/zul/img/1pxTransparent.gif", "~./js/pcc/base/zul/img/btn16.png", "~./js/pcc/base/zul/img/btn24.png", "~./zk/img/progress4.gif"};
				final String[] themeImgs =
						new String[] {"~./zul/img/layout/borderlayout-hm.png", "~./zul/img/layout/borderlayout-btn.png", "~./zul/img/grid/column-bg.png", "~./zul/img/grid/head-bg.png",
								"~./zul/img/splt/splt-h.png", "~./zul/img/splt/splt-v.png", "~./zul/img/splt/colps-l.png", "~./zul/img/splt/colps-b.png", "~./zul/img/common/toolbar-hm.png",
								"~./zul/img/common/bar-bg.png", "~./zul/img/wnd/wnd-clr.png"};

				for (final String img : imgs) {
					content.append("<img src='").append(ServletFns.encodeURL(img)).append("'/>");
				}

				for (final String img : themeImgs) {
					content.append("<img src='").append(CommonFns.encodeThemeURL(img)).append("'/>");
				}

				final Html html = new Html();
				html.setParent(this);
				html.setVisible(false);
				html.setContent(content.toString());
			} catch (final Exception e) {
				log.error(e);
			}
		}
	}

	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();

		@Override
		public void onEvent(Event event) throws Exception {
			final Window win = (Window) event.getTarget();
			win._onCreate();
		}
	}

	/**
	 * Package-private hook; a same-package subclass overriding it should keep posting
	 * onAfterCreate or _onAfterCreate will never run.
	 */
	void _onCreate() {
		Events.postEvent("onAfterCreate", this, null);
	}

	private static class OnAfterCreateListener implements EventListener {
		static final OnAfterCreateListener INSTANCE = new OnAfterCreateListener();

		@Override
		public void onEvent(Event event) throws Exception {
			final Window win = (Window) event.getTarget();
			win._onAfterCreate();
		}
	}

	/**
	 * Empty hook for same-package subclasses, called on the onAfterCreate event.
	 */
	void _onAfterCreate() {
	}

	/**
	 * Runs after the children are composed. It wires child components to matching members by
	 * naming convention and adds the conventional event forwards onto this window.
	 */
	@Override
	public void afterCompose() {
		ConventionWires.wireVariables(this, this);
		ConventionWires.addForwards(this, this);
	}

	/**
	 * Returns true when there is no user, no map or no key. A null limitNo means "M". Example with
	 * map {M: {add: false}}: add gives false, delete gives true because a missing key allows, and
	 * limitNo "X" throws UiException. For a ModalWindow that is its own root, it uses the first
	 * page root Window whose map has limitNo, or false if none; otherwise it asks the root window.
	 */
	boolean getPermission(String key, String limitNo) {
		if (user != null && limitMap != null && key != null) {
			if (limitNo == null)
				limitNo = "M";

			if (!(this instanceof ModalWindow)) {
				final Map<String, Boolean> map = limitMap.get(limitNo);
				if (map == null) {
					final String msg = StringUtils.format(" limitNo[{}] not found for this page", limitNo);
					throw new UiException(msg);
				}
				final Boolean result = map.get(key);
				if (result == null) {
					// default fail-safe to true
					return true;
				}
				return result;
			} else if (getRoot() == this) {
				if (getPage() == null)
					return false;
				for (final Object root : getPage().getRoots()) {
					if (root instanceof Window) {
						final Window win = (Window) root;
						if (win.limitMap != null) {
							final Map<String, Boolean> map = ((Window) root).limitMap.get(limitNo);
							if (map != null) {
								final Boolean result = map.get(key);
								if (result == null) {
									return true;
								}
								return result;
							}
						}
					}
				}
				return false;
			} else {
				return ((Window) getRoot()).getPermission(key, limitNo);
			}
		} else {
			return true;
		}
	}

	public boolean getPermissionOfAdd(String limitNo) {
		return getPermission("add", limitNo);
	}

	public boolean getPermissionOfModify(String limitNo) {
		return getPermission("modify", limitNo);
	}

	public boolean getPermissionOfDelete(String limitNo) {
		return getPermission("delete", limitNo);
	}

	public boolean getPermissionOfPDF(String limitNo) {
		return getPermission("toPdf", limitNo);
	}

	/**
	 * @return true as long as any limitNo has permission
	 */
	public boolean hasAnyPermissionOfPDF() {
		if (user != null && limitMap != null) {
			final Set<String> limitNos = limitMap.keySet();
			for (final String limitNo : limitNos) {
				final Boolean p = limitMap.get(limitNo).get("toPdf");
				if (p != null && p) {
					return true;
				}
			}
			return false;
		} else
			return true;
	}

	public boolean getPermissionOfXls(String limitNo) {
		return getPermission("toXls", limitNo);
	}

	/**
	 * @return true as long as any limitNo has permission
	 */
	public boolean hasAnyPermissionOfXls() {
		if (user != null && limitMap != null) {
			final Set<String> limitNos = limitMap.keySet();
			for (final String limitNo : limitNos) {
				final Boolean p = limitMap.get(limitNo).get("toXls");
				if (p != null && p) {
					return true;
				}
			}
			return false;
		} else
			return true;
	}

	/**
	 * smartUpdate pushes the value to a widget that is already rendered; renderProperties covers
	 * the first render.
	 */
	public void setEnterToTab(boolean enterToTab) {
		this.enterToTab = enterToTab;
		smartUpdate("enterToTab", this.enterToTab);
	}

	/**
	 * Modal mode is allowed only for ModalWindow; every other mode name passes straight to the
	 * superclass.
	 */
	public @Override void setMode(String name) {
		if ("modal".equals(name)) {
			if (!(this instanceof ModalWindow)) {
				throw ExceptionHelper.getUiException("Unsupported mode[modal] for Window({}), use ModaWindow"
						+ "stead.", new Object[] {this});
			}
			super.setMode(name);
		} else {
			super.setMode(name);
		}

	}

	/**
	 * Same rule as setMode(String), checked against the MODAL constant.
	 */
	public @Override void setMode(int mode) {
		if (MODAL == mode) {
			if (!(this instanceof ModalWindow)) {
				throw ExceptionHelper.getUiException("Unsupported mode[MODAL] for Window({}), use ModalWin"
						+ "Windowd.", new Object[] {this});
			}
			super.setMode(mode);
		} else {
			super.setMode(mode);
		}

	}

	/**
	 * Only a ModalWindow may run doModal; any other Window gets a UiException.
	 */
	public @Override void doModal() throws SuspendNotAllowedException {
		if (this instanceof ModalWindow) {
			super.doModal();
		} else {
			throw ExceptionHelper.getUiException("Unsupported method for Window({}), use ModalWindow instead.", new Object[] {this});
		}
	}

	public @Override List getChildren() {
		return super.getChildren();
	}

	@Override
	protected void renderProperties(final ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);

		// isMainControlWindow is always sent as 1, whatever the mainControlWindow field holds.
		render(renderer, "enterToTab", enterToTab == null ? BaseConf.isEnterToTab() : enterToTab);
		render(renderer, "isMainControlWindow", 1);
	}
}
