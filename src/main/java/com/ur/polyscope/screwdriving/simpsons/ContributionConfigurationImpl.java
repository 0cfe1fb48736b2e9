package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.installation.ContributionConfiguration;

import javax.swing.ImageIcon;

/**
 * What a driver tells about itself in configureContribution: its logo.
 */
public class ContributionConfigurationImpl implements ContributionConfiguration {
  private ImageIcon logo;

  @Override
  public void setLogo(ImageIcon logo) {
    this.logo = logo;
  }

  /**
   * Null when the driver set none.
   */
  public ImageIcon getLogo() {
    return logo;
  }
}
