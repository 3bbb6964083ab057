/*
 * Button that shows its label as trimmed tooltip text until a tooltip is set explicitly. setLabel
 * copies the label into the tooltip only while hasCustomTooltip is false, and all three tooltip
 * setters set that flag. setUpload keeps the button's mold unchanged across the upload setting,
 * and toString prints uuid, id and label or tooltip. disableBtns sets the disabled state on a
 * group of buttons at once.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.StringUtils;

import java.util.List;


public class Button extends org.zkoss.zul.Button {
	public static final String 
		ORIENT_HORIZONTAL="horizontal",
		ORIENT_VERTICAL="vertical",
		
		DIR_NORMAL="normal",
		DIR_REVERSE="reverse";
	
	/**
	 * Set by any tooltip setter and never cleared, so after that later label changes no longer
	 * replace the tooltip text.
	 */
	private boolean hasCustomTooltip;

	public Button() {
		super();
	}

	public Button(String label, String image) {
		super(label, image);
	}

	public Button(String label) {
		super(label);
	}
	
	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		if (!hasCustomTooltip) {
			setTooltiptextSafely(label); // use the label as tooltip
		}
	}

	@Override
	public void setTooltip(String tooltip) {
		super.setTooltip(tooltip);
		hasCustomTooltip = true;
	}

	@Override
	public void setTooltip(org.zkoss.zul.Popup popup) {
		super.setTooltip(popup);
		hasCustomTooltip = true;
	}

	@Override
	public void setTooltiptext(String tooltiptext) {
		setTooltiptextSafely(tooltiptext);
		hasCustomTooltip = true;
	}

	/**
	 * The text is trimmed; the client encodes it. A null value clears the tooltip text.
	 */
	private void setTooltiptextSafely(String tooltiptext) {
		String safeText;
		
		if (tooltiptext == null) {
			safeText = null;
		} else {
			safeText = tooltiptext.trim();
		}
		super.setTooltiptext(safeText);
	}
	
	/**
	 * 为避免因传递非空值而引起按钮类型在组件设置的过程中被修改:
	 * 				在传递这些属性值之前,暂记录按钮的当前类型,
	 * 				待组件设置相应属性完毕后,恢复原先的类型设置.
	 * 
	 * @param upload
	 */
	@Override
	@Deprecated
	public void setUpload(String upload) {
		String oldMold = getMold();
		super.setUpload(upload);
		// The mold read before the call is restored afterwards, so setting upload cannot leave the
		// button with a different mold.
		setMold(oldMold);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append('<').append(getClass().getSimpleName()).append(' ').append(getUuid());
		if(!StringUtils.isBlank(getId())) {
			sb.append(' ').append(getId());
		}
		if(!StringUtils.isBlank(getLabel())) {
			sb.append(' ').append(getLabel());
		} else if(!StringUtils.isBlank(getTooltiptext())) {
			sb.append(' ').append(getTooltiptext());
		}
		sb.append('>');
		return sb.toString();
	}
	
	@Override
	public List getChildren() {
		return super.getChildren();
	}
	
	/**
	 * A null array or null entries are skipped, so callers can pass buttons that may not exist.
	 */
	static void disableBtns(boolean disabled, Button ...btns) {
		if(btns!=null) {
			for(Button btn : btns) {
				if(btn!=null) {
					btn.setDisabled(disabled);
				}
			}
		}
	}
}
