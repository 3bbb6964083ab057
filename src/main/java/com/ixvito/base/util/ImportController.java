/*
 * Abstract callback base that ImportHelper drives while reading one or more files, row by row and,
 * for Excel, sheet by sheet. It holds the current file, sheet and row positions and the sheet, row
 * and column selections that a subclass sets from its hooks. For each file the reader calls
 * shouldStop and _onBeforeReadFile, then _onBeforeReadSheet per sheet and _onReadRow per row, then
 * the after-hooks and _onFinallyOfFile, which moves on to the next file. Selections are cleared at
 * the start of every file, and errors pass through _onError, which can end the whole import.
 */
package com.ixvito.base.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 导入处理接口.<br>
 * <br>
 * ImportHelper调用ImportController完成多 文件/(<i>可选</i>指定)工作表/(<i>可选</i>指定)行/(<i>可选</i>指定)列
 * 的处理.<br>
 * <br>
 * <i>工作表</i>，<i>行</i>，<i>列</i>的下标从0开始.<br>
 * 工作表的下标为Excel中Sheet的顺位.<br>
 *
 */
public abstract class ImportController {

  /**
   * Number of files the import expects. onFinally fires when the file at index fileCount - 1
   * finishes, and shouldStop turns true after that.
   */
  private final int fileCount;
  private int currentFileIndex;
  private int currentSheetIndex;
  private int currentRowIndex;
  private boolean isBroken; // 导入是否异常
  private int[] sheetIndexes;
  private int[] rowIndexes;
  private int[] colIndexes;
  /**
   * A range {start, end} takes precedence over the matching index list in _getIndexes, and a
   * negative end means up to the last item.
   */
  private int[] sheetIndexRange;
  private int[] rowIndexRange;
  private int[] colIndexRange;
  private String[] colNames;
  private char fileType = ' ';

  /**
   * @param fileCount
   *          设置多文件时调用controller多次处理. 1表示单文件.
   */
  public ImportController(int fileCount) {
    this.fileCount = fileCount;
  }

  /**
   * With fileCount 0 this is true before any file is read.
   */
  final boolean shouldStop() {
    if (isBroken || currentFileIndex >= fileCount) {
      return true;
    }
    return false;
  }

  protected final int getCurrentFileIndex() {
    return currentFileIndex;
  }

  protected final int getCurrentSheetIndex() {
    return currentSheetIndex;
  }

  protected final int getCurrentRowIndex() {
    return currentRowIndex;
  }

  // Sets ********************

  protected final void setSheetIndexes(int[] sheetIndexes) {
    // The array is stored as given and _getIndexes sorts it in place, so the caller's array ends
    // up in ascending order.
    this.sheetIndexes = sheetIndexes;
  }

  protected final void setSheetIndexRange(int[] sheetIndexRange) {
    checkRange(sheetIndexRange);
    this.sheetIndexRange = sheetIndexRange;
  }

  protected final void setRowIndexes(int[] rowIndexes) {
    this.rowIndexes = rowIndexes;
  }

  protected final void setRowIndexRange(int[] rowIndexRange) {
    checkRange(rowIndexRange);
    this.rowIndexRange = rowIndexRange;
  }

  protected final void setColIndexes(int[] colIndexes) {
    this.colIndexes = colIndexes;
  }

  protected final void setColIndexRange(int[] colIndexRange) {
    checkRange(colIndexRange);
    this.colIndexRange = colIndexRange;
  }

  protected final void setColNames(String[] colNames) {
    this.colNames = colNames;
  }

  /**
   * Only the element count is checked, not the values or their order. A null array throws
   * NullPointerException at length.
   */
  private static final void checkRange(int[] indexRange) {
    if (indexRange.length != 2) {
      String msg = StringUtils.format(
          "Element count of index range is not 2 : {}", indexRange.length);
      throw new RuntimeException(msg);
    }
  }

  // Resets *******************

  private void resetSheetIndexes() {
    sheetIndexes = null;
    sheetIndexRange = null;
  }

  /**
   * Row and column selections are cleared only at file start, not per sheet. A row selection set
   * in onBeforeReadFile therefore applies to every sheet unless onBeforeReadSheet replaces it.
   */
  private void resetRowAndColIndexes() {
    rowIndexes = null;
    rowIndexRange = null;
    colIndexes = null;
    colIndexRange = null;
    colNames = null;
  }

  // Implements of helper. ********************
  final String[] getColNames() {
    return colNames;
  }

  /**
   * Returns {range, indexes}, where exactly one is non-null. With neither set, the range defaults
   * to {0, realCount - 1}, e.g. 5 sheets gives {0, 4}. A caller passing -1 for an unknown count
   * gets {0, -2}, which readers treat as open-ended. Lists are sorted in place; a negative range
   * end is replaced in a copy when the count is known, so the set range stays open-ended for the
   * next sheet.
   */
  final int[][] _getIndexes(char type, int realCount) {
    int[] indexRange = null;
    int[] indexes = null;
    if (type == 's') {
      indexRange = sheetIndexRange;
    } else if (type == 'r') {
      indexRange = rowIndexRange;
    } else if (type == 'c') {
      indexRange = colIndexRange;
    }

    if (indexRange == null) {
      if (type == 's') {
        indexes = sheetIndexes;
      } else if (type == 'r') {
        indexes = rowIndexes;
      } else if (type == 'c') {
        indexes = colIndexes;
      }
      if (indexes == null) {
        indexRange = new int[] { 0, realCount - 1 }; // 预设
      } else {
        Arrays.sort(indexes);
      }
    } else {
      if (indexRange[1] < 0) {
        indexRange = new int[] { indexRange[0], realCount - 1 };
      }
    }
    return new int[][] { indexRange, indexes };
  }

