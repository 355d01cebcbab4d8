package eu.prirenia;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Game where players send fleets between planets on a mirrored map. A player's score is the ships
 * on their planets plus the ships in their fleets.
 */
public class Batalja extends Game {

	/**
	 * Keyed by planet id; the same integer is the planet name used in "A" commands and in P lines.
	 */
	private HashMap<Integer, Planet> planets = new HashMap<Integer, Planet>();

	//Mapping from player to color
	public static HashMap<Player, String> colorPlayer = new HashMap<Player, String>();
	/**
	 * Fleets in flight. getStatus removes arrived fleets while walking this by index.
	 */
	private Vector<Fleet> fleets = new Vector<Fleet>();

	private int xsize = 200;//map size in game units
	private int ysize = 200;
	/**
	 * With 200 units and 0.15, each side keeps 15 units of padding (200 * 0.075) and x spans 170
	 * values.
	 */
	private float paddingPercentage = 0.15f;//edge padding kept free when generating planets

	private int maxRund = 1000;//igra zavrsava nakon maxRund runda
    private String error = "";

	//For fleet names
	private int name = 0;

	//For checking if two fleets come from the same planet
	private Vector<String> usedPlanets = new Vector<>();


	//This map is used for sending messages other players - first key is from who second, which message
	private Map<Player, ArrayList<String>> messages = new HashMap<Player, ArrayList<String>>();
	
    private String [] colorMap = {"green", "blue", "yellow", "cyan", "pink", "cyan", "magenta", "grey", "white", "black"};

	private void populateSpace(Vector<Player> players){

		SecureRandom rand = new SecureRandom();
		// 10 to 17 planets per half, so 20 to 34 planets in total.
		int numPlanets = 10 + rand.nextInt(8);//planets per half of the map

		HashMap<Integer, Planet> planetsTmp = new HashMap<Integer, Planet>();

		// We sample the space once and mirror it across the central point.
		if(players.size() == 2){

			//Generate numPlanets planets at random positions on the map,
			//making sure there is a padding at the edge
			int id;
			for(id = 0 ; id < numPlanets ; id++) {

				double xPadding = xsize*(paddingPercentage/2);
				double yPadding = ysize*(paddingPercentage/2);

				double xMax = xsize*(1 - paddingPercentage);
				double yMax = ysize*(1 - paddingPercentage);

				// x is 15..184. yMaxBasedOnX is 185 - x, so y <= 199 - x and every sampled planet
				// has x + y <= 199. The mirror (200-x, 200-y) then has x + y >= 201, so the halves
				// never overlap. Example: x=100 gives y in 15..99.
				int x = rand.nextInt((int) xMax) + (int) xPadding;
				// y is bounded so that the planets stay on one side of the diagonal
				double yMaxBasedOnX = yMax + yPadding - x;

				int y = rand.nextInt((int) yMaxBasedOnX) + (int) yPadding;
				// Size is one of 0.1, 0.2 ... 1.0. Planet 0 is player 0's home; the rest start
				// neutral.
				planets.put(id, new Planet(id,x,y, (rand.nextInt(10) + 1) / 10.0, id == 0 ? players.elementAt(0) : null));
			}

			// Next, we mirror the map across the center
			for(Planet p : planets.values()){
				// ids continue from numPlanets, so mirrors get numPlanets..2*numPlanets-1.
				// Example: (20,30) becomes (180,170). They go into planetsTmp because adding to
				// planets while iterating its values would throw ConcurrentModificationException.
				planetsTmp.put(id, new Planet(id++, xsize-p.getX(),ysize-p.getY(), p.getSize(), p.getOwner() == players.elementAt(0) ? players.elementAt(1) : null));
			}
		}else if(players.size() == 4){
			//Generate numPlanets planets at random positions on the map,
			//making sure there is a padding at the edge
			int id;
			for(id = 0 ; id < numPlanets ; id++) {
				double xPadding = xsize*(paddingPercentage/2);
				double yPadding = ysize*(paddingPercentage/2);

				double xMax = xsize*(1 - paddingPercentage);
				double yMax = ysize*(1 - paddingPercentage);

				int x = rand.nextInt((int) xMax) + (int) xPadding;
				double yMaxBasedOnX = yMax + yPadding - x;
				int y = rand.nextInt((int) yMaxBasedOnX) + (int) yPadding;
				Player owner = id == 0 ? players.elementAt(0) : null;
				// Planets 0 and 1 go to players 0 and 2, and their mirrors to players 1 and 3.
				// With the team rule i % numTeams, teammates 0 and 2 start on the same half.
				owner = id == 1 ? players.elementAt(2) : owner;
				planets.put(id, new Planet(id,x,y, (rand.nextInt(10) + 1) / 10.0, owner));
			}

			// Next, we mirror the map across the center
			for(Planet p : planets.values()){


				Player owner = p.getOwner() == players.elementAt(0) ? players.elementAt(1) : null;
				owner = p.getOwner() == players.elementAt(2) ? players.elementAt(3) : owner;
				planetsTmp.put(id, new Planet(id++, xsize-p.getX(),ysize-p.getY(), p.getSize(), owner));
			}
		}else{
			// Only 2 or 4 players get planets; any other count leaves the map empty.
			System.out.println("Shit out of luck!");
		}

		//Add the mirrored planets
		planets.putAll(planetsTmp);

	}

