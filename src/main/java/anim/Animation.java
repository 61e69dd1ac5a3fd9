package anim;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GraphicsUtil;

/**
 * A strip of frames cut from one image. The resource "/anim/<name>.txt" holds one line:
 * "<imagePath> <frameCount> <frameWidth> <frameHeight> <boxX> <boxY> <boxW> <boxH>". Frame i is
 * the region (i * frameWidth, 0, frameWidth, frameHeight) of the image and is drawn with its
 * bottom centre on the anchor point. The box is given relative to the anchor and is the same for
 * every frame. draw does not advance the frame; callers step it with nextFrame.
 */
public final class Animation {
   /** Images by path, so animations that name the same image share it. */
   private static Hashtable images = new Hashtable();
   private Image image;
   private int frameCount;
   private int frameWidth;
   private int frameHeight;
   private int boxX;
   private int boxY;
   private int boxW;
   private int boxH;
   private int transform = Sprite.TRANS_NONE;
   /**
    * Index of the current frame, 0 to frameCount - 1. Both load and mirror start it at 0.
    */
   private int frame;
   /**
    * Set by pause. Cleared by the next draw or the next nextFrame, whichever comes first.
    */
   private boolean held;

   /**
    * Returns null when "/anim/<name>.txt" or the image it names is absent.
    */
   public static Animation load(String name) {
      InputStream in = Animation.class.getResourceAsStream("/anim/" + name + ".txt");
      if (in == null) {
         return null;
      }
      StringBuffer text = new StringBuffer();
      try {
         int read;
         // Each byte becomes one char, so the file must be single-byte text. Trim then drops a
         // trailing line break before the split.
         while ((read = in.read()) != -1) {
            text.append((char) read);
         }
         in.close();
         // Fields must be separated by exactly one space: two spaces give an empty field, and
         // parseInt throws on it.
         String[] fields = GraphicsUtil.split(text.toString().trim(), " ");
         String path = fields[0];
         // Entries are only ever added, so every image loaded here stays cached for the life of
         // the class.
         Image image = (Image) images.get(path);
         if (image == null) {
            // createImage throws IOException for a missing image, and the catch below turns that
            // into null.
            image = Image.createImage(path);
            images.put(path, image);
         }
         Animation anim = new Animation();
         anim.image = image;
         anim.frameCount = Integer.parseInt(fields[1]);
         anim.frameWidth = Integer.parseInt(fields[2]);
         anim.frameHeight = Integer.parseInt(fields[3]);
         anim.boxX = Integer.parseInt(fields[4]);
         anim.boxY = Integer.parseInt(fields[5]);
         anim.boxW = Integer.parseInt(fields[6]);
         anim.boxH = Integer.parseInt(fields[7]);
         return anim;
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * The other facing of a pair: the named animation when it exists, otherwise the mirror of
    * other, or null when other is null too.
    */
   public static Animation load(String name, Animation other) {
      Animation anim = load(name);
      if (anim == null && other != null) {
         anim = mirror(other);
      }
      return anim;
   }

   /**
    * A new animation on the same image, drawn mirrored left to right and with its box mirrored
    * about the anchor. It starts at frame 0.
    */
   public static Animation mirror(Animation other) {
      Animation anim = new Animation();
      anim.image = other.image;
      anim.frameCount = other.frameCount;
      anim.frameWidth = other.frameWidth;
      anim.frameHeight = other.frameHeight;
      // Mirroring about the anchor swaps the box edges. A box at -10, 30 wide, covers -10..20 and
      // becomes -20..10, so boxX is -20.
      anim.boxX = -(other.boxX + other.boxW);
      anim.boxY = other.boxY;
      anim.boxW = other.boxW;
      anim.boxH = other.boxH;
      // This toggles, so the mirror of a mirror draws unflipped again.
      anim.transform = other.transform == Sprite.TRANS_NONE ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
      return anim;
   }

   /**
    * Paints the current frame with its bottom centre at (x, y). The frame is not advanced, and a
    * pause ends here.
    */
   public void draw(int x, int y, Graphics g) {
      g.drawRegion(this.image, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight,
            this.transform, x, y, Graphics.BOTTOM | Graphics.HCENTER);
      // A pause lasts only until the frame it held has been drawn once.
      this.held = false;
   }

   public int getFrame() {
      return this.frame;
   }

   public int getFrameCount() {
      return this.frameCount;
   }

   /**
    * Steps to the next frame, wrapping from the last one to 0. Right after pause it only ends the
    * pause and keeps the frame.
    */
   public void nextFrame() {
      if (this.held) {
         this.held = false;
         return;
      }
      // frameCount must be at least 1; with 0 the modulo throws ArithmeticException.
      this.frame = (this.frame + 1) % this.frameCount;
   }

   /**
    * True while the last frame is the current one, that is once it has been shown.
    */
   public boolean isFinished() {
      // With a single frame this is always true.
      return this.frame == this.frameCount - 1;
   }

   /**
    * Holds the current frame for this tick: the next nextFrame before the next draw keeps it.
    */
   public void pause() {
      this.held = true;
   }

   /**
    * Whether the box overlaps the rectangle (dx, dy, w, h), both relative to the anchor point.
    */
   public boolean intersects(int dx, int dy, int w, int h) {
      // Edges are exclusive: a box covering -10..10 and a rectangle starting at dx 10 do not
      // overlap.
      return this.boxX < dx + w && dx < this.boxX + this.boxW
            && this.boxY < dy + h && dy < this.boxY + this.boxH;
   }
}
