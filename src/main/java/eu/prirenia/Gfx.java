/*
 * Renders a planets-and-fleets game in a Swing window from a queue of snapshots. addState clones
 * the planets and fleets it is given and appends them, with a Score, as a State. A Swing timer
 * every GAME_SPEED ms calls incrementState, which pops the oldest State into currentState and
 * stamps its fleets with the current time. A second timer every FRAME_TIME ms repaints DrawPanel,
 * which reads currentState under stateLock and draws the background, planets, fleets and score
 * bars, scaling world units to pixels through the static panel size. run builds the frame and
 * starts both timers, and nothing is drawn until it has been called.
 */
package eu.prirenia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class Gfx implements Runnable{
    /**
     * Start size of the window; the resize listener later overwrites both with the panel size, and
     * every scale and size calculation reads them.
     */
    private static int FRAME_WIDTH = 800;
    private static int FRAME_HEIGHT = 800;

    /**
     * Milliseconds between snapshot advances; also the span over which drawFleets slides a fleet
     * from one turn's place to the next.
     */
    private static final int GAME_SPEED = 150;
    /**
     * Milliseconds between repaints, about 60 per second, so a fleet is drawn at several places
     * within one game step.
     */
    private static final int FRAME_TIME = 16;
    private JFrame frame;
    private DrawPanel drawPanel;
    /**
     * Snapshots waiting to be shown, oldest first; after construction every access to it is made
     * under stateLock.
     */
    private final ArrayList<State> states;
    /**
     * World size in game units, the divisor in translateCoordinates; static so the static
     * DrawPanel can read it, and each new Gfx overwrites it.
     */
    private static int universeWidth;
    private static int universeHeight;
    /**
     * Snapshot on screen; null until the first incrementState that finds a queued State, and
     * paintComponent draws nothing while it is null.
     */
    private static State currentState;
    private static State previousState;
    private static final Object stateLock = new Object();

    /**
     * Planet images keyed by the color name that Batalja.colorPlayer gives an owner, with "null"
     * for unowned planets and "space" for the background.
     */
    private static final Map<String, BufferedImage> images = new HashMap<>();
    /**
     * Current rotation in radians of each planet, keyed by planet name, kept across frames and
     * snapshots so each planet keeps turning smoothly.
     */
    private static final Map<Integer, Double> rotationAngles = new HashMap<>();
    private static final Map<String, Color> textColors = new HashMap<>();
    /**
     * Fill colors for fleets, player columns and the two team bars, keyed like the images.
     */
    private static final Map<String, Color> displayColors = new HashMap<>();

    /**
     * Images are loaded once here and shared by every instance through the static map.
     */
    public Gfx(int universeWidth, int universeHeight) {
        Gfx.universeWidth = universeWidth;
        Gfx.universeHeight = universeHeight;
        states = new ArrayList<>();
        images.put("blue",ImageLoader.loadImage("Blue.png"));
        images.put("green",ImageLoader.loadImage("Toxic.png"));
        images.put("yellow",ImageLoader.loadImage("Yellow.png"));
        images.put("cyan",ImageLoader.loadImage("Cyan.png"));
        images.put("null",ImageLoader.loadImage("Grey.png"));
        images.put("space",ImageLoader.loadImage("space.jpg"));
        textColors.put("blue", Color.decode("#000000"));
        textColors.put("cyan",Color.decode("#000000"));
        textColors.put("green",Color.decode("#000000"));
        textColors.put("yellow",Color.decode("#000000"));
        textColors.put("team1",Color.decode("#000000"));
        textColors.put("team2",Color.decode("#000000"));
        textColors.put("null", Color.decode("#000000"));
        displayColors.put("blue",Color.decode("#576cff"));
        displayColors.put("cyan",Color.decode("#00aad9"));
        displayColors.put("green", Color.decode("#a8c70c"));
        displayColors.put("yellow", Color.decode("#ffe700"));
        displayColors.put("team1", Color.decode("#2C8BEC"));
        displayColors.put("team2", Color.decode("#D2B206"));
    }

    /**
     * Counts only queued snapshots; the one already on screen is not included.
     */
    public boolean hasMoreToDraw(){
        synchronized (stateLock) {
            return !states.isEmpty();
        }
    }

    private void initializeGUI() {
        frame = new JFrame("Batalja Speciale");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);

        drawPanel = new DrawPanel();
        frame.add(drawPanel);

        frame.setVisible(true);
        drawPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The panel size leaves out the window border. All drawing scales from these
                // statics.
                FRAME_WIDTH = drawPanel.getWidth();
                FRAME_HEIGHT = drawPanel.getHeight();
                drawPanel.setPreferredSize(new Dimension(FRAME_WIDTH, FRAME_HEIGHT));
                drawPanel.revalidate();
            }
        });


        // Swing timers fire on the event dispatch thread, so repaints and state advances run one
        // after another there; the repaint rate is independent of the game rate, which is why
        // fleets are interpolated.
        Timer frameTimer = new Timer(FRAME_TIME, e -> drawPanel.repaint());
        Timer stateTimer = new Timer(GAME_SPEED, e -> incrementState());

        frameTimer.start();
        stateTimer.start();
    }

    @Override
    public void run() {
        initializeGUI();
    }

    /**
     * Maps a world position to panel pixels, returned as {x, y}; the scales are recomputed on each
     * call, so a resize takes effect on the next frame.
     */
    private static int[] translateCoordinates(int x, int y) {
        // The scale is pixels per unit on each axis. An 800-px panel over a 300-unit universe
        // gives 800 / 300 = 2.67, so unit 150 lands at pixel 400.
        double scaleX = (double) FRAME_WIDTH / universeWidth;
        double scaleY = (double) FRAME_HEIGHT / universeHeight;

        int translX = (int) (x * scaleX);
        int translY = (int) (y * scaleY);

        int[] out = new int[2];
        out[0] = translX;
        out[1] = translY;
        return out;
    }
    /**
     * Same mapping for interpolated fleet positions; only the product is truncated.
     */
    private static int[] translateCoordinates(double x, double y) {
        double scaleX = (double) FRAME_WIDTH / universeWidth;
        double scaleY = (double) FRAME_HEIGHT / universeHeight;

        int translX = (int) (x * scaleX);
        int translY = (int) (y * scaleY);

        int[] out = new int[2];
        out[0] = translX;
        out[1] = translY;
        return out;
    }


    /**
     * With nothing queued, the last snapshot stays on screen. Stamping every fleet of the new
     * snapshot with one nanoTime value makes drawFleets measure their motion from the moment it
     * appeared.
     */
    private void incrementState(){
        // Pairs with addState, hasMoreToDraw and the read of currentState in paintComponent.
        synchronized (stateLock) {
            if(!states.isEmpty()) {
                previousState = currentState;
                currentState = states.remove(0);
                if (currentState != null) {
                    long time = System.nanoTime();
                    for (Fleet f : currentState.fleets) {
                        f.setGuiTime(time);
                    }
                }
            }
        }
    }

    /**
     * Clones the inputs so later changes the game makes to its own planets and fleets do not alter
     * a queued snapshot; each Planet clone still shares its owner Player object. The Score uses
     * Game.numTeams as it stands at this call.
     */
    public void addState(Vector<Planet> planets, Vector<Fleet> fleets, int[] scores){
        Vector<Planet> internalPlanets = deepClone(planets);
        Vector<Fleet> internalFleets = deepClone(fleets);
        Score score = new Score(scores, Game.numTeams);

        synchronized (stateLock) {
            states.add(new State(internalPlanets, internalFleets, score));
        }
    }

    /**
     * Calls each element's public clone() by reflection, since Cloneable itself declares no clone
     * method. Any reflection failure is rethrown as RuntimeException and ends addState before
     * anything is queued; an empty vector gives an empty copy.
     */
    private <T extends Cloneable> Vector<T> deepClone(Vector<T> vec){
        Vector<T> out = new Vector<>();
        for(T cl: vec){
            try {

                Method cloneMethod = cl.getClass().getMethod("clone");
                T clonedItem = (T) cloneMethod.invoke(cl);
                out.add(clonedItem);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return out;
    }

    /**
     * Splits player scores into teams by index modulo the team count and expresses both players
     * and teams as shares of the grand total.
     */
    class Score{
        public int[] playerScores;
        public double[] playerRelativeScores;
        public int[] teamScores;
        public double[] teamRelativeScores;

        Score(int[] playerScores, int numTeams) {
            // Team-level aggregation
            int[] teamScores = new int[numTeams];
            // Players are dealt round-robin: with 4 players and 2 teams, players 0 and 2 add to
            // team 0 and players 1 and 3 to team 1, so scores {10, 20, 30, 40} give teams {40,
            // 60}.
            for (int i = 0; i < playerScores.length; i++) {
                teamScores[i % numTeams] += playerScores[i];
            }
            this.playerScores = playerScores;
            this.teamScores = teamScores;

            // Calculate ratios
            int teamSum = Arrays.stream(teamScores).sum();
            this.teamRelativeScores = Arrays.stream(this.teamScores).mapToDouble(e -> ((double) e)/teamSum).toArray();
            // Player shares use the same total as team shares, so one team's player shares add up
            // to its team share: in the example, 0.1 + 0.3 = 0.4.
            this.playerRelativeScores = Arrays.stream(this.playerScores).mapToDouble(e -> ((double) e)/teamSum).toArray();
        }

    }

    /**
     * One frozen frame of the game: cloned planets and fleets plus their Score.
     */
    class State{
        public Score scores;
        public Vector<Planet> planets;
        public Vector<Fleet> fleets;
        public State(Vector<Planet> planets, Vector<Fleet> fleets, Score scores){
            this.scores = scores;
            this.planets = planets;
            this.fleets =fleets;
        }
    }

    static class DrawPanel extends JPanel {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g.create();
            State renderState;
            // currentState is copied under the lock and the rest works on the copy, so a snapshot
            // swap by incrementState mid-paint cannot mix two frames.
            synchronized (stateLock) {
                renderState = currentState;
            }
            if (renderState == null) { g2d.dispose(); return; }

            // One timestamp for the whole frame puts every fleet at the same instant.
            long currentTime = System.nanoTime();

            // The call order sets layering: background, then planets, fleets over planets, and
            // score bars over everything.
            drawBackground(g2d);
            drawEnvironment(g2d, renderState);
            drawFleets(g2d, renderState, currentTime);
            drawScores(g2d, renderState);
            g2d.dispose();
        }

        /**
         * Team index 1 fills from the left and team 0 fills the rest, so the boundary sits at team
         * 1's share of the width: a share of 0.4 on an 800-px panel puts it at x = 320.
         */
        private void drawScores(Graphics2D g2d, State state){
            if(state == null || state.scores == null) return;

            // Scores teams
            double barHeight = FRAME_HEIGHT * (FRAME_WIDTH < 768 ? 0.025 : 0.015);

            double team1Relative = state.scores.teamRelativeScores[1];
            int bar1Width = (int) (team1Relative * FRAME_WIDTH);

            g2d.setColor(displayColors.get("team1"));
            g2d.fillRect(0, 0, bar1Width, (int) barHeight);

            g2d.setColor(displayColors.get("team2"));
            g2d.fillRect(bar1Width, 0, FRAME_WIDTH - bar1Width, (int) barHeight);

            g2d.setColor(textColors.get("team1"));
            // The left label shows team index 1 and the right label index 0, matching the bar
            // colors beside them.
            drawStringAligned(g2d, String.valueOf(state.scores.teamScores[1]), 0, (int) barHeight - 5, Align.LEFT, 16);
            g2d.setColor(textColors.get("team2"));
            drawStringAligned(g2d, String.valueOf(state.scores.teamScores[0]), FRAME_WIDTH, (int) barHeight - 5, Align.RIGHT, 16);


            // Each player column is 1% of the width, 8 px at 800 px.
            double sidebarWidth = FRAME_WIDTH * 0.01;

            // Left sidebar
            double blueRelative = state.scores.playerRelativeScores[1];
            int blueBarHeight = (int) (FRAME_HEIGHT - FRAME_HEIGHT * blueRelative);
            g2d.setColor(displayColors.get("blue"));
            g2d.fillRect(0, blueBarHeight, (int) sidebarWidth, FRAME_HEIGHT - blueBarHeight);
            double cyanRelative = state.scores.playerRelativeScores[3];
            int cyanBarHeight = (int) (FRAME_HEIGHT - FRAME_HEIGHT * cyanRelative);
            g2d.setColor(displayColors.get("cyan"));
            g2d.fillRect((int) sidebarWidth, cyanBarHeight, (int) sidebarWidth, FRAME_HEIGHT - cyanBarHeight);

            // Right sidebar
            double greenRelative = state.scores.playerRelativeScores[0];
            int greenBarHeight = (int) (FRAME_HEIGHT - FRAME_HEIGHT * greenRelative);
            g2d.setColor(displayColors.get("green"));
            g2d.fillRect(FRAME_WIDTH - (int) sidebarWidth, greenBarHeight, (int) sidebarWidth, (FRAME_HEIGHT - greenBarHeight));

            double yellowRelative = state.scores.playerRelativeScores[2];
            int yellowBarHeight = (int) (FRAME_HEIGHT - FRAME_HEIGHT * yellowRelative);
            g2d.setColor(displayColors.get("yellow"));
            g2d.fillRect(FRAME_WIDTH - 2* (int) sidebarWidth, yellowBarHeight, (int) sidebarWidth, (FRAME_HEIGHT - yellowBarHeight));

        }

        private void drawFleets(Graphics2D g2d, State state, long currentTime){

            if (state == null || state.fleets == null) return;
            for (Fleet fleet : state.fleets) {
                // Only fleets still in flight, with turn below turns, are drawn, on a straight
                // line between their origin and destination planets.
                if (fleet.getTurn() < fleet.getTurns()) {
                    Planet originPlanet = fleet.getIzvor();
                    Planet destinationPlanet = fleet.getPonor();

                    // Milliseconds since incrementState stamped this fleet. As a fraction of one
                    // GAME_SPEED step, it slides the fleet between turns. Example: turn 2 of 5 at
                    // 75 ms gives (2 + 75/150) / 5 = 0.5, halfway along. A fleet whose next state
                    // comes late waits at its next turn's place.
                    double timeElapsed = (double) (currentTime - fleet.getGuiTime()) / 1_000_000;
                    double elapsedFraction = Math.min(timeElapsed / GAME_SPEED, 1.0);
                    double journeyFraction = (fleet.getTurn() + elapsedFraction) / fleet.getTurns();

                    // journeyFraction 0 is the origin's world position and 1 the destination's;
                    // the mix is done in world units before scaling to pixels.
                    double currentX = originPlanet.getX() + (destinationPlanet.getX() - originPlanet.getX()) * journeyFraction;
                    double currentY = originPlanet.getY() + (destinationPlanet.getY() - originPlanet.getY()) * journeyFraction;

                    // Diameter grows with the square root of the ship count; at 800 px the factor
                    // is 850 / 2440 ≈ 0.35, so 100 ships give 12 + 4 * 10 * 0.35 = 25 px, and the
                    // factor stops growing at 2390 px.
                    int fleetDisplaySize = (int) (12 + 4 * Math.sqrt(fleet.getShips()) * Math.min((FRAME_WIDTH + 50) / 2440.0,1.0));
                    
                    if(fleet.getShips() < 1) continue;
                    int[] fleetCoors = translateCoordinates(currentX, currentY);

                    g2d.setColor(displayColors.get(Batalja.colorPlayer.get(fleet.getOwner())));
                    Shape fleetCircle = new Ellipse2D.Double(
                            fleetCoors[0] - (double) fleetDisplaySize / 2,
                            fleetCoors[1] - (double) fleetDisplaySize / 2,
                            fleetDisplaySize,
                            fleetDisplaySize
                    );
                    g2d.fill(fleetCircle);

                    g2d.setColor(textColors.get(Batalja.colorPlayer.get(fleet.getOwner())));
                    // Label size runs from 6 to 21 pt: at 800 px, 6 + 15 * 1000 / 1920 = 13.
                    int fontSizeScaled = (int) (6 + 15 * Math.min((FRAME_WIDTH + 200.0) / 1920.0,1.0));
                    drawStringAligned(g2d, String.valueOf(fleet.getShips()), fleetCoors[0], fleetCoors[1], Align.CENTER, fontSizeScaled);
                }
            }
        }

        private void drawEnvironment(Graphics2D g2d, State state) {
            if (state == null || state.planets == null) return;

            for (Planet planet : state.planets) {
                int[] planetCoords = translateCoordinates(planet.getX(), planet.getY());
                // Smaller planets turn faster: size 0.5 adds 0.01 rad per repaint and size 1 adds
                // 0.005.
                double rotationSpeed = 0.005 / planet.getSize();
                int name = planet.getName();
                // A planet first seen starts at a random angle in [0, 1) rad; the angle is then
                // kept below 2π.
                rotationAngles.putIfAbsent(name, Math.random());  // Use name to track unique planets
                rotationAngles.put(name,(rotationAngles.get(name) + rotationSpeed) % (2 * Math.PI));

                String planetColor = null;
                if (planet.getOwner() != null) {
                    planetColor = Batalja.colorPlayer.get(planet.getOwner());
                }

                // An unowned planet, or an owner with no color name, uses the "null" key, which
                // selects Grey.png and black text.
                if (planetColor == null) {planetColor = "null";}

                BufferedImage img = images.get(planetColor);

                // Diameter is 250 px times (0.3 + size / 2) times the width factor: a size-1
                // planet at 800 px gets 250 * 0.8 * 0.52 = 104 px.
                double scale = (0.3 + planet.getSize() * 0.5) * Math.min((FRAME_WIDTH + 200.0) / 1920.0,1.0);
                int scaled_w_h = (int) (250 * scale);

                drawImageCenter(g2d, img, planetCoords[0], planetCoords[1], scaled_w_h, scaled_w_h, rotationAngles.get(name));

                // Draw ships on planet
                g2d.setColor(textColors.get(planetColor));
                // Ship-count label from 10 to 25 pt, 17 pt at 800 px.
                int fontSizeScaled = (int) (10 + 15 * Math.min((FRAME_WIDTH + 200.0) / 1920.0,1.0));
                drawStringAligned(g2d, String.valueOf(planet.getShips()),planetCoords[0], planetCoords[1], Align.CENTER, fontSizeScaled);
            }
        }



        /**
         * Stretches the space image over the whole panel with no rotation, or fills black when
         * that image failed to load.
         */
        private void drawBackground(Graphics2D g2d) {
            g2d.setColor(Color.BLACK);
            BufferedImage bg = images.get("space");
            if (bg != null) {
                drawImage(g2d, bg, 0, 0, FRAME_WIDTH, FRAME_HEIGHT, 0);
            } else {
                g2d.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
            }
        }




        /**
         * Draws img with its top-left at (x, y), rotated about its own centre, and restores the
         * transform so later drawing is not rotated.
         */
        private void drawImage(Graphics2D g2d, BufferedImage img, int x, int y, int width, int height, double angle) {
            // Scale up for Retina display if needed
            if (Game.isRetina) {
                x *= 2;
                y *= 2;
                width *= 2;
                height *= 2;
            }

            // Save current transform
            AffineTransform originalTransform = g2d.getTransform();

            // Calculate center point for rotation
            int pivotX = x + width / 2;
            int pivotY = y + height / 2;

            // Apply rotation around calculated center, on top of the display's own transform. With
            // -retina the rotation replaces that transform, and the doubling above makes up for
            // its 2x scale.
            AffineTransform transform = Game.isRetina ? new AffineTransform() : new AffineTransform(originalTransform);
            transform.rotate(angle, pivotX, pivotY);
            g2d.setTransform(transform);

            // Draw image with its top-left corner at (x,y)
            g2d.drawImage(img, x, y, width, height, null);

            // Restore original transform
            g2d.setTransform(originalTransform);
        }

        /**
         * Here (x, y) is the image centre and also the rotation pivot, so turning a planet keeps
         * it in place.
         */
        private void drawImageCenter(Graphics2D g2d, BufferedImage img, int x, int y, int width, int height, double angle) {
            // Scale up for Retina display if needed
            if (Game.isRetina) {
                x *= 2;
                y *= 2;
                width *= 2;
                height *= 2;
            }

            // Save current transform
            AffineTransform originalTransform = g2d.getTransform();

            // Apply rotation around (x,y), composed with the display's transform as in drawImage
            AffineTransform transform = Game.isRetina ? new AffineTransform() : new AffineTransform(originalTransform);
            transform.rotate(angle, x, y);
            g2d.setTransform(transform);

            // Draw image centered at (x,y)
            int drawX = x - width / 2;
            int drawY = y - height / 2;
            g2d.drawImage(img, drawX, drawY, width, height, null);

            // Restore original transform
            g2d.setTransform(originalTransform);
        }

        enum Align{
            LEFT,
            CENTER,
            RIGHT
        }
        /**
         * x is the left edge, centre or right edge of the text according to align, and y is its
         * vertical centre. The backing rectangle spans one line height centred on y, and the
         * baseline at y + height / 3 sets the glyphs roughly inside it.
         */
        private void drawStringAligned(Graphics2D g2d, String text, int x, int y, Align align, int fontSize) {
            Map<TextAttribute, Object> attributes = new HashMap<>();
            attributes.put(TextAttribute.FAMILY, Font.DIALOG);
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_ULTRABOLD);
            attributes.put(TextAttribute.SIZE, fontSize);

            g2d.setFont(Font.getFont(attributes));

            FontMetrics metrics = g2d.getFontMetrics(g2d.getFont());
            int textWidth = metrics.stringWidth(text);
            int textHeight = metrics.getHeight();

            int drawX = x;
            if (align == Align.CENTER) {
                drawX = x - textWidth / 2;
            } else if (align == Align.RIGHT) {
                drawX = x - textWidth;
            }

            // Draw translucent white rounded rectangle behind the text
            g2d.setColor(new Color(255, 255, 255, 90)); // White with transparency

            g2d.fillRoundRect(drawX, y - textHeight / 2, textWidth, textHeight, 20, 20);

            // Draw black text
            g2d.setColor(Color.BLACK);
            g2d.drawString(text, drawX, y + textHeight / 3);
        }

    }

    /**
     * Reads an image from the classpath root. A missing resource throws IllegalArgumentException;
     * a read error prints the trace and returns null.
     */
    static class ImageLoader {
        public static BufferedImage loadImage(String path) {
            try (InputStream is = ImageLoader.class.getClassLoader().getResourceAsStream(path)) {
                if (is == null) throw new IllegalArgumentException("Image not found: " + path);
                return ImageIO.read(is);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
