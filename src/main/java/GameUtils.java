/*
 * Static helpers for the game: loading images and length-prefixed data from the jar, drawing
 * shadowed text and boxes on a fixed 240x320 screen, wrapping text to 200-pixel lines, a shared
 * tick counter, RMS record storage, big-endian conversions between bytes and ints or longs, random
 * numbers, and whole-degree trigonometry. Sprite helpers map sprite index i to Painter slot i + 5
 * and take their paths from Layout.segments. The resource loaders print an IOException and return
 * null or partly filled results. sine, cosine and atan2Degrees all work from the shared sinTable.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 * 遊戲通用工具類
 */

public final class GameUtils {

    //資源檔案副檔名
    private static String imageExtension=".io";
    /**
     * Both full-width and ASCII forms are listed, so wrapText keeps either kind off the start of a
     * line.
     */
    private static char punct[] = new char[] { '。', '，', '：', '！', '？', '.', ',', ':', '!', '?' };
    /**
     * One shared generator serves randomInRange and, through it, randomChance.
     */
    private static Random random = new Random();
    /**
     * Holds 91 entries indexed by whole degrees 0 to 90, rising from 0 to 1024. atan2Degrees
     * binary-searches the table, which relies on the values being in ascending order.
     */
    private static int sinTable[] = new int[] { 0, 17, 35, 53, 71, 89, 107, 124, 142, 160, 177, 195, 212, 230, 247, 265, 282, 299, 316, 333, 350, 366, 383, 400, 416, 432, 448, 464, 480, 496, 511, 527, 542, 557, 572, 587, 601, 616, 630, 644, 658, 671, 685, 698, 711, 724, 736, 748, 760, 772, 784, 795, 806, 817, 828, 838, 848, 858, 868, 877, 886, 895, 904, 912, 920, 928, 935, 942, 949, 955, 962, 968, 973, 979, 984, 989, 993, 997, 1001, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1021, 1022, 1023, 1023, 1024 };

    private GameUtils() {
    }

