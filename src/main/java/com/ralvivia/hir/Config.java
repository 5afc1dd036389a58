package com.ralvivia.hir;

/**
 * Build-time choice of the branded variant. Screens branch on Build for their layouts, texts and
 * web page parameters.
 */
public class Config {

	public enum BuildType {
		HondaLink, AcuraLink
	}

	public static BuildType Build = BuildType.HondaLink;
}
