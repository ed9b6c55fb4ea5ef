import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// 游戏主画布类，大部分功能都在这里。
public final class GameCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{

  public static Command okCommand = new Command("", Command.OK, 1);
  public static Command backCommand = new Command("", Command.BACK, 1);


  // 物品图标
  public static SpriteSheet iconSprite;
  public static SpriteSheet logoSprite;
  public static Image backdropArt;
  // 游戏覆盖图片（在backdrop上再覆盖一层）
  public static Image overlayImage;
  // 侧边栏图片
  public static Image sideBarImage;
  public static Image backgroundImage;
  public static String[] messages = new String[400];
  public static int[] branchFlags = new int[400];
  public static int[] lineStarts = new int[184];
  public static int[] lineEnds = new int[184];
  // 当前页面
  public static int currentPage = 0;
  // 当前语句
  public static int currentLine = 0;
  public static int scrollOffset2 = 0;
  public static String[] labels = new String[60];
  public static int energy2 = 0;
  public static int cursor = 0;
  public static int frameCount = 0;
  public static int armor = 0;
  public static int hintCount = 0;
  // 字体
  public final static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static Graphics backBuf;
  // 需要刷新画布标志
  public static boolean refreshCanvas = true;
  public static String strings[] = new String[150];
  public static String[] dialogTexts = new String[6];
  public static int counter = 0;
  // 游戏的backdrop
  public static Image backgroundImage2;
  public static int distance = 0;
  public static int bonus = 0;
  public static int level = 0;
  public static int animTicks = 0;
  public static int menuCount = 0;
  public static int menuRemainder = 0;
  public static int menuSpacing = 0;
  public static int menuScroll = 0;
  public static int menuSelected = 0;
  public static int fame = 0;
  public static boolean inputLocked = false;
  public static int tick = 0;
  public static int lastKey = 0;
  public static int action = 0;
  public static String statusText;
  public static int dialogTimer = 0;
  public static int layoutTop = Graphics.TOP | Graphics.HCENTER;
  public static int loadStep = 1;
  public static int difficulty2 = 3;
  public static int returnState = 1;
  public static int defaultChoice = 1;
  public static int defaultScene = 1;
  public static int phase = 0;
  public static int selection = 0;
  // 菜单开关
  public static boolean menuOpen = false;
  public static boolean armorBroken = false;
  public static boolean bronzeMedal = false;
  public static boolean adsOn = false;
  public static boolean bonusUnlocked = false;
  public static int cash;
  public static int rank;
  public static int attempts;
  public static int attemptCount;
  // 士气 (0~100)
  public static int morale;
  public static int combos;
  public static int pageOffset = 8 + randomInt(85);

  // 军衔分数 (0~8)
  public final static int[] levelScores = {
      0, 181, 501, 851, 1201, 1601, 2051, 2551, 3101
  };

  public static int strength;
  public static int bravery;
  public static int difficulty;

  // 金钱
  public static int gold;
  
  // 日期
  public static int day;
  public static int dayOfMonth;
  public static int month;
  public static int energy;
  // 军衔分数
  public static int coinsTotal;

  // 物品数量
  public static int itemCounts[] = new int[7];

  public static int pressOffset;
  // 提示框文字滚动偏移
  public static int pendingInput = 0;

