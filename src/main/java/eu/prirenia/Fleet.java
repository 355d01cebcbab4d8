package eu.prirenia;

/**
 * Fleet object describing a fleet flying from one planet to another.
 */
class Fleet implements Cloneable {                    
    /**
     * name is a numeric id; izvor is the origin and ponor the destination.
     */
    private int name;
    private Planet izvor;//Start
    private Planet ponor; //Stop
    private int ships;
    private int turns; //Number of turns to transport
	private int turn; //Current turn
	private Player owner;

	private long guiTime;
    
    /**
     * Used by clone. A copy is no new fleet: no ships leave the origin, no travel time is
     * computed and no statistics change.
     */
    public Fleet(int name, Planet izvor, Planet ponor, int ships, int turns, int turn, Player owner) {

        this.name = name;
        this.izvor = izvor;
        this.ponor = ponor;
        this.ships = ships;
        this.turns = turns;
		this.turn = turn;
		this.owner = owner;
    }

	//For when number of ships are specified
    public Fleet(int name, Planet izvor, Planet ponor, Player owner, int ships) {

		// At least one ship must stay behind; any other request sends half. Example: 10 ships,
		// asking for 10 sends 5.
		if(ships < 1 || ships > izvor.getShips()-1){
			ships = izvor.getShips()/2;
		}

		this.name = name;
        this.izvor = izvor;
        this.ponor = ponor;
        this.ships = ships;
		//Subtract the number of ships from the origin
		izvor.setShips(izvor.getShips() - this.ships);

		//Euclidean distance
        int distance = (int) Math.sqrt((izvor.getX() - ponor.getX())*(izvor.getX() - ponor.getX())+(izvor.getY() - ponor.getY())*(izvor.getY() - ponor.getY()));
        // Distance is truncated, then halved. Example: distance 45.9 → 45 → 22 turns.
        turns = distance / 2;
		turn = 0;

		this.owner = owner;

		// Statistics are charged to the origin's owner when the fleet is created.
		this.izvor.getOwner().fleetGenerated += this.ships;
		this.izvor.getOwner().numFleetGenerated += 1;
    }

	//For when no number of ships is specified, send half ships
	public Fleet(int name, Planet izvor, Planet ponor, Player owner) {

		this.name = name;
		this.izvor = izvor;
		this.ponor = ponor;

		// Integer half: a planet with 1 ship sends an empty fleet.
		this.ships = izvor.getShips()/2;

		//Subtract the number of ships from the origin
		izvor.setShips(izvor.getShips() - this.ships);

		//Euclidean distance
		int distance = (int) Math.sqrt((izvor.getX() - ponor.getX())*(izvor.getX() - ponor.getX())+(izvor.getY() - ponor.getY())*(izvor.getY() - ponor.getY()));
		turns = distance / 2;
		turn = 0;

		this.owner = owner;

		this.izvor.getOwner().fleetGenerated += this.ships;
		this.izvor.getOwner().numFleetGenerated += 1;
	}

	public Planet getIzvor() {
        return izvor;
    }

    public void setIzvor(Planet izvor) {
        this.izvor = izvor;
    }

    public Planet getPonor() {
        return ponor;
    }

    public void setPonor(Planet ponor) {
        this.ponor = ponor;
    }

    public int getShips() {
        return ships;
    }

    public void setShips(int ships) {
        this.ships = ships;
    }

    public int getTurns() {
        return turns;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }

    public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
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

	@Override
    public Fleet clone(){
        return new Fleet(name,izvor, ponor, ships, turns, turn, owner);
    }

	public long getGuiTime() {
		return guiTime;
	}

	public void setGuiTime(long guiTime) {
		this.guiTime = guiTime;
	}
	
}