	/**
	 * Checks a whole response before anything is applied. Returns false at the first bad line and
	 * sets error. An empty response is valid. usedPlanets is cleared per call, so the
	 * one-fleet-per-planet rule applies per player per turn.
	 */
	public boolean validateResponse(String output, Player player){
		usedPlanets.clear();
        if(output.equals("")){
            return true;
        }
		String[] lines = output.split("\n");
		for(String line : lines){
			if(line.isEmpty()){
				continue;
			}
			//provjerava da linija pocinje sa A, E, L ili M
			char cmd;
			switch(line.charAt(0)){
				case 'A':
					cmd = 'A';
					break;
				case 'L':
					cmd = 'L';
					break;
				case 'M':
					cmd = 'M';
					break;
				case 'E':
					cmd = 'E';
					break;
				default:
					error = "Validation error: response must be one of A or E";
					return false;
			}
            // Only A and L lines are checked further; M and E lines pass as they are.
            if( cmd == 'A'){
                String [] tokens = line.split(" ");
                if (tokens.length < 3) {
                    error = "Validation error: Fleet command must name an origin and a destination planet";
                    return false;
                }
                Planet origin = findPlanet(tokens[1]);
                Planet destination = findPlanet(tokens[2]);
                if (origin == null || destination == null) {
                    error = "Validation error: Unknown planet";
                    return false;
                }
                // Any integer is accepted here. Fleet replaces counts outside 1..ships-1 with
                // half.
                if (tokens.length > 3) {
                    try {
                        Integer.parseInt(tokens[3]);
                    } catch (NumberFormatException e) {
                        error = "Validation error: Number of ships must be an integer";
                        return false;
                    }
                }
                //Provjeara da je izvor vlasnistvo od igraca
                if (origin.getOwner() != player) {
                    error = "Validation error: Origin planet must be owned by the player";
                    return false;
                }
				//Check if a planet was used in this round
				if (usedPlanets.contains(tokens[1])){
					error = "Validation error: Cannot send more than one fleet from a planet in one turn";
					return false;
				}
				usedPlanets.add(tokens[1]);
            }else if(cmd == 'L'){
                error = "Player sent:" + line;
                return false;
            }
		}

		return true;
	}

