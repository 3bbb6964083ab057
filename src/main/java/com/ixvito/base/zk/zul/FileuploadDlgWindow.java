/*
 * A modal dialog that gathers uploaded files in a grid and, when closed, hands them all to another
 * upload button as one upload event. The constructor builds a message label and an upload button
 * on top, a grid with a delete column and a file name column, and a toolbar with a close button.
 * onCreate, onAddFile and onDeleteFile cast the grid model to ListModelList, so setFileList should
 * run before the dialog is created. The fileNames set mirrors the names in that model and is what
 * rejects duplicate uploads. After each change the upload button is hidden once the list reaches
 * maxFileCount, and a negative maxFileCount means no limit.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.zk.util.Labels;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.mesg.Messages;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.mesg.MZul;

@SuppressWarnings({ "rawtypes", "unchecked" })
/* package */ class FileuploadDlgWindow extends ModalWindow {

	private static final Logger log = LoggerFactory.getLogger(FileuploadDlgWindow.class);

	private final Label msgLabel;
	private final Uploadbutton btn;

	private final Grid grid;

	private Uploadbutton target;
	private String dialogMessage;
	private String dialogTitle;
	private int maxFileCount;

	// Names of the listed media, kept in step with the grid model; a file whose name is already
	// here is refused even if its content differs.
	private final Set<String> fileNames = new LinkedHashSet<String>();

	public FileuploadDlgWindow() {
		this.setWidth("360px");
		this.setHeight("230px");

		Vlayout vlayout = new Vlayout();
		vlayout.setWidth("100%");
		vlayout.setHeight("100%");
		vlayout.setParent(this);

		Div headDiv = new Div();
		headDiv.setParent(vlayout);
		headDiv.setHeight("25px");

		msgLabel = new Label();
		msgLabel.setParent(headDiv);

		btn = new Uploadbutton();
		btn.setLabel(Labels.getLabel("base.btn.fileBrowser"));
		btn.setDirectly(true);
		btn.setLayout("text");
		btn.addEventListener(Events.ON_UPLOAD,
					new EventListener() {
						@Override
						public void onEvent(Event event)
						throws Exception {
							onAddFile((UploadEvent) event);
						}
					}
				);
		btn.setParent(headDiv);

		grid = new Grid();
		grid.setWidth("100%");
		grid.setVflex("1");
		grid.setParent(vlayout);
		new Gridhead().setParent(grid);
		new Gridheader(null, null, "30px").setParent(grid.getGridhead());
		new Gridheader(Labels.getLabel("base.label.fileName"))
				.setParent(grid.getGridhead());

		Toolbar bar = new Toolbar();
		bar.setAlign("center");
		bar.setParent(vlayout);

		Basebutton closeBtn = new Basebutton("close");
		closeBtn.setLayout("text");
		closeBtn.setWidth("80px");
		closeBtn.addEventListener(Events.ON_CLICK,
					new EventListener() {
						@Override
						public void onEvent(Event event)
						throws Exception {
							onFilesUpload();
						}
					}
				);
		closeBtn.setParent(bar);
	}

	public List<Media> getFileList() {
		return ((ListModelList) grid.getModel()).getInnerList();
	}

	public void setFileList(List<Media> fileList) {
		// Rebuilds the name set from scratch so names from an earlier list do not block uploads.
		fileNames.clear();

		for (Media media : fileList) {
			fileNames.add(media.getName());
		}

		grid.setModel(new ListModelList(fileList, true));

		if (btn != null) {
			// Example with maxFileCount 3: two files keep the button visible and a third hides it;
			// with -1 it always stays visible.
			btn.setVisible(maxFileCount < 0
					|| ((ListModelList) grid.getModel()).size() < maxFileCount);
		}
	}

	public void setUploadEventTarget(Uploadbutton target) {
		this.target = target;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setMaxFileCount(int maxFileCount) {
		// Read on creation and after each change; at the default of zero the size test can never
		// pass, so the upload button stays hidden unless a negative or positive limit is set.
		this.maxFileCount = maxFileCount;
	}

	public void setFileTypes(String fileTypes) {
		btn.setFileTypes(fileTypes);
	}

	public void setMaxFileSize(int maxFileSize) {
		btn.setMaxFileSize(maxFileSize);
	}

	public void onCreate() {
		if (dialogMessage != null) {
			msgLabel.setValue(dialogMessage);
		} else {
			// Plural suffix for the label: none for a limit of 0 or 1, and "s" for a negative
			// limit or a larger one, e.g. 5 gives "s".
			msgLabel.setValue(
					Labels.getLabel("base.label.pleaseChooseFile",
					(maxFileCount >= 0 && maxFileCount <= 1) ? "" : "s"));
		}

		if (dialogTitle != null) {
			this.setTitle(dialogTitle);
		} else {
			this.setTitle(Messages.get(MZul.UPLOAD_TITLE));
		}

		log.debug("grid.setRowRenderer");
		grid.setRowRenderer(FilesRenderer.INSTANCE);
		// Repeated here because maxFileCount may have been set after setFileList computed
		// visibility.
		btn.setVisible(maxFileCount < 0
				|| ((ListModelList) grid.getModel()).size() < maxFileCount);
	}

	public void onAddFile(ForwardEvent forwardEvent) {
		// A forwarded event wraps the real upload, so the media is taken from its origin.
		UploadEvent uploadEvent = (UploadEvent) forwardEvent.getOrigin();
		onAddFile(uploadEvent);
	}

	public void onAddFile(UploadEvent uploadEvent) {
		Media media = uploadEvent.getMedia();

		// Set.add returns false for a name already listed, which shows a notice and leaves the
		// grid unchanged.
		boolean isOK = fileNames.add(media.getName());

		if (!isOK) {
			Messagebox.info(Labels.getLabel("base.msg.dataExisted",
							media.getName()));
			return;
		}

		((ListModelList) grid.getModel()).add(media);
		btn.setVisible(maxFileCount < 0
				|| ((ListModelList) grid.getModel()).size() < maxFileCount);
	}

	public void onDeleteFile(Event event) {
		Basebutton delButton = (Basebutton) event.getTarget();
		// The delete button sits inside a cell of its row, so the row is found by walking up to
		// the nearest Griditem; its value is the media to remove.
		Griditem row = ComponentUtils.getFirstMatchedParent(
						delButton, Griditem.class);
		Media media = (Media) row.getValue();

		((ListModelList) grid.getModel()).remove(media);
		// Dropping the name allows a file with that name to be uploaded again.
		fileNames.remove(media.getName());
		btn.setVisible(maxFileCount < 0
				|| ((ListModelList) grid.getModel()).size() < maxFileCount);
	}

	public void onDownloadFile(Event event) {
		// Expects the event data to be the Griditem of the row.
		Griditem row = (Griditem) event.getData();
		Media media = (Media) row.getValue();
		Filedownload.save(media);
	}

	public void onFilesUpload() {
		Media[] medias = getFileList().toArray(new Media[0]);
		log.debug("medias.length={}", medias.length);

		// Debug output only; it relies on each row's first cell holding the delete button, as
		// FilesRenderer builds it.
		for (Griditem item : grid.getItems()) {
			log.debug("delBtn.width={}",
					((Basebutton) item.getFirstChild().getFirstChild())
					.getWidth());
		}

		// All listed media go out in one event addressed to the button given to
		// setUploadEventTarget; postEvent queues it, so its listeners run after this handler, by
		// which time the dialog has been detached.
		Event event = new UploadEvent(Events.ON_UPLOAD, target, medias);
		Events.postEvent(event);

		this.detach();
	}

	public void onCancel() {
		this.detach();
	}

	// Renders each row as a delete button cell followed by a file name cell, matching the two grid
	// headers.
	private static class FilesRenderer extends BaseGriditemRenderer
	{
		/**
		 * One shared instance serves every dialog, so it holds no dialog reference.
		 */
		static final FilesRenderer INSTANCE = new FilesRenderer();

		@Override
		public void prepareRow(final Griditem row)
		{
			Media media = (Media) row.getValue();

			final Basebutton delButton = new Basebutton("delete");
			delButton.addEventListener(Events.ON_CLICK,
					new EventListener() {
						@Override
						public void onEvent(Event event)
						throws Exception {
							// The dialog is found through the button's ID space owner at click
							// time, since the shared renderer cannot keep it.
							FileuploadDlgWindow dlg =
								(FileuploadDlgWindow) event.getTarget()
									.getSpaceOwner();
							dlg.onDeleteFile(event);
						}
					}
			);
			delButton.setParent(new Cell());
			delButton.getParent().setParent(row);

			final Label fileNameLabel = new Label(media.getName());
			fileNameLabel.setParent(new Cell());
			fileNameLabel.getParent().setParent(row);
		}
	}

}
