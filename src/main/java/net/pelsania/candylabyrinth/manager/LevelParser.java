/*
 * Builds a Level object from a level XML document, read either from the app's assets or from a
 * file path on storage. Each loader creates a SAX reader, attaches one of two inner handlers and
 * returns the Level that handler assembled, or null when opening or parsing fails. The handlers
 * act only on element starts. A level element creates the Level, image elements fill a map from id
 * to drawable and size, and the other elements become components that look up their image in that
 * map and are added to the Level. Document order matters: the level element must come first, and
 * each image must come before any element that refers to it.
 */
package net.pelsania.candylabyrinth.manager;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.pelsania.candylabyrinth.manager.dataElement.Level;
import net.pelsania.candylabyrinth.manager.dataElement.level.Banana;
import net.pelsania.candylabyrinth.manager.dataElement.level.Component;
import net.pelsania.candylabyrinth.manager.dataElement.level.EndGameCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.EnemyCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.GoodCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.ImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.InverseCandy;
import net.pelsania.candylabyrinth.manager.dataElement.level.MoveableImageComponent;
import net.pelsania.candylabyrinth.manager.dataElement.level.ShieldBubble;
import net.pelsania.candylabyrinth.manager.dataElement.level.Teleport;
import net.pelsania.candylabyrinth.manager.dataElement.level.ZebraCrossing;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no state of its own; an instance exists only so the non-static inner handlers can be
 * created.
 */
public class LevelParser {

    /**
     * Subfolder, relative to the level package, from which both handlers load the drawables named
     * in the XML; the XML file itself is read from the package path directly. For package
     * levels/pack1/ and file level1.xml, the XML is levels/pack1/level1.xml and an image wall.png
     * is levels/pack1/leveldata/wall.png.
     */
    public static final String LEVEL_ASSET_FOLDER = "leveldata";