  //////////////////////////////////////////////// 自定义的各种菜单
  // 滚动条类菜单
  private static boolean drawScrollableMenu(Graphics paramGraphics,
      int paramInt1, String paramString) {

    if ((!inputLocked) && (action == Canvas.UP) && (selection > 0)) {
      refreshCanvas = true;
      selection = selection - 1;
      // Scrolling follows the selection so the selected row stays inside the visible window.
      if (selection < scrollOffset2)
        scrollOffset2 = scrollOffset2 - 1;
      consumeKey();
    }
    // When a title is shown, the selection stops one row earlier and the list shows 4 rows instead
    // of 5, because the title takes the top 14 pixels.
    if ((!inputLocked) && (action == Canvas.DOWN) && (selection < energy2 - (paramString == null ? 1 : 2))) 
    {
      refreshCanvas = true;
      selection = selection + 1;
      if (selection >= scrollOffset2 + 5 - (paramString == null ? 0 : 1))
        scrollOffset2 = scrollOffset2 + 1;
      consumeKey();
    }

    if (refreshCanvas)
    {
      clearScreen();
      int y = 0;
      int yOffset = 5;
      if (paramString != null) 
      {
        y = 14;
        yOffset = 4;
        backBuf.setColor(0, 128, 0);
        backBuf.fillRect(0, 0, 122, 14);
        backBuf.setColor(255, 255, 255);
        backBuf.drawString(paramString, 122 - backBuf.getFont().stringWidth(paramString) >> 1, 0, 0);
      }
      for (int i4 = 0; i4 < cursor; i4++) 
      {
        if (selection == i4 + scrollOffset2) 
        {
          backBuf.setColor(0, 64, 192);
          if (energy2 > yOffset)
            backBuf.fillRect(0, y + 1 - 1 + i4 * 14, 118, 14);
          else
            backBuf.fillRect(0, y + 1 - 1 + i4 * 14, 122, 14);
          backBuf.setColor(255, 255, 255);
        } 
        else 
        {
          backBuf.setColor(0, 64, 192);
        }
        backBuf.drawString(labels[(i4 + scrollOffset2)], 1, y + 1 - 1 + i4 * 14, 0);
      }
      if (energy2 > yOffset) 
      {
        backBuf.setColor(192, 192, 255);
        backBuf.fillRect(119, y, 3, yOffset * 14);
        backBuf.setColor(64, 64, 255);
        // The thumb moves armor pixels per scrolled row. frameCount is added to its height, as
        // menuRemainder is in paintStats.
        backBuf.fillRect(119, y + scrollOffset2 * armor, 3, yOffset * armor + frameCount);
      }
      refreshCanvas = false;
    }

    if ((paramString != null) && (energy2 > cursor))
      drawTextBox(paramGraphics, paramInt1, false, cursor + 1);
    else {
      drawTextBox(paramGraphics, paramInt1, false, cursor);
    }
    // FIRE or key code -6 confirms. The key is consumed so one press does not confirm twice.
    if ((!inputLocked) && ((action == Canvas.FIRE) || (lastKey == -6))) 
    {
      consumeKey();
      return true;
    }
    return false;
  }


  private static void buildStatLines() 
  {
    // Rank names start at strings[46], indexed by the level from coinsTotal.
    dialogTexts[0] = strings[46 + levelFromExperience(coinsTotal)] + " (" + coinsTotal + ")";
    dialogTexts[1] = strings[41] + ": " + strength;
    dialogTexts[2] = strings[42] + ": " + bravery;
    dialogTexts[3] = strings[43] + ": " + difficulty;
    // Weekday names are strings[67..73]. Day 1 maps to 67 and day 8 wraps back to 67.
    dialogTexts[4] = strings[67 + (day - 1) % 7] + " " + dayOfMonth + "." + month
        + ".";
    dialogTexts[5] = gold + "$";
    menuCount = 4;
    // The item rows (4 to 6) are added only when some item other than index 3 is held. Index 3 is
    // skipped everywhere items are counted or drawn.
    for (int i4 = 0; i4 <= 6; i4++) {
      if ((itemCounts[i4] > 0) && (i4 != 3))
        menuCount = 7;
    }
    menuScroll = 0;
    menuSelected = 0;
    fame = menuCount;
    // At most 4 rows fit below the title, so fame caps the visible count.
    if (menuCount > 4)
      fame = 4;
    // The 56-pixel scrollbar track is split evenly across all rows. With 7 rows each step is 8 and
    // the remainder 0, so the 4-row thumb is 32 high and reaches the bottom at menuSelected 3.
    // With 4 rows the thumb fills the track.
    menuSpacing = 56 / menuCount;
    menuRemainder = 56 % menuCount;
    refreshCanvas = true;
  }

