/*
 * Drives the uploads page in a browser to check that files are stored in the folder the page
 * shows, and that oversized, non-image or duplicate files are refused with a message box.
 * makeFiles writes the test files to a temporary directory once. Each test then types their paths
 * into a file input, waits for ZK, checks the page's lists and compares the stored files byte for
 * byte.
 */
package com.ixvito.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Uploads stored in the folder the page names: a file uploaded directly, files through the
 * upload dialog (FileuploadDlgWindow), an image through ImageUploadUtils; and the files they refuse.
 */
public class UploadsIT extends ComponentPageTest {

	private static Path files;

	@BeforeClass
	public static void makeFiles() throws IOException {
		files = Files.createTempDirectory("uploads-it");
		// 14 bytes in UTF-8 (13 characters plus the newline), the size the page lists as
		// notes.txt:14.
		Files.write(files.resolve("notes.txt"), "hello uploads\n".getBytes(StandardCharsets.UTF_8));
		// 2000 zero bytes, twice the 1,000-byte limit the direct upload reports, so it is refused.
		Files.write(files.resolve("big.txt"), new byte[2000]);
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", files.resolve("logo.png").toFile());
		// 100 x 100 exceeds the 64 x 64 the image upload allows, while logo.png at 32 x 32 fits.
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", files.resolve("huge.png").toFile());
	}

	@Test
	public void directUploadStoresTheFileAndRefusesOneTooLarge() throws IOException {
		openAs("alice", "uploads.zul");
		upload("direct", "notes.txt");
		assertEquals(Arrays.asList("notes.txt:14"), texts("directSaved"));
		assertStored("notes.txt");
		upload("direct", "big.txt");
		assertEquals("The file is too large (2,000 bytes). The limit is 1,000 bytes.", closeBox("too large"));
		assertEquals(Arrays.asList("notes.txt:14"), texts("directSaved"));
		assertEquals("[]", scriptErrors().toString());
	}

	@Test
	public void imageUploadStoresAnImageWithinItsLimits() throws IOException {
		openAs("alice", "uploads.zul");
		upload("image", "logo.png");
		assertEquals(Arrays.asList("logo.png"), texts("imageSaved"));
		assertStored("logo.png");
		upload("image", "huge.png");
		assertTrue(closeBox("64 x 64").contains("The image may be at most 64 x 64 pixels."));
		upload("image", "notes.txt");
		assertTrue(closeBox("image").contains("Only image files can be uploaded."));
		// One entry means neither refused file was written to the folder.
		assertEquals(1, new File(folder()).list().length);
	}

	@Test
	public void dialogUploadStoresTheListedFilesAndRefusesATwin() throws IOException {
		openAs("alice", "uploads.zul");
		click("viaDialog");
		waitForText(".z-window-modal", "Please choose the files to upload.");
		uploadInDialog("notes.txt");
		uploadInDialog("notes.txt");
		assertEquals("notes.txt already exists.", closeBox("already exists"));
		uploadInDialog("logo.png");
		waitForText(".z-window-modal", "logo.png");
		clickButton("Close");
		// Name:size pairs in upload order; the PNG's size is read from disk because the image
		// encoder decides it.
		assertEquals(Arrays.asList("notes.txt:14,logo.png:" + Files.size(files.resolve("logo.png"))), texts("dialogSaved"));
		assertStored("notes.txt");
		assertStored("logo.png");
		assertEquals("[]", scriptErrors().toString());
	}

	/** Gives the file of the test's files to the upload dialog's browse button. */
	private static void uploadInDialog(String name) {
		driver.findElement(By.cssSelector(".z-window-modal input[type=file]")).sendKeys(files.resolve(name).toString());
		waitForZk();
	}

	/** Gives the file of the test's files to the upload input of the button of this id. */
	private static void upload(String id, String name) {
		// The file input sits inside the element whose id is the widget's uuid plus -chdex, found
		// through ZK's $id lookup.
		WebElement input = (WebElement) js("return document.querySelector('#' + zk.Widget.$('$' + arguments[0]).uuid"
				+ " + '-chdex input[type=file]');", id);
		// Typing an absolute path into a file input is how Selenium picks the file to upload.
		input.sendKeys(files.resolve(name).toString());
		waitForZk();
	}

	private static String folder() {
		return texts("folder").get(0);
	}

	/** The file the page stored has the bytes of the test's file of that name. */
	private static void assertStored(String name) throws IOException {
		assertArrayEquals(Files.readAllBytes(files.resolve(name)), Files.readAllBytes(new File(folder(), name).toPath()));
	}
}
