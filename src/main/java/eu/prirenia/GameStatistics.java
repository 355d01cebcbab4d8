package eu.prirenia;

import java.util.Vector;

public class GameStatistics {
    
    

    /**
     * Prints one block per player at the end of the game. Ship counts (fleetGenerated) and fleet
     * counts (numFleetGenerated) are separate figures.
     */
    public static void printStatistics(Vector<Player> players, Batalja game) {
        
        
        for (Player player : players) {
            System.out.println("STAT: " + player.getName());

            // Set when the player runs out of ships or is on the winning team before the round
            // limit.
            System.out.println("turnsPlayed: "+player.turnsPlayed);
            // true only for players who still had ships when all players left with ships belonged
            // to one team.
            System.out.println("survive: "+player.winner);
            //Number of ships the player has sent out in fleets
            System.out.println("fleetGenerated: "+player.fleetGenerated);
            //Number of ships the player has lost
            System.out.println("fleetLost: "+player.fleetLost);
            //Number of ships the player has send to the planets he owns
            System.out.println("fleetReinforced: "+player.fleetReinforced);

            //Largest attack overall
            System.out.println("largestAttack: "+player.largestAttack);
            //Largest defeat overall
            System.out.println("largestLoss: "+player.largestLoss);
            //Largest reinforcement overall
            System.out.println("largestReinforcement: "+player.largestReinforcement);

            //Planets lost to other users
            System.out.println("planetsLost: "+player.planetsLost);
            //Number of conquered planets from other users
            System.out.println("planetsConquered: "+player.planetsConquered);
            //Number of successfully defended planets
            System.out.println("planetsDefended: "+player.planetsDefended);
            //Number of the planets that were attacked
            System.out.println("planetsAttacked: "+player.planetsAttacked);

            //Number of fleet that were lost, reinforced, and generated during the whole game
            System.out.println("numFleetLost: "+player.numFleetLost);
            System.out.println("numFleetReinforced: "+player.numFleetReinforced);
            System.out.println("numFleetGenerated: "+player.numFleetGenerated);
            System.out.println("totalTroopsGenerated: "+player.totalTroopsGenerated);

            System.out.println("");
        }
    }
    
}
