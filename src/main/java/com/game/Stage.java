/*
 * Loads and holds one battle scene: loadScene parses a text script into scene settings, talk and
 * skip lines, enemies and turrets, and loadMap reads a binary map into three tile layers and a
 * collision grid. loadScene must run first, because loadMap names its resource by the sceneId that
 * loadScene sets. The objects vector is shared by drawing, sorting, removal and rebirth, while
 * defeated actors wait in the static rebornQueue until updateRebirth puts them back near the
 * player. canPlace, isFree and findGroundY all query the collision grid, where only 0 counts as
 * free.
 */
package com.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.screen.BattleScene;
import engine.GraphicsUtil;

public final class Stage {
   /**
    * Set true by the constructor; deactivate is the only place that clears it.
    */
   private boolean active;
   private int backgroundId;
   /**
    * Filled from the boxDrugs1..3 and percentage1..3 header keys; this class only stores and
    * returns them.
    */
   private int drugs1;
   private int drugs2;
   private int drugs3;
   private int percentage1;
   private int percentage2;
   private int percentage3;
   private int mapWidth;
   private int mapHeight;
   private int tileImageCount;
   private Image[] tileImages;
   private int[] tileColumns;
   /**
    * Indexed [layer][row][col]; each cell packs image index << 16, frame << 8 and transform in the
    * low byte, or -1 for an empty cell.
    */
   private int[][][] mapLayers;
   private int[][] collisionGrid;
   
   private String sceneName;
   private boolean boss;
   private Vector objects;
   /**
    * Each element is the String[] produced from one line of the scene file's skip or talk block.
    */
   private Vector skipLines;
   private Vector talkLines;
   private int sceneId;
   /**
    * The four probe cells are written by canPlace and are static, so they hold the last probe made
    * by any Stage.
    */
   private static int detectionCol;
   /**
    * Filled by onMonsterDeath and drained by updateRebirth; being static it survives clear and new
    * Stage instances.
    */
   public static Vector rebornQueue;
   /**
    * Overwritten by each constructor call; updateRebirth reads the map width through it rather
    * than through this.
    */
   private static Stage instance;
   private static int detectionCol2;
   private static int detectionRow;
   private static int detectionRow2;

   public final int getSceneId() {
      return this.sceneId;
   }
   
   public final Vector getTalkLines() {
      return this.talkLines;
   }
   
   private static Random rand = new Random();
   private Image shadowImage;
   private Image shadowImage1;
   private Image shadowImage2;
   /**
    * Starts at the scene's rebornSum and drops on every qualifying death, so it can go below zero,
    * but an actor is queued only while it was still positive.
    */
   private int rebornsLeft;


   public Stage() {
      // -1 marks the size as unknown until loadMap reads the real width and height.
      this.mapHeight = this.mapWidth = -1;
      this.objects = new Vector();
      new Vector();
      this.active = true;
      this.skipLines = new Vector();
      this.talkLines = new Vector();
      instance = this;
      this.shadowImage = GraphicsUtil.loadImage(this.shadowImage, "/image/shadow.png");
      this.shadowImage1 = GraphicsUtil.loadImage(this.shadowImage1, "/image/shadow1.png");
      this.shadowImage2 = GraphicsUtil.loadImage(this.shadowImage2, "/image/shadow2.png");
   }

