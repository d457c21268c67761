package com.velsanix.map.interfaces;

import java.util.List;

/**
 * Interface for components that can receive commands
 */
public interface CommandReceiver {
    /**
     * Process a map command
     * @param command The command to process
     */
    void onReceiveCommand(MapCommand command);
    
    /**
     * Get the list of pending commands
     * @return List of commands waiting to be processed
     */
    List<MapCommand> getCommandQueue();
}