  private static void paintStats(Graphics paramGraphics, int paramInt) 
  {
    if ((!inputLocked) && (action == Canvas.UP) && (menuSelected > 0)) {
      refreshCanvas = true;
      menuSelected = menuSelected - 1;
      consumeKey();
    }
    if ((!inputLocked) && (action == Canvas.DOWN)
        && (menuSelected < menuCount - 4)) {
      refreshCanvas = true;
      menuSelected = menuSelected + 1;
      consumeKey();
    }
    if ((!inputLocked) && ((lastKey == -6) || (action == Canvas.FIRE))) {
      menuOpen = false;
      // Closing pops two levels: the screen goes back to the saved state, and the saved state
      // takes the value from defaultScene.
      returnState = defaultChoice;
      defaultChoice = defaultScene;
      refreshCanvas = true;
      consumeKey();
    } else if (refreshCanvas) {
      clearScreen();
      backBuf.setColor(0, 64, 192);
      for (int i4 = 0; i4 < fame; i4++) {
        // The row index selects content after scrolling. Row 0 is rank, 1 is date and gold, 2 is
        // bravery, 3 is strength and difficulty, 4 is item icons, 5 is item counts. Row 6 draws
        // nothing.
        switch (i4 + menuSelected)
        {
        case 0:
          backBuf.drawString(dialogTexts[0], 1, 14 + i4 * 14, 0);
          break;
        case 1:
          backBuf.drawString(dialogTexts[4], 1, 14 + i4 * 14, 0);
          backBuf.drawString(dialogTexts[5], 119
              - backBuf.getFont().stringWidth(dialogTexts[5]) - 1, 14 + i4 * 14, 0);
          break;
        case 2:
          backBuf.drawString(dialogTexts[2], 1, 14 + i4 * 14, 0);
          break;
        case 3:
          backBuf.drawString(dialogTexts[1], 1, 14 + i4 * 14, 0);
          backBuf.drawString(dialogTexts[3], 119
              - backBuf.getFont().stringWidth(dialogTexts[3]) - 1, 14 + i4 * 14, 0);
          break;
        case 4:
          int i5 = 0;
          for (int i6 = 0; i6 <= 6; i6++) {
            if ((itemCounts[i6] <= 0) || (i6 == 3)) {
              continue;
            }
            // A count above 1 draws a second icon one pixel to the right and up, so the item looks
            // stacked.
            if (itemCounts[i6] > 1)
              iconSprite.drawFrame(backBuf, 4 + i5 * 19 + 1, 14 + i4 * 14, i6);
            iconSprite.drawFrame(backBuf, 4 + i5 * 19, 15 + i4 * 14, i6);
            i5++;
          }
          break;
        case 5:
          int i6 = 0;
          for (int i7 = 0; i7 <= 6; i7++) {
            if ((itemCounts[i7] <= 0) || (i7 == 3)) {
              continue;
            }
            backBuf.drawString("" + itemCounts[i7], 8 + i6 * 19, 0 + i4
                * 14 + 17, 0);

            if (i4 == 0) {
              if (itemCounts[i7] > 1)
                iconSprite.drawFrame(backBuf, 4 + i6 * 19 + 1, 0, i7);
              iconSprite.drawFrame(backBuf, 4 + i6 * 19, 1, i7);
            }
            i6++;
          }
        }
      }

      // The header is drawn after the rows so it covers anything they drew above y = 14. It uses
      // the blue still set from the row loop.
      backBuf.fillRect(0, 0, 122, 14);
      backBuf.setColor(255, 255, 255);
      backBuf.drawString(strings[45], 122 - backBuf.getFont().stringWidth(strings[45]) >> 1, 0, 0);
      if (menuCount > 4) {
        backBuf.setColor(192, 192, 255);
        backBuf.fillRect(119, 14, 3, 56);
        backBuf.setColor(64, 64, 255);
        backBuf.fillRect(119, 14 + menuSelected * menuSpacing, 3, 4
            * menuSpacing + menuRemainder);
      }
      refreshCanvas = false;
    }
    drawTextBox(paramGraphics, paramInt, false, 5);
  }

  // 根据军衔分数计算该等级
  private static int levelFromExperience(int score) 
  {
    int level = 0;
    // All nine thresholds are scanned and the last one reached wins, so levelScores must stay
    // ascending. A score of 600 gives level 2, and any score below 181, including negatives, gives
    // 0.
    for (int i = 0; i < 9; i++) {
      if (score >= levelScores[i])
        level = i;
    }
    return level;
  }

