/*
 * AssetGen: writes every asset file the game reads from src/main/assets/.
 *
 *   java tools/AssetGen.java            (run from the repository root; JDK 17, headless)
 *
 * Output: res.png (binary header, not an image), resDataSets.bin, resUI.bin, resFrame.bin,
 * resFiles.bin, resmap0.bin, resmap1.bin, the atlases 0.png..7.png, cover.png, background.png.
 * The formats are the ones MainDisp's loaders read (constructor, resLoadData, resLoadUI, resetDib,
 * resLoadMap): big-endian DataOutputStream data and modified-UTF-8 strings. All art is
 * placeholder: one plain shape per drawable, and an English word on every button or label
 * (default AWT sans font).
 *
 * Layout frames use "marker" parts (top byte 0xFF): Fin_getFrame reads their position, drawFrame
 * and getFrameRect skip them. Screen positions in the layout tables are absolute for 480x320 and
 * are turned into offsets from the point each reader anchors them to.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

public class AssetGen {
    /**
     * Layout tables give screen points for 480x320. Subtracting CX = 240 and CY = 160 turns them
     * into offsets from the centre, so (8, 8) becomes (-232, -152).
     */
    static final int W = 480, H = 320, CX = W / 2, CY = H / 2;
    static final Path OUT = Paths.get("src/main/assets");

    // ------------------------------------------------------------------ encoders
    static final List<int[]> drawables = new ArrayList<>();   // {w0, w1}
    /**
     * A frame id is its index in this list. main writes the frames to resFrame.bin in this order,
     * so the ids in UI records and object rows point into this list.
     */
    static final List<int[]> frames = new ArrayList<>();      // frame parts
    /**
     * Defence boxes take one word and shapes take two. key() stores the index, which must stay
     * below 0xFF for a box and below 0x7FF for a shape, because those two values mean none.
     */
    static final List<Integer> areas = new ArrayList<>();     // nArea

    /**
     * Word 0 holds the image id from bit 22, then sx + 1024 and sy + 1024 in 11 bits each, so sx
     * and sy must lie in -1024..1023. Word 1 holds w from bit 12 and h in 12 bits (below 4096).
     * Nothing masks the fields, so an out-of-range value spills into its neighbour.
     */
    static int drawable(int img, int sx, int sy, int w, int h) {
        if (w <= 0 || h <= 0) throw new IllegalArgumentException("empty drawable");
        drawables.add(new int[] {img << 22 | (sx + 1024) << 11 | (sy + 1024), w << 12 | h});
        return drawables.size() - 1;
    }
    /** A drawn part: drawable id centred at (dx, dy) from the frame origin. */
    static int part(int d, int dx, int dy) { return d << 20 | (dx + 512) << 10 | (dy + 512); }
    /** A position-only part: top byte 0xFF, never drawn, still read by Fin_getFrame. */
    static int mark(int dx, int dy) { return 0xFF000000 | (dx + 512) << 10 | (dy + 512); }
    /** Key-frame word: frame delay multiplier, attack shape (nArea index or 0x7FF), defence box. */
    static int key(int freq, int shape, int def) { return 0xFF000000 | freq << 19 | shape << 8 | def; }
    /**
     * part and mark bias dx and dy by 512 into 10 bits each, so both must lie in -512..511. part
     * puts the drawable id from bit 20, so ids from 4080 up would give a top byte of 0xFF and look
     * like markers. key holds freq in bits 19-23 (0..31).
     */
    static final int NO_SHAPE = 0x7FF, NO_DEF = 0xFF;

    /**
     * This stores a copy of parts, so a later change must go through frames.get(id), as the clock
     * frame ROLE[7] does.
     */
    static int frame(int... parts) {
        if (parts.length == 0) throw new IllegalArgumentException("empty frame");
        frames.add(parts.clone());
        return frames.size() - 1;
    }
    /**
     * Each corner is biased by 128 into one byte, so it must lie in -128..127.
     */
    static int defBox(int x0, int y0, int x1, int y1) {
        areas.add((x0 + 128) << 24 | (y0 + 128) << 16 | (x1 + 128) << 8 | (y1 + 128));
        return areas.size() - 1;
    }
    /**
     * The first of the two words is flagged by bit 27, and both hold 16-bit fields biased by 512.
     * The returned index of the first word is what a key word refers to.
     */
    static int shape(int x0, int y0, int x1, int y1) {
        areas.add(1 << 27 | (x0 + 512) << 16 | (y0 + 512));
        areas.add((x1 + 512) << 16 | (y1 + 512));
        return areas.size() - 2;
    }

    // ------------------------------------------------------------------ images
    /** One PNG: drawables are packed left to right in shelves. */
    static final class Atlas {
        final int id, width;
        final BufferedImage img;
        final Graphics2D g;
        int x, y, rowH;
        Atlas(int id, int width, int height) {
            this.id = id; this.width = width;
            img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        /**
         * Shelf packing: when the next drawable would pass the right edge, a new shelf starts 1 px
         * below the tallest item of the last one, and drawables sit 1 px apart. paint draws in the
         * cell's own coordinates and is clipped to the cell.
         */
        int add(int w, int h, Consumer<Graphics2D> paint) {
            if (x + w > width) { x = 0; y += rowH + 1; rowH = 0; }
            // A full atlas stops the run instead of placing a drawable off the image.
            if (y + h > img.getHeight()) throw new IllegalStateException("atlas " + id + " full");
            Graphics2D c = (Graphics2D) g.create(x, y, w, h);
            paint.accept(c);
            c.dispose();
            int d = drawable(id, x, y, w, h);
            x += w + 1; rowH = Math.max(rowH, h);
            return d;
        }
        /**
         * The full width is kept and the height is cut just under the last shelf. Drawable
         * coordinates stay valid because the origin does not move.
         */
        BufferedImage cropped() { return img.getSubimage(0, 0, width, Math.min(img.getHeight(), y + rowH + 1)); }
    }

    /**
     * An atlas id is its image number: drawables carry it, the PNG is named after it, and res.png
     * lists images 0..IMAGES.length-1, so the ids must run 0..8 with no gaps.
     */
    static final Atlas UI = new Atlas(0, 512, 1024);      // shapes, panels, labels, icons
    static final Atlas FONT = new Atlas(1, 256, 256);     // HUD / value / clock digits
    static final Atlas SPRITE = new Atlas(2, 256, 256);   // characters, NPCs, effects
    static final Atlas DMG = new Atlas(3, 256, 64);       // damage digits: image 3 -> uiSTRole font 11
    static final Atlas BIG = new Atlas(4, 512, 64);       // crit/combo digits: image 4 -> fonts 12/13
    static final Atlas TILE = new Atlas(5, 64, 32);       // map 0 tiles, loaded with the map
    static final Atlas HUAN = new Atlas(6, 1, 1);         // 1x1 transparent: equipment skin seats
    static final Atlas TILE1 = new Atlas(7, 64, 32);      // map 1 tiles, loaded with the map
    static final Atlas COVER = new Atlas(8, 8, 8);        // UI 1's own image: freed in a game, loaded again on the way back
    static final Atlas[] IMAGES = {UI, FONT, SPRITE, DMG, BIG, TILE, HUAN, TILE1, COVER};
    /** Each map's own tile image: a map change loads it (and shows the loading screen). */
    static final Atlas[] MAP_TILES = {TILE, TILE1};

    static Font font(int size) { return new Font(Font.SANS_SERIF, Font.BOLD, size); }
    static void text(Graphics2D g, String s, int w, int h, Color c, int size) {
        g.setFont(font(size));
        FontMetrics fm = g.getFontMetrics();
        // The font shrinks one point at a time until the word fits in w - 2 or the size reaches 7.
        // At size 7 a long word can still overflow.
        while (fm.stringWidth(s) > w - 2 && size > 7) { g.setFont(font(--size)); fm = g.getFontMetrics(); }
        g.setColor(c);
        g.drawString(s, (w - fm.stringWidth(s)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
    }
    /**
     * Alpha is used only when the top byte is non-zero, so 0x00RRGGBB comes out opaque. A fully
     * transparent colour can't be given this way, and label treats bg 0 as no plate.
     */
    static Color rgb(int c) { return new Color(c, (c >>> 24) != 0); }

    static int box(Atlas a, int w, int h, int color) { return a.add(w, h, g -> { g.setColor(rgb(color)); g.fillRect(0, 0, w, h); }); }
    static int disc(Atlas a, int w, int h, int color) { return a.add(w, h, g -> { g.setColor(rgb(color)); g.fillOval(0, 0, w, h); }); }
    static int ring(Atlas a, int w, int h, int color, int t) {
        // ring and oval inset the outline by half the stroke width, so the stroke stays inside the
        // cell.
        return a.add(w, h, g -> { g.setColor(rgb(color)); g.setStroke(new BasicStroke(t)); g.drawRect(t / 2, t / 2, w - t, h - t); });
    }
    static int oval(Atlas a, int w, int h, int color, int t) {
        return a.add(w, h, g -> { g.setColor(rgb(color)); g.setStroke(new BasicStroke(t)); g.drawOval(t / 2, t / 2, w - t - 1, h - t - 1); });
    }
    /** Triangle pointing 0 down, 1 right, 2 up, 3 left. */
    static int tri(Atlas a, int w, int h, int color, int dir) {
        return a.add(w, h, g -> {
            Polygon poly = switch (dir) {
                case 0 -> new Polygon(new int[] {0, w, w / 2}, new int[] {0, 0, h}, 3);
                case 1 -> new Polygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3);
                case 2 -> new Polygon(new int[] {0, w, w / 2}, new int[] {h, h, 0}, 3);
                default -> new Polygon(new int[] {w, 0, w}, new int[] {0, h / 2, h}, 3);
            };
            g.setColor(rgb(color)); g.fillPolygon(poly);
        });
    }
    /** A plate (rounded rectangle) carrying a word; bg 0 gives the word alone. */
    static int label(Atlas a, int w, int h, int bg, int fg, String word) {
        return a.add(w, h, g -> {
            if (bg != 0) { g.setColor(rgb(bg)); g.fillRoundRect(0, 0, w, h, 6, 6); }
            // The font size comes from the plate height, h - 3 kept within 7..14: h 11 gives 8,
            // and h 28 gives 14.
            text(g, word, w, h, rgb(fg), Math.max(7, Math.min(h - 3, 14)));
        });
    }
    static int roundLabel(Atlas a, int d, int bg, int fg, String word) {
        return a.add(d, d, g -> { g.setColor(rgb(bg)); g.fillOval(0, 0, d, d); text(g, word, d - 4, d, rgb(fg), 12); });
    }

    // ------------------------------------------------------------------ palette
    static final int GOLD = 0xFFE0B040, PAPER = 0xFFEEDDB8, TAN = 0xFFC8A878,
            NAVY = 0xFF203050, WHITE = 0xFFFFFFFF, BLACK = 0xFF000000, TEXT = 0xFF5A362C;

    // ------------------------------------------------------------------ fonts (uiSTRole digit frames)
    /** Glyph frame: part k is glyph k drawn with its top-left at the pen position. Small glyphs
     *  are plain and unsmoothed (they are 5 px apart); light colours get a dark shadow. */
    static int glyphFrame(Atlas a, int gw, int gh, int size, int color, String chars) {
        // A colour is light when R + G + B is above 400: white (765) and 0xFFF060 (591) get the
        // shadow, while TEXT (90 + 54 + 44 = 188) does not. A glyph is small when it is 10 px tall
        // or less.
        boolean small = gh <= 10, light = (color >> 16 & 255) + (color >> 8 & 255) + (color & 255) > 400;
        int[] parts = new int[chars.length()];
        for (int i = 0; i < chars.length(); i++) {
            String s = chars.substring(i, i + 1);
            int d = switch (s) {
                case "^" -> tri(a, gw, gh, color, 2);     // '@' on the increase font: up arrow
                case "v" -> tri(a, gw, gh, color, 0);     // '@' on the decrease font: down arrow
                default -> a.add(gw, gh, g -> {
                    g.setFont(new Font(Font.SANS_SERIF, small ? Font.PLAIN : Font.BOLD, size));
                    // The hint is set on this cell's own Graphics copy, so only this glyph loses
                    // antialiasing.
                    if (small) g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    FontMetrics fm = g.getFontMetrics();
                    int x = (gw - fm.stringWidth(s)) / 2, y = (gh - fm.getHeight()) / 2 + fm.getAscent();
                    if (light) { g.setColor(rgb(0xC0000000)); g.drawString(s, x + 1, y + 1); }
                    g.setColor(rgb(color));
                    g.drawString(s, x, y);
                });
            };
            // Centring a gw x gh glyph at (gw/2, gh/2) puts its top-left on the pen point. Glyph k
            // is the k-th character, so digits 0-9 are parts 0-9.
            parts[i] = part(d, gw / 2, gh / 2);
        }
        return frame(parts);
    }

    // ------------------------------------------------------------------ art and frames
    // uiMenu (UI 2) sequence
    static int[] MENU = new int[18];
    // uiSTRole (UI 3) sequence
    static int[] ROLE = new int[32];
    // uiSTStatus (UI 5) sequence
    static int[] STATUS = new int[27];
    static int[] START_MENU, NUMBERS, BIG_NUMBERS, LOADING, TITLE;
    /**
     * These hold the drawable id of each damage font's '0' glyph, the only glyph numberSequence
     * places.
     */
    static int glyphDmg0, glyphBig0;

    static void buildUi() {
        // ---- uiMenu seq 0-3: border sets {TL, TR, BR, BL corners, top, left, bottom, right edges}
        int[] edgeColor = {GOLD, 0xFF4A3020, 0xFF8A5A30, GOLD};
        for (int s = 0; s < 4; s++) {
            int c = edgeColor[s];
            int corner = box(UI, 10, 10, c), hEdge = box(UI, 16, 3, c), vEdge = box(UI, 3, 16, c);
            if (s == 1) {
                // Set 1 parts 5 and 6 are also the list arrows of UI_System/UI_SMS (down, up).
                // Their offsets put them beside the list; as edges of the drawRole window they
                // fall outside the screen.
                int down = tri(UI, 14, 10, 0xFFFFF0A0, 0), up = tri(UI, 14, 10, 0xFFFFF0A0, 2);
                MENU[s] = frame(part(corner, 0, 0), part(corner, 0, 0), part(corner, 0, 0), part(corner, 0, 0),
                        part(hEdge, 0, 0), part(down, -120, -30), part(up, -120, 30), part(vEdge, 0, 0));
            } else {
                MENU[s] = frame(part(corner, 0, 0), part(corner, 0, 0), part(corner, 0, 0), part(corner, 0, 0),
                        part(hEdge, 0, 0), part(vEdge, 0, 0), part(hEdge, 0, 0), part(vEdge, 0, 0));
            }
        }
        // seq 4: arrows left/right, page up/down, item slot box
        MENU[4] = frame(part(tri(UI, 12, 16, GOLD, 3), 0, 0), part(tri(UI, 12, 16, GOLD, 1), 0, 0),
                part(tri(UI, 14, 10, 0xFF806040, 2), 5, 0), part(tri(UI, 14, 10, 0xFF806040, 0), 5, 0),
                part(box(UI, 32, 32, 0xFFB89868), 0, 0));
        // seq 5-8: fill tiles (5 panels/options/help, 6 drawRole inner, 7 drawRole outer, 8 dialog bar);
        // drawFrame tiles them from the frame's top-left and clips the last row and column from
        // the tile's point, so the tile hangs right and down from its point.
        MENU[5] = frame(part(box(UI, 16, 16, PAPER), 8, 8));
        // A 16 px tile centred at (8, 8) spans 0..16 from the frame point, so it hangs right and
        // down.
        MENU[6] = frame(part(box(UI, 16, 16, 0xFFF2E6C8), 8, 8));
        MENU[7] = frame(part(box(UI, 16, 16, TAN), 8, 8));
        MENU[8] = frame(part(box(UI, 16, 16, NAVY), 8, 8));
        // seq 9: Dialog type-2 portrait marker beside the name; seq 10: "more text" triangle + shadow
        MENU[9] = frame(part(disc(UI, 16, 16, 0xFFE0C020), -8, 8));
        MENU[10] = frame(part(tri(UI, 12, 8, WHITE, 0), 0, 0), part(tri(UI, 12, 8, 0x80000000, 0), 1, 2));
        // seq 11, 12: blinking selection cursor
        MENU[11] = frame(part(ring(UI, 38, 38, 0xFFFFE000, 3), 0, 0));
        MENU[12] = frame(part(ring(UI, 38, 38, 0xFFFF8000, 3), 0, 0));
        // Every MENU slot must be set. An unset slot holds 0, which is frame 0 (a border set), not
        // nothing.
        MENU[13] = MENU[14] = MENU[11];
        // seq 15: options volume bar frame, fill (clipped by the level), muted label
        MENU[15] = frame(part(box(UI, 24, 12, 0xFF403028), 1, 7), part(box(UI, 20, 8, 0xFF40C040), 1, 7),
                part(label(UI, 30, 14, 0xFF808080, WHITE, "Off"), 1, 7));
        // seq 16: list divider; seq 17: popup divider
        MENU[16] = frame(part(box(UI, 440, 3, 0xFF8A6A48), 0, 0));
        MENU[17] = frame(part(box(UI, 220, 2, 0xFF8A6A48), 0, 0));

        // ---- uiSTRole (UI 3)
        ROLE[0] = hudFrame();
        int fillHp = box(UI, 66, 7, 0xFFE03030), fillMp = box(UI, 66, 7, 0xFF3070F0), fillExp = box(UI, 63, 3, 0xFFF0D020);
        int[] bars = new int[10];
        // Fills are placed with their top-left on the part point: 66/2 = 33 and 7/2 = 3, or 63/2 =
        // 31 and 3/2 = 1 for EXP.
        bars[0] = part(fillHp, 33, 3); bars[1] = part(fillMp, 33, 3); bars[2] = part(fillExp, 31, 1);
        // The markers keep the Trial and Gift labels at parts 8 and 9.
        for (int i = 3; i < 8; i++) bars[i] = mark(0, 0);
        bars[8] = part(label(UI, 90, 40, 0xFF40A0A0, WHITE, "Trial"), 0, 0);
        bars[9] = part(label(UI, 36, 36, 0xFFC060C0, WHITE, "Gift"), 0, 0);
        ROLE[1] = frame(bars);
        int plate = box(UI, 100, 22, 0xFF504070);
        ROLE[2] = frame(part(plate, -50, -14));
        ROLE[3] = frame(part(plate, 50, -14));
        ROLE[4] = ROLE[2];
        int rowBg = box(UI, 92, 16, 0xFFE4D0A8);
        ROLE[5] = frame(part(label(UI, 28, 28, 0xFF40A040, WHITE, "OK"), 15, 11),
                part(label(UI, 28, 28, 0xFFA04040, WHITE, "Back"), 11, 11),
                part(tri(UI, 12, 14, 0xFFFF3000, 3), 36, 0),
                part(box(UI, 92, 16, 0xFFD8C8A0), 45, 10), part(box(UI, 92, 16, 0xFFFFE890), 45, 10),
                part(rowBg, 45, 10),
                part(box(UI, 443, 4, 0xFF8A6A48), 221, 0), part(box(UI, 443, 4, 0xFF6A4A2A), 221, 0));
        String digits = "0123456789";
        ROLE[6] = glyphFrame(FONT, 6, 10, 9, WHITE, digits + "%/+#*#");
        ROLE[7] = glyphFrame(FONT, 14, 18, 16, WHITE, digits + "%:+");   // clock; part 10 is the combo mark
        // frames.get returns the stored array, so this edit changes frame ROLE[7] itself. It must
        // happen before main writes the frames.
        int[] clock = frames.get(ROLE[7]);
        clock[10] = part(label(FONT, 44, 20, 0xFFFF9020, WHITE, "Combo"), 22, 15);   // XPlayer draws "@" in font 7
        ROLE[8] = skillIcons();
        ROLE[9] = itemIcons();
        ROLE[10] = ROLE[2];
        ROLE[11] = glyphFrame(DMG, 12, 16, 14, 0xFFFFF060, digits + "%-+");
        // A part word shifted right by 20 is its drawable id. The unsigned shift keeps ids of 2048
        // and up, whose part words are negative, positive.
        glyphDmg0 = frames.get(ROLE[11])[0] >>> 20;
        ROLE[12] = glyphFrame(BIG, 24, 30, 26, 0xFFFF9020, digits + "%-+");
        glyphBig0 = frames.get(ROLE[12])[0] >>> 20;
        ROLE[13] = ROLE[12];
        ROLE[14] = glyphFrame(FONT, 6, 10, 9, TEXT, digits + "%/+");   // '/' of "have/need" counts
        ROLE[15] = ROLE[2];
        ROLE[16] = attributeIcons();
        ROLE[17] = glyphFrame(FONT, 6, 10, 9, 0xFF109010, digits + "^-+");
        ROLE[18] = glyphFrame(FONT, 6, 10, 9, 0xFFD02020, digits + "v-+");
        ROLE[19] = ROLE[20] = ROLE[2];
        ROLE[21] = frame(part(roundLabel(UI, 14, 0xFFE0B000, BLACK, "$"), 6, 7));
        ROLE[22] = captions();
        String[] sys = {"Save", "Load", "Options", "Help", "Title Screen"};
        for (int i = 0; i < 5; i++) ROLE[23 + i] = frame(part(label(UI, 110, 19, 0xFF7A5030, WHITE, sys[i]), 0, 6));
        String[] sms = {"Level Pack", "Gold", "Flight", "Discount Card"};
        for (int i = 0; i < 4; i++) ROLE[28 + i] = frame(part(label(UI, 110, 19, 0xFF3A5A7A, WHITE, sms[i]), 0, 6));

        // ---- uiSTStatus (UI 5)
        for (int t = 0; t < 10; t++) STATUS[t] = frame(Layouts.parts(t));
        // STATUS[10] and STATUS[25] reuse layout 0.
        STATUS[10] = STATUS[0];
        STATUS[11] = frame(part(box(UI, 6, 20, 0xFF8A6A48), 4, 10), part(box(UI, 6, 8, 0xFFFFD040), 3, 4));
        STATUS[12] = frame(part(box(UI, 6, 36, 0xFF8A6A48), 6, 18), part(box(UI, 6, 10, 0xFFFFD040), 6, 5),
                part(tri(UI, 14, 10, 0xFF806040, 2), 6, -5), part(tri(UI, 14, 10, 0xFF806040, 0), 6, 39));
        STATUS[13] = frame(part(box(UI, 50, 26, GOLD), 0, 0), part(box(UI, 50, 26, 0xFF5A4030), 0, 0));
        String[] tabs = {"Stats", "Items", "Skills", "Craft", "Titles", "Tasks", "Pets", "Map", "System"};
        int[] lit = new int[9], dim = new int[9];
        for (int a = 0; a < 9; a++) {
            lit[a] = label(UI, 46, 20, 0, BLACK, tabs[a]);
            dim[a] = label(UI, 46, 20, 0, 0xFFE8E0D0, tabs[a]);
        }
        for (int a = 0; a < 9; a++) {
            // Part 0 is this tab (highlighted); the other eight follow in tab order. For seq 14
            // part k is therefore tab k, which PointBar hit-tests.
            int[] p = new int[9];
            // tabX(0) = 240 - 208 = 32 and tabX(8) = 448. Relative to the centre, tab 0 therefore
            // sits at (-208, -141).
            p[0] = part(lit[a], Layouts.tabX(a) - CX, Layouts.TAB_Y - CY);
            // n counts the other tabs in order, so for a = 3, parts 1-8 are tabs 0, 1, 2, 4, 5, 6,
            // 7, 8.
            for (int k = 0, n = 1; k < 9; k++) if (k != a) p[n++] = part(dim[k], Layouts.tabX(k) - CX, Layouts.TAB_Y - CY);
            STATUS[14 + a] = frame(p);
        }
        STATUS[23] = frame(part(label(UI, 464, 28, 0xFF3A5A7A, WHITE, "SMS Shop"), 0, -136));
        STATUS[24] = frame(part(label(UI, 464, 28, 0xFF7A5030, WHITE, "Shop"), 0, -136));
        STATUS[25] = STATUS[0];
        STATUS[26] = frame(part(label(UI, 300, 160, 0xE0203050, WHITE, "Daily Reward: tap to claim"), 0, 0),
                part(label(UI, 40, 40, 0xFFE0A020, BLACK, "Reward"), 0, 0));

        // ---- UI 4 main-menu entries (5 is "more games", never shown: it repeats Quit)
        String[] menu = {"New Game", "Load", "Options", "Help", "About", "Quit", "Quit"};
        START_MENU = new int[7];
        // Entry 6 reuses entry 5's frame instead of adding a second Quit plate.
        for (int i = 0; i < 7; i++) START_MENU[i] = i == 6 ? START_MENU[5] : frame(part(label(UI, 100, 24, 0xFF7A5030, WHITE, menu[i]), 0, 9));
        // ---- UI 7, 8 damage numbers: 8 digit slots spaced by the glyph width, rising over 12 ticks
        NUMBERS = numberSequence(glyphDmg0, 12);
        BIG_NUMBERS = numberSequence(glyphBig0, 24);
        // ---- UI 9 loading spinner, UI 10 title banner
        int dot = disc(UI, 10, 10, WHITE);
        // The four frames put the dot 12 px left of, above, right of and below the centre.
        LOADING = new int[] {frame(part(dot, -12, 0)), frame(part(dot, 0, -12)), frame(part(dot, 12, 0)), frame(part(dot, 0, 12))};
        TITLE = new int[] {frame(part(label(UI, 160, 36, 0xFFE0A020, BLACK, "New Title!"), 0, -20))};
    }

    static int[] numberSequence(int glyph, int w) {
        // This gives 12 entries, with each of six frames shown twice. Slot i sits i * w to the
        // right (w is the glyph width, 12 or 24), and frame k rises 4k px, so k = 5 is 20 px up.
        // Every slot uses the '0' drawable.
        int[] seq = new int[12];
        for (int k = 0; k < 6; k++) {
            int[] p = new int[8];
            for (int i = 0; i < 8; i++) p[i] = part(glyph, i * w, -4 * k);
            seq[2 * k] = seq[2 * k + 1] = frame(p);
        }
        return seq;
    }

    /** uiSTRole seq 0: the HUD, drawn at the four screen corners; every part carries its anchor's sign. */
    static int hudFrame() {
        // All 41 parts start as position-only marks, so the parts left unset (20-31, 33, 34)
        // decode as markers.
        int[] p = new int[41];
        Arrays.fill(p, mark(0, 0));
        p[0] = mark(60, 8); p[1] = mark(60, 20); p[2] = mark(60, 32);                  // bar fills (0,0)
        int slot = disc(UI, 34, 34, 0x90302820);
        int[][] shortcut = {{-118, -26}, {-110, -78}, {-76, -116}, {-26, -124}, {-166, -26}, {-158, -78}};
        for (int i = 0; i < 6; i++) p[3 + i] = part(slot, shortcut[i][0], shortcut[i][1]);   // (W,H)
        p[9] = mark(-186, 22); p[10] = mark(-152, 22);                                  // potions (W,0)
        p[11] = part(roundLabel(UI, 36, 0xC03080C0, WHITE, "Fly"), -214, -26);          // (W,H)
        p[12] = part(roundLabel(UI, 56, 0xC0C03030, WHITE, "Attack"), -48, -48);        // (W,H)
        p[13] = part(box(UI, 70, 11, 0xFF302828), 93, 11);
        p[14] = part(box(UI, 70, 11, 0xFF302828), 93, 23);
        p[15] = part(box(UI, 67, 7, 0xFF302828), 93, 33);
        p[16] = part(label(UI, 22, 11, 0, WHITE, "HP"), 44, 11);
        p[17] = part(label(UI, 22, 11, 0, WHITE, "MP"), 44, 23);
        p[18] = part(label(UI, 26, 10, 0, WHITE, "EXP"), 44, 33);
        p[19] = part(label(UI, 36, 36, 0xC0404040, WHITE, "Menu"), -20, 22);          // left-soft-key corner
        p[32] = part(label(UI, 36, 36, 0xC0406040, WHITE, "Save"), -108, 22);
        p[35] = part(label(UI, 36, 36, 0xC0705020, WHITE, "Shop"), -64, 22);
        p[36] = part(oval(UI, 96, 96, 0xA0FFFFFF, 4), 70, -70);                         // joystick (0,H)
        p[37] = mark(-236, 24); p[38] = mark(-240, 160); p[39] = mark(-300, -40); p[40] = mark(-278, 22);   // reward, overlay, trial, gift
        return frame(p);
    }

    static final String[] SKILL_WORDS = {"Ice1", "Ice2", "Ice3", "IceF", "Thu1", "Thu2", "Thu3", "ThuF",
            "Kil1", "Kil2", "Kil3", "KilF", "Crit", "Stun", "Dodg", "Frz", "Hard", "Vigr", "Bond"};

    static int skillIcons() {
        int[] p = new int[30];
        int[] colors = {0xFF60A0E0, 0xFFE0C030, 0xFFC04040, 0xFF70A060, 0xFF9070C0};
        for (int i = 0; i < 19; i++) {
            // Skills 0-11 take colours 0-2 in groups of four (ice, thunder, kill), 12-17 take
            // colour 3, and 18 takes colour 4. So skill 7 gives colour 1 and skill 15 gives colour
            // 3.
            int c = colors[i < 12 ? i / 4 : i < 18 ? 3 : 4];
            p[i] = part(label(UI, 22, 22, c, WHITE, SKILL_WORDS[i]), 0, 5);   // below the "lv/max" label
        }
        // Parts 19-27 are markers, which keeps the low-MP cover and the icon frame at parts 28 and
        // 29.
        for (int i = 19; i < 28; i++) p[i] = mark(0, 0);
        p[28] = part(box(UI, 22, 22, 0xA0000000), 0, 5);          // not enough MP
        p[29] = part(ring(UI, 26, 26, 0xFF4A3020, 2), 0, 5);      // icon frame
        return frame(p);
    }

    /** Item icons: 0-7 equipment categories, 8 HP potion, 9 MP potion, 10-14 goods, 15 enchant scroll. */
    static final String[] ITEM_WORDS = {"Wpn", "Head", "Body", "Boot", "Shld", "Ring", "Neck", "Wing",
            "HP", "MP", "Herb", "Ore", "Gem", "Stn", "Food", "Scrl"};
    static int itemIcons() {
        int[] colors = {0xFF808890, 0xFF8A7050, 0xFF6A6A9A, 0xFF7A5A3A, 0xFF5A7A8A, 0xFFC0A030, 0xFFB080C0, 0xFF60B0D0,
                0xFFD03030, 0xFF3060D0, 0xFF30A050, 0xFF707070, 0xFFC03090, 0xFF909090, 0xFFD09040, 0xFFE0D0A0};
        int[] p = new int[ITEM_WORDS.length];
        for (int i = 0; i < p.length; i++) p[i] = part(label(UI, 26, 26, colors[i], WHITE, ITEM_WORDS[i]), 7, 7);
        return frame(p);
    }

    static int attributeIcons() {
        String[] words = {"Lv", "Pts", "HP", "MP", "STR", "DEX", "STA", "INT", "ATK", "DEF", "CRI", "HIT", "", "", "",
                "PEN", "EVA", "STN", "FRZ", "", "Points", "Talent", "+", "-", "BRN", "", "", "Show", "Hide"};
        int[] p = new int[29];
        for (int i = 0; i < 29; i++) {
            String w = words[i];
            // Entries 13, 14 and 19 ignore words[i], and entries 12, 25 and 26 are markers.
            p[i] = switch (i) {
                case 12, 25, 26 -> mark(0, 0);
                case 13 -> part(label(UI, 16, 14, 0xFF40A040, WHITE, "+"), -8, 7);
                case 14 -> part(label(UI, 16, 14, 0xFFA09080, 0xFFD0C8C0, "+"), -8, 7);
                case 19 -> part(box(UI, 86, 16, 0xFF90D090), 38, 7);
                case 20 -> part(label(UI, 36, 14, 0, BLACK, w), 18, 7);
                case 21 -> part(label(UI, 40, 14, 0xFF7A5030, WHITE, w), 20, 7);
                case 22 -> part(label(UI, 20, 14, 0xFF40A040, WHITE, w), 30, 7);
                case 23 -> part(label(UI, 20, 14, 0xFFA04040, WHITE, w), 54, 7);
                case 27 -> part(label(UI, 40, 14, 0xFF40A040, WHITE, w), 0, 7);
                case 28 -> part(label(UI, 40, 14, 0xFF808080, WHITE, w), 0, 7);
                default -> part(label(UI, 30, 14, 0xFF8A5A30, WHITE, w), 12, 7);
            };
        }
        return frame(p);
    }

    /** uiSTRole seq 22: action captions 0-9 (popup rows) and skill-tree headers 15-17. */
    static int captions() {
        String[] words = {"Equip", "Level Up", "Use", "Shortcut", "Refine", "Inlay", "Enchant", "Combine", "Info", "Discard"};
        int[] p = new int[18];
        for (int i = 0; i < 10; i++) p[i] = part(label(UI, 64, 20, 0xFF7A5030, WHITE, words[i]), 0, 7);
        for (int i = 10; i < 15; i++) p[i] = mark(0, 0);
        p[15] = part(label(UI, 60, 14, 0, TEXT, "Passive"), -103, 2);
        p[16] = part(label(UI, 60, 14, 0, TEXT, "Active"), -48, 2);
        p[17] = part(label(UI, 60, 14, 0, TEXT, "Special"), 102, 2);
        return frame(p);
    }

    // ------------------------------------------------------------------ in-game menu layouts
    /** uiSTStatus seq 0-9: 33 position-only parts each, anchored at the screen centre. */
    static final class Layouts {
        static final int TAB_Y = 19;
        /**
         * tabX(a) = 240 + (a - 4) * 52, so tab 4 is centred and tabs 0 and 8 sit at 32 and 448.
         */
        static int tabX(int a) { return CX + (a - 4) * 52; }

        /** Shared layout (tabs 0, 4, 5, 7, 8 and 9). */
        static int[][] base() {
            // There are 33 slots. Every layout starts from base() and only overwrites slots, so no
            // slot is null when parts() reads p[i][0].
            int[][] p = new int[33][];
            p[0] = xy(8, 8); p[1] = xy(472, 312);                 // window top-left (confirm corner x), bottom-right (back corner)
            p[2] = xy(24, 48); p[3] = xy(456, 280);               // list top, list bottom / inner panel bottom (tab 4, 8)
            p[4] = xy(24, 48); p[5] = xy(456, 280);               // content top-left, content bottom-right / inner bottom (tabs 5, 7)
            // Rows alternate between x 40 and x 250, and each pair steps 18 px down, so k = 23
            // lands at (250, 254).
            for (int k = 0; k < 24; k++) p[6 + k] = xy(40 + (k % 2) * 210, 56 + (k / 2) * 18);   // row anchors
            p[30] = xy(24, 250); p[31] = xy(456, 280); p[32] = xy(300, 56);   // text box, inner bottom (tab 0), points
            return p;
        }
        static int[][] goods() {
            int[][] p = base();
            p[2] = xy(24, 44); p[3] = xy(456, 147); p[4] = xy(240, 236); p[5] = xy(240, 236);
            p[6] = xy(56, 60); p[7] = xy(104, 104);                               // character figure between
            int[][] slots = {{36, 58}, {36, 94}, {36, 130}, {132, 58}, {132, 94}, {132, 130}, {168, 58}, {168, 94}, {168, 130}};
            for (int i = 0; i < 9; i++) p[8 + i] = slots[i];
            p[17] = xy(345, 131);                                                  // money
            p[18] = xy(40, 148); p[19] = xy(440, 236);                             // description box
            p[20] = xy(48, 244); p[21] = xy(432, 304);                             // bag grid
            // The stat rows take slots 22-32, the last 11.
            statRows(p, 22);
            return p;
        }
        static int[][] combining() {
            int[][] p = base();
            p[2] = xy(24, 44); p[3] = xy(456, 147); p[4] = xy(240, 236); p[5] = xy(240, 236);
            for (int i = 0; i < 9; i++) p[6 + i] = xy(36 + (i % 3) * 36, 58 + (i / 3) * 36);   // category slots
            p[15] = xy(240, 147);
            p[16] = xy(40, 148); p[17] = xy(440, 232);                             // product and materials
            p[18] = xy(48, 244); p[19] = xy(432, 304);                             // recipe grid
            // The stat rows take slots 20-30.
            statRows(p, 20);
            return p;
        }
        /** 11 stat rows in the order ATK DEF HP MP CRI EVA HIT BRN PEN STN FRZ. */
        static void statRows(int[][] p, int first) {
            int[][] at = {{210, 80}, {210, 97}, {210, 46}, {210, 63}, {345, 46}, {210, 131}, {210, 114},
                    {345, 114}, {345, 63}, {345, 80}, {345, 97}};
            for (int i = 0; i < 11; i++) p[first + i] = at[i];
        }
        static int[][] skill() {
            int[][] p = base();
            p[2] = xy(20, 42); p[3] = xy(460, 236);                                // tree box
            // Node 0 at (150, 74) plus (90, 86) lands on (240, 160), the centre, so its mark is
            // (0, 0).
            for (int i = 0; i < 19; i++) p[4 + i] = xy(SKILL_POS[i][0] + 90, SKILL_POS[i][1] + 86);
            p[23] = xy(48, 240); p[24] = xy(432, 306);                             // description box
            return p;
        }
        static int[][] pet() {
            int[][] p = base();
            p[2] = xy(24, 44); p[3] = xy(456, 175); p[4] = xy(240, 248); p[5] = xy(240, 248);
            p[6] = xy(48, 272); p[7] = xy(432, 292);                               // pet-goods bag (1 row)
            p[8] = xy(40, 176); p[9] = xy(440, 244);                               // description box
            p[10] = xy(40, 80); p[11] = xy(92, 90);                                // pet figure between
            for (int i = 0; i < 6; i++) p[12 + i] = xy(120, 48 + 20 * i);          // Lv ATK DEF CRI EVA HP
            for (int i = 0; i < 4; i++) p[18 + i] = xy(260, 48 + 20 * i);          // STR DEX STA INT
            p[22] = xy(400, 128);                                                  // show/hide toggle
            for (int i = 0; i < 4; i++) p[23 + i] = xy(400, 48 + 20 * i);          // plus buttons
            p[27] = xy(330, 150); p[28] = xy(260, 150);                            // +/- icons, points
            return p;
        }
        static int[] parts(int tab) {
            int[][] p = switch (tab) { case 1 -> goods(); case 2 -> skill(); case 3 -> combining(); case 6 -> pet(); default -> base(); };
            int[] out = new int[p.length];
            // Offsets must stay within -512..511. For a 480x320 layout they lie within -240..240.
            for (int i = 0; i < p.length; i++) out[i] = mark(p[i][0] - CX, p[i][1] - CY);
            return out;
        }
        static int[] xy(int x, int y) { return new int[] {x, y}; }
    }

    /** Skill-tree node draw positions (node 0 is fixed at (150, 74) by UI_Skill). Columns: passive
     *  12-15, ice 0-3, thunder 4-7, kill 8-11, passive 16-17 and bond 18. */
    static final int[][] SKILL_POS = new int[19][];
    static final int[][] SKILL_GRID = {{12, 13, 14, 15}, {0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {16, 17, 18}};
    static {
        // Column c, row r sits at (75 + 75c, 74 + 38r): node 0 (column 1, row 0) at (150, 74) and
        // node 18 (column 4, row 2) at (375, 150).
        for (int c = 0; c < SKILL_GRID.length; c++)
            for (int r = 0; r < SKILL_GRID[c].length; r++) SKILL_POS[SKILL_GRID[c][r]] = new int[] {75 + 75 * c, 74 + 38 * r};
    }
    /** "down/right/up/left" neighbour ids in the tree grid; a missing neighbour is the skill itself. */
    static String skillNeighbours(int id) {
        int[] at = gridCell(id);
        int c = at[0], r = at[1];
        int down = r + 1 < SKILL_GRID[c].length ? SKILL_GRID[c][r + 1] : id;
        int up = r > 0 ? SKILL_GRID[c][r - 1] : id;
        // A shorter neighbour column clamps the row: skill 11 (column 3, row 3) goes right to 18,
        // the last skill of column 4.
        int right = c + 1 < SKILL_GRID.length ? SKILL_GRID[c + 1][Math.min(r, SKILL_GRID[c + 1].length - 1)] : id;
        int left = c > 0 ? SKILL_GRID[c - 1][Math.min(r, SKILL_GRID[c - 1].length - 1)] : id;
        return down + "/" + right + "/" + up + "/" + left;
    }
    static int[] gridCell(int id) {
        // Ids outside 0-18 throw.
        for (int c = 0; c < SKILL_GRID.length; c++) for (int r = 0; r < SKILL_GRID[c].length; r++) if (SKILL_GRID[c][r] == id) return new int[] {c, r};
        throw new IllegalArgumentException("skill " + id);
    }

    // ------------------------------------------------------------------ objects
    static final List<Integer> objSpeed = new ArrayList<>();
    static final List<int[][]> objRows = new ArrayList<>();
    static int obj(int type, int divisor, int box, int[][] rows) {
        // The speed word holds box in both top bytes, type from bit 4 (12 bits) and divisor in the
        // low 4 bits (0..15). The object id is the call order.
        objSpeed.add(box << 24 | box << 16 | type << 4 | divisor);
        objRows.add(rows);
        return objRows.size() - 1;
    }
    static int[] rep(int f, int n) { int[] r = new int[n]; Arrays.fill(r, f); return r; }
    /**
     * Every row is the same array, because rep and rows fill with one reference. Replace r[i]
     * instead of writing into r[i][j], which would change all the rows.
     */
    static int[][] rows(int n, int[] row) { int[][] r = new int[n][]; Arrays.fill(r, row); return r; }

    /** An 82-row combatant: idle everywhere, a 3-frame strike (frame 1 hits) on the attack rows. */
    static int[][] combatant(int body, int strike, int def, int melee, int firstAttack, int lastAttack, boolean skills) {
        // Only the middle strike frame carries the melee shape, so one swing hits once. The wind
        // frames carry no shape.
        int idle = frame(part(body, 0, -6), key(2, NO_SHAPE, def));
        int wind = frame(part(strike, 0, -6), key(3, NO_SHAPE, def));
        int hit = frame(part(strike, 0, -6), key(3, melee, def));
        int[] attack = {wind, hit, wind};
        int[][] r = rows(82, new int[] {idle});
        for (int i = firstAttack; i <= lastAttack; i++) r[i] = attack;
        if (skills) for (int i = 48; i <= 77; i++) r[i] = attack;   // skill poses, magic 59-62
        return r;
    }
    static int[][] plain(int body, int def, int n) { return rows(n, new int[] {frame(part(body, 0, -4), key(2, NO_SHAPE, def))}); }
    static int[][] effectRows(int len, int... bodies) {
        int[][] r = new int[bodies.length][];
        for (int i = 0; i < bodies.length; i++) r[i] = rep(frame(part(bodies[i], 0, 0)), len);
        return r;
    }
    /** A bolt strikes on each of its 6 frames while it flies (Magic: the top byte of its speed word is its pace). */
    static int[][] bolt(int body, int shp) {
        // Each of the four rows has six identical frames, and every frame carries the bolt shape.
        return rows(4, rep(frame(part(body, 0, 0), key(2, shp, NO_DEF)), 6));
    }
    static final int BOLT_PACE = 6;

    static final int SKILL0_ACTION = 9;   // DS0 skill 0 col 1; also object 16's type (flyID)
    static final int ENCHANT_AURA = 62;   // enchant scrolls' col 3; object 21's type

    static void buildObjects() {
        int defBody = defBox(-10, -16, 10, 8), defNpc = defBox(-8, -10, 8, 8);
        int melee = shape(-28, -28, 28, 28), boltShape = shape(-10, -10, 10, 10);
        int player = SPRITE.add(20, 28, g -> { g.setColor(rgb(0xFF3060E0)); g.fillRoundRect(0, 0, 20, 28, 8, 8); });
        int playerHit = SPRITE.add(28, 28, g -> { g.setColor(rgb(0xFF90B0FF)); g.fillRoundRect(0, 0, 28, 28, 8, 8); });
        int pet = disc(SPRITE, 16, 16, 0xFF30D0D0), petHit = disc(SPRITE, 20, 20, 0xFFA0F0F0);
        int enemy = disc(SPRITE, 22, 22, 0xFFD03030), enemyHit = disc(SPRITE, 26, 26, 0xFFFF9090);
        int elder = box(SPRITE, 20, 28, 0xFFE0C020), merchant = box(SPRITE, 20, 28, 0xFFF08020), keeper = box(SPRITE, 20, 28, 0xFFE060A0);
        int trainer = box(SPRITE, 20, 28, 0xFFF0F0F0);
        int chest = box(SPRITE, 20, 16, 0xFF8B5A2B), herb = disc(SPRITE, 14, 18, 0xFF20A040), portal = disc(SPRITE, 24, 30, 0xFF9040C0);
        int spark = disc(SPRITE, 12, 12, 0xFFFFF080), crit = disc(SPRITE, 20, 20, 0xFFFF8000), flash = disc(SPRITE, 26, 26, 0xA0FFFFFF);
        int miss = label(SPRITE, 32, 14, 0xFF808080, WHITE, "Miss");
        int ice = oval(SPRITE, 56, 28, 0xFF80E0FF, 3), thunder = oval(SPRITE, 56, 28, 0xFFFFFF40, 3), kill = oval(SPRITE, 56, 28, 0xFFC02020, 3);
        String[] emoteWords = {"!", "?", "...", "+", "-", "zz", "<3", "#"};
        int[] emotes = new int[8], events = new int[8];
        for (int i = 0; i < 8; i++) emotes[i] = roundLabel(SPRITE, 18, WHITE, BLACK, emoteWords[i]);
        int[] eventColors = {0xFFFF4040, 0xFFFFA040, 0xFFFFFF40, 0xFF40FF40, 0xFF40FFFF, 0xFF4040FF, 0xFFFF40FF, 0xFFFFFFFF};
        // The mask lowers the alpha byte to 0xC0, so 0xFFFF4040 becomes 0xC0FF4040.
        for (int i = 0; i < 8; i++) events[i] = disc(SPRITE, 20, 20, eventColors[i] & 0xC0FFFFFF);
        int stun = tri(SPRITE, 14, 10, 0xFFFFE000, 0), burn = disc(SPRITE, 12, 16, 0xFFFF6000), poison = disc(SPRITE, 12, 12, 0xFF60C030);
        int halo = disc(SPRITE, 36, 44, 0xA0FFC000);
        int boltP = disc(SPRITE, 10, 10, 0xFF80C0FF), boltPet = disc(SPRITE, 10, 10, 0xFF40F0F0), boltM = disc(SPRITE, 10, 10, 0xFF900000);

        int[][] playerRows = combatant(player, playerHit, defBody, melee, 20, 39, false);   // skill poses below
        int shadow = disc(SPRITE, 20, 8, 0x60000000), glow = oval(SPRITE, 48, 48, 0xFF80E0FF, 4);
        int flying = frame(part(shadow, 0, 10), part(player, 0, -18), key(2, NO_SHAPE, defBody));
        // Replacing rows 40-47 leaves the shared idle row used by the other rows unchanged.
        for (int i = 40; i <= 47; i++) playerRows[i] = new int[] {flying};                // fly idle 40-43, fly 44-47: aloft over a shadow
        int castWind = frame(part(playerHit, 0, -6), part(glow, 0, -6), key(3, NO_SHAPE, defBody));
        int castHit = frame(part(playerHit, 0, -6), part(glow, 0, -6), key(3, melee, defBody));
        for (int i = 48; i <= 77; i++) playerRows[i] = new int[] {castWind, castHit, castWind};   // skill poses: a ring of light
        // Object ids follow the call order (0-21). OBJ_ITEM1 and the constants below refer to
        // these ids, so inserting a call shifts every later id.
        obj(1, 0, 12, playerRows);                                                      // 0 player
        obj(47, 0, 12, combatant(pet, petHit, defBody, melee, 20, 39, true));           // 1 pet
        obj(5, 0, 12, combatant(enemy, enemyHit, defBody, melee, 16, 35, false));       // 2 enemy
        obj(50, 4, 12, plain(elder, defNpc, 4));                                        // 3 elder
        obj(50, 4, 12, plain(merchant, defNpc, 4));                                     // 4 merchant
        obj(50, 4, 12, plain(chest, defNpc, 4));                                        // 5 chest
        obj(50, 4, 12, plain(herb, defNpc, 4));                                         // 6 herb
        obj(50, 4, 12, plain(portal, defNpc, 4));                                       // 7 portal
        obj(50, 0, 0, effectRows(4, spark));                                            // 8 hit spark
        obj(50, 0, 0, effectRows(6, crit, flash, miss));                                // 9 crit / flash / miss
        obj(30, 0, 0, effectRows(1, ice, thunder, kill));                               // 10 aura
        obj(52, 0, 0, effectRows(20, emotes));                                          // 11 emote
        obj(53, 0, 0, effectRows(8, events));                                           // 12 event magic
        obj(54, 0, 0, effectRows(1, stun));                                             // 13 stun
        obj(60, 0, 0, effectRows(1, burn));                                             // 14 burn
        obj(61, 0, 0, effectRows(1, poison));                                           // 15 poison
        obj(SKILL0_ACTION, 0, BOLT_PACE, bolt(boltP, boltShape));                       // 16 player magic
        obj(14, 0, BOLT_PACE, bolt(boltPet, boltShape));                                // 17 pet magic
        obj(39, 0, BOLT_PACE, bolt(boltM, boltShape));                                  // 18 monster magic
        obj(50, 4, 12, plain(keeper, defNpc, 4));                                       // 19 save-point NPC
        obj(50, 4, 12, plain(trainer, defNpc, 4));                                      // 20 trainer NPC (map 1)
        obj(ENCHANT_AURA, 0, 0, rows(16, new int[] {frame(part(halo, 0, -6))}));        // 21 enchant aura, behind the player
    }
    /** nObjItem[1] on every map; spawn kinds are indices into it. */
    static final short[] OBJ_ITEM0 = {8, 9};
    /**
     * Spawn kind k is OBJ_ITEM1[k]. ELDER is 2 because OBJ_ITEM1[2] = 3, the elder's object, and
     * ENEMY = 7 gives object 2.
     */
    static final short[] OBJ_ITEM1 = {16, 9, 3, 4, 5, 6, 7, 2, 19, 20, 10, 11, 12, 13, 14, 15, 17, 18, 21};
    static final int ELDER = 2, MERCHANT = 3, CHEST = 4, HERB = 5, PORTAL = 6, ENEMY = 7, KEEPER = 8, TRAINER = 9;

    // ------------------------------------------------------------------ strings (strGameData)
    static String lines(String... l) { return String.join("\n", l); }

    static String[] gameStrings() {
        String menu = lines("新游戏", "读取进度", "设置", "帮助", "关于", "退出");
        // Unset slots stay empty strings instead of null, because writeUTF throws on null.
        String[] s = new String[19];
        Arrays.fill(s, "");
        s[0] = menu;
        s[3] = "【操作】$方向键或数字键2、4、6、8行走，触屏时拖动左下角圆盘行走。$"
                + "确认键、数字键5或右下角攻击键攻击；面对人物或宝箱时为对话、调查。$"
                + "数字键1、3、7、9和*键（或屏幕下方对应的按键）释放设置在快捷栏上的技能。$"
                + "数字键0或飞行键起飞、降落，飞行功能由剧情开启。$#键切换小地图的大小。$"
                + "【菜单】左软键或右上角菜单键打开角色菜单，左右键切换属性、物品、技能、合成、任务、宠物与系统页面，返回键关闭。$"
                + "【商城】返回键或商城键打开游戏商城，由剧情开启。$"
                + "【技能】升级获得技能点，在技能页面加点并设置快捷键。$"
                + "【合成】在合成页面用材料打造装备，宝箱和草药中常有材料。$"
                + "【设置】主菜单的设置中可以调节音量和自动喝药的比例。$"
                + "【存档】在村庄中可以存档，野外地图不能存档；右上角存档键可以快速存档。";
        s[4] = lines("提示", "信息", "读取失败", "提示", "保存成功", "保存失败", "此位置已有存档，是否覆盖？",
                "游戏暂停，点击屏幕继续", "是否读取此存档？", "在这里休息一下，是否保存进度？", "没有存档");
        s[7] = lines("试炼之野", "青石村");
        s[8] = strWords();
        s[9] = lines("打开菜单可以给技能加点。", "在物品界面可以穿戴装备。", "宝箱里常常有合成材料。", "采集草药可以获得材料。",
                "野外地图不能存档，请回村庄存档。", "技能设置快捷键后可在战斗中使用。", "合成界面可以用材料打造装备。", "注意血量，及时使用药品。");
        s[11] = menu;
        s[12] = "占位版本$本版本的图像均为占位图形。";
        s[14] = titleNames();
        s[16] = lines("1", "0");
        s[17] = lines("等级礼包：立即提升等级。", "金币：获得大量金币。", "飞行：开启飞行功能。", "超值礼包：获得多种道具。",
                "折扣卡：商城物品半价。", "宝箱钥匙：打开上锁的宝箱。", "计费点六。", "正式版：解锁完整游戏。",
                "复活：原地满血复活。", "体验礼包：试用高级装备。", "合成保护：必定合成成功。", "特惠礼包：获得稀有道具。");
        return s;
    }

    /** Games.StrWords: >= 103 lines, none empty (an empty line would stop MainDisp.splitString). */
    static String strWords() {
        String[] w = new String[104];
        Arrays.fill(w, "-");
        w[39] = "背包已满"; w[40] = "物品数量已达上限"; w[41] = "金钱";
        String[] slotKeys = {"1", "3", "7", "9", "*"};
        for (int i = 0; i < 5; i++) w[55 + i] = "键" + slotKeys[i];
        w[81] = "空"; w[82] = "存档一"; w[83] = "存档二"; w[85] = "金钱不足";
        w[87] = "材料不足，无法合成"; w[88] = "合成成功，"; w[90] = "技能点已重置"; w[91] = "确定要丢弃该物品吗？";
        w[93] = "技能点不足，需要"; w[94] = "该技能已达到最高等级"; w[96] = "请先学习该技能";
        w[99] = "恭喜升到"; w[100] = "级！"; w[102] = "已装备";
        return lines(w);
    }

    static String titleNames() {
        String[] t = new String[41];
        for (int i = 0; i < 41; i++) t[i] = "称号" + (i + 1);
        t[0] = "初出茅庐"; t[1] = "猎手"; t[2] = "小有积蓄"; t[3] = "富甲一方";
        // (i - 15) * 10 gives 10 for title 16, rising to 60 for title 21.
        for (int i = 16; i <= 21; i++) t[i] = (i - 15) * 10 + "级勇士";
        t[23] = "全副武装"; t[24] = "收藏家"; t[28] = "药罐子"; t[29] = "大药罐"; t[30] = "精炼大师";
        // t[40] is the title the elder's script names through TITLE_GUARDIAN, so the two change
        // together.
        t[31] = "神兵在手"; t[32] = "雷光套装"; t[33] = "百连击"; t[34] = "巧匠"; t[40] = "村庄守护者";
        return lines(t);
    }

    // ------------------------------------------------------------------ data sets (resDataSets.bin)
    /** One table: columns "S name, I value, ..." (S string, I whole int), records in column order. */
    record DataSet(String columns, Object[][] records) {}

    static DataSet[] dataSets() {
        // DS0 skills: action codes 9-20 -> actions 13-24, 21 -> bond (31); 0 = passive
        int[] action = {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 0, 0, 0, 0, 0, 0, 21};
        String[] names = {"寒冰斩", "寒冰舞", "寒冰凝", "冰灵域", "雷光鸣", "雷光闪", "雷光崩", "雷灵域",
                "暗影斩", "暗影刃", "暗影火", "杀灵域", "会心", "震慑", "身法", "冰心", "坚韧", "活力", "合体"};
        Object[][] skills = new Object[19][];
        for (int i = 0; i < 19; i++) {
            // pre is "-1/0" at the top of a column and otherwise "<skill above>/1". next is the
            // skill below, or empty. So skill 5 (column 2, row 1) gets next "6", pre "4/1" and
            // neighbours "6/9/4/1".
            int c = gridCell(i)[0], r = gridCell(i)[1];
            String next = r + 1 < SKILL_GRID[c].length ? "" + SKILL_GRID[c][r + 1] : "";
            String pre = r == 0 ? "-1/0" : SKILL_GRID[c][r - 1] + "/1";
            boolean aura = i == 3 || i == 7 || i == 11 || i == 18;
            // Passive skills (action 0) cost 0 MP and have no cooldown. The aura skills 3, 7, 11
            // and 18 cost 5, and the rest cost 10.
            skills[i] = new Object[] {names[i], action[i], 0, action[i] == 0 ? 0 : aura ? 5 : 10, action[i] == 0 ? 0 : 3,
                    next, skillNeighbours(i), (action[i] == 0 ? "被动技能，提升角色能力。" : aura ? "开启后持续消耗法力。" : "对周围敌人造成伤害。"),
                    i, 5, pre};
        }
        DataSet ds0 = new DataSet("S name, I action, I unused, I mp, I cooldown, S next, S neighbours, S desc, I attackName, I maxLevel, S needs", skills);

        String chr = "S name, I ai, I hp, I mp, I str, I dex, I sta, I int, I atkLow, I atkHigh, I def, I radius, I delay, I step, "
                + "I e0, I e1, I e2, I e3, I e4, I e5, I e6, I e7, I e8, I e9, I e10, I e11, I exp, I crit, S attacks, S skills";
        String bite = "0%1%0%100%10";
        DataSet ds1 = new DataSet(chr, new Object[][] {
                // skills 0 and 4 (the one right of skill 0, which the trainer's guide puts on the shortcut bar) at level 1
                {"少年", 0, 200, 100, 10, 10, 10, 10, 10, 15, 5, 0, 1, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, "", "0/4%1/1"},
                // enemy: bites for 30-40 (5-15 through the new player's defence), defends 2+2+2 (the pet's bolt
                // of 8-12 gets through); drops money (col 3) 50%,
                // potion 0 (30%), item 0 (20%), none, none
                {"野狼", 201, 60, 10, 6, 2, 2, 3, 30, 40, 2, 4, 1, 2, 3, 0, 30, 2, 0, 20, 9, 0, 0, 9, 0, 0, 20, 5, bite, ""},
                {"少年", 0, 800, 400, 40, 40, 40, 40, 40, 60, 20, 0, 1, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, "", ""},
                {"小灵", 201, 100, 50, 8, 8, 8, 8, 8, 12, 3, 5, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, bite, ""}});
        DataSet ds2 = new DataSet("S attack", new Object[][] {{"1%10%16%4%10%0%0%0%0%0%0%0%0%0"}});

        String furn = "S name, I category, I bonusMask, I b3, I b4, I b5, I attack, I defence, I specialMask, I s9, I s10, I price, "
                + "I shops, I refine, I icon, I skin, I setPieces, I setId, I setMask, I x19, I x20, I holes";
        DataSet ds3 = new DataSet(furn, new Object[][] {
                {"木剑/一把普通的木剑。/打磨后更加锋利。", 1, 0, 0, 0, 0, 5, 0, 0, 0, 0, 20, 2, 1, 0, 0, 0, 0, 0, 0, 0, 1},
                {"青铜剑/用灵草淬炼的青铜剑。/剑身隐隐发光。", 1, 0, 0, 0, 0, 12, 0, 0, 0, 0, 80, 2, 2, 0, 0, 0, 0, 0, 0, 0, 2},
                {"布帽/普通的布帽。/针脚细密。", 2, 0, 0, 0, 0, 0, 3, 0, 0, 0, 30, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0},
                {"皮甲/结实的皮甲。/多层缝制。", 3, 0, 0, 0, 0, 0, 6, 0, 0, 0, 50, 2, 1, 2, 0, 0, 0, 0, 0, 0, 1}});
        // DS4 recipe 0: bronze sword (equipment 1) from 3 herbs (item 0), known from the start
        DataSet ds4 = new DataSet("I productKind, I product, I known, I t1, I i1, I n1, I t2, I i2, I n2, I t3, I i3, I n3",
                new Object[][] {{1, 1, 1, 2, 0, 3, 0, 0, 0, 0, 0, 0}});
        DataSet ds5 = new DataSet("S name, I index, I category, I price, I quality, I shops, I icon", new Object[][] {
                {"灵草/野外采集的草药，可用于合成。", 0, 16, 5, 10, 2, 10},
                {"铁矿石/常见的矿石，可用于合成。", 1, 16, 10, 20, 2, 11}});
        String pot = "S name, I category, I p2, I p3, I p4, I p5, I p6, I p7, I p8, I p9, I p10, I price, I shops, I grade, I icon";
        List<Object[]> potions = new ArrayList<>(Arrays.asList(new Object[][] {
                {"小还血丹/恢复50点生命。", 9, 0, 5, 0, 0, 0, 0, 0, 0, 0, 10, 2, 1, 8},
                {"还血丹/恢复150点生命。", 9, 0, 15, 0, 0, 0, 0, 0, 0, 0, 30, 2, 1, 8},
                {"大还血丹/恢复400点生命。", 9, 0, 40, 0, 0, 0, 0, 0, 0, 0, 80, 0, 2, 8},
                {"特效还血丹/恢复1000点生命。", 9, 0, 100, 0, 0, 0, 0, 0, 0, 0, 200, 0, 3, 8},
                {"小回气丹/恢复50点法力。", 10, 0, 5, 0, 0, 0, 0, 0, 0, 0, 10, 2, 1, 9},
                {"回气丹/恢复150点法力。", 10, 0, 15, 0, 0, 0, 0, 0, 0, 0, 30, 2, 1, 9},
                {"大回气丹/恢复400点法力。", 10, 0, 40, 0, 0, 0, 0, 0, 0, 0, 80, 0, 2, 9},
                {"特效回气丹/恢复1000点法力。", 10, 0, 100, 0, 0, 0, 0, 0, 0, 0, 200, 0, 3, 9},
                {"红宝石/镶嵌后提升攻击。", 11, 1, 5, 0, 0, 0, 0, 0, 0, 0, 50, 2, 2, 12},
                {"精炼石/用于精炼装备。", 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 2, 1, 13}}));
        // Enchant scrolls sit at nFMOffset 44 + enchant id - 1; the records before them are unused
        // (no shop sells them, no one gives them). Scroll cols: 2 enchant id, 3 aura type, 4-9 effects.
        while (potions.size() < 44) potions.add(new Object[] {"未用/未用。", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The padding makes record 44 the first scroll (enchant id 1) and record 45 the second (44
        // + 2 - 1). The records before the scrolls must not exceed 44, or the scrolls shift.
        potions.add(new Object[] {"锋锐卷轴/附魔武器，伤害提升50%。", 12, 1, ENCHANT_AURA, 50, 0, 0, 0, 0, 0, 0, 60, 2, 2, 15});
        potions.add(new Object[] {"寒冰卷轴/附魔武器，暴击提升，攻击可冰冻敌人。", 12, 2, ENCHANT_AURA, 0, 10, 5, 0, 0, 0, 0, 80, 2, 2, 15});
        DataSet ds6 = new DataSet(pot, potions.toArray(new Object[0][]));
        DataSet ds7 = new DataSet("S name, I kind, I target", new Object[][] {{"驱逐野狼/击败两只野狼。", 2, 2}});
        DataSet ds8 = new DataSet("S name, I category, I price, I shops, I quality, I s5, I str, I dex, I sta, I int, I icon",
                new Object[][] {{"灵兽丹/宠物食用后力量提升。", 15, 20, 2, 2, 0, 1, 0, 0, 0, 14}});
        return new DataSet[] {ds0, ds1, ds2, ds3, ds4, ds5, ds6, ds7, ds8};
    }

    static byte[] dataSetBytes(DataSet d) throws IOException {
        String[] cols = d.columns().split(", ");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        int strs = 0, ints = 0;
        int[] mask = new int[cols.length];
        for (int c = 0; c < cols.length; c++) mask[c] = cols[c].startsWith("S ") ? strs++ << 8 : 0x20000001 | ints++ << 8;
        o.writeShort(cols.length);
        o.writeShort(d.records().length);
        for (String c : cols) o.writeUTF(c.substring(2));
        for (int m : mask) o.writeInt(m);
        o.writeShort(strs);
        o.writeShort(ints);
        for (Object[] r : d.records()) {
            if (r.length != cols.length) throw new IllegalStateException("record width in " + d.columns());
            // A record writes all its strings, then all its ints, whatever the column order. Each
            // value is written by its Java type, so the type must match the column letter. A value
            // that is neither String nor Integer is not written at all.
            for (Object v : r) if (v instanceof String s) o.writeUTF(s);
            for (Object v : r) if (v instanceof Integer n) o.writeInt(n);
        }
        return bo.toByteArray();
    }

    // ------------------------------------------------------------------ scripts (GameShare.trigger)
    static final int LOAD = 0, DEATH = 2, ON = 4, CMD = 7, ASKYES = 9;   // ASKYES: the entries a paid charge point goes on with
    /**
     * The fields are code in bits 28-31, status in 24-27, command in 20-23 and params in the low
     * 20 bits. Nothing masks them, so every field built below must fit its bits.
     */
    static int cmd(int code, int status, int command, int params) { return code << 28 | status << 24 | command << 20 | params; }
    /**
     * textId has 6 bits (0..63) and frameType has 4.
     */
    static int say(int code, int st, int textId, int frameType) { return cmd(code, st, 0, textId << 14 | frameType << 10 | 2 << 4); }
    static int goMap(int code, int map) { return cmd(code, 0, 1, map << 10); }
    /**
     * Bit 18 marks a position. x and y take 8 bits each, and dir takes 2 bits (0..3).
     */
    static int goTo(int code, int x, int y, int dir) { return cmd(code, 0, 1, 1 << 18 | x << 10 | y << 2 | dir); }
    /**
     * ev has 3 bits (0..7), p1 has 7 and p2 has 5, and the low 5 bits are fixed at 15.
     */
    static int event(int code, int st, int ev, int p1, int p2) { return cmd(code, st, 4, ev << 17 | p1 << 10 | p2 << 5 | 15); }
    /**
     * count is stored plus 500 in 10 bits, so it must lie in -500..523. id has 8 bits and mode has
     * 2. For example, giveItem(CMD, 1, 3, 0, 2) carries 3 << 18 | 502.
     */
    static int giveItem(int code, int st, int mode, int id, int count) { return cmd(code, st, 6, mode << 18 | id << 10 | (count + 500)); }
    static int npcState(int code, int st, int map, int trigger, int status) { return cmd(code, st, 8, map << 12 | trigger << 5 | status); }
    static int task(int code, int st, int sub, int c1, int c2) { return cmd(code, st, 0xa, sub << 16 | c1 << 10 | c2 << 2); }
    static int ask(int code, int st, int str) { return cmd(code, st, 0xb, str << 17); }
    /** Script switch (cmd 3): the talk of trigger on map runs, from now on, the entries of status (and those of 0). */
    static int talkState(int code, int st, int map, int trigger, int status) { return cmd(code, st, 3, map << 12 | trigger << 5 | status); }
    static int collect(int code, int count, int radius) { return cmd(code, 0, 0xe, count << 17 | radius << 5); }
    /** Action control (cmd 9): event ev on object id (0 none, 1 player) with two 6-bit values. */
    static int act(int code, int st, int ev, int id, int t1, int t2) { return cmd(code, st, 9, ev << 17 | id << 12 | t1 << 6 | t2); }
    /** Map-script spawn: object kind (index in nObjItem[1]) with handle and trigger id, cell, facing and enemyID. */
    static int[] spawn(int kind, int handle, int trig, int x, int y, int dir, int enemyId) {
        // These are three 0xd words tagged 1, 2 and 3 in bits 14-15. kind, and handle in words 2
        // and 3, sit at bit 16 inside 20-bit params, so both must be below 16. trig, x, y, dir and
        // enemyId take 7 bits each (0..127).
        return new int[] {cmd(LOAD, 0, 0xd, kind << 16 | 1 << 14 | handle << 7 | trig),
                cmd(LOAD, 0, 0xd, handle << 16 | 2 << 14 | x << 7 | y),
                cmd(LOAD, 0, 0xd, handle << 16 | 3 << 14 | dir << 7 | enemyId)};
    }
    static int[] concat(int[]... parts) { return Arrays.stream(parts).flatMapToInt(Arrays::stream).toArray(); }

    /**
     * A new game starts on map 0 at cell (5, 5), facing 0.
     */
    static final int[] NEW_GAME = {goMap(LOAD, 0), goTo(LOAD, 5, 5, 0)};
    static final int TITLE_GUARDIAN = 40;

    /** A map: name, size, interior walls {x0, y0, x1, y1}, load script, and per-trigger strings + script. */
    record GameMap(String name, int w, int h, int[][] walls, int[] script, String[][] texts, int[][] triggers) {}

    static GameMap[] maps() {
        // Entry i of texts and triggers belongs to the trigger that spawn numbers i + 1: the elder
        // is trigger 1 and entry 0, and the chest is trigger 4 and entry 3. Wall rectangles are
        // inclusive, so {12, 10, 16, 10} blocks cells 12-16 of row 10. Both wolves share trigger 3
        // and enemyId 1.
        GameMap wilds = new GameMap("map0", 30, 30, new int[][] {{12, 10, 16, 10}, {20, 3, 20, 7}},
                concat(spawn(ELDER, 2, 1, 8, 6, 0, 0), spawn(MERCHANT, 3, 2, 12, 6, 0, 0),
                        spawn(ENEMY, 4, 3, 18, 13, 0, 1), spawn(ENEMY, 5, 3, 23, 9, 3, 1),
                        spawn(CHEST, 6, 4, 6, 14, 0, 0), spawn(HERB, 7, 5, 10, 15, 0, 0), spawn(PORTAL, 8, 6, 28, 10, 0, 0)),
                new String[][] {
                        {"村外的野狼越来越多了，大家都不敢出门。", "你能帮我赶走两只野狼吗？", "那就等你改变主意吧。",
                                "多亏你赶走了野狼！北边的山路也通了，去看看吧。", "试玩到此结束，开启正式版即可继续冒险。"},
                        {"商人"}, {"野狼"}, {"宝箱"}, {"灵草"}, {"传送点"}},
                new int[][] {
                        // elder: his talk starts in status 1 (task 0 untaken); the question's and the offer's yes go on in 1,
                        // their no in 2; taking the task moves his talk to status 3, the first line alone. Every talk then asks
                        // whether the task is done: if so (1), the full game's charge point 7, whose paid branch goes on with the
                        // story and whose other branch ends the trial
                        {say(CMD, 0, 0, 2), ask(CMD, 1, 1), task(CMD, 1, 1, 0, 1), task(CMD, 1, 2, 0, 1), talkState(CMD, 1, 0, 1, 3),
                                event(CMD, 1, 2, 10, 0), event(CMD, 1, 2, 15, 0), event(CMD, 1, 2, 11, 0), event(CMD, 1, 7, TITLE_GUARDIAN, 1),
                                say(CMD, 2, 2, 2), task(CMD, 0, 4, 0, 0), event(CMD, 1, 2, 1, 0), say(ASKYES, 1, 3, 2), say(CMD, 1, 4, 2)},
                        {event(CMD, 0, 1, 1, 0)},
                        {task(DEATH, 0, 3, 0, 1)},
                        // chest: gives its goods in the status it starts in, then moves to 2, which holds nothing
                        {giveItem(CMD, 1, 3, 0, 2), npcState(CMD, 1, 0, 4, 2)},
                        {collect(CMD, 1, 10)},
                        {goMap(ON, 1), goTo(ON, 3, 10, 1)}});
        // The portals pair up. The wilds portal sends to map 1 cell (3, 10), and the village
        // portal at (1, 10) sends back to map 0 cell (26, 10), two cells from the wilds portal at
        // (28, 10).
        GameMap village = new GameMap("map1", 30, 20, new int[][] {{6, 4, 10, 4}, {18, 14, 24, 14}},
                concat(spawn(PORTAL, 2, 1, 1, 10, 0, 0), spawn(KEEPER, 3, 2, 10, 6, 0, 0), spawn(TRAINER, 4, 3, 8, 12, 0, 0),
                        spawn(CHEST, 5, 4, 14, 8, 0, 0)),
                new String[][] {{"传送点"}, {"客栈老板"}, {"半分钟之内，看你能练成什么样子！"}, {"宝箱"}},
                // trainer: text, a shake and a pause, a 30-second clock shown on the HUD, then the skill guide, which runs once:
                // his talk then moves to status 2, his line alone
                new int[][] {{goMap(ON, 0), goTo(ON, 26, 10, 3)}, {event(CMD, 0, 7, 0, 0)},
                        {say(CMD, 0, 0, 2), talkState(CMD, 1, 1, 3, 2), act(CMD, 1, 5, 0, 10, 0), act(CMD, 1, 5, 3, 2, 0),
                                event(CMD, 1, 0, 1, 1), event(CMD, 1, 0, 0, 2), event(CMD, 1, 2, 6, 0)},
                        // locked box: charge point 5; paid, it gives its sword and opens for good (status 2 has no talk)
                        {event(CMD, 1, 2, 3, 0), giveItem(ASKYES, 0, 1, 1, 1), npcState(ASKYES, 0, 1, 4, 2)}});
        return new GameMap[] {wilds, village};
    }

    /** Per map: {floor, wall} drawables in the map's own tile image. */
    static int[][] mapTiles;

    static byte[] mapBytes(GameMap m, int map) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeUTF(m.name());
        writeShorts(o, new int[] {MAP_TILES[map].id});    // dibInfo: the map's tile image
        o.writeShort(0);                                   // frameInfo: all frames stay resident through UI 2
        writeStrings(o, new String[] {m.name()});
        writeInts(o, m.script());
        o.write(new byte[] {0, 0, 8, 16, 24, 0, 16, 0, 16, 0, 16, 16});   // mapInfo
        for (int v : new int[] {0xFF, 0xFF, 0xFF, 0xFF, 0}) o.writeInt(v);  // nMask
        o.writeShort(2);                                   // tiles: 1 floor (free), 2 wall (blocked)
        o.writeShort(mapTiles[map][0]); o.writeShort(0);
        o.writeShort(mapTiles[map][1]); o.writeShort(1);
        writeShorts(o, OBJ_ITEM0);
        writeShorts(o, OBJ_ITEM1);
        o.writeShort(m.triggers().length);
        for (int i = 0; i < m.triggers().length; i++) { writeStrings(o, m.texts()[i]); writeInts(o, m.triggers()[i]); }
        // Width and height are written as single bytes, so a map can be at most 255 cells each
        // way.
        o.writeByte(m.w()); o.writeByte(m.h());
        // Cells are written row by row, with y outer. Each cell is tile 1 (floor) or tile 2
        // (wall).
        for (int y = 0; y < m.h(); y++)
            for (int x = 0; x < m.w(); x++) {
                // The border is always wall, so walls needs to list only interior rectangles.
                boolean wall = x == 0 || y == 0 || x == m.w() - 1 || y == m.h() - 1;
                for (int[] r : m.walls()) wall |= x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
                o.writeInt(wall ? 2 : 1);
            }
        return bo.toByteArray();
    }

    // ------------------------------------------------------------------ writers
    static void writeStrings(DataOutputStream o, String[] a) throws IOException { o.writeShort(a.length); for (String s : a) o.writeUTF(s); }
    static void writeInts(DataOutputStream o, int[] a) throws IOException { o.writeShort(a.length); for (int v : a) o.writeInt(v); }
    static void writeShorts(DataOutputStream o, short[] a) throws IOException { o.writeShort(a.length); for (short v : a) o.writeShort(v); }
    /**
     * Each int is cut to its low 16 bits without a check.
     */
    static void writeShorts(DataOutputStream o, int[] a) throws IOException { o.writeShort(a.length); for (int v : a) o.writeShort(v); }
    static int[] range(int n) { int[] r = new int[n]; for (int i = 0; i < n; i++) r[i] = i; return r; }

    static void write(String name, byte[] data) throws IOException { Files.write(OUT.resolve(name), data); }

    /** Concatenates blobs and returns their start offsets. */
    static int[] pack(List<byte[]> blobs, ByteArrayOutputStream out) {
        // Offsets count from the start of out. main passes a fresh stream for each file, so they
        // are file offsets.
        int[] off = new int[blobs.size()];
        for (int i = 0; i < blobs.size(); i++) { off[i] = out.size(); out.writeBytes(blobs.get(i)); }
        return off;
    }

    static byte[] uiRecord(int[] images, int[] frameIds, int[] sequence) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        writeShorts(o, images);
        writeShorts(o, frameIds);
        writeShorts(o, sequence);
        return bo.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // The tile drawables go on their own atlases, and mapBytes reads their ids from mapTiles.
        mapTiles = new int[][] {{box(TILE, 16, 16, 0xFF6A8F4A), box(TILE, 16, 16, 0xFF5A5048)},
                {box(TILE1, 16, 16, 0xFFB8A070), box(TILE1, 16, 16, 0xFF704830)}};
        // An empty 1x1 drawable gives image 6 its single transparent pixel. Every seat written at
        // the end points at this image.
        HUAN.add(1, 1, g -> { });
        // All frames must exist, and ROLE[7] must be edited, before the frame and UI tables below
        // are written.
        buildUi();
        buildObjects();
        box(COVER, 8, 8, 0xFF1E3A4A);

        // resFrame.bin: contiguous I[] records
        ByteArrayOutputStream frameOut = new ByteArrayOutputStream();
        List<byte[]> frameBlobs = new ArrayList<>();
        for (int[] f : frames) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            writeInts(new DataOutputStream(b), f);
            frameBlobs.add(b.toByteArray());
        }
        int[] frameOffsets = pack(frameBlobs, frameOut);

        // resUI.bin: UI 2 (uiMenu) holds every image but the maps' tiles and UI 1's, and every frame, so they stay resident
        int[] one = {MENU[5]};
        // 16 is the four spinner frames repeated four times.
        int[] intro = new int[16];                                                   // the spinner, four turns
        for (int i = 0; i < intro.length; i++) intro[i] = LOADING[i % LOADING.length];
        List<byte[]> uis = List.of(
                uiRecord(new int[0], new int[0], intro),                             // 0 intro animation
                uiRecord(new int[] {COVER.id}, new int[0], one),                     // 1 cover marker
                uiRecord(new int[] {UI.id, FONT.id, SPRITE.id, DMG.id, BIG.id, HUAN.id}, range(frames.size()), MENU), // 2 uiMenu
                uiRecord(new int[0], new int[0], ROLE),                              // 3 uiSTRole
                uiRecord(new int[0], new int[0], START_MENU),                        // 4 main-menu entries
                uiRecord(new int[0], new int[0], STATUS),                            // 5 uiSTStatus
                uiRecord(new int[0], new int[0], one),                               // 6 unused
                uiRecord(new int[0], new int[0], NUMBERS),                           // 7 damage numbers
                uiRecord(new int[0], new int[0], BIG_NUMBERS),                       // 8 critical numbers
                uiRecord(new int[0], new int[0], LOADING),                           // 9 loading spinner
                uiRecord(new int[0], new int[0], TITLE));                            // 10 title banner
        ByteArrayOutputStream uiOut = new ByteArrayOutputStream();
        int[] uiOffsets = pack(uis, uiOut);

        ByteArrayOutputStream dsOut = new ByteArrayOutputStream();
        List<byte[]> dsBlobs = new ArrayList<>();
        for (DataSet d : dataSets()) dsBlobs.add(dataSetBytes(d));
        int[] dsOffsets = pack(dsBlobs, dsOut);

        GameMap[] maps = maps();

        // res.png header
        ByteArrayOutputStream ro = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(ro);
        o.writeInt(7 << 24 | 1 << 23);
        // The seven tables go out in a fixed order. The image table is 0..8, one entry per atlas.
        int[][] tables = {new int[0], dsOffsets, {0}, range(IMAGES.length), uiOffsets, range(maps.length), frameOffsets};
        for (int[] t : tables) writeInts(o, t);
        o.writeUTF("AssetGen 1");
        writeStrings(o, gameStrings());
        writeInts(o, NEW_GAME);
        writeInts(o, areas.stream().mapToInt(Integer::intValue).toArray());
        o.writeShort(0);                                                             // nUIRplcmt
        o.writeShort(drawables.size());
        for (int[] d : drawables) { o.writeInt(d[0]); o.writeInt(d[1]); }
        // The row count is written as a byte, so an object can have at most 255 rows (82 fits).
        // Each row is its frame ids as shorts.
        o.writeShort(objRows.size());
        for (int i = 0; i < objRows.size(); i++) {
            o.writeInt(objSpeed.get(i));
            o.writeByte(objRows.get(i).length);
            for (int[] row : objRows.get(i)) writeShorts(o, row);
        }
        o.writeByte(0); o.writeShort(W); o.writeShort(H); o.writeByte(0);           // ext: decID, size, no key table
        // huan seats 0 weapon (15 skins for superReset), 1 head, 2 shield (2 skins), 3 armour
        int[] seatSizes = {15, 1, 2, 1};
        o.writeShort(seatSizes.length);
        for (int n : seatSizes) { o.writeShort(n); for (int k = 0; k < n; k++) o.writeShort(HUAN.id); }

        write("res.png", ro.toByteArray());
        write("resFrame.bin", frameOut.toByteArray());
        write("resUI.bin", uiOut.toByteArray());
        write("resDataSets.bin", dsOut.toByteArray());
        write("resFiles.bin", new byte[] {0, 0});
        for (int i = 0; i < maps.length; i++) write("resmap" + i + ".bin", mapBytes(maps[i], i));
        for (Atlas a : IMAGES) ImageIO.write(a.cropped(), "png", OUT.resolve(a.id + ".png").toFile());
        ImageIO.write(cover(), "png", OUT.resolve("cover.png").toFile());
        ImageIO.write(smsBackground(), "png", OUT.resolve("background.png").toFile());
        System.out.println("AssetGen: " + IMAGES.length + " images, " + drawables.size() + " drawables, " + frames.size()
                + " frames, " + objRows.size() + " objects, " + maps.length + " maps -> " + OUT);
    }

    static BufferedImage cover() {
        BufferedImage img = new BufferedImage(480, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(rgb(0xFF1E3A4A));
        g.fillRect(0, 0, 480, 260);
        return img;
    }

    /** UI_SMS_Confirm background: dark screen with its two tap areas (Send bottom centre, Back bottom right). */
    static BufferedImage smsBackground() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(rgb(0xFF202838));
        g.fillRect(0, 0, W, H);
        g.setColor(rgb(0xFF40A040));
        // The Send plate is 56x40 at (212, 274), bottom-centred 6 px above the edge. The Back
        // plate is 52x52 at (424, 264), 4 px from the right and bottom edges.
        g.fillRoundRect(W / 2 - 28, H - 46, 56, 40, 8, 8);
        g.setColor(rgb(0xFFA04040));
        g.fillRoundRect(W - 56, H - 56, 52, 52, 8, 8);
        // A translated copy lets text() centre each word inside its plate.
        Graphics2D t = (Graphics2D) g.create(W / 2 - 28, H - 46, 56, 40);
        text(t, "Send", 56, 40, Color.WHITE, 14);
        t = (Graphics2D) g.create(W - 56, H - 56, 52, 52);
        text(t, "Back", 52, 52, Color.WHITE, 14);
        return img;
    }
}
