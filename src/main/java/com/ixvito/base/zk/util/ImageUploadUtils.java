/*
 * Checks that an uploaded Media is an image in an allowed format and within a maximum size, then
 * writes its bytes into a fixed folder. If a file with that name already exists, the user is asked
 * whether to overwrite it or save under a new name, and the write happens later in the message box
 * listener. checkAvailable stores the image in the img field, and save and the listener both read
 * it from there. Each write that succeeds is reported to the optional SaveListener with the name
 * actually used.
 */
package com.ixvito.base.zk.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.util.FileUtils;
import com.ixvito.base.zk.zul.Messagebox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.image.AImage;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

public class ImageUploadUtils {
	private static final Logger log = LoggerFactory.getLogger(ImageUploadUtils.class);
	
	public static interface SaveListener {
		void onAfterSave(String imgName);
	}
	
	/**
	 * accepted image formats
	 */
	private final String[] availFormats;
	
	/**
	 * max upload image width
	 */
	private final int maxWidth;
	
	/**
	 * max upload image height
	 */
	private final int maxHeight;
	
	/**
	 * upload folder path
	 */
	private final String folderPath;
	
	/**
	 * The image is set by checkAvailable and read again when the overwrite question is answered. A
	 * later call to save therefore replaces the image that a pending question will write.
	 */
	private AImage img;
	
	private SaveListener listener;
	
	public ImageUploadUtils(String[] availFormats, int maxWidth, int maxHeight, String folderPath) {
		super();
		this.availFormats = availFormats;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.folderPath = folderPath;
	}

	public SaveListener getSaveListener() {
		return listener;
	}

	public void setSaveListener(SaveListener listener) {
		this.listener = listener;
	}

	public void save(Media data) {
		if (!this.checkAvailable(data)) {
			return;
		}
		try {
			// Only the last path segment of the uploaded name is kept, so the file always goes
			// directly into folderPath. For example, "a/b\\c.png" becomes "c.png".
			final String imgName = getBaseName(img.getName());
			File file = new File(folderPath, imgName);
			// When the file exists, save returns right after showing the question. The file is
			// written only when the user answers.
			if (file.exists()) {
				String msg = Labels.getLabel("base.msg.overrideOrRename", imgName);
				EventListener listener = new EventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						int result = (Integer)event.getData();
						try {
							// 16: override, 32: save under a new name
							if(result == 16) {
								saveFile(imgName, img.getByteData());
							} else if(result == 32) {
								String newName = FileUtils.getUnExistedFileName(folderPath, imgName, 1);
								saveFile(newName, img.getByteData());
							}
						} catch(IOException e) {
							Messagebox.error(log, e);
						}
					}
				};
				Messagebox.show(msg, Labels.getLabel("base.msg.confirm"), 50, "z-msgbox z-msgbox-question", 2, listener);
			} else {
				this.saveFile(imgName, img.getByteData());
			}
		} catch (Exception e) {
			Messagebox.error(log, e);
		}
	}
	
	private boolean checkAvailable(Media data) {
		if (data != null) {
			if(data instanceof AImage) {
				img = (AImage) data;
				// The format is lowercased but availFormats is compared as given, so only
				// lowercase entries in it can ever match.
				final String fmt = img.getFormat().toLowerCase();
				List<String> fmts = new ArrayList<String>();
				CollectionUtils.addAll(fmts, availFormats);
				if (!fmts.contains(fmt)) {
					Messagebox.error(Labels.getLabel("base.msg.supportedImageType", fmts.toString()));
					return false;
				}
				// The image is rejected if either dimension is larger than its limit; a size
				// exactly equal to the limit passes.
				if (img.getWidth() > maxWidth || img.getHeight() > maxHeight) {
					Messagebox.error(Labels.getLabel("base.msg.supportedImageSize", maxWidth, maxHeight));
					return false;
				}
			} else {
				Messagebox.error(Labels.getLabel("base.msg.onlySupportImage"));
				return false;
			}
		} else {
			Messagebox.error("Media is null");
			return false;
		}
		return true;
	}

	private static String getBaseName(String name) {
		if (name == null) {
			return null;
		}
		// Taking the later of the two separator positions handles both "/" and "\\" paths. If
		// neither is present, idx is -1 and the whole name is used.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String baseName = (idx >= 0) ? name.substring(idx + 1) : name;
		// These names would point to the folder itself or to its parent. The exception is caught
		// in save and shown in an error box.
		if (baseName.equals(".") || baseName.equals("..")) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		return baseName;
	}

	private void saveFile(String fileName, byte[] content) throws Exception {
		File file = new File(folderPath, fileName);
		FileUtils.forceMkdir(file.getParentFile());
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(content);
		} finally {
			fos.close();
		}
		// The listener is called only after the stream is closed, and it receives the name that
		// was written, which is the new name when the user chose to rename.
		if(listener != null) {
			listener.onAfterSave(fileName);
		}
	}
}