    /**
     * 從jar載入圖片（自動加上資源副檔名）
    */
    public static Image createImage(String file)  {
        // The path is absolute in the jar root with imageExtension appended, so "bg" loads
        // "/bg.io". An IOException is printed and null is returned, so callers must handle a null
        // image.
        Image img = null;
        try {
            img = Image.createImage("/" + file + imageExtension);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 填充背景顏色
     * @param g      圖形上下文
     * @param color  未使用，背景固定為黑色
    */
    public static void fillBackground(Graphics g, int color) {
        // Paints the whole fixed 240x320 area opaque black.
        g.setColor(0x00000000);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 恢復Clip範圍到完整螢幕
     * @param g      圖形上下文
    */
    public static void setClipScreen(Graphics g) {
        // Resets the clip to the same fixed 240x320 area, undoing any narrower clip set for
        // partial drawing.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 計算行數（當每行顯示固定數量的項目時，根據項目數量計算顯示行數）
     * @param m      項目數量
     * @param n      每行顯示項目數量
    */
    public static int divideCeil(int m, int n) {
        // Integer division, plus one when there is a remainder: 7 items at 3 per row give 2 + 1 =
        // 3 rows, while 6 give exactly 2. n must not be 0.
        return m / n + ((m % n == 0) ? 0 : 1);
    }

    /**
     * 打開遊戲中的網頁
     * @param m      手機的MIDlet
     * @param url    打開URL
    */
    public static boolean openUrl(MIDlet m, String url){
        // Any exception from platformRequest is printed and reported as false; otherwise the
        // result is true.
        boolean isSucc = true ;
        try{
            m.platformRequest(url) ;
        }catch(Exception e){
            isSucc = false ;
            e.printStackTrace() ;
        }
        return isSucc ;
    }

    //將顏色各通道加上固定值（第一個參數未使用）
    public static int lightenColor(int value, int color) {
        int r;
        int g;
        int b;
        r = g = b = 0;
        // Each channel is extracted as 0-255, raised by its own fixed amount and clamped at 255,
        // and alpha is forced to 0xFF. For example, 0x102030 gives r 57, g 138, b 160, so the
        // result is 0xFF398AA0.
        r = color >> 16 & 255;
        g = color >> 8 & 255;
        b = color & 255;
        r += 41;
        g += 106;
        b += 112;
        if(r > 255)
            r = 255;
        if(g > 255)
            g = 255;
        if(b > 255)
            b = 255;
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    public static void drawShadowText(Graphics g, String txt, int textColor, int shadowColor, int x, int y, int anchor) {
        // Shadow copies go one pixel right, down and diagonally. The text is drawn last in its own
        // colour so it stays on top.
        g.setColor(shadowColor);
        g.drawString(txt, x + 1, y + 1, anchor);
        g.drawString(txt, x, y + 1, anchor);
        g.drawString(txt, x + 1, y, anchor);
        g.setColor(textColor);
        g.drawString(txt, x, y, anchor);
    }

    /**
     * 繪製帶描邊的文字
     * @param g         圖形上下文
     * @param text      文字內容
     * @param textColor 文字顏色
     * @param outlineColor   描邊顏色
     * @param x         文字繪製x坐標
     * @param y         文字繪製y坐標
    */
    public static void drawOutlineText(Graphics g, String text, int textColor, int outlineColor, int x, int y, int anchor) {
        // Six outline copies at offsets (+1,+1), (0,+1), (+1,0), (-1,-1), (0,-1) and (-1,0) are
        // painted first. The main text comes last, so the outline shows only around its edges.
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y + 1, 0x14);
        g.drawString(text, x, y + 1, 0x14);
        g.drawString(text, x + 1, y, 0x14);
        g.drawString(text, x - 1, y - 1, 0x14);
        g.drawString(text, x, y - 1, 0x14);
        g.drawString(text, x - 1, y, 0x14);
        g.setColor(textColor);
        g.drawString(text, x, y, 0x14);
    }

    public static void drawRoundBox(Graphics g, int borderColor, int shadowColor, int x, int y, int w, int h) {
        // Three shadow outlines offset one pixel right, down and diagonally lie under the border
        // outline drawn last; corners use a 5x5 arc.
        g.setColor(shadowColor);
        g.drawRoundRect(x + 1, y + 1, 220, h, 5, 5);
        g.drawRoundRect(x, y + 1, 220, h, 5, 5);
        g.drawRoundRect(x + 1, y, 220, h, 5, 5);
        g.setColor(borderColor);
        g.drawRoundRect(x, y, 220, h, 5, 5);
    }

    public static void drawBevelLines(Graphics g, int lightColor, int darkColor, int startX, int startY, int endX, int endY) {
        // Only the top edge and the right edge are drawn: first the dark pair one pixel
        // down-right, then the light pair at the given points over it.
        g.setColor(darkColor);
        g.drawLine(startX + 1, startY + 1, endX + 1, startY + 1);
        g.drawLine(endX + 1, startY + 1, endX + 1, endY + 1);
        g.setColor(lightColor);
        g.drawLine(startX, startY, endX, startY);
        g.drawLine(endX, startY, endX, endY);
    }

    //當前遊戲時間（只累加計數，不負責繪製）
    private static int ticks;

    public static void incrementTicks()   {
        addTicks(1);
    }

    public static void addTicks(int count)   {
        // No bound is applied, so the counter keeps growing until resetTicks or setTicksDefault
        // replaces it.
        ticks = ticks + count;
    }

    //重置遊戲時間
    public static void resetTicks()   {
        ticks = 0;
    }

    public static int getTicks()   {
        return ticks;
    }

    //將遊戲時間直接設為100（參數未使用）
    public static void setTicksDefault(int currentNum)  {
        ticks = 100;
    }

    /**
     * 從jar文件加載以字元標記分段的資料（int二維陣列或字串陣列）並存入Hashtable
     * @param file      指定加載的檔案名稱
     * @return 以標記字元為鍵的Hashtable
    */
    public static Hashtable loadHashtable(String file) {
        Hashtable table = new Hashtable();
        InputStream is = null;
        DataInputStream dis = null;
        try  {
            // Object.class is used only to reach getResourceAsStream; the leading slash makes the
            // name relative to the jar root.
            Class cls = (new Object()).getClass();
            is = cls.getResourceAsStream("/" + file);
            dis = new DataInputStream(is);
            char type = 0;
            // Exactly three sections are read, each starting with a one-char tag. Tags e, c and p
            // carry an int[][], t carries a String[], and each is stored under its tag as a
            // one-character key, so a repeated tag overwrites the earlier entry.
            for(int i = 0; i < 3; ++i ) {
                type = 0;
                type = dis.readChar();
                if(type == 'e' || type == 'c' || type == 'p')  {
                    // The layout is a row count, then for each row a length followed by that many
                    // ints: count 2 with row lengths 1 and 2 yields {{a},{b,c}}.
                    int m = dis.readInt();
                    int array[][] = new int[m][];
                    for(int j = 0; j < m; j++ ) {
                        int k = dis.readInt();
                        int tmp[] = array[j] = new int[k];
                        for(int l = 0; l < k; l++ )
                            tmp[l] = dis.readInt();
                    }
                    table.put(String.valueOf(type), array);
                } else {
                    // A tag other than the four known ones reads no payload, so the next pass
                    // reads the following char as a new tag.
                    if(type == 't') {
                        int n = dis.readInt();
                        String str[] = new String[n];
                        StringBuffer strBuf = new StringBuffer();
                        for(int j = 0; j < n; j++ )  {
                            // The buffer is cleared before each string so the previous string's
                            // characters do not carry over.
                            strBuf.delete(0, strBuf.length());
                            int k = dis.readInt();
                            for(int l = 0; l < k; l++)
                                strBuf.append(dis.readChar());

                            str[j] = strBuf.toString();
                        }
                        table.put(String.valueOf(type), str);
                    }
                }
            }
            is.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the table holds only the sections completed before the failure.
        return table;
    }

    /**
     * 從jar文件加載儲存為byte三維陣列的檔案
     * @param file      指定加載的檔案名稱
     * @return byte三維陣列
    */
    public static byte[][][] loadByteCube(String file) {
        byte byteCube[][][] = null;
        InputStream is = null;
        DataInputStream dis = null;
        try
        {
            Class cls    = (new Object()).getClass();
            is = cls.getResourceAsStream("/" + file);
            dis  = new DataInputStream(is);
            // Counts and dimensions are single signed bytes, so each must lie between 0 and 127 to
            // allocate.
            int length = dis.readByte();
            byteCube   = new byte[length][][];
            for(int i = 0; i < length; i++)    {
                int row = dis.readByte();
                int col = dis.readByte();
                byteCube[i] = new byte[row][col];
                // Values arrive row by row: with col 3, element 4 goes to [1][1].
                int elements = row * col;
                for(int j = 0; j < elements; j++)
                    byteCube[i][j / col][j % col] = dis.readByte();
            }

            is.close();
            dis.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Null is returned only if reading fails before the outer array is allocated; a later
        // failure leaves the remaining slices null or zero-filled.
        return byteCube;
    }

    /**
     * Each input row is [rows, cols, data...], with the data in row-major order.
     */
    public static byte[][][] expandByteGrid(byte byteGrid[][])  {
        if(byteGrid == null || byteGrid.length == 0)
            return null;
        byte byteCube[][][] = null;
        byteCube = new byte[byteGrid.length][][];
        for(int i = 0; i < byteGrid.length; i++) {
            byte row = byteGrid[i][0];
            byte col = byteGrid[i][1];
            byteCube[i] = new byte[row][col];
            // Data starts after the two header bytes: for {2,3,a,b,c,d,e,f}, elements is 8, and j
            // from 2 to 7 fills [0][0] through [1][2].
            int elements = (row * col) + 2;
            for(int j = 2; j < elements; j++)
                byteCube[i][(j - 2) / col][(j - 2) % col] = byteGrid[i][j];
        }
        return byteCube;
    }

    public static byte[][] copyByteGrid(byte byteGrid[][]) {
        // Every copied row gets row 0's length. The grid therefore needs at least one row, and no
        // row may be longer than the first; shorter rows are padded with zeros at the end.
        byte copyGrid[][] = new byte[byteGrid.length][byteGrid[0].length];
        for(int i = 0; i < byteGrid.length; i++) 
            System.arraycopy(byteGrid[i], 0, copyGrid[i], 0, byteGrid[i].length);
        return copyGrid;
    }

    /**
     * 設定精靈從segments起點移到終點的座標
     * @param spriteIndex   精靈索引
     * @param animateFrames 移動所用的幀數
     * @param force         為false時若已在終點則不重新設定
    */
    public static void slideSpriteIn(int spriteIndex, int animateFrames, boolean force) {
        // Row i of Layout.segments gives the start point in columns 0-1 and the end point in
        // columns 2-3. Unless force is set, a sprite already at the end point is left alone.
        if(!force && Painter.getX(spriteIndex + 5) == Layout.segments[spriteIndex][2] && Painter.getY(spriteIndex + 5) == Layout.segments[spriteIndex][3])
            return;
        Painter.startMove(spriteIndex + 5, Layout.segments[spriteIndex][0], Layout.segments[spriteIndex][1], Layout.segments[spriteIndex][2], Layout.segments[spriteIndex][3], animateFrames);
        return;
    }

    public static void slideSpriteOut(int spriteIndex, int animateFrames, boolean force) {
        // Runs the same path in reverse, from the end point back to the start, and does nothing if
        // the sprite already sits at the start point.
        if(Painter.getX(spriteIndex + 5) == Layout.segments[spriteIndex][0] && Painter.getY(spriteIndex + 5) == Layout.segments[spriteIndex][1])
            return;
        Painter.startMove(spriteIndex + 5, Layout.segments[spriteIndex][2], Layout.segments[spriteIndex][3], Layout.segments[spriteIndex][0], Layout.segments[spriteIndex][1], 10);
        return;
    }

    public static void updateSprite(int spriteIndex) {
        Painter.setActive(spriteIndex + 5);
    }

    public static boolean isSpriteDone(int spriteIndex) {
        // Every sprite helper adds 5 to the index, so sprite indexes and Painter slots must not be
        // mixed.
        return Painter.isFinished(spriteIndex + 5);
    }

    public static void drawSpriteImage(Graphics g, int spriteIndex, Image image, int anchor) {
        g.drawImage(image, Painter.getX(spriteIndex + 5), Painter.getY(spriteIndex + 5), anchor);
    }

    public static int spriteX(int spriteIndex)   {
        return Painter.getX(spriteIndex + 5);
    }

    public static int spriteY(int spriteIndex)   {
        return Painter.getY(spriteIndex + 5);
    }
    
    /**
     * 取得 yyyyMMdd 的系統當前時間
     * 
     * @return int
    */
    public static int currentDateStamp() {
    	Date now = new Date();
    	now.setTime(System.currentTimeMillis());
    	// Calendar.MONTH counts from 0, hence the +1 below. The result packs the date as
    	// year*10000 + month*100 + day.
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(now);
    	
    	// Month and day take two digits each, so 2026-01-15 and 2026-11-05 stay apart.
    	return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
    }

    /**
     * 文本折行（固定以200像素為最大寬度，標點不會被斷到行首）
     * @param txt       要折行的文本
     * @param maxWidth  未使用
     * @param awtLibrary    未使用
     * @return      包含折行後每行文字的數組
    */
    public static String[] wrapText(String txt, int maxWidth, boolean awtLibrary) {
        int stringWidth = 0;
        // Text whose full width in Layout.font fits within 200 pixels comes back unsplit as a
        // single line.
        if(Layout.font.stringWidth(txt) <= 200)
            return new String[] { txt };
        StringBuffer linebuffer = new StringBuffer();
        Vector linevector = new Vector();
        char textchar[] = txt.toCharArray();
        for(int i = 0; i < textchar.length; i++) {
            // A line is closed before a non-punctuation character that would bring its width to
            // 200 or more, or at a newline, which is dropped. Punctuation is always appended to
            // the current line, so it never starts a line and can push that line past 200.
            if((!isPunctuation(textchar[i]))
            		&& ((stringWidth + Layout.font.charWidth(textchar[i])) >= 200 || textchar[i] == '\n')) {
                linevector.addElement(linebuffer.toString());
                linebuffer.delete(0, linebuffer.length());
                stringWidth = 0;
                if(textchar[i] == '\n')
                    continue;
            }
            linebuffer.append(textchar[i]);
            stringWidth += Layout.font.charWidth(textchar[i]);
            // The last character flushes the buffer. If that character is a newline, the continue
            // above skips this step, so no empty trailing line is added.
            if(i == textchar.length - 1)
                linevector.addElement(linebuffer.toString());
        }

        String textlines[] = new String[linevector.size()];
        for(int i = 0; i < textlines.length; i++)
            textlines[i] = (String)linevector.elementAt(i);
        linevector.removeAllElements();
        return textlines;
    }

    /**
     * 判斷是否為標點（句號，逗號等）
     * @param c      要判斷的字元
     * @return  布爾型
    */
    private static boolean isPunctuation(char c) {
        // Linear scan over the ten entries of punct.
        for(int i = punct.length - 1; i >= 0; i--)
            if(c == punct[i])
                return true;
        return false;
    }

    public static final String[] loadStringArray(String file)  {
        String strFile[] = null;
        InputStream is = null;
        DataInputStream dis = null;
        StringBuffer textBuf = new StringBuffer();
        try {
            Class cls = (new Object()).getClass();
            is = cls.getResourceAsStream("/" + file);
            dis = new DataInputStream(is);
            // The format is a string count, then for each string a char count followed by that
            // many UTF-16 chars read with readChar.
            int strCount = dis.readInt();
            strFile = new String[strCount];
            for(int i = 0; i < strCount; i++) {
                int charCount = dis.readInt();
                textBuf.delete(0, textBuf.length());
                for(int j = 0; j < charCount; j++)
                    textBuf.append(dis.readChar());
                strFile[i] = textBuf.toString();
            }
            is.close();
            dis.close();
        }   catch(IOException e)  {
            e.printStackTrace();
        }
        // Null is returned if the count cannot be read; a later IOException leaves the remaining
        // entries null.
        return strFile;
    }

    public static int stringWidth(String str) {
        return Layout.font.stringWidth(str);
    }

    /**
     * 將byte二維陣列逐筆保存到RMS記錄倉庫（先刪除同名倉庫）
     * @param fname     記錄倉庫名稱
     * @param records   要保存的記錄
     * @return  0為成功，1為失敗
     */
    public static int saveRecords(String fname, byte records[][]) {
        try {
            // The old store is removed first, so the new one holds only these rows, with record
            // IDs 1..n in array order; loadRecords relies on this.
            deleteRecordStore(fname);
            RecordStore rs = RecordStore.openRecordStore(fname, true);
            for(int i = 0; i < records.length; i++)
               rs.addRecord(records[i], 0, records[i].length);
            rs.closeRecordStore();
            // 0 means success. Any exception, such as a full store or a null row, is printed and
            // returns 1.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * 從RMS記錄倉庫讀取所有記錄
     * @param fname  記錄倉庫名稱
     * @return  byte二維陣列，無記錄時為null
     */
    public static byte[][] loadRecords(String fname) {
        byte records[][] = null;
        RecordStore rs ;
        try{
            // With createIfNecessary false, a missing store throws RecordStoreNotFoundException,
            // which is caught, so null is returned.
            rs = RecordStore.openRecordStore(fname, false);
            if((rs == null) || (rs.getNumRecords() == 0)) { 
                return records;
            }
            records = new byte[rs.getNumRecords()][];
            // Records are fetched by ID i + 1, which assumes IDs run 1..n without gaps, as
            // saveRecords leaves them.
            for(int i = 0; i < records.length; i++) 
                records[i] = rs.getRecord(i + 1);
            
            rs.closeRecordStore();
        }catch(Exception e){
            e.printStackTrace();
        }
        return records;
    }

    public static void deleteRecordStore(String fname){
        // listRecordStores returns null when the suite owns no stores, and then nothing is
        // attempted.
        String sTemp[] = RecordStore.listRecordStores() ;
        if(sTemp == null)return ;
        for(int i = 0; i < sTemp.length; i++){
            // Deletion is tried only for a name that is present, and the method returns after the
            // first match whether or not deletion succeeds.
            if(fname.equals(sTemp[i])){
                try{
                    RecordStore.deleteRecordStore(fname) ;
                    return ;
                }
                catch(RecordStoreNotFoundException e){
                    e.printStackTrace();
                    return ;
                }
                catch(RecordStoreException e){
                    e.printStackTrace();
                    return ;
                }
            }
        }
    }
    
    public static long[] bytesToLongs(byte b[]){
        if(b==null) return (long[])null;
        // Big-endian, eight bytes per long, so the input length must be a multiple of 8. Bytes 00
        // 00 00 00 00 00 01 02 give 0x0102 = 258.
        long l[] = new long[b.length/8];
        for(int i=0,j=0;i<b.length;i+=8,j++){
          l[j] =  ((long)(b[i]&0xFF)<<56)|
              ((long)(b[i+1]&0xFF)<<48)|
              ((long)(b[i+2]&0xFF)<<40)|
              ((long)(b[i+3]&0xFF)<<32)|
              ((long)(b[i+4]&0xFF)<<24)|
              ((long)(b[i+5]&0xFF)<<16)|
              ((long)(b[i+6]&0xFF)<<8)|
              ((long)(b[i+7]&0xFF));
        }
        return l;
    }
    
    public static byte[] longsToBytes(long l[]){
        if(l==null) return (byte[])null;
        byte b[] = new byte[l.length<<3];
        for(int i=0;i<l.length;i++){
          // Each byte is shifted into the top eight bits and back down to the bottom, then masked
          // with 0xFF to drop sign-extension bits. This writes the big-endian order that
          // bytesToLongs reads.
          b[i<<3]     = (byte)((l[i]>>56)&0xFF);
          b[(i<<3)+1] = (byte)((l[i]<<8>>56)&0xFF);
          b[(i<<3)+2] = (byte)((l[i]<<16>>56)&0xFF);
          b[(i<<3)+3] = (byte)((l[i]<<24>>56)&0xFF);
          b[(i<<3)+4] = (byte)((l[i]<<32>>56)&0xFF);
          b[(i<<3)+5] = (byte)((l[i]<<40>>56)&0xFF);
          b[(i<<3)+6] = (byte)((l[i]<<48>>56)&0xFF);
          b[(i<<3)+7] = (byte)((l[i]<<56>>56)&0xFF);
          
        }
        return b;
    }

    
    public static int[] bytesToInts(byte[] b) {
        if(b==null) return (int[])null;
        // Big-endian, four bytes per int; trailing bytes beyond a multiple of 4 are ignored.
        // {0,0,1,0} gives 256.
        int [] i=new int[b.length/4];
        for(int idx=0;idx<i.length;idx++){
            i[idx] = ((b[idx<<2]&0xFF)<<24)|((b[(idx<<2)+1]&0xFF)<<16)
                    |((b[(idx<<2)+2]&0xFF)<<8)|(b[(idx<<2)+3]&0xFF);
         }
        return i;
    }

    public static byte[] intToBytes(int i) {
        byte[] b=new byte[4];
        // Unsigned shifts take each byte from most to least significant: 0x01020304 gives
        // {1,2,3,4}, the inverse of bytesToInts.
        b[0]=(byte)(i>>>24);
        b[1]=(byte)(i<<8>>>24);
        b[2]=(byte)(i<<16>>>24);
        b[3]=(byte)i;
        return b;
    }
    public static byte[] intsToBytes(int am[]){
        // Uses the same big-endian layout as intToBytes, with four bytes per element at offset
        // i*4.
        byte b[] = new byte[4*am.length];
        for(int i=0;i<am.length;i++){
          b[i<<2]     = (byte)(am[i]>>>24);
          b[(i<<2)+1] = (byte)(am[i]<<8>>>24);
          b[(i<<2)+2] = (byte)(am[i]<<16>>>24);
          b[(i<<2)+3] = (byte)am[i];
        }
        return b;
    }
    
    /**
     * 生成隨機數函數
     * @param min       隨機數最小值
     * @param max       隨機數最大值
     * @return 介於min與max之間（含）的隨機數
     */
    public static int randomInRange(int min, int max) {
        // The offset is taken modulo the range size max - min + 1, so min 3 and max 5 give 3, 4 or
        // 5. max must be at least min.
        return min + Math.abs(random.nextInt()) % (max - min + 1);
    }

    public static boolean randomChance(int percentage) {
        // True when the draw from 0..100 is below 50, which is 50 of the 101 possible values.
        return randomInRange(0, 100) < 50 ? true : false;
    }

    public static final void drawImageRegion(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        g.drawRegion(image, 0, 0, width, height, transform, xDest, yDest, anchor);
    }


    public static int sine(int angle) {
        // Angles above 360 are reduced first, then each quadrant is mirrored onto 0-90: 150 uses
        // entry 30 (511), 200 gives -entry 20 (-350) and 300 gives -entry 60 (-886). An angle of
        // 360 takes the last branch and yields -entry 0 = 0. Angles must not be negative.
        if(angle > 360)
            angle %= 360;
        if(angle >= 0 && angle <= 90)
            return sinTable[angle];
        if(angle > 90 && angle <= 180)
            return sinTable[180 - angle];
        if(angle > 180 && angle <= 270)
            return -sinTable[angle - 180];
        else
            return -sinTable[360 - angle];
    }

    public static int cosine(int angle) {
        // Shifting by 90 degrees reuses sine: 0 becomes sine(90) = 1024, and 300 becomes 390,
        // reduced to 30, giving 511.
        angle += 90;
        if(angle > 360)
            angle %= 360;
        return sine(angle);
    }

    public static int approxHypot(int x, int y) {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        int v1;
        int v2;
        if(x < y) {
            v1 = x;
            v2 = y;
        } else {
            v1 = y;
            v2 = x;
        }
        // The shifts and adds equal (246*larger + 102*smaller) >> 8, with no multiply by a
        // non-power of two: x 3, y 4 gives (984 + 306) >> 8 = 5.
        return (v2 * 256 + v2 * 8 - v2 * 16 - v2 * 2 + v1 * 128 - v1 * 32 + v1 * 8 - v1 * 2) >> 8;
    }

    public static int atan2Degrees(int x, int y, int h) {
        // The origin returns -1, and points on an axis return exact multiples of 90.
        if(x == 0 && y == 0)
            return -1;
        if(x == 0) {
            if(y > 0)
                return 90;
            else
                return 270;
        }
        if(y == 0) {
            if(x > 0)
                return 0;
            else
                return 180;
        }
        // tmp scales |x| against |h| onto the table's 0-1024 range, so h must be non-zero. The
        // search stops on an exact match or when the range empties, leaving mid at the last index
        // probed: for x 512 and h 1024 it probes 45, 22, 34, 28, 31 and 30, and ends with mid 30.
        int tmp = (Math.abs(x) * 1024) / Math.abs(h);
        boolean found = false;
        int start   = 0;
        int end     = sinTable.length;
        int mid = 0;
        while(!found) {
            if(start >= end)
                break;
            mid = (start + end) / 2;
            if(tmp == sinTable[mid])
                found = true;
            else
            if(tmp < sinTable[mid]) {
                end = mid;
            } else {
                start = mid + 1;
            }
        }
        // mid is placed in the quadrant given by the signs of x and y: with x and y both positive,
        // the example above returns 90 - 30 = 60.
        if(x > 0) {
            if(y > 0)
                return 90 - mid;
            else
                return 270 + mid;
        }
        if(y > 0)
            return 90 + mid;
        else
            return 270 - mid;
    }
}
