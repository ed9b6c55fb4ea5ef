import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main canvas: owns the game thread, resource loading, music, the save record and the menu; nearly
 * all state is static and shared between these.
 */
public final class GameCanvas  extends Canvas implements Runnable, CommandListener, PlayerListener
{ 
    public static Command okCommand=new Command("",Command.OK,1);
    public static Command backCommand=new Command("",Command.BACK,1);
    public static SpriteSheet cursorSprite;
    public static SpriteSheet iconSprite;
    public static SpriteSheet logoSprite;
    public static Image backdropArt;
    public static Image overlayImage;
    public static Image sideBarImage;
    public static Image backgroundImage;
    public static Random random=new Random();
    public static volatile Thread gameThread=null;
    public static String [] messages=new String[400];
    public static int [] branchFlags=new int[400];
    public static int [] lineStarts=new int[184];
    public static int [] lineEnds=new int[184];
    public static int currentPage=0;
    public static int currentLine=0;
    public static int scrollOffset2=0;
    public static String[] labels=new String[60];
    public static int energy2=0;
    public static int cursor=0;
    public static int frameCount=0;
    public static int armor=0;
    public static int hintCount=0;
    public static final Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    public static Image boxImage;
    public static Graphics screenGraphics;
    public static boolean needsRedraw=true;
    public static String [] strings=new String[150];
    public static String [] dialogTexts=new String[6];
    public static final String imagePaths[]={"/s.png","/m.png","/pok.png","/sk.png","/k.png","/d.png","/o.png","/po.png","/pr.png","/b.png","/ul.png","/se.png","/b1.png","/b2.png","/b3.png","/b4.png","/b5.png"};
    public static int counter=0;
    public static Image backgroundImage2;
    public static int distance=0;
    public static int bonus=0;
    public static int level=0;
    public static int animTicks=0;
    public static Form inputForm;
    public static TextField inputField;
    public static Command backCommand2;
    public static Command acceptCommand;
    public static String inputText="http://";
    public static Form gameForm;
    public static TextField nickField;
    public static Form codeForm;
    public static TextField codeField;
    public static int menuCount=0;
    public static String[] menuLabels=new String[8];
    public static int[] menuActions=new int[8];
    public static int menuRemainder=0;
    public static int menuSpacing=0;
    public static int menuScroll=0;
    public static int menuSelected=0;
    public static int fame=0;
    public static boolean inputLocked=false;
    public static int tick=0;
    public static int lastKey=0;
    public static int action=0;
    public static String statusText;
    public static boolean loaded=false;
    public static int dialogTimer=0;
    public static int layoutTop=17;
    public static int loadStep=1;
    public static int difficulty2=3;
    public static int returnState=1;
    public static int defaultChoice=1;
    public static int defaultScene=1;
    public static int phase=0;
    public static int selection=0;
    public static boolean menuOpen=false;
    public static boolean caught=false;
    public static boolean armorBroken=false;
    public static boolean bronzeMedal=false;
    public static boolean adsOn=false;
    public static boolean bonusUnlocked=false;
    public static int cash=0;
    public static boolean itemUsed=false;
    public static int rank=0;
    public static boolean bonusTaken=false;
    public static int attempts=0;
    public static int attemptCount=0;
    public static boolean bonusTaken2=false;
    public static int morale=0;
    public static String inputText2;
    public static String playerName;
    public static int combos=0;
    public static int[] recentChoices=new int[4];
    /**
     * Calls randomInt during static initialisation, so random must stay declared above these
     * fields or this line hits a null Random.
     */
    public static int pageOffset=8+randomInt(85);
    public static int rightBoxState=8+randomInt(96);
    public static String[] names=new String[5];
    public static int[] profileScores=new int[5];
    public static int score=0;
    public static final int[] levelScores={0,181,501,851,1201,1601,2051,2551,3101};
    public static final int[] costs={99,200,400};
    public static final int[] expeditionCosts={400,800,1200,1700,2500};
    public static int strength=0;
    public static int bravery=0;
    public static int difficulty=0;
    public static int rewardPoints=0;
    public static int day=0;
    public static int dayOfMonth=0;
    public static int month=0;
    public static int energy=0;
    public static int coinsTotal=0;
    public static int shield=0;
    public static int boost=0;
    public static int[] itemCounts=new int[7];
    public static int[] cooldowns=new int[4];
    public static int[] itemValues={40,60,80,0,15,20,10};
    public static byte[] saveData=new byte[75];
    public static RecordStore store=null;
    public static InputStream inputStream=null;
    public static int gameTime;
    public static int gameTimeMs;
    public static StringBuffer lineBuffer;
    public static int sectionCount;
    public static boolean paintPending;
    public static boolean inputPending;
    public static int pressOffset;
    public static int commandRequest=0;
    public static int pendingInput=0;
    public static boolean musicStarted=false;
    public static Image prizeImage;
    public static final String [] musicFiles=new String[]{"/ok1","/no1","/win","/lose"};
    public static Player[] players;
    public static int pendingSelection=-1;
    public static boolean musicEnabled=true;
    public static int age=0;
    public static int bulletCount=0;
    public static int leftBoxState=0;
    public static int groundY=111;
    public static int leftLives=0;
    public static int rightLives=0;
    public static int camX=0;
    public static int camY=0;
    public static SpriteSheet coinSprite;
    public static Image boxImage2;
    public static boolean[] enemyAlive=new boolean[12];
    public static int[] enemyX=new int[12];
    public static int[] enemyY=new int[12];
    public static int[] enemyHp=new int[12];
    public static int[] enemyType=new int[12];
    public static int[] frameTimers=new int[]{0,0,0};
    public static SpriteSheet backdropSprite;
    public static SpriteSheet bulletSprite;
    public static SpriteSheet cachedSpriteA;
    public static SpriteSheet cachedSpriteB;
    public static int scrollOffset=44;

