/*
 * Shows a PDF inside a modal window that takes 90% of the page. A Borderlayout's center region
 * holds an Iframe. The constructor reads the User-Agent header of the current servlet request, so
 * it has to be built while a ZK request is being handled. toPDF sets the iframe content and only
 * then opens the window modally.
 */
package com.ixvito.base.zk.report.pdf;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.ui.Executions;
import com.ixvito.base.zk.zul.ModalWindow;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Center;
import org.zkoss.zul.Iframe;

/**
 * 在单独的窗口中显示
 * @see ModalWindow
 */
class ShowPdfInWindow extends ModalWindow {
	private final static Logger log = LoggerFactory.getLogger(ShowPdfInWindow.class);
	private static final long serialVersionUID = 1L;
	private Iframe pdf;

	ShowPdfInWindow(){
		setTitle("PDF");
		setBorder("normal");
		setWidth("90%");
		setHeight("90%");
		setMaximizable(true);
        Borderlayout layout = new Borderlayout();
        layout.setWidth("100%");
        layout.setHeight("100%");
        layout.setParent(this);
        // 设置overflow属性,使iPad的Safari浏览器中可以滚动
        Center center = new Center();
        // The iframe scrolls inside this region on touch devices through overflow and touch
        // scrolling.
        center.setStyle("overflow: auto; -webkit-overflow-scrolling: touch;");
        center.setAutoscroll(true);
        center.setParent(layout);

        String userAgent = Executions.getCurrentHttpServletRequest().getHeader("User-Agent");
        log.debug("userAgent={}", userAgent);

        pdf = new Iframe();
        pdf.setParent(center);
        // CriOS表示是chrome浏览器上ios系统的useragent.
        // ios或mac上加大iframe高度, 其他系统使用100%.
        if(userAgent.indexOf("CriOS") > 0 || userAgent.indexOf("Mac OS")>0){
    		pdf.setWidth("100%");
    		pdf.setHeight("10000%");
        }else{
    		pdf.setWidth("100%");
    		pdf.setHeight("100%");
        }
	}

	void toPDF(Media media) {
		try {
			// The content is set before doModal, so the frame already holds the PDF when the
			// window appears.
			pdf.setContent(media);
			doModal();
		} catch (SuspendNotAllowedException e) {
			e.printStackTrace();
		}
	}
}