  private static boolean isUnlocked(int paramInt) {
	  boolean res = false;
	  switch (paramInt) // 每个编号对应的解锁条件
  {
    // True when at least one item other than index 3 is held.
    case 27: // 至少有一件物品（不计第3号）
      boolean i5 = false;
      for (int i4 = 0; i4 <= 6; i4++)
        if ((itemCounts[i4] > 0) && (i4 != 3))
          i5 = true;
      if (i5)
        res = true;
      break;
    case 14:
    case 21:
      if (energy >= 5)
        res = true;
      break;
    case 30: // 士气≥10
      if (morale >= 10)
        res = true;
      break;
    case 22:
      if (energy >= 30)
        res = true;
      break;
    case 13:
    case 20:
    case 25:
    case 37:
      if (energy >= 10)
        res = true;
      break;
    case 12:
      if (energy < 100)
        res = true;
      break;
    case 46: // 士气≥70
      if (morale >= 70)
        res = true;
      break;
    case 28: // 士气≥20
      if (morale >= 20)
        res = true;
      break;
    case 47: // 士气≥40
      if (morale >= 40)
        res = true;
      break;
    case 29: // 士气≥100
    case 48:
      if (morale >= 100)
        res = true;
      break;
    case 39:
    case 40:
    case 41:
      if (energy >= 35)
        res = true;
      break;
    case 36:
      if ((energy >= 25) && (gold >= 10))
        res = true;
      break;
    case 42:
    case 38:
      if ((energy >= 50) && (armorBroken))
        res = true;
      break;
    case 43:
      if ((energy >= 20) && (gold >= 5))
        res = true;
      break;
    case 44:
      if ((energy >= 20) && (gold >= 10))
        res = true;
      break;
    case 33:
      if (gold >= 15)
        res = true;
      break;
    case 34:
      if (gold >= 20)
        res = true;
      break;
    case 35:
      if (gold >= 10)
        res = true;
      break;
    case 19:
      if (energy >= 15)
        res = true;
      break;
    case 26:
      if ((adsOn) && (bonusUnlocked) && (energy >= 60))
        res = true;
      break;
    case 23:
      if ((adsOn) && (energy >= 25) && (gold >= 10))
        res = true;
      break;
    case 45:
      if ((energy >= 25) && (gold >= 5))
        res = true;
      break;
    case 18:
      if ((energy >= 40) && (bronzeMedal))
        res = true;
      break;
    case 32: // 士气≥80
      if (morale >= 80)
        res = true;
      break;
    // Numbers with no rule here are never unlocked.
    default:
      break;
  }
  return res;
  }

  // 按军衔分数收集可选的编号，随机取一个
  private static int pickRandomTile() {
    int sel = 0;
    int[] tiles = new int[23];
    // Entry 0 is always present, so sel is at least 1 when passed to randomInt. The array size 23
    // equals the most entries that can be added, so it cannot overflow.
    tiles[sel++] = 0;
    
    if (day > 14)  tiles[sel++] = 1;
    if (coinsTotal >= 501)  tiles[sel++] = 2;
    if (coinsTotal > 50)  tiles[sel++] = 3;
    if (coinsTotal >= 1201)  tiles[sel++] = 4;
    if (coinsTotal >= 1601)   tiles[sel++] = 5;
    if (coinsTotal >= 501) tiles[sel++] = 6;
    if (coinsTotal >= 851)  tiles[sel++] = 7;
    if (coinsTotal >= 2551)  tiles[sel++] = 8;
    if (coinsTotal >= 2551)  tiles[sel++] = 9;
    if (coinsTotal >= 2051)  tiles[sel++] = 10;
    if (coinsTotal >= 181)  tiles[sel++] = 11;
    if (coinsTotal >= 181)  tiles[sel++] = 12;
    if (coinsTotal >= 2051)  tiles[sel++] = 13;
    if (coinsTotal >= 851)  tiles[sel++] = 14;
    if (coinsTotal >= 1201)  tiles[sel++] = 15;
    if (coinsTotal >= 1601)  tiles[sel++] = 16;
    if (coinsTotal >= 1601)  tiles[sel++] = 17;
    
    if (coinsTotal >= 1201)  tiles[sel++] = 18;
    if (coinsTotal >= 851)  tiles[sel++] = 19;
    if (coinsTotal >= 181)  tiles[sel++] = 20;
    if (coinsTotal >= 501)  tiles[sel++] = 21;
    if (coinsTotal >= 501)   tiles[sel++] = 22;
    // The result is always in 27..49, offset from the collected entry.
    return 27 + tiles[randomInt(sel)];
  }

