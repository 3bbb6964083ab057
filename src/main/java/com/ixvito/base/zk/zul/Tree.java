/*
 * A ZK tree that renders model nodes from a template taken from its first static item, keeps its
 * rendered items in step with a model through its own data listener, and can show a toolbar for
 * adding a child and moving the selected item. Model changes flow from the TreeDataListener into
 * insert, remove and content-change handlers. Toolbar clicks and drops change the model first and
 * then the components, with stopTreeDataListener set so the listener does not repeat the work. The
 * toolbar is a real child, yet getChildren, getFirstChild and getLastChild hide it through a
 * mirrored list. The template must be captured, in onCreate or the first setModel, before a model
 * replaces the static items.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.ui.event.AddChildEntityEvent;
import com.ixvito.base.zk.ui.event.AfterAddChildEntityEvent;
import com.ixvito.base.zk.ui.event.AfterDragDropTreeitemEvent;
import com.ixvito.base.zk.ui.event.AfterMoveTreeitemEvent;
import com.ixvito.base.zk.ui.event.BeforeAddChildEntityEvent;
import com.ixvito.base.zk.ui.event.BeforeDragDropTreeitemEvent;
import com.ixvito.base.zk.ui.event.BeforeMoveTreeitemEvent;
import com.ixvito.base.zk.ui.event.LoadChildrenEvent;
import com.ixvito.base.zk.ui.event.RenderEntityEvent;
import com.ixvito.base.zk.util.BaseLabels;
import com.ixvito.base.zk.util.ExceptionHelper;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.zkoss.lang.Exceptions;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.event.TreeDataEvent;
import org.zkoss.zul.event.TreeDataListener;
import org.zkoss.zul.ext.Selectable;
import org.zkoss.zul.ext.TreeSelectableModel;

/**
 * Tree extends from standard Tree. provide some functions for simplify uses. <br>
 * customize render method of node and leaf.
 * create node template for build lightly node. <br>
 */
public class Tree extends org.zkoss.zul.Tree {
	private static final Logger log = LoggerFactory.getLogger(Tree.class);

	/**
	 * Item whose emptied shell is cloned for each new node; it is taken from the first static
	 * Treeitem.
	 */
	private Treeitem itemTemplate;
	/**
	 * Set by the first setModel call, so the template lookup there runs only once.
	 */
	private boolean checkedTemplate;
	/**
	 * Copy of the template row's components; when non-null, Rdr builds each row from clones of it
	 * instead of using the default rendering.
	 */
	private List<Component> rowChildrenTemplate;
	/**
	 * Model on which this tree registered its own listeners; setModel compares against it so
	 * listeners are swapped only when the model really changes.
	 */
	private TreeModel _model;
	/**
	 * Both listeners are created by initModelListener and removed from the old model in setModel.
	 */
	private EventListener onLoadChildrenListener;
	private TreeDataListener treeDataListener;

	/**
	 * Sets the dotted style class, registers shared stateless listeners that recover the tree from
	 * the event target, and installs Rdr as the item renderer.
	 */
	public Tree() {
		super.setZclass("z-dottree");
		addEventListener("onCreate", OnCreateListener.INSTANCE);
		addEventListener("onAfterRender", OnAfterRenderListener.INSTANCE);
		addEventListener("onSelect", OnSelectListener.INSTANCE);
		setItemRenderer(Rdr.INSTANCE);
	}
	/**
	 * Toolbar rebuilt by resetToolbar; it is a real child of the tree but is kept out of the
	 * mirrored children list.
	 */
	private Toolbar bar;
	/**
	 * True only while resetToolbar attaches its toolbar, so beforeChildAdded skips the superclass
	 * check for that one insertion.
	 */
	private boolean addByInside;
	/**
	 * Validated button codes from setBtns, already stripped of whitespace and with "M" turned into
	 * "V".
	 */
	private String btns;
	/**
	 * Buttons by key: addChild, moveToFirst, moveUp, moveDown and moveToLast; switchBtnsState and
	 * clone look them up here.
	 */
	private Map<String, Basebutton> barBtns = new HashMap<String, Basebutton>();

	/**
	 * Mirrors the tree's children except the toolbar. beforeChildAdded and onChildRemoved keep it
	 * in step. getChildren returns this live list, or the real children while it is null in clone.
	 */
	private List<Component> children = new ArrayList<Component>();

	/**
	 * Removing newChild first lets a re-inserted child move instead of appearing twice. Example:
	 * with children [A,B,C], inserting C before A first gives [A,B]; A is then at index 0, so the
	 * result is [C,A,B]. A null refChild or one not in the list appends.
	 */
	@Override
	public void beforeChildAdded(Component newChild, Component refChild) {
		if (!addByInside) {
			super.beforeChildAdded(newChild, refChild);
		}
		if (!(newChild instanceof Toolbar)) {
			children.remove(newChild);
			int refIndex = refChild == null ? -1 : children.indexOf(refChild);
			if (refIndex >= 0) {
				children.add(refIndex, newChild);
			} else {
				children.add(newChild);
			}
		}
	}

	/**
	 * A plain ZK Treechildren is swapped for a new empty Treechildren of this package, so the
	 * passed instance and anything already in it are not added; the casts to this package's
	 * Treechildren elsewhere rely on this.
	 */
	public boolean insertBefore(Component newChild, Component refChild) {
		if (newChild instanceof org.zkoss.zul.Treechildren
				&& !(newChild instanceof Treechildren)) {
			return super.insertBefore(new Treechildren(), refChild);
		} else {
			return super.insertBefore(newChild, refChild);
		}
	}

	/**
	 * Buttons refresh once no item stays selected, for example when the removed subtree held the
	 * selection.
	 */
	@Override
	public void onChildRemoved(Component child) {
		super.onChildRemoved(child);
		if (!(child instanceof Toolbar)) {
			children.remove(child);
		}
		if (getSelectedCount() == 0) {
			switchBtnsState();
		}
	}

	/**
	 * children is null only inside clone, while the superclass must see the real children.
	 */
	public List getChildren() {
		return children != null ? children : super.getChildren();
	}

	@Override
	public Component getFirstChild() {
		// Reads the mirrored list, so the toolbar is never returned as the first or last child.
		if (children.isEmpty()) {
			return null;
		}
		return children.get(0);
	}

	public Component getLastChild() {
		if (children.isEmpty()) {
			return null;
		}
		return children.get(children.size() - 1);
	}

	private static class OnCreateListener implements EventListener {
		static final OnCreateListener INSTANCE = new OnCreateListener();

		public void onEvent(Event event) throws Exception {
			Tree tree = (Tree) event.getTarget();
			tree._onCreate();
		}
	}

