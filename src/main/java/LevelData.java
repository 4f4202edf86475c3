/*
 * Holds three map sets: two read from resource files, and one of daily generated maps kept in the
 * record store. Loading reads the stored daily maps, date stamps and opened flags, then records
 * today's date. A new date gets five fresh maps and a flag of 0, and all of it is saved again.
 * Dates, flags and groups of five daily maps stay aligned by index, so date i owns maps 5i to
 * 5i+4.
 */
import java.util.Vector;

/**
 * Loads the map sets and keeps the daily generated maps in the record store.
 */
public final class LevelData {

  /**
   * Index 0 comes from map.dat, 1 from maputmost.dat and 2 from the daily record store; each
   * element is one byte[][] map.
   */
  final Vector[] maps = new Vector[3];
  int[] mapSizes = new int[3];
  int[] groupCounts = new int[3];
  /**
   * history holds date stamps as strings, and opened holds one Integer per date at the matching
   * index: 1 once that date's group has been opened.
   */
  Vector history;
  Vector opened;
  /**
   * Set by recordDate: changed only when today was new and maps were added, trimmed only when the
   * oldest date was dropped.
   */
  boolean changed;
  boolean trimmed;
  int lastIndex;
  private static LevelData instance;

  // Template map patterns.
  final byte[][][] templates = {
    {{ 0, 0, 0, 0, 0, 0, 0, },
     { 0, 1, 5, 5, 5, 1, 0, },
     { 0, 1, 5, 5, 5, 1, 0, },
     { 0, 5, 1, 1, 1, 5, 0, },
     { 0, 1, 5, 5, 5, 1, 0, },
     { 0, 1, 5, 5, 5, 1, 0, },
     { 0, 0, 0, 0, 0, 0, 0, }},

    {{ 0, 0, 0, 0, 0, 0, 0, },
     { 0, 1, 5, 1, 5, 1, 0, },
     { 0, 1, 5, 1, 5, 1, 0, },
     { 0, 5, 1, 5, 1, 5, 0, },
     { 0, 1, 5, 1, 5, 1, 0, },
     { 0, 1, 5, 1, 5, 1, 0, },
     { 0, 0, 0, 0, 0, 0, 0, }}
  };

  public static LevelData getInstance() {
    if (instance == null) {
      instance = new LevelData();
    }

    return instance;
  }

  private LevelData() {
    load();
  }

  /**
   * The stored maps, dates and flags must load before recordDate trims or appends to them. Sizes
   * are counted afterwards so that they include today's maps.
   */
  private void load() {
    byte[][][] tmp;
    int cnt;
    tmp = GameUtils.loadByteCube("map.dat");
    maps[0] = new Vector();
    for (cnt = 0; cnt < tmp.length; cnt++) {
      maps[0].addElement(tmp[cnt]);
    }
    tmp = GameUtils.loadByteCube("maputmost.dat");
    maps[1] = new Vector();
    for (cnt = 0; cnt < tmp.length; cnt++) {
      maps[1].addElement(tmp[cnt]);
    }
    SaveData.getInstance();
    // Reads back what recordDate saves through flattenMaps. When nothing is stored, tmp is null
    // and set 2 starts empty.
    tmp = GameUtils.expandByteGrid(GameUtils.loadRecords("RRRRRRRmsEveryday"));
    maps[2] = new Vector();
    if (tmp != null) {
      DebugLog.logMessage("Map number in RMS is : " + tmp.length);
      for (cnt = 0; cnt < tmp.length; cnt++) {
        maps[2].addElement(tmp[cnt]);
      }
    }
    history = new Vector();
    opened = new Vector();
    SaveData.getInstance();
    byte[][] openRecord = GameUtils.loadRecords("RRRRRRRmsDayTime");
    DebugLog.logMessage("load everyday !!!");
    if (openRecord != null) {
      // Record 0 is read as the date stamps and record 1 as the flags. The loop reads one flag per
      // date, so record 1 must be at least as long.
      int[] open = GameUtils.bytesToInts(openRecord[0]);
      int[] record = GameUtils.bytesToInts(openRecord[1]);
      DebugLog.logMessage("date : open = " + open.length + " | " + record.length);
      for (cnt = 0; cnt < open.length; cnt++) {
        history.addElement(String.valueOf(open[cnt]));
        opened.addElement(new Integer(record[cnt]));
      }
      DebugLog.logMessage(history.toString());
      DebugLog.logMessage(opened.toString());
    }

    String today = String.valueOf(GameUtils.currentDateStamp());
    recordDate(today);

    mapSizes[0] = maps[0].size();
    mapSizes[1] = maps[1].size();
    mapSizes[2] = maps[2].size();

    groupCounts[0] = GameUtils.divideCeil(mapSizes[0], 5);
    groupCounts[1] = GameUtils.divideCeil(mapSizes[1], 5);
    groupCounts[2] = GameUtils.divideCeil(mapSizes[2], 5);
  }

  /**
   * The group index doubles as the date index, so a group beyond the stored dates throws.
   */
  public final boolean isOpened(int group) {
    return (((Integer) opened.elementAt(group)).intValue() == 1);
  }

