/*
 * Runs planet combat and fleet creation on plain objects, without starting the runner; combat
 * counts land in the Player fields that the STAT output reads.
 */
package eu.prirenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class RulesTest {
    private final Player a = new Player("a", new Output());
    private final Player b = new Player("b", new Output());
    private final Player c = new Player("c", new Output());
    /** With 2 teams, a and c (players 0 and 2) play against b. */
    private final Vector<Player> players = new Vector<>(List.of(a, b, c));

    @Test
    public void arrivalsCaptureReinforceAndFight() {
        Planet planet = new Planet(0, 10, 10, 0.3, null);
        planet.respondToAttack(a, 20, players, 2);
        assertNull(planet.getOwner());
        assertEquals(10, planet.getShips());
        // A tie captures.
        planet.respondToAttack(a, 10, players, 2);
        assertSame(a, planet.getOwner());
        assertEquals(0, planet.getShips());
        planet.increaseNumShips();
        assertEquals(3, planet.getShips());
        // With 2 teams, c shares a's team, so its 5 ships join a's 3 and count as a reinforcement.
        planet.respondToAttack(c, 5, players, 2);
        assertSame(a, planet.getOwner());
        assertEquals(8, planet.getShips());
        assertEquals(1, c.numFleetReinforced);
        // b is the opponent: 7 against 8 leaves a one ship and a defence, and b's single ship then
        // ties and captures.
        planet.respondToAttack(b, 7, players, 2);
        assertSame(a, planet.getOwner());
        assertEquals(1, a.planetsDefended);
        planet.respondToAttack(b, 1, players, 2);
        assertSame(b, planet.getOwner());
        assertEquals(0, planet.getShips());
        assertEquals(1, a.planetsLost);
        assertEquals(1, b.planetsConquered);
    }

    @Test
    public void fleetsTakeTheirShipsFromTheOrigin() {
        Planet from = new Planet(0, 0, 0, 1.0, a);
        Planet to = new Planet(1, 30, 40, 0.1, null);
        // The planets are 50 units apart, and the fleet takes 25 turns; 70 ships stay home, so the
        // origin held 100.
        Fleet asked = new Fleet(0, from, to, a, 30);
        assertEquals(30, asked.getShips());
        assertEquals(70, from.getShips());
        assertEquals(25, asked.getTurns());
        // A count that would leave no ship behind sends half.
        assertEquals(35, new Fleet(1, from, to, a, 70).getShips());
        // With no count, half of the 35 left is sent, rounded down.
        assertEquals(17, new Fleet(2, from, to, a).getShips());
        // The clone is not counted: three fleets, 30 + 35 + 17 = 82 ships.
        asked.clone();
        assertEquals(3, a.numFleetGenerated);
        assertEquals(82, a.fleetGenerated);
    }
}
