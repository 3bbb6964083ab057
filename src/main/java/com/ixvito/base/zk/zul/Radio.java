/*
 * Extends the ZK radio so that checking it reports the change to the edit controller of its
 * Radiogroup, and so that its group is typed as this package's Radiogroup. Every constructor runs
 * init, which attaches one shared, stateless onBlur listener that routes the event back to the
 * target radio.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.util.List;

import org.zkoss.zk.au.AuRequest;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * 单选项,选中状态变化时通知所属Radiogroup的编辑控制器
 */
public class Radio extends org.zkoss.zul.Radio{
	private static final Logger log = LoggerFactory.getLogger(Radio.class);
	
	static {
		// Registers onBlur as a client event for this class, so blur events from the browser reach
		// the server-side listener added in init.
		addClientEvent(Radio.class, "onBlur", 8193);
	}
	
	public Radio(){
		init();
	}
	
	public Radio(String label, String image) {
		super(label, image);
		init();
	}

	public Radio(String label) {
		super(label);
		init();
	}
	
	private void init(){
		addEventListener("onBlur",OnBlurListener.INS);
	}
	
	private static final class OnBlurListener implements EventListener{
		private static final OnBlurListener INS = new OnBlurListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Radio rdo = (Radio)event.getTarget();
			rdo._onBlur(event);
		}
	}
	
	private void _onBlur(Event event){
	}
	
	@Override
	public Radiogroup getRadiogroup(){
		return (Radiogroup) super.getRadiogroup();
	}
	
	@Override
	public void setRadiogroup(org.zkoss.zul.Radiogroup radiogroup) {
		super.setRadiogroup(radiogroup);
	}
	
	public void setRadiogroup(Radiogroup radiogroup) {
		super.setRadiogroup(radiogroup);
	}
	
	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, true);
	}
	
	/**
	 * With handleChange false, Radiogroup can check or uncheck every radio while setting a value
	 * and then send a single change notification itself, instead of one per radio.
	 */
	void setChecked(boolean checked, boolean handleChange) {
		super.setChecked(checked);
		if (handleChange && getRadiogroup() != null) {
			EGridLikeEditCtrler.handleChangedEvent(getRadiogroup());
		}
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
	
	@Override
	public void service(AuRequest request, boolean everError) {
		request.getCommand();
		super.service(request, everError);
	}
}