    private void loadMusic(int trackIndex)
    {
        if(trackIndex == 0)
        {
            // Only track 0 allocates the array, so loadMusic(0) must run before any other index
            // and before playMusic. Loading steps 22 to 26 keep that order.
            players=new Player[5];
        }
        InputStream is=null;
        try
        {
            // musicFiles has four entries; slot 4 is the track restarted by playerUpdate and has
            // its own file.
            if(trackIndex == 4)
                is=LadyKillerMIDP.instance.getClass().getResourceAsStream("/1.mid");
            else
                is=LadyKillerMIDP.instance.getClass().getResourceAsStream(musicFiles[trackIndex] + ".mid");
            // If loading fails the slot stays null, and playMusic then skips that track.
            players[trackIndex]=Manager.createPlayer(is, "audio/midi");
            players[trackIndex].prefetch();
            players[trackIndex].addPlayerListener(this);
        }
        catch (Exception ex)
        {
        }
    }

    private static void playMusic(int trackIndex)
    {
        if(!musicEnabled)
            return;
        try
        {
            if(pendingSelection > -1 &&
                players[pendingSelection] != null)
            {
                // 400 is Player.STARTED. The previous track is stopped before the new one starts,
                // so only one plays at a time.
                if(players[pendingSelection].getState()==400)
                    players[pendingSelection].stop();
            }
        }
        catch (Exception ex)
        {
        }
        if(players[trackIndex] != null)
        {
            try
            {
                players[trackIndex].start();
                // Recorded only when start succeeds, so stopMusic and the next playMusic act on
                // the track that is actually running.
                pendingSelection=trackIndex;
            }
            catch (Exception ex)
            {
            }
        }
    }

    public final void playerUpdate(Player p, String event, Object eventData)
    {
        // When any track ends, slot 4 starts, except in states 39, 40 and 41.
        if(event.compareTo("endOfMedia") == 0)
            if(returnState!=39 && returnState!=40 && returnState!=41)
                playMusic(4);
    }