    /**
     * Reads from the APK assets. levelPackage is concatenated with no separator, so it must end
     * with a slash. Any configuration, SAX or I/O exception is printed and the method returns
     * null, so callers must handle a null Level.
     */
    protected static Level loadLevelFromXml(Context context, String levelPackage, String levelXml) {
		// LevelHandler is a non-static inner class, so a throwaway LevelParser instance is needed
		// to create it.
		LevelHandler levelhandler = new LevelParser().new LevelHandler(context, levelPackage);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		Level level = null;
		// try-with-resources closes the asset stream after parsing, whether or not parsing
		// succeeds.
		try (InputStream in = context.getAssets().open(levelPackage + levelXml)) {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(levelhandler);
			xr.parse(new InputSource(in));
			// Reached only after a complete parse; this is still null if the document had no level
			// element.
			level = levelhandler.getLevel();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return level;
	}

    /**
     * Same flow as the asset loader, but levelPackage is a filesystem path opened with
     * FileInputStream, and the SD handler understands fewer element types.
     */
    public static Level loadLevelFromSDCardXml(Context context, String levelPackage, String levelXml) {
        SDCardLevelHandler levelhandler = new LevelParser().new SDCardLevelHandler(context, levelPackage);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        Level level = null;
        try (InputStream in = new FileInputStream(levelPackage + levelXml)) {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // level files on external storage are not trusted: do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(levelhandler);
            xr.parse(new InputSource(in));
            level = levelhandler.getLevel();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * Handler for asset levels; it supports the full element set, including moving candies,
     * enemies, teleports and shield bubbles.
     */
    private class LevelHandler extends DefaultHandler {

		// LEVEL SYNTAX STRINGS
		private static final String ID = "id";
		private static final String IMAGE = "image";
		private static final String WIDTH = "width";
		private static final String HEIGHT = "height";
		private static final String BACKGROUND = "background";
		private static final String TIME = "time";
		private static final String X = "x";
		private static final String Y = "y";
		private static final String LEVEL = "level";
		private static final String CANDY = "candy";
		private static final String BANANA = "banana";
		private static final String SPEED = "speed";
        private static final String ENEMY_FREEZE_TIME = "freezeTime";
		private static final String DISTANCE = "distance";
		private static final String WALL = "wall";
		private static final String CANDY_INVERSE = "candy_inverse";
		private static final String CANDY_ENEMY = "candy_enemy";
		private static final String CANDY_END_LEVEL = "candy_end_game";
		private static final String START = "start";
		private static final String FINISH = "finish";
		private static final String ZEBRA_CROSSING = "zebra_crossing";
		private static final String TELEPORT = "teleport";
		private static final String SHIELD_BUBBLE = "shield_bubble";
		private static final String TO_X = "toX";
		private static final String TO_Y = "toY";
		private static final String PLAYER = "player";
        private static final String MAX_EXTRAS = "extraHelpCount";
		private static final String SHIELD_SIZE = "shieldSize";
		private static final String SHIELD_TIME = "shieldTime";
		private static final String ORIENTATION = "orientation";
		// END - LEVEL SYNTAX STRINGS

		private String path;
		/**
		 * Null until the level element is seen; every later component element dereferences it.
		 */
		private Level level;
		private Context context;
		/**
		 * Image registry keyed by the image element's id; later elements refer to images by that
		 * id through their image attribute. A repeated id replaces the earlier entry.
		 */
		private HashMap<String, ImageElement> images;

		public LevelHandler(Context context, String path) {
			// Base path for images and for the background and player drawables; for example,
			// levels/pack1/ becomes levels/pack1/leveldata/.
			this.path = path + LEVEL_ASSET_FOLDER + "/";
			this.context = context;
			this.images = new HashMap<String, ImageElement>();
		}

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Only start tags are handled; end tags and text fall to DefaultHandler's empty
			// implementations. qName is compared against each tag name in turn.
			if (LEVEL.equals(qName)) {
				level = new Level();
				level.setName(attributes.getValue(ID));
				// width and height are required here; Integer.valueOf is applied to them with no
				// null check.
				level.setSize(new Point(Integer.valueOf(attributes.getValue(WIDTH)), Integer.valueOf(attributes.getValue(HEIGHT))));
				// time is required too, and it is parsed as a long.
				level.setLevelTime(Long.valueOf(attributes.getValue(TIME)));
				// A missing or unreadable background only prints the error; parsing continues with
				// no background set.
				try (InputStream in = context.getAssets().open(path + attributes.getValue(BACKGROUND))) {
					level.setBackground(Drawable.createFromStream(in, null));
				} catch (IOException e) {
					e.printStackTrace();
				}
				try (InputStream in = context.getAssets().open(path + attributes.getValue(PLAYER))) {
					level.setPlayer(Drawable.createFromStream(in, null));
				} catch (IOException e) {
					e.printStackTrace();
				}
                // extraHelpCount is optional. When it is absent, Integer.valueOf(null) throws, the
                // broad catch prints the error, and the setter is skipped.
                try {
                    level.setMaxAvailableHelp(Integer.valueOf(attributes.getValue(MAX_EXTRAS)));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                try {
                    // freezeTime is optional in the same way as extraHelpCount.
                    level.setFreezeTime(Integer.valueOf(attributes.getValue(ENEMY_FREEZE_TIME)));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
				// Handled branches return so that no later check runs; some branches below end
				// without a return and fall through the remaining checks, none of which can match
				// the same name.
				return;
			}

			// The start marker has no image and a fixed 1 by 1 size at the given x,y.
			if (START.equals(qName)) {
				Component start = new Component();
				start.setBlocked(false);
				start.setId(attributes.getValue(ID));
				start.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				start.setSize(new Point(1, 1));
				level.setStart(start);
				return;
			}

			// The finish cell is also fixed at 1 by 1, regardless of the size declared for its
			// image; only the drawable is taken from the registry.
			if (FINISH.equals(qName)) {
				ImageComponent finish = new ImageComponent();
				finish.setBlocked(false);
				finish.setId(attributes.getValue(ID));
				finish.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				finish.setSize(new Point(1, 1));
				// The image id must already be registered, because the map lookup result is
				// dereferenced directly.
				finish.setImage(images.get(attributes.getValue(IMAGE)).image);
				level.setFinish(finish);
				return;
			}

			// Registers a drawable under its id. The declared width and height become the size of
			// every component using this image, independent of the bitmap's pixel size.
			if (IMAGE.equals(qName)) {
				try (InputStream in = context.getAssets().open(path + attributes.getValue(IMAGE))) {
					images.put(attributes.getValue(ID), new ImageElement(new Point(Integer.valueOf(attributes.getValue(WIDTH)),
							Integer.valueOf(attributes.getValue(HEIGHT))), Drawable.createFromStream(in,
							null)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}

			// Collectable candy whose size comes from the registered image entry.
			if (CANDY.equals(qName)) {
				GoodCandy c = new GoodCandy();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				// time is optional for candies; without it, setAvailableTime is not called.
				if (attributes.getValue(TIME) != null) c.setAvailableTime(Integer.valueOf(attributes.getValue(TIME)));
				c.setBlocked(false);
				level.addCandy(c);
				return;
			}

			// Walls are the only components this handler marks as blocked, and they go to the wall
			// list rather than the candy list.
			if (WALL.equals(qName)) {
				ImageComponent ic = new ImageComponent();
				ic.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				ic.setSize(images.get(attributes.getValue(IMAGE)).size);
				ic.setImage(images.get(attributes.getValue(IMAGE)).image);
				ic.setBlocked(true);
				level.addWall(ic);
				return;
			}

			// Moving candy: distance and speed are required, while orientation is optional.
			if (CANDY_INVERSE.equals(qName)) {
				InverseCandy c = new InverseCandy();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				c.setBlocked(false);
				c.setDistance(Integer.valueOf(attributes.getValue(DISTANCE)));
				c.setSpeed(Integer.valueOf(attributes.getValue(SPEED)));
				// Only the exact value x selects X movement; any other value, including a missing
				// attribute, gives Y.
				if ("x".equals(attributes.getValue(ORIENTATION))) {
					c.setOrientation(MoveableImageComponent.Orientation.X);
                } else {
                    c.setOrientation(MoveableImageComponent.Orientation.Y);
                }
                level.addCandy(c);
				return;
			}

			// End-game candy moves like the inverse candy and is read the same way.
			if (CANDY_END_LEVEL.equals(qName)) {
				EndGameCandy c = new EndGameCandy();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				c.setBlocked(false);
				c.setDistance(Integer.valueOf(attributes.getValue(DISTANCE)));
				c.setSpeed(Integer.valueOf(attributes.getValue(SPEED)));

				if ("x".equals(attributes.getValue(ORIENTATION))) {
					c.setOrientation(MoveableImageComponent.Orientation.X);
                } else {
                    c.setOrientation(MoveableImageComponent.Orientation.Y);
                }
                level.addCandy(c);
				return;
			}

			// The enemy's speed attribute is stored as its step time; no distance or orientation
			// is read.
			if (CANDY_ENEMY.equals(qName)) {
				EnemyCandy c = new EnemyCandy();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				c.setBlocked(false);
                c.setStepTime(Integer.valueOf(attributes.getValue(SPEED)));
				level.addCandy(c);
			}

            // A banana takes the same optional time attribute as a plain candy.
            if (BANANA.equals(qName)) {
                Banana c = new Banana();
                c.setImage(images.get(attributes.getValue(IMAGE)).image);
                c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
                c.setSize(images.get(attributes.getValue(IMAGE)).size);
				if (attributes.getValue(TIME) != null) c.setAvailableTime(Integer.valueOf(attributes.getValue(TIME)));
                c.setBlocked(false);
                level.addCandy(c);
            }

			// A zebra crossing carries only an image and a position.
			if (ZEBRA_CROSSING.equals(qName)) {
				ZebraCrossing c = new ZebraCrossing();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				c.setBlocked(false);
				level.addCandy(c);
			}

			// A teleport also requires a destination cell, read from toX and toY.
			if (TELEPORT.equals(qName)) {
				Teleport c = new Teleport();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				Point to = new Point(Integer.valueOf(attributes.getValue(TO_X)), Integer.valueOf(attributes.getValue(TO_Y)));
				c.setTo(to);
				c.setBlocked(false);
				level.addCandy(c);
			}

			// shieldSize is required; shieldTime and time are optional and are set only when
			// present.
			if (SHIELD_BUBBLE.equals(qName)) {
				ShieldBubble c = new ShieldBubble();
				c.setImage(images.get(attributes.getValue(IMAGE)).image);
				c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
				c.setSize(images.get(attributes.getValue(IMAGE)).size);
				c.setShieldSize(Integer.valueOf(attributes.getValue(SHIELD_SIZE)));
				if(attributes.getValue(SHIELD_TIME) != null) c.setShieldTime(Integer.valueOf(attributes.getValue(SHIELD_TIME)));
				if(attributes.getValue(TIME) != null) c.setAvailableTime(Integer.valueOf(attributes.getValue(TIME)));
				c.setBlocked(false);
				level.addCandy(c);
			}
		}

		/**
		 * Returns null until a level element has been parsed.
		 */
		public Level getLevel() {
			return level;
		}

		/**
		 * Pairs a loaded drawable with the size declared for it in the XML.
		 */
		private class ImageElement {

			public Point size;
			public Drawable image;

			public ImageElement(Point size, Drawable image) {
				this.size = size;
				this.image = image;
			}
		}
	}

    /**
     * Handler for levels on storage. It recognises only level, start, finish, image, candy and
     * wall, so other element types are ignored. It opens files with FileInputStream and keeps no
     * Context.
     */
    private class SDCardLevelHandler extends DefaultHandler {

        // LEVEL SYNTAX STRINGS
        private static final String ID = "id";
        private static final String IMAGE = "image";
        private static final String WIDTH = "width";
        private static final String HEIGHT = "height";
        private static final String BACKGROUND = "background";
        private static final String TIME = "time";
        private static final String X = "x";
        private static final String Y = "y";
        private static final String LEVEL = "level";
        private static final String CANDY = "candy";
        private static final String WALL = "wall";
        private static final String START = "start";
        private static final String FINISH = "finish";
        private static final String PLAYER = "player";
        // END - LEVEL SYNTAX STRINGS

        private String path;
        private Level level;
        private HashMap<String, ImageElement> images;

        public SDCardLevelHandler(Context context, String path) {
            // Same base path rule as the asset handler, but here the result is a filesystem path.
            this.path = path + LEVEL_ASSET_FOLDER + "/";
            this.images = new HashMap<String, ImageElement>();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {

            // Unlike the asset handler, this one reads no time, extraHelpCount or freezeTime from
            // the level element.
            if (LEVEL.equals(qName)) {
                level = new Level();
                level.setName(attributes.getValue(ID));
                level.setSize(new Point(Integer.valueOf(attributes.getValue(WIDTH)), Integer.valueOf(attributes.getValue(HEIGHT))));
                // Background and player are read from files under path; a missing file prints the
                // error and parsing continues.
                try (InputStream in = new FileInputStream(path + attributes.getValue(BACKGROUND))) {
                    level.setBackground(Drawable.createFromStream(in, null));

                } catch (IOException e) {
                    e.printStackTrace();
                }
                try (InputStream in = new FileInputStream(path + attributes.getValue(PLAYER))) {
                    level.setPlayer(Drawable.createFromStream(in, null));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            if (START.equals(qName)) {
                Component start = new Component();
                start.setBlocked(false);
                start.setId(attributes.getValue(ID));
                start.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
                start.setSize(new Point(1, 1));
                level.setStart(start);
                return;
            }

            if (FINISH.equals(qName)) {
                ImageComponent finish = new ImageComponent();
                finish.setBlocked(false);
                finish.setId(attributes.getValue(ID));
                finish.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
                finish.setSize(new Point(1, 1));
                // As with the asset handler, the image id must be registered before the finish
                // element.
                finish.setImage(images.get(attributes.getValue(IMAGE)).image);
                level.setFinish(finish);
                return;
            }

            if (IMAGE.equals(qName)) {
                try (InputStream in = new FileInputStream(path + attributes.getValue(IMAGE))) {
                    images.put(attributes.getValue(ID), new ImageElement(new Point(Integer.valueOf(attributes.getValue(WIDTH)), Integer.valueOf(attributes.getValue(HEIGHT))),
                            Drawable.createFromStream(in, null)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            if (CANDY.equals(qName)) {
                GoodCandy c = new GoodCandy();
                c.setImage(images.get(attributes.getValue(IMAGE)).image);
                c.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
                c.setSize(images.get(attributes.getValue(IMAGE)).size);
                // Here time is mandatory: it is parsed with no null check.
                c.setAvailableTime(Integer.valueOf(attributes.getValue(TIME)));
                c.setBlocked(false);
                level.addCandy(c);
                return;
            }
            // This is the last check, so no return is needed.
            if (WALL.equals(qName)) {
                ImageComponent ic = new ImageComponent();
                ic.setPosition(new Point(Integer.valueOf(attributes.getValue(X)), Integer.valueOf(attributes.getValue(Y))));
                ic.setSize(images.get(attributes.getValue(IMAGE)).size);
                ic.setImage(images.get(attributes.getValue(IMAGE)).image);
                ic.setBlocked(true);
                level.addWall(ic);
            }
        }

        /**
         * Null until the level element has been parsed.
         */
        public Level getLevel() {
            return level;
        }

        private class ImageElement {
            public Point size;
            public Drawable image;

            public ImageElement(Point size, Drawable image) {
                this.size = size;
                this.image = image;
            }
        }
    }
}
