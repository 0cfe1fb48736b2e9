/*
 * Scales a logo to fit inside a width-by-height box while keeping its aspect ratio. It returns
 * null for a missing logo or one with zero width or height.
 */
package com.ur.polyscope.screwdriving.util;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageUtilities
{
	public static Icon createScaledLogo(ImageIcon logo, int width, int height)
	{
		if (logo == null) return null;

		int w = logo.getIconWidth();
		int h = logo.getIconHeight();
		if (w == 0 || h == 0) return null;

		return getScaledIcon(logo, width, height);
	}

	private static Icon getScaledIcon(ImageIcon icon, int desiredWidth, int desiredHeight)
	{
		int height = icon.getIconHeight();
		int width = icon.getIconWidth();
		double ratio = (double) width / height;
		double desiredRatio = (double) desiredWidth / desiredHeight;
		// Example: a 200x100 icon (ratio 2.0) in a 100x100 box (ratio 1.0) is too wide, so its
		// width is fixed at 100 and its height becomes 50. A 50x100 icon (ratio 0.5) instead has
		// its height fixed at 100.
		boolean tooWide = ratio > desiredRatio;
		Image scaled;
		if (tooWide) // use desired width, adjust height
		{
			scaled = getFixedWidthImageWithCorrectAspectRatio(desiredWidth, icon);
		}
		else // use desired height, adjust width
		{
			scaled = getFixedHeightImageWithCorrectAspectRatio(desiredHeight, icon);
		}
		return new ImageIcon(scaled);
	}

	private static Image getFixedHeightImageWithCorrectAspectRatio(int desiredHeight, ImageIcon icon)
	{
		// Passing -1 for the width makes AWT derive it from the height, which keeps the original
		// aspect ratio.
		return icon.getImage().getScaledInstance(-1, desiredHeight, Image.SCALE_SMOOTH);
	}

	private static Image getFixedWidthImageWithCorrectAspectRatio(int desiredWidth, ImageIcon icon)
	{
		return icon.getImage().getScaledInstance(desiredWidth, -1, Image.SCALE_SMOOTH);
	}
}