    private static void stopMusic()
    {
        if(musicEnabled && pendingSelection > -1)
        {
            try
            {
                if((players[pendingSelection] != null))
                    if((players[pendingSelection].getState()==400))
                        players[pendingSelection].stop();
            }
            catch (Exception ex)
            {
            }
        }
    }

    private static void drawScroller(Graphics g)
    {
        // scrollOffset rests at 44. Each call has a 1-in-200 chance to start it moving. Once above
        // 44 it advances one pixel per call and wraps back to 44 after 109.
        if(scrollOffset > 44)
        {
            scrollOffset++;
            if(scrollOffset > 109)
                scrollOffset = 44;
        }
        else if(randomInt(200) == 0)
            scrollOffset++;
        // Clips to the 51x9 window at (58,47), then restores the full 128x127 screen clip for
        // later drawing.
        g.setClip(58,47,51,9);
        g.drawImage(overlayImage,scrollOffset,47,0);
        g.setClip(0,0,128,127);
    }

    public GameCanvas()
    {
        // The canvas is made current and the thread started before the commands are attached.
        Display.getDisplay(LadyKillerMIDP.instance).setCurrent(this);
        this.startThread();
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    private static void selectBackground(int imageIndex)
    {
        // Reloads only when the index changes or no image is held. The old image is released and
        // collected first so both never sit in memory together. counter is saved, so the same
        // background returns after a reload.
        if(imageIndex!=counter || backgroundImage2==null)
        {
            backgroundImage2=null;
            System.gc();
            backgroundImage2=loadImage(imagePaths[imageIndex]);
            counter=imageIndex;
        }
    }

    private static void buildMenu()
    {
        menuCount=0;
        // The continue entry appears only when saveData[1] is 1. menuActions keeps fixed action
        // ids, so handlers must use the action and not the row position.
        if(saveData[1] == 1)
        {
            menuLabels[menuCount]=strings[75];
            menuActions[menuCount]=0;
            menuCount++;
        }
        menuLabels[menuCount]=strings[76];
        menuActions[menuCount]=1;
        menuCount++;
        if(musicEnabled)
            menuLabels[menuCount]=strings[77];
        else
            menuLabels[menuCount]=strings[78];
        menuActions[menuCount]=2;
        menuCount++;
        menuLabels[menuCount]=strings[79];
        menuActions[menuCount]=3;
        menuCount++;
        menuLabels[menuCount]=strings[80];
        menuActions[menuCount]=4;
        menuCount++;
        menuLabels[menuCount]=strings[81];
        menuActions[menuCount]=5;
        menuCount++;
        menuScroll=0;
        menuSelected=0;
        // Visible rows are capped at 4.
        fame=menuCount;
        if(menuCount > 4)
            fame=4;
        // Splits 56 pixels among the entries: 6 entries give spacing 9 with remainder 2, 5 entries
        // give 11 with remainder 1.
        menuSpacing=56 / menuCount;
        menuRemainder=56 % menuCount;
        needsRedraw=true;
    }

    // Draws the progress bar and performs one loading step; returns true once all steps are done.
    private boolean loadingStep(Graphics g)
    {
        g.setColor(0,0,0);
        g.fillRect(0,0,128,127);
        g.setColor(0,192,255);
        if(strings[2]!=null)
            g.drawString(strings[2],(128 - font.stringWidth(strings[2])) >> 1,41,0);
        // 26 segments, 4 pixels apart, one per loadStep; lit segments are the steps already done.
        for(int i=0;i < 26;i++)
        {
            if(i < loadStep)
                g.setColor(0,192,255);
            else
                g.setColor(0,0,96);
            g.fillRect(12 + i * 4,65,3,6);
        }
        g.setColor(0,64,160);
        g.drawRect(10,63,106,9);
        switch(loadStep)
        {
            // Off-screen 122x70 buffer with its own Graphics and the shared font.
            case 1:
                boxImage=Image.createImage(122,70);
                screenGraphics=boxImage.getGraphics();
                screenGraphics.setFont(font);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Steps 2 to 10 load resources 0 to 8.
                loadResource(loadStep-2);
                break;
            case 11:
                cursorSprite=new SpriteSheet("/c.p",16,16);
                for(int i=0;i<5;i++)
                    names[i]="";
                System.gc();
                break;
            case 12:
                iconSprite=new SpriteSheet("/p.p",16,16);
                System.gc();
                break;
            case 13:
                logoSprite=new SpriteSheet("/z.p",16,16);
                System.gc();
                break;
            case 14:
                overlayImage=loadImage("/a.p");
                System.gc();
                break;
            case 15:
                backdropArt=loadImage("/u.p");
                System.gc();
                break;
            case 16:
                sideBarImage=loadImage("/t.p");
                System.gc();
                break;
            case 17:
                backgroundImage2=loadImage("/n.png");
                break;
            case 18:
                // Needs strings 3, 4, 59, 65 and 66 already filled by the earlier resource steps.
                backCommand2=new Command(strings[4],Command.BACK,1);
                acceptCommand=new Command(strings[3],Command.OK,1);
                inputForm=new Form("");
                inputField=new TextField(null,inputText,28,0);
                inputForm.append(inputField);
                inputForm.addCommand(acceptCommand);
                inputForm.addCommand(backCommand2);
                inputForm.setCommandListener(this);
                System.gc();
                gameForm=new Form("");
                nickField=new TextField(null,strings[66],14,0);
                gameForm.append(strings[65]);
                gameForm.append(nickField);
                gameForm.addCommand(acceptCommand);
                gameForm.addCommand(backCommand2);
                gameForm.setCommandListener(this);
                inputText2=strings[66];
                System.gc();
                codeForm=new Form("");
                codeField=new TextField(null,"",14,0);
                codeForm.append(strings[59]);
                codeForm.append(codeField);
                codeForm.addCommand(acceptCommand);
                codeForm.addCommand(backCommand2);
                codeForm.setCommandListener(this);
                playerName="";
                System.gc();
                break;
            case 19:
                prizeImage=loadImage("/pri.png");
                System.gc();
                break;
            case 20:
                // Runs after the forms exist. buildMenu must follow because it reads saveData[1]
                // and musicEnabled from the loaded record.
                loadGame(false);
                buildMenu();
                layoutTop=17;
                difficulty2=3;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
                // Tracks 0 to 3. Step 21 has no case and only advances the bar.
                loadMusic(loadStep-22);
                System.gc();
                break;
            case 26:
                loadMusic(4);

                break;
                
        }
        loadStep++;
        // Returns true only after step 26 has run. Each call does exactly one step.
        if(loadStep > 26)
            return true;
        else
            return false;
    }

    private static int randomInt(int bound)
    {
        // Masking the sign bit keeps the result in 0..bound-1 even for negative nextInt values,
        // where Math.abs would fail on Integer.MIN_VALUE. bound must be positive; zero throws
        // ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    private synchronized void startThread()
    {
        if(gameThread == null)
        {
            gameThread=new Thread(this);
            gameThread.start();
        }
    }

    private static synchronized void stopThread()
    {
        // Clearing the field before saving also lets startThread create a new thread later. State
        // is written on every stop.
        gameThread=null;
        saveGame();
    }

    // Closes the store as many times as it was opened.
    private static void closeStore(RecordStore rs)
    {
        if(rs==null)
            return;
        boolean closed=false;
        while(!closed)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex)
            {
                closed=true;
            }
            catch (Exception ex)
            {
            }
        }
    }

