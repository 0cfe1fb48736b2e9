package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.installation.BasicScrewdriverInstallationNodeView;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;

import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * A saved selection whose driver is no longer there: shown with the missing-driver text, never
 * configured correctly, no script.
 */
public class MissingScrewDriver implements SelectableScrewdriver {
    private final String name;
    private final TextResource textResource;

    MissingScrewDriver(String name, TextResource textResource) {
        this.name = name;
        this.textResource = textResource;
    }

    @Override
    public String getTitle(Locale locale) {
        return textResource.missingUrcap();
    }

    @Override
    public ImageIcon getLogo() {
        return null;
    }

    @Override
    public BasicScrewdriverInstallationNodeView getView() {
        return null;
    }

    @Override
    public void updateWrappedView() {
    }

    @Override
    public boolean isConfiguredCorrectly() {
        return false;
    }

    /**
     * The saved driver name, so that storing this selection again keeps it.
     */
    @Override
    public String toString() {
        return name;
    }
}
