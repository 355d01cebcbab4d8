/*
 * Runs one external program as a player in its own directory and trades lines of text with it
 * through a worker thread. The worker starts the program, then holds its own monitor and waits. A
 * caller stores a request in shared fields, wakes the worker, and waits on its own thread object
 * until the reply arrives or a timeout passes. send writes straight to the program's input once
 * the worker is waiting, while getUntil hands the reading to the worker so that a slow program can
 * be timed out. start must run first, or both methods spin on sleeping forever.
 */
package eu.prirenia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Player implements Runnable
{
    private boolean debug = false;
    private BufferedReader stdin;
    private PrintStream stdout;
    private Thread thread;
    private Output output;
    private String dirname;
    private boolean alive = true;
    /**
     * True while the worker is parked in wait, or for good once it has ended; callers busy-wait on
     * it before talking to the program.
     */
    private volatile boolean sleeping = false;
    private volatile Process process;
    /**
     * Request codes the caller leaves in action for the worker to act on after it is woken.
     */
    private static final int ACTION_NULL = 0,
    ACTION_GET = 2, ACTION_GET_UNTIL = 3;
    private String until;
    private int action = ACTION_NULL;
    private static String classname = "Player";
    /**
     * Text of the last reply the worker read, handed back by getUntil.
     */
    private String outdata = "";
    /**
     * The caller's thread object, which the worker notifies when a reply is ready.
     */
    private Thread thatThread = null;
    /**
     * Set true by the worker once a reply is stored, so the caller can tell a delivered reply from
     * a timeout.
     */
    private boolean interrupted = false;

    /**
     * Total milliseconds spent waiting on the program's replies, added up over all reads.
     */
    public int time = 0;

    int turnsPlayed = 1000;
    boolean winner = false;

    int fleetGenerated = 0;
    int fleetLost      = 0;
    int fleetReinforced = 0;

    int numFleetGenerated = 0;
    int numFleetLost      = 0;
    int numFleetReinforced = 0;

    int largestAttack   = 0;
    int largestLoss     = 0;
    int largestReinforcement = 0;

    int planetsLost     = 0;
    int planetsConquered = 0;
    int planetsDefended = 0;
    int planetsAttacked = 0;

    int totalTroopsGenerated = 0;

    /**
     * Only creates the worker thread, named after the directory; nothing runs until start.
     */
    public Player(String dirname, Output output){
        this.dirname = dirname;
        this.output = output;
        thread = new Thread(this, dirname);
    }

    public void start(){
        alive = true;
        thread.start();
    }

    public void send(String data, Thread thread){
        // Spins until the worker is waiting, or has ended, so that stdout exists before the write.
        while(!sleeping){ //check if your asleep, this should always be true
        }
        if(alive){
            synchronized(thread){
                try{
                    // Pauses for 1 ms; the caller must hold its own monitor to call wait on it.
                    thread.wait(1);
                } catch(Exception e){}
            }
            try {
                // Adds a newline unless one is already there, so the program's line read can
                // complete.
                if (data.charAt(data.length() - 1) != '\n') {
                    data = data + "\n";
                }
                if (debug) System.err.println("> " + dirname + ": " + data);
                stdout.write(data.getBytes());
            } catch (IOException ioe){
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Returns the reply lines, "L exit" if the program has gone, or "L timeout" if no reply came
     * within timeout milliseconds; each outcome is also echoed to output with the player's name.
     */
    public String getUntil(int timeout, Thread thread, String until){
        while(!sleeping){}
        if(!alive){
            output.writeln(getName() + ">L exit");
            return "L exit";
        }
        synchronized(thread){
            this.until = until;
            try{
                thread.wait(1);
            } catch(Exception e){}
            // Request fields are set before the notify, because the worker reads until, thatThread
            // and action as soon as it wakes.
            interrupted = false;
            thatThread = thread;
            action = ACTION_GET_UNTIL;
            // Entering the worker's monitor is only possible while the worker sits in wait, since
            // it holds that monitor at all other times.
            synchronized(this.thread){ this.thread.notify(); } 
            // A timeout of 0 makes Object.wait block until the worker notifies.
            try{ thread.wait(timeout); }catch(Exception ex){ interrupted = true; }
            if(!alive){
                output.writeln(getName() + ">L exit");
                return "L exit";
            }
            if(!interrupted){
                output.writeln(getName() + ">L timeout");
                return "L timeout";
            }
            // Treats a null reply as empty text.
            if(outdata == null){ outdata = ""; }
            return outdata;
        }
    }

    public void die(){
        // Destroying the process ends a read that its program never answers. Interrupting breaks
        // the worker out of its wait, and with alive false it leaves the loop.
        if(process != null){
            process.destroy();
        }
        thread.interrupt();
        synchronized(thread){
            alive = false;
            // Clearing the request means a woken worker does no further reads.
            action = ACTION_NULL;
            thread.notify();
        }
    }

    public String getName()
    {
        return dirname;
    }

    public void run()//all our players are running as multiple threads. this is where the threads run
    {
        try
        {
            List<String> command = new ArrayList<>();
            // Prefers a compiled Player.class, run with java, over an executable named Player; if
            // neither exists the player is marked dead, and getUntil then answers "L exit".
            if (new File(dirname + "/" + classname + ".class").exists())
            {
                command.add("java");
                command.add(classname);
            }
            else if (new File(dirname + "/" + classname).exists())
            {
                command.add("./" + classname);
            }
            else
            {
                alive = false;
                return;
            }

            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(new File(dirname));
            // The program's error stream goes to this JVM's stderr.
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            process = builder.start();

            stdin = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Autoflush sends each written line out without a separate flush.
            stdout = new PrintStream(process.getOutputStream(), true);

            // The worker keeps its own monitor for the whole loop and releases it only inside
            // wait.
            synchronized(thread){
                while(alive){
                    try{
                        if(debug) System.err.println("> " + dirname + " sleeping...");
                        sleeping = true;
                        thread.wait();//wait to wake up
                    }catch(InterruptedException ex){}
                    sleeping = false;
                    try{
                        // exitValue throws while the program still runs, which is caught below;
                        // any exit code other than -1 ends the loop.
                        if(process.exitValue() != -1){//check to see if the process has died off
                            alive = false;
                            break;
                        }
                    }catch(IllegalThreadStateException ex){}
                    if(debug) System.err.println(">" + dirname + " woke up! action = " + action);
                    long time = 0L;
                    // With ACTION_NULL, as after die or a notify with no request, nothing is read.
                    switch(action){
                        case ACTION_GET:
                            time = System.currentTimeMillis();
                            outdata = stdin.readLine();
                            if(debug) System.err.println("< " + dirname + ": " + outdata);
                            this.time += System.currentTimeMillis() - time;
                            interrupted = true;
                            synchronized(thatThread){ thatThread.notify(); }
                            break;
                        case ACTION_GET_UNTIL:
                            time = System.currentTimeMillis(); 
                            String out = ""; outdata = "";
                            while (true){
                                out = stdin.readLine();
                                // A program that ends or closes its output mid-reply has left.
                                if (out == null) { alive = false; break; }
                                outdata += out + "\n";
                                // Reading stops at the until line or at any line starting with
                                // "L", and that line stays in the reply; with until "end", lines
                                // "a" and "end" give "a\nend\n".
                                if (out.equals(until) || out.startsWith("L")) break;
                            }
                            if(debug) System.err.println("< " + dirname + ": " + out);
                            this.time += System.currentTimeMillis() - time; // calculate time
                            interrupted = true;
                            synchronized(thatThread){ thatThread.notify(); }
                            break;
                    }
                    // Clearing the request keeps a later wake without a new request from reading
                    // again.
                    action = ACTION_NULL;
                }
                process.destroy();
            }
        }catch(Exception exception){
            System.err.println("ERROR: " + dirname);
            exception.printStackTrace();
        }finally{
            if(process != null){
                process.destroy();
            }
            // An ended worker never waits again, so send and getUntil must not spin on it, nor
            // write to a program that is gone or never started.
            alive = false;
            sleeping = true;
        }
    }
}
