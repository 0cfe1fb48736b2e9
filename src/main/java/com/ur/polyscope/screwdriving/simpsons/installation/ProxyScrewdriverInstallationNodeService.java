/*
 * Wraps a screwdriver contribution so it can act as a Swing installation node, with the driver
 * node builder supplying the underlying view and node contribution. createInstallationNode drives
 * the contribution through its setup steps in order: title, screwdriver capabilities, then
 * installation configuration. Each RuntimeException from these steps is recorded instead of
 * propagated, and the node counts as configured correctly only if no exception was recorded. The
 * static TCP configuration factory must be injected before createInstallationNode runs. Definition
 * state and data-model reset calls are passed on to the custom configuration when it supports
 * them.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.polyscope.installation.urcap.proxy.DataModelResetable;
import com.ur.polyscope.installation.urcap.proxy.Defined;
import com.ur.polyscope.installation.urcap.proxy.DriverNodeBuilder;
import com.ur.polyscope.screwdriving.simpsons.AbstractProxiedService;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.CapabilityServiceImpl;
import com.ur.polyscope.screwdriving.simpsons.ContributionConfigurationImpl;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverConfigurationImpl;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverContext;
import com.ur.polyscope.screwdriving.simpsons.SystemConfigurationImpl;
import com.ur.polyscope.tcp.urcap.TcpConfigurationFactory;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.PoseFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

import java.util.Locale;

import javax.inject.Inject;
import javax.swing.ImageIcon;

public class ProxyScrewdriverInstallationNodeService extends AbstractProxiedService implements SwingInstallationNodeService<InstallationNodeContribution, BasicScrewdriverInstallationNodeView>, SelectableScrewdriver, DataModelResetable
{
	/**
	 * Static, so one injected factory serves every instance; createInstallationNode dereferences
	 * it with no null check.
	 */
	private static TcpConfigurationFactory tcpConfigurationFactory;
	private final ScrewdriverContribution service;
	private final ContributionConfigurationImpl contributionConfiguration;
	private ScrewdriverContext screwdriverContext;
	/**
	 * The constructor can supply an initial exception, and each failing step in
	 * createInstallationNode overwrites it, so the last failure wins.
	 */
	private RuntimeException exceptionThrownDuringCreate = null;
	private String title;
	private BasicScrewdriverInstallationNodeView view;
	private DriverNodeBuilder driverNodeBuilder;
	private InstallationNodeContribution wrappedContribution;
	private CustomUserInputConfiguration customConfiguration;
	private Locale locale;
	/**
	 * Set only at the end of createInstallationNode when no exception is recorded, and never set
	 * back to false.
	 */
	private boolean configuredCorrectly;

	public ProxyScrewdriverInstallationNodeService(ScrewdriverContribution service,
												   ContributionConfigurationImpl contributionConfiguration,
												   RuntimeException exceptionThrownDuringCreate,
												   DriverNodeBuilder driverNodeBuilder)
	{
		super(service.getClass());
		this.service = service;
		this.contributionConfiguration = contributionConfiguration;
		this.driverNodeBuilder = driverNodeBuilder;
		this.exceptionThrownDuringCreate = exceptionThrownDuringCreate;
	}

	@Inject
	public static void setTcpConfigurationFactory(TcpConfigurationFactory tcpConfigurationFactory)
	{
		ProxyScrewdriverInstallationNodeService.tcpConfigurationFactory = tcpConfigurationFactory;
	}

	@Override
	public void configureContribution(ContributionConfiguration contributionConfiguration)
	{
		// Rethrows whatever exception is recorded at the time of the call, so a failure captured
		// elsewhere surfaces here.
		if (exceptionThrownDuringCreate != null)
			throw exceptionThrownDuringCreate;
	}

	@Override
	public String getTitle(Locale locale)
	{
		// The first title is cached, so a later call with a different locale still returns the
		// title for the first locale.
		if (title==null)
		{
			title = service.getTitle(locale);
		}
		return title;
	}

	@Override
	public BasicScrewdriverInstallationNodeView createView(ViewAPIProvider viewAPIProvider)
	{
		SwingInstallationNodeView<? extends InstallationNodeContribution> wrappedView = driverNodeBuilder.createView(viewAPIProvider, contributionConfiguration.getLogo());
		view = new BasicScrewdriverInstallationNodeView(wrappedView);

		return view;
	}

	@Override
	public InstallationNodeContribution createInstallationNode(InstallationAPIProvider installationAPIProvider,
															   BasicScrewdriverInstallationNodeView basicScrewdriverInstallationNodeView,
															   DataModel dataModel,
															   CreationContext creationContext)
	{
		// Stored because the capability service and the mandatory capabilities are built with this
		// locale.
		locale = installationAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();

		// Call getTitle(locale) early so that an exception from the contribution is recorded
		try
		{
			getTitle(locale);
		}
		catch (RuntimeException e)
		{
			exceptionThrownDuringCreate = e;
		}

		screwdriverContext = new ScrewdriverContext();

		customConfiguration = driverNodeBuilder.createCustomConfiguration(dataModel);

		ValueFactoryProvider valueFactoryProvider = installationAPIProvider.getInstallationAPI().getValueFactoryProvider();
		PoseFactory poseFactory = valueFactoryProvider.getPoseFactory();
		ScrewdriverAPIProvider screwdriverAPIProvider = new ScrewdriverAPIProviderImpl(poseFactory, installationAPIProvider.getSystemAPI(), installationAPIProvider.getInstallationAPI().getIOModel());

		// Capabilities may be registered only while configureScrewdriver runs. The finally block
		// closes that window whether or not the contribution throws.
		screwdriverContext.setCapabilityRegistrationAllowed(true);
		try
		{
			service.configureScrewdriver(new ScrewdriverConfigurationImpl(new CapabilityServiceImpl(screwdriverContext.getCapabilitiesDefinition(), this, locale, screwdriverContext)), screwdriverAPIProvider);
		}
		catch (RuntimeException e)
		{
			exceptionThrownDuringCreate = e;
		}finally
		{
			screwdriverContext.setCapabilityRegistrationAllowed(false);
		}

		// The TCP configuration is keyed by the contribution's class, with an empty string as the
		// second argument.
		TCPConfiguration tcpConfiguration = tcpConfigurationFactory.createTCPConfiguration(service.getClass(), "");
		try
		{
			service.configureInstallation(customConfiguration, new SystemConfigurationImpl(installationAPIProvider), tcpConfiguration, screwdriverAPIProvider);
			// Runs only if configureInstallation returns normally, and adds to the capabilities
			// definition directly, after the registration window has closed.
			addMandatoryCapabilities(service, screwdriverContext);
		}
		catch (RuntimeException e)
		{
			exceptionThrownDuringCreate = e;
		}

		// Built even when an exception was recorded. The script callback writes nothing, because
		// the actual script comes from the registered capabilities.
		wrappedContribution = driverNodeBuilder.createNodeContribution(scriptWriter -> {},
																	   basicScrewdriverInstallationNodeView.getWrappedView());

		// If we can get here without any exceptions, we are configured correctly
		if (exceptionThrownDuringCreate==null)
			configuredCorrectly = true;

		return wrappedContribution;
	}

	/**
	 * Adds the start and stop capabilities. Each lambda forwards to the contribution's script
	 * generator and casts the generic parameters to ScrewdriverParameters, so callers must pass
	 * that type.
	 */
	private void addMandatoryCapabilities(ScrewdriverContribution screwdriverContribution, ScrewdriverContext screwdriverContext)
	{
		screwdriverContext.getCapabilitiesDefinition().addCapability(
			new Capability<>(Capability.CapabilityType.START_DRIVE_SCREW,
							 (scriptWriter, screwdriverParameters) -> screwdriverContribution.generateStartScrewdriverScript(scriptWriter, (ScrewdriverParameters) screwdriverParameters),
							 this,
							 locale));

		screwdriverContext.getCapabilitiesDefinition().addCapability(
			new Capability<>(Capability.CapabilityType.STOP_DRIVE_SCREW,
							 (scriptWriter, screwdriverParameters) -> screwdriverContribution.generateStopScrewdriverScript(scriptWriter, (ScrewdriverParameters) screwdriverParameters),
							 this,
							 locale));
	}

	@Override
	public String toString()
	{
		// Identifies the proxy by the wrapped contribution's class name.
		return service.getClass().getName();
	}

	@Override
	public BasicScrewdriverInstallationNodeView getView()
	{
		return view;
	}

	@Override
	public void updateWrappedView()
	{
		// Does nothing until createInstallationNode has created the wrapped contribution.
		if (wrappedContribution!=null)
			wrappedContribution.openView();
	}

	@Override
	public ImageIcon getLogo()
	{
		return contributionConfiguration.getLogo();
	}

	public ScrewdriverContext getScrewdriverContext()
	{
		return screwdriverContext;
	}

	public boolean isDefined()
	{
		// An incorrectly configured node is never defined. Otherwise the custom configuration
		// decides when it implements Defined, and a configuration that does not implement it
		// counts as defined.
		if (!configuredCorrectly)
			return false;

		if (customConfiguration instanceof Defined)
			return ((Defined) customConfiguration).isDefined();
		else
			return true;
	}

	@Override
	public boolean isConfiguredCorrectly()
	{
		return configuredCorrectly;
	}

	public ScrewdriverContribution getScrewdriverContribution()
	{
		return service;
	}

	@Override
	public void finalizeDataModelReset()
	{
		// Only custom configurations that implement DataModelResetable take part in a reset. For
		// any other configuration this does nothing, and isFinalizeRequired returns false.
		if (customConfiguration instanceof DataModelResetable)
			((DataModelResetable) customConfiguration).finalizeDataModelReset();
	}

	@Override
	public boolean isFinalizeRequired()
	{
		if (customConfiguration instanceof DataModelResetable)
			return ((DataModelResetable) customConfiguration).isFinalizeRequired();
		else
			return false;
	}

	public RuntimeException getExceptionThrownDuringCreate()
	{
		return exceptionThrownDuringCreate;
	}
}