   /**
    * Reads /data/<id>.txt byte by byte, ending a line at each CR or LF; empty lines are skipped
    * because a line is handled only when the buffer holds bytes, and the last line counts only if
    * a newline follows it. Each line is split on spaces and handled by mode: 0 for the scene
    * header, -5 talk, -2 skip, -1 waiting for a monster, 1 inside a monster, -3 waiting for a box
    * and -4 inside a box.
    */
   public final void loadScene(int id) {
      InputStream input = this.getClass().getResourceAsStream("/data/" + id + ".txt");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      int mode = 0;
      Enemy monster = null;
      Turret box = null;
      String[] tokens = null;

      try {
         int read;
         while((read = input.read()) != -1) {
            if(read != 10 && read != 13) {
               buffer.write(read);
            } else if(buffer.size() > 0) {
               // Decoding happens only once a whole line is buffered, so multi-byte UTF-8
               // characters are never cut apart.
               tokens = GraphicsUtil.split(new String(buffer.toByteArray(), "UTF-8"), " ");
               switch(mode) {
               // Until endtalk each line's first token, split on commas, becomes one talk entry;
               // any text after the first space is dropped.
               case -5:
                  if("endtalk".equals(tokens[0])) {
                     mode = 0;
                  } else {
                     String[] talk = GraphicsUtil.split(tokens[0], ",");
                     this.talkLines.addElement(talk);
                  }
                  break;
               // Properties go to the Turret created in mode -3, and unknown keys are ignored;
               // endBox loads its frames and waits for the next box, and no path leads back to the
               // header mode.
               case -4:
                  if("type".equals(tokens[0])) {
                     box.setMode(Integer.parseInt(tokens[1]));
                  } else if("propType".equals(tokens[0])) {
                     box.setPropType(Integer.parseInt(tokens[1]));
                  } else if("smallNumber".equals(tokens[0])) {
                     box.setSmallCount(Integer.parseInt(tokens[1]));
                  } else if("largeNumber".equals(tokens[0])) {
                     box.setLargeCount(Integer.parseInt(tokens[1]));
                  } else if("goldType".equals(tokens[0])) {
                     box.setGoldType(Integer.parseInt(tokens[1]));
                  } else if("percentage".equals(tokens[0])) {
                     box.setThreshold(Integer.parseInt(tokens[1]));
                  } else if("boxRow".equals(tokens[0])) {
                     box.setX(Integer.parseInt(tokens[1]));
                  } else if("boxCol".equals(tokens[0])) {
                     box.setY(Integer.parseInt(tokens[1]));
                  } else if("endBox".equals(tokens[0])) {
                     box.loadFrames();
                     mode = -3;
                  }
                  break;
               // Only a box line leaves this mode, and the Turret joins objects before any of its
               // properties are read.
               case -3:
                  if("box".equals(tokens[0])) {
                     box = new Turret();
                     this.addBox(box);
                     mode = -4;
                  }
                  break;
               // Each line until endskip is stored as the one-argument split of its first token.
               case -2:
                  if("endskip".equals(tokens[0])) {
                     mode = 0;
                  } else {
                     String[] skip = GraphicsUtil.split(tokens[0]);
                     this.skipLines.addElement(skip);
                  }
                  break;
               // Reached after endScene or endmonster; each monster line adds an Enemy to objects
               // at once and opens its property block.
               case -1:
                  if("monster".equals(tokens[0])) {
                     monster = new Enemy();
                     this.objects.addElement(monster);
                     mode = 1;
                  }
                  break;
               // Header keys take their value from the second token; monsterNum goes straight to
               // the battle scene instead of being stored here, and endScene closes the header and
               // starts the monster list.
               case 0:
                  if("name".equals(tokens[0])) {
                     this.sceneName = tokens[1];
                  } else if("dat".equals(tokens[0])) {
                     this.sceneId = Integer.parseInt(tokens[1]);
                  } else if("rebornSum".equals(tokens[0])) {
                     this.rebornsLeft = Integer.parseInt(tokens[1]);
                  } else if("monsterNum".equals(tokens[0])) {
                     BattleScene.instance.setMonsterKills(Integer.parseInt(tokens[1]));
                  } else if("boxDrugs1".equals(tokens[0])) {
                     this.drugs1 = Integer.parseInt(tokens[1]);
                  } else if("boxDrugs2".equals(tokens[0])) {
                     this.drugs2 = Integer.parseInt(tokens[1]);
                  } else if("boxDrugs3".equals(tokens[0])) {
                     this.drugs3 = Integer.parseInt(tokens[1]);
                  } else if("percentage1".equals(tokens[0])) {
                     this.percentage1 = Integer.parseInt(tokens[1]);
                  } else if("percentage2".equals(tokens[0])) {
                     this.percentage2 = Integer.parseInt(tokens[1]);
                  } else if("percentage3".equals(tokens[0])) {
                     this.percentage3 = Integer.parseInt(tokens[1]);
                  } else if("bgImgId".equals(tokens[0])) {
                     this.backgroundId = Integer.parseInt(tokens[1]);
                  } else if("talk".equals(tokens[0])) {
                     mode = -5;
                  } else if("isBoss".equals(tokens[0])) {
                     // Any value other than the exact lowercase true, such as True, clears the
                     // flag.
                     if(tokens[1].equals("true")) {
                        this.boss = true;
                     } else {
                        this.boss = false;
                     }
                  } else if("skip".equals(tokens[0])) {
                     mode = -2;
                  } else if("endScene".equals(tokens[0])) {
                     mode = -1;
                  }
                  break;
               // hp goes through setMaxHp, so it sets maxHp and hp together, and mRow goes through
               // setPosY, which also records spawnY for rebirth. lastMonster switches to the box
               // list while endmonster expects another monster; both load sprites only after all
               // properties are set.
               case 1:
                  if("type".equals(tokens[0])) {
                     monster.setType((byte)Integer.parseInt(tokens[1]));
                  } else if("lootType".equals(tokens[0])) {
                     monster.setLootType(Integer.parseInt(tokens[1]));
                  } else if("hp".equals(tokens[0])) {
                     monster.setMaxHp(Integer.parseInt(tokens[1]));
                  } else if("hitPower".equals(tokens[0])) {
                     monster.setHitPower(Integer.parseInt(tokens[1]));
                  } else if("score".equals(tokens[0])) {
                     monster.setScore(Integer.parseInt(tokens[1]));
                  } else if("maxRebornTime".equals(tokens[0])) {
                     monster.rebornDelay = Integer.parseInt(tokens[1]);
                  } else if("mRow".equals(tokens[0])) {
                     monster.setPosY(Integer.parseInt(tokens[1]));
                  } else if("mCol".equals(tokens[0])) {
                     monster.setPosX(Integer.parseInt(tokens[1]));
                  } else if("lastMonster".equals(tokens[0])) {
                     monster.loadSprites();
                     mode = -3;
                  } else if("endmonster".equals(tokens[0])) {
                     monster.loadSprites();
                     mode = -1;
                  }
               }

               // Reached only for a non-empty line, readying the buffer for the next one.
               buffer.reset();
            }
         }
      } catch (IOException e) {
         // A read error stops parsing and leaves whatever was read up to that point.
         e.printStackTrace();
      } finally {
         try {
            input.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

   }

   /**
    * Draws every non-empty cell of each layer except the last, covering the whole map at 16 px per
    * tile.
    */
   public final void drawMap(Graphics g, int offsetX, int offsetY, int width, int height) {
      int imgIndex = 0;
      int i;
      int row;
      int col;
      int index;
      int mode;
      int x;
      int y;
      for(i = 0; i < this.mapLayers.length - 1; ++i) {
         for(row = 0; row < this.mapHeight; ++row) {
            for(col = 0; col < this.mapWidth; ++col) {
               if((index = this.mapLayers[i][row][col]) != -1) {
                  imgIndex = index >> 16;   // 图片索引
                  index = index >> 8 & 255; // 帧索引
                  mode = this.mapLayers[i][row][col] & 255;  //移行变换方式

                  int ncol = this.tileColumns[imgIndex]; // 图片列数

                  /*****把当前帧坐标由帧索引转换为X-Y坐标******/
                  x = (index % ncol) << 4;
                  // Example: frame 7 in an image 5 tiles wide gives source x = (7 % 5) * 16 = 32
                  // and y = (7 / 5) * 16 = 16.
                  y = (index / ncol) << 4;

                  /*****把当前帧对应的坐标由地图坐标转换为场景坐标,并减去偏移量offset******/
                  int dx = (col << 4) - offsetX;
                  // Example: the tile at row 3, column 10 with offsetX 100 and offsetY 0 lands at
                  // dx = 160 - 100 = 60, dy = 48.
                  int dy = (row << 4) - offsetY;

                  // The stored transforms 1 and 2 swap places before drawing, while 3 and every
                  // other value pass through unchanged.
                  switch(mode) {
                  case 1:
                     mode = 2;
                     break;
                  case 2:
                     mode = 1;
                     break;
                  case 3:
                     mode = 3;
                  }

                  GraphicsUtil.drawRegion(g, this.tileImages[imgIndex], x, y, 16, 16, mode, dx, dy, 0);
               }
            }
         }
      }

   }

   /**
    * Draws in two passes: the first draws turrets and ground shadows, the second every object
    * except turrets, so shadows lie under all characters. A shadow's screen y is fixed at 272 in
    * scenes 2 and 22 and at 254 in all others; only its x follows the object.
    */
   public final void drawObjects(Graphics graphics, int offsetX, int offsetY) {
      int groundY;
      if(this.sceneId != 2 && this.sceneId != 22) {
         groundY = 254;
      } else {
         groundY = 272;
      }

      int i;
      for(i = 0; i < this.objects.size(); ++i) {
         GameObject obj = (GameObject)this.objects.elementAt(i);
         if(obj instanceof Turret) {
            obj.draw(graphics, offsetX, offsetY);
         }

         if(obj instanceof Enemy) {
            Enemy enemy;
            // Type 21 enemies use shadowImage2 and get none while their action is 10 or their
            // phase equals the second entry of getPhases(); type 20 uses shadowImage1 and every
            // other type the plain shadow.
            if((enemy = (Enemy)obj).getType() == 21) {
               if(enemy.getAction() == 10||enemy.getPhase() == enemy.getPhases()[1]) {
                  continue;
               }

               graphics.drawImage(this.shadowImage2, enemy.getPosX() - offsetX, groundY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
               Image shadow;
               if(enemy.getType() == 20) {
                  shadow = this.shadowImage1;
               } else {
                  shadow = this.shadowImage;
               }

               graphics.drawImage(shadow, enemy.getPosX() - offsetX, groundY, Graphics.HCENTER | Graphics.VCENTER);
            }
         } else if(obj instanceof Player) {
            graphics.drawImage(this.shadowImage, obj.getPosX() - offsetX, groundY, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      // Turrets are skipped since the first pass drew them; the rest draw in vector order, which
      // sortObjects arranges.
      for(i = 0; i < this.objects.size(); ++i) {
         GameObject obj = (GameObject)this.objects.elementAt(i);
         if(!(obj instanceof Turret)) {
            obj.draw(graphics, offsetX, offsetY);
         }
      }

   }

   /**
    * Reads /map/<sceneId>.m. Layout: one count byte, one id byte per tile image naming
    * /map/t_<sceneId>_<id>.png, a height byte, a width byte, three layers of cells, then one
    * collision byte per tile, row by row.
    */
   public final void loadMap() {
      this.mapLayers = new int[3][][];
      InputStream input = this.getClass().getResourceAsStream("/map/" + this.sceneId + ".m");

      try {
         this.tileImageCount = input.read();
         this.tileImages = new Image[this.tileImageCount];
         this.tileColumns = new int[this.tileImageCount];

         int i;
         for(i = 0; i < this.tileImageCount; ++i) {
            this.tileImages[i] = Image.createImage("/map/t_" + this.sceneId + "_" + input.read() + ".png");
            // Tiles per image row; for example a 96 px wide image holds 6, which drawMap uses to
            // turn frame numbers into source coordinates.
            this.tileColumns[i] = this.tileImages[i].getWidth() / 16;
         }

         // Height comes before width in the file, and each is a single byte, so at most 255 tiles.
         this.mapHeight = input.read() & 255;
         this.mapWidth = input.read() & 255;

         int row;
         int col;
         for(i = 0; i < this.mapLayers.length; ++i) {
            this.mapLayers[i] = new int[this.mapHeight][this.mapWidth];

            for(row = 0; row < this.mapHeight; ++row) {
               for(col = 0; col < this.mapWidth; ++col) {
                  int image;
                  // A cell starting with 255 is empty and takes one byte; any other takes three
                  // (image, frame, transform). Example: image 1, frame 4, transform 2 packs to
                  // 65536 + 1024 + 2 = 66562.
                  if((image = input.read() & 255) != 255) {
                     int frame = input.read() & 255;
                     int transform = input.read() & 255;
                     this.mapLayers[i][row][col] = (image << 16) + (frame << 8) + (transform);
                  } else {
                     this.mapLayers[i][row][col] = -1;
                  }
               }
            }
         }

         // One column wider than the map; the file never fills the extra column, so it stays 0.
         this.collisionGrid = new int[this.mapHeight][this.mapWidth + 1];

         for(i = 0; i < this.mapHeight; ++i) {
            for(row = 0; row < this.mapWidth; ++row) {
               // Here i walks rows and the reused variable row walks columns.
               this.collisionGrid[i][row] = input.read();
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            input.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * These add and remove helpers all share the one objects vector that drawObjects, sortObjects
    * and updateRebirth use.
    */
   public final void addBox(Turret box) {
      this.objects.addElement(box);
   }

   public final void addItem(Pickup item) {
      this.objects.addElement(item);
   }

   /**
    * removeElement drops only the first matching entry and leaves the vector alone if the item is
    * absent.
    */
   public final void removeItem(Pickup item) {
      this.objects.removeElement(item);
   }

   public final void addPlayer(Player player) {
      this.objects.addElement(player);
   }

   public final void addProjectile(Projectile projectile) {
      this.objects.addElement(projectile);
   }

   public final void removeProjectile(Projectile projectile) {
      this.objects.removeElement(projectile);
   }

   public final void removeBox(Turret box) {
      this.objects.removeElement(box);
   }

   /**
    * Carries each Player towards the end of objects: while the current slot holds a Player it
    * swaps with every later element, so the player finishes last and is drawn over the rest.
    * Example: [P, A, B] becomes [A, P, B] at i = 0 and [A, B, P] at i = 1, with the other objects
    * keeping their order.
    */
   public final void sortObjects() {
      for(int i = 0; i < this.objects.size(); ++i) {
         GameObject current = (GameObject)this.objects.elementAt(i);

         for(int j = i + 1; j < this.objects.size(); ++j) {
            GameObject other = (GameObject)this.objects.elementAt(j);
            if(current instanceof Player) {
               this.objects.setElementAt(other, i);
               this.objects.setElementAt(current, j);
               current = other;
            }
         }
      }

   }
   
   /**
    * Tests a move of distance px from pixel (x, y): 0 subtracts from y, 1 adds to y, 2 subtracts
    * from x and 3 adds to x. The moved point must stay within the map's pixel size and both probe
    * cells must hold 0. Example: x 40, y 100, distance 4, direction 0 gives newY 96, row (96 - 6)
    * / 16 = 5 and both columns 45 / 16 = 35 / 16 = 2.
    */
   public final boolean canPlace(int x, int y, int distance, int moveDirection, int mode, int direction) {
      int newX = x;
      int newY = y;
      switch(moveDirection) {
      case 0:
         // For directions 0 and 1 the probe moves vertically by distance, and both probe points
         // share one row while the columns sit 5 px either side. For directions 2 and 3 it moves
         // horizontally, sharing one column with rows 6 px either side.
         detectionRow = detectionRow2 = ((newY = y - distance) - 6) / 16;
         detectionCol = (x + 5) / 16;
         detectionCol2 = (x - 5) / 16;
         break;
      case 1:
         detectionRow = detectionRow2 = ((newY = y + distance) + 6) / 16;
         detectionCol = (x - 5) / 16;
         detectionCol2 = (x + 5) / 16;
         break;
      case 2:
         detectionCol = detectionCol2 = ((newX = x - distance) - 5) / 16;
         detectionRow = (y + 6) / 16;
         detectionRow2 = (y - 6) / 16;
         break;
      case 3:
         detectionCol = detectionCol2 = ((newX = x + distance) + 5) / 16;
         detectionRow = (y - 6) / 16;
         detectionRow2 = (y + 6) / 16;
      }

      // Bounds are inclusive, so a point exactly at mapWidth * 16 passes this test and is left to
      // the grid checks.
      if(newX >= 0 && newX <= this.mapWidth << 4 && newY >= 0 && newY <= this.mapHeight << 4) {
         // Both probe points must lie inside the grid; the second can only overshoot the far edges.
         if(detectionRow >= 0 && detectionRow < this.collisionGrid.length && detectionCol >= 0 && detectionCol < this.collisionGrid[0].length
               && detectionRow2 < this.collisionGrid.length && detectionCol2 < this.collisionGrid[0].length) {
            // A 1 in either cell fails at once, and the inner test then also requires both to be
            // exactly 0, so any other value blocks too.
            if(this.collisionGrid[detectionRow][detectionCol] != 1 && this.collisionGrid[detectionRow2][detectionCol2] != 1) {
               if(this.collisionGrid[detectionRow][detectionCol] == 0 && this.collisionGrid[detectionRow2][detectionCol2] == 0) {
                  return true;
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }

      return false;
   }

   /**
    * Drops the map data and empties the talk, skip and object vectors; sceneId, the flags and
    * rebornQueue stay, so loadScene and loadMap must run again before any drawing or collision
    * query.
    */
   public final void clear() {
      this.mapLayers = null;
      this.collisionGrid = null;
      this.tileImages = null;
      this.tileColumns = null;
      if(this.skipLines.size() > 0) {
         this.skipLines.removeAllElements();
      }

      if(this.talkLines.size() > 0) {
         this.talkLines.removeAllElements();
      }

      if(this.objects.size() > 0) {
         this.objects.removeAllElements();
      }

   }

   /**
    * Takes tile indexes, and row must already lie in 0..mapHeight-1. A column past mapWidth is
    * printed and moved back one; for example with mapWidth 20, column 21 reads index 20, the extra
    * zero-filled column, so it counts as free.
    */
   public final boolean isFree(int row, int col) {
      if(col > this.mapWidth) {
         System.out.println(col);
         col -= 1;
      }

      if(this.collisionGrid[row][col] == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * An Actor whose rebornDelay is 0 or more gets its timer reset and is queued only while
    * rebornsLeft was positive before the decrement; for example rebornsLeft 1 queues one actor and
    * leaves 0, and the next death only lowers it to -1.
    */
   public final void onMonsterDeath(GameObject obj) {
      this.objects.removeElement(obj);
      if (obj instanceof Actor) {
         Actor actor = (Actor) obj;
         if (actor.rebornDelay >= 0) {
            actor.rebornTimer = 0;
            if (this.rebornsLeft-- > 0) {
               rebornQueue.addElement(actor);
            }
         }
      }
   }

   /**
    * Static like the queue; clear leaves the queue as it is, so this is the only method here that
    * empties it.
    */
   public static void clearRebornQueue() {
      if (rebornQueue != null) {
         rebornQueue.removeAllElements();
      }
   }

   /**
    * Each call advances every queued actor's timer by one; an actor returns once its timer, read
    * before the increment, reaches rebornDelay, so a delay of 3 revives it on the fourth call.
    */
   public final void updateRebirth() {
      // 循环检查所有等待复活的怪物
      int i = 0;
      while (i < rebornQueue.size()) {
         Actor actor = (Actor) rebornQueue.elementAt(i);
         // 检查复活计时器：如果计时器达到阈值，则复活怪物
         if (actor.rebornTimer++ >= actor.rebornDelay) {
            // 重置怪物状态
            actor.clearChildren(); // 清除子对象
            // Appended at the end, so it draws after the earlier objects until sortObjects runs
            // again.
            this.objects.addElement(actor); // 重新加入场景对象列表
            rebornQueue.removeElement(actor); // 从复活队列中移除
            // spawnY keeps the value last given to setPosY, so this restores it.
            actor.setPosY(actor.spawnY);
            actor.onStateChanged((byte) 0); // 状态回调，参数为 0
            actor.setMaxHp(actor.maxHp); // 恢复HP

            // 随机决定怪物复活的方向
            int randomness = Math.abs(rand.nextInt() % 2);
            int playerPos = BattleScene.instance.player.getPosX(); // 获取玩家当前位置

            int reposX; // 复活时的新位置
            if (randomness == 0) {
               // 分支0：以地图左边界为参照
               if (playerPos < 180) {
                  reposX = playerPos + 150;  // 在玩家右侧复活
                  actor.setState((byte) 2);
               } else {
                  reposX = playerPos - 150;  // 在玩家左侧复活
                  actor.setState((byte) 3);
               }
            } else {
               // 分支1：以地图右边界为参照
               if (playerPos <= (instance.mapWidth << 4) - 180) {
                  reposX = playerPos + 150;  // 在玩家右侧复活
                  actor.setState((byte) 2);
               } else {
                  reposX = playerPos - 150;  // 在玩家左侧复活
                  actor.setState((byte) 3);
               }
            }

            actor.setPosX(reposX); // 设置复活位置
            // 已移出队列，当前下标指向下一个元素
            continue;
         }
         i++;
      }
   }

   public final int getBackgroundId() {
      return this.backgroundId;
   }

   public final String getSceneName() {
      return this.sceneName;
   }

   public final Vector getObjects() {
      return this.objects;
   }

   public final Vector getSkipLines() {
      return this.skipLines;
   }

   /**
    * Measured from the arrays of layer 0, so loadMap must have run; getPixelWidth instead uses
    * mapWidth and returns -16 before any map is loaded.
    */
   public final int getMapWidth() {
      return this.mapLayers[0][0].length;
   }

   /**
    * Row count of layer 0, likewise valid only after loadMap.
    */
   public final int getHeight() {
      return this.mapLayers[0].length;
   }

   public final void deactivate(boolean flag) {
      this.active = false;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final int getPixelWidth() {
      return this.mapWidth << 4;
   }

   public final int getDrugs1() {
      return this.drugs1;
   }

   public final int getDrugs2() {
      return this.drugs2;
   }

   public final int getDrugs3() {
      return this.drugs3;
   }

   public final int getPercentage1() {
      return this.percentage1;
   }

   public final int getPercentage2() {
      return this.percentage2;
   }

   public final int getPercentage3() {
      return this.percentage3;
   }

   /**
    * Walks down from the tile holding (x, y) while cells hold 0 and returns the top pixel of the
    * first non-free cell, or mapHeight * 16 if the column is free to the bottom. Example: y 40
    * starts at row 2; with rows 2 and 3 free and row 4 blocked it returns 64, and a blocked
    * starting cell returns that cell's own top.
    */
   public final int findGroundY(int x, int y) {
      int row = y / 16;
      int col = x / 16;

      for(y = row; row < this.mapHeight && this.collisionGrid[row][col] == 0; ++row) {
         ++y;
      }

      return y << 4;
   }

   public final boolean isBoss() {
      return this.boss;
   }

   static {
      // Runs once when the class loads, so this queue persists across every Stage instance.
      rebornQueue = new Vector();
      instance = null;
      detectionCol = 0;
      detectionCol2 = 0;
      detectionRow = 0;
      detectionRow2 = 0;
   }
}
