package net.calvevan.lumberjack4logs.actions;

/**
 * Shows the license document.
 */
public class LicenseAction extends DocumentAction
{
	/** ID for serialized forms . */
	private static final long serialVersionUID = 1L;

	public LicenseAction()
	{
		super("License", "license.html");
	}
}