	/**
	 * Returns null for a non-numeric or unknown id.
	 */
	private Planet findPlanet(String id){
		try {
			return planets.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Builds the state message: one P line per planet, one F line per fleet, then "S". Neutral
	 * planets have no color entry and print as "null".
	 */
	private String getOutput(){
		String output = "";
		//Remaining planet
		for(Iterator<Planet> iterator = planets.values().iterator(); iterator.hasNext(); ) {

			Planet planet = iterator.next();
			output += "P " + planet.getName() + " " + planet.getX() + " " + planet.getY() + " " + planet.getSize() + " " + planet.getShips() + " " + colorPlayer.get(planet.getOwner()) + "\n";

		}

		//Remaining fleets
		for(Iterator<Fleet> iterator = fleets.iterator(); iterator.hasNext(); ) {

			Fleet fleet = iterator.next();
			output += "F " + fleet.getName() + " " + fleet.getShips() + " " + fleet.getIzvor().getName() + " " + fleet.getPonor().getName() + " " + fleet.getTurn() + " " + fleet.getTurns() + " " + colorPlayer.get(fleet.getOwner()) + "\n";

		}
		// appendMessages relies on this ending in "\nS": it cuts the S, appends messages and adds
		// S again.
		output += "S";
		// The printed copy leaves out the final newline and S.
		System.out.println(output.substring(0,output.length()-2));
		
		return output;
	}
	
	//Interpert response
	private void processResponse(String response, Player player){
		
		String lines[] =  response.split("\n");
		
		//Each message consists of a line or lines which contain commands.
		for(int i = 0; i < lines.length; i++){

			String line = lines[i];

			//Tokens are separated by spaces
			String tokens[] = line.split(" ");


			//If the command is for the sending of the fleet
			if(tokens[0].equals("A")){
				//Get origin planet and destination planet from their names
				Planet izvor = planets.get(Integer.parseInt(tokens[1]));
				Planet ponor = planets.get(Integer.parseInt(tokens[2]));

				//Construct the fleet using code which reduces the number of ships on izvor planet
				//If number of ships is specified, send that, otherwise send half.
				if(tokens.length > 3){
					// Fleet ids come from one counter, so they are unique for the whole game.
					fleets.add(new Fleet(name++, izvor, ponor, player, Integer.parseInt(tokens[3])));
				}else{
					fleets.add(new Fleet(name++, izvor, ponor, player));
				}
			}

			if(tokens[0].equals("M")){
				//If the command is for sending a message
				messages.putIfAbsent(player, new ArrayList<String>());
				messages.get(player).add(line);
			}

			if(tokens[0].equals("E")){
				break;
			}

		}
		
	}
	
	/**
	 * scores[i] belongs to players.get(i). Killed players own no planets or fleets, so they score
	 * 0.
	 */
	public int[] computeScores(){
		int [] scores = new int[players.size()];
		
		for(int i = 0; i < players.size(); i++){
			Player currentPlayer = players.get(i);
			
			
			//Count ships at planets owned by player
			for(Planet planet : planets.values()){
				if(planet.getOwner() == currentPlayer){
					scores[i] += planet.getShips();
				}
			}
			
			//Count ships in fleets owned by player
			for(Fleet fleet : fleets){
				if(fleet.getOwner() == currentPlayer){
					scores[i] += fleet.getShips();
				}
			}
		}
		
		return scores;
	}
	
	//Reinforces planets, moves fleets and returns the ship score for each player
    public int[] getStatus(){
	    // Reinforce at the start of each turn
	    for (Planet planet : planets.values()) {
	        if(planet.getOwner() != null)
	            planet.increaseNumShips();
        }
        
    	//Update fleets
    	for(int i = 0; i < fleets.size(); i++){
    		Fleet flota = fleets.elementAt(i);
    		//Update turn
    		flota.setTurn(flota.getTurn() + 1);
    		//Check if the fleet has arrived
    		if(flota.getTurn() >= flota.getTurns()){
    			//respond to attack and add or kill ships
    			flota.getPonor().respondToAttack(flota.getOwner(), flota.getShips(), players, numTeams);
    			fleets.remove(flota);
    			// Removing shifts later fleets down one index; stepping back keeps the next fleet
    			// from being skipped.
    			i--;
    		}
    	}
    	
    	int[] scores = computeScores();

    	for(int i =0; i < scores.length; i++) {
            System.out.println("R " + scores[i] + " " + colorPlayer.get(players.get(i)));
        }

        return scores;
    }
	
	@Override
	protected void play(){
		if(isGui){
			gui = new Gfx(xsize, ysize);
		}
		Thread gfxThread = new Thread(gui);
		gfxThread.start();
		
		int rund = 0;

		// The map is built before colors are assigned. colorMap has ten entries, so an eleventh
		// player would index past its end.
		populateSpace(players);


		for(int i = 0 ; i < players.size(); i++){
			colorPlayer.put(players.elementAt(i), colorMap[i]);
        }

		//Initial message
		for(Player player : players){
			player.send("U " + xsize + " " + ysize + " " + colorPlayer.get(player), thread);
		}


		System.out.println("U " + xsize + " " + ysize);
		
		for( int i = 0 ; i < players.size(); i++){
			Player player = players.get(i);
			// Team number is i % numTeams. With the ABAB order from main, neighbours are on
			// different teams.
			System.out.println("C " + player.getName() + " " + colorPlayer.get(player) + " " + i%numTeams);
        }


		// The state is built once here and rebuilt after every round's moves.
		String output = getOutput();
		while(alive){//Za svaku rundu
			
			int [] scores = computeScores();
			
			//If the gui is turned on, send it information about new state
			if(isGui){
				gui.addState(new Vector<Planet>(planets.values()), fleets, scores);
			}
			//stanje je opet u obliku
			//planet_id x y size num_ships owner_id
			//fleet_id num_ships starget_planet_id destination_planet_id remaining_time owner_id
			
			if(rund++ < maxRund){
				// MESSAGES: appendMesages adds the message to output
				String[] outputs = appendMessages(output);
				//Send status to each player
				for(int i = 0; i < players.size(); i++){
					Player player = players.get(i);
					synchronized (thread) {
						try {
							// Waits 10 ms on the shared monitor before each send.
							thread.wait(10);
						} catch (InterruptedException ex) {
						}
					}
					player.send(outputs[i], thread);
				}

				//This map is used for sending messages other players - first key is from who second, which message
				messages = new HashMap<Player, ArrayList<String>>();

				//Recieve response from each player
				for(int i1 = 0; i1 < players.size(); i1++){
					Player player = players.get(i1);
					// Collects the player's lines up to "E" or until timeout.
					String response = player.getUntil(timeout, thread, "E");//end of flag
					//If validation is not successful, kill players
					if(!validateResponse(response, player)){

                        this.output.writeln("L "+player.getName()+" " + error);
						killPlayer(player);
						continue;
					}

					processResponse(response, player);
				}

				int[] updatedScores = getStatus();
				
				output = getOutput();

				//If score is zero, let all players know that the player has lost
				
				for(int i = 0; i < scores.length; i++) {
					// Compared with the scores from the start of the round, so each elimination is
					// reported once.
					if (updatedScores[i] == 0 && scores[i] != 0) {
						for (Player player : players) {
							player.send("L " + players.get(i).getName() + " out_of_ships", thread);
						}
						players.get(i).turnsPlayed = rund;
						this.output.writeln("L " + players.get(i).getName() + " out_of_ships");
					}
				}
				

				//Check if a team has won
				int teamAlive = -1;
				// Uses start-of-round scores. The game ends when every player with ships is on one
				// team, or when no one has ships. Example: 2 teams, [5,0,3,0] → only team 0 → end.
				boolean gameEnd = true;
				for(int i = 0; i < scores.length; i++){
					if(scores[i] > 0){
						if(teamAlive == -1){
							teamAlive = i % numTeams;
						}else if( i % numTeams != teamAlive){
							gameEnd = false;
							break;
						}
					}
				}
				if(gameEnd){
					for(int i = 0; i < scores.length; i++){
						if(scores[i] > 0){
							players.get(i).winner = true;
							players.get(i).turnsPlayed = rund;
						}
					}
					
				}
				alive = !gameEnd;
			}else{
				// max starts at 0, so if every score is 0, every player ends up in best.
				int max = 0;
				ArrayList<Integer> best = new ArrayList<Integer>();
				for(int i = 0; i < scores.length; i++){
					if(max < scores[i]){
						max = scores[i];
						best.clear();
						best.add(i);
					}else if(max == scores[i]){
						best.add(i);
					}
				}
				for(int i = 0; i < scores.length; i++){
					if (scores[i] > 0 && !(best.contains(i))) {
						this.output.writeln("L " + players.elementAt(i).getName() + " out_of_turns\n");
					}
				}
				if(best.size() > 1){
					best.forEach(integer -> {
						// One D line per tied player.
						this.output.writeln("D\n");
					});
				}
				alive = false;
				break;
			}
		}
		
		
		//Finish calculating fleet moves
		while(!fleets.isEmpty()){
			int [] scores = getStatus();
			
			if(isGui){
				gui.addState(new Vector<Planet>(planets.values()), fleets, scores);
			}
			
			getOutput();
			
			rund++;
		}
		
		//Wait until the gui is finished before quitting
		if(isGui){
			try {
				while(gui.hasMoreToDraw()){
					Thread.sleep(1000);
				}
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
		
		GameStatistics.printStatistics(players, this);
	}

	/*
	Function for joining all messages
	 */
	private String[] appendMessages(String output){
		String toSend[] = new String[players.size()];

		//We append the default output state
		for(int i = 0; i < players.size(); i++){
			toSend[i] = output;
		}


		//From whom
		for(int i = 0; i < players.size(); i++){
			Player playerTmp = players.get(i);

		//For each player check from whom he can get messages
		int checkFrom = i%numTeams;
			ArrayList<String> messagesTmp = messages.get(playerTmp);
			if(messagesTmp != null){
				//TEAM: self
				for(int j = 0; j < players.size(); j++){
					if(j%numTeams == checkFrom && j != i){
						// Removes only the S, keeping the newline before it.
						String messagesToSend = toSend[j].substring(0,toSend[j].length()-1);
						for (String message : messagesTmp){
								messagesToSend += message + "\n";
						}
						messagesToSend += "S";
						toSend[j] = messagesToSend;
					}
				}

			}

		}

		return toSend;
	}

	/**
	 * Planets go neutral with their ships kept in place, and the player's fleets vanish.
	 */
	public void killPlayer(Player player){


		//Set all planets owned by that player to neutral
		for(Planet planet : planets.values()){
			if(planet.getOwner() == player){
				planet.setOwner(null);
			}
		}

		//Remove all fleets belonging to that player
		fleets.removeIf(fleet -> fleet.getOwner() == player);

		player.die();

	}

}
