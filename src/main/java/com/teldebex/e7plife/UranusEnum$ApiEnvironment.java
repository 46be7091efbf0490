package com.teldebex.e7plife;

/**
 * Carries no codes, so reordering changes only ordinal() values.
 */
public enum UranusEnum$ApiEnvironment {
	Formal,
	Test,
	Sandbox,
	ReleaseBuild,
	Local
}
