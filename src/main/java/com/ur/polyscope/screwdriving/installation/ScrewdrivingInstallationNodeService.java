/*
 * Registers the screwdriving installation node with a localized title and a view built with the
 * system locale. It creates the contribution with the node's data model, the API provider, the
 * wrapped drivers from ProxyScrewdriver, and a ScrewdriverSelection over that same data model. The
 * program context passed to the constructor is shared by every contribution this service creates.
 * configureContribution changes no setting.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * The screwdriving installation node: the user-defined screwdriver or one of the wrapped drivers.
 */
public class ScrewdrivingInstallationNodeService implements SwingInstallationNodeService<ScrewdrivingInstallationNodeContribution, ScrewdrivingInstallationNodeView> {

    /**
     * One instance per service, handed to every installation contribution that
     * createInstallationNode builds.
     */
    private final ScrewdrivingProgramContext screwdrivingProgramContext;

    public ScrewdrivingInstallationNodeService(ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    @Override
    public void configureContribution(ContributionConfiguration configuration) {
    }

    @Override
    public String getTitle(Locale locale) {
        return new TextResourceImpl(locale).screwdriving();
    }

    @Override
    public ScrewdrivingInstallationNodeView createView(ViewAPIProvider apiProvider) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        // The view also receives the locale itself, next to the text resource made from it.
        return new ScrewdrivingInstallationNodeView(new TextResourceImpl(locale), locale);
    }

    @Override
    public ScrewdrivingInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider,
                                                                           ScrewdrivingInstallationNodeView view,
                                                                           DataModel model, CreationContext context) {
        Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        TextResource textResource = new TextResourceImpl(locale);
        // The model goes both to the contribution and to the selection, so the selection's
        // screwdriver key lives in this node's own data. The selection matches saved names against
        // the toString of each driver from getScrewdrivers; a name with no match comes back as a
        // MissingScrewDriver.
        return new ScrewdrivingInstallationNodeContribution(model, apiProvider, view, textResource,
                ProxyScrewdriver.getScrewdrivers(),
                new ScrewdriverSelection(model, ProxyScrewdriver.getScrewdrivers(), textResource),
                screwdrivingProgramContext);
    }
}
