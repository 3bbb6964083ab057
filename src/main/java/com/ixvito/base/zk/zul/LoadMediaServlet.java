/*
 * Serves the file a Basebutton has prepared for download. The request gives a desktop id (dtid)
 * and a component uuid. The servlet finds the session and desktop, then opens a UI engine update
 * and, inside it, asks the button for its download media. A String result is shown as a warning
 * page styled like a ZK window, and a Media result is streamed with no-cache headers. On failure,
 * client aborts and two session-state errors are dropped silently. Other errors are logged and
 * shown as an error page if the response is not yet committed; otherwise they are rethrown.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.LocaleUtils;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.util.media.Media;
import org.zkoss.web.servlet.http.Encodes;
import org.zkoss.web.servlet.http.Https;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.http.ExecutionImpl;
import org.zkoss.zk.ui.http.I18Ns;
import org.zkoss.zk.ui.http.WebManager;
import org.zkoss.zk.ui.sys.WebAppCtrl;

/**
 * 加载要下载的媒体
 */
class LoadMediaServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private final static Logger log = LoggerFactory.getLogger(LoadMediaServlet.class);

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        final ServletContext ctx = getServletContext();

        // false means no new session is created; with no session the user gets an error page, not
        // an HTTP error status.
        final Session sess = WebManager.getSession(ctx, request, false);
        if (sess == null) {
            response.setContentType("text/html; charset=UTF-8");
            response.getWriter().print(getMsgbox(request, response, Labels.getLabel("base.msg.error"), "Cannot load session"));
            return;
        }
        // Setup runs before the try block, and the value it returns is passed to I18Ns.cleanup in
        // the outer finally, so the request's locale state is restored on every path after this
        // point.
        final Object old = I18Ns.setup(sess, request, response,
        		sess.getWebApp().getConfiguration().getResponseCharset());
        // The login id is read before anything can fail, so prepareUserInSessionForError can put
        // the user back into the session later.
        MapBean userMB = (MapBean)sess.getAttribute("userMB");
        String login = null;
	    if (userMB != null) {
	    	login = (String)userMB.get("login_id");
	    }
        try {
        	log.debug(request.getRequestURL().toString()+'?'+request.getQueryString());
            final WebApp wapp = sess.getWebApp();
            final WebAppCtrl wappc = (WebAppCtrl)wapp;

            final String dtid = request.getParameter("dtid");
            final String uuid = request.getParameter("uuid");
            // getDesktopIfAny returns null for an unknown or missing dtid; the UiException that
            // follows is turned into an error page by the catch block.
            final Desktop desktop = wappc.getDesktopCache(sess).getDesktopIfAny(dtid);
            if (desktop == null)
                throw new UiException("Cannot load desktop");
            WebManager.setDesktop(request, desktop); //enable getDesktop before EXEC

            final Page page = null;
            final Execution exec = new ExecutionImpl(ctx, request, response, desktop, page);
            // Each beginUpdate is matched by endUpdate in the inner finally, including on the
            // early return for a String message and on any exception.
            wappc.getUiEngine().beginUpdate(exec);
            final Media data;
            try {
            	//添加语言本地化
            	Locale loginLocale = (Locale) sess.getAttribute("com.ixvito.base.servlets.BaseFilter.currLocale");
            	// When the session holds a locale under this key, it is made current before the
            	// button builds its media.
            	if (loginLocale != null) {
            		LocaleUtils.setCurrent(loginLocale);
            	}
            	
                final Component comp = desktop.getComponentByUuidIfAny(uuid);
                // A null component also fails this check, so an unknown uuid is logged as null and
                // ends in an error page.
                if (!(comp instanceof Basebutton)) {
                	log.debug("comp[{}]:{}", uuid, comp==null ? comp: comp.getClass().getName());
                	throw new UiException("Component is not a Basebutton:"+comp);
                }

                final Basebutton btn = (Basebutton)comp;
                // The result is handled as either a String message or a Media; any other type
                // fails the cast below.
                Object downloadData = btn.getDownloadMedia();
                //下载文件时出现异常，返回信息框而不进行下载
                if (downloadData instanceof String) {
                	response.getWriter().print(getMsgbox(request, response, Labels.getLabel("base.msg.warn"), (String) downloadData));
                	return;
                }
                // A null result passes the cast and is rejected after the update closes.
                data = (Media)downloadData;
            } finally {
                wappc.getUiEngine().endUpdate(exec);
            }
            if (data == null)
                throw new UiException("Cannot load file");

            // These headers stop browsers and proxies from caching the file.
            response.setHeader("Pragma", "public");
    		response.setHeader("Expires", "0");
    		response.setHeader("Cache-Control",
    						"must-revalidate, post-check=0, pre-check=0");
    		response.addHeader("Cache-Control", "private");
            response.setHeader("Content-Type", data.getContentType());
            response.setHeader("Content-Transfer-Encoding","binary");
            log.debug("media name={},length={}",data.getName(),data.getByteData().length);
            Https.write(request, response, data, true, true);
            return;
        } catch (Exception e) {
        	//ClientAbortException不作出错提示,但允许其它异常错误提示
        	boolean ignore = false;
        	// The whole cause chain is checked by simple class name, so a ClientAbortException at
        	// any depth stops error reporting without referring to the container's class.
        	Throwable ex = e;
        	while (ex != null) {
        		if ("ClientAbortException".equals(ex.getClass().getSimpleName())) {
        			ignore = true;
        			break;
        		}
        		ex = ex.getCause();
        	}
        	if (!ignore) {
        		String eMsg = e.getLocalizedMessage();
        		// These two IllegalStateException messages end the request with no log entry and
        		// no page.
        		if (e instanceof IllegalStateException && eMsg != null &&
        			(eMsg.contains("Cannot create a session after the response has been committed")
        		  || eMsg.contains("Session already invalidated"))	) {
        			return;
        		}
        		
        		// The user entry is put back into the session from the login id read earlier,
        		// before the error is logged.
        		prepareUserInSessionForError(sess, login);
            	log.error(e, "{}(version={})", eMsg, BaseConf.getVersion());
                if (!response.isCommitted()) {
                    String msg = e.toString();
                    // Example: "java.sql.SQLException: ..." contains "sql" at position 5, so the
                    // user sees the generic text, not the database message.
                    if (msg != null && (msg.indexOf("hql") > 0 || msg.indexOf("sql") > 0)){
                    	msg = "Error occured when retrieve or update data!";
                    }
                    // reset removes the cache and content headers already set and any buffered
                    // body, so the HTML page is not sent as the file.
                    response.reset();
                    response.setContentType("text/html; charset=UTF-8");
                    response.getWriter().print(getMsgbox(request, response, Labels.getLabel("base.msg.error"), msg));
                } else {
                    // Once the response is committed no page can be written, so the exception is
                    // rethrown: unchecked and I/O or servlet exceptions keep their type, and
                    // anything else is wrapped in a ServletException.
                    if (e instanceof RuntimeException)
                        throw (RuntimeException)e;
                    if (e instanceof IOException)
                        throw (IOException)e;
                    if (e instanceof ServletException)
                        throw (ServletException)e;
                    throw new ServletException(e);
                }
        	}
        } finally {
            I18Ns.cleanup(request, old);
        }
    }
    
	/**
	 * Adds a user entry only when the session has none; an existing entry is left untouched.
	 */
	private void prepareUserInSessionForError(Session session, String loginId) {
		//会话中缺少用户信息时，以登录ID补建
		MapBean user = (MapBean)session.getAttribute("userMB");
		if (user == null) {
			user = new MapBean("login_id",loginId);
		    session.setAttribute("userMB", user);
		}
	}
	    
    /**
     * 生成信息框页面，并替换需要转义的字符
     * <p>避免在HTML中出现异常, 及换行符在HTML中是无效的。</p>
     * 
     * @param s 出错信息
     * @return 信息框HTML
     */
    private static String getMsgbox(HttpServletRequest request, ServletResponse response, String title, String s) {
		// "&" is escaped first so that the entities added next are not escaped again. Example:
		// "a<b\r\nc" becomes "a&lt;b<br/>c".
		s = s.replaceAll("&", "&amp;").
			replaceAll("<","&lt;").
			replaceAll(">", "&gt;").
			replaceAll("\\r*\\n", "<br/>");
		String zkCss = null, baseCss = null;
		// If encoding a URL fails, the error is logged and the page is still built.
		try {
			zkCss = Encodes.encodeURL(request.getSession().getServletContext(), request, response,
							"~./zul/css/zk.wcs");
			baseCss = Encodes.encodeURL(request.getSession().getServletContext(), request, response,
					"~./js/pcc/base/zul/css/base.css.dsp");
		} catch (ServletException e) {
			log.error(e, "{}(version={})", e.getMessage(), BaseConf.getVersion());
		}
		// The markup copies the div nesting and CSS classes of a ZK highlighted window, so the
		// page looks like a ZK dialog with the title in the header and the escaped message in the
		// body.
		String html = new StringBuilder(       "<html><head>")
				.append(	"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>")
				.append(    "<title>Download</title>")
				.append(    "<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(zkCss).append("\">")
				.append(	"<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(baseCss).append("\">")
				.append(    "</head><body>")
				.append(    "<div class=\"z-window-highlighted z-window-highlighted-shadow\">")
				.append(      "<div class=\"z-window-highlighted-tl\">")
				.append(        "<div class=\"z-window-highlighted-tr\"></div>")
				.append(      "</div>")
				.append(      "<div class=\"z-window-highlighted-hl\">")
				.append(        "<div class=\"z-window-highlighted-hr\">")
				.append(          "<div class=\"z-window-highlighted-hm\">")
				.append(            "<div class=\"z-window-highlighted-header z-window-highlighted-header-move\">")
				.append(title)
				.append(            "</div>")
				.append(          "</div>")
				.append(        "</div>")
				.append(      "</div>")
				.append(      "<div class=\"z-window-highlighted-cl\">")
				.append(        "<div class=\"z-window-highlighted-cr\">")
				.append(          "<div class=\"z-window-highlighted-cm\">")
				.append(            "<div class=\"z-window-highlighted-cnt\">")
				.append(              "<span class=\"z-label\">").append(s).append("</span>")
				.append(            "</div>")
				.append(          "</div>")
				.append(        "</div>")
				.append(      "</div>")
				.append(      "<div class=\"z-window-highlighted-bl\">")
				.append(        "<div class=\"z-window-highlighted-br\"></div>")
				.append(      "</div>")
				.append(    "</div>")
				.append(    "</body></html>")
				.toString();
		return html;
	}
    
}
