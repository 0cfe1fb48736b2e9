package com.ur.polyscope.screwdriving.handlers;

/**
 * The machine error handler child of the screwdriving node.
 */
public interface MachineErrorHandlerType {
}
