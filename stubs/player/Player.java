/*
 * Stand-in for a contestant's program, written from the protocol that the runner speaks: it
 * reads "U width height colour" once, then each round the P, F and M lines up to "S", and
 * answers with one fleet from each of its planets that holds enough ships, sent to the nearest
 * planet it does not own, then "E". Compile it with javac in this folder; the runner starts it
 * as "java Player".
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Player {
    private static final int ENOUGH_SHIPS = 20;

    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String colour = null;
        List<String[]> planets = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String[] tokens = line.split(" ");
            if (tokens[0].equals("U")) {
                colour = tokens[3];
            } else if (tokens[0].equals("P")) {
                // P id x y size ships owner-colour
                planets.add(tokens);
            } else if (tokens[0].equals("S")) {
                StringBuilder reply = new StringBuilder();
                for (String[] from : planets) {
                    if (!from[6].equals(colour) || Integer.parseInt(from[5]) < ENOUGH_SHIPS) continue;
                    String[] nearest = null;
                    double nearestDistance = Double.MAX_VALUE;
                    for (String[] to : planets) {
                        double distance = Math.hypot(Integer.parseInt(to[2]) - Integer.parseInt(from[2]),
                                Integer.parseInt(to[3]) - Integer.parseInt(from[3]));
                        if (!to[6].equals(colour) && distance < nearestDistance) {
                            nearest = to;
                            nearestDistance = distance;
                        }
                    }
                    if (nearest != null) {
                        reply.append("A ").append(from[1]).append(' ').append(nearest[1]).append('\n');
                    }
                }
                System.out.print(reply + "E\n");
                System.out.flush();
                planets.clear();
            }
        }
    }
}
