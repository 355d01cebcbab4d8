/*
 * Parses command-line options and player names, builds a Batalja game with its players interleaved
 * by team, and runs it on its own thread. main sets the static team count and graphics flags
 * before any player is added. start launches every player and then the game thread, whose run
 * pauses, calls play, stops every player and exits the process. alive is the flag that die clears
 * and that play's loop reads.
 */
package eu.prirenia;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class Game implements Runnable {
    protected Vector<Player> players = new Vector<Player>();
    protected final Thread thread = new Thread(this);
    protected Output output = new Output();
    protected int timeout = 1000;
    protected boolean alive = true;
    protected static int numTeams = 2;
	protected static boolean isGui;
    protected static Gfx gui;
    protected static boolean isRetina = false;

    public static void main(String[] args) {
        //We find out how many teams exist
        numTeams = 2;
        boolean areTeamsDefined = false;

        //Graphics are on by default; only 2 team games with 4 players can show them
        isGui = true;

        int firstPlayer = 0; //For finding the right player


       	if(args.length < 1){
        	System.out.println("Usage: [--nteams=x] [--gui=true/false] <player1> <player2> ... <playerN>");
        	System.out.println("Note: if nteams is not 2 and 4 players are not provided, gui is set to false.");
        	System.exit(1);
        }


		//Parameter loading
        for (String s : args){
            // Each recognised option increments firstPlayer, so the player names are taken to be
            // the arguments after that many entries; options must come before the names.
            if( s.startsWith("-nteams=")){
                // A value that is not a number makes Integer.parseInt throw NumberFormatException,
                // which ends main.
                numTeams = Integer.parseInt(s.split("=")[1]);
                areTeamsDefined = true;
                firstPlayer++;
            }
            if( s.startsWith("-gui=")){
                 isGui = Boolean.parseBoolean(s.split("=")[1]);
                 firstPlayer++;
            }
            if( s.startsWith("-help")){
                System.out.println("Usage: [-nteams=x] [-gui=true/false] [-retina=true/false] <player1> <player2> ... <playerN>");
                System.out.println("Note: if nteams is not 2 and 4 players are not provided, gui is set to false.");
                System.exit(0);
            }
			if( s.startsWith("-retina=")){
				isRetina = Boolean.parseBoolean(s.split("=")[1]);
				firstPlayer++;
			}
        }

		//The gui is only kept for 2 teams of 2 players
		int numberOfPlayers = args.length - firstPlayer;
		// Graphics stay on only for exactly 2 teams and 4 players, even when -gui=true was given.
		if(!(numTeams == 2 && numberOfPlayers == 4)){
			isGui = false;
		}

		// Divisibility is checked for the default 2 teams too, so no player is left out.
		if(numberOfPlayers % numTeams != 0){
			System.out.println("Number of players should be divisible by: " + numTeams);
			System.exit(1);
		}


        try {
            Game evaluator = new Batalja();
            //We need to make sure the order of players follows the rule: ABABAB
            HashMap<Integer, Vector<String>> pairs = new HashMap<Integer, Vector<String>>();
            int idx = 0;
            // Splits the names into consecutive blocks of numberOfPlayers / numTeams; for example,
            // names a b c d with 2 teams give block 0 = a b and block 1 = c d.
            for (int i = firstPlayer; i < args.length; i++) {
                pairs.putIfAbsent(idx, new Vector<String>());
                Vector<String> tmp = pairs.get(idx);
                tmp.add(args[i]);

               if(tmp.size() >= numberOfPlayers / numTeams){
                    idx++;
                }
            }

            //Players are added in order ABABAB
            for(int i = 0; i < numberOfPlayers / numTeams; i++) {
                for (int j = 0; j < numTeams; j++){
                    evaluator.addPlayer(pairs.get(j).get(i));
                }
            }

            evaluator.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addPlayer(String dirname) {
        players.add(new Player(dirname,output));
    }

    public void start() {
        for (Iterator<Player> it = players.iterator(); it.hasNext();) {
            Player player = it.next();
            player.start();
        }
        thread.start();
    }

    public void die() {
        alive = false;
    }

    protected void play() {}

    @Override
    public void run() {
        // wait needs the monitor of thread, hence the synchronized block; the three timed waits
        // give about three seconds before play starts, with a dot printed for each.
        synchronized(thread) {
            try {
                System.err.print(".");
                thread.wait(1000);
                System.err.print(".");
                thread.wait(1000);
                System.err.print(".");
                thread.wait(1000);
                System.err.print("\n");
            } catch (InterruptedException ex) {
            }
        }

        play();
        for (Iterator<Player> it = players.iterator(); it.hasNext();) {
            Player player = it.next();
            player.die();
        }
        // The process exits with status 1 here even after a normal game.
        System.exit(1);
    }
}
