/*
 * A plain, changeable holder for the user-defined screwdriver's settings: the TCP, three inputs,
 * up to four program selection outputs, a start output, and the delay after program selection.
 * CapabilityGenerator reads it to build capabilities and skips every null signal. The getters
 * return the stored objects themselves, so the program selection array is shared with whoever set
 * or fetched it.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.tcp.TCP;

/**
 * The user-defined screwdriver as the installation node has it set up; null means not chosen.
 */
public class NativeScrewdrivingConfiguration {
    private TCP tcp;
    private IO okInput;
    private IO nokInput;
    private IO readyInput;
    /**
     * Starts as four null slots. The setter can put in an array of any length, and
     * CapabilityGenerator uses every non-null entry in order, the first as the lowest bit.
     */
    private IO[] programSelectionOutputs = new IO[4];
    private IO startOutput;
    /**
     * Defaults to 0; it is the sleep written after the program selection outputs.
     */
    private double delayTimeInSeconds;
    private SelectableScrewdriver sd;

    public TCP getTcp() {
        return tcp;
    }

    public void setTcp(TCP tcp) {
        this.tcp = tcp;
    }

    public IO getOkInput() {
        return okInput;
    }

    public void setOkInput(IO okInput) {
        this.okInput = okInput;
    }

    public IO getNokInput() {
        return nokInput;
    }

    public void setNokInput(IO nokInput) {
        this.nokInput = nokInput;
    }

    public IO getReadyInput() {
        return readyInput;
    }

    public void setReadyInput(IO readyInput) {
        this.readyInput = readyInput;
    }

    /**
     * Four slots; slot i is program selection output i+1.
     */
    public IO[] getProgramSelectionOutputs() {
        return programSelectionOutputs;
    }

    public void setProgramSelectionOutputs(IO[] programSelectionOutputs) {
        this.programSelectionOutputs = programSelectionOutputs;
    }

    public IO getStartOutput() {
        return startOutput;
    }

    public void setStartOutput(IO startOutput) {
        this.startOutput = startOutput;
    }

    public double getDelayTimeInSeconds() {
        return delayTimeInSeconds;
    }

    public void setDelayTimeInSeconds(double delayTimeInSeconds) {
        this.delayTimeInSeconds = delayTimeInSeconds;
    }

    /**
     * The selected driver; null for the user-defined screwdriver.
     */
    public void setSD(SelectableScrewdriver sd) {
        this.sd = sd;
    }
}