  private void paintScreen(Graphics paramGraphics)
  {
    // The tick is folded into a back-and-forth sequence: tick % 6 values 0,1,2,3,4,5 become
    // 0,1,2,3,2,1.
    pressOffset = tick % 6;
    int i3 = 0;
    if (pressOffset == 4)
      i3 = 2;
    if (pressOffset == 5)
      i3 = 4;
    pressOffset -= i3;

    switch (returnState) 
    {
    case 1:
      drawOpening(paramGraphics);
      break;
    case 29:
      drawTitle(paramGraphics);
      break;
    case 28:
      drawSequence(paramGraphics);
      break;
    case 48:
      updateTitleScene(paramGraphics);
      break;
    case 16:
      drawResetScene(paramGraphics);
      break;
    case 47:
      drawChoiceScene(paramGraphics);
      break;
    case 46:
      drawFloatingImage(paramGraphics);
      break; 
    case 2:
      // In these states, a line outside the current page's lineStarts..lineEnds range shows the
      // menu. Otherwise the text scene is drawn over the backdrop.
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawMenuA(paramGraphics);
      else {
        drawBackdrop(paramGraphics);
        drawTextScene(paramGraphics, 2);
      }
      drawEnergyBar(paramGraphics);
      break;
    case 3:
      drawMenuB(paramGraphics); 
      drawEnergyBar(paramGraphics);
      break;
    case 4:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawMenuC(paramGraphics);
      else {
        drawBackdrop(paramGraphics);
        drawTextScene(paramGraphics, 2);
      }
      drawEnergyBar(paramGraphics);
      break;
    case 11:
      drawMenuD(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 5:
      updateMenuOne(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 44:
      drawOptionsMenu2(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 6:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        updateMenuThree(paramGraphics);
      else {
        drawBackdrop(paramGraphics);
        drawTextScene(paramGraphics, 2);
      }
      drawEnergyBar(paramGraphics);
      break;
    case 7:
      updateMenuFour(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 8:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        updateMenuTwo(paramGraphics);
      else {
        drawBackdrop(paramGraphics);
        drawTextScene(paramGraphics, 2);
      }
      drawEnergyBar(paramGraphics);
      break;
    case 24:
      if ((currentLine < lineStarts[currentPage])
          || (currentLine > lineEnds[currentPage]))
        drawInventoryScreen(paramGraphics);
      else {
        drawBackdrop(paramGraphics);
        drawTextScene(paramGraphics, 2);
      }
      drawEnergyBar(paramGraphics);
      break;
    case 12:
      drawMainLoop(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 41:
      drawMainRound(paramGraphics);
      break;
    case 27:
      updateRollChoice(paramGraphics);
      // The energy bar is shown here only when the state to return to is 23 or 24.
      if ((defaultChoice == 23) || (defaultChoice == 24))
        drawEnergyBar(paramGraphics);
      break;
    case 10:
      drawMainMenu(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 26:
      drawBattleScreen(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 38:
      updateDecisionScreen(paramGraphics);
      break;
    case 23:
      drawCombatResult(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 25:
      drawRewardScreen(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 42:
      drawResult(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    case 15:
      drawMenu(paramGraphics);
      break;
    case 19:
      drawSaveSlots(paramGraphics);
      break;
    case 9:
      drawOptionsMenu(paramGraphics);
      break;
    case 40:
      drawMeterScene(paramGraphics);
      break;
    case 39:
      paintReelGame(paramGraphics);
      break;
    case 49:
      drawTimedScene(paramGraphics);
      break;
    case 50:
      drawTimedScene(paramGraphics);
      drawEnergyBar(paramGraphics);
      break;
    }
  }

  private static void drawBackdrop(Graphics paramGraphics)
  {
    paramGraphics.drawImage(backgroundImage2, 0, 0, 0);
    // The overlay is drawn only when difficulty2 is 5 and counter is 1.
    if ((difficulty2 != 5) || (counter != 1))
      return;
    paramGraphics.drawImage(overlayImage, 50, 7, 0);
  }

  // 增加军衔分数，等级变化时记下提示编号
  private static void addExperience(int paramInt) 
  {
    // Both levels are computed before the score changes. When the rank changes, hintCount becomes
    // 141 plus the new level minus 1. For example, going from 170 to 190 crosses 181, so level 1
    // gives hint 141.
    if (levelFromExperience(coinsTotal) != levelFromExperience(coinsTotal
        + paramInt))
      hintCount = 141 + levelFromExperience(coinsTotal + paramInt) - 1;
    coinsTotal += paramInt;
  }

  // 绘制提示框，过长的文字可来回滚动
  private static void drawTooltip(Graphics paramGraphics, int paramInt1,
      int paramInt2, String paramString, boolean paramBoolean)
  {
	int local1 = font.stringWidth(paramString) + 2; // 字符串宽度加边距
    int lenx = local1;
    int lxOffset = 0; // 是否需要裁剪
    if (lenx > 125) 
    {
      lenx = 125;
      lxOffset = 1;
      if (paramBoolean) {
        pendingInput = pendingInput + 1;
        // The scroll counter runs from 0 to twice the overflow and wraps, so the text slides left
        // and then back right. With a string 140 wide, local1 is 142 and the overflow is 17, so
        // pendingInput counts 0 to 34.
        if (pendingInput > 2 * (local1 - 125))
          pendingInput = 0;
      }
    } else if (paramBoolean) {
      pendingInput = 0;
    }
    
    // The box sits 4 left of and 15 above the anchor. If that goes past the top, it moves 34 down
    // to sit below the anchor. It is then clamped to the right and bottom screen edges.
    paramInt1 -= 4;
    paramInt2 -= 15;
    if (paramInt2 < 1)
      paramInt2 += 34;
    if (paramInt2 + 14 > 124)
      paramInt2 = 110;
    if (paramInt1 + lenx > 126)
      paramInt1 = 126 - lenx;
    if (paramInt1 < 1)
      paramInt1 = 1;
    // 以上确定了要画的提示框的位置和大小，以及提示框内容位置 

    paramGraphics.setColor(255, 255, 255);
    paramGraphics.fillRect(paramInt1 + 1, paramInt2 + 1, lenx - 1, 14);
    paramGraphics.setColor(211, 52, 0);
    paramGraphics.drawLine(paramInt1 + 1, paramInt2, paramInt1 + lenx - 1, paramInt2);
    paramGraphics.drawLine(paramInt1 + 1, paramInt2 + 14 + 1, paramInt1 + lenx - 1, paramInt2 + 14 + 1);
    paramGraphics.drawLine(paramInt1, paramInt2 + 1, paramInt1, paramInt2 + 14);
    paramGraphics.drawLine(paramInt1 + lenx, paramInt2 + 1, paramInt1 + lenx, paramInt2 + 14);

    // Clipping is needed only for text that overflows the 125-pixel box, and the clip is reset to
    // the full screen afterwards.
    if (lxOffset != 0)
      paramGraphics.setClip(paramInt1 + 2, paramInt2 + 2, lenx - 3, 12);
    paramGraphics.setColor(0, 0, 0);
    if (paramBoolean)
    {
      // For the first half the text moves left by pendingInput. For the second half it moves back,
      // meeting at -17 when pendingInput is 17 and returning to 0 at 34, so the motion has no
      // jump.
      if (pendingInput < local1 - lenx)
        paramGraphics.drawString(paramString,
            paramInt1 + 2 + 0 - pendingInput, paramInt2 + 2 - 1, 0);
      else
        paramGraphics.drawString(paramString, paramInt1 + 2 + 0 - 2
            * (local1 - lenx) + pendingInput, paramInt2 + 2 - 1, 0);
    }
    else
    {
      paramGraphics.drawString(paramString, paramInt1 + 2 + 0, paramInt2 + 2 - 1, 0);
    }

    if (lxOffset != 0)
      paramGraphics.setClip(0, 0, 128, 127);
  }

  // 左上角的状态文字
  private static void drawToast(Graphics paramGraphics) 
  {
    int i3 = font.stringWidth(statusText) + 2;
    paramGraphics.setColor(223, 223, 192);
    // The box width follows the text width plus 2. Its right and bottom edges are drawn in the
    // border colour.
    paramGraphics.fillRect(0, 0, i3 - 1, 14);
    paramGraphics.setColor(0, 0, 0);
    paramGraphics.drawString(statusText, 1, 0, 0);
    paramGraphics.setColor(211, 52, 0);
    paramGraphics.drawLine(0, 14, i3 - 2, 14);
    paramGraphics.drawLine(i3 - 1, 0, i3 - 1, 13);
  }

  /**
   * 士气
   * @param paramGraphics
   */
  private static void drawSideBar(Graphics paramGraphics) 
  {
    paramGraphics.setClip(0, 0, 12, 72);
    paramGraphics.drawImage(sideBarImage, 0, 0, 0);
    // The fill top moves 3 pixels per 5 morale. Morale 100 gives 1 and morale 0 gives 61. Integer
    // division makes the fill change in steps of 5.
    int i3 = 1 + (100 - morale) / 5 * 3;
    paramGraphics.setClip(2, i3, 8, 72 - i3);
    // The image is shifted left so an 8-pixel strip of another colour shows through the clip:
    // offset 12 for morale up to 20, 20 above 20, 28 above 65.
    int i4 = 12;
    if (morale > 20)
      i4 += 8;
    if (morale > 65)
      i4 += 8;
    paramGraphics.drawImage(sideBarImage, -i4 + 2, 0, 0);
  }
}