	/**
	 * The template is captured only while no model is set, because with a model the first item is
	 * rendered data rather than a template. The toolbar is then built for any btns value set from
	 * markup.
	 */
	private void _onCreate() {
		if (this.getModel() == null) {
			Treechildren treechildren = getTreechildren();
			if (treechildren != null) {
				Treeitem item = (Treeitem) treechildren.getFirstChild();
				if (item != null) {
					itemTemplate = item;
					Treerow row = item.getTreerow();
					if (row != null) {
						List children = row.getChildren();
						if (!children.isEmpty()) {
							rowChildrenTemplate = new ArrayList<Component>(
									children);
						}
					}
				}
			}
		}
		resetToolbar();
	}

	/**
	 * Same capture as _onCreate, but it runs only on the first call, from setModel; a template
	 * already captured in onCreate is kept.
	 */
	private void initTemplate() {
		if (!checkedTemplate) {
			if (itemTemplate == null) {
				Treechildren treechildren = getTreechildren();
				if (treechildren != null) {
					Treeitem item = (Treeitem) treechildren.getFirstChild();
					if (item != null) {
						itemTemplate = item;
						Treerow row = item.getTreerow();
						if (row != null) {
							List children = row.getChildren();
							if (!children.isEmpty()) {
								rowChildrenTemplate = new ArrayList<Component>(
										children);
							}
						}
					}
				}
			}
		}
		// Set even when nothing was found, so later setModel calls never pick up a rendered item
		// as the template.
		checkedTemplate = true;
	}

	private static class OnAfterRenderListener implements EventListener {
		static final OnAfterRenderListener INSTANCE = new OnAfterRenderListener();

		public void onEvent(Event event) throws Exception {
			Tree tree = (Tree) event.getTarget();
			tree._onAfterRender();
		}
	}

	private boolean selectFirstItemAfterRender = true;

	/**
	 * With the flag on, selects the first top-level item after rendering and sends onSelect
	 * synchronously, so listeners and button states react as if the user had chosen it; an empty
	 * tree changes nothing.
	 */
	private void _onAfterRender() {
		if (!selectFirstItemAfterRender) {
			return;
		}
		Treechildren treechildren = getTreechildren();
		if (treechildren != null) {
			List children = treechildren.getChildren();
			if (!children.isEmpty()) {
				Treeitem item = (Treeitem) children.get(0);
				setSelectedItem(item);
				SelectEvent event = new SelectEvent("onSelect", this,
						CollectionUtils.newHashSet(item), item);
				Events.sendEvent(event);
			}
		}
	}

	private static class OnSelectListener implements EventListener {
		static final OnSelectListener INSTANCE = new OnSelectListener();

		public void onEvent(Event event) throws Exception {
			Tree tree = (Tree) event.getTarget();
			tree._onSelect();
		}
	}

	private void _onSelect() {
		switchBtnsState();
	}

	/**
	 * With no selection, every button is disabled except addChild, which then adds under the model
	 * root. With a selection, all are enabled first, then the moves that would do nothing are
	 * disabled: a last item cannot go down or to last, and a first item cannot go up or to first.
	 */
	private void switchBtnsState() {
		Treeitem item = getSelectedItem();
		if (item == null) {
			Button.disableBtns(true, barBtns.values().toArray(new Basebutton[0]));
			Button.disableBtns(false, barBtns.get("addChild"));
		} else {
			Button.disableBtns(false, barBtns.values().toArray(new Basebutton[0]));
			if (item.getNextSibling() == null) {
				Button.disableBtns(true, barBtns.get("moveDown"),barBtns.get("moveToLast"));
			}
			if (item.getPreviousSibling() == null) {
				Button.disableBtns(true, barBtns.get("moveUp"),barBtns.get("moveToFirst"));
			}
		}
	}

	/**
	 * Empties the template's row and detaches its child Treechildren before cloning, so each clone
	 * is a bare item whose row Rdr fills later from rowChildrenTemplate. The template's open state
	 * is kept as a flag and the clone starts closed; Rdr reopens it after rendering.
	 */
	private Treeitem cloneItemTemplate() {
		Treerow row = itemTemplate.getTreerow();
		if (row != null) {
			row.getChildren().clear();
		}
		Treechildren tc = itemTemplate.getTreechildren();
		if (tc != null) {
			tc.detach();
		}

		Treeitem item = (Treeitem) ComponentUtils
				.cloneComponentAndClearAllId(itemTemplate);
		if (item.isOpen()) {
			item.setOpenOnTemplate(true);
		}
		item.setOpen(false);
		return item;
	}

	/**
	 * Get the button codes to show in toolbar.
	 * 
	 * @see setBtns
	 * @return
	 */
	public String getBtns() {
		return btns;
	}

	/**
	 * Get a flag to indicating if select 1st child of a node and trigger
	 * event("onSelect") after rendering current node's children.
	 * 
	 * @return
	 */
	public boolean isSelectFirstItemAfterRender() {
		return selectFirstItemAfterRender;
	}

	/**
	 * Set a flag to indicating if select 1st child of a node and trigger
	 * event("onSelect") after rendering current node's children.<br>
	 * set to true to refresh modified current node ,and set to false if want to
	 * no changes for select status.
	 * 
	 * @param selectFirstItemAfterRender
	 */
	public void setSelectFirstItemAfterRender(boolean selectFirstItemAfterRender) {
		this.selectFirstItemAfterRender = selectFirstItemAfterRender;
	}
	
	/**
	 * Set the button codes to show in toolbar.<br>
	 * "A" - "Add"("base.btn.addChild" label in properties) button.<br>
	 * "V" - "Move" buttons (to first, up, down, to last).<br>
	 * "M" is accepted as an alias of "V".
	 * 
	 * @param btns
	 */
	public void setBtns(String btns) {
		// Equal values return at once; otherwise whitespace is stripped before the check, so " A V
		// " becomes "AV". Lower case or any other letter throws IllegalArgumentException, and "AM"
		// is logged and turned into "AV". An empty string passes, and resetToolbar then removes
		// the toolbar.
		if (!ObjectUtils.equals(this.btns,btns)) {
			btns = btns.replaceAll("\\s", "");
			if (!Pattern.matches("[AMV]*", btns)) {
				String msg = StringUtils.format(
						"Unsupported btns code:\"{}\". Please use A/V. ex. \"AV\"", btns);
				throw new IllegalArgumentException(msg);
			}
			if (btns.indexOf("M") >= 0) {
				log.error("\"M\" is deprecated since 2013.07.04 . Please use \"V\" instead.");
				btns=btns.replaceAll("M", "V");
			}
			this.btns = btns;
			resetToolbar();
		}
	}

