/*
 * Button that uploads files in one of two ways: directly through ZK's upload channel, or through a
 * modal FileuploadDlgWindow that receives the button's result list. The dialog title, message,
 * file count, size limit and file types are copied into a new dialog on each click. In direct mode
 * the onUpload listener wraps each received Media, checks its size and refills the result list,
 * stopping at the first file over the limit. The MyAMedia and MyAudio wrappers let getByteData
 * read binary and text media, whether held in memory or streamed.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.IOUtils;
import com.ixvito.base.zk.util.Labels;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.zkoss.lang.Strings;
import org.zkoss.lang.SystemException;
import org.zkoss.sound.Audio;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zk.ui.util.Configuration;

public class Uploadbutton extends Basebutton {
	static private final Logger log = LoggerFactory.getLogger(Uploadbutton.class);
	private String dialogTitle;
	private String dialogMessage;
	/**
	 * Defaults to 1; setMaxFileCount rejects 0 and switches off direct mode for any other value
	 * but 1.
	 */
	private int maxFileCount = 1;
	/**
	 * 5 * 1024 * 1024 = 5242880 bytes; a negative value turns off the check in validateFileSize.
	 */
	private int maxFileSize = 5 * 1024 * 1024;
	/**
	 * When true, a click opens no dialog and the files come from the upload event; setDirectly
	 * keeps the upload attribute in step.
	 */
	private boolean directly;
	private String fileTypes;

	/**
	 * Passed to the dialog on each click and refilled by the direct-mode upload listener; setFiles
	 * replaces it with a new list.
	 */
	private LinkedList<Media> results = new LinkedList<Media>();
	private FileuploadDlgWindow dlg;

	public Uploadbutton() {
		super.setMode("upload");
		addEventListener("onClick", OnClickListener.INS);
		// The priority of 1000 makes this listener run before listeners added with the default
		// priority, so it can stop propagation when a file is too large.
		addEventListener(1000, "onUpload", OnUploadListener.INS);
	}

	private static class OnClickListener implements EventListener {
		private static OnClickListener INS = new OnClickListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Uploadbutton btn = (Uploadbutton) event.getTarget();
			// In direct mode the upload needs no dialog, so the click is ignored here.
			if (btn.directly) {
				return;
			}
			try {
				// A new dialog is built on each click from the button's settings at that moment,
				// so settings changed while it is open do not reach it.
				btn.dlg = new FileuploadDlgWindow();
				btn.dlg.setPage(btn.getPage());
				btn.dlg.setFileList(btn.results);
				btn.dlg.setDialogMessage(btn.dialogMessage);
				btn.dlg.setDialogTitle(btn.dialogTitle);
				btn.dlg.setMaxFileCount(btn.maxFileCount);
				btn.dlg.setMaxFileSize(btn.maxFileSize);
				btn.dlg.setFileTypes(btn.fileTypes);
				btn.dlg.setUploadEventTarget(btn);
				btn.dlg.onCreate();
				log.debug("doModal");
				btn.dlg.doModal();
			} catch (Exception e) {
				// Any failure while building or showing the dialog is shown in a message box
				// instead of propagating.
				Messagebox.error(log, e);
			}
		}
	}

	private static class OnUploadListener implements EventListener {
		private static OnUploadListener INS = new OnUploadListener();

		@Override
		public void onEvent(Event event) throws Exception {
			Uploadbutton btn = (Uploadbutton) event.getTarget();
			// Outside direct mode this listener does nothing.
			if (btn.directly) {
				UploadEvent evt = (UploadEvent) event;
				Media[] medias = evt.getMedias();
				// The list is cleared before any checks, so if a later file is rejected the list
				// keeps only the files accepted before it; for three files where the second is too
				// large, only the first remains.
				btn.getFiles().clear();
				for (int i = 0; i < medias.length; i++) {
					// The array entry is replaced by its wrapper, so later readers of the event
					// also get the wrapped media.
					medias[i] = wrapMedia(medias[i]);
					if (!btn.validateFileSize(medias[i])) {
						// Stops later onUpload listeners from seeing an upload that failed the
						// size check.
						event.stopPropagation();
						return;
					}
					btn.getFiles().add(medias[i]);
				}
				return;
			}
		}
	}

	public void onClick() throws InterruptedException {
	}

	public int getMaxFileCount() {
		return maxFileCount;
	}

	public void setMaxFileCount(int maxFileCount) {
		// Zero is rejected; negative counts are accepted.
		if (maxFileCount == 0) {
			throw new IllegalArgumentException("Cannot be " + maxFileCount);
		}
		this.maxFileCount = maxFileCount;
		// This is the same as maxFileCount != 1, and setDirectly forces the count to 1, so any
		// other count switches back to dialog mode.
		if (maxFileCount > 1 || maxFileCount < 1) {
			directly = false;
			super._setUpload("false");
		}
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	boolean validateFileSize(Media media) {
		// A negative limit skips the check; a limit of 0 rejects any file that has at least one
		// byte.
		if (maxFileSize >= 0) {
			// The whole content is read to measure it; for MyAMedia the bytes are cached for later
			// reads.
			int size = media.getByteData().length;
			log.debug("size?{}", size);
			if (size > maxFileSize) {
				// For example, a limit of 5242880 and a 6000000-byte file show the label with both
				// numbers and return false.
				Messagebox.info(Labels.getLabel("base.msg.fileTooLarge", maxFileSize, size));
				return false;
			}
		}
		return true;
	}

	public List<Media> getFiles() {
		return results;
	}

	public void setFiles(List<Media> files) {
		results = new LinkedList<Media>();
		results.addAll(files);
	}

	public boolean isDirectly() {
		return directly;
	}

	public void setDirectly(boolean directly) {
		this.directly = directly;
		if (directly) {
			// Direct mode takes a single file, so the count is reset to 1.
			maxFileCount = 1;
		}
		if (directly) {
			// maxsize=-1 removes ZK's own size limit, which leaves the check to validateFileSize.
			super._setUpload("true,maxsize=-1");
		} else {
			super._setUpload("false");
		}
	}

	public String getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(String fileTypes) {
		this.fileTypes = fileTypes;
		// Sends the new value to the client at once; renderProperties sends it again on a full
		// render.
		smartUpdate("fileTypes", this.fileTypes);
	}

	static Media wrapMedia(Media old) {
		Object o = old;
		// Media that are already wrapped, and Media of any other type, are returned unchanged.
		if (old instanceof AMedia && !(old instanceof MyAMedia)) {
			o = new MyAMedia((AMedia) old);
		} else if (old instanceof Audio && !(old instanceof MyAudio)) {
			o = new MyAudio((Audio) old);
		}
		return (Media) o;
	}

	private static class MyAMedia extends AMedia {
		private final AMedia media;
		private byte[] bytes = null;

		private MyAMedia(AMedia media) {
			// The super call gets DYNAMIC_STREAM instead of data; the data methods below read from
			// the wrapped media.
			super(media.getName(), media.getFormat(), media.getContentType(), DYNAMIC_STREAM);
			this.media = media;
		}

		@Override
		public boolean isBinary() {
			return media.isBinary();
		}

		@Override
		public boolean inMemory() {
			return media.inMemory();
		}

		@Override
		public byte[] getByteData() {
			// The bytes are read once and cached, so later calls return the same array.
			if (bytes != null) {
				return bytes;
			}
			try {
				// Binary content comes from memory or from the full stream.
				if (isBinary()) {
					if (inMemory()) {
						bytes = media.getByteData();
					} else {
						bytes = IOUtils.toByteArray(media.getStreamData());
					}
				} else {
					String s = null;
					String charset = null;
					// Small text is held in memory as a String. It is encoded with the content
					// type's charset, or with the application's upload charset when none is given;
					// for example, "text/plain; charset=UTF-8" encodes with UTF-8.
					if (media.inMemory()) {
						s = media.getStringData();
						String ctype = media.getContentType();
						charset = getCharset(ctype);
						if (charset == null) {
							final Desktop desktop = Executions.getCurrent().getDesktop();
							final Configuration conf = desktop.getWebApp().getConfiguration();
							if (charset == null) {
								charset = conf.getUploadCharset();
							}
						}
						bytes = s.getBytes(charset);
					} else {
						try {
							// large text uploads keep their data in a private FileItem
							Field f = media.getClass().getDeclaredField("_fi");
							// Reflection reads the raw bytes from the FileItem, so no charset
							// conversion takes place; any failure is shown in a message box and
							// rethrown as a SystemException.
							f.setAccessible(true);
							FileItem item = (FileItem) f.get(media);
							bytes = IOUtils.toByteArray(item.getInputStream());
						} catch (Exception e) {
							Messagebox.error(log, e);
							throw SystemException.Aide.wrap(e);
						}
					}
				}
				log.debug("size={}", bytes.length);
			} catch (IOException e) {
				throw SystemException.Aide.wrap(e);
			}
			return bytes;
		}

		@Override
		public InputStream getStreamData() {
			// Binary streams come straight from the wrapped media; text is served from the cached
			// bytes, so every kind of media can be read as a stream.
			if (isBinary()) {
				return media.getStreamData();
			}
			return new ByteArrayInputStream(getByteData());
		}

		@Override
		public Reader getReaderData() {
			// Only large text supports a reader; small text must use getStringData or getByteData.
			if (media.isBinary()) {
				throw new IllegalStateException("this file is a binary file, use getByteData() instead.");
			}
			if (media.inMemory()) {
				throw new IllegalStateException(
						"this file is a small text file, use getStringData() instead or getByteData() can be used for all file.");
			}
			return media.getReaderData();
		}

		@Override
		public String getStringData() {
			if (media.isBinary()) {
				throw new IllegalStateException("this file is a binary file, use getByteData() instead.");
			}
			if (!media.inMemory()) {
				throw new IllegalStateException("this file is a large text file, use getReaderData() instead or getByteData() can be used for all file.");
			}
			return media.getStringData();
		}
	}

	/**
	 * Wraps an Audio so that getByteData also reads streamed content; string and reader access
	 * always throw.
	 */
	private static class MyAudio implements Audio {
		private final Audio media;

		private MyAudio(Audio media) {
			this.media = media;
		}

		@Override
		public byte[] getByteData() {
			// Nothing is cached, so each call on streamed audio calls getStreamData again.
			if (inMemory()) {
				return media.getByteData();
			}
			try {
				return IOUtils.toByteArray(media.getStreamData());
			} catch (IOException e) {
				throw SystemException.Aide.wrap(e);
			}
		}

		@Override
		public InputStream getStreamData() {
			return media.getStreamData();
		}

		public Reader getReaderData() {
			throw new IllegalStateException("this file is a binary file, use getByteData() instead.");
		}

		public String getStringData() {
			throw new IllegalStateException("this file is a binary file, use getByteData() instead.");
		}

		@Override
		public String getContentType() {
			return media.getContentType();
		}

		@Override
		public String getFormat() {
			return media.getFormat();
		}

		@Override
		public String getName() {
			return media.getName();
		}

		@Override
		public boolean inMemory() {
			return media.inMemory();
		}

		@Override
		public boolean isBinary() {
			return media.isBinary();
		}
	}

	/**
	 * Extracts the charset parameter of a content type, matching the name in any letter case, and
	 * returns null when it is absent or empty. For example, "text/plain; Charset = UTF-8 ;x=1"
	 * gives "UTF-8".
	 */
	private static String getCharset(String ctype) {
		final String ctypelc = ctype.toLowerCase();
		// A match counts only at the start or after a ';' and optional spaces, so "xcharset=" is
		// skipped and the search moves on 7 characters.
		for (int j = 0; (j = ctypelc.indexOf("charset", j)) >= 0; j += 7) {
			int k = Strings.skipWhitespacesBackward(ctype, j - 1);
			if (k < 0 || ctype.charAt(k) == ';') {
				k = Strings.skipWhitespaces(ctype, j + 7);
				if (k < ctype.length() && ctype.charAt(k) == '=') {
					++k;
					j = ctype.indexOf(';', k);
					final String charset = (j >= 0 ? ctype.substring(k, j) : ctype.substring(k)).trim();
					return charset.length() > 0 ? charset : null; // charset=; is treated as null
				}
			}
		}
		return null;
	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		// Adds fileTypes to the properties sent on a full render.
		super.renderProperties(renderer);
		render(renderer, "fileTypes", fileTypes);
	}
}