    private static void loadGame(boolean isSuspended)
    {
        DataInputStream dis;
        int i;
        try
        {
            store=RecordStore.openRecordStore("LK10605",true);
            if(store.getNumRecords()==0)
            {
                // Fresh store: music on by default. Record 1 is added before record 2 so the IDs
                // match what the else branch reads.
                saveData[0]=1;
                distance=0;
                level=0;
                store.addRecord(saveData,0,saveData.length);
                ByteArrayOutputStream bos=new ByteArrayOutputStream();
                DataOutputStream dos;
                (dos=new DataOutputStream(bos)).writeUTF("a");
                byte buffer[]=bos.toByteArray();
                store.addRecord(buffer,0,buffer.length);
                dos.close();
                resetGame(0);
            }
            else
            {
                // Record 2 holds the UTF nickname and record 1 the 75-byte state; saveGame writes
                // them in the same order.
                byte[] data=store.getRecord(2);
                inputText2=(dis=new DataInputStream(new ByteArrayInputStream(data))).readUTF();
                dis.close();
                // Replaces the array with the stored copy. Bytes that saveGame never writes, such
                // as saveData[1], keep whatever the record holds.
                saveData=store.getRecord(1);
                musicEnabled=saveData[0]==1;
                difficulty2=saveData[2];
                returnState=saveData[3];
                phase=saveData[4];
                selection=saveData[5];
                strength=saveData[6];
                bravery=saveData[7];
                difficulty=saveData[8];
                rewardPoints=saveData[9] * 100 + saveData[10];
                day=saveData[11] * 100 + saveData[12];
                dayOfMonth=saveData[13];
                month=saveData[14];
                energy=saveData[15];
                coinsTotal=saveData[16] * 100 + saveData[17];
                shield=saveData[18];
                boost=saveData[19];
                for(i=0;i < 7;i++)
                {
                    itemCounts[i]=saveData[20 + i];
                }
                for(i=0;i < 4;i++)
                {
                    cooldowns[i]=saveData[27 + i];
                }
                cash=saveData[31] * 100 + saveData[32];
                defaultChoice=saveData[33];
                hintCount=saveData[34] * 100 + saveData[35];
                rank=saveData[36];
                bonusTaken=saveData[37]==1;
                attempts=saveData[38];
                attemptCount=saveData[39];
                bonusTaken2=saveData[40]==1;
                combos=saveData[41];
                counter=saveData[42];
                caught=saveData[44]==1;
                armorBroken=saveData[45]==1;
                bronzeMedal=saveData[46]==1;
                adsOn=saveData[47]==1;
                bonusUnlocked=saveData[48]==1;
                morale=saveData[49];
                itemUsed=saveData[50]==1;
                currentPage=saveData[51] * 100 + saveData[52];
                scrollOffset2=saveData[53];
                energy2=saveData[54];
                cursor=saveData[55];
                frameCount=saveData[56];
                armor=saveData[57];
                currentLine=saveData[58] * 100 + saveData[59];
                layoutTop=saveData[60];
                distance=saveData[61] * 10000 + saveData[62] * 100 + saveData[63];
                level=saveData[64];
                animTicks=saveData[65] * 100 + saveData[66];
                for(i=0;i < 4;i++)
                {
                    recentChoices[i]=saveData[67 + i];
                }
                if(isSuspended)
                {
                    if((returnState==28 || returnState==47) && phase==1)
                        layoutPage(false);
                    else if(returnState==19)
                    {
                        phase=0;
                        layoutText(" ");
                    }
                    else
                        layoutText(messages[currentLine]);
                }
            }
            closeStore(store);
        }
        catch (Exception ex)
        {
        }
        // After any load, including a failed one, state 0 is sent to the default scene.
        if(returnState==0)
            changeScene(defaultChoice,true);
        if(returnState==12)
            statusText=strings[67+(day-1)%7]+" "+dayOfMonth+"."+month+".";
        else
            statusText="";
    }

