/*
 * An information icon with a fixed image and style. setInfo builds a popup holding a multiline
 * label and attaches it to the outermost BaseStyledWindow among the enclosing ID-space owners, or
 * else to the icon's page. Page attachment repeats that placement. An explicit setPopup call drops
 * the info popup, and hadSetPopup records whether such a popup is in effect. The source and
 * content setters are no-ops, so the image cannot be replaced.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.awt.image.RenderedImage;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zk.ui.Page;

public class Infoicon extends org.zkoss.zul.Image {
	private static final Logger	log = LoggerFactory.getLogger(Infoicon.class);

	private String				info;
	private boolean				hadSetPopup;
	private Popup				popup;

	public Infoicon() {
		super.setSrc("~./js/pcc/base/zul/img/info.png");
		super.setSclass("k0b-explain");
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
		// Clears an explicitly set popup reference so the info popup takes its place.
		if ( info != null && hadSetPopup ) {
			super.setPopup( (String) null );
		}
		if ( popup != null ) {
			popup.detach();
		}
		popup = new Popup();
		Label lbl = new Label( info );
		lbl.setMultiline( true );
		lbl.setTooltiptext( null );
		lbl.setParent( popup );
		attachPopup();
		// Calls the superclass directly, so this class's setPopup override does not discard the
		// popup just built.
		super.setPopup( "uuid(" + popup.getUuid() + "), end_before" );
	}

	// 将popup移到最上层窗体

	@Override
	public void onPageAttached(Page newpage, Page oldpage) {
		log.debug( "onPageAttached this.popup={}", popup);
		super.onPageAttached(newpage, oldpage);
		attachPopup();
	}

	private void attachPopup() {
		if ( popup == null ) {
			return;
		}
		Component spaceOwner = ownerComponent( this );
		// Climbs outward through nested ID-space owners until none encloses the current one.
		while ( spaceOwner != null && spaceOwner.getParent() != null ) {
			Component outer = ownerComponent( spaceOwner.getParent() );
			if ( outer == null ) {
				break;
			}
			spaceOwner = outer;
		}
		if ( spaceOwner instanceof BaseStyledWindow ) {
			BaseStyledWindow win = (BaseStyledWindow) spaceOwner;
			win.insertBeforeWithoutValidate( popup, win.getLastChild() );
		} else if ( this.getPage() != null ){
			popup.setPage( getPage() );
		}
	}

	private static Component ownerComponent(Component comp) {
		IdSpace owner = comp.getSpaceOwner();
		return owner instanceof Component ? (Component) owner : null;
	}

	@Override
	public void setPopup(String popup) {
		// An explicit popup replaces the info popup: the info text is cleared and its popup
		// detached.
		if ( popup != null && info != null ) {
			this.info = null;
			this.popup.detach();
			this.popup = null;
		}
		super.setPopup(popup);
		this.hadSetPopup = popup != null;
	}

	@Deprecated
	@Override
	public void setSrc(String src) {}

	@Deprecated
	@Override
	public void setContent(org.zkoss.image.Image image) {}

	@Deprecated
	public void setContent(RenderedImage image) {
	}
}
