/*
 * Static file helpers that find a free numbered file name in a folder, create a folder tree, and
 * read or write whole files as byte arrays. Each stream is closed in a finally block, even when
 * the read or write throws.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {
  private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

  /**
   * Strips any trailing "_digits" from the base name, then tries base_seq.ext upward from seq. For
   * "report_3.txt" with seq 1 it tries "report_1.txt", then "report_2.txt" if that one exists.
   * Returns null when seq starts at 100 or more, because the loop never runs.
   */
  public static String getUnExistedFileName(String realFolderPath,
      String fileName, int seq) {
    fileName.lastIndexOf(".");
    String baseName = FilenameUtils.getBaseName(fileName);
    String extName = FilenameUtils.getExtension(fileName);
    String clearBaseName = baseName.replaceAll("_\\d*$", "");

    String newFileName = null;
    while (seq < 100) {
      newFileName = clearBaseName + "_" + seq + "." + extName;
      File file = new File(realFolderPath, newFileName);
      if (!file.exists()) {
        break;
      }
      seq++;
    }
    return newFileName;
  }

  public static boolean forceMkdir(File folder) throws IOException {
    if (folder.exists()) {
      return true;
    } else {
      return folder.mkdirs();
    }
  }

  public static byte[] toByteArray(File file) throws IOException {
    FileInputStream fis = new FileInputStream(file);
    try {
      return IOUtils.toByteArray(fis);
    } finally {
      fis.close();
    }
  }

  public static byte[] toByteArray(String filePath) throws IOException {
    FileInputStream fis = new FileInputStream(filePath);
    try {
      return IOUtils.toByteArray(fis);
    } finally {
      fis.close();
    }
  }

  public static void saveTo(byte[] content, String filePath) throws IOException {
    FileOutputStream fos = new FileOutputStream(filePath);
    try {
      fos.write(content);
    } finally {
      fos.close();
    }
  }

}
