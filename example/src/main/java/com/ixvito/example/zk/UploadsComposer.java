package com.ixvito.example.zk;

import com.ixvito.base.zk.util.ImageUploadUtils;
import com.ixvito.base.zk.zul.Label;
import com.ixvito.base.zk.zul.Uploadbutton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;

/**
 * The uploads page: files uploaded directly or through the dialog are stored in a folder of the
 * page's own; images go through ImageUploadUtils (png only, at most 64 x 64) into the same folder.
 */
public class UploadsComposer extends SelectorComposer<Component> {

	@Wire
	private Label folder;
	@Wire
	private Uploadbutton direct;
	@Wire
	private Label directSaved;
	@Wire
	private Label dialogSaved;
	@Wire
	private Label imageSaved;

	private File dir;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dir = Files.createTempDirectory("example-uploads").toFile();
		folder.setValue(dir.getPath());
	}

	@Listen("onUpload = #direct")
	public void uploadDirect() throws IOException {
		directSaved.setValue(store(direct.getFiles().toArray(new Media[0])));
	}

	@Listen("onUpload = #viaDialog")
	public void uploadViaDialog(UploadEvent event) throws IOException {
		dialogSaved.setValue(store(event.getMedias()));
	}

	@Listen("onUpload = #image")
	public void uploadImage(UploadEvent event) {
		ImageUploadUtils images = new ImageUploadUtils(new String[] { "png" }, 64, 64, dir.getPath());
		images.setSaveListener(new ImageUploadUtils.SaveListener() {
			@Override
			public void onAfterSave(String imgName) {
				imageSaved.setValue(imgName);
			}
		});
		images.save(event.getMedia());
	}

	/** Writes the files into the folder; their names and sizes. */
	private String store(Media[] medias) throws IOException {
		StringBuilder saved = new StringBuilder();
		for (Media media : medias) {
			byte[] bytes = media.getByteData();
			Files.write(new File(dir, new File(media.getName()).getName()).toPath(), bytes);
			saved.append(saved.length() > 0 ? "," : "").append(media.getName()).append(':').append(bytes.length);
		}
		return saved.toString();
	}
}