    // Values above 99 are stored as base-100 digits across consecutive bytes.
    private static void saveGame()
    {
        saveData[0]=(byte)(musicEnabled?1:0);
        saveData[2]=(byte)difficulty2;
        saveData[3]=(byte)returnState;
        saveData[4]=(byte)phase;
        saveData[5]=(byte)selection;
        saveData[6]=(byte)strength;
        saveData[7]=(byte)bravery;
        saveData[8]=(byte)difficulty;
        // Two-byte fields hold base-100 digits: rewardPoints 1234 is stored as 12 and 34. The high
        // digit must stay at or below 127 to fit a signed byte, so these values stay below 12800.
        saveData[9]=(byte)(rewardPoints/100);
        saveData[10]=(byte)(rewardPoints-saveData[9]*100);
        saveData[11]=(byte)(day/100);
        saveData[12]=(byte)(day-saveData[11]*100);
        saveData[13]=(byte)dayOfMonth;
        saveData[14]=(byte)month;
        saveData[15]=(byte)energy;
        saveData[16]=(byte)(coinsTotal/100);
        saveData[17]=(byte)(coinsTotal-saveData[16]*100);
        saveData[18]=(byte)shield;
        saveData[19]=(byte)boost;
        for(int i=0;i<7;i++)
        {
            saveData[20+i]=(byte)itemCounts[i];
        }
        for(int i=0;i<4;i++)
        {
            saveData[27+i]=(byte)cooldowns[i];
        }
        saveData[31]=(byte)(cash/100);
        saveData[32]=(byte)(cash-saveData[31]*100);
        saveData[33]=(byte)defaultChoice;
        saveData[34]=(byte)(hintCount/100);
        saveData[35]=(byte)(hintCount-saveData[34]*100);
        saveData[36]=(byte)rank;
        saveData[37]=(byte)(bonusTaken?1:0);
        saveData[38]=(byte)attempts;
        saveData[39]=(byte)attemptCount;
        saveData[40]=(byte)(bonusTaken2?1:0);
        saveData[41]=(byte)combos;
        saveData[42]=(byte)counter;
        saveData[44]=(byte)(caught?1:0);
        saveData[45]=(byte)(armorBroken?1:0);
        saveData[46]=(byte)(bronzeMedal?1:0);
        saveData[47]=(byte)(adsOn?1:0);
        saveData[48]=(byte)(bonusUnlocked?1:0);
        saveData[49]=(byte)morale;
        saveData[50]=(byte)(itemUsed?1:0);
        saveData[51]=(byte)(currentPage/100);
        saveData[52]=(byte)(currentPage-saveData[51]*100);
        saveData[53]=(byte)scrollOffset2;
        saveData[54]=(byte)energy2;
        saveData[55]=(byte)cursor;
        saveData[56]=(byte)frameCount;
        saveData[57]=(byte)armor;
        saveData[58]=(byte)(currentLine/100);
        saveData[59]=(byte)(currentLine-saveData[58]*100);
        saveData[60]=(byte)layoutTop;
        // Three base-100 digits: distance 123456 is stored as 12, 34, 56.
        saveData[61]=(byte)(distance/10000);
        saveData[62]=(byte)((distance-saveData[61]*10000)/100);
        saveData[63]=(byte)(distance-saveData[61]*10000-saveData[62]*100);
        saveData[64]=(byte)level;
        saveData[65]=(byte)(animTicks/100);
        saveData[66]=(byte)(animTicks-saveData[65]*100);
        for(int i=0;i<4;i++) saveData[67+i]=(byte)recentChoices[i];
        try
        {
            // The store is deleted and recreated so the record IDs start again at 1 and 2, which
            // is what loadGame reads. Any exception here, including from the delete, silently
            // drops the whole save.
            RecordStore.deleteRecordStore("LK10605");
            store=RecordStore.openRecordStore("LK10605",true);
            store.addRecord(saveData,0,saveData.length);
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos=new DataOutputStream(bos)).writeUTF(inputText2);
            byte buffer[]=bos.toByteArray();
            store.addRecord(buffer,0,buffer.length);
            dos.close();
            closeStore(store);
        }
        catch (Exception ex)
        {
        }
    }

}
