/*
 * Runs the library once: a parsed query rectangle picks surfaces from a quadtree in drawing order,
 * a combined predicate filters points, and the two WAV arguments play as background music and a
 * clip before the music fades.
 */
import torrera.LineSurface;
import torrera.Point2;
import torrera.Predicate;
import torrera.Predicates;
import torrera.QuadTree;
import torrera.Rectangle;
import torrera.RectangleBounded;
import torrera.SoundPlayer;
import torrera.SpatialIndex;

/**
 * A short tour of torrera: a query rectangle, a quadtree of surfaces, point predicates and sound.
 */
public class Example {
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.out.println("usage: java -cp target/classes example/Example.java SONG.wav CLIP.wav");
            return;
        }

        Rectangle query = Rectangle.parseRectangle("-20 -5 40 30");
        System.out.println("query: " + query);

        SpatialIndex tree = new QuadTree();
        tree.add(new LineSurface(new Rectangle(2, 3, 4, 1)));
        tree.add(new LineSurface(new Rectangle(-6, -4, 3, 2)));
        tree.add(new LineSurface(new Rectangle(-15, 20, 5, 2)));
        tree.add(new LineSurface(new Rectangle(12, -4, 6, 6)));
        tree.add(new LineSurface(new Rectangle(50, 50, 2, 2)));
        // The surface at (50,50) falls outside the query's x range of -20 up to 20; the other four
        // print by top edge, then left edge: (-6,-4), (12,-4), (2,3), (-15,20).
        for (RectangleBounded s : tree.intersecting(query, true)) {
            System.out.println("surface in query, drawing order: " + s.getBounds());
        }

        Predicate atCenter = Predicates.position(0, 0);
        // Range excludes points at distance 3 and the second term excludes the center, so of the
        // points below only (1,2), (2,2) and (-1,-1) print.
        Predicate nearCenter = Predicates.conjunction(new Predicate[] {
            Predicates.range(0, 0, 3), o -> !atCenter.apply(o) });
        Point2[] points = { new Point2(0, 0), new Point2(1, 2), new Point2(2, 2),
            new Point2(3, 0), new Point2(-1, -1) };
        for (Point2 p : points) {
            if (nearCenter.apply(p)) System.out.println("in range of (0,0), not at it: " + p);
        }

        System.out.println("background music: " + args[0]);
        SoundPlayer.backgroundPlay(args[0]);
        // clipPlay only plays names registered here, each with its count of copies, two for this
        // clip.
        SoundPlayer.initSoundPlayer(new String[] { args[1] }, new int[] { 2 });
        Thread.sleep(1000);
        System.out.println("clip: " + args[1]);
        SoundPlayer.clipPlay(args[1]);
        Thread.sleep(500);
        System.out.println("clip at -20 dB: " + args[1]);
        SoundPlayer.clipPlay(args[1], -20f);
        Thread.sleep(500);
        System.out.println("fading the music out");
        SoundPlayer.backgroundStop();
    }
}
