import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable
{
    public boolean running;

    /** 屏幕宽度 */
    public static short screenWidth;

    /** 屏幕高度 */
    public static short screenHeight;

    public static GameGraphics gfx;

    public AnimationLoader animCache;

    public Sprite player;

    public Sprite[] units;

    private Image backBuffer;

    /** 存档记录ID */
    private Vector events;

    private int[] bestScores;

    private int phase;

    /** 入口类 */
    private GameMidlet mainMidlet;

    /** 运行线程 */
    private Thread gameThread;

    private Random random;
    private PlayerState activeStage;

    public boolean paused;

    private Image backImage;
    public static byte difficulty;
    public static byte subState;

    private byte[] dirXTable;
    private byte[] dataBytes;
    private static Image[] menuImages;
    private static Image titleImage;
    private Image iconImage;
    private static Image[] digitImages;
    private Image iconImage2;
    private int health;
    private boolean[] active;
    private int[] bulletX2;
    private int[] offsets;
    private int[] valueTable;
    private int bounds;

    private byte battlePhase;
    private boolean bossActive;

    private int bufferOffset;
    private Image cloudImage;
    private int[] dropFrames;
    private int[] dropX;
    private int[] dropY;
    private int[] bonusTable;
    private int[] dropSpeedY;
    private int bonusScore;
    private int cellCount;
    private int cellSize;
    public static final int lineHeight = Font.getDefaultFont().getHeight();

    private String[] infoTexts;
    private String[] aboutLines;
    private String[] dialogLines;
    public int fps;
    public int frameTicks;
    public int lastTick;
    public int sliceStep;
    public int canvasWidth;
    public int canvasHeight;
    private Graphics currentGraphics;
    private static String[] stringTable;
    private static byte[] byteTable;
    private int cacheSize;
    private long endTime;
    private static long baseTime;
    private static MIDlet midlet;
    private Image ghostImage;
    private byte musicVolume;
    /**
     * RC4 state: a permutation of 0..255 built by initRc4.
     */
    private final byte[] keyBuffer;
    private int cipherIndex;
    private int cipherOffset;
    private int digestA;
    private int digestB;
    private int digestC;
    private int digestD;
    private int digestE;
    private long byteCount;
    private int bufferLength;
    private byte[] blockBuffer;
    private int[] inputCodes;
    private static int activations;
    private static int checksumA;
    private static int checksumB;

    static
    {
        checksumA = -1597112596;
        checksumB = -664336614;
    }

    private void loadScores()
    {
        int scoreIndex = 0;
        RecordStore recordStore = null;

        try
        {
            events.removeAllElements();
            recordStore = RecordStore.openRecordStore("QX84", true);

            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, true);
            while (recordEnum.hasNextElement())
            {
                int id = recordEnum.nextRecordId();
                String scoreStr = new String(recordStore.getRecord(id));

                // Keeps at most five scores, in slots 0..4, but every record id still goes into
                // events. A record that is not a decimal integer throws NumberFormatException,
                // which this catch does not handle.
                if (scoreIndex <= 4)
                {
                    bestScores[scoreIndex++] = Integer.parseInt(scoreStr);
                }

                events.addElement(new Integer(id));
            }
        }
        catch (RecordStoreException recordstoreexception)
        {
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (RecordStoreException ex)
                {
                }
            }
        }

        // Simple bubble sort for scores
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4 - i; j++)
            {
                if (bestScores[j] < bestScores[j + 1])
                {
                    int temp = bestScores[j];
                    bestScores[j] = bestScores[j + 1];
                    bestScores[j + 1] = temp;
                }
            }
        }
    }

    private boolean saveRecord(int i, String s)
    {
        RecordStore recordstore = null;

        try
        {
            recordstore = RecordStore.openRecordStore("QX84", true);

            // A non-negative i is a position in events, not a record id. An empty string deletes
            // that record instead of writing it.
            if (i >= 0)
            {
                int j = ((Integer)events.elementAt(i)).intValue();
                if (s.length() > 0)
                {
                    byte abyte0[] = s.getBytes();
                    recordstore.setRecord(j, abyte0, 0, abyte0.length);
                }
                else
                    recordstore.deleteRecord(j);

                return true;
            }

            // Returns false only when the store lacks room for a new record.
            if (recordstore.getSizeAvailable() >= s.getBytes().length)
            {
                byte abyte1[] = s.getBytes();
                i = recordstore.addRecord(abyte1, 0, abyte1.length);
                events.addElement(new Integer(i));

                return true;
            }
        }
        catch (RecordStoreException recordstoreexception)
        {
            return true;
        }
        finally
        {
            if (recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch (RecordStoreException _ex)
                {
                }
            }
        }

        return false;
    }

    private void insertScore()
    {
        // The score must be strictly greater to enter, so a tie with an existing entry is not
        // inserted. Lower entries shift down one slot and the fifth is lost.
        for (int i = 0; i <= 4; i++)
            if (phase > bestScores[i])
            {
                for (int j = 4; j > i; j--)
                    bestScores[j] = bestScores[j - 1];

                bestScores[i] = phase;
                saveRecord(-1, new StringBuffer().append(phase).toString());

                return;
            }
    }

    private void drawDrops(Graphics g)
    {
        if (battlePhase >= 3)
            return;

        for (int i = 0;  i < dropFrames.length; i++)
        {
            // Drops also move here on every paint, in addition to the fall applied in updateDrops.
            moveDrop(i);
            // Frames sit side by side, 95 pixels apart. The offsets of -47 and -39 place the frame
            // around the drop point, and anchor 20 means TOP | LEFT.
            g.drawImage(cloudImage, dropX[i] - 47 - dropFrames[i] * 95, dropY[i] - 39, 20);
        }
    }

    private void updateDrops()
    {
        if (battlePhase >= 3)
            return;

        for (int i = 0; i < dropFrames.length; i++)
            if (dropY[i] >= screenHeight + 40)
            {
                // Each drop cycles through frames 0..3 by index. It re-enters at a random x in [0,
                // screenWidth) and a y in [-109, -10], above the top edge.
                dropFrames[i] = i & 3;
                dropX[i] = Math.abs(random.nextInt() % (int)screenWidth);
                dropY[i] = -Math.abs(random.nextInt() % 100) - 10;
            }
            else
            {
                dropY[i] += 4;
            }
    }

    private void moveDrop(int i)
    {
        dropX[i] += bonusTable[i];
        dropY[i] += dropSpeedY[i];
    }

    private static boolean isLatin1(char c)
    {
        return (short) c < 255;
    }

    private static StringList wrapText(String s, Font font, int linewidthwithpixels, char endflag)
    {
        StringList stringlist = new StringList();

        try {
            // The end flag is appended so the final line is always flushed. An end flag inside s
            // also forces a line break, and the flag character itself is skipped.
            String s1 = new StringBuffer(String.valueOf(s)).append(endflag).toString();
            int len = s1.length();
            int i = 0;
            int j = 0;

            for (int k = 0; k < len; k++) {
                boolean flag = false;
                char c = s1.charAt(k);
                boolean flag1;
                if (c == endflag)
                    flag1 = true;
                else
                    flag1 = false;

                // A break point is recorded at a space or comma, at any character outside the
                // Latin-1 check, and at the end flag.
                if ((c != ' ' && c != ',') || !isLatin1(c)) {
                    if (((!flag1) && (isLatin1(c)))) {
                    } else {
                        i = k;
                    }
                } else {
                    i = k;
                }

                // When the text so far is too wide, the line breaks right before the current
                // character, and that character starts the next line.
                if (font.stringWidth(s1.substring(j, k + 1)) <= linewidthwithpixels) {
                    flag = false;
                } else {
                    flag = true;
                }

                if (flag || flag1) {
                    if (flag)
                        i = k;

                    stringlist.add(s1.substring(j, i));
                    if (flag1)
                        j = i + 1;
                    else
                        j = i;
                }

            }

            return stringlist;

        }
        catch (Exception _ex)
        {
        }
        return stringlist;
    }

    private static int drawLines(Graphics g, String[] list, int sx, int sy, int limitedWidth, int limitedHeight, int color, int textIndent, int linestart)
    {
        g.setClip(sx, sy, limitedWidth, limitedHeight);
        g.setColor(color);
        for (int i = 0; i < list.length; i++)
            drawOutlinedString(g, list[i], sx, sy + linestart + i * lineHeight, textIndent, color, 0);

        // The clip is reset to the full screen, not to the clip that was set before the call.
        g.setClip(0, 0, screenWidth, screenHeight);

        return linestart;
    }

    private static String[] readLines(String fileName)
    {
        StringList stringlist = new StringList();
        DataInputStream datainputstream = openStream(fileName);
        StringBuffer stringbuffer = new StringBuffer();

        try
        {
            // Skips two leading bytes, then reads 16-bit big-endian chars. Reading ends when
            // readChar throws at end of stream, and the catch absorbs it.
            datainputstream.skip(2L);
            char c;
            while ((c = datainputstream.readChar()) != -1)
            {
                if (c == '\n')
                {
                    System.out.println();
                    // Drops the last character before each newline. An empty line leaves nothing
                    // to delete, so it throws and ends reading early.
                    stringbuffer.deleteCharAt(stringbuffer.length() - 1);
                    stringlist.add(stringbuffer.toString());
                    stringbuffer.delete(0, stringbuffer.length());
                } else
                {
                    stringbuffer.append(c);
                    System.out.print(c);
                }
            }
        }
        catch (Exception _ex)
        {
        }
        finally
        {
            closeStream(datainputstream);
        }

        // A last line with no newline after it is still kept.
        if (stringbuffer.length() > 0)
            stringlist.add(stringbuffer.toString());

        String as[] = new String[stringlist.count];
        stringlist.copyInto(as);

        return as;
    }

    private static void closeStream(DataInputStream stream)
    {
        try {
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }

    private static DataInputStream openStream(String s)
    {
        System.out.println((new StringBuffer()).append("OPENSTREAM  OK......").append(s).toString());

        return new DataInputStream(openResource("QQ".getClass(), s));
    }

    private static void drawOutlinedString(Graphics g, String s, int x, int y, int strokeColor, int fillColor, int anchor){
        // The stroke is drawn at all eight one-pixel offsets first, so the fill drawn last sits on
        // top.
        g.setColor(strokeColor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x, y, anchor);
    }

    private void loadHelp(String fileName)
    {
        dialogLines = readLines(fileName);
    }

    private void loadAbout(String fileName)
    {
        aboutLines = readLines(fileName);
    }

    private void loadLabels(String fileName)
    {
        infoTexts = readLines(fileName);
    }

    private static void fillRectWithColor(Graphics g, int x, int y, int width, int height, int color)
    {
        if (width <= 0 || height <= 0)
            return;

        // A fully opaque color uses fillRect, a fully transparent one draws nothing, and partial
        // alpha goes through drawRGB with alpha blending.
        if ((color & 0xff000000) == 0xff000000)
        {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            return;
        }

        if ((color & 0xff000000) == 0)
            return;

        int[] pixels = new int[width * height];
        pixels[0] = color;

        // Fills the array by doubling: each copy duplicates the part already filled. Example: 10
        // pixels take copies of 1, 2, 4, then the remaining 2.
        for (int i = 1; i < pixels.length; i += i)
        {
            int length = i;
            if (i + length > pixels.length)
                length = pixels.length - i;
            System.arraycopy(pixels, 0, pixels, i, length);
        }

        g.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    private void initSlices()
    {
        // The screen is split into four bands, each canvasHeight / 4 tall, and all four are
        // revealed at once.
        frameTicks = canvasHeight >> 2;
        fps = 4;
        lastTick = 0;

        if (canvasWidth == 176)
        {
            sliceStep = 8;
        }
        else if (canvasWidth == 128)
        {
            sliceStep = 2;
        }
        else
        {
            sliceStep = 3;
        }
    }

    private void drawSlice()
    {
        drawGameFrame(currentGraphics);
    }

    private void animateSlices()
    {
        currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        if (lastTick >= frameTicks)
        {
            return;
        }

        // Each call grows the revealed height by a step that increases every time. Example: with a
        // width of 176 and a band of 52, the steps run 8, 9, 10, 11, 12, 13, and the reveal stops
        // once the total reaches 63.
        lastTick += sliceStep++;
        int i = fps;
        while (--i >= 0)
        {
            currentGraphics.setClip(0, i * frameTicks, canvasWidth, lastTick);
            drawSlice();
            currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        }
    }

    private void init()
    {
    }

    public void startGame()
    {
        ((GameMidlet)midlet).activate();
        ((GameMidlet)midlet).resume();
    }

    public static Image imageFor(GameCanvas paramGameCanvas, String paramString)
    {
        return loadImage(paramString);
    }
    public static boolean isGameOver(GameCanvas paramGameCanvas) {
        return paramGameCanvas.bossActive;
    }
    public static void paintGraphics(GameCanvas paramGameCanvas, Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
    {
        drawLargeDigit(paramGraphics, paramInt1, paramInt2, paramInt3);
    }
    public static PlayerState getRenderer(GameCanvas paramGameCanvas) {
        return paramGameCanvas.activeStage;
    }
    public static void paintLayer(GameCanvas paramGameCanvas, Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3) {
        drawDigit(paramGraphics, paramInt1, paramInt2, paramInt3);
    }
    public static void setOffsets(GameCanvas paramGameCanvas, int[] paramArrayOfInt) {
        paramGameCanvas.offsets = paramArrayOfInt;
    }

    public static int[] getOffsets(GameCanvas paramGameCanvas) {
        return paramGameCanvas.offsets;
    }
    public static int[] getLevelCounts(GameCanvas paramGameCanvas) {
        return paramGameCanvas.bulletX2;
    }
    public static boolean[] getFlags(GameCanvas canvas) {
        return canvas.active;
    }
    public static void updateLayer(GameCanvas paramGameCanvas, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
        paramGameCanvas.spawnProjectile(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    }
    public static byte[] getKeyBytes(GameCanvas paramGameCanvas) {
        return paramGameCanvas.dirXTable;
    }
    public static byte[] getDataBytes(GameCanvas paramGameCanvas) {
        return paramGameCanvas.dataBytes;
    }

    public static Random getRandom(GameCanvas paramGameCanvas) {
        return paramGameCanvas.random;
    }
    public static void applyLevel(GameCanvas paramGameCanvas, int paramInt) {
        paramGameCanvas.addProgress(paramInt);
    }
    // RC4 密钥编排
    private void initRc4(byte[] paramArrayOfByte) {
        for (int i = 0; i < 256; i++)
            this.keyBuffer[i] = (byte)i;
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // The whole sum is masked with 0xFF, so adding keyBuffer[i] as a signed byte still
            // gives the right index mod 256. An empty key throws ArithmeticException from the
            // modulo.
            j = j + this.keyBuffer[i] + paramArrayOfByte[(i % paramArrayOfByte.length)] & 0xFF;

            byte k = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = k;
        }

        // Both stream indices restart at 0, so applyRc4 begins the keystream right after this
        // schedule.
        this.cipherIndex = (this.cipherOffset = 0);
    }
    private static final int hashString(String paramString) {
        byte[] arrayOfByte = paramString.getBytes();
        int i = 147;
        try
        {
            int j = arrayOfByte.length;

            while (j > 0) {
                // Hashes bytes from last to first, starting at 147. Bytes are signed, so values
                // above 127 XOR in as negatives. An empty string gives 147.
                i = i * 147 ^ arrayOfByte[(j -= 1)];
            }
        }
        catch (Exception localException) {
        }
        return i;
    }
    public static long now() {
        // Returns 0 until incrementActivation has run at least once.
        return activations >= 1 ? System.currentTimeMillis() : 0L;
    }
    public static InputStream openResource(Class paramClass, String paramString) {
        // Returns null until activated. A stream built on that null fails on its first read.
        if (activations >= 1) {
            if (paramClass != null) {
                return paramClass.getResourceAsStream(paramString);
            }

            if (!paramString.startsWith("/")) {
                paramString = new StringBuffer().append("/").append(paramString).toString();
            }
            return "".getClass().getResourceAsStream(paramString);
        }
        return null;
    }
    private String unscrambleText(String paramString)
    {
        char[] arrayOfChar = new char[paramString.length()];
        paramString.getChars(0, paramString.length(), arrayOfChar, 0);
        char c = 0;
        for (int i = 0; i < arrayOfChar.length; i++) {
            // Each char is decreased by 1 and then XORed with its position. Example: "b" at
            // position 0 becomes 'a'.
            arrayOfChar[i] = ((char)(arrayOfChar[i] - 1 ^ c++));
        }
        return new String(arrayOfChar);
    }
    /**
     * Continues the keystream from cipherIndex and cipherOffset and stores them again. Splitting
     * one input across several calls gives the same output as a single call.
     */
    private void applyRc4(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        int x = this.cipherIndex;
        int y = this.cipherOffset;
        for (int i = 0; i < paramInt3; i++) {
            x = x + 1 & 0xFF;
            y = y + this.keyBuffer[x] & 0xFF;

            byte k = this.keyBuffer[x];
            this.keyBuffer[x] = this.keyBuffer[y];
            this.keyBuffer[y] = k;
            int t = this.keyBuffer[x] + this.keyBuffer[y] & 0xFF;
            paramArrayOfByte2[(paramInt2 + i)] = ((byte)(paramArrayOfByte1[(paramInt1 + i)] ^ this.keyBuffer[t]));
        }
        this.cipherIndex = x;
        this.cipherOffset = y;
    }
    private final void resetDigest() {
        // These are the SHA-1 start words, kept in the order D, C, B, A, E. writeDigest emits them
        // in that same order.
        this.digestD = 1732584193;
        this.digestC = -271733879;
        this.digestB = -1732584194;
        this.digestA = 271733878;
        this.digestE = 0;
        this.byteCount = 0L;
        this.bufferLength = 0;
        // This overwrites the 0 set above. E must hold this value before the first block.
        this.digestE = -1009589776;

        // Fresh buffers are needed for each digest because writeDigest sets both to null once it
        // finishes.
        this.blockBuffer = new byte[64];
        this.inputCodes = new int[80];
    }
    private static void writeIntBigEndian(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        paramArrayOfByte[paramInt1] = ((byte)(paramInt2 >>> 24));
        paramArrayOfByte[(paramInt1 + 1)] = ((byte)(paramInt2 >>> 16));
        paramArrayOfByte[(paramInt1 + 2)] = ((byte)(paramInt2 >>> 8));
        paramArrayOfByte[(paramInt1 + 3)] = ((byte)paramInt2);
    }
    // SHA-1 单块压缩
    private void processDigestBlock(byte[] paramArrayOfByte, int paramInt) {
        int[] arrayOfInt = this.inputCodes;
        int i = 0;
        int k;
        for (k = 0; k < 16; k++) {
            // The first byte is not masked, because its sign bits are pushed out by the shift of
            // 24.
            arrayOfInt[k] = (paramArrayOfByte[paramInt] << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
                    paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF);

            paramInt += 4;
        }
        int j = 16;
        while (j < 80) {
            k = arrayOfInt[(j - 3)] ^ arrayOfInt[(j - 8)] ^ arrayOfInt[(j - 14)] ^ arrayOfInt[(j - 16)];

            arrayOfInt[j] = (k << 1 | k >>> 31);

            j++;
        }
        int m = this.digestD;
        int n = this.digestC;
        j = this.digestB;
        k = this.digestA;
        int i1 = this.digestE;
        // Four rounds of 20 steps each. Each round has its own mix function and constant, and m,
        // n, j, k, i1 rotate through the roles of the five working words.
        while (i < 20) {
            int i2 = (m << 5 | m >>> 27) + (n & j | (n ^ 0xFFFFFFFF) & k) + i1 + arrayOfInt[i] + 1518500249;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 40) {
            int i2 = (m << 5 | m >>> 27) + (n ^ j ^ k) + i1 + arrayOfInt[i] + 1859775393;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 60) {
            int i2 = (m << 5 | m >>> 27) + (n & j | n & k | j & k) + i1 + arrayOfInt[i] + -1894007588;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        while (i < 80) {
            int i2 = (m << 5 | m >>> 27) + (n ^ j ^ k) + i1 + arrayOfInt[i] + -899497514;
            i1 = k;
            k = j;
            j = n << 30 | n >>> 2;
            n = m;
            m = i2;
            i++;
        }
        this.digestD += m;
        this.digestC += n;
        this.digestB += j;
        this.digestA += k;
        this.digestE += i1;
        // byteCount counts bits, not bytes: each 64-byte block adds 512.
        this.byteCount += 512L;
    }
    private final void writeDigest(byte[] paramArrayOfByte, int paramInt) {
        byte[] arrayOfByte = this.blockBuffer;
        if (arrayOfByte != null) {
            int i = this.bufferLength;
            // Total message length in bits is the full blocks plus the buffered bytes times 8.
            // Example: 3 full blocks plus 10 bytes gives 1536 + 80 = 1616.
            long l = this.byteCount + (i << 3);

            arrayOfByte[(i++)] = -128;
            // The 0x80 marker leaves no room for the 8-byte length when it lands past byte 56, so
            // the padding spills into an extra block. With 55 buffered bytes the marker ends at 56
            // and everything fits in one block.
            if (i > 56) {
                while (i < 64) {
                    arrayOfByte[(i++)] = 0;
                }
                processDigestBlock(arrayOfByte, 0);
                i = 0;
            }
            while (i < 56) {
                arrayOfByte[(i++)] = 0;
            }
            writeIntBigEndian(arrayOfByte, 56, (int)(l >> 32));
            writeIntBigEndian(arrayOfByte, 60, (int)l);
            processDigestBlock(arrayOfByte, 0);
            // With the buffers cleared, a second call skips padding and only writes the finished
            // words again. Call resetDigest before hashing anything new.
            this.blockBuffer = null;
            this.inputCodes = null;
        }
        writeIntBigEndian(paramArrayOfByte, paramInt, this.digestD);
        writeIntBigEndian(paramArrayOfByte, paramInt + 4, this.digestC);
        writeIntBigEndian(paramArrayOfByte, paramInt + 8, this.digestB);
        writeIntBigEndian(paramArrayOfByte, paramInt + 12, this.digestA);
        writeIntBigEndian(paramArrayOfByte, paramInt + 16, this.digestE);
    }
    private final byte[] digestBytes() {
        byte[] arrayOfByte = new byte[20];
        writeDigest(arrayOfByte, 0);
        return arrayOfByte;
    }
    private final void updateDigest(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        // First tops up a partly filled block. If the input is still too short to fill it, the
        // bytes are appended at the end of this method instead.
        if (this.bufferLength > 0) {
            int i = 64 - this.bufferLength;
            if (paramInt2 >= i) {
                System.arraycopy(paramArrayOfByte, paramInt1, this.blockBuffer, this.bufferLength, i);
                processDigestBlock(this.blockBuffer, 0);
                this.bufferLength = 0;
                paramInt1 += i;
                paramInt2 -= i;
            }
        }
        while (paramInt2 >= 64) {
            processDigestBlock(paramArrayOfByte, paramInt1);
            paramInt1 += 64;
            paramInt2 -= 64;
        }
        System.arraycopy(paramArrayOfByte, paramInt1, this.blockBuffer, this.bufferLength, paramInt2);
        this.bufferLength += paramInt2;
    }
    private void incrementActivation() {
        activations += 1;
    }
    private static int readIntBigEndian(byte[] paramArrayOfByte, int paramInt)
    {
        return (paramArrayOfByte[paramInt] & 0xFF) << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (
                paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF;
    }
    // 用 SHA-1 派生的 RC4 密钥解密数据，并校验末尾 20 字节摘要
    private byte[] decryptPayload(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        int i = paramArrayOfByte2.length;
        // 36 is the smallest accepted length: 8 outer header bytes, 8 inner header bytes and the
        // 20-byte digest.
        if ((i >= 36) && (paramArrayOfByte2[0] == this.musicVolume))
        {
            resetDigest();
            // The RC4 key is the SHA-1 of data bytes 1..7 followed by the whole key array, so both
            // inputs change the keystream.
            updateDigest(paramArrayOfByte2, 1, 7);
            updateDigest(paramArrayOfByte1, 0, paramArrayOfByte1.length);
            initRc4(digestBytes());

            // The plaintext excludes the 8 outer header bytes, so it is i - 8 long and its digest
            // starts at i - 28.
            byte[] arrayOfByte1 = new byte[i - 8];
            applyRc4(paramArrayOfByte2, 8, arrayOfByte1, 0, i - 8);

            resetDigest();
            // The check digest covers all 8 outer header bytes, including byte 0, not just the 7
            // used for the key.
            updateDigest(paramArrayOfByte2, 0, 8);
            updateDigest(arrayOfByte1, 0, i - 28);
            byte[] arrayOfByte2 = digestBytes();
            for (int j = 0; j < 20; j++) {
                if (arrayOfByte2[j] != arrayOfByte1[(i - 28 + j)]) {
                    throw new IllegalArgumentException();
                }
            }
            // Inner header: a big-endian output length, then a word that must be -1. The body
            // between it and the digest is i - 36 bytes.
            int m = readIntBigEndian(arrayOfByte1, 0);
            int k = readIntBigEndian(arrayOfByte1, 4);
            // If m is less than i - 36, the copy throws. If m is larger, the tail stays zero.
            arrayOfByte2 = new byte[m];
            if (k == -1) {
                System.arraycopy(arrayOfByte1, 8, arrayOfByte2, 0, i - 36);

                return arrayOfByte2;
            }
            throw new IllegalArgumentException();
        }

        throw new IllegalArgumentException();
    }
    /**
     * Returns the decrypted payload, or null on any failure, including a missing or badly formed
     * byteTable.
     */
    private byte[] deriveKey()
    {
        try
        {
            byte[] arrayOfByte = new byte[16];
            // Each scrambled string must give at least 8 bytes. Otherwise arraycopy throws and the
            // method returns null.
            System.arraycopy(unscrambleText("1a1c65?e").getBytes(), 0, arrayOfByte, 0, 8);
            System.arraycopy(unscrambleText("ec85c32e").getBytes(), 0, arrayOfByte, 8, 8);
            arrayOfByte = decryptPayload(arrayOfByte, byteTable);

            return arrayOfByte;
        }
        catch (Exception _ex)
        {
            return null;
        }
    }
    private void loadSplashImage() {
        try
        {
            byteTable = deriveKey();

            int i = 0;
            // The first 4 * stringTable.length bytes become big-endian ints stored as decimal
            // strings. The image data starts at byte 80, so the table must not hold more than 20
            // entries.
            for (int j = 0; j < stringTable.length; j++) {
                stringTable[j] = (
                        new StringBuffer()).append("").append((
                        byteTable[i] & 0xFF) << 24 | (
                        byteTable[(i + 1)] & 0xFF) << 16 | (
                        byteTable[(i + 2)] & 0xFF) << 8 | byteTable[(i + 3)] & 0xFF).toString();

                i += 4;
            }
            Image localImage = Image.createImage(byteTable, 80, byteTable.length - 80);
            // The decrypted bytes are dropped once the image is built. A null payload throws here
            // and ends the MIDlet through the catch.
            byteTable = null;
            if (localImage == null)
                midlet.notifyDestroyed();
            ghostImage = localImage;
        }
        catch (Exception localException) {
            byteTable = null;
            midlet.notifyDestroyed();
        }
    }
    public GameCanvas(MIDlet paramMIDlet, int paramInt) {
        // 2 is the value decryptPayload requires in the payload's first byte. This field and
        // keyBuffer must be set before loadSplashImage runs.
        this.musicVolume = 2;
        this.keyBuffer = new byte[256];
        this.cacheSize = 64;
        this.endTime = 2048L;
        baseTime = 0L;

        // The static midlet must be assigned first, because loadSplashImage calls notifyDestroyed
        // on it when it fails.
        midlet = paramMIDlet;
        loadSplashImage();

        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }
    public void startThread() {
        new Thread(this).start();
    }
    public static boolean verifyChecksumA() {
        // Returns true when the hash of entry 18, minus baseTime, differs from checksumB. baseTime
        // is 0 after construction.
        return checksumB != hashString(stringTable[18]) - baseTime;
    }
    public static boolean verifyChecksumB() {
        // Returns true when the hash of entry 6, minus baseTime, differs from checksumA.
        return checksumA != hashString(stringTable[6]) - baseTime;
    }
}