  private void recordDate(String today) {
    trimmed = false;
    if (history.contains(today)) {
      changed = false;
      return;
    }

    changed = true;
    int rows;
    int cols;
    byte[][] grid;
    // At 20 stored dates (20 × 5 = 100) the oldest date, its flag and its five maps are dropped
    // before today is added.
    if ((history.size()* 5) >= 100) {
      trimmed = true;
      history.removeElementAt(0);
      opened.removeElementAt(0);
      int cnt;
      for (cnt = 0; cnt < 5; cnt++) {
        maps[2].removeElementAt(0);
      }
    }
    history.addElement(today);
    opened.addElement(new Integer(0));
    DebugLog.logMessage(history.toString());
    DebugLog.logMessage(opened.toString());

    lastIndex = history.size() - 1;

    int cnt;
    for (cnt = 0; cnt < 5; cnt++) {
      rows = GameUtils.randomInRange(5, 9);  // height
      cols = GameUtils.randomInRange(5, 8);  // width
      // Each inner row starts as all 1 or all 5. pickCells then chooses inner-row cells whose
      // values toggleCells swaps.
      grid = createGrid(rows, cols);

      // results are not used
      GameUtils.randomInRange(1, cols-1);
      GameUtils.randomInRange(1, rows-1);
      grid = toggleCells(grid, pickCells(cols, rows));
      maps[2].addElement(grid);
    }

    SaveData.getInstance();
    SaveData.saveDayTime(encodeStrings(history), encodeIntegers(opened));
    SaveData.getInstance();
    GameUtils.saveRecords("RRRRRRRmsEveryday", flattenMaps(maps[2]));
  }

  static byte[] encodeStrings(Vector src) {
    String[] cont = new String[src.size()];
    src.copyInto(cont);
    int[] buf = new int[cont.length];
    int cnt;

    for (cnt = 0; cnt < buf.length; cnt++) {
      buf[cnt] = Integer.parseInt(cont[cnt]);
    }

    return GameUtils.intsToBytes(buf);
  }

  /**
   * Flattens each byte[][] map into a byte[] led by its row and column count.
   * @param maps Vector of byte[][]
   * @return byte[][]
   */
  private static byte[][] flattenMaps(Vector maps) {
    // Layout per map: rows, cols, then the cells row by row. Example: a 5 by 7 map gives 37 bytes,
    // and cell (2, 3) sits at 2 + 2*7 + 3 = 19.
    byte[][] dest = new byte[maps.size()][];
    byte[][] map;
    int rows;
    int cols;
    int total;
    int cnt;
    int dup;

    for (cnt = 0; cnt < dest.length; cnt++) {
      map = (byte[][]) maps.elementAt(cnt);
      rows = map.length;
      cols = map[0].length;
      total = rows * cols;
      dest[cnt] = new byte[total + 2];
      dest[cnt][0] = (byte) rows; dest[cnt][1] = (byte) cols;

      for (dup = 0; dup < total; dup++) {
        dest[cnt][dup + 2] = map[dup / cols][dup % cols];
      }
    }

    return dest;
  }

  /**
   * Each value is cast to byte first, so only values from -128 to 127 survive; the flags here are
   * 0 or 1.
   */
  static byte[] encodeIntegers(Vector src) {
    int[] buf = new int[src.size()];

    int cnt;
    for (cnt = 0; cnt < src.size(); cnt++) {
      buf[cnt] = (byte) ((Integer) src.elementAt(cnt)).intValue();
    }

    return GameUtils.intsToBytes(buf);
  }

  /** Swaps the values 1 and 5 at the specified coordinates. */
  private static byte[][] toggleCells(byte[][] grid, int[][] cells) {
    int cnt;
    for (cnt = 0; cnt < cells.length; cnt++) {
      if (grid[cells[cnt][0]][cells[cnt][1]] == 5) {
        grid[cells[cnt][0]][cells[cnt][1]] = 1;
      } else if (grid[cells[cnt][0]][cells[cnt][1]] == 1) {
        grid[cells[cnt][0]][cells[cnt][1]] = 5;
      }
    }

    return grid;
  }

  /** Creates a grid with a zero border; each inner row is filled with 1 or 5. */
  private static byte[][] createGrid(int rows, int cols) {
    // The border stays 0 from array initialisation; with fewer than 3 rows or columns nothing is
    // filled.
    byte[][] grid = new byte[rows][cols];
    int row;
    int col;
    byte tmp;

    for (row = 1; row < (rows-1); row++) {
      tmp = (byte) (GameUtils.randomChance(50) ? 1 : 5);
      for (col = 1; col < (cols-1); col++) {
        grid[row][col] = tmp;
      }
    }

    return grid;
  }

  /**
   * Takes cols before rows, unlike createGrid. Each inner row gets randomInRange(1, (cols-2)*2/3)
   * picks; for 8 columns that bound is 12/3 = 4. Columns may repeat, and entries are {row, col}.
   */
  private static int[][] pickCells(int cols, int rows) {
    Vector v = new Vector();
    int row;
    int col;

    for (row = 1; row < (rows-1); row++) {
      int width = GameUtils.randomInRange(1, (((cols-2)<<1) / 3));
      int tmp;
      for (tmp = 0; tmp < width; tmp++) {
        col = GameUtils.randomInRange(1, (cols-1));
        v.addElement(new int[] {row, col});
      }
    }

    int[][] buf = new int[v.size()][];
    for (row = 0; row < v.size(); row++) {
      buf[row] = (int[]) v.elementAt(row);
    }
    v.removeAllElements();
    return buf;
  }

}