  // **************************************

  protected final boolean isXls() {
    if (fileType == 'x') {
      return true;
    }
    return false;
  }

  protected final boolean isCsv() {
    if (fileType == 'c') {
      return true;
    }
    return false;
  }

  protected final boolean isXml() {
    if (fileType == 'm') {
      return true;
    }
    return false;
  }

  // **************************************
  /**
   * 文件读取开始.<br>
   * 设置工作表编号的指定，如果不需要此文件的处理请在此方法中返回false.<br>
   * 
   * @return 返回是/否对此文件进行处理
   * 
   */
  protected boolean onBeforeReadFile() {
    return true;
  }

  /**
   * Clears all selections and sets both cursors to -1 before calling the hook. fileType is set
   * first, so isXls, isCsv and isXml already answer correctly inside onBeforeReadFile.
   */
  final boolean _onBeforeReadFile(char fileType) {
    resetSheetIndexes();
    resetRowAndColIndexes();

    currentSheetIndex = -1;
    currentRowIndex = -1;

    this.fileType = fileType;

    return onBeforeReadFile();
  }

  /**
   * 文件处理完成.<br>
   */
  protected void onAfterReadFile() {
  };

  final void _onAfterReadFile() {
    onAfterReadFile();
  }

  /**
   * 工作表读取开始.<br>
   * 设置行、列的指定，如果不需要此工作表的处理请在此方法中返回false.<br>
   * 
   * @return 返回是/否对此工作表进行处理
   * 
   */
  protected boolean onBeforeReadSheet() {
    return true;
  }

  /**
   * Sets the sheet cursor before the hook so getCurrentSheetIndex is valid inside it, and moves
   * the row cursor back to -1.
   */
  final boolean _onBeforeReadSheet(int sheetIndex) {
    currentSheetIndex = sheetIndex;
    currentRowIndex = -1;
    return onBeforeReadSheet();
  }

  /**
   * 工作表处理完成.<br>
   */
  protected void onAfterReadSheet() {
  };

  final void _onAfterReadSheet() {
    onAfterReadSheet();
  }

  /**
   * 每条记录数据读取完毕后事件.
   * 
   */
  protected abstract void onReadRow(Data data) throws Exception;

  final void _onReadRow(int rowIndex, Data data) throws Exception {
    currentRowIndex = rowIndex;
    onReadRow(data);
  }

  // **************************************

  /**
   * finally()事件.
   * 
   * @param isCompleted
   *          导入是否成功完成
   */
  protected abstract void onFinally(boolean isCompleted);

  /**
   * With fileCount 3, finishing files 0 and 1 only advances the index. Finishing file 2 calls
   * onFinally(true) and moves the index to 3, so shouldStop becomes true. A failed file calls
   * onFinally(false) at once and leaves isBroken set.
   */
  final void _onFinallyOfFile(boolean isCompleted) {
    isBroken = !isCompleted;
    if (isBroken || currentFileIndex == fileCount - 1) {
      onFinally(isCompleted);
    }
    currentFileIndex++;
  }

  // **************************************
  /**
   * try错误异常时的处理.<br>
   * 
   * @param e
   *          捕获的异常
   * @return 返回false时结束导入.
   */
  protected abstract boolean onError(Exception e);

  /**
   * A row or sheet error continues when onError returns true. A file-level error (finallyOfFile
   * true) always ends the import with onFinally(false), because _onFinallyOfFile(false) sets
   * isBroken whatever onError returned.
   */
  final void _onError(Exception e, boolean finallyOfFile) {
    isBroken = !onError(e);
    if (isBroken || finallyOfFile) {
      _onFinallyOfFile(false);
    }
  }

  // **************************************
  protected static final class Data {
    /**
     * Names and values are parallel lists kept in insertion order. Duplicate names are kept, and
     * lookups by name return the first match.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    Data() {
    }

    final void put(String name, Object value) {
      names.add(name);
      values.add(value);
    }

    public final int getColumnCount() {
      return names.size();
    }

    public final Object get(String colName) {
      // A missing name and a stored null both give null.
      int i = names.indexOf(colName);
      if (i < 0) {
        return null;
      }
      return values.get(i);
    }

    public final String getString(String colName) {
      Object v = get(colName);
      if (v == null) {
        return null;
      }
      return v.toString();
    }

    public final Object get(int colIndex) {
      if (colIndex < 0 || colIndex >= values.size()) {
        return null;
      }
      return values.get(colIndex);
    }

    public final String getString(int colIndex) {
      Object v = get(colIndex);
      if (v == null) {
        return null;
      }
      return v.toString();
    }

  }
}
