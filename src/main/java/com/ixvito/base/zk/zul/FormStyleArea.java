package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.util.ExceptionHelper;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * Full-size Div. Child checks start at the end of construction. Parent checks stay off until
 * setParentWithoutValidate has run once.
 */
class FormStyleArea extends Div{
private static final Logger log = LoggerFactory.getLogger(FormStyleArea.class);
	private boolean startCheckAcceptableChild = false;
	private boolean startCheckAcceptableParent  = false;
	private final boolean canAddChild = true;
	private boolean returnZulParent = false;
	private Component zulParent;

	public FormStyleArea() {
		super.setWidth("100%");
		super.setHeight("100%");
		// On create the area needs at least one child. Placed directly in a zul LayoutRegion, it
		// gets vflex 1 to fill the region.
		addEventListener(Events.ON_CREATE, OnCreateListener.INSTANCE);
		startCheckAcceptableChild = true;
	}

	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();

		@Override
		public void onEvent(Event event) throws Exception {
			FormStyleArea area = (FormStyleArea) event.getTarget();
			area.returnZulParent = true;
			Component child =area.getFirstChild();
			if( child == null) {
				throw ExceptionHelper.getChildRequiredException(area);
			}
			Component parent =area.getRealParent();
			if( parent instanceof org.zkoss.zul.LayoutRegion) {
				area.setVflex("1");
			}
		}
	}

	/**
	 * do not return null, the result is passed to
	 * {@link ComponentUtils#checkIsChildAcceptable}
	 * 
	 * @return the acceptable child classes
	 */
	@SuppressWarnings("rawtypes")
	List<Class> getAcceptableChildClass()
	{
		return CollectionUtils.newArrayList();
	}

	/**
	 * return the Component only allowed for one time appearing<br>
	 * do not return null
	 * 
	 * @return return the empty group if there is no Component only allowed for
	 *         one time appearing
	 */
	List<Component> getOnlyOneAllowedChild() {
		return CollectionUtils.newArrayList();
	}

	/**
	 * default is false. means this subclass of <code>FormStyleArea</code> can
	 * at most accept one child. If this returns true,
	 * {@link #getOnlyOneAllowedChild()} is checked as well.
	 */
	boolean canAcceptMoreThanOneChild() {
		return false;
	}

	public void beforeChildAdded(Component child, Component insertBefore) {
		if (startCheckAcceptableChild) {
			@SuppressWarnings("rawtypes")
			List<Class> acceptableChildClass = getAcceptableChildClass();
			ComponentUtils.checkIsChildAcceptable(this, child, acceptableChildClass);
			// With more than one child allowed, the components from getOnlyOneAllowedChild may
			// still appear only once. Otherwise a second child is rejected.
			if (canAcceptMoreThanOneChild()) {
				ComponentUtils.checkIfMoreThanOneChild(this, child, getOnlyOneAllowedChild());
			} else {
				ComponentUtils.checkIfMoreThanOneChild(this);// default is no more than one
									// children
			}
		}
	}

	boolean insertBeforeWithoutValidate(Component child, Component refChild) {
		startCheckAcceptableChild = false;
		boolean result = insertBefore(child, refChild);
		startCheckAcceptableChild = true;
		return result;
	}
	
	@java.lang.Override
	public void beforeParentChanged(Component parent) {
		if (startCheckAcceptableParent) {
	        // Once checking is on, only a FormStyleWindow or a null parent is accepted.
	        if (parent != null && !(parent instanceof FormStyleWindow))
	            throw ExceptionHelper.getUnSupportedParentException(this, parent);
	        } 
		super.beforeParentChanged(parent);
	}

	//normally, except setParentWithoutValidate, should use beforeParentChanged to check or restrict parent
	void setParentWithoutValidate(Component parent) {
		startCheckAcceptableParent = false;
		setParent(parent);
		startCheckAcceptableParent = true;
	}


	@Override
	public Component getParent()  {
		return super.getParent();
    }
	
	Component getZulParent() {
		return zulParent;
	}
	
	void setZulParent(Component zulParent) {
		this.zulParent = zulParent;
	}
	
	/**
	 * This is the actual component parent, as opposed to zulParent, the logical parent set by the
	 * form.
	 */
	Component getRealParent() {
		return super.getParent();
	}
	
	@Override
	public void setParent(Component parent) {
		super.setParent(parent);
	}

}