	/**
	 * A non-blank code rebuilds the toolbar from scratch: the old bar is detached, the map
	 * cleared, and a new bar attached with addByInside set. A blank code detaches every button and
	 * the bar. Each button listener reaches the tree as the parent of the toolbar holding the
	 * button, so the toolbar must stay a direct child of the tree.
	 */
	@SuppressWarnings("serial")
	private void resetToolbar() {
		boolean needBar = !StringUtils.isBlank(btns);
		if (needBar) {
			if (bar != null) {
				bar.detach();
			}
			barBtns.clear();
			addByInside = true;
			bar = new Toolbar();
			bar.setParent(this);
			addByInside = false;
			if (btns.contains("A")) {
				Basebutton btn = new Basebutton("add");
				btn.setLabel(Labels.getLabel("base.btn.addChild"));
				EventListener listener=new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						// The parent is the model root when nothing is selected, otherwise the
						// selected item's node; a hidden selected item only gets a warning and
						// nothing is added.
						Tree tree = (Tree) event.getTarget().getParent()
								.getParent();
						Object parentEntity;
						Treeitem parentItem = tree.getSelectedItem();
						if (parentItem == null) {
							parentEntity = tree.getModel().getRoot();
						} else {
							if (!parentItem.isVisible()) {
								Messagebox.warn(Labels.getLabel("base.msg.selectedItemUnvisible"));
								return;
							}
							parentEntity = parentItem.getNode();
						}
						// A listener can veto the add through the before event; the
						// AddChildEntityEvent handler must supply the new entity, or a UiException
						// is thrown.
						BeforeAddChildEntityEvent bevt = new BeforeAddChildEntityEvent(
								tree, parentEntity);
						Events.sendEvent(bevt);
						if (bevt.isContinuable()) {
							AddChildEntityEvent evt = new AddChildEntityEvent(tree,parentEntity);
							Events.sendEvent(evt);
							Object newChild = evt.getNewEntity();
							if (newChild == null) {
								String msg = StringUtils
										.format("Please set a new child entity to return value in {} event.",
												"onAddChildEntity");
								throw new UiException(msg);
							}
							// A closed parent is opened before the model change. The child is then
							// added at -1, and the last item under the parent is taken as the new
							// one; this relies on the tree's model listener having created that
							// item during addChild.
							if (parentItem != null && !parentItem.isOpen()) {
								parentItem.setOpen(true);
							}
							UpdatableTreeModel model=(UpdatableTreeModel) tree.getModel();
							model.addChild(parentEntity, -1, newChild);
							Treechildren tc=null;
							if(parentItem == null){
								tc=tree.getTreechildren();
							}else{
								tc=parentItem.getTreechildren();
							}
							Treeitem newItem=(Treeitem) tc.getLastChild();
							// Selecting the new item and sending onSelect makes the button states
							// follow before the after event is sent.
							tree.setSelectedItem(newItem);
							SelectEvent sevt=new SelectEvent("onSelect", tree,CollectionUtils.newHashSet(newItem), newItem);
							Events.sendEvent(sevt);
							AfterAddChildEntityEvent aevt = new AfterAddChildEntityEvent(
									tree, parentEntity, newChild);
							Events.sendEvent(aevt);
						}
					}
				};
				
				btn.addEventListener("onClick", listener);
				btn.setParent(bar);
				barBtns.put("addChild", btn);
			} else {
				Button btn = barBtns.get("addChild");
				if (btn != null) {
					btn.detach();
					barBtns.remove("addChild");
				}
			}
			if (!btns.contains("V")) {
				String[] btnKeys={"moveToFirst","moveUp","moveDown","moveToLast"};
				for(String key:btnKeys) {
					Button btn = barBtns.get(key);
					if (btn != null) {
						btn.detach();
						barBtns.remove(key);
					}
				}
			} else {
				Basebutton mtfbtn = new Basebutton("moveToFirst");
				EventListener mtflistener=new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						// Moves the item before the first item under the same Treechildren.
						// oldIndex is read before the move for the after event, and a veto on the
						// before event leaves everything unchanged. Focus goes back to the button
						// after every click.
						Button btn = (Button) event.getTarget();
						Tree tree = (Tree) btn.getParent().getParent();
						Treeitem item = tree.getSelectedItem();
						if(item != null){
							int oldIndex=item.getIndex();
							Treeitem refItem=null;
							if(item.getParent() != null){
								refItem=(Treeitem) item.getParent().getFirstChild();								
							}
							BeforeMoveTreeitemEvent bEvt = new BeforeMoveTreeitemEvent(tree,item,refItem);
							Events.sendEvent(bEvt);
							if(bEvt.isContinuable()){
								tree.moveTreeitemBefore(item, refItem);
								AfterMoveTreeitemEvent aEvt = new AfterMoveTreeitemEvent(tree,item,refItem,oldIndex);
								Events.sendEvent(aEvt);
							}
						}
						btn.focus();
					}
				};
				mtfbtn.addEventListener("onClick", mtflistener);
				mtfbtn.setParent(bar);
				barBtns.put("moveToFirst", mtfbtn);
				
				Basebutton mubtn = new Basebutton("moveUp");
				EventListener mulistener=new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Button btn = (Button) event.getTarget();
						Tree tree = (Tree) btn.getParent().getParent();
						Treeitem item = tree.getSelectedItem();
						if(item != null){
							int oldIndex=item.getIndex();
							// refItem is the previous sibling; switchBtnsState disables this
							// button for the first item, whose previous sibling is null.
							Treeitem refItem= (Treeitem) item.getPreviousSibling();
							BeforeMoveTreeitemEvent bEvt = new BeforeMoveTreeitemEvent(tree,item,refItem);
							Events.sendEvent(bEvt);
							if(bEvt.isContinuable()){
								tree.moveTreeitemBefore(item, refItem);	
								AfterMoveTreeitemEvent aEvt = new AfterMoveTreeitemEvent(tree,item,refItem,oldIndex);
								Events.sendEvent(aEvt);
							}
						}
						btn.focus();
					}
				};
				mubtn.addEventListener("onClick", mulistener);
				mubtn.setParent(bar);
				barBtns.put("moveUp", mubtn);
				
				Basebutton mdbtn = new Basebutton("moveDown");
				EventListener mdlistener=new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Button btn = (Button) event.getTarget();
						Tree tree = (Tree) btn.getParent().getParent();
						Treeitem item = tree.getSelectedItem();
						if(item != null){
							int oldIndex=item.getIndex();
							// Inserting before the next-but-one sibling moves the item one step
							// down. Example: for [A,B,C] with A selected, refItem is C and the
							// result is [B,A,C]; with B selected, C has no next sibling, so B is
							// appended, giving [A,C,B].
							Treeitem refItem=null;
							if(item.getNextSibling() != null){
								refItem=(Treeitem) item.getNextSibling().getNextSibling();
							}
							BeforeMoveTreeitemEvent bEvt = new BeforeMoveTreeitemEvent(tree,item,refItem);
							Events.sendEvent(bEvt);
							if(bEvt.isContinuable()){
								tree.moveTreeitemBefore(item, refItem);
								AfterMoveTreeitemEvent aEvt = new AfterMoveTreeitemEvent(tree,item,refItem,oldIndex);
								Events.sendEvent(aEvt);
							}
						}
						btn.focus();
					}
				};
				mdbtn.addEventListener("onClick", mdlistener);
				mdbtn.setParent(bar);
				barBtns.put("moveDown", mdbtn);
				
				Basebutton mtlbtn = new Basebutton("moveToLast");
				EventListener mtllistener=new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Button btn = (Button) event.getTarget();
						Tree tree = (Tree) btn.getParent().getParent();
						Treeitem item = tree.getSelectedItem();
						if(item != null){
							int oldIndex=item.getIndex();
							// A null refItem makes moveTreeitemBefore place the item after all its
							// siblings.
							Treeitem refItem=null;
							BeforeMoveTreeitemEvent bEvt = new BeforeMoveTreeitemEvent(tree,item,refItem);
							Events.sendEvent(bEvt);
							if(bEvt.isContinuable()){
								tree.moveTreeitemBefore(item, refItem);
								AfterMoveTreeitemEvent aEvt = new AfterMoveTreeitemEvent(tree,item,refItem,oldIndex);
								Events.sendEvent(aEvt);
							}
						}
						btn.focus();
					}
				};
				mtlbtn.addEventListener("onClick", mtllistener);
				mtlbtn.setParent(bar);
				barBtns.put("moveToLast", mtlbtn);
			}

			// Every button uses the small size; states are then set for the current selection.
			for (Basebutton btn : barBtns.values()) {
				btn.setBigSize(false);
			}
			switchBtnsState();
		}else {
			for (Basebutton btn : barBtns.values()) {
				btn.detach();
			}
			barBtns.clear();
			if(bar != null){
				bar.detach();
				bar=null;
			}
		}
	}

	/**
	 * Set disabled attribute of the add child button(if it is created).
	 * @param disabled
	 */
	public void setDisabledOfAddChildButton(boolean disabled) {
		// Does nothing when the toolbar has no add button. A later switchBtnsState call can change
		// the state again, because it enables or disables addChild itself.
		Basebutton btn = barBtns.get("addChild");
		if (btn != null) {
			btn.setDisabled(disabled);
			if (disabled) {
				Button.disableBtns(true, btn);
			} else {
				Button.disableBtns(false, btn);
			}
		}
	}

	public TreeModel getModel() {
		return (TreeModel) super.getModel();
	}

	/**
	 * Delegates to {@link #setModel(TreeModel)}.
	 * 
	 * @param model
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public void setModel(org.zkoss.zul.TreeModel model) {
		// The cast throws ClassCastException for a ZK model that is not this package's TreeModel.
		setModel((TreeModel)model);
	}
	
	/**
	 * onLoadedChildrenListener is moved off a previous deferred model. For a deferred model with
	 * emptyAlert, the empty check waits for loading through that listener. Otherwise it runs right
	 * after setModel: a null model, or a non-deferred model whose root has no children, shows the
	 * not-found message.
	 */
	public void setModel(TreeModel model, boolean emptyAlert) {
		if (getModel() instanceof DeferredTreeModel && model != getModel()) {
			DeferredTreeModel deferred = (DeferredTreeModel) getModel();
			deferred.removeOnLoadedChildrenListener(onLoadedChildrenListener);
		}
		boolean isDeferred = model instanceof DeferredTreeModel;
		if (emptyAlert && isDeferred) {
			DeferredTreeModel deferred = (DeferredTreeModel) model;
			deferred.addOnLoadedChildrenListener(onLoadedChildrenListener);
		}
		setModel(model);
		if (emptyAlert
				&& (model == null || !isDeferred
						&& model.getChildCount(model.getRoot()) == 0)) {
			Messagebox.info(BaseLabels.getMsgOfDataNotFound());
		}
	}

	/**
	 * Sent by a deferred model after loading; it reads the tree's current model and shows the
	 * message only when the root still has no children.
	 */
	private EventListener onLoadedChildrenListener = new EventListener() {
		public void onEvent(Event event) throws Exception {
			DeferredTreeModel model = (DeferredTreeModel) getModel();
			if (model.getChildCount(model.getRoot()) == 0) {
				Messagebox.info(BaseLabels.getMsgOfDataNotFound());				
			}
		}
	};

	public void setModel(TreeModel model) {
		// initTemplate runs before super.setModel, while the static first item is still present.
		initTemplate();
		// The listener swap and the multiple-flag sync happen only for a different model; the
		// tree's multiple setting overrides the model's.
		if (_model != model) {
			if (_model != null) {
				_model.removeTreeDataListener(treeDataListener);
				if (_model instanceof DeferredTreeModel) {
					DeferredTreeModel mdl = (DeferredTreeModel) _model;
					mdl.removeOnLoadChildrenListener(onLoadChildrenListener);
				}
			}
			if (model instanceof TreeSelectableModel) {
				TreeSelectableModel mod = (TreeSelectableModel) model;
				if (isMultiple() != mod.isMultiple()) {
					mod.setMultiple(isMultiple());
				}
			} else if (model instanceof Selectable) {
				Selectable mod = (Selectable) model;
				if (isMultiple() != mod.isMultiple()) {
					mod.setMultiple(isMultiple());
				}
			}
			this._model = model;
			initModelListener();
		}
		// drop the loaded children so a deferred model loads them again
		if (model instanceof DeferredTreeModel) {
			DeferredTreeModel mdl = (DeferredTreeModel) model;
			mdl.clearAllChildren();
		}
		super.setModel(model);
		// ZK's Tree listens to the model too and would add, remove and refresh each item a second
		// time: this tree's own listener is the only one kept.
		if (model != null) {
			try {
				Field zkListener = org.zkoss.zul.Tree.class.getDeclaredField("_dataListener");
				zkListener.setAccessible(true);
				model.removeTreeDataListener((TreeDataListener) zkListener.get(this));
			} catch (ReflectiveOperationException e) {
				throw UiException.Aide.wrap(e);
			}
		}
		// Every setModel call ends with no selection, even when the same model is set again.
		super.clearSelection();
	}

	/**
	 * Calls setModel with the model carried as event data, so a model can be set from an event
	 * sent to the tree.
	 */
	private static class DeferredSetModelListener implements EventListener {
		private static final DeferredSetModelListener INS = new DeferredSetModelListener();

		public void onEvent(Event event) throws Exception {
			Tree tree = (Tree) event.getTarget();
			TreeModel model = (TreeModel) event.getData();
			tree.setModel(model);
		}
	}

	/**
	 * A model with no root and no children, in which every node is a leaf and every lookup returns
	 * null or -1.
	 */
	private static class BlankTreeModel extends AbstractTreeModel {
		static final BlankTreeModel INSTANCE = new BlankTreeModel();

		public boolean isLeaf(Object node) {
			return true;
		}

		@Override
		public Object getChild(Object parent, int index) {
			return null;
		}

		@Override
		public int getChildCount(Object parent) {
			return 0;
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return -1;
		}

		@Override
		public Object getRoot() {
			return null;
		}

		@Override
		public Object getChild(int[] path) {
			return null;
		}

		@Override
		public int[] getPath(Object child) {
			return null;
		}
	}

	/**
	 * Creates new listener objects on each call, bound to this tree, and registers them on _model;
	 * clone calls it so the copy gets its own. The data listener is added for any non-null model,
	 * the load listener only for a deferred one.
	 */
	private void initModelListener() {
		TreeModel current = _model;
		if (current instanceof DeferredTreeModel) {// onLoadChildren event
			DeferredTreeModel model = (DeferredTreeModel) current;
			onLoadChildrenListener = new EventListener() {
				public void onEvent(Event event) throws Exception {
					onLoadChildrenOfNode((LoadChildrenEvent) event);
				}
			};
			model.addOnLoadChildrenListener(onLoadChildrenListener);
		}
		// onDataChange event
		treeDataListener = null;
		if (current != null) {
			treeDataListener = new TreeDataListener() {
				public void onChange(TreeDataEvent event) {
					onTreeDataChange(event);
				}
			};
			current.addTreeDataListener(treeDataListener);
		}
	}

	/**
	 * Relays the model's load request as a new LoadChildrenEvent aimed at this tree so page code
	 * can answer it, then hands the children back to the model's event. A handler that sets no
	 * children causes a NullPointerException.
	 */
	private void onLoadChildrenOfNode(LoadChildrenEvent parentEvent) {
		Object parent = parentEvent.getParentEntity();
		LoadChildrenEvent event = new LoadChildrenEvent(this, parent);
		Events.sendEvent(event);
		Collection children = event.getChildren();
		if (children == null) {
			throw new NullPointerException(
					"children is null.Please call event.setChildren(children) to asign children for parent.");
		}
		parentEvent.setChildren(children);
	}

	private boolean stopTreeDataListener;

	private void onTreeDataChange(TreeDataEvent event) {
		// moveTreeitemBefore and moveTreeitem set this while they update the model and the
		// components themselves.
		if (stopTreeDataListener) {
			return;
		}
		// 1: old getPath/node,refresh it's child treeitems
		// 2: null getPath
		if (event.getPath() != null) {
			// With a path, the event concerns children of the node at that path; a node with no
			// matching component is ignored.
			Object node = event.getModel().getChild(event.getPath());
			Component parent = getChildByNode(node);
			if (parent == null) {// node hava migrated! will not refresh
				return;
			}
			int indexFrom = event.getIndexFrom();
			int indexTo = event.getIndexTo();

			switch (event.getType()) {
			case TreeDataEvent.CONTENTS_CHANGED:
				for (int i = indexFrom; i <= indexTo; i++) {
					onTreeDataContentChange(parent, node, i);
				}
				break;
			case TreeDataEvent.INTERVAL_ADDED:
				for (int i = indexFrom; i <= indexTo; i++) {
					onTreeDataInsert(parent, node, i);
				}
				break;
			case TreeDataEvent.INTERVAL_REMOVED:
				// Removal walks from the highest index down, so the lower indices stay valid.
				// Example: removing 1..3 from [a,b,c,d,e] removes d, c and then b, leaving [a,e].
				// Walking upward would remove b and d, then find index 3 out of range, leaving
				// [a,c,e].
				for (int i = indexTo; i >= indexFrom; i--) {
					onTreeDataRemoved(parent, node, i);
				}
				break;
			}
		} else {
			switch (event.getType()) {
			case TreeDataEvent.STRUCTURE_CHANGED:
				// A structure change rebuilds everything by setting null and then the same model,
				// which reruns the listener swap and the rendering.
				TreeModel current = getModel();
				setModel((TreeModel) null);
				setModel(current);
				break;
			case 6:
				// The other handled type copies the model's multiple flag onto the tree; the model
				// must then be a TreeSelectableModel.
				TreeSelectableModel model = (TreeSelectableModel) getModel();
				setMultiple(model.isMultiple());
				break;
			}
		}
	}

	/**
	 * Builds an item from the template shell, or a plain Treeitem when there is no template, and
	 * creates the parent's Treechildren if it is missing. An index at or past the end appends, so
	 * with 3 items index 3 becomes the fourth. The item is rendered only after it is attached.
	 */
	private void onTreeDataInsert(Component parent, Object parentNode,
			int childIndex) {
		Object node = getModel().getChild(parentNode, childIndex);

		Treeitem item;
		if (itemTemplate != null) {
			item = cloneItemTemplate();
		} else {
			item = new Treeitem();
		}

		Treechildren tc = getTreechildrenOf(parent);
		if (tc == null) {
			tc = new Treechildren();
			tc.setParent(parent);
		}
		List<Component> children = tc.getChildren();
		if (childIndex >= 0 && childIndex < children.size()) {
			tc.insertBefore(item, children.get(childIndex));
		} else {
			tc.appendChild(item);
		}
		refreshItem(item, node);
	}

	/**
	 * An out-of-range index removes nothing. An emptied Treechildren under an item is closed and
	 * detached so the item shows as a leaf; under the tree itself it stays.
	 */
	private void onTreeDataRemoved(Component parent, Object parentNode,
			int childIndex) {
		Treechildren tc = getTreechildrenOf(parent);
		List items = tc.getChildren();
		if (childIndex >= 0 && childIndex < items.size()) {
			Treeitem item = (Treeitem) items.get(childIndex);
			tc.removeChild(item);
		}

		if (tc.getChildren().isEmpty()) {
			if (parent instanceof Treeitem) {// set empty tree.Treeitem as leaf.
				((Treeitem) parent).setOpen(false);
				tc.detach();
			}
		}
	}

	/**
	 * Re-renders only the item at childIndex with the model's current child at that index; an
	 * empty list or an out-of-range position is skipped.
	 */
	private void onTreeDataContentChange(Component parent, Object parentNode,
			int childIndex) {
		List items = getTreechildrenOf(parent).getChildren();
		if (!items.isEmpty()) {
			if (childIndex < 0 || childIndex >= items.size()) {
				return;
			}
			Object node = getModel().getChild(parentNode, childIndex);
			Treeitem item = (Treeitem) items.get(childIndex);
			refreshItem(item, node);
		}
	}

	/**
	 * comp must be a Tree or a Treeitem; anything else fails the cast.
	 */
	private Treechildren getTreechildrenOf(Component comp) {
		Treechildren tc;
		if (comp instanceof Tree) {
			tc = ((Tree) comp).getTreechildren();
		} else {
			tc = ((Treeitem) comp).getTreechildren();
		}
		return tc;
	}

	/**
	 * Both this and getTreehead return the superclass's columns cast to this package's Treehead.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	@Override
	public Treehead getTreecols() {
		return (Treehead) super.getTreecols();
	}
	
	public Treehead getTreehead() {
		return (Treehead) super.getTreecols();
	}

	public Treefoot getTreefoot() {
		return (Treefoot) super.getTreefoot();
	}

	public Treechildren getTreechildren() {
		return (Treechildren) super.getTreechildren();
	}

	public Treeitem getSelectedItem() {
		return (Treeitem) super.getSelectedItem();
	}

	/**
	 * Returns a readonly, active set that represents the currently selected
	 * items. An active set means that it reflects the current selection.
	 * 
	 * @return the selected item
	 * @see Treeitem#isSelected()
	 * @see Treeitem#setSelected(boolean)
	 * @see TreeitemRenderer#render
	 */
	public Set getSelectedItems() {
		return super.getSelectedItems();
	}

	/**
	 * Clones this tree and registers model listeners on the clone.
	 */
	public Object clone() {
		// The model listeners are anonymous classes bound to the tree that created them. The clone
		// registers its own, so model changes reach the clone.
		// ZK's fix-up in super.clone reads getChildren, which gives the clone's real children while
		// the copied list is null. The clone then mirrors them and keeps its own toolbar buttons.
		List<Component> own = children;
		children = null;
		Tree clone = (Tree) super.clone();
		children = own;
		List realChildren = clone.getChildren();
		clone.children = new ArrayList<Component>();
		for (Object child : realChildren) {
			if (child instanceof Toolbar) {
				clone.bar = (Toolbar) child;
			} else {
				clone.children.add((Component) child);
			}
		}
		clone.barBtns = new HashMap<String, Basebutton>();
		// Buttons are matched by position. A button at index 1 of this toolbar maps to the child
		// at index 1 of the cloned toolbar, so the clone's map holds its own copies.
		for (Map.Entry<String, Basebutton> entry : barBtns.entrySet()) {
			int index = bar.getChildren().indexOf(entry.getValue());
			clone.barBtns.put(entry.getKey(), (Basebutton) clone.bar.getChildren().get(index));
		}
		clone.initModelListener();
		return clone;
	}

	/**
	 * Returns the renderer to render each item, or null if the default
	 * renderer is used.
	 */
	public TreeitemRenderer getItemRenderer() {
		return (TreeitemRenderer) super.getItemRenderer();
	}

	/**
	 * Ignored. The renderer has to inherit from {@link BaseTreeitemRenderer}.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void setItemRenderer(org.zkoss.zul.TreeitemRenderer renderer) {
	}

	/**
	 * Only renderers extending BaseTreeitemRenderer are accepted; any other renderer throws
	 * UiException.
	 */
	void setItemRenderer(TreeitemRenderer renderer) {
		if (!(renderer instanceof BaseTreeitemRenderer)) {
			throw new UiException(
					"Renderer must inherit BaseTreeitemRenderer");
		}
		super.setItemRenderer(renderer);
	}

	private static class Rdr extends BaseTreeitemRenderer {
		static final Rdr INSTANCE = new Rdr();

		/**
		 * The template shell is used only when the tree holds template row content; otherwise a
		 * plain Treeitem is created.
		 */
		Treeitem newTreeitem(org.zkoss.zul.Tree baseTree) {
			if (baseTree instanceof Tree) {
				Tree tree = (Tree) baseTree;
				if (tree.rowChildrenTemplate != null) {
					return tree.cloneItemTemplate();
				}
			}
			return new Treeitem();
		}

		/**
		 * With template row content, a non-leaf node gets a Treechildren so it can be opened, and
		 * an empty row is filled once with clones of rowChildrenTemplate. RendererEntityEvent is
		 * then sent for page code, and a failing handler shows an error box instead of stopping
		 * the render. An item whose template was open is reopened at the end. Without row content,
		 * the base renderer handles the item.
		 */
		void _render(Treeitem item) {
			Tree tree = item.getTree();
			if (tree.rowChildrenTemplate != null) {
				TreeModel model = tree.getModel();
				Object node = item.getNode();
				if (!model.isLeaf(node) && item.getTreechildren() == null) {
					new Treechildren().setParent(item);
				}

				Treerow row = item.getTreerow();
				List<Component> children = row.getChildren();
				if (children.isEmpty()) {
					List<Component> newChildren = ComponentUtils
							.cloneComponents(tree.rowChildrenTemplate, row);
					children.addAll(newChildren);
				}
				try {
					Events.sendEvent(new RenderEntityEvent(tree, node, false,
							row, false));
				} catch (Exception e) {
					Messagebox.error(Tree.log, e);
				}
				
				EditCtrler.setLinkedElementValueToComponent(row, node);
				if (item.isOpenOnTemplate()) {
					item.setOpen(true);
				}
			} else {
				super._render(item);
			}
		}

	}
	
	/**
	 * Captures the tree's renderer when created. If that renderer implements RendererCtrl, its
	 * doTry, doCatch and doFinally are called around one render.
	 */
	private class RendererCtrler implements Serializable {
		private final TreeitemRenderer renderer = getItemRenderer();
		private RendererCtrl ctrler;

		private RendererCtrler() {
			if (renderer instanceof RendererCtrl) {
				ctrler = (RendererCtrl) renderer;
			}
		}

		private void doTry() {
			if (ctrler != null) {
				ctrler.doTry();
			}
		}

		/**
		 * On failure, the exception message becomes the item's label before the exception goes on
		 * to doCatch.
		 */
		private void render(Treeitem item, Object node) throws Throwable {
			try {
				renderer.render(item, node);
			} catch (Throwable ex) {
				item.setLabel(Exceptions.getMessage(ex));
				throw ex;
			}
		}

		/**
		 * A RendererCtrl may handle the exception itself; if it throws, or if there is none, the
		 * exception is wrapped in a UiException.
		 */
		private void doCatch(Throwable ex) {
			if (ctrler != null) {
				try {
					ctrler.doCatch(ex);
				} catch (Throwable t) {
					throw UiException.Aide.wrap(t);
				}
			} else {
				throw UiException.Aide.wrap(ex);
			}
		}

		private void doFinally() {
			if (ctrler != null) {
				ctrler.doFinally();
			}
		}
	}

	/**
	 * Keeps the try, render, catch and finally order for each single-item render.
	 */
	private void doSimpleRender(Treeitem item, Object node) {
		RendererCtrler ctrler = new RendererCtrler();
		try {
			ctrler.doTry();
			ctrler.render(item, node);
		} catch (Throwable ex) {
			ctrler.doCatch(ex);
		} finally {
			ctrler.doFinally();
		}
	}

	/**
	 * re render given node for update.
	 * 
	 * @param item
	 * @param node
	 */
	public void refreshItem(Treeitem item, Object node) {
		// A no-op when there is no model or no renderer.
		if (getModel() != null && getItemRenderer() != null) {
			doSimpleRender(item, node);
		}
	}
	
	/**
	 * constructor children of the specify item.if has children data and open.
	 * 
	 * @param item
	 */
	public void reloadChildren(Treeitem item) {
		// Unloads the item and clears a deferred model's cached children for its node so they are
		// fetched again. It then re-renders the item and restores its previous open state.
		if (getModel() != null && getItemRenderer() != null) {
			boolean isOpened = item.isOpen();
			item.unload();
			Object entity = super.getAssociatedNode(item, this);
			if (getModel() instanceof DeferredTreeModel) {
				DeferredTreeModel model = (DeferredTreeModel) getModel();
				model.unSetChildren(entity);
			}
			renderItem(item, entity);
			item.setOpen(isOpened);
		}
	}

	public void renderItem(org.zkoss.zul.Treeitem item, Object node) {
		if (getModel() == null) {
			return;
		}
		// A non-leaf node gets an empty Treechildren before the superclass renders it, so it can
		// be expanded; nothing happens without a model.
		Treechildren tc = (Treechildren) item.getTreechildren();
		if (tc == null && !getModel().isLeaf(node)) {
			tc = new Treechildren();
			tc.setParent(item);
		}
		super.renderItem(item, node);
	}

	public void renderItem(org.zkoss.zul.Treeitem item) {
		if (getModel() == null) {
			return;
		}
		Object node = super.getAssociatedNode(item, this);
		renderItem(item, node);
	}

	public void renderItems(Set items) {
		if (getModel() == null) {
			return;
		}
		if (items == null || items.isEmpty()) {
			return;
		}

		// Each item gets the same Treechildren preparation before the whole set goes to the
		// superclass.
		for (Object element : items) {
			Treeitem item = (Treeitem) element;
			Object node = super.getAssociatedNode(item, this);
			Treechildren tc = item.getTreechildren();
			if (tc == null && !getModel().isLeaf(node)) {
				tc = new Treechildren();
				tc.setParent(item);
			}
		}
		super.renderItems(items);
	}

	/**
	 * Returns the model object bound with the specified tree item t, or null if
	 * no model object is associated.
	 */
	protected Object getAssociatedNode(org.zkoss.zul.Treeitem item,
			org.zkoss.zul.Tree tree) {
		// Returns null for a null item, a different tree or no model; a node stored on the item
		// wins over the superclass lookup.
		if (item == null || tree != this || getModel() == null) {
			return null;
		}
		Treeitem itm = (Treeitem) item;
		Object node = itm.getNode();
		if (node != null) {
			return node;
		}
		return super.getAssociatedNode(item, tree);
	}

	/**
	 * Registers a drop listener that moves dropped tree rows into this tree
	 * while droppable is enabled.
	 * 
	 * @param droppable
	 */
	public void setDroppable(String droppable) {
		// null, an empty string and "false" remove the drop listener; any other value adds it.
		super.setDroppable(droppable);
		if (droppable == null || droppable.length() == 0
				|| droppable.equals("false"))
			removeEventListener("onDrop", OnDropListener.INSTANCE);
		else
			addEventListener("onDrop", OnDropListener.INSTANCE);
	}

	static class OnDropListener implements EventListener {
		static final OnDropListener INSTANCE = new OnDropListener();

		/**
		 * Only dragged Treerows are handled. A row target becomes its Treeitem; other targets are
		 * passed on as they are, and moveTreeitem filters them.
		 */
		public void onEvent(Event rawEvent) throws Exception {
			DropEvent event = (DropEvent) rawEvent;
			Component target = event.getTarget();
			Component dragged = event.getDragged();
			if (dragged == target) {
				return;
			}
			if (dragged instanceof Treerow) {
				Treerow draggedRow = (Treerow) dragged;
				if (target instanceof Treerow) {
					target = ((Treerow) target).getTreeitem();
				}
				moveTreeitem(draggedRow.getTreeitem(), target);
			}
		}
	}
	
	/**
	 * 将item插入到refItem之前。注意：只允许item及refItem在同一节点Treechildren下，不可跨越节点。
	 * 
	 * @param item
	 *            新位置处的项目
	 * @param refItem
	 *            参考项
	 */
	public void moveTreeitemBefore(Treeitem item, Treeitem refItem) {
		// Returns silently for a model that cannot be updated; with no model at all, only the
		// components are moved.
		if (getModel() != null && !(getModel() instanceof UpdatableTreeModel)) {
			return;
		}
		if (item == null) {
			throw new IllegalArgumentException("item cannot be null");
		}
		// Nothing to do when the item already sits right before refItem; with a null refItem, this
		// also covers an item that is already last.
		if (item == refItem || item.getNextSibling() == refItem) {
			return;
		}
		if (item.getTree() != this) {
			throw new UiException("item not in this tree");
		}
		if (refItem != null && item.getParent() != refItem.getParent()) {
			throw new UiException("item and refItem must under the same parent.");
		}
		stopTreeDataListener = true;
		// The model removes the node before inserting it, so a target after the old position
		// shifts down by one. Example: for [A,B,C,D], moving A before C gives oldIndex 0 and
		// refIndex 2, then 1; after removal [B,C,D], adding at 1 gives [B,A,C,D]. A null refItem
		// passes -1, the value the add button uses before taking the last item as the new one.
		int oldIndex=item.indexOf();
		int refIndex=(refItem == null)?-1:refItem.indexOf();
		if(oldIndex < refIndex){
			refIndex--;
		}
		Treechildren parent= (Treechildren) item.getParent();
		UpdatableTreeModel model=(UpdatableTreeModel) this.getModel();
		if (model != null) {
			Treeitem parentItem = item.getParentItem();
			Object parentNode;
			if (parentItem != null) {
				parentNode = parentItem.getNode();
			} else {
				parentNode = model.getRoot();
			}

			Object node = item.getNode();
			model.removeChild(parentNode, node);
			model.addChild(parentNode, refIndex, node);
		}
		// Components follow the model while the data listener is stopped; the selection is then
		// reset to the moved item and the buttons refresh.
		parent.insertBefore(item, refItem);
		clearSelection();
		setSelectedItem(item);
		switchBtnsState();
		stopTreeDataListener = false;
		log.debug("item.isLoaded()={}",item.isLoaded());
	}

	// 将Item移动到goalTargt里。
	private static void moveTreeitem(Treeitem movedItem, Component goalComp) {
		// Moves movedItem to the end of goalComp's children, across trees if needed. It returns
		// unchanged when the goal is neither a Tree nor a Treeitem, a tree's model exists but
		// cannot be updated, the parent stays the same, or the goal lies inside the moved subtree.
		log.debug("movedItem={},goalComp={}",movedItem,goalComp);
		if (!ObjectUtils.instanceOfAny(goalComp, Tree.class,Treeitem.class)) {
			return;
		}
		Tree fromTree = movedItem.getTree();

		Tree goalTree = null;
		Treeitem goalItem = null;
		if (goalComp instanceof Treeitem) {
			goalItem = (Treeitem) goalComp;
			goalTree = goalItem.getTree();
		} else {
			goalTree = (Tree) goalComp;
		}

		UpdatableTreeModel fromModel = null;
		UpdatableTreeModel goalModel = null;
		// only updatable or null models can be moved
		if (fromTree.getModel() instanceof UpdatableTreeModel) {
			fromModel = (UpdatableTreeModel) fromTree.getModel();
		} else if (fromTree.getModel() != null) {
			return;
		}

		if (goalTree.getModel() instanceof UpdatableTreeModel) {
			goalModel = (UpdatableTreeModel) goalTree.getModel();
		} else if (goalTree.getModel() != null) {
			return;
		}

		if (fromTree == goalTree && movedItem.getParentItem() == goalItem) {// parent node not change;
			return;
		}
		if (movedItem.isInParentPathOf(goalItem)) {
			return;
		}
		
		// do event BeforeDragDropTreeitemEvent
		Tree eventTargetTree = fromTree;
		BeforeDragDropTreeitemEvent beforeMoveEvent = new BeforeDragDropTreeitemEvent(eventTargetTree,movedItem, goalComp);
		Events.sendEvent(beforeMoveEvent);
		// Only a false Boolean stops the move.
		Object rtn = beforeMoveEvent.isContinuable();
		log.debug("rtn={}",rtn);
		if (rtn instanceof Boolean && !((Boolean) rtn).booleanValue()) {
			// event not continuable
			return;
		}

		// Both trees stop listening while the models and components are changed directly, so the
		// move is not applied a second time.
		fromTree.stopTreeDataListener = true;
		goalTree.stopTreeDataListener = true;
		if (goalItem != null && !goalItem.isOpen()) {
			goalItem.setOpen(true);
		}

		Object movedNode = fromTree.getAssociatedNode(movedItem, fromTree);
		if (fromModel != null) {
			Treeitem parent = movedItem.getParentItem();
			Object parentNode;
			if (parent == null) {
				parentNode = fromModel.getRoot();
			} else {
				parentNode = fromTree.getAssociatedNode(parent, fromTree);
			}
			fromModel.removeChild(parentNode, movedNode);
		}

		// Unlike onTreeDataRemoved, an emptied source Treechildren is detached even when it sits
		// directly under a tree; only an item parent is also closed.
		Treechildren tc = (Treechildren) movedItem.getParent();
		tc.removeChild(movedItem);
		if (tc.getChildren().isEmpty()) {
			// no children, set empty tree.Treeitem as leaf.
			Component fromParent = tc.getParent();
			if (fromParent instanceof Treeitem) {
				((Treeitem) fromParent).setOpen(false);
			}
			tc.detach();
		}
		if (goalModel != null) {
			Object parentNode;
			if (goalItem == null) {
				parentNode = goalModel.getRoot();
			} else {
				parentNode = goalTree.getAssociatedNode(goalItem, goalTree);
			}
			// Adding at the child count places the node last: a goal with 2 children receives it
			// at index 2. The item is likewise appended under a Treechildren, which is created
			// when missing.
			int childCount = goalModel.getChildCount(parentNode);
			goalModel.addChild(parentNode, childCount, movedNode);
		}

		Treechildren goalTc;
		if (goalItem != null) {
			goalTc = goalItem.getTreechildren();
		} else {
			goalTc = goalTree.getTreechildren();
		}
		if (goalTc == null) {
			goalTc = new Treechildren();
			goalTc.setParent(goalComp);
		}
		movedItem.setParent(goalTc);

		fromTree.stopTreeDataListener = false;
		goalTree.stopTreeDataListener = false;
		// The goal tree selects the moved item and receives onSelect, while the before and after
		// events both target the source tree.
		goalTree.setSelectedItem(movedItem);
		
		SelectEvent event = new SelectEvent("onSelect", goalTree, CollectionUtils.newHashSet(movedItem), movedItem);
		Events.sendEvent(event);

		// do event AfterDragDropTreeitemEvent
		AfterDragDropTreeitemEvent afterMoveEvent = new AfterDragDropTreeitemEvent(eventTargetTree, movedItem,goalComp);
		Events.sendEvent(afterMoveEvent);
		
	}
	
	/**
	 * get Treerow by child node of Treerow.<br>
	 * useful when has render template with label by some operator.
	 * 
	 * @param child
	 * @return
	 */
	public Treerow getTreerowByChild(Component child) {
		// Walks up to the nearest Treerow; throws UiException when there is none or when it
		// belongs to another tree.
		Treerow item = ComponentUtils.getFirstMatchedParent(child,Treerow.class);
		if (item != null && item.getTree() == this) {
			return item;
		}
		throw new UiException(new StringBuilder("treerow not found by ").append(child).toString());
	}

	/**
	 * Don't support page mold yet.
	 */
	public void setMold(String mold) {
		// Only the paging mold is rejected, and setPaginal below ignores its argument.
		if ("paging".equals(mold)) {
			throw ExceptionHelper.getUnSupportedValueException("mold", mold);
		}
		super.setMold(mold);
	}

	/**
	 * Don't support page mold yet.
	 * 
	 * @param pgi
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public void setPaginal(org.zkoss.zul.ext.Paginal pgi) {
	}

	/**
	 * The toolbar is written after the superclass's output for the other children.
	 */
	protected void redrawChildren(Writer out) throws IOException {
		super.redrawChildren(out);
		if (bar != null) {
			bar.redraw(out);
		}
	}

}
