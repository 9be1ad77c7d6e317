package gg;

import java.util.ArrayList;
import java.util.List;

import oracle.goldengate.testutil.ConsoleFactory;
import oracle.goldengate.util.Convert;

import org.kohsuke.args4j.CmdLineException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for dispatching and handling some console-based requests.
 * <p>
 */
public class Console {
    
    private static final Logger logger = LoggerFactory.getLogger(Console.class);
    
    private List<ConsoleFactory.ConsoleAction> actionList;
    /**
     * Each action gets a fresh array copy of the stored arguments, so an action that replaces or
     * edits its array does not affect the next action.
     */
    private List<String> arguments;
    
    /**
     * Constructor
     */
    public Console() {
        // Both lists start empty, so run() with no actions does nothing, and without setArgs()
        // each action gets an empty array.
        actionList = new ArrayList<ConsoleFactory.ConsoleAction>();
        arguments = new ArrayList<String>();
    }
    /**
     * Adds an action to perform (side-effect).
     * 
     * @param action
     *            The action to perform when {@link #run(String[])} is invoked.
     */
    public void addAction(ConsoleFactory.ConsoleAction action) {
        actionList.add(action);
    }
    
    public List<ConsoleFactory.ConsoleAction> getActionList() {
        return actionList;
    }
    
    /**
     * @return The number of actions that have been added to this console.
     */
    public int getActionCount() {
        return actionList.size();
    }
    /**
     * Sets arguments (not options) on the console.
     * 
     * @param arguments
     *            The arguments to set.
     */
    public void setArgs(List<String> arguments) {
        // Keeps the caller's list rather than copying it, so later changes to that list show up in
        // run().
        this.arguments = arguments;
    }
    
    /**
     * Executes the actions enqueued in this instance.
     * 
     * @param args
     *            Arguments from super console.
     */
    public void run(String[] args) {
        // Actions run in the order they were added, each with the arguments from setArgs(). The
        // args parameter is not passed on.
        for (ConsoleFactory.ConsoleAction action : actionList) {
            action.execute(arguments.toArray(new String[arguments.size()]));
        }
    }
    
    public static void main(String args[]) throws CmdLineException {
        logger.debug("Running 'Console.main' with args: " + Convert.arrayToString(args));
        
        ConsoleFactory consoleFact = new ConsoleFactory(args);
        Console c = consoleFact.getConsole();
        
        c.run(args);
    }
}
