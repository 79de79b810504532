/*
 * Stub whose debug-option lookup reports "false" for every option.
 */
package org.eclipse.core.runtime;

public class Platform
{

	public static String getDebugOption(String option)
	{
		return "false";
	}

}
