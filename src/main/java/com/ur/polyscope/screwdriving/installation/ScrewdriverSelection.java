package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.List;

/**
 * The selected screwdriver, kept in the node's data model by the driver's name (its toString()).
 * No name is the user-defined screwdriver (null); a name that no wrapped driver has is a
 * MissingScrewDriver.
 */
public class ScrewdriverSelection {
    private static final String KEY_SCREWDRIVER = "screwdriver";

    private final DataModel dataModel;
    private final List<? extends SelectableScrewdriver> screwdrivers;
    private final TextResource textResource;

    ScrewdriverSelection(DataModel dataModel, List<? extends SelectableScrewdriver> screwdrivers, TextResource textResource) {
        this.dataModel = dataModel;
        this.screwdrivers = screwdrivers;
        this.textResource = textResource;
    }

    public SelectableScrewdriver get() {
        String name = dataModel.get(KEY_SCREWDRIVER, (String) null);
        if (name == null) {
            return null;
        }
        for (SelectableScrewdriver screwdriver : screwdrivers) {
            if (name.equals(screwdriver.toString())) {
                return screwdriver;
            }
        }
        return new MissingScrewDriver(name, textResource);
    }

    public void set(SelectableScrewdriver screwdriver) {
        if (screwdriver == null) {
            dataModel.remove(KEY_SCREWDRIVER);
        } else {
            dataModel.set(KEY_SCREWDRIVER, screwdriver.toString());
        }
    }

    /**
     * True when the user-defined screwdriver is selected.
     */
    public boolean isEmpty() {
        return dataModel.get(KEY_SCREWDRIVER, (String) null) == null;
    }
}
