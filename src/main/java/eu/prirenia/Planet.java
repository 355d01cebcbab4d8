/*
 * Holds one planet's position, size, ship count and owner, and settles fleet arrivals against it.
 * respondToAttack picks one of three outcomes by comparing the attacker's and owner's teams, taken
 * as index in the players list modulo the team count, and records statistics on the Player
 * objects. clone copies every field but shares the owner reference; Gfx snapshots planets through
 * it.
 */
package eu.prirenia;

import java.util.Vector;

class Planet implements Cloneable {
    private int name,x,y;
    private double size;
    private int ships;
    private Player owner;


    /**
     * A new planet starts with 100 ships per unit of size, truncated: size 0.75 gives 75.
     */
    public  Planet(int name, int x, int y, double size, Player owner){
        this.name = name;
        this.x = x;
        this.y = y;
        this.size = size;
        this.ships = (int) (100 * this.size);
        this.owner = owner;
    }

    /**
     * Called only by clone, to carry the current ship count instead of recomputing it.
     */
    private Planet(int name, int x, int y, double size,int ships, Player owner){
        this.name = name;
        this.x = x;
        this.y = y;
        this.size = size;
        this.ships = ships;
        this.owner = owner;
    }


    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getShips() {
        return ships;
    }

    public void setShips(int ships) {
        this.ships = ships;
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    /**
     * Adds size * 10 per call; += on an int truncates the sum, so size 0.75 adds 7 ships. Needs an
     * owner, since it credits the owner's totalTroopsGenerated.
     */
    public void increaseNumShips() {
        double delta = size * 10;
        this.ships += delta;
        this.owner.totalTroopsGenerated += (int) delta;
    }

    private void attackNeutralPlanet(Player attacker, int ships, Vector<Player> players, int numberOfTeams){
        if (attacker.largestAttack < ships) {
            attacker.largestAttack = ships;
        }
        attacker.planetsAttacked++;

        // Ties go to the attacker: 30 ships against 30 defenders conquers the planet with 0 left.
        if (this.ships <= ships) {
            attacker.planetsConquered++;

            attacker.fleetLost += this.ships;
            if (attacker.largestLoss < this.ships) {
                attacker.largestLoss = this.ships;
            }
            this.ships = ships - this.ships;
            owner = attacker;
        } else {
            attacker.numFleetLost++;
            if (attacker.largestLoss < ships) {
                attacker.largestLoss = ships;
            }
            attacker.fleetLost += ships;
            this.ships -= ships;
        }
    }

    /**
     * Same-team arrivals add their ships and count as reinforcement, not as an attack.
     */
    private void attackTeamPlanet(Player attacker, int ships, Vector<Player> players, int numberOfTeams){
        if (attacker.largestReinforcement < ships) {
            attacker.largestReinforcement = ships;
        }
        attacker.numFleetReinforced++; attacker.fleetReinforced += ships;
        this.ships += ships;
    }

    private void attackEnemyPlanet(Player attacker, int ships, Vector<Player> players, int numberOfTeams){
        attacker.planetsAttacked++;
        if (attacker.largestAttack < ships) {
            attacker.largestAttack = ships;
        }
        if (this.ships <= ships) {
            attacker.planetsConquered++;
            if (attacker.largestLoss < this.ships) {
                attacker.largestLoss = this.ships;
            }
            attacker.fleetLost += this.ships;
            owner.planetsLost++;
            this.ships = ships - this.ships;
            owner = attacker;

        } else {
            attacker.numFleetLost++; attacker.fleetLost += ships;
            if (attacker.largestLoss < ships) {
                attacker.largestLoss = ships;
            }
            owner.planetsDefended++;
            this.ships -= ships;


        }
    }

    public void respondToAttack(Player attacker, int ships, Vector<Player> players, int numberOfTeams) {
        if (owner == null) {
            attackNeutralPlanet(attacker, ships, players, numberOfTeams);
        } else if (players.indexOf(attacker) % numberOfTeams == players.indexOf(owner) % numberOfTeams) {
            attackTeamPlanet(attacker, ships, players, numberOfTeams);
        } else {
            attackEnemyPlanet(attacker, ships, players, numberOfTeams);
        }
    }


    @Override
    public Planet clone(){
        return new Planet(this.name,this.x,this.y,this.size,this.ships,this.owner);
    }
}
